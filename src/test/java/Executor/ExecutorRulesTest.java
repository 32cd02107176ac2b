/*
 * Checks, in-process, the executor rules that decide fetching, local placement and restart
 * marking, by calling ClientProtocolEx, UpdateFileExecutor and shared static fields directly. It
 * also runs child executors with connect_to_server=false to check launcher listing and how
 * programs start. Local paths resolve against the JVM's working folder, so files land under
 * target/exec-rules. Tests that change static fields restore them in finally.
 */
package Executor;

import static org.junit.jupiter.api.Assertions.*;

import ForSending.CSMessage;

import Interfaces.ClientBasic;
import Interfaces.MyCSMessage;

import RallaTo.MBC;

import Update.UpdateFileExecutor;
import Update.UpdateVerification;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import supplementary.GP;

// The rules the executor jobs rest on: which files are fetched, where they go, which programs the
// launcher lists in which order, and how java programs are started
class ExecutorRulesTest extends ExecKit {
    // the executor's local paths are relative to its working folder (here the repo root)
    static final File LOCAL = new File("target/exec-rules");

    /**
     * Wraps the server file in an UpdateVerification inside a file_update_verification message and
     * returns whether the local copy must be fetched.
     */
    static boolean needed(ClientProtocolEx protocol, File serverFile) {
        return protocol.checkIfUpdateNeeded(new CSMessage("file_update_verification", new UpdateVerification(serverFile, "i", 1, 2)));
    }

    static ClientProtocolEx protocol(String filePath) {
        // The send methods do nothing, so the protocol's outgoing messages are dropped.
        ClientProtocolEx p = new ClientProtocolEx(new ClientBasic() {
            public void send(CSMessage msg) {}
            public void queMessageSend(CSMessage msg) {}
        });
        p.setFilePath(filePath);
        return p;
    }

    @Test
    void fileIsFetchedWhenMissingOrOlderOnly() throws Exception {
        File server = new File(tmp, "p.exe"), local = new File(LOCAL, "p.exe");
        write(tmp, "p.exe", "new");
        // A fixed time makes the cases exact: missing local means fetch, local one second older
        // means fetch, and the same time or one second newer means no fetch, so equal times count
        // as current.
        server.setLastModified(1_600_000_000_000L);
        local.delete();
        ClientProtocolEx protocol = protocol(LOCAL.getPath());
        assertTrue(needed(protocol, server));
        write(LOCAL, "p.exe", "old");
        local.setLastModified(server.lastModified() - 1000);
        assertTrue(needed(protocol, server));
        local.setLastModified(server.lastModified());
        assertFalse(needed(protocol, server));
        local.setLastModified(server.lastModified() + 1000);
        assertFalse(needed(protocol, server));
        protocol.hideProgressBar();
    }

    @Test
    void everyMessageIsHandledWhileMoreArrive() throws Exception {
        AtomicInteger handled = new AtomicInteger();
        // handleRequest only counts, so only the queueing and the worker taking messages are
        // exercised.
        ClientProtocolEx protocol = new ClientProtocolEx(null) {
            public void handleRequest(MyCSMessage msg) {
                if (msg != null) handled.incrementAndGet();
            }
        };
        // rounds of messages queued (as by the network thread) while the worker thread takes them
        for (int sent = 100_000; sent <= 1_000_000; sent += 100_000) {
            for (int i = 0; i < 100_000; i++) protocol.queMessageRecieve(new CSMessage("file_missing", null));
            for (int i = 0; i < 20 && handled.get() < sent; i++) Thread.sleep(100);
        }
        assertEquals(1_000_000, handled.get());
        // The buffer is read while holding the protocol's monitor.
        synchronized (protocol) {
            assertEquals(0, protocol.buffer_recieved.size());
        }
    }

    @Test
    void serverFileIsWrittenWhereTheVerificationLooksAndTheOwnProgramMarksARestart() throws Exception {
        // Files sit under folder plus LOCAL, so cutting off the server folder leaves paths under
        // LOCAL, such as LOCAL/sub/a.exe.
        File folder = new File(tmp, "mixcont"), f = new File(folder, LOCAL + "/sub/a.exe"), jar = new File(folder, LOCAL + "/executor.jar");
        write(folder, LOCAL + "/sub/a.exe", "prog");
        write(folder, LOCAL + "/executor.jar", "jar");
        f.setExecutable(true);
        f.setLastModified(1_600_000_000_000L);
        String before = MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM;
        // The source folder is a static shared field, so it is pointed at the temporary folder
        // only inside try and restored in finally.
        MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM = folder.getPath();
        try {
            GP.EXECUTOR_PROGRAM_UPDATED = false;
            new UpdateFileExecutor(f, "i").createFileOnLocalMachine(folder.getPath());
            File local = new File(LOCAL, "sub/a.exe");
            assertEquals("prog", read(local));
            assertEquals(f.lastModified(), local.lastModified());
            assertTrue(local.canExecute());
            assertFalse(GP.EXECUTOR_PROGRAM_UPDATED);
            // Right after the copy the verification finds nothing to fetch, since the local time
            // equals the server's.
            assertFalse(needed(protocol(f.getParent()), f));
            // Copying executor.jar sets the updated flag, which copying a plain program did not.
            new UpdateFileExecutor(jar, "i").createFileOnLocalMachine(folder.getPath());
            assertEquals("jar", read(new File(LOCAL, "executor.jar")));
            assertTrue(GP.EXECUTOR_PROGRAM_UPDATED);
        } finally {
            MBC.EXECUTOR_PATH_TO_TAKE_FILES_FROM = before;
            GP.EXECUTOR_PROGRAM_UPDATED = false;
        }
    }

    @Test
    void launcherListsImportantProgramsFirstAndLeavesOutDeprecatedOnes() throws Exception {
        // With connect_to_server=false no server is used, so only the files written here are
        // listed.
        exe = exeFolder("exe", "connect_to_server=false");
        for (String f : "zeta.exe,labclient.exe,edit_param.exe,old_mixer.exe,custom_gone.exe,tool.bat,mcbrowser.exe,sub/Online Monitor.exe".split(","))
            write(exe, f, "");
        write(exe, "executor/deprecated_app_names.properties", "custom_gone=1\n");
        exec("");
        // The expected line puts the important names first and zeta last. old_mixer.exe,
        // custom_gone.exe (named in the deprecated file) and tool.bat are absent, and the file in
        // sub/ is listed by its name alone.
        assertTrue(waitFor(new File(exe, "out.txt"), "APPS ", 30).contains("| mcbrowser,Online Monitor,edit_param,labclient,zeta\n"), read(new File(exe, "out.txt")));
        // a second program with the same important name is listed too
        exe = exeFolder("exe2", "connect_to_server=false");
        write(exe, "labclient.exe", "");
        write(exe, "labclient viewer.exe", "");
        exec("");
        // Both labclient names must be listed, in either order.
        assertTrue(waitFor(new File(exe, "out.txt"), "APPS ", 30).matches("(?s).*\\| (labclient,labclient viewer|labclient viewer,labclient)\n.*"), read(new File(exe, "out.txt")));
    }

    @Test
    void javaProgramIsStartedByTheJarOfTheMap() throws Exception {
        exe = exeFolder("exe", "connect_to_server=false");
        write(exe, "Online Monitor.exe", "");
        // The map key is the lower-cased name with an underscore for the space; clicking must
        // start monitor.jar, whose ExecProbe logs its class path.
        write(exe, "executor/java_list_map.properties", "online_monitor.exe=monitor.jar\n");
        jar(new File(exe, "monitor.jar"), "Executor.ExecProbe", false);
        exec("click:Online Monitor");
        waitFor(new File(exe, "probe.log"), "monitor.jar", 30);
    }

    @Test
    void batProgramIsStartedByItsOwnName() throws Exception {
        // Unlike the listing test this folder also sets company, and the tool.bat button must
        // exist; clicking it must run the file itself, which writes tool.log.
        exe = exeFolder("exe", "connect_to_server=false\ncompany=plant");
        write(exe, "tool.bat", "#!/bin/sh\necho started > tool.log\n");
        new File(exe, "tool.bat").setExecutable(true);
        exec("click:tool.bat");
        waitFor(new File(exe, "tool.log"), "started", 30);
    }
}
