package supplementary;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

//Makes sure the program runs in a desktop session, where its window can be seen
public class StartInRightSession {

    public static void sessionChecker() {
        HelpM.writeToFile("debug.txt", "sessionChecker() - user = " + System.getProperty("user.name") + " display = " + System.getenv("DISPLAY"));
        if (GraphicsEnvironment.isHeadless()) {
            HelpM.writeToFile("debug.txt", "sessionChecker() - not started in a desktop session, EXIT");
            System.exit(0);
        }
    }

    //starts the recalculation program of the working folder
    public static void run_recalc_exe() {
        try {
            HelpM.run_application_exe_or_jar("recalc.exe", ".");
        } catch (IOException ex) {
            Logger.getLogger(StartInRightSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
