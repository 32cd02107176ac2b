/*
 * Connects to a running server as a client that writes each CSMessage with its own
 * ObjectOutputStream and reads each reply with its own ObjectInputStream. A daemon reader thread
 * queues the replies in inbox. Tests call send, then await or collect, which take from inbox and
 * drop the messages of other commands they pass over. Static helpers prepare the rest: free ports,
 * JDBC SQL on localhost, OPC property files, settings written atomically, and child server JVMs
 * with their start wait and kill.
 */
package Server;

import static org.junit.jupiter.api.Assertions.fail;

import ForSending.CSMessage;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Loopback client that talks like Client_2 (one object stream per message), plus test helpers. */
class SrvKit implements AutoCloseable {

	final Socket socket;
	/**
	 * Filled only by the reader thread; await and collect consume it, and a message they skip is
	 * gone.
	 */
	final LinkedBlockingQueue<CSMessage> inbox = new LinkedBlockingQueue<>();

	SrvKit(int port) throws Exception {
		socket = new Socket("localhost", port);
		// A new ObjectInputStream for each message matches a sender that writes a fresh stream
		// header before each object; any exception, such as the socket closing, ends the loop
		// quietly.
		Thread t = new Thread(() -> {
			try {
				while (true)
					inbox.add((CSMessage) new ObjectInputStream(socket.getInputStream()).readObject());
			} catch (Exception end) {
			}
		});
		// Daemon, so a reader blocked on an open socket does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Synchronized so that two threads sending at once cannot interleave one message's header and
	 * object with another's.
	 */
	synchronized void send(String cmd, Object o) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(new CSMessage(cmd, o));
		out.flush();
	}

	/** set_line_id and set_client_info "TYPE;NAME"; returns the id of take_id for monitors. */
	String register(int line, String info) throws Exception {
		// The line id goes out before the client info; only netprocmonitor types wait for take_id,
		// and others return null at once.
		send("set_line_id", "" + line);
		send("set_client_info", info);
		return info.startsWith("netprocmonitor") ? (String) await("take_id", 10).getObject() : null;
	}

	/** Next message of that command (others are skipped) matching the test, within the seconds. */
	CSMessage await(String cmd, int seconds, Predicate<Object> test) throws Exception {
		// Polls in 100 ms steps so the deadline is checked even when nothing arrives; seconds *
		// 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			CSMessage m = inbox.poll(100, TimeUnit.MILLISECONDS);
			if (m != null && m.getCommando().equals(cmd) && test.test(m.getObject()))
				return m;
		}
		// fail throws, so this return only satisfies the compiler.
		return fail("no " + cmd + " within " + seconds + " s");
	}

	CSMessage await(String cmd, int seconds) throws Exception {
		return await(cmd, seconds, o -> true);
	}

	/** All messages of that command arriving within the milliseconds. */
	List<Object> collect(String cmd, long millis) throws Exception {
		// Always runs the whole window and drops messages of other commands, so
		// collect("user_msg", 1000) with no chat waits one second and returns an empty list.
		List<Object> got = new ArrayList<>();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			CSMessage m = inbox.poll(50, TimeUnit.MILLISECONDS);
			if (m != null && m.getCommando().equals(cmd))
				got.add(m.getObject());
		}
		return got;
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes before returning so the
		// server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs the SQL with the parameters on a stand-in database (JDBC, as the program connects). */
	static void sql(String db, String sql, Object... params) throws Exception {
		// Loads the SQL Server driver, then opens a new connection for each call; parameters bind
		// from 1, so params[0] fills the first ?.
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		try (Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=" + db + ";user=x;password=y");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
		}
	}

	/** Open sessions of a stand-in database. */
	static int sessions(String db) throws Exception {
		// Counts the rows of INFORMATION_SCHEMA.SESSIONS through its own connection, which is
		// itself open while counting.
		try (Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;databaseName=" + db + ";user=x;password=y");
				ResultSet rs = c.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Stand-in OPC server files for lines 1 and 2: every item address of the settings, value 1.5. */
	static void writeOpcServers(Path dir) throws Exception {
		// The settings files map signal names to OPC item addresses; the addresses become keys of
		// the server file, all at 1.5, and an address used by several files appears once.
		Files.createDirectories(dir);
		for (int line = 1; line <= 2; line++) {
			Properties server = new Properties();
			for (String f : new String[] { "signal_props_line_", "signal_props_recorder_line_", "signal_props_opcrec_ext_line_" }) {
				Properties p = supplementary.HelpM.properties_load_properties("properties/" + f + line + ".properties", false);
				for (String address : p.stringPropertyNames())
					server.setProperty(p.getProperty(address), "1.5");
			}
			writeProps(server, dir.resolve(opcServerName(line) + ".properties"));
		}
	}

	static String opcServerName(int line) {
		return supplementary.HelpM.properties_load_properties("properties/opc_line_" + line + ".properties", false).getProperty("opc_server_name");
	}

	/** Written aside and moved in, so a reader never sees a half-written file. */
	static void writeProps(Properties p, Path file) throws Exception {
		// The .part file sits in the same folder, so ATOMIC_MOVE stays on one file system and
		// replaces the target.
		Path part = file.resolveSibling(file.getFileName() + ".part");
		try (var out = Files.newOutputStream(part)) {
			p.store(out, null);
		}
		Files.move(part, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
	}

	/** Starts Server_2.main (manual_start) in a child JVM working in dir with its own settings. */
	static Process startServerJvm(Path dir, int port, boolean modules, boolean demo) throws Exception {
		// Settings, xml and redirection_tool are copied because dir becomes the child's working
		// folder; a missing source folder is skipped.
		copyTree(new File("properties").toPath(), dir.resolve("properties"));
		copyTree(new File("xml").toPath(), dir.resolve("xml"));
		copyTree(new File("redirection_tool").toPath(), dir.resolve("redirection_tool"));
		// Read from the test's own properties folder, then port, module switch and demo switch
		// overwrite the copy in dir.
		Properties main = supplementary.HelpM.properties_load_properties("properties/main.properties", false);
		main.setProperty("port", "" + port);
		main.setProperty("enable_opc_sql_moduls", "" + modules);
		main.setProperty("demo_mode", "" + demo);
		writeProps(main, dir.resolve("properties/main.properties"));
		writeOpcServers(dir.resolve("opc"));
		// Uses the same java binary and class path as the test JVM, points OPC and database at dir
		// and the schema at the sql folder, and passes manual_start to main.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dopc.stub.dir=" + dir.resolve("opc"), "-Dsql.stub.dir=" + dir.resolve("db"), "-Dsql.stub.schema=" + new File("sql").getAbsolutePath(),
				"Server.Server_2", "manual_start");
		// Output and errors go together into out.txt in dir.
		pb.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		return pb.start();
	}

	static void copyTree(Path from, Path to) throws Exception {
		if (!Files.isDirectory(from))
			return;
		// Real path, so the walked paths, which start from it, relativize cleanly.
		from = from.toRealPath();
		try (var walk = Files.walk(from)) {
			// Files.walk lists each folder before its contents, so the target folder exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	/** Connects once the child server listens (no probe connection: each one counts as a client). */
	static SrvKit connect(int port, Process p) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Stops early when the child dies, for example on a port already in use; otherwise retries
		// every 200 ms for up to 30 s.
		while (System.currentTimeMillis() < end && p.isAlive()) {
			try {
				return new SrvKit(port);
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(200);
			}
		}
		return fail("server did not listen on " + port);
	}

	static void kill(Process p) {
		// Descendants are listed and destroyed while the child still runs, then the child itself.
		p.descendants().forEach(ProcessHandle::destroyForcibly);
		p.destroyForcibly();
	}
}
