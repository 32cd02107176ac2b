/*
 * Shows what the client receives in one window. The Swing components are made in the constructor,
 * so server data that arrives before start() still has somewhere to go. start() lays them out in a
 * DisplayM and starts a thread that, every second, passes the client's latest signal map to each
 * of the four meters. The recieved_ methods turn server objects into lines in the recipe or
 * requested-data areas, and each one also logs a timestamped notification. The client list fills a
 * combo box, and choosing an entry there opens a chat through the client.
 */
package Client;

import RallaTo.CRC;

import ForSending.CSMessage;
import ForSending.FailureParam;
import ForSending.MaterialParam;
import ForSending.ParamList;
import ForSending.StatsParam;

import Interfaces.PanelOneComponent;

import Visualisation.ComponentsA.DisplayM;
import Visualisation.ComponentsB.MyGreaseExternGraph;
import Visualisation.ComponentsB.MyGreaseInternGraph;
import Visualisation.ComponentsB.MyRamPressureGraph;
import Visualisation.ComponentsB.MySpeedGraph;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import supplementary.Clock;
import supplementary.HelpM;

/*
 * Consumer of what the client recieves: builds the display (DisplayM) with the four meters,
 * feeds them the latest signal map once a second and shows what the server sends.
 * HEAD: connection state and recipe, chooser of the other monitors (chat)
 * BODY_1: the meters, BODY_2 (space bar): recipe data and requested data
 * FOOT: last notification and the list of notifications
 */
public class Consumer implements Runnable {

	private final Client_2 client;
	/**
	 * Null until start() is called.
	 */
	private DisplayM display;
	/**
	 * Filled in start() before the feeding thread begins; run() only reads it.
	 */
	private final ArrayList<PanelOneComponent> graphs = new ArrayList<>();

	// the components exist before start(), the server may send before the display is built
	private final JLabel head_info_label = new JLabel("", SwingConstants.CENTER);
	private final JComboBox<String> clients_box = new JComboBox<>();
	/**
	 * Entry i belongs to combo item i + 1, because item 0 is the prompt.
	 */
	private final ArrayList<String[]> clients = new ArrayList<>();
	/**
	 * Refilling the combo changes its selection, which fires action events; while this flag is
	 * true the listener ignores them.
	 */
	private boolean clients_box_filling = false;
	private final JTextArea recipe_data_area = new JTextArea();
	private final JTextArea requested_data_area = new JTextArea();
	private final JLabel last_message_label = new JLabel();
	private final JTextArea notifications_area = new JTextArea();

	/**
	 * Any value other than 1 is shown as no connection.
	 */
	private int head_message_type = 1; // 1 = connected, 2 = no connection
	private String recipe = "-";

	public Consumer(Client_2 client) {
		this.client = client;
		initComponents();
	}

	private void initComponents() {
		// Without this the JLabel does not paint its background colour.
		head_info_label.setOpaque(true);
		head_info_label.setFont(new Font("SansSerif", Font.BOLD, 18));
		refreshHeadInfoLabel();

		clients_box.setFocusable(false);
		clients_box.addItem("Chat with ...");
		clients_box.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = clients_box.getSelectedIndex();
				// An index of 0 (the prompt) or -1 (no selection) does nothing.
				if (clients_box_filling || index < 1) return;
				String[] chosen = clients.get(index - 1);
				// Resetting to the prompt fires the listener again, but that call returns at index
				// 0.
				clients_box.setSelectedIndex(0);
				// Passes the first two fields of the entry, which recieved_updateClientsList
				// stores as id and name.
				client.processSendUserMessage(chosen[0], chosen[1]);
			}
		});

		for (JTextArea area : new JTextArea[]{recipe_data_area, requested_data_area, notifications_area}) {
			area.setEditable(false);
			area.setFocusable(false);
		}
		last_message_label.setFont(new Font("SansSerif", Font.BOLD, 14));
	}

	public void start() {
		display = new DisplayM(this);

		display.addToHead(head_info_label);
		display.addToHead(clients_box);

		// This order sets the order of the meters in the body and the order in which run() feeds
		// them.
		graphs.add(createSpeedGraph());
		graphs.add(createPressureGraph());
		graphs.add(createGreaseInternGraph());
		graphs.add(createGreaseExternGraph());
		for (PanelOneComponent graph : graphs) {
			display.addToBody(graph.getGraph());
		}

		// The number 2 selects BODY_2, the part shown with the space bar.
		display.addToBodyN(titled(recipe_data_area, "Recipe"), 2);
		display.addToBodyN(titled(requested_data_area, "Requested data"), 2);

		display.addToFoot(last_message_label);
		JScrollPane notifications = new JScrollPane(notifications_area);
		notifications.setFocusable(false);
		display.addToFoot(notifications);

		// The thread starts only after graphs is full, so run() sees all four meters.
		Thread thisThr = new Thread(this);
		thisThr.setName("Consumer-Thr");
		thisThr.start();
	}

	private JScrollPane titled(JTextArea area, String title) {
		JScrollPane scroll = new JScrollPane(area);
		scroll.setBorder(BorderFactory.createTitledBorder(title));
		scroll.setFocusable(false);
		return scroll;
	}

	// The meters, named as their getCreateMethodName() returns
	public PanelOneComponent createSpeedGraph() {
		return new MySpeedGraph("Speed", DisplayM.COMPONENT_COLOR, DisplayM.COMPONENT_TITLE_FONT);
	}

	public PanelOneComponent createPressureGraph() {
		return new MyRamPressureGraph("Ram pressure", DisplayM.COMPONENT_COLOR, DisplayM.COMPONENT_TITLE_FONT);
	}

	public PanelOneComponent createGreaseInternGraph() {
		return new MyGreaseInternGraph("Grease intern", DisplayM.COMPONENT_COLOR, DisplayM.COMPONENT_TITLE_FONT);
	}

	public PanelOneComponent createGreaseExternGraph() {
		return new MyGreaseExternGraph("Grease extern", DisplayM.COMPONENT_COLOR, DisplayM.COMPONENT_TITLE_FONT);
	}

	// Feeds the meters the latest signal map about once a second
	@Override
	public void run() {
		for (;;) {
			// This is null until the first map arrives; after that, the same map is passed again
			// every second until a new one replaces it.
			Properties signal_map = client.getOneSecSignalsMap();
			if (signal_map != null) {
				for (PanelOneComponent graph : graphs) {
					graph.go(signal_map);
				}
			}
			try {
				// The one-second pause comes after the meters are fed, so one round takes slightly
				// more than a second.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logger.getLogger(Consumer.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	// 1 = connected, 2 = no connection
	public void setMessageTypeForMyHeadInfoLabel(int type) {
		head_message_type = type;
		refreshHeadInfoLabel();
		addNotificationMessage(type == 1 ? "Connected to server" : "No connection to server");
	}

	private void refreshHeadInfoLabel() {
		String state = head_message_type == 1 ? "Connected" : "No connection to server";
		// For example, type 2 and recipe R5 give "Line <nr>  |  Recipe: R5  |  No connection to
		// server" on a red background.
		head_info_label.setText("Line " + HelpM.Get_Line_Nr_By_LineID() + "  |  Recipe: " + recipe + "  |  " + state);
		head_info_label.setBackground(head_message_type == 1 ? new Color(170, 230, 170) : new Color(240, 120, 120));
	}

	public void addNotificationMessage(String msg) {
		// The label keeps only the newest line; the text area keeps every line.
		String line = Clock.get_proper_date_and_time_default_format() + "  " + msg;
		last_message_label.setText(line);
		notifications_area.append(line + "\n");
		// Moving the caret to the end scrolls the area to the newest line.
		notifications_area.setCaretPosition(notifications_area.getDocument().getLength());
	}

	public void recieved_updateClientsList(String[] client_arr, String me_name) {
		// entries "id;name;address", the own entry left out
		clients_box_filling = true;
		clients.clear();
		clients_box.removeAllItems();
		clients_box.addItem("Chat with ...");
		for (String entry : client_arr) {
			String[] arr = entry.split(";");
			// The entry whose id equals this client's id is skipped.
			if (arr[0].equals(client.getID())) continue;
			clients.add(arr);
			// The address part is optional; a missing one shows as "name ()".
			clients_box.addItem(arr[1] + " (" + (arr.length > 2 ? arr[2] : "") + ")");
		}
		clients_box_filling = false;
		// The count adds one for this monitor; three other entries show 4.
		addNotificationMessage("Monitors online: " + (clients.size() + 1));
	}

	public void recieved_processRecipeChanged(Object obj) {
		// String concatenation turns a null into the text "null".
		recipe = "" + obj;
		refreshHeadInfoLabel();
		addNotificationMessage("Recipe changed: " + recipe);
		recipe_data_area.append("Recipe: " + recipe + "\n");
	}

	public void recieved_newBatchArrived(Object obj) {
		addNotificationMessage("New batch arrived, recipe: " + obj);
		recipe_data_area.append("New batch of recipe " + obj + "\n");
	}

	public void recieved_processTakeRecipeTestCodes(Object obj) {
		addNotificationMessage("Recipe test codes: " + listToText(obj));
		recipe_data_area.append("Test codes: " + listToText(obj) + "\n");
	}

	public void recieved_takeRecipeTestCodesManualRequest(Object obj) {
		addNotificationMessage("Test codes (requested): " + listToText(obj));
		requested_data_area.append("Test codes: " + listToText(obj) + "\n");
	}

	public void recieved_setStepNamesForStepGraph(ArrayList<String> step_names) {
		addNotificationMessage("Step names: " + listToText(step_names));
		StringBuilder sb = new StringBuilder("Step names:\n");
		if (step_names != null) {
			for (int i = 0; i < step_names.size(); i++) {
				// Steps are numbered from 1, so ["mix","cool"] gives "1. mix" and "2. cool".
				sb.append("  ").append(i + 1).append(". ").append(step_names.get(i)).append("\n");
			}
		}
		recipe_data_area.append(sb.toString());
	}

	// ParamList of StatsParam (a single value when the database could not be asked)
	public void recieved_processSetParamForGraph(Object obj) {
		// Anything that is not a ParamList is printed as it is.
		if (!(obj instanceof ParamList)) {
			addNotificationMessage("Parameter value: " + obj);
			requested_data_area.append("Parameter value: " + obj + "\n");
			return;
		}
		ParamList param_list = (ParamList) obj;
		StringBuilder sb = new StringBuilder("Parameter " + param_list.getParam() + ":\n");
		for (Object o : param_list.getList()) {
			// Every element must be a StatsParam, or the cast throws.
			StatsParam sp = (StatsParam) o;
			sb.append("  ").append(sp.getDate()).append("  recipe ").append(sp.getRecipe()).append("  order ").append(sp.getOrder())
					.append("  batch ").append(sp.getBatch()).append("  mode ").append(sp.getMode()).append("  value = ").append(sp.getValue()).append("\n");
		}
		addNotificationMessage("Parameter " + param_list.getParam() + ": " + param_list.getList().size() + " values");
		requested_data_area.append(sb.toString());
	}

	// ParamList of FailureParam or of MaterialParam
	public void recieved_Failures_Materials_Data(Object obj) {
		if (!(obj instanceof ParamList)) {
			addNotificationMessage("No data recieved");
			return;
		}
		ArrayList<Object> list = ((ParamList) obj).getList();
		StringBuilder sb = new StringBuilder();
		// The kind stays "Records" for an empty list or for unknown elements; otherwise it comes
		// from the last FailureParam or MaterialParam seen.
		String kind = "Records";
		for (Object o : list) {
			if (o instanceof FailureParam) {
				kind = "Failures";
				FailureParam fp = (FailureParam) o;
				sb.append("  ").append(fp.getDate()).append("  recipe ").append(fp.getRecipe()).append("  order ").append(fp.getOrder())
						.append("  batch ").append(fp.getBatch()).append(":");
				// The failures are listed in the order they were added.
				for (Map.Entry<String, String> failure : fp.getFailures().entrySet()) {
					sb.append("  ").append(failure.getKey()).append(" = ").append(failure.getValue());
				}
				sb.append("\n");
			} else if (o instanceof MaterialParam) {
				kind = "Materials";
				MaterialParam mp = (MaterialParam) o;
				sb.append("  lot ").append(mp.getLot()).append("  part ").append(mp.getPart())
						.append("  recieved ").append(mp.getDateRecieve()).append("  scanned ").append(mp.getDateScan()).append("\n");
			}
		}
		addNotificationMessage(kind + ": " + list.size() + " records");
		requested_data_area.append(kind + ":\n" + sb);
	}

	private String listToText(Object obj) {
		// A null list is shown as "none"; anything else must be a list of strings.
		if (obj == null) return "none";
		return String.join(", ", (ArrayList<String>) obj);
	}

	// Asks the server for the last n values of a parameter of a recipe
	public void send_GetParam(String recipe, String param, int n) {
		// The request is one string joined by semicolons, for example "R5;temp;10".
		client.queMessageSend(new CSMessage(CRC.GET_STATISTICAL_PARAM_X, recipe + ";" + param + ";" + n));
	}

}
