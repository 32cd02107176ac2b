/*
 * Runs a client main class in a separate JVM whose working folder is a fresh temp folder with
 * generated main, io and update properties, so its exits, dialogs and written files stay out of
 * the test JVM. Each test lets the child meet either a closed port or a LoopbackServer, drives the
 * protocol from the server side, and then checks the exit code, dialog.txt and the files the child
 * left.
 */
package Client;

import static org.junit.jupiter.api.Assertions.*;

import Update.UpdateFileNPM;
import Update.UpdateVerificationFile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Client_2 in a child JVM with its own working folder (settings, files it writes, System.exit and dialogs)
class ClientChildJvmTest {
	/**
	 * Relative paths in the child, such as properties/ and dialog.txt, resolve inside this folder.
	 */
	@TempDir File dir;
	Process child;

	/**
	 * A child still running after a failed or timed-out test is killed so it does not outlive the
	 * run.
	 */
	@AfterEach
	void kill() {
		if (child != null) child.destroyForcibly();
	}

	/**
	 * Settings are written before launch because the child reads them at start; it gets 1 as its
	 * only argument, and its output and errors go to out.txt.
	 */
	Process start(String main, int port, boolean update) throws Exception {
		new File(dir, "properties").mkdirs();
		write("properties/main.properties", "company_name=compounds\nnetprocmonitor_server_ip=localhost\nnetprocmonitor_port=" + port
				+ "\nuse_restart_agent=false\nline_1=10\nline_2=20\n");
		write("properties/io.properties", "last_user_name=Tester\nlast_line_id=1\n");
		write("properties/update.properties", "update_client=" + update + "\n");
		child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main, "1")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		return child;
	}

	void write(String name, String text) throws Exception {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	String read(String name) throws Exception {
		File f = new File(dir, name);
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	/**
	 * Used as the assertion message, so a failure shows both the dialog log and the console
	 * output.
	 */
	String dialogs() throws Exception {
		return read("dialog.txt") + read("out.txt");
	}

	@Test
	void serverDownGivesDialogAndExit() throws Exception {
		int port;
		// Binding port 0 and closing the socket again yields a port on which nothing listens.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		assertTrue(start("Client.DialogCloser", port, false).waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue(), read("out.txt"));
		assertTrue(read("dialog.txt").contains("Cannot connect to server"), dialogs());
	}

	@Test
	void givesUpWithDialogWhenServerStaysAway() throws Exception {
		LoopbackServer server = new LoopbackServer();
		start("Client.DialogCloser", server.port(), false);
		LoopbackServer.Conn conn = server.next();
		conn.await("get_signal_map");
		// The listening socket is closed first, so no retry can be accepted once the open
		// connection drops.
		server.server_socket.close();
		conn.socket.close();
		// 4 tries, 5 s apart
		assertTrue(child.waitFor(45, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue(), read("out.txt"));
		assertTrue(read("dialog.txt").contains("Server not available"), dialogs());
	}

	@Test
	void updateOnStartWritesMissingAndOlderFiles() throws Exception {
		// Three server files share the time t; local old.txt is 100 s older, new.txt 100 s newer
		// and missing.txt absent, so the expected answers are true, true, false.
		File srv = new File(dir, "srv");
		srv.mkdirs();
		long t = 1700000000000L;
		List<File> files = new ArrayList<>();
		for (String name : new String[]{"missing.txt", "old.txt", "new.txt"}) {
			File f = new File(srv, name);
			Files.writeString(f.toPath(), "server " + name);
			f.setLastModified(t);
			files.add(f);
		}
		write("old.txt", "local");
		new File(dir, "old.txt").setLastModified(t - 100000);
		write("new.txt", "local");
		new File(dir, "new.txt").setLastModified(t + 100000);

		LoopbackServer server = new LoopbackServer();
		start("Client.Client_2", server.port(), true);
		LoopbackServer.Conn conn = server.next();
		// update_client=true in update.properties makes the client ask for updates first.
		assertEquals("update_client", conn.await("get_mc_prog_updates").getObject());
		List<Object> answers = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			File f = files.get(i - 1);
			conn.send("file_update_verification", new UpdateVerificationFile(f.lastModified(), f.getPath(), f.getName(), "update_client", i, 3));
			Object answer = conn.await("file_update_verification").getObject();
			answers.add(answer);
			// A file is sent only when the client answered true.
			if ((Boolean) answer) conn.send("take_mc_prog_updates", new UpdateFileNPM(f, "update_client", i, 3));
		}
		assertEquals(Arrays.asList(true, true, false), answers);
		// the update wait (60 s) ends with the last file
		conn.await("get_signal_map");
		assertEquals("server missing.txt", Files.readString(new File(dir, "missing.txt").toPath()));
		// The written file keeps the server file's modification time.
		assertEquals(t, new File(dir, "missing.txt").lastModified());
		assertEquals("server old.txt", Files.readString(new File(dir, "old.txt").toPath()));
		assertEquals("local", Files.readString(new File(dir, "new.txt").toPath()));
	}
}
