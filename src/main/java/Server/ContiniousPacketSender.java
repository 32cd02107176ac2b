package Server;

import ForSending.CSMessage;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * About once a second sends the client the next one-second signal map of the connection's buffer
 * for its client type (netprocmonitor, recorder or opc_rec_extruder), as take_signal_map. A second
 * without a buffered map sends nothing. Not a Thread subclass: Thread.stop is final.
 */
public class ContiniousPacketSender implements Runnable {

	private final ClientConnection	client_connection;
	private volatile boolean		running	= false;
	private Thread					thread;

	public ContiniousPacketSender(ClientConnection client_connection) {
		this.client_connection = client_connection;
	}

	public void start() {
		running = true;
		thread = new Thread(this);
		thread.setName("ContiniousPacketSender-Thr-ClientID " + client_connection.getClientID());
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		notify();
	}

	@Override
	public void run() {
		while (running) {
			try {
				Properties map = nextMap();
				if (map != null) {
					client_connection.queMessageSend(new CSMessage("take_signal_map", map));
				}
			} catch (Exception ex) {
				Logger.getLogger(ContiniousPacketSender.class.getName()).log(Level.SEVERE, null, ex);
			}
			pause();
		}
	}

	private Properties nextMap() {
		String client_type = client_connection.getClientType();
		if ("netprocmonitor".equals(client_type)) {
			return client_connection.getOneSecSignalsMapNpmc();
		} else if ("recorder".equals(client_type)) {
			return client_connection.getOneSecSignalsMapRecorder();
		} else if ("opc_rec_extruder".equals(client_type)) {
			return client_connection.getOneSecSignalMapOPCRecExtruder();
		}
		return null;
	}

	private synchronized void pause() {
		try {
			if (running)
				wait(1000);
		} catch (InterruptedException ex) {
			Logger.getLogger(ContiniousPacketSender.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
