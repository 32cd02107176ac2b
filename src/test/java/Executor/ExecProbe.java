package Executor;

import java.io.FileWriter;

// Test stand-in program started through updater.jar: notes in probe.log the jar it runs from and its arguments
public class ExecProbe {
    public static void main(String[] args) throws Exception {
        try (FileWriter w = new FileWriter("probe.log", true)) {
            w.write(System.getProperty("java.class.path") + " " + String.join(" ", args) + "\n");
        }
    }
}
