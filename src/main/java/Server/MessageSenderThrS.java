package Server;

import ForSending.CSMessage;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the messages queued for one client to its socket, in queue order. The buffer is filled by
 * ClientConnection.queMessageSend, which holds the ClientConnection's lock, so messages are taken
 * under that same lock; the socket write itself happens outside it.
 */
public class MessageSenderThrS implements Runnable {

	private final ClientConnection			client_connection;
	private final LinkedList<CSMessage>	buffer;
	private volatile boolean				running	= true;
	private boolean							woken	= false;

	public MessageSenderThrS(ClientConnection client_connection, LinkedList<CSMessage> buffer) {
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
				client_connection.send(msg);
			} catch (IOException ex) {
				// the client went away: the connection's reading thread removes it
				Logger.getLogger(MessageSenderThrS.class.getName()).log(Level.SEVERE, null, ex);
				running = false;
			} catch (Exception ex) {
				Logger.getLogger(MessageSenderThrS.class.getName()).log(Level.SEVERE, null, ex);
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
			Logger.getLogger(MessageSenderThrS.class.getName()).log(Level.SEVERE, null, ex);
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
