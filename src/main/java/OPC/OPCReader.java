/*
 * Polls a configured set of OPC items about once per second on its own thread and passes each
 * snapshot, keyed by display names, to the server's client buffer for this line and client type.
 * The constructor picks the signal and connection properties, swaps the signal properties into an
 * address-to-name map, and creates the thread only when both property sets are non-empty, without
 * starting it. startReading must be called next: it blocks, retrying the connection until one
 * succeeds, and then starts the thread. run loops while opc_read_ok is true, and stopReading
 * clears that flag so the loop ends.
 */
package OPC;

import DemoInterfaces.OPCReaderIF;

import Loggers.SimpleLoggerLight;

import Server.ServerGui;
import Server.Server_2;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafish.clients.opc.JOpc;
import javafish.clients.opc.component.OpcGroup;
import javafish.clients.opc.component.OpcItem;
import javafish.clients.opc.exception.ComponentNotFoundException;
import javafish.clients.opc.exception.ConnectivityException;
import javafish.clients.opc.exception.UnableAddGroupException;
import javafish.clients.opc.exception.UnableAddItemException;
import javafish.clients.opc.variant.Variant;

import supplementary.Clock;
import supplementary.GP;
import supplementary.HelpM;
import supplementary.TimePoint;

public class OPCReader implements Runnable, OPCReaderIF {
    private Properties main_props;
    private Properties signal_props;
    private Properties opc_props;
    private JOpc jopc;
    private OpcItem[] opcItemArr;
    private OpcGroup group;
    private String testData;
    private HashMap signal_dict_map; // for changing addresses of signals, here they are converting from addresses taken from opc server to the names used
                                     // in NetProcessMonitor.
    private TimePoint time_point_act=null;
    private String datum_act="";
    private String datum_prev="";
    private int lost_seconds=0;
    /**
     * Loop flag for run. It is set in startReading, and cleared by stopReading or by the
     * federalmogul branch after 20 reconnect attempts.
     */
    private boolean opc_read_ok=false;
    private Server_2 server;
    private Thread opc_reader_thread;
    /**
     * Counts failed reads in a row, so the lost-connection message appears only when this reaches
     * 1.
     */
    private int opc_connection_offline;
    /**
     * Grows by 2500 before each reconnect and is never reset, so the first wait is 5000 ms and the
     * second 7500 ms.
     */
    private int wait_before_reconnect_millis=2500;
    private int OPC_RECONNECTION_TIMES; // counts how many times across number of running times we run reconnection to opc
    private int line_id;
    private String client_type;

    public OPCReader(Server_2 server, int line_id, String client_type){
        this.server = server;
        this.line_id = line_id;
        this.client_type = client_type;
        main_props = GP.MAIN_PROPERTIES;
        // defineProperties must run before swapKeysAndValues and startThread, because both read
        // signal_props.
        defineProperties();  // sets a proper set of signals : depends on configuration, eg. which line.
        signal_dict_map = HelpM.swapKeysAndValues(signal_props);  // needed for unification if data names on input and display.
        startThread();

    }

    /**
     * An unknown client type, or a line other than 1 or 2 for the first two types, leaves both
     * property sets null, so no thread is created and startReading returns at once.
     */
    private void defineProperties(){
        /**
         * Chooses the signal set and the opc connection properties
         * depending on the client type and the line.
         */
        if(client_type.equals("netprocmonitor")) {
            if (line_id == 1) {
                signal_props = GP.SIGNAL_PROPERTIES_LINE_1;
                opc_props=GP.OPC_PROPERTIES_LINE_1;
            } else if (line_id == 2) {
                signal_props = GP.SIGNAL_PROPERTIES_LINE_2;
                opc_props = GP.OPC_PROPERTIES_LINE_2;
            }
        }else if(client_type.equals("recorder")){
            if (line_id == 1) {
                signal_props = GP.SIGNAL_PROPERTIES_RECORDER_LINE_1;
                opc_props=GP.OPC_PROPERTIES_LINE_1;
            } else if (line_id == 2) {
                signal_props = GP.SIGNAL_PROPERTIES_RECORDER_LINE_2;
                opc_props=GP.OPC_PROPERTIES_LINE_2;
            }
        }else if(client_type.equals("opc_rec_extruder")){
            signal_props = GP.SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.get(line_id);
            opc_props = GP.OPC_PROPERTIES_MAP.get(line_id);
            SimpleLoggerLight.logg("opc_reader_props.log", "Properties chosen for line: "+line_id);
        }
    }


    private void startThread(){
        // the reading thread is only created when both property sets are present and non-empty
        if(signal_props == null || opc_props == null ){return;}
        if(signal_props.size() == 0 || opc_props.size() == 0 ){return;}

        opc_reader_thread =  new Thread(this);
        opc_reader_thread.setName("OPCReader-Thread");
    }


    /**
     * The flag is set before the thread starts so that run's loop condition already holds. The
     * caller blocks until a connection succeeds.
     */
    public void startReading(){
        if(opc_reader_thread == null) {return;}
        opc_read_ok = true;
        try{
            connect_untill_connected();
            opc_reader_thread.start();
            ServerGui.displayMessage("OPCReader started");
        } catch (InterruptedException ex) {
            Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public void stopReading() {
       opc_read_ok=false;
    }

    /**
     * Retries connectOPC with a five-second sleep between attempts and has no attempt limit.
     */
    private synchronized void connect_untill_connected() throws InterruptedException {
        while(!connectOPC() ){this.wait_(5000);}
    }

    /**
     * Each call builds a new JOpc, item array and group and replaces the ones that later reads
     * use. It returns false only on connect or registration failure.
     */
    private  boolean connectOPC() throws InterruptedException {
        /**
         * Builds the opc group from the signal properties and connects to the opc server.
         */
        String[] arr = HelpM.properties_values_to_array_convertor(signal_props);

        try {
            // A failure here is logged and COM is uninitialized, but the method goes on to build
            // and connect anyway.
            JOpc.coInitialize();
        } catch (Exception ex) {
            Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);
            ServerGui.displayMessage("OPC initialization failed");
            JOpc.coUninitialize();
        }

        jopc = new JOpc(opc_props.getProperty("opc_ip_host") , opc_props.getProperty("opc_server_name") , opc_props.getProperty("opc_server_pass"));

        opcItemArr = new OpcItem[arr.length];

        for (int i = 0; i < arr.length; i++) {
            // Entries of one character or fewer leave a null slot. The later loops skip these
            // slots while keeping indexes aligned with the signal list.
            if (arr[i].length() > 1) {
                opcItemArr[i] = new OpcItem(arr[i], true, "");
            }
        }

        group = new OpcGroup("group1", true, 100, 0);

        for (int i = 0; i < opcItemArr.length; i++) {
            if (opcItemArr[i] != null) {
                group.addItem(opcItemArr[i]);
            }
        }
        jopc.addGroup(group);
        ServerGui.displayMessage("Connection checkpoint_1");
        try {
            jopc.connect();
            ServerGui.displayMessage("Reading OPC signals started -> "+this.client_type);
        } catch (ConnectivityException e) {
           Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, e);
            ServerGui.displayMessage("Connection to OPC failed");
           return false;
        }
        try {
            jopc.registerGroups();
            ServerGui.displayMessage("JOPC groups registered");
        } catch (UnableAddGroupException e) {
            Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, e);
            ServerGui.displayMessage("Failed to register opc groups");
            return false;
        } catch (UnableAddItemException e) {
            Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, e);
            ServerGui.displayMessage("Couldnt register some signal/signals");
            return false;
        }
        // Pauses 50 ms after registration before reporting success. wait needs the monitor, hence
        // the synchronized block.
        synchronized (this){this.wait(50);}
        return true;
    }

    /**
     *  Reads every item once and maps its value to the display name of the signal.
     *  Returns null when reading fails.
     */
    private Properties aquire_signals_within_one_sec(String s) throws ComponentNotFoundException{
        // Sized like opcItemArr so that slot i describes item i, and null item slots stay empty.
        String[] signalIDandValue = new String[opcItemArr.length];
        testData = "";
        OpcItem responseItem;
        String actualOpcItemName;
        // The timestamp is taken once per cycle and shared by every item and the "date" entry.
        datum_prev = datum_act;
        datum_act = Clock.get_proper_date_and_time_default_format();
        Properties one_sec_signal_map = new Properties();

        for (int i = 0; i < opcItemArr.length; i++) {
            if (opcItemArr[i] != null) {
                actualOpcItemName = (String) this.signal_dict_map.get(opcItemArr[i].getItemName());
                try {
                    responseItem = jopc.synchReadItem(group, opcItemArr[i]);
                    // Resetting on every successful read lets showConnectionLostMessage show the
                    // message again after the next failure.
                    opc_connection_offline = 0;
                } catch (Throwable ex) {
                    Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);
                    // On the first failing item the counter rises, the message is shown, both
                    // reconnect routines run in turn, and the whole snapshot is dropped.
                    opc_connection_offline++;
                    showConnectionLostMessage();
                    fedMogReconnectActions();
                    CompoundsReconnectActions();
                    return null;
                }
                // Debug line in the form address ; type name ; value ; timestamp ->>>>> display
                // name, collected into testData.
                signalIDandValue[i] = responseItem.getItemName() + " ; " + Variant.getVariantName(responseItem.getDataType()) + " ; " + responseItem.getValue() + " ; " + datum_act + " ->>>>>  " + actualOpcItemName;
                one_sec_signal_map.put(actualOpcItemName, responseItem.getValue().toString());
                testData = testData + signalIDandValue[i] + "\n";
            }
        }
        // Added after the items, so it overwrites any signal whose display name is "date".
        one_sec_signal_map.put("date", datum_act);
        return one_sec_signal_map;
    }

    // shown only on the first failed read in a row
    private void showConnectionLostMessage(){ if(opc_connection_offline == 1){  ServerGui.displayMessage("OPC connection lost, will try to reconnect"); }   }

    /**
     * Runs on every failed read whatever the company. With the counter never reset, the 20th call
     * sets the counter to 20, fails the < 20 check, and stops reading. The return value of
     * connectOPC is ignored.
     */
    private void fedMogReconnectActions(){
        OPC_RECONNECTION_TIMES ++;
        wait_before_reconnect_millis += 2500;
        wait_(wait_before_reconnect_millis);
        if(GP.COMPANY_NAME.equals("federalmogul")){
            HelpM.restartDriversFedMog();
            HelpM.press_away_errormessages(30);
            try {
                if(OPC_RECONNECTION_TIMES < 20) {
                    connectOPC();
                }else{opc_read_ok = false;}
            } catch (InterruptedException ex) {
                Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Also runs after every failure, so each failed cycle waits the growing delay plus a further
     * 5000 ms. The company is read here from main_props, unlike the GP.COMPANY_NAME check above.
     */
    private void CompoundsReconnectActions(){
        wait_(5000);
        if(main_props.getProperty("company_name").equals("compounds")){
            try {
                connectOPC();
            } catch (InterruptedException ex) {
                Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reports the loop flag, so it is false before startReading and after a stop.
     */
    public boolean isActive(){
        if(opc_read_ok){return true;}else{return false;}
    }

    @Override
    public void run(){
        // One cycle is a full read, a hand-off, and then a wait of about 999 ms. A failed read
        // passes null to the server for that cycle.
        while (opc_read_ok) {
            Properties signal_map = aquire_signals_within_one_sec("");
            addToEachClient(signal_map);
            synchronized (this){  try {   this.wait(999);  } catch (InterruptedException ex) {  Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex); }}
        }
        // Reached only after the flag is cleared, and it releases what coInitialize set up.
        JOpc.coUninitialize();
    }

    /**
     * The client type is passed through unchanged, and an unrecognised type means the snapshot
     * goes nowhere.
     */
    private void addToEachClient(Properties signal_map){
        if(client_type.equals("netprocmonitor")){
            server.cueAddToClientsBuffer(signal_map, line_id, "netprocmonitor");
        }else if(client_type.equals("recorder")){
            server.cueAddToClientsBuffer(signal_map, line_id, "recorder");
        }else if(client_type.equals("opc_rec_extruder")){
            server.cueAddToClientsBuffer(signal_map, line_id, "opc_rec_extruder");
        }
    }

    /**
     * Sleeps the calling thread and holds no monitor of its own. An interrupt is logged and ends
     * the sleep early.
     */
    private void wait_(int millis){
        try {Thread.sleep(millis);} catch (InterruptedException ex) {Logger.getLogger(OPCReader.class.getName()).log(Level.SEVERE, null, ex);}
    }

}
