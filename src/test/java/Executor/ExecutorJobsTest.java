/*
 * One test per executor job. Each test builds a server folder, an executor folder or both through
 * ExecKit, drives ClientEx through ExecDriver with act steps, and checks the lines and files the
 * children write. Tests without a server set port to an unused port or to a socket that never
 * answers. Waits run 20 to 40 seconds because each child JVM must start and connect first.
 */
package Executor;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// One test per executor job, through ClientEx.main against the real server
class ExecutorJobsTest extends ExecKit {

    @Test
    void connectsRegistersAsExecutorAndRunsOnce() throws Exception {
        server();
        exe = exeFolder("exe", "");
        exec("");
        // APPS appears once the launcher is up, so the connecting notice must already be in the
        // output.
        String out = waitFor(new File(exe, "out.txt"), "APPS ", 30);
        assertTrue(out.contains("OPENED LoadingNotification | MCLauncher | [Connecting to server....]"), out);
        // The server's client log must show this client as an executor, which confirms it
        // registered.
        waitFor(new File(srv, "Server_clients.log"), "/ executor", 5);
        // a second start with the same instance port ends by itself
        File exe2 = exeFolder("exe2", "another_instance_running_port=" + instancePort);
        // This child is index 2 in started; it must end within 20 s.
        assertTrue(java(exe2, "Executor.ClientEx").waitFor(20, TimeUnit.SECONDS));
        assertTrue(read(new File(exe2, "debug.txt")).contains("another instance is running"));
        // Index 1 is the first executor (0 is the server) and must still run after the second one
        // exits.
        assertTrue(started.get(1).isAlive());
    }

    @Test
    void offLineWithDialogWhenServerIsDown() throws Exception {
        // Nothing listens on this free port, so connecting fails and the executor continues
        // off-line.
        port = freePort();
        exe = exeFolder("exe", "");
        // A file named like a program gives the launcher a button even though, off-line, nothing
        // is copied in.
        write(exe, "edit_param.exe", "#!/bin/sh\n");
        exec("");
        String out = waitFor(new File(exe, "out.txt"), "APPS ", 30);
        assertTrue(out.contains("OPENED JDialog | Warning | [Server not available, will continue in off-line mode"), out);
        assertTrue(out.contains("APPS MixCont Application Launcher (off-line)    EX:V.141201-1 | edit_param"), out);
    }

    @Test
    void offLineInTrayModeGoesOnAfterAStart() throws Exception {
        port = freePort();
        exe = exeFolder("exe", "tray_enabled=true");
        write(exe, "edit_param.exe", "#!/bin/sh\n");
        // The test expects the launcher hidden, not ended, two seconds after a program start in
        // tray mode, with no NullPointerException in its error log.
        exec("click:edit_param,wait:2000,state");
        waitFor(new File(exe, "out.txt"), "STATE visible=false", 30);
        assertFalse(read(new File(exe, "err_output.log")).contains("NullPointerException"), read(new File(exe, "err_output.log")));
    }

    @Test
    void mirrorsServerFolderThenOnlyExeFromKnownAddress() throws Exception {
        server();
        exe = exeFolder("exe", "");
        Process p = exec("");
        String out = waitFor(new File(exe, "out.txt"), "APPS ", 30);
        assertTrue(out.contains("OPENED ProgressBarC | Checking for updates.."), out);
        // Contents and modification times must match the server's copies, and edit_param.exe must
        // be executable.
        for (String f : new String[] {"edit_param.exe", "mcbrowser.exe", "manuals/readme.txt"}) {
            File local = new File(exe, f), remote = new File(srv, "mixcont/" + f);
            assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(local.toPath()), f);
            assertEquals(remote.lastModified(), local.lastModified(), f);
        }
        assertTrue(new File(exe, "edit_param.exe").canExecute());
        // The second run checks what is fetched again: the deleted .exe comes back and the deleted
        // manual does not, and mcbrowser.exe, still current, is logged as needing no update.
        p.destroyForcibly().waitFor();
        new File(exe, "edit_param.exe").delete();
        new File(exe, "manuals/readme.txt").delete();
        new File(exe, "out.txt").delete();
        exec("");
        waitFor(new File(exe, "out.txt"), "APPS ", 30);
        assertTrue(new File(exe, "edit_param.exe").exists());
        assertFalse(new File(exe, "manuals/readme.txt").exists());
        assertTrue(read(new File(exe, "executor.log")).contains("act_file = mcbrowser.exe | update_needed = false"));
    }

    @Test
    void launcherShowsInfoAndManualsAndStartsTheChosenProgram() throws Exception {
        server();
        exe = exeFolder("exe", "");
        // Hovering shows the program's info, clicking Manuals/Info prints the manuals link through
        // a dialog, and clicking edit_param starts it and closes the launcher.
        Process p = exec("hover:edit_param,mouse:Manuals/Info,wait:1000,click:edit_param");
        String out = waitFor(new File(exe, "out.txt"), "ACTED", 30);
        assertTrue(out.contains("APPS MixCont Application Launcher   EX:V.141201-1 | mcbrowser,edit_param"), out);
        assertTrue(out.contains("INFO Edit Param: edit the mixing parameters of the recipes."), out);
        assertTrue(out.contains("http://manuals.example/index.php?link=col_2_2_info_manuals_main&value=cp"), out);
        waitFor(new File(exe, "programs.log"), "edit_param started", 20);
        assertTrue(p.waitFor(20, TimeUnit.SECONDS), "closes after the start");
    }

    @Test
    void ctrlKeysReachTheServerAndTheAnswerIsShown() throws Exception {
        server();
        exe = exeFolder("exe", "");
        // with the focus on a program button, as after a Tab or a click
        exec("focus:edit_param,key:1,wait:2000,key:2");
        // Ctrl+1 and then Ctrl+2 must reach the server; its reply must appear in the messages
        // window, and the server must then end.
        waitFor(new File(exe, "out.txt"), "SERVER_MESSAGES [SERVER RESPONCE = recieved: do_reset_ip_map_executor", 30);
        assertTrue(server.waitFor(20, TimeUnit.SECONDS), "server restart ends the server");
    }

    @Test
    void trayIconWithProgramsAndSelfClosingPopup() throws Exception {
        // Skipped unless a tray program is on PATH; it starts first and gets 1.5 s so a system
        // tray exists for the icon.
        assumeTrue(Stream.of(System.getenv("PATH").split(":")).anyMatch(d -> new File(d, "trayer").canExecute()), "needs a tray (trayer)");
        started.add(new ProcessBuilder("trayer", "--edge", "top").redirectErrorStream(true).redirectOutput(new File(tmp, "trayer.txt")).start());
        Thread.sleep(1500);
        server();
        exe = exeFolder("exe", "tray_enabled=true");
        Process p = exec("tray,click:edit_param,wait:2000,state,menu:Exit");
        String out = waitFor(new File(exe, "out.txt"), "STATE", 40);
        // One icon, with the popup open and listing Exit, Open and then the programs.
        assertTrue(out.contains("TRAY 1 POPUP true Exit,Open,mcbrowser,edit_param"), out);
        assertTrue(out.contains("POPUP_AFTER false"), out);
        assertTrue(out.contains("STATE visible=false"), out);
        waitFor(new File(exe, "programs.log"), "edit_param started", 20);
        assertTrue(p.waitFor(20, TimeUnit.SECONDS), "Exit ends the launcher");
    }

    @Test
    void clearUpdateWipesReloadsAndRestartsThroughUpdater() throws Exception {
        server();
        exe = exeFolder("exe", "");
        // This executor.jar runs ClientEx from the test's class path, so the updater can restart
        // it as a jar.
        jar(new File(exe, "executor.jar"), "Executor.ClientEx", false);
        // junk/ must be wiped by clear_update, while uninstal.exe, executor.jar and the settings
        // survive; manuals come back from the server.
        write(exe, "junk/old.exe", "x");
        write(exe, "uninstal.exe", "keep");
        java(exe, "Executor.ClientEx", "clear_update");
        String log = waitFor(new File(exe, "executor.log"), "main program updated = false", 40);
        assertFalse(new File(exe, "junk").exists());
        assertTrue(new File(exe, "uninstal.exe").exists() && new File(exe, "executor.jar").exists() && new File(exe, "executor/executor.properties").exists());
        assertTrue(new File(exe, "manuals/readme.txt").exists());
        // executor.log is the restarted executor's: it started with delete_clear_update and stays up
        assertTrue(ProcessHandle.allProcesses().anyMatch(ph -> cwd(ph).equals(exe.toPath())
                && String.join(" ", ph.info().arguments().orElse(new String[0])).endsWith("executor.jar delete_clear_update")), log);
    }

    @Test
    void newExecutorJarFromServerRestartsThroughUpdater() throws Exception {
        server();
        // A new executor.jar on the server must be fetched, and the executor must restart through
        // the updater.
        jar(new File(srv, "mixcont/executor.jar"), "Executor.ClientEx", false);
        exe = exeFolder("exe", "");
        exec("");
        // executor.log is the restarted executor's (the first one ends with "main program updated = true")
        waitFor(new File(exe, "executor.log"), "main program updated = false", 40);
        // The local jar must equal the server's byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(srv, "mixcont/executor.jar").toPath()), Files.readAllBytes(new File(exe, "executor.jar").toPath()));
        // The restarted executor logs no act_file lines, because it skipped the update check.
        assertFalse(read(new File(exe, "executor.log")).contains("act_file"), "restarted with skip_update");
    }

    @Test
    void watchdogRestartsAStuckUpdate() throws Exception {
        // This socket accepts but never answers, which leaves the update stuck. With
        // automatic_restart_sec=2 the executor must restart through updater.jar, whose jar runs
        // ExecProbe, so probe.log gets the jar name and the argument 0.
        try (ServerSocket stuck = new ServerSocket(0)) {
            port = stuck.getLocalPort();
            exe = exeFolder("exe", "automatic_restart_sec=2");
            jar(new File(exe, "executor.jar"), "Executor.ExecProbe", false);
            java(exe, "Executor.ClientEx");
            // Accepting lets the executor's connection succeed and then wait for an answer, rather
            // than failing into off-line mode.
            Socket s = stuck.accept();
            waitFor(new File(exe, "probe.log"), "executor.jar 0", 30);
            s.close();
        }
    }
}
