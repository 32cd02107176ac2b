// Stand-in for updater.jar, the tool the executor and clients restart programs through.
// java -jar updater.jar PROGRAM ARGS... starts PROGRAM with ARGS from the working folder
// ("java -jar PROGRAM" when it ends with .jar, else the file itself as an executable), then ends.
package updater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Updater {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: java -jar updater.jar PROGRAM ARGS...");
            System.exit(2);
        }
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
