package Executor;

import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;
import supplementary.HelpM;

//Watchdog of the update on start: restarts the executor (ClientEx.restart) when the launcher
//window has not come up within automatic_restart_sec seconds (executor/executor.properties)
//after the connection to the server was made; off-line the time does not run
public class AutomaticRestarter implements Runnable {

    private static final String LOG_FILE = "executor.log";
    private final ClientEx client;
    private final long limit_ms;

    public AutomaticRestarter(ClientEx client) {
        this.client = client;
        this.limit_ms = 1000L * Integer.parseInt(GP.EXECUTOR_PROPERTIES.getProperty("automatic_restart_sec", "120").trim());
        Thread t = new Thread(this);
        t.setName("AutomaticRestarter-Thr");
        t.setDaemon(true);
        t.start();
    }

    //the update is over once the launcher window exists
    private boolean updateFinished() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof AppChooser) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        long end = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            if (updateFinished()) {
                return;
            }
            if (end == Long.MAX_VALUE && client.getSocket() != null) {
                end = System.currentTimeMillis() + limit_ms;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(AutomaticRestarter.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        if (!updateFinished()) {
            HelpM.writeToFile(LOG_FILE, "update not finished within " + limit_ms / 1000 + " s, restarting");
            client.restart();
        }
    }
}
