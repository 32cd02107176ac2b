/*
 * Starts restarter.RestarterAgent in a new JVM built from the running java.home and class path,
 * passing the three tray settings as arguments; its Process is kept statically so
 * terminateRestarterAgent can end it and reset RESTARTER_IN_USE.
 */
package supplementary;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

//Starts the restarter agent, which watches the program, with the tray settings below
public class RestarterAgentTrigger implements Runnable {

    /**
     * Read only when run starts the agent, so set them before that.
     */
    public static String PATH_TO_TRAY_ICON = "x";
    public static String PROGRAM_TRAY_NAME = "x";
    public static String TRAY_ENABLED = "false";
    public static boolean RESTARTER_IN_USE = false;
    private static Process AGENT;

    @Override
    public void run() {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "restarter.RestarterAgent",
                PATH_TO_TRAY_ICON, PROGRAM_TRAY_NAME, TRAY_ENABLED);
        // The agent's output and errors are merged and discarded.
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true);
        try {
            AGENT = pb.start();
            RESTARTER_IN_USE = true;
            HelpM.writeToFile("debug.txt", "restarter agent started, pid = " + AGENT.pid());
        } catch (IOException ex) {
            Logger.getLogger(RestarterAgentTrigger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With no agent started, only the flag is reset.
     */
    public static void terminateRestarterAgent() {
        if (AGENT != null) {
            AGENT.destroy();
            AGENT = null;
        }
        RESTARTER_IN_USE = false;
    }
}
