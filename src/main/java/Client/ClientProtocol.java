/*
 * Hands each server message to the matching client call, one at a time and in order of arrival, on
 * its own thread. Socket code calls queMessageRecieve, which queues the message and wakes run().
 * run() takes messages off the queue and passes them to handleRequest, which chooses a client
 * method or an update step by the command string. During an update, each verification request is
 * answered and counted, and each file that arrives is written and counted. When the last file has
 * been verified and every needed file has arrived, the counters are reset and threads waiting on
 * the client are woken.
 */
package Client;

import RallaTo.SRC;
import RallaTo.CRC;

import ForSending.CSMessage;
import ForSending.UserMessage;

import Interfaces.MyCSMessage;

import Update.ProgressBarB;
import Update.UpdateFileNPM;
import Update.UpdateVerificationFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * RUNS IN A CHILD THREAD!!!
 * THE PROTOCOL BETWEEN SERVER AND CLIENT (NetProcMonitor side)
 * Every message of the server is handed to the matching method of the client.
 */
public class ClientProtocol implements Runnable {

	private final Client_2 client;
	/**
	 * Shared between the caller of queMessageRecieve and the protocol thread, so it is only
	 * touched while holding this object's monitor.
	 */
	private final LinkedList<MyCSMessage> buffer_recieved = new LinkedList<>();

	// update
	private ProgressBarB progress_bar;
	/**
	 * These three counters are only changed on the protocol thread, so they need no lock;
	 * updateDone resets all of them.
	 */
	private int files_to_be_downloaded = 0;
	private int files_downloaded = 0;
	private boolean last_file_verified = false;

	public ClientProtocol(Client_2 client) {
		this.client = client;
		// The thread starts inside the constructor, so messages queued right after construction
		// are already handled.
		Thread thisThr = new Thread(this);
		thisThr.setName("ClientProtocol-Thr");
		thisThr.start();
	}

	/**
	 * Must hold the monitor that run() waits on; notify wakes that single thread. A null message
	 * is dropped without waking it.
	 */
	public synchronized void queMessageRecieve(MyCSMessage msg) {
		if (msg == null) return;
		buffer_recieved.add(msg);
		notify();
	}

	/**
	 * A message with a null command is ignored, and an unknown command is only printed. The object
	 * is cast to the type that the command implies.
	 */
	private void handleRequest(MyCSMessage msg) {
		String commando = msg.getCommando();
		if (commando == null) return;
		Object obj = msg.getObject();

		if (commando.equals(SRC.TAKE_SIGNAL_MAP)) client.takeSignalMap(msg);
		else if (commando.equals(SRC.TAKE_ID)) client.setID((String) obj);
		else if (commando.equals(SRC.RENEW_CLIENT_LIST)) client.updateClientList((String[]) obj);
		else if (commando.equals(CRC.USER_MSG)) {
			UserMessage u_msg = (UserMessage) obj;
			client.processRecievedUserMessage(u_msg.getSenderID(), u_msg.getSenderName(), u_msg.getMessage());
		}
		else if (commando.equals(SRC.TAKE_STEP_NAMES)) client.processStepNamesToStepGraph((ArrayList<String>) obj);
		else if (commando.equals(SRC.TAKE_STATISTICAL_PARAM_X)) client.processParamToGraph(obj);
		else if (commando.equals(SRC.TAKE_FAILURES_FOR_BATCH_X)) client.processFailures(obj);
		else if (commando.equals(SRC.TAKE_MATERIALS)) client.processMaterials(obj);
		else if (commando.equals(SRC.TAKE_RECIPE_TEST_CODES)) client.processTakeRecipeTestCodes(obj);
		else if (commando.equals(SRC.TAKE_RECIPE_TEST_CODES_MANUAL_REQUEST)) client.processTakeRecipeTestCodesManualRequest(obj);
		else if (commando.equals(SRC.NEW_BATCH_ARRIVED)) client.processNewBatchArrived(obj);
		else if (commando.equals(SRC.RECIPE_CHANGED)) client.processRecipeChanged(obj);
		else if (commando.equals(SRC.FILE_UPDATE_VERIFICATION)) processFileUpdateVerification((UpdateVerificationFile) obj);
		else if (commando.equals(SRC.TAKE_UPDATES)) processTakeUpdates((UpdateFileNPM) obj);
		else if (commando.equals(SRC.FILE_MISSING) || commando.equals(SRC.ABORT_UPDATE)) updateDone();
		else if (commando.equals(SRC.COMMANDER_FEEDBACK) || commando.equals(SRC.COMMANDER_REQUEST_RESPONCE)
				|| commando.equals(SRC.NOTIFIER_FEEDBACK) || commando.equals("error")) {
			client.addNotificationMessage("SERVER RESPONCE = " + obj);
		}
		else System.out.println("ClientProtocol: unknown command " + commando);
	}

	// Answers whether the file must be sent: local file missing or older than the server's
	private void processFileUpdateVerification(UpdateVerificationFile file) {
		File local_file = new File(file.fileName);
		// The file is needed if it is missing here or older than the server's copy. For example,
		// local 900 against server 1000 gives true, and equal times give false.
		boolean update_needed = !local_file.exists() || local_file.lastModified() < file.last_modified;

		// The server gets the answer before the local counters change.
		client.send(new CSMessage(SRC.FILE_UPDATE_VERIFICATION, update_needed));

		if (update_needed) files_to_be_downloaded++;
		showProgress(file.file_nr, file.total_nr_files);
		// The message whose file_nr equals total_nr_files ends the verification round.
		if (file.file_nr == file.total_nr_files) {
			last_file_verified = true;
			// If no file was needed, 0 >= 0 holds and the update ends here.
			checkIfUpdateDone();
		}
	}

	private void processTakeUpdates(UpdateFileNPM file) {
		// The file is written to disk before it is counted.
		file.createFileOnLocalMachine();
		files_downloaded++;
		System.out.println("file updated = " + file.getFileName());
		showProgress(file.getFileNr(), file.getTotalNrFiles());
		checkIfUpdateDone();
	}

	private void showProgress(int value, int max) {
		// Created on first use and reused for later updates.
		if (progress_bar == null) progress_bar = new ProgressBarB("Checking for updates..");
		progress_bar.go(value, max);
	}

	private void checkIfUpdateDone() {
		// Both conditions must hold. With 3 files needed and 2 downloaded, the update goes on even
		// after the last verification.
		if (last_file_verified && files_downloaded >= files_to_be_downloaded) updateDone();
	}

	// Wakes the client waiting in Client_2.update()
	private void updateDone() {
		files_to_be_downloaded = 0;
		files_downloaded = 0;
		last_file_verified = false;
		// notifyAll needs the client's monitor, otherwise it throws IllegalMonitorStateException.
		synchronized (client) {
			client.notifyAll();
		}
	}

	public void hideProgressBar() {
		if (progress_bar != null) progress_bar.hideProgressBar();
	}

	@Override
	public void run() {
		while (true) {
			MyCSMessage msg = null;
			synchronized (this) {
				// The thread waits only while the queue is empty. Messages queued meanwhile are
				// taken on the next passes without waiting.
				if (buffer_recieved.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException ex) {
						Logger.getLogger(ClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				msg = buffer_recieved.pollFirst();
			}
			// The message is handled outside the lock, so queMessageRecieve is not blocked while
			// the client works.
			if (msg != null) handleRequest(msg);
		}
	}

}
