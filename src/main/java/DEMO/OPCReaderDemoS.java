/*
 * Replays recorded signal sets from an XML file as if they were read from OPC once per second. The
 * constructor parses the file into a list of signal-set elements. startReading launches a worker
 * thread whose run loop takes one set per pass, updates the static recipe and batch id from it,
 * and hands the map to the server's buffers. Reading ends when stopReading clears the flag or when
 * the list runs out.
 */
package DEMO;

import DemoInterfaces.OPCReaderIF;

import Server.ServerGui;
import Server.Server_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafish.clients.opc.exception.ComponentNotFoundException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import supplementary.Clock;

public class OPCReaderDemoS implements Runnable, OPCReaderIF {

    private Properties one_sec_signal_map; //buffer
    private String datum_act = "";
    private boolean opc_read_ok = false;

    private Server_2 server;
    private Thread opc_reader_thread;

    public static String CURRENT_RECIPE = "";
    public static String CURRENT_BATCH_ID = "";

    private SAXBuilder builder;
    private Document DOCUMENT;
    private Element ROOT;
    private List SIGNAL_SET_LIST = new ArrayList(); //stays empty when the XML file can't be read


    public OPCReaderDemoS(Server_2 server) {
        this.server = server;

        initDOM();

        opc_reader_thread = new Thread(this);
        opc_reader_thread.setName("OPCReaderDemo-Thread");

    }

    private void initDOM() {
        builder = new SAXBuilder();
        try {
            // The relative path is resolved against the process's working directory.
            DOCUMENT = builder.build("xml/opc_signals.xml");

        } catch (JDOMException ex) {
            Logger.getLogger(OPCReaderDemoS.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(OPCReaderDemoS.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If parsing failed, the list stays empty, so the first acquisition returns null and the
        // reader thread ends at once.
        if (DOCUMENT == null) return;
        ROOT = DOCUMENT.getRootElement();
        // JDOM returns a live list of the root's children, so removing an item later also detaches
        // it from the document.
        SIGNAL_SET_LIST = ROOT.getChildren();
    }

    //----------------------------------------------------------------
    public void startReading() {
        opc_read_ok = true;
        // A Thread can be started only once, so calling startReading again after the thread
        // started throws IllegalThreadStateException.
        opc_reader_thread.start();
        ServerGui.displayMessage("Demo OPCReader started");
    }

    //To signal that the thread should be stopped:
    public void stopReading() {
        // The flag is checked only at the top of the loop, so the thread finishes its current pass
        // and wait first.
        opc_read_ok = false;
    }
    //----------------------------------------------------------------

    /**
     * Takes the next signal set from the XML document and returns its
     * signals with a timestamp, or null when no signal set is left.
     */
    public Properties aquire_signals_within_one_sec_demo(String call) throws ComponentNotFoundException {

        datum_act = Clock.get_proper_date_and_time_default_format();

        //a bufferbe pakoljuk a szignalokat
        one_sec_signal_map = new Properties();

        // The body returns on its first element, so the loop only takes the head of the list and
        // never advances the iterator twice.
        for (Iterator iterator = SIGNAL_SET_LIST.iterator(); iterator.hasNext();) {

            Object signal_set_item;
            if (iterator.hasNext()) {
                signal_set_item = iterator.next();
                Element signal_set_elem = (Element) signal_set_item;
                List temp_list = signal_set_elem.getChildren();

                for (Iterator iterator2 = temp_list.iterator(); iterator2.hasNext();) {
                    // The child's element name becomes the key and its text the value, so a
                    // repeated name keeps only the last text.
                    Element curr_element = (Element) iterator2.next();

                    //keypair(name,value)
                    one_sec_signal_map.setProperty(curr_element.getName(), curr_element.getText());
                }
               
                // The iterator is never used after this removal, so its modification check is
                // never triggered.
                SIGNAL_SET_LIST.remove(signal_set_item);

                // ADD TYMESTAMP
                one_sec_signal_map.put("date", datum_act);

             return one_sec_signal_map;
            }

        }

        return null;
    }

    private static void setCurrentRecipe(String curr_recipe) {
        //no space, CRLF, LF and nonempty
        curr_recipe = curr_recipe.trim();   
        // A blank recipe leaves the previous value in place.
        if(!curr_recipe.isEmpty()) CURRENT_RECIPE = curr_recipe;
    }

    private static void setCurrentBatchId(String batch, String order) {
        //no 0, no space and nonempty
        if( ! (batch.trim()).equals("0") && !order.isEmpty() && !batch.isEmpty()) CURRENT_BATCH_ID = batch.trim()+"$"+order.trim();
        
    }

    public boolean isActive() {
        if (opc_read_ok) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        while (opc_read_ok) {

            Properties signal_map = aquire_signals_within_one_sec_demo("");

            // all signal sets consumed
            if (signal_map == null) {
                // Clearing the flag here also makes isActive report false once the replay is
                // finished.
                opc_read_ok = false;
                break;
            }

            setCurrentRecipe(signal_map.getProperty("recipe",""));
            setCurrentBatchId(signal_map.getProperty("batchnr","-1"), signal_map.getProperty("order","-1"));

            server.addToEachBuffer(signal_map);


            //wait 1 sec
            synchronized (this) {
                
                try {
                     // Nothing shown notifies this monitor, so this acts as a pause of about one
                     // second. An interrupt is only logged, and the loop goes on.
                     wait(999);
                } catch (InterruptedException ex) {
                    Logger.getLogger(OPCReaderDemoS.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
