/*
 * Runs a network client that exchanges serialized CSMessage objects with a server over one socket
 * and routes incoming data to chat panels, a Consumer and an OpcSignalProvider. The constructor
 * runs a fixed startup order: pick the line id, maybe start the restarter, start the sender
 * thread, build protocol and consumer, connect, start the reading thread, then queue the line id,
 * authorization, an update request and a signal-map request. Outgoing messages go into a shared
 * buffer drained by MessageSenderThrC, which calls send. The client thread loops on recieve and
 * hands each object to client_protocol, reconnecting after a read failure.
 */
package Client;

import RallaTo.CRC;

import ForSending.CSMessage;

import Interfaces.ClientBasic;
import Interfaces.MyCSMessage;

import Visualisation.ComponentsC.DebuggPanel;
import Visualisation.ComponentsC.LineChoser;
import Visualisation.ComponentsC.MyChatPanel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import supplementary.Clock;
import supplementary.GP;
import supplementary.HelpM;
import supplementary.RestarterAgentTrigger;

public final class Client_2 implements Runnable,ClientBasic{
	
	/**
	 * Server host and port, kept so reconnect can open a new socket to the same place.
	 */
	private String ip; 		
	private int port; 		
	private Thread clientThread = new Thread(this);
	private Socket socket = null;
	private ClientProtocol client_protocol;
	private Consumer consumer;
	private String me_name;
	private String me_id;
	
	/**
	 * Production line chosen at startup; it is sent to the server again after each reconnect.
	 */
	private int line_id;
	
	/**
	 * Open chat windows keyed by the other client's id, so each peer gets one reused panel.
	 */
	private HashMap<String, MyChatPanel> chatPanelsMap = new HashMap<String, MyChatPanel>();
	
	/**
	 * Running counts shown in DebuggPanel labels; they are never reset, reconnects included.
	 */
	private int sent;
	private int recieved;
	
	private Properties update_property = GP.UPDATE_PROPERTIES;
	
	/**
	 * Shared outgoing queue: callers append under its own lock, and msg_sender is woken to drain
	 * it.
	 */
	private final LinkedList<CSMessage> message_buffer_send = new LinkedList<>();

	private MessageSenderThrC msg_sender; 
	
	private OpcSignalProvider opc_signal_provider = new OpcSignalProvider();
	
	private LineChoser lineChoser = new LineChoser();
	
	/**
	 * Set by main before construction when the program is started with argument 1 or 2, so the
	 * user and line prompts are skipped.
	 */
	private static String LAST_USER_NAME = "";
	private static String LAST_LINE_ID = "";
	private static boolean UPDATE = true;
	
	/**
	 * Consecutive failed reconnect attempts, reset to 0 on success.
	 */
	private int server_unavailable = 0; 
		
	public Client_2(String ip, int port){
		this.ip = ip;
		this.port = port;
		
		// initializeBufferedMsgSender must run before any queMessageSend, because queMessageSend
		// calls msg_sender.wakeUp() and msg_sender is null until then.
		defineLineID();
		startRestarterAgent();
		initializeBufferedMsgSender();
		client_protocol = new ClientProtocol(this);
		consumer = new Consumer(this);
		// The socket is opened before the reading thread starts; a failed connect ends the process
		// here, so recieve always sees a socket.
		initializeSocket(ip);
		startClientThread();
		passServerMyLineID();
		authorization();
		sendAuthorizationToServer("netprocmonitor"+";"+me_name);
		// update() may block the constructor for up to 60 seconds, so the signal-map request and
		// consumer start only follow it.
		update();
		startGetSignalMapRequest();
		startConsumer();
	}
	
	private void initializeSocket(String ip) {
		try {
			// establish connection to server
			InetAddress adress = InetAddress.getByName(ip);
			socket = new Socket(adress, port);
		} catch (IOException ex) {
			// A failed first connect is not retried: the user is told, the restarter agent is
			// stopped and the JVM exits.
			JOptionPane.showMessageDialog(null, "Cannot connect to server, the program cannot be open", "Warning", JOptionPane.ERROR_MESSAGE);
			RestarterAgentTrigger.terminateRestarterAgent();
			System.exit(0);
			Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void startRestarterAgent() {
		// Start Restarter thread
		Properties main_props = GP.MAIN_PROPERTIES;
		String company_name = main_props.getProperty("company_name", ""); 
		// For a particular company_name value the restarter is skipped entirely; otherwise tray
		// support is switched off and the agent thread starts only when use_restart_agent is
		// "true".
		if(!company_name.equals("compounds")){
			RestarterAgentTrigger.PATH_TO_TRAY_ICON = "x";
			RestarterAgentTrigger.PROGRAM_TRAY_NAME = "x";
			RestarterAgentTrigger.TRAY_ENABLED = "false";
			if(Boolean.parseBoolean(main_props.getProperty("use_restart_agent", "false"))){
				Thread restarter_thread = new Thread(new RestarterAgentTrigger());
				restarter_thread.setName("Restarter-Thr-Client");
				restarter_thread.start();
			}
		}
	}

	private void defineLineID() {
		// An empty LAST_LINE_ID means a normal start, so the user picks a line; otherwise the
		// saved value is parsed, which throws on non-numeric text.
		if (LAST_LINE_ID.isEmpty()) {
			line_id = lineChoser.go();
			System.out.println("line_id = "+line_id);
		} else {
			line_id = Integer.parseInt(LAST_LINE_ID);
		}
		HelpM.setClientSideLineID(line_id);
		Properties props = GP.IO_PROPERTIES;
		// The chosen line is written to io.properties so a later restart with argument 1 or 2 can
		// reuse it.
		props.remove("last_line_id");
		props.setProperty("last_line_id",""+line_id);
		HelpM.properties_save_properties(props,"properties/io.properties");	
	}

	private void initializeBufferedMsgSender() {
		msg_sender = new MessageSenderThrC(this,message_buffer_send);
		Thread sender = new Thread(msg_sender);
		sender.setName("MessageSender-Thr-Client");
		sender.start();
	}

	public synchronized void test(){
		consumer.send_GetParam("93000541092","feedingStepsDuration",50);
	}

	public void addNotificationMessage(String msg) {
		consumer.addNotificationMessage(msg);
	}
	
	private void passServerMyLineID(){
		queMessageSend(new CSMessage(CRC.SET_LINE_ID,""+line_id));
	}
	
	private void authorization() {
		// On a restart the saved name is reused and nothing is prompted or saved.
		if(!LAST_USER_NAME.isEmpty()){
			me_name = LAST_USER_NAME;
			return;
		}
			
		Properties props = GP.IO_PROPERTIES;
		String last_user_name = props.getProperty("last_user_name","");
		if(last_user_name.length()>0)
			me_name = JOptionPane.showInputDialog(null, "Please authorize yourself!",last_user_name);
		else
			me_name = JOptionPane.showInputDialog("Please authorize yourself!");
		// Cancelling the dialog returns null, which becomes "You"; an empty entry is kept as the
		// empty string.
		if(me_name==null)me_name = "You";
		
		props.remove("last_user_name");
		props.setProperty("last_user_name",me_name);
		HelpM.properties_save_properties(props,"properties/io.properties");	
	}

	private void sendAuthorizationToServer(String authorizationString) {
		queMessageSend(new CSMessage(CRC.SET_CLIENT_INFO,authorizationString));
	}
	
	/**
	 * Repeats the startup line-id and client-info messages so a new connection is registered like
	 * the first one.
	 */
	private void reathorization(){
		passServerMyLineID();
		queMessageSend(new CSMessage(CRC.SET_CLIENT_INFO,"netprocmonitor"+";"+me_name));
	}
	
	private void update() {
		// Initiate updating of program

		if(Boolean.parseBoolean(update_property.getProperty("update_client", "false")) && UPDATE){
			queMessageSend(new CSMessage(CRC.GET_PROG_UPDATES,"update_client"));
			synchronized(this){
				try {
					// Blocks on this object's monitor until notified or 60 seconds pass, then
					// hides the progress bar either way.
					wait(60000);
					client_protocol.hideProgressBar();
				} catch (InterruptedException ex) {
					Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

	}
	
	public void processRecievedUserMessage(String talk_to_client_id, String talk_to_client_name, String msg){
		// An existing panel gets the message appended and is shown again; otherwise a new panel is
		// created, filled and stored before showing.
		if(chatPanelExists(talk_to_client_id)){
			// A dialog exists
			MyChatPanel chat_panel = chatPanelsMap.get(talk_to_client_id);
			chat_panel.addMessageRecieve(msg);
			chat_panel.setVisible();
		}
		else{
			
			MyChatPanel chat_panel = new MyChatPanel(this,talk_to_client_id, talk_to_client_name, me_name,me_id);
			chat_panel.addMessageRecieve(msg);
			chatPanelsMap.put(talk_to_client_id, chat_panel);
			chat_panel.setVisible();
		}
	}

	public void processSendUserMessage(String talk_to_client_id, String talk_to_client_name) {

		if(chatPanelExists(talk_to_client_id)){
			// A dialog exists
			MyChatPanel chat_panel = chatPanelsMap.get(talk_to_client_id);
			chat_panel.setVisible();
		}
		else{
			// Dialog doesn't exist - create
			MyChatPanel chat_panel = new MyChatPanel(this,talk_to_client_id, talk_to_client_name, me_name,me_id);
			chatPanelsMap.put(talk_to_client_id, chat_panel);
			chat_panel.setVisible();
		}		
	}
	
	public boolean chatPanelExists(String id) {
		// Returns true if a chat exists to 'id'
		if(chatPanelsMap.containsKey(id))
			return true;
		return false;
	}
	
	public void updateClientList(String[] client_arr) {
		
		// Passes our own name along with the list of connected clients.
		consumer.recieved_updateClientsList(client_arr,me_name);
	}

	
	protected void processStepNamesToStepGraph(ArrayList<String> step_names){
		consumer.recieved_setStepNamesForStepGraph(step_names);
	}
	
	protected void processParamToGraph(Object obj){
		consumer.recieved_processSetParamForGraph(obj);
	}
	
	protected void processFailures(Object obj){
		consumer.recieved_Failures_Materials_Data(obj);
	}
	/**
	 * Materials use the same consumer handler as failures.
	 */
	protected void processMaterials(Object obj){
		consumer.recieved_Failures_Materials_Data(obj);
	}
	
	protected void processNewBatchArrived(Object obj){
		consumer.recieved_newBatchArrived(obj);
	}
	
	protected void processTakeRecipeTestCodes(Object obj){
		consumer.recieved_processTakeRecipeTestCodes(obj);
	}
	
	protected void processTakeRecipeTestCodesManualRequest(Object obj){
		consumer.recieved_takeRecipeTestCodesManualRequest(obj);
	}
	
	protected void processRecipeChanged(Object obj){
		consumer.recieved_processRecipeChanged(obj);
	}
	
	public String getID() {
		return me_id;
	}

	public void setID(String id) {
		System.out.println("Server gave me id = "+id);
		me_id = id;
	}
	
	public void startGetSignalMapRequest(){
		queMessageSend(new CSMessage(CRC.GET_SIGNAL_MAP,null));		
	}
	
	public void stopGetSignalMapRequest(){
		queMessageSend(new CSMessage(CRC.STOP_GET_SIGNAL_MAP,null));		
	}
	
	protected void takeSignalMap(MyCSMessage msg){
		opc_signal_provider.takeSignalMap(msg);
	}

	public Properties getOneSecSignalsMap() {
		return opc_signal_provider.getOneSecSignalsMap();
	}
	
	public void startConsumer(){
		consumer.start();
	}
	
	private void startClientThread() {
		// The name check makes this start the reading thread only once; a second call does
		// nothing.
		if (!clientThread.getName().equals("ClientThread")) {
			clientThread.setName("ClientThread");
			clientThread.start();
		}		
	}
	
	public Socket getSocket(){
		return socket;
	}
	
	private void recieve() throws ClassNotFoundException{
		
		try {
			if(socket!=null){
				// A new ObjectInputStream per message matches send, which writes a fresh
				// ObjectOutputStream (and stream header) for every object.
				ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
				// The counter is bumped once the stream header is read, before the object itself
				// is read.
				recieved++;
				DebuggPanel.jLabelRecieved.setText(""+recieved);
				CSMessage sMsg = (CSMessage)input.readObject();
				client_protocol.queMessageRecieve(sMsg);
			}
			
		} catch (IOException e) {
			// 2 = no connection, 1 = connected
			consumer.setMessageTypeForMyHeadInfoLabel(2);
			if(reconnect())consumer.setMessageTypeForMyHeadInfoLabel(1);			
		}		
	}
	
	public void queMessageSend(CSMessage msg){
		
		synchronized(message_buffer_send){
			message_buffer_send.add(msg);			
		}
		// Waking the sender outside the buffer lock lets it take the lock to drain the queue.
		msg_sender.wakeUp();
	}
	
	/**
	 * Synchronized so messages from different threads are not interleaved on the socket; an
	 * IOException is only printed and the message is not retried.
	 */
	public synchronized void send(CSMessage clMsg) {
		// Send message to the server

		sent++;
		DebuggPanel.jLabelSent.setText(""+sent);
		DebuggPanel.jTextArea1.append("Sent: " + clMsg.getCommando()+ " | " +Clock.get_proper_date_and_time_default_format()+"\n");

		try {
			ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
			output.writeObject(clMsg);
			output.flush();

		} catch (IOException i) {
			System.out.println("1" + " --- " + i);
		}
	}

	public void run(){
		
		// Endless read loop; recieve handles connection loss itself, so only class-not-found
		// errors reach here.
		for(;;){
			try {
				recieve();
			} catch (ClassNotFoundException ex) {
				Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
			}			
		}
		
	}

	/**
	 * Waiting on this releases the monitor, so send and other synchronized methods can run during
	 * the pause.
	 */
	private synchronized void wait_(int millis){
		try {wait(millis);} catch (InterruptedException ex) {
			Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private boolean reconnect(){
		// Tries to reconnect to the server
		try {
			socket.close();
		} catch (IOException ex) {
			Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
		}
		// Each try waits 5 seconds first; with the counter at 0, 1 and 2 a failure just increments
		// it, and a failure at 3 shows the error and exits, so at most four tries over about 20
		// seconds.
		while(server_unavailable <= 3){

			wait_(5*1000);

			try {
				InetAddress adress = InetAddress.getByName(ip);
				socket = new Socket(adress, port);
				System.out.println("Client Reconnected");
				reathorization();
				// The signal-map request is sent again because the new connection starts without
				// one.
				startGetSignalMapRequest();
				server_unavailable = 0;
				return true;
			} catch (IOException ex) {
				if(server_unavailable == 3){
					JOptionPane.showMessageDialog(null, "Server not available, please try aggain later!", "Error", JOptionPane.ERROR_MESSAGE);
					RestarterAgentTrigger.terminateRestarterAgent();
					System.exit(0);
					Logger.getLogger(Client_2.class.getName()).log(Level.SEVERE, null, ex);
					return false;
				}
				server_unavailable++;
				System.out.println("Client Reconnection failed");
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		HelpM.err_output_to_file();
		Properties p = GP.MAIN_PROPERTIES;
				
		// Port comes from netprocmonitor_port, defaulting to 5555.
		int port = Integer.parseInt(p.getProperty("netprocmonitor_port","5555"));
		
		if(args.length == 0){
			new Client_2(p.getProperty("netprocmonitor_server_ip"),port);	
		}
		else{
			// Argument 1 reuses the saved user and line; 2 also turns off the update check; other
			// numbers start nothing, and non-numeric text throws.
			if(Integer.parseInt(args[0]) == 1 || Integer.parseInt(args[0]) == 2){
				if(Integer.parseInt(args[0]) == 2) UPDATE = false;
				Properties pr = GP.IO_PROPERTIES;
				// Defaults are "N/A" for the user and "1" for the line when io.properties lacks
				// them.
				LAST_USER_NAME = pr.getProperty("last_user_name","N/A");
				LAST_LINE_ID = pr.getProperty("last_line_id","1");
			
				new Client_2(p.getProperty("netprocmonitor_server_ip"),port);	
			}
		}
	}
		

}
