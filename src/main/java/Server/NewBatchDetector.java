/*
 * Polls the mixing database for one production line every 10 seconds through a Swing Timer started
 * in the constructor. It tells that line's npm-type clients when the recipe changes, gives the
 * current recipe to each newly seen client on the line, and announces when a new batch has
 * arrived. Each tick opens one SqlMixCont for the line, runs all checks in order and closes it.
 * Recipe announcements are preceded by pushing the recipe's lab test codes to the same clients.
 */
package Server;

import DemoInterfaces.NewBatchDetectorIF;

import ForSending.CSMessage;

import Interfaces.SqlLab;
import Interfaces.SqlMixContIF;

import SQL.SqlLabCompounds;
import SQL.SqlMixCont;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import supplementary.GP;
import supplementary.HelpM;

public class NewBatchDetector implements ActionListener, NewBatchDetectorIF{
    

    private Properties main_props = GP.MAIN_PROPERTIES;
    
    private Server_2 server;
    
    
    private SqlMixContIF sql_mixcont;
    private SqlLab sql_lab;
    
    /**
     * Id of the batch last announced; -1 before any.
     */
    private int LAST_RECALCULATED_BATCH_ID = -1;
    private String prev_recipe_name = "";
    
    private boolean first_time = true;/*indicates that this is the first time we run this module,
                                        so that the current recipe name is detected initially
                                    */
    
    
    private HashMap<Integer, Integer> initial_send_list = new HashMap<Integer, Integer>();/*this map stores ids of the clients who
                                                                            recieved the first message about current recipe name.
                                                                            Every time we process the announcing about recipe name
                                                                            we check all the clients and their IDs and if one of them
                                                                            is absent in this list we will send the recipe name to this specific
                                                                            client only.
                                                                          * */
    
    
    private Timer timer = new Timer(10000, this);


    /**
     * Batch ids seen as current but not yet confirmed as arrived, tested oldest first; each id is
     * queued at most once while pending.
     */
    private LinkedList <Integer> NOT_CHECKED_BATCH_IDS = new LinkedList<Integer>();
    
    
    
    private int line_id;
    private int line_nr;
    
    /**
     * The timer starts in the constructor, so the first detect() runs about 10 seconds after
     * construction.
     */
    public NewBatchDetector(Server_2 serv, int line_id){
        
        this.server = serv;
        this.line_id = line_id;
        
        line_nr = HelpM.Get_Line_Nr_By_LineID(line_id);
        
        timer.start();
        
    }
    
    
    
    
    /**
     * Swing timers fire on the event dispatch thread, so every detect() runs there and ticks never
     * overlap.
     */
    public void actionPerformed(ActionEvent e){
        
        detect();
        
    }
    
    
    private void detect(){
        
        sql_mixcont =  new SqlMixCont(line_nr);
        
        // On the first tick the current recipe is recorded as the baseline without being
        // announced, so the change check below compares against it.
        if(first_time == true){
            
            sql_mixcont.getIfRecipeChanged(prev_recipe_name);
            prev_recipe_name = ""+sql_mixcont.getCurrRecipeName();
            
            first_time = false;
            
        }
        
        
        int [] ids = server.getAllClientIds();
        
        // Each client not yet in initial_send_list gets the current recipe once, but only when a
        // recipe is known and the client is on this detector's line. Clients on other lines are
        // not recorded and are looked at again on every tick, and each newly served client also
        // causes the test codes to go to all npm clients on the line.
        for(int id : ids){
        
            if(initial_send_list.containsKey(id) == false){
                
                if(prev_recipe_name.isEmpty() == false){
                    
                    
                   
                    int lineID_of_current_client_id = server.getClientWithGivenID(id).getLineID();

                    if(lineID_of_current_client_id == line_id){

                        this.findTestCodesRecipe(prev_recipe_name);
                        initial_send_list.put(id, id);
                        server.sendToClientWithGivenId(new CSMessage("recipe_changed", prev_recipe_name), id);
                        
                    }
                    
                }
                
                
                
            }
            
        }
        
        
        // A change first updates the baseline, then sends test codes and recipe_changed to all npm
        // clients on the line.
        if(sql_mixcont.getIfRecipeChanged(prev_recipe_name) == true){
            
            String r_name = sql_mixcont.getCurrRecipeName();
                        
            prev_recipe_name = ""+r_name;
            
            this.findTestCodesRecipe(r_name);
                                   
            server.sendToAllClientsOfNpmTypeWithGivenLineID(new CSMessage("recipe_changed", prev_recipe_name), this.line_id);
            
        }
        
        
        
        // Example: with 57 current and 56 last announced, 57 is queued; once
        // getIfNewBatchArrived(57, 56) is true, new_batch_arrived is sent and 57 becomes the last
        // announced, so the next tick does not queue it again. The ids -1 and 0 are never queued.
        int act_batch_id = sql_mixcont.getCurrBatchID();
        
        boolean cond = (NOT_CHECKED_BATCH_IDS.contains(act_batch_id) == false) &&
               (act_batch_id != LAST_RECALCULATED_BATCH_ID) &&
                (act_batch_id != -1) &&
                    (act_batch_id != 0);
        
        if(cond){
            
            NOT_CHECKED_BATCH_IDS.add(act_batch_id);
            
        }
        
        
        
        // Only the head of the queue is tested per tick, so several pending ids are announced one
        // per tick, in order.
        if(NOT_CHECKED_BATCH_IDS.peekFirst() != null){
            
            if(sql_mixcont.getIfNewBatchArrived(NOT_CHECKED_BATCH_IDS.peekFirst(), LAST_RECALCULATED_BATCH_ID ) == true){
                
                server.sendToAllClientsOfNpmTypeWithGivenLineID(new CSMessage("new_batch_arrived", prev_recipe_name), this.line_id);
                LAST_RECALCULATED_BATCH_ID = NOT_CHECKED_BATCH_IDS.removeFirst();
                
            }
            
        }
        
        
        try {
            sql_mixcont.close();
            sql_mixcont = null;
        } catch (SQLException ex) {
            Logger.getLogger(NewBatchDetector.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    
    
    
    
    /**
     * For compounds the codes go to all npm clients on the line, and for federalmogul nothing is
     * sent. The company name is read here without a default, and sql_lab is set back to null even
     * when close fails.
     */
    public void findTestCodesRecipe(String recipe){
        
        
        String company = main_props.getProperty("company_name");
        
        if(company.equals("compounds") == true){
            
            sql_lab = new SqlLabCompounds(line_nr);
            
            Object testCodesList = sql_lab.getLabTestCodesRecipe(recipe);
            
            try {
                sql_lab.close();
            } catch (SQLException ex) {
                
                Logger.getLogger(NewBatchDetector.class.getName()).log(Level.SEVERE, null, ex);
                
            }
            
            sql_lab = null;
            
            server.sendToAllClientsOfNpmTypeWithGivenLineID(new CSMessage("take_recipe_test_codes", testCodesList), this.line_id);
            
            
        }else if(company.equals("federalmogul") == true){
            
            
            
        }
        
        
        
    }
    
    
}
