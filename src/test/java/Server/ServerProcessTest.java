/*
 * Runs Server_2.main in child JVMs through SrvKit.startServerJvm and drives each one with a
 * loopback client: port conflict, client updates, commander commands, exit and demo mode. Each
 * test uses its own temp folder as the child's working folder. In finally each test kills the
 * child and its descendants, whether or not the server has already ended.
 */
package Server;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import Update.UpdateFileNPM;
import Update.UpdateVerificationFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server jobs run through Server_2.main in child JVMs: start, port in use, commands that end it, demo. */
class ServerProcessTest {

	/**
	 * New for each test, so each child has its own settings, opc and db folders.
	 */
	@TempDir
	Path dir;

	@Test
	void startServesOpcSignalsAndPortInUseEndsServer() throws Exception {
		int port = SrvKit.freePort();
		// Only the first child has the OPC and SQL modules on; the second runs in folder b on the
		// same port.
		Process server = SrvKit.startServerJvm(dir.resolve("a"), port, true, false), second = null;
		try (SrvKit c = SrvKit.connect(port, server)) {
			c.register(1, "netprocmonitor;Start");
			c.send("get_signal_map", null);
			// 1.5 is the value writeOpcServers gives every address, so the map came through OPC.
			assertEquals("1.5", ((Properties) c.await("take_signal_map", 20).getObject()).getProperty("speed_mixer"));
			second = SrvKit.startServerJvm(dir.resolve("b"), port, false, false);
			// The second child must end by itself within 30 s and leave PORT_IN_USE.log in its own
			// folder, while the first keeps running.
			assertTrue(second.waitFor(30, TimeUnit.SECONDS));
			assertTrue(Files.readString(dir.resolve("b/PORT_IN_USE.log")).contains("Port " + port + " is in use!"));
			assertTrue(server.isAlive());
		} finally {
			SrvKit.kill(server);
			if (second != null)
				SrvKit.kill(second);
		}
	}

	@Test
	void clientUpdateOffersEachFileAndSendsTheWantedOnes() throws Exception {
		int port = SrvKit.freePort();
		Files.createDirectories(dir.resolve("client_update"));
		Files.writeString(dir.resolve("client_update/npmc.jar"), "jar");
		Files.writeString(dir.resolve("client_update/old.txt"), "txt");
		Process server = SrvKit.startServerJvm(dir, port, false, false);
		try (SrvKit c = SrvKit.connect(port, server)) {
			c.send("get_mc_prog_updates", "update_client");
			Set<String> got = new HashSet<>();
			// Three events are expected, a verification for each of the two files plus the one
			// file taken, and they go into a set since their order is not fixed.
			while (got.size() < 3) {
				Object o = c.inbox.poll(10, TimeUnit.SECONDS).getObject();
				if (o instanceof UpdateVerificationFile v) {
					got.add("?" + v.fileName + " of " + v.total_nr_files);
					// Only the .jar is wanted, so old.txt is offered but never sent.
					c.send("file_update_verification", v.fileName.endsWith(".jar"));
				} else if (o instanceof UpdateFileNPM f)
					got.add("+" + f.getFileName() + "=" + new String(f.getBytes()));
			}
			assertEquals(Set.of("?npmc.jar of 2", "?old.txt of 2", "+npmc.jar=jar"), got);
			// No folder was made for this update type, so file_missing comes back.
			c.send("get_mc_prog_updates", "update_mills_browser");
			c.await("file_missing", 10);
		} finally {
			SrvKit.kill(server);
		}
	}

	@Test
	void commandsAnswerAndRestartEndsServer() throws Exception {
		int port = SrvKit.freePort(), rdpPort = SrvKit.freePort();
		Process server = SrvKit.startServerJvm(dir, port, false, false);
		// A separate sleep process gives notifier_end_process a real PID to end; finally destroys
		// it if it still runs.
		Process sleeper = new ProcessBuilder("sleep", "60").start();
		try (SrvKit c = SrvKit.connect(port, server)) {
			c.send("set_client_info", "commander;Cmd");
			c.send("do_get_npms_version", null);
			// Each command is first acknowledged on commander_feedback and then answered on
			// commander_request_responce.
			assertEquals("recieved: do_get_npms_version", c.await("commander_feedback", 10).getObject());
			assertEquals("NPMS:V.150121-1", c.await("commander_request_responce", 10).getObject());
			c.send("do_mc_soft_run_check", null);
			assertTrue(((String) c.await("commander_request_responce", 10).getObject()).contains("mccontrol"));
			c.send("notifier_end_process", "" + sleeper.pid());
			assertEquals("Process with PID: " + sleeper.pid() + " ended", c.await("notifier_feedback", 15).getObject());
			assertFalse(sleeper.isAlive());
			c.send("rdp_redirection_cmd", "localhost " + rdpPort); // no connect address and port: not a forwarding rule
			assertEquals("recieved: rdp_redirection_cmd rejected : localhost " + rdpPort, c.await("commander_feedback", 15).getObject());
			String redirection = "localhost " + rdpPort + " localhost " + port; // no line end, as a commander sends it
			c.send("rdp_redirection_cmd", redirection);
			assertEquals("recieved: rdp_redirection_cmd : " + redirection, c.await("commander_feedback", 15).getObject());
			// A connection to rdpPort reaches the server through the rule just set, so the version
			// command answers as it does on the direct port.
			try (SrvKit through = SrvKit.connect(rdpPort, server)) {
				through.send("do_get_npms_version", null);
				assertEquals("NPMS:V.150121-1", through.await("commander_request_responce", 10).getObject());
			}
			c.send("rdp_redirection_close", null);
			assertEquals("recieved: rdp_redirection_close", c.await("commander_feedback", 15).getObject());
			// do_server_restart ends this child with exit code 0; no new server is checked.
			c.send("do_server_restart", null);
			assertTrue(server.waitFor(15, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			sleeper.destroyForcibly();
			SrvKit.kill(server);
		}
	}

	@Test
	void doExitEndsServer() throws Exception {
		int port = SrvKit.freePort();
		Process server = SrvKit.startServerJvm(dir, port, false, false);
		try (SrvKit c = SrvKit.connect(port, server)) {
			// do_exit likewise ends the child with exit code 0.
			c.send("do_exit", null);
			assertTrue(server.waitFor(15, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			SrvKit.kill(server);
		}
	}

	@Test
	void demoModeSendsTheXmlSignalSetsInOrder() throws Exception {
		int port = SrvKit.freePort();
		// Demo on, modules off.
		Process server = SrvKit.startServerJvm(dir, port, false, true);
		try (SrvKit c = SrvKit.connect(port, server)) {
			c.register(1, "netprocmonitor;Demo");
			c.send("get_signal_map", null);
			// The first two maps follow the xml signal sets in order: 30.0 with recipe and order,
			// then 33.9.
			Properties first = (Properties) c.await("take_signal_map", 10).getObject();
			Properties second = (Properties) c.await("take_signal_map", 5).getObject();
			assertEquals("30.0 R-101 A5001", first.getProperty("speed_mixer") + " " + first.getProperty("recipe") + " " + first.getProperty("order"));
			assertEquals("33.9", second.getProperty("speed_mixer"));
		} finally {
			SrvKit.kill(server);
		}
	}
}
