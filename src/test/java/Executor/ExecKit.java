/*
 * Base for the executor tests. Each test launches child JVMs on its own class path, each appending
 * its output to out.txt in its own folder under a per-test temporary folder. server() copies
 * mixcont, writes properties with a free port and waits until that port accepts. exeFolder()
 * writes the current port into a new executor folder, so server() or a manual port assignment must
 * come first. exec() then runs ExecDriver there with the act steps, and waitFor polls the files
 * the children write. After each test every started child, and any process whose working folder
 * lies under the temporary folder, is killed.
 */
package Executor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

// Child JVMs for the executor tests: Server_2 (manual_start) serving a copy of the repo's mixcont/,
// and the executor (ClientEx.main, played by ExecDriver) in its own folder with the repo's executor/ settings
abstract class ExecKit {
    static final String CP = System.getProperty("java.class.path");
    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    @TempDir File tmp;
    final List<Process> started = new ArrayList<>();
    File srv, exe;
    int port, instancePort;
    Process server;

    @AfterEach
    void end() {
        // Forced kill, without shutdown hooks; processes that already ended are unaffected.
        for (Process p : started) p.destroyForcibly();
        // programs restarted through updater.jar are no children of ours: found by their folder
        ProcessHandle.allProcesses().filter(ph -> cwd(ph).startsWith(tmp.toPath())).forEach(ProcessHandle::destroyForcibly);
    }

    static Path cwd(ProcessHandle ph) {
        try {
            // The working folder comes from the /proc link. On any failure a path outside every
            // temporary folder is returned, so that process is left alone.
            return Files.readSymbolicLink(Path.of("/proc/" + ph.pid() + "/cwd"));
        } catch (Exception ex) {
            return Path.of("/nonexistent");
        }
    }

    static int freePort() throws Exception {
        // The socket closes on return, so the child binds the number itself later.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    Process java(File dir, String... args) throws Exception {
        // Children use this JVM's java binary and class path, so both main and test classes load
        // in them.
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CP));
        cmd.addAll(List.of(args));
        // Output is appended, so several runs in one folder add to the same out.txt; a test that
        // restarts in a folder deletes it first.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "out.txt"))).start();
        // Kept for cleanup and in start order, which tests use to index these processes.
        started.add(p);
        return p;
    }

    void server() throws Exception {
        srv = new File(tmp, "srv");
        copy(new File("mixcont"), new File(srv, "mixcont"));
        port = freePort();
        // The server's properties are written fresh with the chosen port before the server starts
        // with the manual_start argument.
        write(srv, "properties/main.properties", "company_name=compounds\nport=" + port + "\nenable_opc_sql_moduls=false\nuse_restart_agent=false\n");
        server = java(srv, "Server.Server_2", "manual_start");
        // Up to 100 tries 200 ms apart, about 20 seconds, until a connection succeeds; the probe
        // socket is closed right away.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (Exception ex) {
                Thread.sleep(200);
            }
        }
        fail("server did not start");
    }

    // executor folder: the repo's executor/ settings with this test's port, plus extra settings lines
    File exeFolder(String name, String extra) throws Exception {
        File dir = new File(tmp, name);
        copy(new File("executor"), new File(dir, "executor"));
        instancePort = freePort();
        // The new lines follow the copied settings, and the leading newline keeps the first from
        // joining a last line that lacks one.
        Files.writeString(new File(dir, "executor/executor.properties").toPath(), "\nport=" + port + "\nanother_instance_running_port="
                + instancePort + "\n" + extra + "\n", java.nio.file.StandardOpenOption.APPEND);
        // updater.jar holds the compiled updater classes and has no Class-Path entry.
        jar(new File(dir, "updater.jar"), "updater.Updater", true);
        return dir;
    }

    Process exec(String act, String... args) throws Exception {
        // The -D option goes before the class name so the driver's JVM takes it as a system
        // property, not a program argument.
        List<String> a = new ArrayList<>(List.of("-Dact=" + act, "Executor.ExecDriver"));
        a.addAll(List.of(args));
        return java(exe, a.toArray(new String[0]));
    }

    static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    static String read(File f) throws Exception {
        try {
            return Files.readString(f.toPath());
        } catch (java.nio.file.NoSuchFileException gone) { // also when it goes between a check and the read (clear update)
            return "";
        }
    }

    static String waitFor(File f, String text, int sec) throws Exception {
        // Polls every 100 ms for up to sec seconds, then asserts once more, so a failure shows the
        // file's whole text.
        for (int i = 0; i < sec * 10 && !read(f).contains(text); i++) Thread.sleep(100);
        assertTrue(read(f).contains(text), f + " lacks " + text + ":\n" + read(f));
        return read(f);
    }

    static void copy(File from, File to) throws Exception {
        try (Stream<Path> s = Files.walk(from.toPath())) {
            // Directories come before their contents in the walk, so parents exist when files are
            // copied; copied attributes keep modification times, which the update tests compare.
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // jar with the updater stand-in's classes, or a jar that runs MAIN from this test's class path
    static void jar(File out, String main, boolean updaterClasses) throws Exception {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, main);
        StringBuilder cp = new StringBuilder();
        // Each class path entry becomes an absolute file URI, joined by spaces as a manifest
        // Class-Path requires, so the jar runs classes from this test's build output.
        for (String e : CP.split(File.pathSeparator)) cp.append(new File(e).toURI()).append(' ');
        if (!updaterClasses) m.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString().trim());
        try (JarOutputStream j = new JarOutputStream(new FileOutputStream(out), m)) {
            // The folder that holds the compiled updater package; only its direct files under
            // updater/ are added, and subfolders are not.
            File dir = new File(updater.Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File c : updaterClasses ? new File(dir, "updater").listFiles() : new File[0]) {
                j.putNextEntry(new JarEntry("updater/" + c.getName()));
                j.write(Files.readAllBytes(c.toPath()));
            }
        }
    }

}
