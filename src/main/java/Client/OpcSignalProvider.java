package Client;

import Interfaces.MyCSMessage;

import java.util.Properties;

/*
 * Keeps the latest signal map (take_signal_map) the server sent, about one a second.
 */
public class OpcSignalProvider {

	private Properties one_sec_signals_map = null;

	public synchronized void takeSignalMap(MyCSMessage msg) {
		one_sec_signals_map = (Properties) msg.getObject();
	}

	// The latest map, null until the first one arrives
	public synchronized Properties getOneSecSignalsMap() {
		return one_sec_signals_map;
	}

}
