/*
 * Accepts loopback connections on a daemon thread and queues each one as a Conn, which tests take
 * in arrival order with next(). Each Conn reads CSMessage objects into its in queue on its own
 * daemon thread. It answers set_client_info by registering the client before queueing that
 * message, and tests pick messages out with await(cmd). The monitors list and next_id are shared
 * by all connections and changed only under the server's lock, so ids stay unique across
 * connections.
 */
package Client;

import ForSending.CSMessage;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Tiny server on a free loopback port that speaks CSMessage like Server_2 (one stream object per message);
// answers set_client_info "netprocmonitor;NAME" with take_id and renew_client_list, like the server.
class LoopbackServer {
	final ServerSocket server_socket;
	final BlockingQueue<Conn> conns = new LinkedBlockingQueue<>();
	private final ArrayList<String> monitors = new ArrayList<>();
	private int next_id = 1;

	LoopbackServer() throws Exception {
		// Port 0 lets the system choose a free port, which port() reports; a backlog of 50 holds
		// pending connections until the accept loop takes them.
		server_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) conns.add(new Conn(server_socket.accept()));
		});
	}

	int port() { return server_socket.getLocalPort(); }

	Conn next() throws Exception {
		Conn c = conns.poll(20, TimeUnit.SECONDS);
		if (c == null) throw new AssertionError("client did not connect");
		return c;
	}

	static void daemon(ThrowingRunnable r) {
		Thread t = new Thread(() -> { try { r.run(); } catch (Exception ignored) { } });
		t.setDaemon(true);
		t.start();
	}

	interface ThrowingRunnable { void run() throws Exception; }

	class Conn {
		final Socket socket;
		final BlockingQueue<CSMessage> in = new LinkedBlockingQueue<>();
		String id;

		Conn(Socket socket) {
			this.socket = socket;
			daemon(() -> {
				while (true) {
					// A new ObjectInputStream for each message matches a sender that opens a new
					// ObjectOutputStream per message, as send does, because each stream starts
					// with its own header. A closed socket throws, which ends the loop, and daemon
					// swallows the exception.
					CSMessage m = (CSMessage) new ObjectInputStream(socket.getInputStream()).readObject();
					if (m.getCommando().equals("set_client_info")) register((String) m.getObject());
					in.add(m);
				}
			});
		}

		private void register(String info) throws Exception {
			synchronized (LoopbackServer.this) {
				// The id is set once per connection, so a repeated registration reuses it. The
				// entry joins the id, the part after the first ';' of info, and the peer address;
				// info without ';' throws and stops this reader.
				if (id == null) id = "" + next_id++;
				String entry = id + ";" + info.split(";")[1] + ";" + socket.getInetAddress();
				if (!monitors.contains(entry)) monitors.add(entry);
				send("take_id", id);
				send("renew_client_list", monitors.toArray(new String[0]));
			}
		}

		/**
		 * Locking the Conn keeps two senders from interleaving one stream's header with another's
		 * object.
		 */
		synchronized void send(String cmd, Object obj) throws Exception {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new CSMessage(cmd, obj));
			out.flush();
		}

		// next message with this command (others skipped), within 15 s
		CSMessage await(String cmd) throws Exception {
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				CSMessage m = in.poll(200, TimeUnit.MILLISECONDS);
				// Messages with other commands are taken off the queue and not put back, so a
				// later await cannot find them.
				if (m != null && m.getCommando().equals(cmd)) return m;
			}
			throw new AssertionError("no " + cmd);
		}
	}
}
