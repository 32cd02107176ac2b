package Server;

import ForSending.CSMessage;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the messages a client sent, in arrival order, to the server protocol of its connection.
 * The buffer is filled by ClientConnection.queMessageRecieve, which holds the ClientConnection's
 * lock, so messages are taken under that same lock; the protocol runs outside it.
 */
public class MsgRecieverThr implements Runnable {

	private final ClientConnection			client_connection;
	private final LinkedList<CSMessage>	buffer;
	private volatile boolean				running	= true;
	private boolean							woken	= false;

	public MsgRecieverThr(ClientConnection client_connection, LinkedList<CSMessage> buffer) {
		this.client_connection = client_connection;
		this.buffer = buffer;
	}

	@Override
	public void run() {
		while (running) {
			CSMessage msg;
			synchronized (client_connection) {
				msg = buffer.pollFirst();
			}
			if (msg == null) {
				waitForMessage();
				continue;
			}
			try {
				client_connection.serverProtocolProcessClientMessage(msg);
			} catch (Exception ex) {
				Logger.getLogger(MsgRecieverThr.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	private synchronized void waitForMessage() {
		try {
			// a wake-up that came after the empty poll is not waited for
			if (!woken)
				wait(1000);
			woken = false;
		} catch (InterruptedException ex) {
			Logger.getLogger(MsgRecieverThr.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public synchronized void wakeUp() {
		woken = true;
		notify();
	}

	public synchronized void stop() {
		running = false;
		notify();
	}
}
