// Stand-in for updater.jar, the tool the executor and clients restart programs through.
// java -jar updater.jar PROGRAM ARGS... starts PROGRAM with ARGS from the working folder
// ("java -jar PROGRAM" when it ends with .jar, else the file itself as an executable), then ends.
// It first gives the program that called it up to 3 s to end, as a restart needs the old instance gone.
package updater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Updater {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: java -jar updater.jar PROGRAM ARGS...");
            System.exit(2);
        }
        ProcessHandle.current().parent().ifPresent(caller -> {
            try {
                caller.onExit().get(3, TimeUnit.SECONDS);
            } catch (Exception ex) {
                // the caller goes on running: start the program anyway
            }
        });
        String program = args[0];
        List<String> command = new ArrayList<>();
        if (program.toLowerCase().endsWith(".jar")) {
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.add("-jar");
            command.add(program);
        } else {
            command.add(new File(program).getAbsolutePath());
        }
        command.addAll(Arrays.asList(args).subList(1, args.length));
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException ex) {
            System.err.println("updater: cannot start " + program + ": " + ex.getMessage());
            System.exit(1);
        }
    }
}
