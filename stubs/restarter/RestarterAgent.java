// Stand-in for the restarter agent program that supplementary.RestarterAgentTrigger launches as
// java -cp <classpath> restarter.RestarterAgent TRAY_ICON_PATH PROGRAM_NAME TRAY_ENABLED
// It only runs until it is ended (the trigger ends it with terminateRestarterAgent()).
package restarter;

public class RestarterAgent {

    public static void main(String[] args) throws InterruptedException {
        String program = args.length > 1 ? args[1] : "";
        System.out.println("Restarter agent running for " + program);
        while (true) {
            Thread.sleep(60_000);
        }
    }
}
