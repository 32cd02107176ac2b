/*
 * Drives one in-process Server_2 through loopback SrvKit clients and checks its jobs: registration
 * and client lists, live OPC signal maps, recorder and extruder maps, batch detection, database
 * queries, chat, executor updates, today's records and the per-line buffers. startServer builds
 * the server, its services, its OPC readers and the temp folder once, and every test shares them.
 * Tests therefore share the server's client lists, its log window and the database rows they
 * insert. The inserted rows use ids, lines and recipes that no other test uses. Database data goes
 * in through SrvKit.sql, and OPC values through the property files that setOpc rewrites.
 */
package Server;

import static Server.SrvKit.sql;
import static org.junit.jupiter.api.Assertions.*;

import FILESender.FileSenderFile;
import ForSending.*;
import Update.UpdateFileExecutor;
import Update.UpdateVerification;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import supplementary.GP;

/** The server's jobs through one Server_2 started the way main starts it, and loopback clients. */
class ServerJobsTest {

	/**
	 * Root for the OPC files, the database folder and every folder the tests create; it is set
	 * once in startServer.
	 */
	static Path		tmp;
	/**
	 * Listening port of the shared server; every SrvKit in this class connects to it.
	 */
	static int		port;
	/**
	 * One server for the whole class, so client lists and buffers carry over from test to test.
	 */
	static Server_2	server;

	@BeforeAll
	static void startServer() throws Exception {
		// The executor test compares these folders with one made by
		// Files.createTempDirectory("outside"), which lands in the system temp folder.
		tmp = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "server_jobs"); // below the server's working folder
		// Both properties are set before Server_2 is created, so whatever reads them during start
		// sees the per-run db and opc folders.
		System.setProperty("sql.stub.dir", tmp.resolve("db").toString());
		System.setProperty("opc.stub.dir", tmp.resolve("opc").toString());
		SrvKit.writeOpcServers(tmp.resolve("opc"));
		port = SrvKit.freePort();
		server = new Server_2(port);
		server.startServer();
		// The service start method is called through reflection, so renaming it breaks this at run
		// time, not at compile time.
		Method services = Server_2.class.getDeclaredMethod("start_npms_services_for_netprocmonclient");
		services.setAccessible(true);
		services.invoke(server);
		server.startOPCReader();
	}

	@AfterAll
	static void stopReaders() {
		server.stopOPCReader();
	}

	/**
	 * Reads the whole static message window, which keeps growing across tests; checks therefore
	 * look for text unique to one test, such as an id or a client name.
	 */
	static String log() {
		return ServerGui.jTextAreaMessages.getText();
	}

	// the window is written after the answers go out, so give it up to 5 s
	static boolean logShows(String text) throws InterruptedException {
		// Polls every 100 ms, so 5000 ms allows about 50 looks before giving up.
		long end = System.currentTimeMillis() + 5000;
		while (!log().contains(text) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// Checked once more after the deadline, so text written during the last sleep still
		// counts.
		return log().contains(text);
	}

	@Test
	void registrationListsMonitorsAndDisconnectRenewsLists() throws Exception {
		// pending: connected but not yet registered, like Client_2 at its name prompt
		try (SrvKit pending = new SrvKit(port); SrvKit a = new SrvKit(port)) {
			// register waits for take_id, so idA is the id the server gave this monitor.
			String idA = a.register(1, "netprocmonitor;Anna");
			String idB;
			try (SrvKit b = new SrvKit(port)) {
				idB = b.register(1, "netprocmonitor;Bert");
				// List entries begin with "id;name;", so matching that prefix does not depend on
				// what follows it.
				String entry = idB + ";Bert;";
				a.await("renew_client_list", 5, o -> Arrays.stream((String[]) o).anyMatch(s -> s.startsWith(entry)));
				// The expected text is copied from the server's log line as written, lineNr part
				// included.
				assertTrue(logShows("Name of client with id " + idB + " is Bert / netprocmonitor (lineNr = 10)"));
			}
			// Leaving the inner try closed b's socket; A must then get a renewed list with no
			// entry starting with B's id.
			a.await("renew_client_list", 5, o -> Arrays.stream((String[]) o).noneMatch(s -> s.startsWith(idB + ";")));
			assertNotEquals(idA, idB);
		}
	}

	@Test
	void liveSignalsFollowOpcServerStopAndSurviveLostServer() throws Exception {
		Path file = tmp.resolve("opc/" + SrvKit.opcServerName(1) + ".properties");
		String speed = GP.SIGNAL_PROPERTIES_LINE_1.getProperty("speed_mixer");
		try (SrvKit c = new SrvKit(port)) {
			c.register(1, "netprocmonitor;Live");
			c.send("get_signal_map", null);
			// The map request goes out first; the change to 33.3 must then show up in a later map
			// within 15 s.
			setOpc(file, speed, "33.3");
			c.await("take_signal_map", 15, o -> "33.3".equals(((Properties) o).getProperty("speed_mixer")));
			// Only text written after this point is checked, so an earlier "OPC connection lost"
			// line cannot satisfy the check; this works because the window only grows.
			String before = log();
			String saved = Files.readString(file);
			// The check below expects deleting the file to make the server log a lost OPC
			// connection within 8 s.
			Files.delete(file);
			long end = System.currentTimeMillis() + 8000;
			while (!log().substring(before.length()).contains("OPC connection lost") && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue(log().substring(before.length()).contains("OPC connection lost, will try to reconnect"));
			// The saved text comes back before 44.4 is written, and the 25 s wait covers the
			// reconnect; a map with 44.4 shows this client kept receiving after the loss.
			Files.writeString(file, saved);
			setOpc(file, speed, "44.4");
			c.await("take_signal_map", 25, o -> "44.4".equals(((Properties) o).getProperty("speed_mixer")));
			// After stop, 1.5 s lets maps already on their way arrive, the inbox drops them, and
			// then no map may arrive for 2.5 s.
			c.send("stop_get_signal_map", null);
			Thread.sleep(1500);
			c.inbox.clear();
			assertEquals(List.of(), c.collect("take_signal_map", 2500));
		}
	}

	/**
	 * Rewrites the whole file with one address changed, so the other addresses keep their values.
	 */
	static void setOpc(Path file, String address, String value) throws Exception {
		Properties p = supplementary.HelpM.properties_load_properties(file.toString(), false);
		p.setProperty(address, value);
		SrvKit.writeProps(p, file);
	}

	@Test
	void recorderAndExtruderGetTheirOwnReadersMaps() throws Exception {
		try (SrvKit rec = new SrvKit(port); SrvKit ext = new SrvKit(port)) {
			rec.register(1, "recorder;Rec");
			rec.send("get_signal_map_recorder", null);
			// Waits for a map with power_mixer and skips any other take_signal_map that arrives
			// first.
			Properties m = (Properties) rec.await("take_signal_map", 15, o -> ((Properties) o).containsKey("power_mixer")).getObject();
			// 1.5 is the value writeOpcServers gave every address, so energy_mixer was read
			// through OPC.
			assertEquals("1.5", m.getProperty("energy_mixer"));
			// The recorder's map carries its buffer size setting as well as signals.
			assertNotNull(m.getProperty(ClientRecorder.RecorderProperties.__CLIENT_CON_BUFF_SIZE_PROPERTY));
			ext.register(2, "opc_rec_extruder;Ext");
			ext.send("get_signal_map_opcrec_extruder", "2");
			m = (Properties) ext.await("take_signal_map", 15).getObject();
			assertEquals(Set.of("speed_extruder", "pressure_extruder", "temperature_extruder", "date"), m.stringPropertyNames());
		}
	}

	@Test
	void newBatchRowAnnouncesRecipeTestCodesAndRecalculatedBatch() throws Exception {
		try (SrvKit c = new SrvKit(port); SrvKit other = new SrvKit(port)) {
			c.register(1, "netprocmonitor;Batch");
			other.register(2, "netprocmonitor;OtherLine");
			// The lab row and the mix row of batch 500 go in before the batch row, so when the
			// batch row appears its other rows already exist.
			sql("mclab", "insert into [Result Query] (ID, TestCode, Quality) values (?, ?, ?)", 50, "RHEO", "R5");
			sql("mixcont", "insert into MC_MIXPARAMS_HIST (IDBATCHINFO, STEPTYPE, PARAM36) values (?, ?, ?)", 500, 6, 2.0);
			sql("mixcont", "insert into MC_BATCHINFO (ID, LINE, RECIPEID, BATCHNO, ARBEITSREF, PROD_DATE) values (?, ?, ?, ?, ?, ?)", 500, 10, "R5", 1, "O5",
					"2026-01-05 10:00:00");
			// All three codes start with RHEO, the test code of the lab row inserted for R5.
			assertEquals(List.of("RHEO-TS2", "RHEO-T90", "RHEO-MH"), c.await("take_recipe_test_codes", 25, Objects::nonNull).getObject());
			// After the codes, recipe_changed and new_batch_arrived both carry the recipe R5.
			c.await("recipe_changed", 25, "R5"::equals);
			c.await("new_batch_arrived", 25, "R5"::equals);
			// at most once more (the detector's first round with the monitor), not every round for the monitor of line 20
			List<Object> again = c.collect("take_recipe_test_codes", 35000);
			assertTrue(again.size() <= 1, "test codes sent again " + again.size() + " times");
		}
	}

	@Test
	void queriesAnswerWithDatabaseData() throws Exception {
		sql("mixcont", "insert into MC_BATCHINFO (ID, LINE, RECIPEID, BATCHNO, ARBEITSREF, PROD_DATE, PROD_MODE) values (?, ?, ?, ?, ?, ?, ?)", 600, 20, "RQ", 8,
				"O6", "2026-01-05 10:00:00", 1);
		// 55.5 is the value the mlMooneyLike query must return for this batch.
		sql("mixcont", "insert into MC_MIXPARAMS_HIST (IDBATCHINFO, STEPTYPE, PARAM2, PARAM40) values (?, ?, ?, ?)", 600, 16, 55.5, 3.7);
		sql("mixcont", "insert into MC_BARCODES (lot, part, date_recieve, date_scan) values (?, ?, ?, ?)", "LOT6", "P6", "2026-01-01 08:00:00", "2099-01-01 08:00:00");
		sql("mclab", "insert into [Result Query] (ID, LimitID, OrderCode, TestCode, Batchno, Status, Quality) values (?, ?, ?, ?, ?, ?, ?)", 61, 62, "O6", "MOONEY",
				"O6/8", "ok", "RQ");
		sql("mclab", "insert into [ResultTest Query] (LimitID, ResultID, Name, Result, LSL, USL, Line) values (?, ?, ?, ?, ?, ?, ?)", 62, 61, "ML", 51.0, 40.0, 70.0, 1);
		sql("Comint", "insert into Comint values (?, ?, ?, ?, ?)", "RQ", "2", "1", 2, "Dump");
		sql("Comint", "insert into Comint values (?, ?, ?, ?, ?)", "RQ", "2", "1", 1, "Mix");
		sql("Comint", "insert into Comint values (?, ?, ?, ?, ?)", "RQ", "2", "0", 1, "Other");
		try (SrvKit c = new SrvKit(port)) {
			c.register(2, "netprocmonitor;Query");
			// Requests take the form recipe;value method;count.
			c.send("get_stats_param_x", "RQ;mlMooneyLike;5");
			StatsParam sp = (StatsParam) ((ParamList) c.await("take_statistical_param_x", 10).getObject()).getList().get(0);
			// The single StatsParam holds value, order, batch number and production time of batch
			// 600.
			assertEquals(List.of("55.5", "O6", "8", "2026-01-05 10:00:00"), List.of(sp.getValue(), sp.getOrder(), sp.getBatch(), sp.getDate()));
			c.send("get_stats_param_x", "RQ;LabTestMOONEY-ML;5");
			ParamList lab = (ParamList) c.await("take_statistical_param_x", 10).getObject();
			// Lab values come back as result&LSL&USL, here 51.0&40.0&70.0 from the ResultTest row.
			assertEquals("51.0&40.0&70.0", ((StatsParam) lab.getList().get(0)).getValue());
			c.send("get_failures_batch_x", new FailureRequest(new ArrayList<>(List.of("motorStopFailure")), "5", "RQ"));
			FailureParam fp = (FailureParam) ((ParamList) c.await("take_failures_batch_x", 10).getObject()).getList().get(0);
			assertEquals(Map.of("motorStopFailure", "3"), fp.getFailures());
			c.send("get_materials", new MaterialsRequest("RQ", 1));
			// LOT6 is the only barcode row inserted here.
			assertEquals("LOT6", ((MaterialParam) ((ParamList) c.await("take_materials", 10).getObject()).getList().get(0)).getLot());
			c.send("get_step_names", "RQ;2;true");
			// Only rows with "1" in the third column are named, ordered by the fourth: Mix (1)
			// before Dump (2), while Other has "0".
			assertEquals(List.of("Mix", "Dump"), c.await("take_step_names", 10).getObject());
			c.send("get_recipe_test_codes", "RQ");
			// A manual request gets its own answer command, not take_recipe_test_codes.
			assertEquals(List.of("MOONEY-ML", "MOONEY-MH"), c.await("take_recipe_test_codes_manual_request", 10).getObject());
			// Session counts before the loop: each round runs three queries, so three rounds that
			// kept connections would go past the one extra session the check allows.
			int mixSessions = SrvKit.sessions("mixcont"), labSessions = SrvKit.sessions("mclab");
			for (int i = 0; i < 3; i++) { // materials, a lab test and an unknown value method leave no connection open
				c.send("get_materials", new MaterialsRequest("RQ", 1));
				c.send("get_stats_param_x", "RQ;LabTestMOONEY-ML;5");
				c.send("get_stats_param_x", "RQ;noSuchValue;5");
				c.await("take_materials", 10);
				c.await("take_statistical_param_x", 10);
				c.await("take_statistical_param_x", 10);
			}
			assertTrue(SrvKit.sessions("mixcont") <= mixSessions + 1 && SrvKit.sessions("mclab") <= labSessions + 1, "database connections left open");
		}
	}

	@Test
	void chatReachesOnlyTheReceiver() throws Exception {
		try (SrvKit a = new SrvKit(port); SrvKit b = new SrvKit(port); SrvKit c = new SrvKit(port)) {
			String idA = a.register(2, "netprocmonitor;A"), idB = b.register(2, "netprocmonitor;B");
			c.register(2, "netprocmonitor;C");
			// The UserMessage carries sender id and name, receiver id and text.
			a.send("user_msg", new UserMessage(idA, "A", idB, "hello B"));
			assertEquals("hello B", ((UserMessage) b.await("user_msg", 5).getObject()).getMessage());
			// C waits 1 s and gets nothing; A's 10 ms check comes after that second, so an echo to
			// the sender would already have arrived.
			assertEquals(List.of(), c.collect("user_msg", 1000));
			assertEquals(List.of(), a.collect("user_msg", 10));
		}
	}

	/** Answers each verification (yes for names in take) and returns the verified and the sent names. */
	static List<List<String>> executorUpdate(SrvKit c, String folder, Set<String> take, int files) throws Exception {
		// The request reads executor_file_request;folder;false;compounds.
		c.send("get_executor_files", "executor_file_request;" + folder + ";false;compounds");
		List<String> verified = new ArrayList<>(), sent = new ArrayList<>();
		// Expects exactly files verifications; any beyond that count would stay in the inbox.
		for (int i = 0; i < files; i++) {
			UpdateVerification v = (UpdateVerification) c.await("file_update_verification", 10).getObject();
			// Every verification reports the same total.
			assertEquals(files, v.total_nr_files);
			verified.add(v.fileName);
			// A yes answer is followed by take_mc_prog_updates, which is awaited; a no answer gets
			// nothing.
			c.send("file_update_verification", take.contains(v.fileName));
			if (take.contains(v.fileName))
				sent.add(((UpdateFileExecutor) c.await("take_mc_prog_updates", 10).getObject()).getFileNameWithExt());
		}
		// Sorted because the tests compare names, not the order the server asked in.
		Collections.sort(verified);
		return List.of(verified, sent);
	}

	@Test
	void executorUpdateVerifiesEachFileAndSendsWhatIsAsked() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("s8"));
		Files.writeString(dir.resolve("tool.exe"), "exe");
		Files.writeString(dir.resolve("notes.txt"), "txt");
		try (SrvKit c = new SrvKit(port)) {
			// Announces itself as executor without a line id, then sends do_reset_ip_map_executor
			// and waits for its feedback before the first update.
			c.send("set_client_info", "executor");
			c.send("do_reset_ip_map_executor", null);
			c.await("commander_feedback", 5);
			// Both names are offered but only tool.exe is taken, so only tool.exe arrives.
			assertEquals(List.of(List.of("notes.txt", "tool.exe"), List.of("tool.exe")), executorUpdate(c, dir.toString(), Set.of("tool.exe"), 2));
			// A folder that does not exist answers file_missing.
			c.send("get_executor_files", "executor_file_request;" + tmp.resolve("absent") + ";false;compounds");
			c.await("file_missing", 5);
			// An empty folder from the system temp folder answers the same way.
			c.send("get_executor_files", "executor_file_request;" + Files.createTempDirectory("outside") + ";false;compounds");
			c.await("file_missing", 5);
		}
	}

	@Test
	void todaysRecordsAreSentGzippedSentFilesWrittenUnknownShown() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("records"));
		Files.writeString(dir.resolve("day.txt"), "recorded line\n");
		Files.writeString(dir.resolve("day.csv"), "not sent");
		Path elsewhere = Files.createDirectories(tmp.resolve("elsewhere"));
		Files.writeString(elsewhere.resolve("other.txt"), "not a records folder\n");
		// Key "9" puts dir among the records folders, while elsewhere is left out.
		RallaTo.MBC.TODAYS_RECORDS_PATH_MAP.put("9", dir.toString()); // a records folder of the settings
		try (SrvKit c = new SrvKit(port)) {
			// The request for elsewhere goes first, yet only one take_todays_records follows, for
			// dir, with none more within 500 ms.
			c.send("get_todays_records", elsewhere.toString());
			c.send("get_todays_records", dir.toString());
			MBFile f = (MBFile) c.await("take_todays_records", 10).getObject();
			assertEquals("day.txt.gz", f.getName());
			// The bytes are the gzip of day.txt; day.csv is not sent.
			assertEquals("recorded line\n", new String(new GZIPInputStream(new ByteArrayInputStream(f.getBytes())).readAllBytes()));
			assertEquals(List.of(), c.collect("take_todays_records", 500));
			// The .gz made for sending is not left in the records folder.
			assertFalse(Files.exists(dir.resolve("day.txt.gz")));
			Path dest = tmp.resolve("sent/recv.txt");
			// FileSenderFile carries the local file and the path the server writes it to.
			c.send("send_files_to_server", new FileSenderFile(dir.resolve("day.csv").toFile(), dest.toString()));
			c.send("no_such_command", null);
			// Waiting for the log line of the later command before reading dest relies on the
			// server handling one client's messages in order.
			assertTrue(logShows("Unknown client command: no_such_command"));
			assertEquals("not sent", Files.readString(dest));
			// Registering now lets the disconnect line name this client's id.
			String id = c.register(1, "netprocmonitor;Records");
			c.send("no_such_command", new File("x")); // a class no client message holds
			assertTrue(logShows("client disconnected:  # 127.0.0.1 # client id: " + id));
		}
	}

	// ---- rules the jobs rest on ----

	static Properties marked(String mark) {
		// A map holding only the mark, so marks can tell cued maps from the regular signal maps.
		Properties p = new Properties();
		p.setProperty("mark", mark);
		return p;
	}

	/**
	 * Drops every map without a mark, that is the regular OPC maps the clients also get.
	 */
	static Set<Object> marks(SrvKit c, long millis) throws Exception {
		Set<Object> got = new HashSet<>();
		for (Object o : c.collect("take_signal_map", millis))
			if (((Properties) o).containsKey("mark"))
				got.add(((Properties) o).getProperty("mark"));
		return got;
	}

	@Test
	void bufferedMapsReachOnlyClientsOfTheirLineAndType() throws Exception {
		try (SrvKit l1 = new SrvKit(port); SrvKit l2 = new SrvKit(port)) {
			l1.register(1, "netprocmonitor;L1");
			l2.register(2, "netprocmonitor;L2");
			l1.send("get_signal_map", null);
			l2.send("get_signal_map", null);
			server.cueAddToClientsBuffer(marked("line2"), 2, "netprocmonitor");
			server.cueAddToClientsBuffer(marked("recorder2"), 2, "recorder");
			server.cueAddToClientsBuffer(null, 1, "netprocmonitor");
			// addToEachBuffer ignores line and type, so both clients get "all".
			server.addToEachBuffer(marked("all"));
			assertEquals(Set.of("line2", "all"), marks(l2, 6000));
			assertEquals(Set.of("all"), marks(l1, 500)); // l1's maps queued meanwhile
			for (int i = 0; i < 40; i++)
				server.cueAddToClientsBuffer(marked("backlog"), 99, "netprocmonitor");
			assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("BufferAdd-Thr")).count());
		}
	}

	/**
	 * Inserts one step row with every named column set to value; for "PARAM36" the values are [id,
	 * step, value] and the SQL ends "values (?, ?, ?)".
	 */
	static void mix(int id, int step, String params, Object value) throws Exception {
		String[] names = params.split(",");
		Object[] values = new Object[names.length + 2];
		values[0] = id;
		values[1] = step;
		Arrays.fill(values, 2, values.length, value);
		sql("mixcont", "insert into MC_MIXPARAMS_HIST (IDBATCHINFO, STEPTYPE, " + params + ") values (?, ?" + ", ?".repeat(names.length) + ")", values);
	}

	/**
	 * Turns a ParamList into strings: a StatsParam gives its value, and a FailureParam gives its
	 * failure values as a list string such as "[2, 2, 16.0, 0.0]".
	 */
	static List<String> values(Object paramList) {
		List<String> v = new ArrayList<>();
		for (Object o : ((ParamList) paramList).getList())
			v.add(o instanceof StatsParam ? ((StatsParam) o).getValue() : ((FailureParam) o).getFailures().values().toString());
		return v;
	}

	@Test
	void sqlMixContValueMethodsAndFailureValues() throws Exception {
		String batch = "insert into MC_BATCHINFO (ID, LINE, RECIPEID, BATCHNO, ARBEITSREF, PROD_DATE) values (?, 30, 'RV', ?, ?, ?)";
		sql("mixcont", batch, 300, 1, "O3", "2026-02-01 10:00:00");
		sql("mixcont", batch, 301, 2, "O3", "2026-02-01 10:03:30");
		sql("mixcont", batch, 302, 1, "O4", "2026-02-01 11:00:00");
		sql("mixcont", batch, 303, 2, "O4", "2026-02-01 11:30:00");
		// Only batch 300 gets the step rows 18, 12 and 16; each mix call fills all its columns
		// with one value.
		mix(300, 18, "PARAM1,PARAM2,PARAM3,PARAM4,PARAM5,PARAM6,PARAM7,PARAM8", 1.9);
		mix(300, 12, "PARAM4,PARAM8,PARAM12,PARAM16,PARAM20,PARAM24,PARAM28,PARAM32", 2.25);
		mix(300, 16, "PARAM30,PARAM31,PARAM32,PARAM33,PARAM34,PARAM35,PARAM36,PARAM37,PARAM40,PARAM38", 2.7);
		mix(300, 6, "PARAM36", 2.0);
		mix(301, 6, "PARAM36", 1.0);
		SQL.SqlMixCont db = new SQL.SqlMixCont(30);
		// Four rows come back; the last, 210, matches the 210 s between the production times of
		// batches 300 and 301, and the other three are -2.
		assertEquals(List.of("-2", "-2", "-2", "210"), values(db.getParam("RV;cycleTime;10", 0)));
		assertEquals(List.of("-2.0", "-2.0", "-2.0", "8.0"), values(db.getParam("RV;mixingStepsDuration;10", 0)));
		assertEquals(List.of("200.0"), values(db.getParam("RV;feedingStepsDuration;10", 0)).subList(3, 4));
		FailureRequest fr = new FailureRequest(new ArrayList<>(List.of("motorStopFailure", "signalDistortionFailure", "slidingFailure", "ramPositionFailure")), "10",
				"RV");
		// subList(2, 4) keeps the failure values of the last two rows.
		assertEquals(List.of("[-2, -2, -2.0, -2]", "[2, 2, 16.0, 0.0]"), values(db.getFailures(fr, 0)).subList(2, 4));
		// Existing methods that are not value methods, such as toString and close, are refused
		// with NoSuchMethodException instead of being called.
		assertThrows(NoSuchMethodException.class, () -> db.getParam("RV;toString;1", 0));
		assertThrows(NoSuchMethodException.class, () -> db.getParam("RV;close;1", 0));
		// A count that is not a number gives null rather than an exception.
		assertNull(db.getParam("RV;cycleTime;x", 0));
		// Of these four calls only (300, -1) answers true.
		assertEquals(List.of(true, false, false, false), List.of(db.getIfNewBatchArrived(300, -1), db.getIfNewBatchArrived(300, 300), db.getIfNewBatchArrived(301, -1),
				db.getIfNewBatchArrived(302, -1)));
		db.close();
	}

	@Test
	void labNamesPickTestCodeSubTestAndSkipDeleted() throws Exception {
		sql("mixcont", "insert into MC_BATCHINFO (ID, LINE, RECIPEID, BATCHNO, ARBEITSREF, PROD_DATE) values (?, 31, 'RL', ?, ?, ?)", 310, 4, "O31",
				"2026-02-01 10:00:00");
		// Both results belong to order O31, batch 4, written as "O31/4"; the RHEO one has status
		// deleted.
		String result = "insert into [Result Query] (ID, LimitID, OrderCode, TestCode, Batchno, Status) values (?, ?, 'O31', ?, 'O31/4', ?)";
		sql("mclab", result, 71, 72, "MOONEY", "ok");
		sql("mclab", result, 73, 74, "RHEO", "deleted");
		String sub = "insert into [ResultTest Query] (LimitID, ResultID, Name, Result, LSL, USL) values (?, ?, ?, 60.5, 40, 70)";
		sql("mclab", sub, 72, 71, "ML");
		sql("mclab", sub, 74, 73, "T90");
		SQL.SqlLabCompounds lab = new SQL.SqlLabCompounds(31);
		// ML exists under MOONEY, so result and limits come back, with the limits 40 and 70 as
		// 40.0 and 70.0.
		assertEquals(List.of("60.5&40.0&70.0"), values(lab.getLabParameter("RL;LabTestMOONEY-ML;1")));
		// There is no MH sub-test row, so the answer is -2&-2&-2.
		assertEquals(List.of("-2&-2&-2"), values(lab.getLabParameter("RL;LabTestMOONEY-MH;1")));
		// The T90 row exists but its RHEO result is deleted, so it answers like a missing one.
		assertEquals(List.of("-2&-2&-2"), values(lab.getLabParameter("RL;LabTestRHEO-T90;1")));
		assertNull(lab.getLabTestCodesRecipe("no such recipe"));
		lab.close();
	}

	@Test
	void knownExecutorGetsOnlyExeFilesUntilIpMapReset() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("exe")), none = Files.createDirectories(tmp.resolve("noexe"));
		Files.writeString(dir.resolve("run.exe"), "1");
		Files.writeString(dir.resolve("lib.dll"), "2");
		Files.writeString(none.resolve("only.dll"), "3");
		try (SrvKit c = new SrvKit(port)) {
			c.send("set_client_info", "executor");
			c.send("do_reset_ip_map_executor", null);
			c.await("commander_feedback", 5);
			// The first request after the reset offers both files, and none is taken.
			assertEquals(List.of("lib.dll", "run.exe"), executorUpdate(c, dir.toString(), Set.of(), 2).get(0));
			// After executor_full_update_done the same folder offers only run.exe.
			c.send("executor_full_update_done", null);
			assertEquals(List.of(List.of("run.exe"), List.of("run.exe")), executorUpdate(c, dir.toString(), Set.of("run.exe"), 1));
			// A folder with no .exe file then ends in abort_update.
			c.send("get_executor_files", "executor_file_request;" + none + ";false;compounds");
			c.await("abort_update", 5);
			// A second reset brings back the offer of both files.
			c.send("do_reset_ip_map_executor", null);
			assertEquals(List.of("lib.dll", "run.exe"), executorUpdate(c, dir.toString(), Set.of(), 2).get(0));
		}
	}
}
