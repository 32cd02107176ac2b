/*
 * Serves one connected client socket: run() keeps reading serialized CSMessage objects, each
 * checked against a class filter, and adds them to a receive queue drained by a MsgRecieverThr,
 * while file verifications also go straight to the ServerProtocol. The request handlers here do
 * not write to the socket; they wrap results in CSMessage objects and add them to a send queue
 * that a MessageSenderThrS thread drains, woken after each add. Database helpers (SqlComint,
 * SqlMixCont, SqlLab) are opened per request and closed right after, and destroy() closes any
 * still set. Three bounded Properties buffers hold one-second signal snapshots that producers push
 * and consumers poll oldest first.
 */
package Server;

import ClientRecorder.RecorderProperties;

import ForSending.CSMessage;

import Interfaces.SqlComintIF;
import Interfaces.SqlLab;
import Interfaces.SqlMixContIF;

import Loggers.FileLogger;

import SQL.SqlComint;
import SQL.SqlLabCompounds;
import SQL.SqlMixCont;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;
import supplementary.HelpM;

/**
 * Implements Runnable so the blocking receive loop in run() can be given its own thread; failures
 * are recorded through the inherited loggException and loggEventUserMessage.
 */
public class ClientConnection extends FileLogger implements Runnable{
    private Socket socket;
    private ServerProtocol server_protocol;
    private Server_2 server;
    private int client_id;
    
    private String client_type;/*this is string received from the client, it can be 'netprocmonitor' or 'mills_browser' or
                                    'file_sender' or other. It is taken from the client info, which
                                    has the following format: client_type;client_name
    */

    private int line_id;
    
    
    private int line_nr = -1;/* line number resolved from the line id, set in setLineID()
                             */
    
    private String client_name = "NA";/*This string is also sent by the client as the second part of the client info
                                   */
    
                                    
    private LinkedList <Properties> buffer_npmc = new LinkedList<Properties>();
    /**
     * Capped by RecorderProperties.BUFFER_LIMIT_SERVER_SIDE in addToBufferRecorder; the npmc
     * buffer above is capped at 10 and the extruder buffer below at 100.
     */
    private LinkedList <Properties> buffer_recorder = new LinkedList<Properties>();
    private LinkedList <Properties> buffer_opcrec_extruder = new LinkedList<Properties>();
    
    
    /**
     * Created only by startContiniousSignalSending, so it stays null until then, which destroy()
     * checks.
     */
    private ContiniousPacketSender continious_packet_sender;
    /**
     * The three SQL helper fields hold an open helper only while one request runs; they are set
     * back to null after a successful close so destroy() can tell which are still open.
     */
    private SqlComintIF sql_comint;
    private SqlMixContIF sql_mixcont;
    private SqlLab sql_lab;
    
    /**
     * Filled by queMessageSend under this object's lock and drained by msg_sender; its length is
     * also stamped into recorder snapshots.
     */
    private LinkedList <CSMessage> message_buffer_send = new LinkedList<CSMessage>();
    private MessageSenderThrS msg_sender;
    
    /**
     * Filled by queMessageRecieve from the reading thread and drained by msg_reciever.
     */
    private LinkedList <CSMessage> message_buffer_recieve = new LinkedList<CSMessage>();
    private MsgRecieverThr msg_reciever;
    
    
    /**
     * company_name picks the SQL variant for step names, lab parameters and test codes, and falls
     * back to compounds when the property is missing.
     */
    private Properties p = GP.MAIN_PROPERTIES;
    private String company = p.getProperty(
            "company_name", "compounds"
            );
    
    /**
     * Counts npmc buffer additions for display on the server GUI.
     */
    private int debugg_counter_1 = 0;
    
    /*the classes a client message may hold; any other class is refused before it is built*/
    private static final ObjectInputFilter CLIENT_MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
            "ForSending.*;FILESender.*;java.lang.*;java.util.*;!*");
    
    
    /**
     * The two queue threads start before the socket and server are stored, so they run from
     * construction on; reading only begins when run() is called.
     */
    public ClientConnection(Socket socket, Server_2 server, int clientID){
        super("ClientConnection");
        
        initializeBufferSendReciveModuls();
        this.socket = socket;
        this.server = server;
        client_id = clientID;

        
        // The protocol is bound to this connection; serverProtocolProcessClientMessage and
        // serverProtocolNotifier route messages to it.
        server_protocol = new ServerProtocol(this);
    } 
    
    
    
    /**
     * Each thread shares one list with this connection: the receiver reads message_buffer_recieve
     * and the sender reads message_buffer_send, and both are named so they can be told apart in
     * thread dumps.
     */
    private void initializeBufferSendReciveModuls(){
        msg_reciever = new MsgRecieverThr(this, message_buffer_recieve);
        Thread reciever = new Thread(msg_reciever);
        reciever.setName("MessageReciever-Thr-Server");
        reciever.start();
        
        msg_sender = new MessageSenderThrS(this, message_buffer_send);
        Thread sender = new Thread(msg_sender);
        sender.setName("MessageSender-Thr-Server");
        sender.start();
    }
    
    
    /**
     * Expects the line id as a decimal string, such as "3"; a non-numeric value throws
     * NumberFormatException to the caller and leaves line_nr as it was. Until this runs, line_nr
     * stays -1 and every SqlMixCont and SqlLabCompounds opened here is built with -1.
     */
    protected void setLineID(Object lineID){
        line_id = Integer.parseInt((String)lineID);
        
        line_nr = HelpM.Get_Line_Nr_By_LineID(line_id);
        
    }
    
    
    
    
    
    
    
    
    
    
    /**
     * Parses "client_type;client_name", so "netprocmonitor;pc1" gives type netprocmonitor and name
     * pc1. A string without a semicolon yields a single element, so reading arr[1] throws, which
     * is caught and sets the name to N/A.
     */
    protected void setClientInfo(Object clientInfo){
        
        
        String client_info = (String) clientInfo;
        
        String [] arr = client_info.split(";");
        
        if(arr == null){
            return;
        }

        try{
            if( arr[0] != null ){

                client_type = arr[0];

            }//client_type has been assigned
          
        }catch(Exception ex){
            System.out.println(ex);
            client_type = "N/A";
        }


        try{
            if( arr[1] != null ){

                client_name = arr[1];

            }//client_name has been assigned
        }catch (Exception ex){
            System.out.println(ex);
            client_name = "N/A";
        }
        
        
        // Only netprocmonitor clients get their id sent back and trigger a client-list refresh for
        // all clients; the other listed types take no extra step here.
        if(client_type.equals("netprocmonitor") == true){
            
            this.giveConnectedClientItsID(""+client_id);
            this.informOtherClients();
            
        }else if(client_type.equals("mills_browser") == true){
            
            
        }else if(client_type.equals("file_sender") == true){
            
            
        }else if(client_type.equals("executor") == true){
            
        }
        
        // Runs for every client type and shows "name / type" with the resolved line number on the
        // server display.
        server.displayClientsNameAfterConnection(client_id, (client_name+" / "+client_type) , line_nr);
        

    }//method end
    
    
    /**
     * The parameter shadows the field; the caller passes the field's value as text.
     */
    private void giveConnectedClientItsID(String client_id){

        this.queMessageSend(new CSMessage("take_id", client_id));
        
    }
    
    
    protected void sendToGivenClient(CSMessage msg, int reciever_id){

        server.sendToClientWithGivenId(msg, reciever_id);
        
    }
    
    
    
    private void informOtherClients(){
        
        server.renewClientListForAllClients();
        
    }
    
    
    
    
    /**
     * The step-name lookup runs synchronously on the calling thread before the reply is queued.
     */
    protected void sendStepNamesToClient(String recipe, String release, boolean mc_mode){
        
        this.queMessageSend(new CSMessage("take_step_names", this.getStepNames(recipe, release, mc_mode)));
        
    }
    
    
    /**
     * Opens a fresh SqlComint on each call; for a company other than the two handled, no query
     * runs and null is returned and sent. When close fails the field keeps its object, so
     * destroy() will try to close it again.
     */
    private Object getStepNames(String recipe, String release, boolean mc_mode){
        
        sql_comint = new SqlComint();
        
        Object o = null;
        
        if(company.equals("compounds") == true){
            
            o = sql_comint.getStepsActualRecipeCompounds(recipe, release, mc_mode);
            
        }else if(company.equals("federalmogul") == true){
            
            o = sql_comint.getStepsActualRecipeFederalMogul(recipe, release, mc_mode);
            
        }
        
        try {
            sql_comint.close();
            sql_comint = null;
        } catch (SQLException ex) {
            
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        }
        
        return o;
        
    }
    
    
    protected void sendParamToClient(String queryInfo){
        
        this.queMessageSend(new CSMessage("take_statistical_param_x", this.getParam(queryInfo)));
        
    }
    
    
    /**
     * A lab parameter is read from the SqlLab that checkIfLabResults has just created as a side
     * effect, so that check must run first. Any other parameter opens a SqlMixCont for line_nr; a
     * reflection failure during the lookup is logged and null is returned, and that null is still
     * sent as the reply. A failed close still returns the fetched value.
     */
    private Object getParam(String queryInfo){
        //we need to check if the requested parameter is lab results, if so we retrieve them from Lab Results database
        
        if(this.checkIfLabResults(queryInfo) == true){
            
            Object o = this.sql_lab.getLabParameter(queryInfo);
            
            this.closeSqlLab();
            
            return o;
            
        }else{//just normal parameter request
            
            sql_mixcont = new SqlMixCont(line_nr);

            try {

                Object o = sql_mixcont.getParam(queryInfo, this.client_id);

                try {
                    if(sql_mixcont instanceof SqlMixCont){
                         sql_mixcont.close();
                         sql_mixcont = null;
                    }
                    return o;
                } catch (SQLException ex) {
                    
                    loggException(ex);
                    Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                    
                    return o;
                    
                }

            } catch (NoSuchMethodException ex) {

                 loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);

            } catch (IllegalAccessException ex) {

                 loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);

            } catch (IllegalArgumentException ex) {

                 loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);

            } catch (InvocationTargetException ex) {

                 loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Closes the helper left open when a reflection exception skipped the inner close.
            this.closeSqlMixCont();
            return null;
        
        }
        
    }
    
    
    /**
     * Treats the second ";"-separated field as the parameter name, so "x;LAB_PARAM" checks
     * LAB_PARAM. Returns true only after creating sql_lab for compounds; fewer than two fields,
     * the federalmogul company or any other exception all end in false, which sends the request
     * down the normal parameter path.
     */
    private boolean checkIfLabResults(String queryInfo){
        
        String [] params = queryInfo.split(";");
        
        try{
            String parmeter = params[1];
            
            if(HelpM.getIfLabStatsResult(parmeter) == false){/*means that we deal with any other parameter,
                    not lab results*/
            
                return false;

            }else{

                if(company.equals("compounds") == true){

                        sql_lab = new SqlLabCompounds(line_nr);

                }else if(company.equals("federalmogul") == true){

                    // Thrown only to reach the catch below, which logs it and answers false.
                    throw new Exception("Lab results for Federal Mogul are not implemented yet!");

                }
                
                
                return true;
            }

            
        }catch (Exception ex){
            
            this.loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
            return false;
            
        }
    }
    
    
    /**
     * Opens a SqlMixCont for line_nr, queries and closes it, then queues the result as
     * take_materials.
     */
    protected void processGetMaterials(Object obj){
        
        sql_mixcont = new SqlMixCont(line_nr);
        
        Object rst = sql_mixcont.getMaterials(obj);
        
        this.closeSqlMixCont();
        
        this.queMessageSend(new CSMessage("take_materials", rst));
        
    }
    
    
    /**
     * Sets the field to null even when close fails, unlike closeSqlMixCont.
     */
    private void closeSqlLab(){
        
        try {
            sql_lab.close();
        } catch (SQLException ex) {
            loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        sql_lab = null;
        
    }
    
    
    /**
     * On a failed close the field keeps its object, so destroy() tries to close it again.
     */
    private void closeSqlMixCont(){
        
        try {
            sql_mixcont.close();
            sql_mixcont = null;
        } catch (SQLException ex) {
            loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    
    
    
    /**
     * Only the compounds and federalmogul companies get a reply queued; for any other company name
     * the client receives nothing.
     */
    protected void processGetRecipeTestCodes(Object obj){
        
        String recipe = (String) obj;
        
        if(company.equals("compounds") == true){
            
            sql_lab = new SqlLabCompounds(line_nr);
            
            Object testCodesList = sql_lab.getLabTestCodesRecipe(recipe);
            
            this.closeSqlLab();
            
            this.queMessageSend(new CSMessage("take_recipe_test_codes_manual_request", testCodesList));
            
        }else if(company.equals("federalmogul") == true){
            
            /*no query is run in this case, null is sent*/
            this.queMessageSend(new CSMessage("take_recipe_test_codes_manual_request", null));
            
        }
        
    }
    
    
    
    
    protected void sendFailuresToClient(Object obj){
      
        this.queMessageSend(new CSMessage("take_failures_batch_x", getFailures(obj)));
        
    }
    
    
    
    
    /**
     * Follows the same open, query and close pattern as the normal branch of getParam: reflection
     * failures are logged and answered with null, and a failed close still returns the result.
     */
    private Object getFailures(Object obj){
        
        sql_mixcont = new SqlMixCont(line_nr);
        
        try {
            
            Object o = sql_mixcont.getFailures(obj, this.client_id);
            
            try {
                if(sql_mixcont instanceof SqlMixCont){
                     sql_mixcont.close();
                     sql_mixcont = null;
                }
                return o;
            } catch (SQLException ex) {
                
                 loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                
                return o;
            }
            
        } catch (NoSuchMethodException ex) {
            
             loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        } catch (IllegalAccessException ex) {
            
            loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        } catch (IllegalArgumentException ex) {
            
             loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        } catch (InvocationTargetException ex) {
            
             loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        }
        
        this.closeSqlMixCont();
        return null;
        
    }
    
    
    
    
    
    protected void sendUpdatesToClient(Object file_list){
        
        this.queMessageSend(new CSMessage("take_mc_prog_updates", file_list));
        
    }
    
    
    
    protected void sendVerificationToClient(Object file){
        
        this.queMessageSend(new CSMessage("file_update_verification", file));
        
    }
    
    
    
    public String getClientName(){
        
        return client_name;
        
    }




    public int getLineID(){

        return line_id;

    }
    
    public String getClientType(){
        
        return client_type;
        
    }
    
    
    
    /**
     * Trims before adding, so the list never exceeds 10: at 10 entries one is dropped to make 9,
     * then the new one makes 10. A null map is logged but still queued, and a consumer polling it
     * gets null just as it would from an empty buffer.
     */
    public void addToBufferNpmc(Properties oneSecSignalMap){
        
        
        ServerGui.jLabel_addToBuffer_ClientConnection.setText(""+this.debugg_counter_1++);
        
        constraintBufferSize(this.buffer_npmc, 10);
        
        if(oneSecSignalMap == null){
            this.loggEventUserMessage("addToBuffer()", "", "oneSecSignalMap = null");
        }
        
        this.buffer_npmc.add(oneSecSignalMap);
        
    }
    
    
    
    /**
     * Same trimming as the npmc buffer, with the limit taken from RecorderProperties.
     */
    public void addToBufferRecorder(Properties oneSecSignalMap){
        
        constraintBufferSize(this.buffer_recorder, RecorderProperties.BUFFER_LIMIT_SERVER_SIDE);
        
        this.buffer_recorder.add(oneSecSignalMap);
        
    }
    
    
    
    
    public void addToBufferOPCRecExtruder(Properties oneSecSignalMap){

        constraintBufferSize(this.buffer_opcrec_extruder, 100);

        this.buffer_opcrec_extruder.add(oneSecSignalMap);
        
    }
    
    
    
    /**
     * Creates a ContiniousPacketSender bound to this connection and starts it;
     * stopContiniousSignalSending and destroy stop whichever sender the field holds.
     */
    public void startContiniousSignalSending(){
                
        this.continious_packet_sender = new ContiniousPacketSender(this);
        this.continious_packet_sender.start();
        
    }
    
    
    
    public void createAndStartOpcReadersRecorder(){
        
        this.server.createAndStartOpcReadersRecorder();
        
    }
    
    
    
    
    /**
     * Forwards the given line number together with this client's id.
     */
    public void createAndStartOpcReadersOPCRecExtruder(int line_nr){
        
        this.server.createAndStartOpcReaderOPCRecExtruder(line_nr, this.client_id);
        
    }
    
    
    
    
    public void resetExecutorIpMap(){
        
        this.server.resetExecutorIpMap();
        
    }
    
    
    
    /**
     * Needs startContiniousSignalSending to have run first, because the field is null until then.
     */
    public void stopContiniousSignalSending(){
        
        this.continious_packet_sender.stop();
        
    }
    
    
    
    
    /**
     * Drops the oldest entries until the size is below maxSize, which leaves room for exactly one
     * add; a null buffer is ignored.
     */
    private void constraintBufferSize(LinkedList<Properties> buffer, int maxSize){
        
        
        
        if((buffer != null) && (buffer.size() >= maxSize)){
            
            while(buffer.size() >= maxSize){
                
                buffer.pollFirst();
            
            }
        }
    }
    
    
    
    
    
    /**
     * Returns null when the buffer is empty.
     */
    public Properties getOneSecSignalsMapNpmc(){
        
        return this.buffer_npmc.pollFirst();
        
    }
    
    
    
    
    
    /**
     * Stamps each snapshot with the current send-queue length, as text, so that number travels
     * with the data; an empty buffer gives null and no stamp.
     */
    public Properties getOneSecSignalsMapRecorder(){
        
        Properties prop = this.buffer_recorder.pollFirst();
        
        if(prop != null){
            prop.put(RecorderProperties.__CLIENT_CON_BUFF_SIZE_PROPERTY, ""+message_buffer_send.size());
        }
        
        return prop;
    }
    
    
    
    
    
    public Properties getOneSecSignalMapOPCRecExtruder(){
        
        return this.buffer_opcrec_extruder.pollFirst();

    }
    
    
    
    /**
     * Reports only the npmc buffer's length.
     */
    public int getBufferSize(){
        
        return this.buffer_npmc.size();
        
    }
    
    
    
    public ServerProtocol getProtokoll(){
        
        return this.server_protocol;
        
    }
    
    
    
    
    public int getClientID(){
        
        return client_id;
        
    }
    
    
    
    public Socket getSocket(){
        
        return socket;
        
    }

    
    
    
    public Server_2 getServer(){
        
        return this.server;
        
    }
    
    
    
    
    
    /**
     * Uses the id-only removeClient overload, unlike recive(), which also passes the socket and
     * this connection.
     */
    public void removeClient(){
        
        this.server.removeClient(client_id);
        
    }
    
    
    
    /**
     * Closes whichever SQL helpers are still set, and an SQLException from any of them stops the
     * remaining steps, including the thread stops. The packet sender is stopped only if it was
     * started, and then both queue threads are stopped; only buffer_npmc is cleared, while the
     * other buffers keep their contents.
     */
    public void destroy() throws SQLException{
        
        if(sql_comint != null){

            sql_comint.close();
            sql_comint = null;

        }
        
        if(sql_mixcont != null){

            sql_mixcont.close();
            sql_mixcont = null;

        }
        
        if(sql_lab != null){

            sql_lab.close();
            sql_lab = null;

        }
        
        server_protocol = null;
        
        socket = null;
        
        buffer_npmc = null;
        
        if(continious_packet_sender != null){
            
            this.continious_packet_sender.stop();
            
        }
        
                
        continious_packet_sender = null;
        
        
        msg_reciever.stop();
        msg_reciever = null;
        
        
        msg_sender.stop();
        msg_sender = null;
        
        System.gc();
        
    }
    
    
    
    /**
     * An IOException on close is logged and not rethrown.
     */
    public void closeSocket(){
        
        try {
            
            socket.close();
            
        } catch (IOException ex) {
            
            loggException(ex);
            Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            
        }
        
    }
    
    
    
    /**
     * Synchronized on this connection so concurrent handlers add to the list one at a time; the
     * sender is woken after each add. It also raises the server-wide queued-send counter shown on
     * the GUI.
     */
    protected synchronized void queMessageSend(CSMessage msg){
        

        
        this.message_buffer_send.add(msg);
        msg_sender.wakeUp();
        
        Server_2.b_sent++;
        
        ServerGui.jLabelBuferSent.setText(""+Server_2.b_sent);
        
    }
        
    
    
    /**
     * Called from recive() on the reading thread; it wakes the receiver after each add and updates
     * the server-wide received-queue counter.
     */
    private synchronized void queMessageRecieve(CSMessage msg){
        
        this.message_buffer_recieve.add(msg);
        msg_reciever.wakeUp();
        
        Server_2.b_recieved++;
        ServerGui.jLabelBuff_recieved.setText(""+Server_2.b_recieved);
        
    }
    
    
    
    
    /**
     * Passes one message to the protocol's handleRequest.
     */
    protected void serverProtocolProcessClientMessage(CSMessage msg){
        
        this.server_protocol.handleRequest(msg);
        
    }
    
    
    /*
    * Not threaded, the message is written directly to the socket's output stream.
    */
    
    public synchronized void send(CSMessage msg) throws IOException{
        	
                // A new ObjectOutputStream per message writes a fresh stream header each time,
                // which the reader must match by opening a new ObjectInputStream per message, as
                // recive() does. Synchronized so two writers never interleave bytes on the socket.
                ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
                output.writeObject(msg);
                output.flush();
                
                Server_2.sent++;
                output.flush();

                  ServerGui.jLabelSent.setText(""+Server_2.sent);
            
    }
    
    
    
    
    /**
     * Reads exactly one message. A class outside the packages allowed by CLIENT_MESSAGE_FILTER
     * makes readObject throw InvalidClassException, which is an IOException, so such a connection
     * is closed and removed just as on end of stream or a reset.
     */
    private void recive(){
        
        try {

            System.out.println("recieved message");
            ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
            input.setObjectInputFilter(CLIENT_MESSAGE_FILTER);
            
            // Counts the message as soon as the stream header is read, before the object is
            // decoded.
            Server_2.recieved++;
            ServerGui.jLabelRecieved.setText(""+Server_2.recieved);
            
            try{
                CSMessage clMsg = (CSMessage) input.readObject();
                
                // File verifications are handled at once on this thread, and the message is still
                // queued for the receiver afterwards.
                this.serverProtocolNotifier(clMsg);
                
                this.queMessageRecieve(clMsg);
                                
                ServerGui.displayMessage("Got " + clMsg.getCommando() + " request from: "+socket.getInetAddress()+" port: "+socket.getPort());
                
            }catch(ClassNotFoundException ex){
                
                // An unknown class is only logged, and the loop in run() keeps reading.
                loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                
                
            }

        } catch (IOException ex) {
            
            try {
                // Closing the socket ends the while loop in run().
                socket.close();
                
                server.removeClient(this.client_id, socket, this);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
                
            } catch (IOException ex1) {
                
                loggException(ex);
                System.out.println(""+ex1);
                
            }
        }
       
    }
    
    
    
    
    private void serverProtocolNotifier(CSMessage clMsg){
        
        if(clMsg.getCommando().equals("file_update_verification") == true){
            
            this.server_protocol.processFileUpdateVerification(clMsg);
            
        }
        
    }
    
    
    
    
    /*WAITING FOR MESSAGES FROM CLIENT*/
    
    public void run(){
        
        // A connection built without a socket tears itself down at once instead of reading.
        if(socket == null){
            
            try {
                this.destroy();
            } catch (SQLException ex) {
                loggException(ex);
                Logger.getLogger(ClientConnection.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return;
            
        }

        // Blocks in recive() for each message; the loop ends only once the socket is closed,
        // either by recive() on an I/O error or by closeSocket().
        while(socket.isClosed() == false){
            
            this.recive();
            
        }
        
    }
    
    
    
}//class end
