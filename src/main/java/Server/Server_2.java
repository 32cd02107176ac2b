/*
 * Accepts TCP client connections on a configured port and relays one-second OPC signal maps to
 * clients by line number. Connected clients live in both a list, kept in connection order, and an
 * id-keyed map, and the two are changed together under the server's lock. cueAddToClientsBuffer
 * queues each reading as a BufferEntry. A BufferAdd thread polls that queue and routes each entry
 * to every client on the entry's line, picking the client buffer by the entry's type. main reads
 * the main properties, opens the GUI and starts the accept thread. Unless the OPC/SQL modules are
 * disabled, it also builds per-line readers and batch detectors before starting the readers.
 */
package Server;

import DemoInterfaces.NewBatchDetectorIF;
import DemoInterfaces.OPCReaderIF;

import ForSending.CSMessage;

import Loggers.FileLogger;
import Loggers.SimpleLoggerLight;

import OPC.OPCReader;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.BufferEntry;
import supplementary.GP;
import supplementary.HelpM;
import supplementary.RestarterAgentTrigger;
import supplementary.StartInRightSession;

/**
 * Runs as the accept loop's Runnable; the logg... methods called unqualified here come from
 * FileLogger, which gets the name "Server".
 */
public class Server_2 extends FileLogger implements Runnable {

	private int					port;

	/**
	 * Raised on each accept and lowered by removeClient(int, Socket, ClientConnection) and by a
	 * failed send in sendToAllClients; the one-argument removeClient leaves it unchanged.
	 */
	private int					number_of_clients					= 0;

	/**
	 * Holds connections in accept order; broadcasts, name lists and id arrays walk it by index.
	 */
	private ArrayList<ClientConnection>		clientList							= new ArrayList<ClientConnection>();
	/**
	 * Gives lookup by client id; every add or remove on clientList is paired with the same change
	 * here.
	 */
	private HashMap<Integer, ClientConnection>	clientMap							= new HashMap<Integer, ClientConnection>();
	/**
	 * Last id handed out; it is pre-incremented on accept, so the first client gets 1 and ids are
	 * not reused while the server runs.
	 */
	private int					client_id							= 0;

	// NETPROCMON OPC READERS
	private ArrayList<OPCReaderIF>			opc_reader_npmc_list				= new ArrayList<OPCReaderIF>();

	// RECORDER OPC READERS
	private ArrayList<OPCReaderIF>			opc_reader_recorder_list			= new ArrayList<OPCReaderIF>();

	// OPC REC EXTRUDER OPC READERS, keyed by client id
	private HashMap<Integer, OPCReaderIF>	opc_reader_opcrec_extruder_map	= new HashMap<Integer, OPCReaderIF>();

	private Thread							server_thread;

	private ArrayList<NewBatchDetectorIF>	batch_detector_list				= new ArrayList<NewBatchDetectorIF>();

	/**
	 * FIFO between cueAddToClientsBuffer, which appends, and BufferAdd, which polls from the
	 * front.
	 */
	private final LinkedList<BufferEntry>	buffer_opc_readings				= new LinkedList<BufferEntry>();

	/**
	 * The current distributing thread; each start replaces the reference with a new thread.
	 */
	private Thread							buffer_add;
	private boolean							first_time							= true;

	public static int						sent								= 0;
	public static int						recieved							= 0;
	public static int						b_recieved							= 0;
	public static int						b_sent								= 0;
	/**
	 * Counts entries routed by BufferAdd and is shown on a GUI label.
	 */
	private static int						debugg_flag_1						= 0;
	/**
	 * Used as a set of IPs, with each IP stored as both key and value.
	 */
	private HashMap<String, String>			executor_ip_map						= new HashMap<String, String>();

	public Server_2(int port) {
		super("Server");
		this.port = port;
	}

	/**
	 * Readers are created here but not started, followed by the batch detectors and the
	 * distributing thread; main calls startOPCReader afterwards.
	 */
	private void start_npms_services_for_netprocmonclient() {
		createOpcReadersNpmc();
		startBatchDetectorThread();
		startOpcSignalsDistributingThread();
	}

	private void createOpcReadersNpmc() {
		int ammount_of_lines = HelpM.getAmmountOfLines();

		for (int i = 0; i < ammount_of_lines; i++) {
			opc_reader_npmc_list.add(new OPCReader(this, i + 1, "netprocmonitor"));
		}
	}

	public void createAndStartOpcReadersRecorder() {
		// A second call returns here, so recorder readers are built and started only once.
		if (opc_reader_recorder_list.size() > 0)
			return;
		int ammount_of_lines = HelpM.getAmmountOfLines();

		for (int i = 0; i < ammount_of_lines; i++) {
			opc_reader_recorder_list.add(new OPCReader(this, i + 1, "recorder"));
		}

		for (OPCReaderIF opcr : opc_reader_recorder_list) {
			opcr.startReading();
		}
	}

	public void createAndStartOpcReaderOPCRecExtruder(int line_nr, int client_id) {
		OPCReaderIF opcrif = new OPCReader(this, line_nr, "opc_rec_extruder");
		// Keyed by client id so that removeClient can find this reader and stop it when that
		// client leaves.
		opc_reader_opcrec_extruder_map.put(client_id, opcrif);
		opcrif.startReading();
	}

	private void startOpcSignalsDistributingThread() {
		buffer_add = new Thread(new BufferAdd());
		buffer_add.setName("BufferAdd-Thr");
		buffer_add.start();
	}

	private void startBatchDetectorThread() {
		int ammount_of_lines = HelpM.getAmmountOfLines();
		for (int i = 0; i < ammount_of_lines; i++) {
			// Builds one detector per line, numbered 1..N, each handed this server.
			batch_detector_list.add(new NewBatchDetector(this, i + 1));
		}
	}

	@Override
	public void run() {
		// Declared outside the try so the catch block can still close it.
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port);
			ServerGui.displayMessage("Server started");

			Socket socket;
			// Loops until accept or the bind throws IOException, which leads to exit_.
			while (true) {
				socket = serverSocket.accept();

				++number_of_clients;
				++client_id;

				ClientConnection new_client = new ClientConnection(socket, this, client_id);
				// List and map are filled under the server lock before the client thread starts,
				// so lookups by id already succeed once the client runs.
				synchronized (this) {
					clientList.add(new_client);
					clientMap.put(client_id, new_client);
				}
				Thread clientThread = new Thread(new_client);
				clientThread.setName("ClientThread-ClientID " + client_id);
				clientThread.start();

				// In demo mode every new connection starts another demo reader.
				startOPCReaderOnClientConnectionDemo();

				ServerGui.jLabelStatus.setText("Running");
				ServerGui.jLabelOnOfLine.setText("" + number_of_clients);

				String info_msg = "\nclient connected: " + HelpM.get_proper_date_and_time_default_format() + " # " + socket.getInetAddress().getHostAddress() + " # client id: " + client_id + new_client.getClientName();
				ServerGui.displayMessage(info_msg);
				loggClients("run()", "", info_msg);
			}
		} catch (IOException ex) {
			Logger.getLogger(Server_2.class.getName()).log(Level.SEVERE, null, ex);
			SimpleLoggerLight.logg("PORT_IN_USE.log", "Port " + port + " is in use!");
			// exit_ ends the JVM with System.exit(0).
			exit_();
			try {
				if (serverSocket != null)
					serverSocket.close();
				ServerGui.jLabelStatus.setText("\nServer Stopped" + HelpM.get_proper_date_and_time_default_format());
			} catch (Exception ex1) {
				Logger.getLogger(Server_2.class.getName()).log(Level.SEVERE, null, ex1);
			}
		}
	}

	private void startOPCReaderOnClientConnectionDemo() {
		if (GP.DEMO_MODE) new DEMO.OPCReaderDemoS(this).startReading();
	}

	/**
	 * The name list is built and queued to every client while this lock is held.
	 */
	public synchronized void renewClientListForAllClients() {
		sendToAllClients(new CSMessage("renew_client_list", getAllClientNames()));
	}

	public String[] getAllClientNames() {
		ArrayList<String> npm_list = new ArrayList<String>();
		for (int i = 0; i < clientList.size(); i++) {
			ClientConnection cc = clientList.get(i);
			if ("netprocmonitor".equals(cc.getClientType())) {
				String client_entry = cc.getClientID() + ";" + cc.getClientName() + ";" + cc.getSocket().getInetAddress();
				npm_list.add(client_entry);
			}
		}

		// Copies in list order; with no netprocmonitor clients the result is an empty array.
		String[] namesArr = new String[npm_list.size()];

		int index = 0;

		for (String string : npm_list) {
			namesArr[index] = string;
			index++;
		}

		return namesArr;
	}

	public synchronized int[] getAllClientIds() {
		// Ids come back in accept order, one per connected client.
		int[] ids = new int[clientList.size()];
		for (int i = 0; i < clientList.size(); i++) {
			ids[i] = clientList.get(i).getClientID();
		}
		return ids;
	}

	public synchronized ClientConnection getClientWithGivenID(int client_id) {
		// Returns null for an id that is not connected.
		return clientMap.get(client_id);
	}

	public void displayClientsNameAfterConnection(int id, String client_name, int lineNr) {
		String msg = "\nName of client with id " + id + " is " + client_name + " (lineNr = " + lineNr + ")";

		ServerGui.displayMessage(msg);
		this.loggClients("displayClientsNameAfterConnection(...)", "", msg);
	}

	public final void startServer() {
		// Runs the accept loop on its own thread so main can go on to start the OPC services.
		server_thread = new Thread(this);
		server_thread.setName("Server-Thread");
		server_thread.start();
	}

	public void stopServer() {
		server_thread.stop();
	}

	//closes all socket connections and terminates the server 
	public void shutDown() {
		// Each client gets an error message before its socket is closed, and then the JVM exits
		// with status 0.
		for (int i = 0; i < clientList.size(); i++) {
			clientList.get(i).getProtokoll().sendErrorMsg("Server is shutting down");
			clientList.get(i).closeSocket();
		}
		System.exit(0);
	}

	public void startOPCReader() {
		// Starts only readers that already exist; before start_npms_services_for_netprocmonclient
		// the list is empty and nothing starts.
		for (OPCReaderIF opcr : opc_reader_npmc_list) {
			opcr.startReading();
		}
	}

	public void stopOPCReader() {
		for (OPCReaderIF opcr : opc_reader_npmc_list) {
			opcr.stopReading();
		}
	}

	/**
	 * Unlike BufferAdd's routing, this gives the map to every client's npmc buffer, whatever its
	 * line.
	 */
	public synchronized void addToEachBuffer(Properties oneSecSignalMap) {
		for (ClientConnection clientConnection : this.clientList) {
			clientConnection.addToBufferNpmc(oneSecSignalMap);
		}
	}

	//##########################################################################################
	//############# PUT all opc_readings into a BUFFER  ########################################
	//############# ADDS ONE SECOND SIGNAL MAP TO CLIENT BUFFER   ##############################
	//##########################################################################################

	public synchronized void cueAddToClientsBuffer(Properties oneSecSignalMap, int lineID, String clientType) {
		// Null maps are logged and dropped, so no BufferEntry ever holds a null map.
		if (oneSecSignalMap == null) {
			loggEventUserMessage("cueAddToEachBufferWithGivenClientID", "", "oneSecSignalMap = null");
			return;
		}

		// The line id and client type stored with the entry are what BufferAdd uses for routing.
		buffer_opc_readings.add(new BufferEntry(oneSecSignalMap, lineID, clientType));

		// Shows the current queue length on the GUI.
		ServerGui.jLabel_buff_opc_readings.setText("" + this.buffer_opc_readings.size());

		// A call that finds more than 15 queued entries starts a BufferAdd thread when none is
		// running, so the queue is never polled by more than one thread.
		if (this.buffer_opc_readings.size() > 15 && (buffer_add == null || !buffer_add.isAlive())) {
			// buffer is backing up and no distributing thread runs: start one
			startOpcSignalsDistributingThread();
			loggEventUserMessage("cueAddToEachBufferWithGivenClientID()", "", "RESTARTING BUFF_ADD_THREAD");
		}
	}

	/**
	 * Consumer loop that never returns; it drains the queue one entry per pass and pauses about a
	 * second when the queue is empty or a step fails.
	 */
	class BufferAdd implements Runnable {

		@Override
		public void run() {
			while (true) {
				// The size check is not locked; the poll below is done under the server lock and
				// null-checked.
				if (buffer_opc_readings.size() > 0) {
					try {
						synchronized (Server_2.this) {
							// Polled and handed out under the server's lock, which
							// cueAddToClientsBuffer and the client list changes hold too.
							BufferEntry be = buffer_opc_readings.pollFirst();
							if (be != null)
								addToEachBuffer(be.getOneSecSignalMap(), be.getLine_id(), be.getClient_type());
						}
					} catch (Exception ex) {
						// Logs the failure and pauses, then keeps looping, so a single bad entry
						// does not stop distribution.
						Logger.getLogger(MessageSenderThrS.class.getName()).log(Level.SEVERE, null, ex);
						wait_();
					}
				} else {
					wait_();
				}
			}
		}

		private synchronized void addToEachBuffer(Properties oneSecSignalMap, int lineID, String oneSecSignalMap_clienttype) {
			ServerGui.jLabel_addToEachBuff_Server.setText("" + debugg_flag_1++);
			boolean sent = false;

			for (ClientConnection clientConnection : clientList) {
				if (oneSecSignalMap_clienttype.equals("netprocmonitor")) {
					if (clientConnection.getLineID() == lineID) {
						clientConnection.addToBufferNpmc(oneSecSignalMap);
						sent = true;
					}
				} else if (oneSecSignalMap_clienttype.equals("recorder")) {
					if (clientConnection.getLineID() == lineID) {
						clientConnection.addToBufferRecorder(oneSecSignalMap);
						sent = true;
					}
				} else if (oneSecSignalMap_clienttype.equals("opc_rec_extruder")) {
					if (clientConnection.getLineID() == lineID) {
						clientConnection.addToBufferOPCRecExtruder(oneSecSignalMap);
						sent = true;
					}
				}
			}

			ServerGui.jLabel_signal_map_sent.setText("" + sent);
		}

		/**
		 * Waits on this BufferAdd object for up to 1000 ms; nothing in this class notifies it, so
		 * it acts as a one-second pause, and an interrupt is only logged.
		 */
		protected void wait_() {
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (InterruptedException ex) {
					Logger.getLogger(MessageSenderThrS.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

	}

	/**
	 * Parses reciever_id once per client, so a non-numeric id throws NumberFormatException on the
	 * first client.
	 */
	public synchronized void sendToGivenClient_old(CSMessage msg, String reciever_id) {
		for (ClientConnection clientConnection : clientList) {
			int clients_id = clientConnection.getClientID();
			if (clients_id == Integer.parseInt(reciever_id)) {
				clientConnection.queMessageSend(msg);
			}
		}
	}

	public synchronized void sendToClientWithGivenId(CSMessage msg, int reciever_id) {
		// An id missing from clientMap gives null here, and the call below then throws
		// NullPointerException.
		ClientConnection cc = clientMap.get(reciever_id);
		cc.queMessageSend(msg);
	}

	/**
	 * Sends directly, not through the client queues, and removes a client whose send throws
	 * IOException.
	 */
	public synchronized void sendToAllClients(CSMessage msg, Socket socket, ClientConnection client_connection) {
		for (int i = 0; i < clientList.size(); i++) {
			try {
				clientList.get(i).send(msg);
			} catch (IOException ex) {
				// The i-- makes the loop stay on the same index after removal. Example: a failure
				// at i=1 of 3 retries index 1, which now holds the former third client.
				clientMap.remove(clientList.remove(i--).getClientID());
				--number_of_clients;
				// The message names the socket and connection passed in, not necessarily the
				// client that just failed.
				ServerGui.displayMessage("client disconnected:  # " + socket.getInetAddress().getHostAddress() + " # client id: " + client_connection.getClientID());
				ServerGui.jLabelOnOfLine.setText("" + number_of_clients);
				Logger.getLogger(Server_2.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public synchronized void sendToAllClients(CSMessage msg) {
		for (int i = 0; i < clientList.size(); i++) {
			// Queues for each client instead of writing, so a slow client does not block this
			// loop.
			clientList.get(i).queMessageSend(msg);
		}
	}

	public synchronized void sendToAllClientsOfNpmTypeWithGivenLineID(CSMessage msg, int line_id) {
		for (int i = 0; i < clientList.size(); i++) {
			ClientConnection act_cc = clientList.get(i);
			// Matches on line id alone; the client's type is not compared.
			if (act_cc.getLineID() == line_id) {
				act_cc.queMessageSend(msg);
			}
		}
	}

	/**
	 * Updates the count and GUI, removes the client from list and map, stops its extruder reader
	 * and destroys the connection, then resends the client list to all who remain. Ids are unique,
	 * so at most one entry matches.
	 */
	public synchronized void removeClient(int id, Socket socket, ClientConnection client_connection) {
		--number_of_clients;
		ServerGui.displayMessage("client disconnected:  # " + socket.getInetAddress().getHostAddress() + " # client id: " + client_connection.getClientID());
		ServerGui.jLabelOnOfLine.setText("" + number_of_clients);
		ClientConnection client_c = null;
		for (int i = 0; i < clientList.size(); i++) {
			client_c = clientList.get(i);
			if (client_c.getClientID() == (id)) {
				try {
					clientMap.remove(id);
					clientList.remove(i);
					destroy_opcreader_opc_rec_extruder(id);
					client_c.destroy();
					client_c = null;
				} catch (SQLException ex) {
					// An SQLException from destroy is logged; by then the list and map entries are
					// already gone.
					loggException(ex);
					Logger.getLogger(Server_2.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		renewClientListForAllClients();
	}

	private void destroy_opcreader_opc_rec_extruder(int client_id) {
		// Nothing to stop when no extruder readers exist; a client without one gets null below and
		// is skipped.
		if (opc_reader_opcrec_extruder_map.isEmpty())
			return;
		OPCReaderIF opcrif = opc_reader_opcrec_extruder_map.get(client_id);
		if (opcrif != null)
			opcrif.stopReading();
	}

	/**
	 * Removes the client from the list and map and destroys it, without touching the counter, GUI,
	 * extruder reader or the other clients' lists.
	 */
	public synchronized void removeClient(int client_id) {
		ClientConnection client_c = null;
		for (int i = 0; i < clientList.size(); i++) {
			client_c = clientList.get(i);

			if (client_c.getClientID() == (client_id)) {
				try {
					clientMap.remove(client_id);
					clientList.remove(i);
					client_c.destroy();
					client_c = null;
				} catch (SQLException ex) {
					loggException(ex);
					Logger.getLogger(Server_2.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	public void resetExecutorIpMap() {
		// Replaces the map with a new empty one instead of clearing it.
		executor_ip_map = new HashMap<String, String>();
	}

	public void addToExecutorIpMap(String ip) {
		executor_ip_map.put(ip, ip);
	}

	public boolean executorMapContains(String ip) {
		return executor_ip_map.containsKey(ip);
	}

	public int getNrClients() {
		return number_of_clients;
	}

	private void exit_() {
		// Stops the restarter agent first, if one is in use, so it does not start the server again
		// after exit.
		if (RestarterAgentTrigger.RESTARTER_IN_USE == true) {
			RestarterAgentTrigger.terminateRestarterAgent();
		}
		System.exit(0);
	}

	public static void main(String[] args) {

		// Sends stderr to a file and deletes debug.txt, so each start writes a fresh debug log.
		HelpM.err_output_to_file();
		HelpM.deleteFile("debug.txt");

		Properties p = GP.MAIN_PROPERTIES;

		String argument = "";
		try {
			// With no arguments this throws; the catch sets "no_arg" and runs the session check.
			argument = args[0];
			HelpM.writeToFile("debug.txt", "psvm - args[0] = " + argument);
			
			// The session check is skipped only for manual_start, 1 and fast_manual_start.
			if ( !argument.equals("manual_start") && !argument.equals("1") && !argument.equals("fast_manual_start") ) {
				StartInRightSession.sessionChecker();
			}
		} catch (Exception ex) {
			HelpM.writeToFile("debug.txt", "empty argument:  = " + ex);
			argument = "no_arg";
			StartInRightSession.sessionChecker();
		}

		// Expects company_name to be set; if it is missing, getProperty returns null and equals
		// throws NullPointerException.
		if (p.getProperty("company_name").equals("acmeparts") && !argument.equals("fast_manual_start")) {
			HelpM.restartDriversFedMog();
			HelpM.press_away_errormessages(5);
			StartInRightSession.run_recalc_exe();

			HelpM.writeToFile("debug.txt", "psvm - company_name = " + p.getProperty("company_name"));
		}

		if (p.getProperty("company_name").equals("compounds")) {

			HelpM.writeToFile("debug.txt", "psvm - company_name = " + p.getProperty("company_name"));

			if (argument.equals("1")) { // started by restarter

				HelpM.press_away_errormessages(5);
				HelpM.writeToFile("debug.txt", "psvm codeA01 - started by restarter");

			}

		}

		// Defaults to 5555 when port is unset; a non-numeric value throws NumberFormatException.
		int port = Integer.parseInt(p.getProperty("port", "5555"));

		final Server_2 s = new Server_2(port);

		ServerGui sg = new ServerGui(s);

		sg.setVisible(true);

		HelpM.writeToFile("debug.txt", "psvm port = " + port);

		// enable_opc_sql_moduls defaults to true; false starts only the accept loop, with no
		// readers, detectors or distributing thread.
		if (!Boolean.parseBoolean(GP.MAIN_PROPERTIES.getProperty("enable_opc_sql_moduls", "true"))) {
			// disable ALL moduls
			ServerGui.displayMessage("NPMS SERVICES DISABLED!");

			s.startServer();

		} else {

			ServerGui.displayMessage("STARTING IN NORMAL MODE");
			s.startServer();

			// The npmc readers, batch detectors and distributing thread must exist before
			// startOPCReader, which only starts readers already in opc_reader_npmc_list.
			s.start_npms_services_for_netprocmonclient();

			s.startOPCReader();
		}

		// The tray settings are fixed before any restarter thread is created below.
		RestarterAgentTrigger.PATH_TO_TRAY_ICON = "x";
		RestarterAgentTrigger.PROGRAM_TRAY_NAME = "x";
		RestarterAgentTrigger.TRAY_ENABLED = "false";

		// The agent thread runs only when use_restart_agent is true, which defaults to false.
		if (Boolean.parseBoolean(p.getProperty("use_restart_agent", "false"))) {
			HelpM.writeToFile("debug.txt", "psvm use_restart_agent = " + p.getProperty("use_restart_agent", "false"));
			Thread restarter_thread = new Thread(new RestarterAgentTrigger());
			restarter_thread.setName("Restarter-Thr-Server");
			restarter_thread.start();
		}

	}
}
