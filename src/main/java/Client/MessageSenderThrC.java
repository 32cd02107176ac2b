package Client;

import ForSending.CSMessage;

import Interfaces.ClientBasic;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * RUNS IN A CHILD THREAD
 * Sends the queued messages of the client in the order they were queued.
 * The client adds to the buffer under synchronized(buffer) and then calls wakeUp().
 */
public class MessageSenderThrC implements Runnable {

	private final ClientBasic client;
	private final LinkedList<CSMessage> buffer;
	private boolean woken = false;

	public MessageSenderThrC(ClientBasic client, LinkedList<CSMessage> buffer) {
		this.client = client;
		this.buffer = buffer;
	}

	public synchronized void wakeUp() {
		woken = true;
		notify();
	}

	@Override
	public void run() {
		for (;;) {
			CSMessage msg;
			synchronized (buffer) {
				msg = buffer.pollFirst();
			}
			if (msg != null) {
				client.send(msg);
				continue;
			}
			synchronized (this) {
				try {
					// a wakeUp() since the buffer was found empty is not lost
					if (!woken) wait();
					woken = false;
				} catch (InterruptedException ex) {
					Logger.getLogger(MessageSenderThrC.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}

}
