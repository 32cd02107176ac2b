/*
 * Starts a launcher that, unless told to work off-line, connects to a server over a socket and
 * asks for files folder by folder, then either relaunches through updater.jar or shows an
 * application chooser and starts the chosen program. The calling thread runs the constructor and
 * blocks in getFiles. clientThread reads one object per loop and hands it to the ClientProtocolEx
 * queue, and a MessageSenderThrC drains message_buffer_send. The protocol thread adds subfolders
 * to folderRequestList and wakes the caller through this object's monitor, so each folder's reply
 * is waited for before the next request goes out.
 */
package Executor;

import RallaTo.MBC;

import Client.MessageSenderThrC;

import ForSending.CSMessage;

import Interfaces.ClientBasic;
import Interfaces.ClientProtocolIF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import supplementary.GP;
import supplementary.HelpM;
import supplementary.OtherInstanceRunning;

public class ClientEx implements Runnable, ClientBasic {

    public String ip;
    public int port;
    private Thread clientThread = new Thread(this);
    protected ClientProtocolIF client_protocol;
    private int sent;
    protected int recieved;
    /**
     * Queue shared with the MessageSenderThrC thread; code here touches it only while holding the
     * list's own lock, as queMessageSend does.
     */
    private final LinkedList<CSMessage> message_buffer_send = new LinkedList<CSMessage>();
    private MessageSenderThrC msg_sender;
    /**
     * While true, the run loop keeps reading and an IOException in recieve ends the process;
     * stopRecieve clears it so a lost connection after the update no longer exits.
     */
    private boolean thread_run = true;    //runs 'rec' method
    private AppChooser chooser;
    /**
     * Pending folder requests, added by the protocol thread through addToFolderRequestList while
     * getFiles drains them; getFiles stops once it is empty.
     */
    public LinkedList<FolderRequest> folderRequestList = new LinkedList<FolderRequest>();
    protected String APP_TO_RUN = "";
    private boolean CONNECT_TO_SERVER = true;
    public String COMPANY_NAME = "";
    /**
     * Startup argument from main: "_" when none is given, otherwise values such as "skip_update"
     * or "clear_update" that pick the update path.
     */
    private String ARGUMENT = "_";
    private static final String LOG_FILE = "executor.log";

    /**
     * All work happens inside the constructor: it returns only after the off-line chooser or the
     * whole start sequence has finished, unless a branch ends the process first.
     */
    public ClientEx(boolean connect_to_server, String ip, int port, String company, String argument) {
        this.ip = ip;
        this.port = port;
        CONNECT_TO_SERVER = connect_to_server;
        COMPANY_NAME = company;
        ARGUMENT = argument;

        //guard against another running instance
        another_instance_running();

        //if no connection needed
        if (CONNECT_TO_SERVER == false) {
            // Off-line mode skips the server entirely, so no socket, sender thread or protocol
            // thread is created.
            chooseAndRunApplication("MixCont Application Launcher");
            return;
        }

        start();
    }

    public void setAppChooser(AppChooser ac) {
        chooser = ac;
    }

    public ClientProtocolIF create_client_protocol() {
        return new ClientProtocolEx(this);
    }

    /**
     * Order matters: the sender thread must exist before any queMessageSend call, which
     * dereferences msg_sender, and the socket must be open before the receive thread starts and
     * authorization writes to it.
     */
    public void start() {

        // Runs first so a clear update empties the working folder before any file is requested.
        checkIfClearUpdate();

        new AutomaticRestarter(this);//starts the automatic restarter
        //thread sending messages
        initializeBufferedMsgSender();
        //the main part of communication between server ans clients
        client_protocol = create_client_protocol();
        //connect to server (off-line the launcher has already run)
        if (!connect(ip)) {
            // connect has already run the off-line chooser on failure, so nothing else is started.
            return;
        }
        //start to recieve
        startClientThread();
        //log in
        authorization();
        //main work
        getFiles();
    }

    private void another_instance_running() {
        new Thread(new OtherInstanceRunning(GP.EXECUTOR_ANOTHER_INSTANCE_RUNNING_PORT)).start();
    }

    private void checkIfClearUpdate() {
        // Two separate checks: the delete argument only removes the marker file, and only
        // "clear_update" gets past the early return below.
        if (ARGUMENT.equals(GP.EXECUTOR_CLEAR_UPDATE_DELETE_ARG)) { //restarted after the clear update: it is done
            HelpM.deleteFile(GP.EXECUTOR_CLEAR_UPDATE_FILE_NAME);
        }
        if ((!ARGUMENT.equals("clear_update"))) {
            return;
        }

        // For a clear update the company becomes "_", which then goes into every later request
        // string, and the working directory "." is emptied before downloading starts.
        COMPANY_NAME = "_";
        HelpM.delete_files_and_folders(".");
        wait_(500);
    }

    public void setAppToRunAfterUpdate(String app_name) {
        //write to file
        HelpM.writeToFile(LOG_FILE, "setAppToRunAfterUpdate(..) - app_to_run_after_update is set = " + app_name);
        APP_TO_RUN = app_name;

    }

    public boolean connect(String ip) {
        LoadingNotification notification = new LoadingNotification("MCLauncher", "Connecting to server....");
        notification.show_();
        try {
            InetAddress adress = InetAddress.getByName(ip);
            socket = new Socket(adress, port);
            notification.hide_();
            return true;
        } catch (IOException ex) {
            notification.hide_();

            JOptionPane.showMessageDialog(null, "Server not available, will continue in off-line mode", "Warning", JOptionPane.INFORMATION_MESSAGE);

            // Blocks here until the chosen program has been started; connect then returns false so
            // start stops. IOException also covers a host name that cannot be resolved.
            chooseAndRunApplication("MixCont Application Launcher (off-line) ");

            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);

            notification.hide_();

            return false;
        }
    }

    public void initializeBufferedMsgSender() {
        // Must run before any queMessageSend call; both threads share message_buffer_send, and
        // queMessageSend wakes the sender after each add.
        msg_sender = new MessageSenderThrC(this, message_buffer_send);
        Thread sender = new Thread(msg_sender);
        sender.setName("MessageSender-Thr-Client");
        sender.start();
    }

    public void authorization() {
        // Written directly on the calling thread rather than queued; getFiles queues its first
        // request only after this returns.
        send(new CSMessage("set_client_info", "executor"));
    }

    public String buildRequestString_initial(String folderName, boolean placeInSeparateDir) {
        // Example: folderName "", false, company "acme" and a source folder "mixcont" give
        // "executor_file_request;mixcont/;false;acme".
        return "executor_file_request" + ";" + MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM + "/" + folderName + ";" + placeInSeparateDir + ";" + COMPANY_NAME;
    }

    public String buildRequestString(String folderPath, boolean placeInSeparateDir) {
        // Same layout with the path taken as given: "mixcont/lib", true, "acme" gives
        // "executor_file_request;mixcont/lib;true;acme".
        return "executor_file_request" + ";" + folderPath + ";" + placeInSeparateDir + ";" + COMPANY_NAME;
    }

    /**
     * Synchronized on this object, so it cannot run during getFiles' sending block except while
     * that block is inside wait, which releases the monitor.
     */
    public synchronized void addToFolderRequestList(String folderPath, boolean placeInSeparateDir) {
        String requestString = buildRequestString(folderPath, placeInSeparateDir);
        folderRequestList.add(new FolderRequest(requestString, folderPath));
        System.out.println("Added to RequestList");
        return;
    }

    public void getFiles() {
        //ask for files if program is not running with (skip_update) argument
        if (!ARGUMENT.toLowerCase().equals("skip_update")) {
            // The root request uses folder "", so files in its reply resolve against the working
            // directory.
            String requestString = buildRequestString_initial("", false);
            folderRequestList.add(new FolderRequest(requestString, ""));

            // The size check runs outside the lock; folders the protocol thread added during a
            // wait are seen on the next pass.
            while (folderRequestList.size() > 0) { //: empty folderRequestList <=> finished

                synchronized (this) { //held until waitUntilNotified waits, so the reply's notify can not come first
                    // peekFirst and pollFirst refer to the same head entry; its folder becomes
                    // FILE_PATH before its request is queued.
                    client_protocol.setFilePath(folderRequestList.peekFirst().getFolder());     //actual folder
                    queMessageSend(new CSMessage("get_executor_files", folderRequestList.pollFirst().getFolderRequestString()));    //request, removed from list

                    waitUntilNotified();  //wait until recieved
                }
                // Hidden after each folder's reply; the protocol makes a new bar once the old one
                // reports ready.
                client_protocol.hideProgressBar();
            }
        }

        // Reached directly when the argument is "skip_update" in any letter case.
        finishUpdate();
    }

    public void finishUpdate() {
        // Queued so the sender thread writes it; stopRecieve follows so that a dropped connection
        // from here on no longer ends the process inside recieve.
        queMessageSend(new CSMessage("executor_full_update_done", null));

        stopRecieve();

        // Each relaunch method calls System.exit when exec succeeds, so at most one of the
        // branches below completes; if exec fails it logs and execution falls through to the next
        // check.
        if (ARGUMENT.equals("clear_update")) {
            deleteClearUpdateFileAndRestart();
        }

        //check if clear update file is present
        if (HelpM.clear_update_file_present() && !ARGUMENT.equals("clear_update")) {
            // Only when the marker file exists and this run was not itself the clear update;
            // relaunches with "clear_update".
            restartAfterClearUpdateFileDetected();
        }

        if (GP.EXECUTOR_PROGRAM_UPDATED) {
            HelpM.writeToFile(LOG_FILE, "main program updated = true");
            // Relaunching with "skip_update" lets the new instance skip downloading and go
            // straight on through finishUpdate.
            restartAfterUpdate();
        } else {
            HelpM.writeToFile(LOG_FILE, "main program updated = false");
            chooseAndRunApplication("MixCont Application Launcher");
        }
    }

    /**
     * Waits with no timeout on this object's monitor and returns when something, such as
     * ClientProtocolEx.notifyClient, notifies it; an interrupt is only logged.
     */
    public void waitUntilNotified() {
        synchronized (this) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
                Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void restart() {

        wait_(100);

        // All four relaunch methods pause 100 ms, start updater.jar with executor.jar and one
        // argument, then exit; they differ only in that argument, here "0".
        String[] commands = {"java", "-jar", "updater.jar", "executor.jar", "0"};

        try {
            Runtime.getRuntime().exec(commands);
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void restartAfterUpdate() {

        wait_(100);

        String[] commands = {"java", "-jar", "updater.jar", "executor.jar", "skip_update"};

        try {
            Runtime.getRuntime().exec(commands);
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void restartAfterClearUpdateFileDetected() {
        wait_(100);

        String[] commands = {"java", "-jar", "updater.jar", "executor.jar", "clear_update"};

        try {
            Runtime.getRuntime().exec(commands);
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void deleteClearUpdateFileAndRestart() {
        wait_(100);

        String[] commands = {"java", "-jar", "updater.jar", "executor.jar", "delete_clear_update"};

        try {
            Runtime.getRuntime().exec(commands);
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void chooseAndRunApplication(String title) {
        // A fresh chooser replaces any earlier one, and after_run_action later uses it to show the
        // GUI again.
        chooser = new AppChooser(COMPANY_NAME, this, title);
        chooser.chooseAppToRun();
        // Blocks until this object is notified, then launches whatever APP_TO_RUN holds at that
        // moment.
        waitUntilNotified();
        try {
            runApplication();
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Timed wait used as a sleep; it returns early if this object is notified.
     */
    public void wait_(int millis) {
        synchronized (this) {
            try {
                this.wait(millis);
            } catch (InterruptedException ex) {
                Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    protected void runApplication() throws IOException {

        // Both paths end in after_run_action, which exits unless the tray is enabled.
        if (check_if_java_app()) {

            runApplicationJava();

            after_run_action();

            return;
        }

        // Programs that are not Java-map keys are passed on under their own name.
        HelpM.run_program_with_updater(APP_TO_RUN);

        //close prog if tray not enabled
        after_run_action();

    }

    private void after_run_action() {
        if (!GP.EXECUTOR_TRAY_ENABLED) {
            System.exit(0);
        } else {   //show gui if tray enabled
            chooser.show_gui(false);
        }
    }

    private boolean check_if_java_app() {

        // The map is reloaded on each call and stored in GP, where runApplicationJava reads it; an
        // empty result gets the built-in defaults.
        GP.EXECUTOR_EXE_JAVA_LIST_MAP = HelpM.properties_load_properties("executor/java_list_map.properties", false);

        if (GP.EXECUTOR_EXE_JAVA_LIST_MAP.isEmpty()) {
            fillJavaListMapWithDefaultEntries();
        }

        Properties java_list_map = GP.EXECUTOR_EXE_JAVA_LIST_MAP;

        String key;
        Set set = java_list_map.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            // Keys may use underscores for spaces: "mcsap_browser.exe" becomes "mcsap browser.exe"
            // and matches APP_TO_RUN "MCSAP Browser.exe" after lowercasing.
            key = key.replaceAll("_", " ");
            if (APP_TO_RUN.toLowerCase().equals(key)) {
                return true;
            }
        }

        return false;
    }

    private void fillJavaListMapWithDefaultEntries() {
        // Keys are lowercase program names, values the jar started in their place; put changes
        // only the in-memory map.
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("online monitor.exe", "netprocmonitor.jar");
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("mills browser.exe", "millsbrowser.jar");
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("mcreplicator.exe", "mcreplicator.jar");
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("mcsap_browser.exe", "mcsap.jar");
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("sapcpmd_browser.exe", "sapcpmd.jar");
        GP.EXECUTOR_EXE_JAVA_LIST_MAP.put("materials_scan.exe", "materials_scan.jar");
    }

    private void runApplicationJava() throws IOException {

        // Key tried two ways: "Online Monitor.exe" lowercases to the listed "online monitor.exe"
        // and yields "netprocmonitor.jar"; "MCSAP Browser.exe" needs the underscore form
        // "mcsap_browser.exe" and yields "mcsap.jar".
        String app_to_run_temp = APP_TO_RUN.replaceAll(" ", "_").toLowerCase();
        boolean listed_by_name = GP.EXECUTOR_EXE_JAVA_LIST_MAP.containsKey(APP_TO_RUN.toLowerCase());
        boolean listed_with_underscores = GP.EXECUTOR_EXE_JAVA_LIST_MAP.containsKey(app_to_run_temp);

        if (listed_by_name == false && listed_with_underscores == false) {
            // Nothing is launched when neither form is a key, though runApplication still calls
            // after_run_action.
            return;
        }
        HelpM.writeToFile(LOG_FILE, "Runing application as Java");

        String app_name;

        if (listed_by_name == true) {
            app_name = GP.EXECUTOR_EXE_JAVA_LIST_MAP.getProperty(APP_TO_RUN.toLowerCase());
        } else {  //listed_with_underscores == true
            app_name = GP.EXECUTOR_EXE_JAVA_LIST_MAP.getProperty(app_to_run_temp);
        }

        HelpM.run_program_with_updater(app_name);
    }

    public void startClientThread() {
        // The thread name serves as a started flag: the first call renames and starts the thread,
        // later calls see "ClientThread" and do nothing, so start is never called twice.
        if (!clientThread.getName().equals("ClientThread")) {
            clientThread.setName("ClientThread");
            clientThread.start();
        }
    }

    public String getCompanyName() {
        return COMPANY_NAME;
    }

    public Socket getSocket() {
        return socket;
    }
    /**
     * Set by connect; stays null off-line or after a failed connection, which recieve checks
     * before reading.
     */
    protected Socket socket = null;

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// BUFFEREDMSGSENDER /////////////////
    ////////////////////////////////////////////////////////////////////////////
    public void recieve() throws ClassNotFoundException {
        // Each call reads exactly one object through a new ObjectInputStream, so the peer must
        // begin a fresh object stream per message, as send does in the other direction.
        ObjectInputStream input;
        try {
            // recieves message from server
            if (socket != null) {
                input = new ObjectInputStream(socket.getInputStream());//comes from server
                recieved++;
                CSMessage sMsg = (CSMessage) input.readObject();
                client_protocol.queMessageRecieve(sMsg);
            }
        } catch (IOException ex) {
            Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
            //emergency stop, can not connect to Server (once receiving is stopped the launcher goes on)
            if (thread_run) {
                System.exit(0);
            }
        }
    }

    public void queMessageSend(CSMessage msg) {
        // Locks the same list object MessageSenderThrC was given, then wakes the sender after
        // releasing it.
        synchronized (message_buffer_send) {
            message_buffer_send.add(msg);
        }
        msg_sender.wakeUp();
    }

    /**
     * Synchronized so whole messages from the calling and protocol threads never interleave on the
     * socket; a write error is only printed, not rethrown.
     */
    public synchronized void send(CSMessage clMsg) {
        sent++;
        try {
            ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
            output.writeObject(clMsg);
            output.flush();
        } catch (IOException i) {
            System.out.println("1 --- " + i);
        }
    }

    public void stopRecieve() {
        // run checks the flag only between reads, so it ends after the current blocking read
        // returns.
        thread_run = false;
    }

    public void run() {

        while (thread_run) {
            try {
                recieve();
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
                // A message whose class cannot be loaded is skipped and reading goes on.
                continue;
            }
        }
    }

    public static void main(String[] args) {

        HelpM.err_output_to_file();

        HelpM.deleteFile2("debug.txt");

        HelpM.deleteFile2(LOG_FILE);

        boolean connect_to_server = true;
        String ip = "";
        String folder_on_server_to_take_from = "";
        String company = "";
        int port = 0;

        //property object
        Properties p = GP.EXECUTOR_PROPERTIES;

        // A null property set lands in the else branch and then fails at p.getProperty below,
        // which the catch turns into a logged exit.
        if (p != null && !p.isEmpty()) {
            HelpM.writeToFile(LOG_FILE, "\n\nproperties found");
        } else {
            HelpM.writeToFile(LOG_FILE, "\n\nproperties NOT found");
        }

        try {
            connect_to_server = GP.EXECUTOR_CONNECT_TO_SERVER;
            ip = p.getProperty("host", "");
            // A port that is not an integer also throws here and ends the process through the
            // catch.
            port = Integer.parseInt(p.getProperty("port", "0"));
            folder_on_server_to_take_from = p.getProperty("folder_on_server_to_take_from", "mixcont");
            company = p.getProperty("company", "");

        } catch (Exception ex) {
            HelpM.writeToFile(LOG_FILE, "Properties not correct, closing: " + ex.toString());
            System.exit(0);
        }

        // Must be set before the constructor runs, since buildRequestString_initial and file
        // creation in ClientProtocolEx read it.
        MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM = folder_on_server_to_take_from;

        GP.PROGRESS_BAR_B_IMAGE_PATH = "executor/progress_bar_icon.png";
        GP.PROGRESS_BAR_CLOSE_OPERATION = JFrame.DO_NOTHING_ON_CLOSE;

        HelpM.writeToFile(LOG_FILE, "connect_to_server = " + connect_to_server);
        HelpM.writeToFile(LOG_FILE, "ip = " + ip);
        HelpM.writeToFile(LOG_FILE, "port = " + port);
        HelpM.writeToFile(LOG_FILE, "folder = " + folder_on_server_to_take_from);
        HelpM.writeToFile(LOG_FILE, "executor_path_setting = " + MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM);
        HelpM.writeToFile(LOG_FILE, "company = " + company);

        String argument;
        try {
            // With no arguments the index error is caught and "_" selects a normal update.
            argument = args[0];
        } catch (Exception ex) {
            argument = "_";
        }

        ////////
        //check if company and ip are defined in properties, otherwise define them automatically
        ////////
        boolean no_ip_in_properties = DefineCompany.getServerIpAutoFromPropertiesIfDefined().isEmpty();
        // Three cases: with no ip from getServerIpAutoFromPropertiesIfDefined and no company, both
        // are detected automatically; with that ip present, both values are replaced from
        // DefineCompany; otherwise the host and company read above stay.
        if (no_ip_in_properties && company.isEmpty()) {
            try {
                company = DefineCompany.define_company();
                ip = DefineCompany.getServerIpAuto();
            } catch (IOException ex) {
                Logger.getLogger(ClientEx.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        if (no_ip_in_properties == false) {
            company = DefineCompany.getCompanyNameFromPropertiesIfDefined();
            ip = DefineCompany.getServerIpAutoFromPropertiesIfDefined();
        }

        if (company.isEmpty() || ip.isEmpty()) {
            JOptionPane.showMessageDialog(null, "Sorry, Settings for your company not found");
            System.exit(0);
        }

        GP.EXECUTOR_COMPANY_NAME = company;

        new ClientEx(connect_to_server, ip, port, company, argument);
    }
}
