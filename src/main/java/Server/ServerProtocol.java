/*
 * Dispatches each command string received from one client connection to a handler. The handlers
 * mostly hand the payload to the ClientConnection or queue a CSMessage reply, so ServerProtocol
 * itself keeps almost no state. The one stateful exchange is the file update: processGetProgUdates
 * sends one verification per file and then blocks in wait() until processFileUpdateVerification,
 * called on another thread, stores the client's yes/no answer in OK_TO_UPDATE and sets OK. Other
 * handlers start or stop signal streaming, forward user messages, end local processes, rewrite and
 * restart the rinetd redirection, or exit the server.
 */
package Server;

import RallaTo.MBC;
import RallaTo.UIS;

import FILESender.FileSenderFile;

import ForSending.CSMessage;
import ForSending.MBFile;
import ForSending.UserMessage;

import Interfaces.MyCSMessage;

import Update.UpdateFileExecutor;
import Update.UpdateFileMB;
import Update.UpdateFileNPM;
import Update.UpdateVerification;
import Update.UpdateVerificationFile;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;
import supplementary.HelpM;
import supplementary.RestarterAgentTrigger;

public class ServerProtocol 
{
    //-> vars 
       private ClientConnection client_connection;
       /**
        * The client's answer to the latest verification: true means the file should be sent. It is
        * read only after OK has been seen as true, under this object's monitor.
        */
       private boolean OK_TO_UPDATE = false;
       /**
        * Set to true when an answer has arrived and reset to false by the waiting update loop.
        * Without the reset, the next file would not wait for its own answer.
        */
       private boolean OK = false;
       
 
   
   //-> constructor 
    public ServerProtocol(ClientConnection client_connection) 
    {
    // Every reply and every delegated action goes through this one connection, so one
    // ServerProtocol serves exactly one client.
    this.client_connection = client_connection;    
    } 
    
   //-> request handler   
    protected void handleRequest(MyCSMessage msg) 
    {
    // The command name alone chooses the handler; the payload from getObject is cast later by each
    // handler to the type it expects.
    String commando = msg.getCommando();
    System.out.println("PROCESSING MSG = "+commando+ " CCOn_id = "+client_connection.getClientID());
      
    // Matching is exact and case-sensitive, and the first equal string wins. Any unmatched
    // command, including an empty one, is only shown in the server GUI with no reply to the
    // client. processFileUpdateVerification is not reached from this chain.
    if (commando.equals("get_todays_records")) processExternalRequestGetTodaysRecords(msg);  
    //----------------------------------------------------------------------------
    else if (commando.equals("send_files_to_server")) //single file TCP Transfer 
    processSendFilesToServer(msg);    
    //----------------------------------------------------------------------------
    else if (commando.equals("get_executor_files")) //either single or whole dir
    processGetExecutorFiles(msg);  
    //----------------------------------------------------------------------------    
    else if (commando.equals("executor_full_update_done")) //remember executor ip after full update
    processExecutorFullUpdateDone();      
    //----------------------------------------------------------------------------
    else if (commando.equals("get_signal_map_recorder")) // sending sinals map to it recorder
    processGetSignalMapRecorder();  
    //----------------------------------------------------------------------------
     else if (commando.equals("get_signal_map_opcrec_extruder")) // sending sinals map to it executor Extruder
    processGetSignalMapOPCRecExtruder(msg);  
    //----------------------------------------------------------------------------
    else if (commando.equals("notifier_end_process")) //Notidier requesting to terminate process with givem pid
    processEndProcessFromControlNotifier(msg);    
    //----------------------------------------------------------------------------    
    else if (commando.equals("get_signal_map")) //requesting signals map
    processGetSignalMap();
    //-----------------------------------------------------------------------------    
    else if (commando.equals("stop_get_signal_map")) //stopping to send signals 
    processStopGetSignalMap();
    //----------------------------------------------------------------------------- 
    else if(commando.equals("set_line_id")) // line id sent by client (may be null)
    processSetLineID(msg);
    //-----------------------------------------------------------------------------
    else if (commando.equals("set_client_info")) //reciving client name 
    processSetClientInfo(msg);  
    //-----------------------------------------------------------------------------
    else if (commando.equals("user_msg")) // forward user message to given client
    processUserMessage(msg);    
    // *****************************************************************************************************************************************************
    //--------------------------------------------------------------
    else if (commando.equals("get_step_names")) // step names for recipe main function 
    processGetStepNames(msg);       
    //--------------------------------------------------------------                                
    else if (commando.equals("get_stats_param_x")) //normal peek
    processGetParamX(msg);
    
    else if (commando.equals("get_failures_batch_x")) //failure peek
    processFailuresBatchX(msg);
    
    else if (commando.equals("get_recipe_test_codes")) 
    processGetRecipeTestCodes(msg);    
    
    else if (commando.equals("get_materials")) 
    processGetMaterials(msg);       
    
    else if (commando.equals("get_mc_prog_updates")) // getting MC software update (PRI main folder) 
    processGetProgUdates(msg);
    //--------------------------------------------------------------  
    else if (commando.equals("do_server_restart")) // restart server 
    processDoServerRestart( commando );
     //--------------------------------------------------------------  
    else if (commando.equals("do_exit")) // exit server and restarter agent 
    processDoExit( commando );   
    //--------------------------------------------------------------
    else if (commando.equals("do_reset_ip_map_executor"))  
    resetIpMapExecutor( commando );  
    //--------------------------------------------------------------        
    else if (commando.equals("do_mc_soft_run_check"))  // only for commander
    processDoMCSoftRunCheck( commando );     
    //-------------------------------------------------------------- 
     else if (commando.equals("do_get_npms_version"))  // only for commander
    processDoGetNpmsVersion( commando );    
    //--------------------------------------------------------------
    else if (commando.equals("rdp_redirection_cmd"))  
    processRdpCommanderRequest( msg); 
    //--------------------------------------------------------------    
    else if (commando.equals("rdp_redirection_close"))  
    processRdpCommanderRequestClose( commando );     
    else {  ServerGui.displayMessage("Unknown client command: "+commando);}
    } 
    //-> REQUESTS
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processGetMaterials(MyCSMessage msg) 
    {
      // The payload object is passed on uncast; the connection decides how to read it.
      client_connection.processGetMaterials(msg.getObject());
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processGetRecipeTestCodes(MyCSMessage msg) 
    {
       // Same pass-through as processGetMaterials; the payload object goes unchanged to the
       // connection.
       client_connection.processGetRecipeTestCodes(msg.getObject());    
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processDoServerRestart(String commando) {
     // The acknowledgement is queued, not sent directly, before the JVM is stopped on the next
     // line.
     sendCommanderFeedBack(commando); //feedback send to signal sending part of commander that command has been recived
     System.exit(0); // soft restart ;-)
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processDoExit(String commando) {
      // Same acknowledgement as a restart, but the restarter agent is also terminated before the
      // JVM exits.
      sendCommanderFeedBack(commando);
      RestarterAgentTrigger.terminateRestarterAgent();
     System.exit(0);
    }  
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void resetIpMapExecutor(String commando) {
      // The commander is acknowledged first, then the executor IP map is reset.
      sendCommanderFeedBack(commando);
      client_connection.resetExecutorIpMap();
      // Hands the mixcont/executor folder and the .properties suffix to the HelpM helper after the
      // reset.
      HelpM.setFilesToActDateAfterIpMapReset("mixcont/executor", ".properties"); 
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processDoMCSoftRunCheck(String commando) {
     sendCommanderFeedBack(commando);     
    
     // The commander gets two messages in order: a commander_feedback receipt, then a
     // commander_request_responce carrying the string returned by the run check.
     sendCommanderRequestResponce(HelpM.mc_soft_run_check());
    
     
    }   
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void  processDoGetNpmsVersion(String commando) {
     sendCommanderFeedBack(commando);     
    
    // Same two-message pattern as the run check, with the version constant as the answer.
    sendCommanderRequestResponce(GP.VERSION_NPMS);
  
   
}
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void sendCommanderFeedBack(String commando) {
    // For example, the command do_exit yields the text "recieved: do_exit", queued under the
    // command name commander_feedback.
    String message = "recieved: "+commando;
     client_connection.queMessageSend(new CSMessage("commander_feedback",message));  
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     private void sendCommanderRequestResponce(String responce) {
    
     // Carries the actual answer, as opposed to the plain receipt sent by sendCommanderFeedBack.
     client_connection.queMessageSend(new CSMessage("commander_request_responce",responce));  
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     private void processFailuresBatchX(MyCSMessage msg)
    {
    //-> responding: +err code or positive responce   
     client_connection.sendFailuresToClient(msg.getObject());
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processSendFilesToServer(MyCSMessage msg)
    {
    // The payload must be a FileSenderFile, otherwise the cast throws a ClassCastException.
    // Writing the file is left to that object, and no reply is sent back to the client.
    FileSenderFile file = (FileSenderFile)msg.getObject();
    file.createFileOnLocalMachine(); //creating file local machine
    
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processExternalRequestGetTodaysRecords(MyCSMessage msg) 
    { File f; 
    
        // A numeric payload such as "3" is treated as a key into TODAYS_RECORDS_PATH_MAP; any
        // other text is used as a folder path.
        String client_msg = (String) msg.getObject(); //key string or dir path
       
           // HelpM.isNumber picks between key lookup and direct path, so a folder literally named
           // with digits cannot be addressed by path.
           if(HelpM.isNumber(client_msg))       
          {f = new File (MBC.TODAYS_RECORDS_PATH_MAP.get(client_msg)); } //dir path looked up by key
           
           else 
           {f = new File(client_msg);} //msg is directly dir path   
           
            // The requested folder must exist and lie inside one of the folders listed in
            // TODAYS_RECORDS_PATH_MAP; otherwise the method returns without any reply.
            if(!f.exists() || MBC.TODAYS_RECORDS_PATH_MAP.values().stream().noneMatch(dir -> HelpM.file_inside_folder(f, dir))) return; //only the records folders 
            
          //-> dir to zip 
          File[] flist = f.listFiles();
          
             // Each matching file is handled on its own: it is compressed, sent as a separate
             // message and its archive is removed before the next file.
             for(File file : flist ) //listing
                  {  
                    // The test is on the whole path, not only the ending, so both "line1.txt" and
                    // "line1.txt.gz" match.
                    if(file.getPath().contains(".txt")) //we only interested in TEXT FILES
                     {

                              // The archive is written next to the source as <name>.gz, for
                              // example report.txt becomes report.txt.gz.
                              try 
                              {
                              HelpM.zip_file(file.getPath(), file.getPath()+".gz");
                              } catch (IOException ex) 
                   {
                   // A failed compression skips this one file and the loop goes on with the rest.
                   Logger.getLogger(ServerProtocol.class.getName()).log(Level.SEVERE, null, ex);
                   continue; //nothing to send for this file
                   }

                   //-> (1)file to send to other side 
                              File f_to_send = new File (file.getPath()+".gz");   

    
                   //-> (2)cast to MBFILE byte[] stuff
               CSMessage csm = new CSMessage("take_todays_records",new MBFile(f_to_send)); //now we have MBFile to trunsmit
   
                   //-> (3)sendBack
               client_connection.queMessageSend(csm);
                
                   //-> (4)delete file so we have free space again at the end of process
               f_to_send.delete(); //deleting file
                          
                   
                      }   
                 
                    
                  }  //for 
    
    } // it is method 
  //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------  
    protected synchronized void processFileUpdateVerification(MyCSMessage msg) 
    {
    // The payload must be a Boolean; unboxing a null payload would throw a NullPointerException
    // here, before OK is set.
    OK_TO_UPDATE = (Boolean)msg.getObject();
    System.out.println("OK_TO_UPDATE = "+OK_TO_UPDATE);
    // OK is set only after OK_TO_UPDATE, so the waiter never sees the flag without the answer.
    OK = true;
    // Wakes the update loop blocked in wait() in updateMechanismV1 or updateMechanismV2; both run
    // under this same monitor.
    notify();
    } 
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------  
     private void processGetExecutorFiles(MyCSMessage msg) //delegates to processGetProgUdates
    {processGetProgUdates(msg); }
     //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------   
      private void processExecutorFullUpdateDone() 
    {
     // Records the requesting client's IP. updateMechanismV2 checks that IP with
     // executorMapContains to choose between a full and a partial update.
     client_connection.getServer().addToExecutorIpMap(get_client_ip());
    }
   //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private synchronized void  processGetProgUdates(MyCSMessage msg) 
    { 
        // mode stays 0 when the instruction matches no branch below, and then neither update
        // mechanism runs.
        int mode =0; // 0 ->default, 1-> update client_connection to new version, 2-> client update all mills broser installation, 3 -> Executor local dir update     
        // The payload must be a String; it is either a fixed keyword or a semicolon-separated
        // executor/receiver request.
        String update_instruction = (String)msg.getObject();
    	File file = null ;
        String company_name = "";
        boolean place_in_own_dir = false;
                try 
                { 
                    //------------------------------------------------------------------------------------------------
                    if(update_instruction.equals("update_client"))  {file = new File(UIS.UPDATE_CLIENT_PATH);  mode =1;  }
                    //------------------------------------------------------------------------------------------------
                    else if(update_instruction.equals("update_mc_software")) { file = new File(UIS.UPDATE_MC_SOFTWARE_PATH);mode =1;  }
                    //------------------------------------------------------------------------------------------------
                    else if(update_instruction.equals("update_mills_browser")) { file = new File("client_update_mb");mode =2;  }    
                    //------------------------------------------------------------------------------------------------
                    else  
                        if (update_instruction.contains("executor_file_request") || update_instruction.contains("reciever_client_file_request")) 
                        { 
                          // Expected form is "<request>;<folder>;<bool>;<company>". For example
                          // "executor_file_request;exec_upd;false;compounds" gives folder
                          // exec_upd, place_in_own_dir false, company "compounds" and mode 3.
                          String[] arr = update_instruction.split(";"); 
                          file = new File(arr[1]);  
                          // Boolean.parseBoolean yields true only for "true" in any letter case;
                          // any other text yields false.
                          place_in_own_dir =  Boolean.parseBoolean(arr[2]); 
                          company_name = arr[3];
                          mode = 3;   
                        }  
                      
                            // A missing folder, or one outside the server's working directory,
                            // gets a file_missing reply and nothing else.
                            if(!HelpM.file_exists(file) || !HelpM.file_inside_folder(file, ".")) {send_file_missing_command_to_client(); return;} //only below the server's working folder
                            // Modes 1 and 2 send every file in the folder; mode 3 may narrow the
                            // set to .exe files.
                            if(mode == 1 || mode == 2) 
                            {
                            //-> update mechanism 
                            updateMechanismV1(file, mode, update_instruction);
                            }
                            
                            else 
                            if(mode == 3)
                            {
                            //-> update mechanism 
                            updateMechanismV2(file, mode, update_instruction, company_name, place_in_own_dir);      
                            }
            
                } catch (Throwable ex)
                {
                   // Catching Throwable also covers the InterruptedException from wait() and an
                   // ArrayIndexOutOfBoundsException from a request with fewer than four fields. In
                   // every such case the client is told to abort.
                   Logger.getLogger(ServerProtocol.class.getName()).log(Level.SEVERE, null, ex);
                   send_abort_update_command_to_client();
                }       
                            
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     private void send_abort_update_command_to_client() {
     // The abort message has no payload; the command name alone carries the meaning.
     client_connection.queMessageSend(new CSMessage("abort_update",null));    
     
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void send_file_missing_command_to_client() 
    {
      // Sent when the requested update folder is missing or lies outside the working directory.
      client_connection.queMessageSend(new CSMessage("file_missing",null)); 
    }
     //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   private synchronized void updateMechanismV1(File f, int mode, String update_instruction) throws InterruptedException
   {
       //update mechanism 
                            File[] flist = f.listFiles();
                            // The count starts at 1 and is sent with flist.length, so the client
                            // sees each file as "k of N".
                            int file_count = 1;              
                            // The loop is strictly one file at a time: verify, wait for the
                            // answer, then send or skip.
                            for(File file : flist ) 
                            {
                            // The verification carries the file's last-modified time, path and
                            // name, so the client can decide whether it needs this file.
                            client_connection.sendVerificationToClient(new UpdateVerificationFile(file.lastModified(), file.getPath(), file.getName(),  update_instruction, file_count, flist.length));
                            while(OK == false) wait(500);
                            OK = false; //reset to default value                    
                            // A false answer skips the file without sending anything back; the
                            // loop goes straight on to the next file.
                            if(OK_TO_UPDATE) 
                            {
                                // Mode 1 wraps the file as UpdateFileNPM and mode 2 as
                                // UpdateFileMB; any other mode sends nothing even when the client
                                // said yes.
                                if (mode==1)  { client_connection.sendUpdatesToClient(new UpdateFileNPM(file,  update_instruction, file_count, flist.length));      }
                                else if(mode==2) { client_connection.sendUpdatesToClient(new UpdateFileMB(file, update_instruction, file_count, flist.length));       }                                    
                                System.out.println("SENT Updates to client ");
                            }    
                            else { System.out.println("NOT SENT Updates to client ");     } 
                            // The count advances for skipped files too, so the numbering always
                            // matches the position in flist.
                            file_count++;
                            }
   } 
     //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   private String get_client_ip() 
   {
    // Returns the remote end of this client's socket as a textual IP, which is the key used for
    // the executor map.
    return client_connection.getSocket().getInetAddress().getHostAddress(); 
   }
       
     //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   private synchronized void updateMechanismV2(File f, int mode, String update_instruction, String company_name, boolean place_in_own_dir) throws InterruptedException 
   {
       //update mechanism 
                            File[] flist = f.listFiles();
                            int file_count = 1;   
                            // The client's IP is looked up once, before the loop, and used only
                            // for the full-update decision.
                            String host_ip = get_client_ip();
                            // The update is full by default; only the branch below can switch it
                            // to partial.
                            boolean full_update = true;
                            // The lower-case copy is used only for the two comparisons below. The
                            // original company_name is what reaches the filters.
                            String c_name = company_name.toLowerCase();
                            
                            // A partial update needs all three: place_in_own_dir is false, the
                            // company is not "company_not_in_use" (any case) and it is not "_".
                            // Even then, the update is partial only when the IP is already in the
                            // executor map.
                            if(!place_in_own_dir && !c_name.equals("company_not_in_use") && !c_name.equals("_")) //its Executor 
                            {
                                // For example, an IP added earlier through
                                // executor_full_update_done gives full_update false, so only .exe
                                // files are offered.
                                if(client_connection.getServer().executorMapContains(host_ip))
                                {full_update = false; }
                                else 
                                {full_update = true; }                                                   
                            } 
                            
                            // Counts the verifications actually sent, so an empty selection can be
                            // reported after the loop.
                            int sent_verifications = 0;
                            for(File file : flist ) 
                            {
                             // For a partial update the total is recomputed as the .exe count.
                             // Example: 5 files, of which 2 contain ".exe", gives total_nr_files 2
                             // instead of 5.
                             int total_nr_files = flist.length;
                                if(!full_update) 
                                {total_nr_files = calcTotalNrFiles(company_name, flist); }
                                
                                String file_name = file.getName();                           
                                    // Files that fail the filter are skipped silently, with no
                                    // verification and no change to file_count.
                                    if(check_if_verifications_shall_be_sent(company_name, file_name, full_update))
                                    {
                                    sent_verifications++;
                                    // Uses UpdateVerification built from the File itself, unlike
                                    // the path/name form in updateMechanismV1.
                                    client_connection.sendVerificationToClient(new UpdateVerification(file,  update_instruction, file_count, total_nr_files));
                                    while(OK == false) wait(500);
                                    // Reset under the monitor so the next file's wait blocks until
                                    // a fresh answer arrives.
                                    OK = false; //reset to default value                    
                                    if(OK_TO_UPDATE) 
                                        {
                                            // Only mode 3 sends anything here, wrapped as
                                            // UpdateFileExecutor.
                                            if (mode==3) 
                                             {client_connection.sendUpdatesToClient(new UpdateFileExecutor(file,  update_instruction));}                                
                                        } 
                                      // The count grows only for verified files, so with 2 .exe
                                      // files the client sees 1 of 2 and then 2 of 2.
                                      file_count++;
                                    }
                            
                            
                            }//for
                             // If the filter let no file through, the executor gets abort_update
                             // instead of silence.
                             if(sent_verifications == 0) send_abort_update_command_to_client(); //send information to executor that there are no files for him to update on server      
   } 
     //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private boolean check_if_verifications_shall_be_sent(String company_name, String file_name,  boolean full_update) 
    {
        
     // All three branches apply the same rule: verify when the update is full, or when the name
     // contains ".exe" anywhere.
     if(company_name.equals("compounds"))
     {
      if(full_update || file_name.contains(".exe"))  return true;
      else return false;   
     }
     else if(company_name.equals("federalmogul"))
     { 
      // Same rule as for "compounds"; the company comparison here is case-sensitive.
      if(full_update || file_name.contains(".exe"))  return true;
      else return false; 

     }
     else
     {
     // Any other company, including an empty name, falls under the same .exe rule.
     if(full_update || (file_name.contains(".exe"))) return true;
     else return false;    
     }
    
    }
     //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private int calcTotalNrFiles(String company_name, File [] flist) 
    {
     // Every branch returns the count of names containing ".exe", so the company does not change
     // the result.
     if(company_name.equals("compounds"))
     {
     // Matches the filter in check_if_verifications_shall_be_sent, which keeps total_nr_files
     // equal to the number of verifications sent.
     return countFilesContaining(flist, ".exe");      
     }
     else  if(company_name.equals("federalmogul"))
     {
     return countFilesContaining(flist, ".exe"); 
     }
      else  
     {
     return countFilesContaining(flist, ".exe"); 
     }

     
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private int countFilesContaining(File[] flist, String criteria) 
    {
    //-> nr of files whose name contains the criteria 
    int files_which_meets_criteria = 0;
               
       // The test is a substring check on the name, so "tool.exe" and "tool.exe.bak" both count.
       for(File file : flist ) 
       {
           if( file.getName().contains(criteria) )
           {files_which_meets_criteria ++; }           
       }      
    // Returns 0 for an empty array.
    return files_which_meets_criteria;
    }
     
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processGetParamX(MyCSMessage msg)
    {
    // The payload must be a String and is passed to the connection unchanged.
    client_connection.sendParamToClient((String)msg.getObject());
    }
  //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processGetStepNames(MyCSMessage msg) 
    {
    // Expected payload is "recipe;release;bool".
    String recipe_release = (String)msg.getObject();
    // Each field is trimmed, so "R100 ; 2 ; true" gives recipe "R100", release "2" and mc_mode
    // true. Fewer than three fields throw an ArrayIndexOutOfBoundsException.
    String[] arr = recipe_release.split(";");
    String recipe = arr[0].trim(); 
    String release = arr[1].trim();  
    boolean  mc_mode = Boolean.parseBoolean(arr[2].trim()); 
    client_connection.sendStepNamesToClient(recipe, release,mc_mode);
    }
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processUserMessage(MyCSMessage msg) 
   {
    // The received message is forwarded as a whole; only the receiver id is read from it.
    CSMessage message = (CSMessage)msg;
    UserMessage u_msg = (UserMessage)msg.getObject(); //user msg d dtucture is : recivers_id : msg object -> form body
    String reciever_id = u_msg.getRecieverID(); 
    // The receiver id must be a decimal integer string, otherwise Integer.parseInt throws a
    // NumberFormatException before anything is forwarded.
    client_connection.sendToGivenClient(message, Integer.parseInt(reciever_id));  
       
   }
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void processGetSignalMap() 
    {
      // Starts continuous signal sending on this connection; stop_get_signal_map ends it.
      client_connection.startContiniousSignalSending();
    }
     
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     private void processGetSignalMapRecorder() 
    {
      // The recorder's OPC readers are created and started before streaming begins, so the stream
      // has a source from its first message.
      client_connection.createAndStartOpcReadersRecorder();
      client_connection.startContiniousSignalSending();
    }
      //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------  
     private void processGetSignalMapOPCRecExtruder(MyCSMessage msg) 
    {
       // The payload is the line number as a string, for example "2".
       int line = Integer.parseInt((String) msg.getObject());
      // Readers are set up for the given line before continuous sending starts, the same order as
      // for the recorder.
      client_connection.createAndStartOpcReadersOPCRecExtruder(line);
      client_connection.startContiniousSignalSending();
    }
      //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------  
      private void processEndProcessFromControlNotifier(MyCSMessage msg) 
    {
    // The payload is a PID in text form; non-numeric text throws a NumberFormatException.
    int pid = Integer.parseInt((String)msg.getObject());
 
    
    // A PID that is not running gets a "not running" reply and no termination attempt.
    if(!HelpM.processRunning(pid)) 
    {sendFeedBackToNotifier("PID: "+ pid+" not running"); return; }
    else {HelpM.terminate_process_no_external_apps_in_use(pid); }
    
    
        // Checked again after termination; if the process still runs, no feedback is sent at all.
        if(!HelpM.processRunning(pid))
        {sendFeedBackToNotifier("Process with PID: "+ pid +" ended");} 
    
    }
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   private void sendFeedBackToNotifier(String message) 
   {
   // Feedback to the notifier uses its own command name, notifier_feedback, separate from the
   // commander's.
   client_connection.queMessageSend(new CSMessage("notifier_feedback", message));   
   }
   //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
      private void processRdpCommanderRequest(MyCSMessage msg)
  {
      // The command name is kept so the feedback can echo it back.
      String command = msg.getCommando();
       String redirection_str = (String)msg.getObject();
       
       // Lines are split on any run of line breaks, and every line must have four
       // whitespace-separated fields with numeric ports, for example "hostA 3389 hostB 3389". One
       // bad line rejects the whole request before the file is touched; an empty payload fails the
       // match too.
       for (String rule : redirection_str.trim().split("\\R+")) //forwarding rules only: bindaddress bindport connectaddress connectport
           if (!rule.trim().matches("\\S+\\s+\\d+\\s+\\S+\\s+\\d+")) {sendCommanderFeedBack(command+" rejected : "+redirection_str); return;}
       
       try {
           // The configuration file is overwritten, not appended, so it holds exactly the rules
           // from this request.
           HelpM.writeToFile_no_append("redirection_tool/rinetd.conf", redirection_str);
       } catch (IOException ex) {Logger.getLogger(ServerProtocol.class.getName()).log(Level.SEVERE, null, ex);}

     // Any running rinetd is ended first so the relaunched one reads the new configuration.
     HelpM.terminate_process_no_external_apps_in_use("rinetd.exe");

     
        try {
            // rinetd.exe is started from the redirection_tool folder, where its configuration was
            // just written.
            HelpM.run_application_exe_or_jar("rinetd.exe", "redirection_tool");
        } catch (IOException ex) {
            Logger.getLogger(ServerProtocol.class.getName()).log(Level.SEVERE, null, ex);
        }
      
      // Feedback is sent after both steps even when either one only logged an exception, and it
      // echoes the full rule text.
      sendCommanderFeedBack(command+" : "+redirection_str);
  }
  //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   private void processRdpCommanderRequestClose(String command) 
   {
       // Closing the redirection only ends the rinetd process; the configuration file is left as
       // it is.
       HelpM.terminate_process_no_external_apps_in_use("rinetd.exe");
       // The commander is acknowledged after the process has been ended.
       sendCommanderFeedBack(command);
       
   }
  //---------------------------------------------------------------------------------------------------------------------------------------------------------------------  
    private void processStopGetSignalMap() //END SERVICE PROCEDURE
    {
    // Ends the continuous sending started by get_signal_map or by one of the recorder or extruder
    // variants.
    client_connection.stopContiniousSignalSending();
    }
      //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
      private void processSetLineID(MyCSMessage msg)
      {
      // The payload object, null included, is handed on without a cast.
      client_connection.setLineID(msg.getObject());
      }
      //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
      private void processSetClientInfo(MyCSMessage msg)
      {
      // Same pass-through as setLineID; the connection decides how to read the client info.
      client_connection.setClientInfo(msg.getObject());
      }
      //----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
      //-> V2 Utility
      public void sendErrorMsg(String errormsg)
      {
      // Queues an "error" message with the given text. It can be called from outside this class,
      // since the method is public.
      client_connection.queMessageSend(new CSMessage("error", errormsg)); 
      }
    
}
