/*
 * Builds the server window: a two-column grid of caption and value rows above a scrolling message
 * log. The value labels and the log are static, so they exist once for the class and every window
 * shows those same components. Closing the window hands control to the server's shutDown instead
 * of disposing it.
 */
package Server;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import supplementary.GP;

/**
 * The server's window: status, clients online, message counters and the message log.
 * The labels and the log area are created with the class, so Server_2, ClientConnection, OPCReader
 * and the SQL classes can set them before (or without) any window.
 */
public class ServerGui extends JFrame {

	/**
	 * Shared log; displayMessage appends each line and moves the caret to the end so the scroll
	 * pane follows the newest line.
	 */
	public static final JTextArea	jTextAreaMessages						= new JTextArea();

	public static final JLabel		jLabelStatus							= new JLabel("Stopped");
	public static final JLabel		jLabelOnOfLine							= new JLabel("0");
	public static final JLabel		jLabelSent								= new JLabel("0");
	public static final JLabel		jLabelRecieved							= new JLabel("0");
	public static final JLabel		jLabelBuferSent							= new JLabel("0");
	public static final JLabel		jLabelBuff_recieved						= new JLabel("0");
	public static final JLabel		jLabel_buff_opc_readings				= new JLabel("0");
	public static final JLabel		jLabel_addToEachBuff_Server				= new JLabel("0");
	public static final JLabel		jLabel_addToBuffer_ClientConnection		= new JLabel("0");
	public static final JLabel		jLabel_signal_map_sent					= new JLabel("-");

	private final Server_2			server;

	public ServerGui(Server_2 server) {
		this.server = server;
		setTitle("NPMS Server  " + GP.VERSION_NPMS);
		// Closing does nothing by itself; the listener below passes the request to the server, and
		// the window stays until that code acts.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ServerGui.this.server.shutDown();
			}
		});

		// Zero rows means as many rows as needed, and two columns pair each caption with its
		// value; the gaps are 10 px horizontal and 2 px vertical.
		JPanel info = new JPanel(new GridLayout(0, 2, 10, 2));
		info.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		addRow(info, "Status:", jLabelStatus);
		addRow(info, "Clients online:", jLabelOnOfLine);
		addRow(info, "Messages sent:", jLabelSent);
		addRow(info, "Messages recieved:", jLabelRecieved);
		addRow(info, "Queued for sending:", jLabelBuferSent);
		addRow(info, "Queued recieved:", jLabelBuff_recieved);
		addRow(info, "OPC readings buffer:", jLabel_buff_opc_readings);
		addRow(info, "Readings distributed:", jLabel_addToEachBuff_Server);
		addRow(info, "Maps added to client buffers:", jLabel_addToBuffer_ClientConnection);
		addRow(info, "Last map delivered:", jLabel_signal_map_sent);

		// Only user editing is blocked; displayMessage can still append.
		jTextAreaMessages.setEditable(false);
		JScrollPane scroll = new JScrollPane(jTextAreaMessages);
		scroll.setBorder(BorderFactory.createTitledBorder("Messages"));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(info, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		setSize(560, 520);
		setLocationRelativeTo(null);
	}

	/**
	 * Adds a caption and its value label as the next two cells, which fills exactly one grid row.
	 */
	private static void addRow(JPanel panel, String name, JLabel value) {
		panel.add(new JLabel(name));
		panel.add(value);
	}

	/**
	 * Static, so it works whether or not a window exists.
	 */
	public static void displayMessage(String msg) {
		jTextAreaMessages.append(msg + "\n");
		jTextAreaMessages.setCaretPosition(jTextAreaMessages.getDocument().getLength());
	}
}
