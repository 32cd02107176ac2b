/*
 * Processes the server's replies during a file update on its own thread, started by the
 * constructor. ClientEx's receive thread calls queMessageRecieve, which appends to buffer_recieved
 * under this object's lock; run takes messages in arrival order and dispatches them through
 * handleRequest. Each verification is answered at once through client.send with whether the local
 * copy is missing or older, while directories go onto ClientEx's folder list. Arriving files are
 * written and counted; when the bar reports ready and the counts match, the counters reset and the
 * waiting client is woken through its own monitor.
 */
package Executor;

import RallaTo.MBC;

import Commander.ShowServerMessages;

import FILEReciever.ReceiverClient;

import ForSending.CSMessage;

import Interfaces.ClientBasic;
import Interfaces.ClientProtocolIF;
import Interfaces.MyCSMessage;

import Update.ProgressBarC;
import Update.UpdateFileExecutor;
import Update.UpdateVerification;

import java.io.File;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.HelpM;

/*
 * RUNS IN A CHILD THREAD!!!
 * THE PROTOCOL BETWEEN SERVER AND CLIENT
 *
 */
public class ClientProtocolEx implements Runnable, ClientProtocolIF {

    public final ClientBasic client;
    public LinkedList<MyCSMessage> buffer_recieved = new LinkedList<>();
    public int actual_file_nr = 0;
    public int total_nr_update_files = 0;
    /**
     * files_to_be_downloaded counts true verification answers and files_downloaded counts
     * arrivals; completion needs them equal.
     */
    public int files_to_be_downloaded = 0;
    public int files_downloaded = 0;
    /**
     * Set when the last numbered file still has to arrive, so the final bar step waits for that
     * file.
     */
    public boolean last_file_to_download_remains = false;
    public boolean download_complete = false;
    public ProgressBarC progressBarC;
    /**
     * Folder of the request in flight, set by ClientEx before each request; empty for the root
     * request.
     */
    public String FILE_PATH = "";
    private boolean PROGRAM_UPDATED = false;
    private static final String LOG_FILE = "executor.log";
    private ShowServerMessages showServerMessages = new ShowServerMessages();

    public ClientProtocolEx(ClientBasic cl) {
        client = cl;
        // The processing thread starts here, so messages can be queued as soon as the object
        // exists.
        launchThreads();
    }

    public boolean get_if_program_updated() {
        return PROGRAM_UPDATED;
    }

    private void launchThreads() {
        Thread thisThr = new Thread(this);
        thisThr.setName(this.getClass().getName() + "-Thr");
        thisThr.start();
    }

    /**
     * Called from the receive thread; notify ends run's timed wait early, and null messages are
     * dropped.
     */
    public synchronized void queMessageRecieve(MyCSMessage msg) {
        if (msg == null) {
            return;
        }
        buffer_recieved.add(msg);

        notify();
    }

    public void reset() {
        actual_file_nr = 0;
        total_nr_update_files = 0;
        files_to_be_downloaded = 0;
        files_downloaded = 0;
        last_file_to_download_remains = false;
        download_complete = true;
    }

    public void setFilePath(String name) {
        FILE_PATH = name;
    }

    public void handleRequest(MyCSMessage msg) {

        // Cleared before the null checks, so even a null message marks the download as in progress
        // again after reset.
        download_complete = false;

        if (msg == null) {
            return;
        }

        if(msg.getCommando() == null){
            return;
        }
        if (msg.getCommando().equals("take_mc_prog_updates")) {//Client
            Speedometer.stop = System.currentTimeMillis();
            take_update_file(msg);

        } else if (msg.getCommando().equals("file_update_verification")) {//Server

            processFileExistsUpdate(msg);

            Speedometer.start = System.currentTimeMillis();
        } else if (msg.getCommando().equals("file_missing")) {
            // A missing file or an abort wakes the client at once, so getFiles moves on without
            // the counts matching.
            notifyClient();
        } else if (msg.getCommando().equals("abort_update")) {
            abortUpdate();
        } else if (msg.getCommando().equals("commander_feedback")) {
            showServerMessages.displayMessage("SERVER RESPONCE = " + msg.getObject());
            return;
        }

        // Runs after every handled command except commander_feedback, including unknown ones.
        checkIfDownloadComplete();
    }

    public void take_update_file(MyCSMessage msg) {
        processTakeMcProgUpdates(msg);
        // processTakeMcProgUpdates has already written the file; this second cast only feeds the
        // log line.
        UpdateFileExecutor file = (UpdateFileExecutor) msg.getObject();

        String file_name_with_ext = file.getFileNameWithExt();
        HelpM.writeToFile(LOG_FILE, "file_created = " + file_name_with_ext + " size = " + " latency = " + Speedometer.getSpeedStr());
    }

    public void checkIfDownloadComplete() {
        if (progressBarC == null) {
            return;
        }
        // Example: 3 files answered true and 3 received with a ready bar resets the counters and
        // wakes the client; 3 and 2 only prints the state.
        if (progressBarC.updateReady() == true && files_to_be_downloaded == files_downloaded) {
            reset();
            notifyClient();
        } else {
            System.out.println("checkIfDownloadComplete(): ready = " + progressBarC.updateReady() + "  to_be_down = " + files_to_be_downloaded + "  downloaded = " + files_downloaded + "\n" + "actual_file_nr = " + actual_file_nr + "  total = " + total_nr_update_files);
        }
    }

    private void abortUpdate() {
        notifyClient();
    }

    public void processFileExistsUpdate(MyCSMessage msg) {
        boolean update_needed = checkIfUpdateNeeded(msg);

        // The count rises only for true answers, matching the files the server will send.
        client.send(new CSMessage("file_update_verification", update_needed));

        if (update_needed) {
            files_to_be_downloaded++;
        }
    }

    public void processTakeMcProgUpdates(MyCSMessage msg) {

        UpdateFileExecutor file = (UpdateFileExecutor) msg.getObject();

        //----------------------------------------------------------------------
        //////////////////
        //Create files here
        //////////////////
        //prepare and save file to a local folder -----------------------------
        if (file.isDirectory() == false) {
            // A directory entry writes nothing here but is still counted below.
            file.createFileOnLocalMachine(MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM);
        }
        //----------------------------------------------------------------------

        //checks how much progress has been made
        files_downloaded++;

        // Only the deferred final step is drawn here; other files moved the bar when their
        // verification arrived.
        if(last_file_to_download_remains){
            progressBarC.go(actual_file_nr, total_nr_update_files);
        }
    }

    public void notifyClient() {
        // notifyAll needs the client's monitor; it wakes ClientEx.waitUntilNotified and any other
        // wait on that object.
        synchronized (client) {
            client.notifyAll();
        }
    }

    public void hideProgressBar() {
        if (progressBarC != null) {
            progressBarC.hideProgressBar();
        }
    }

    public void queMessageSend(CSMessage csm) {
        client.queMessageSend(csm);
    }

    public String get_progress_bar_title() {
        if (client instanceof ReceiverClient) {
            return "Downloading..";
        } else {
            return "Checking for updates..";
        }
    }

    /*
     * checks if File exists- checks its timestamp
     */
    public boolean checkIfUpdateNeeded(MyCSMessage msg) {

        //init
        boolean update_needed = false;

        // file_nr and total_nr_files drive the progress bar; equal values mark the last file.
        UpdateVerification updt_ver_f = (UpdateVerification) msg.getObject();

        total_nr_update_files = updt_ver_f.total_nr_files;
        actual_file_nr = updt_ver_f.file_nr;

        //debug
        System.out.println("isDir = " + updt_ver_f.isDir);
        System.out.println("modified" + updt_ver_f.last_modified);

        //////////////////////////////////////////////
        // provide a little progress bar
        String title = get_progress_bar_title();

        //////////////////////////////////////////////
        if (progressBarC == null) {
            // A new bar is made when none exists or the previous one reports ready, so each folder
            // round can start its own.
            progressBarC = new ProgressBarC(title, this, true);
        } else if (progressBarC.updateReady()) {
            progressBarC = new ProgressBarC(title, this, true);
        }

        //////////////////////////////////////////////
        // check if it is a directory
        if (updt_ver_f.isDir) {
            ((ClientEx) client).addToFolderRequestList(updt_ver_f.path, true);
            // A directory is never downloaded: its path joins ClientEx's folder list with
            // placeInSeparateDir true and the answer is false, so it never counts toward
            // files_to_be_downloaded.
            progressBarC.go(actual_file_nr, total_nr_update_files);
            return false;
        }

        //////////////////////////////////////////////
        //construct file
        File file_or_dir_local;
        // Root-request files have an empty FILE_PATH and keep their bare name.
        if (FILE_PATH.isEmpty() == false) {
            file_or_dir_local = new File(FILE_PATH + "/" + updt_ver_f.fileName);
        } else { //mainly the case for root files
            file_or_dir_local = new File(updt_ver_f.fileName);
        }
        // With folder "mixcont", "mixcont/lib/a.jar" becomes "/lib/a.jar" and then "lib/a.jar",
        // relative to the working directory; replace removes every occurrence of the folder text.
        String file_path = file_or_dir_local.getPath();

        ////////////////////////////
        //Necessary to handle special paths
        String folder = MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM;

        //////////////////////////////////////////////////////////////////////
        if (file_path.contains(folder)) {
            //remove redundant word from string
            file_path = file_path.replace(folder, "");
            //remove first character from file path
            file_path = file_path.substring(1);
        }

        //////////////////////////////////////////////////////////////////////
        File file_ = new File(file_path);

        //////////////////////////////////////////////
        //if file exists do check modification date
        //////////////////////////////////////////////
        if (file_.exists()) {

            //if client file older than Authority->Server
            if (file_.lastModified() < updt_ver_f.last_modified) {
                //this file must be downloaded from Server
                update_needed = true;
            }
        } //////////////////////////////////////////////
        //if file does not exist, it is new and must
        //be downloaded from Server
        //////////////////////////////////////////////
        else {
            update_needed = true;
        }

        // A file is needed when missing or when its local timestamp is older than the server's;
        // for a needed last file the bar step is deferred to processTakeMcProgUpdates, otherwise
        // the bar advances now.
        if(update_needed && actual_file_nr == total_nr_update_files){
            last_file_to_download_remains = true;
        }else{
            progressBarC.go(actual_file_nr, total_nr_update_files);
        }

        HelpM.writeToFile(LOG_FILE, "act_file = " + updt_ver_f.fileName + " | update_needed = " + update_needed);

        return update_needed;
    }

    public void run() {
         while (true) {
            // Size is read without the lock but the poll happens under it, as queMessageRecieve
            // adds; the loop has no exit condition.
            if(buffer_recieved.size() > 0 ){
                MyCSMessage msg;
                synchronized (this) { //queMessageRecieve adds under the same lock
                    msg = buffer_recieved.pollFirst();
                }
                handleRequest(msg);
            }else{
                synchronized (this) {
                    try {
                        // Waits up to 5 seconds, or less when queMessageRecieve notifies.
                        wait(5000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ClientProtocolEx.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }//end while(true)
    }

    public void setDownloadNotComplete() {
    }
}
