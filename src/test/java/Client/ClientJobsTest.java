/*
 * Starts the client once in this JVM against a LoopbackServer and runs ordered tests that share
 * its connection and DisplayM window: registration, meters and body switching, chat, server data
 * with a request, then reconnection. Each test sends messages through conn or simulates input on
 * the Swing thread, then polls the component tree until the expected text or values appear. GP's
 * settings objects are overridden before start and refilled from copies afterwards, and
 * io.properties is restored byte for byte or deleted.
 */
package Client;

import static org.junit.jupiter.api.Assertions.*;

import ForSending.CSMessage;
import ForSending.FailureParam;
import ForSending.MaterialParam;
import ForSending.ParamList;
import ForSending.StatsParam;
import ForSending.UserMessage;

import Visualisation.ComponentsA.ChartPanelM;
import Visualisation.ComponentsA.DisplayM;
import Visualisation.ComponentsC.MyChatPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jfree.chart.plot.MeterPlot;
import org.junit.jupiter.api.*;

import supplementary.GP;

// The client's jobs and its reconnect through Client_2.main("1") in this JVM against a loopback server that stays up
// (the client's give-up path ends the JVM, see ClientChildJvmTest).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
	static LoopbackServer server;
	static LoopbackServer.Conn conn;
	static DisplayM display;
	static final File IO = new File("properties/io.properties");
	static byte[] io_saved;
	/**
	 * The live GP objects themselves; restoreSettings refills them in place with clear and putAll,
	 * so code holding these references sees the original values again.
	 */
	static final Properties[] SETTINGS = {GP.MAIN_PROPERTIES, GP.IO_PROPERTIES, GP.UPDATE_PROPERTIES};
	static final Properties[] saved = new Properties[3];

	@BeforeAll
	static void startClient() throws Exception {
		io_saved = IO.exists() ? Files.readAllBytes(IO.toPath()) : null;
		// Copies are taken before any override, so they hold the values as loaded.
		for (int i = 0; i < 3; i++) (saved[i] = new Properties()).putAll(SETTINGS[i]);
		server = new LoopbackServer();
		GP.MAIN_PROPERTIES.setProperty("netprocmonitor_server_ip", "localhost");
		GP.MAIN_PROPERTIES.setProperty("netprocmonitor_port", "" + server.port());
		GP.IO_PROPERTIES.setProperty("last_user_name", "Tester");
		GP.IO_PROPERTIES.setProperty("last_line_id", "1");
		GP.UPDATE_PROPERTIES.setProperty("update_client", "false");
		java.io.PrintStream err = System.err;
		// The following lines rely on main returning while the client keeps running on its own
		// threads.
		Client_2.main(new String[]{"1"});
		System.setErr(err); // main sends it to err_output.log
		conn = server.next();
		// The first DisplayM among all frames; get throws if main opened none.
		display = (DisplayM) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof DisplayM).findFirst().get();
	}

	@AfterAll
	static void restoreSettings() throws Exception {
		for (int i = 0; i < 3; i++) { SETTINGS[i].clear(); SETTINGS[i].putAll(saved[i]); }
		// Without a saved copy the file did not exist before, so one written during the run is
		// removed.
		if (io_saved != null) Files.write(IO.toPath(), io_saved); else IO.delete();
	}

	static void waitFor(String what, BooleanSupplier cond) throws Exception {
		// Polls every 100 ms for up to 10 s and fails with the label, so slow UI updates need no
		// fixed sleeps.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out: " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first over the containment tree, so nested panels count but separate windows do not.
	 */
	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	static String shownText(Container root) {
		StringBuilder sb = new StringBuilder();
		// Labels first, then text components, one per line; a label with null text adds the word
		// null.
		all(root, JLabel.class).forEach(l -> sb.append(l.getText()).append('\n'));
		all(root, JTextComponent.class).forEach(t -> sb.append(t.getText()).append('\n'));
		return sb.toString();
	}

	static String head() {
		// The first label starting with "Line ", or an empty string, which keeps the waits below
		// polling.
		return all(display.getContentPane(), JLabel.class).stream().map(JLabel::getText)
				.filter(t -> t != null && t.startsWith("Line ")).findFirst().orElse("");
	}

	@Test @Order(1)
	void startRegistersAndOpensTheMonitorWindow() throws Exception {
		// Registration must arrive in this order: line id, then client info, then the first signal
		// map request.
		assertEquals("1", conn.await("set_line_id").getObject());
		assertEquals("netprocmonitor;Tester", conn.await("set_client_info").getObject());
		conn.await("get_signal_map");
		// The title has two spaces around Line10, as in MCPM  Line10  (pid:4711).
		assertTrue(display.getTitle().matches("MCPM  Line10  \\(pid:\\d+\\)"), display.getTitle());
		assertEquals(4, all(display.getContentPane(), ChartPanelM.class).size());
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("Debugg")));
		waitFor("head connected", () -> head().contains("Line 10") && head().contains("Connected"));
	}

	static double meter(String title) {
		// Finds the panel by chart title and reads the meter dataset; a missing title makes
		// getAsDouble throw NoSuchElementException.
		return all(display.getContentPane(), ChartPanelM.class).stream()
				.filter(p -> p.getChart().getTitle().getText().equals(title))
				.mapToDouble(p -> ((MeterPlot) p.getChart().getPlot()).getDataset().getValue().doubleValue()).findFirst().getAsDouble();
	}

	static void space() throws Exception {
		// Dispatched on the Swing thread and waited for, so the body switch is done when space
		// returns.
		SwingUtilities.invokeAndWait(() -> display.dispatchEvent(
				new KeyEvent(display, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
	}

	@Test @Order(2)
	void metersFollowSignalsAndSpaceSwitchesBody() throws Exception {
		Properties map = new Properties();
		map.setProperty("speed_mixer", "42");
		map.setProperty("rampressure_mixer", "350");
		map.setProperty("grease_intern", "7");
		map.setProperty("grease_extern", "75");
		conn.send("take_signal_map", map);
		// line 10 of compounds: pressure comes in 1/100 bar
		waitFor("meters", () -> meter("Speed") == 42 && meter("Ram pressure") == 3.5
				&& meter("Grease intern") == 7 && meter("Grease extern") == 75);

		// Content pane index 1 holds the current body; the same object must come back after a full
		// cycle.
		Container body = (Container) display.getContentPane().getComponent(1);
		space();
		Container body_2 = (Container) display.getContentPane().getComponent(1);
		assertNotSame(body, body_2);
		assertTrue(all(body_2, ChartPanelM.class).isEmpty() && all(body_2, JTextComponent.class).size() == 2);
		space(); space(); space(); // bodies 3 and 4 are empty and skipped
		assertSame(body, display.getContentPane().getComponent(1));
	}

	@Test @Order(3)
	void chatWithAnotherMonitor() throws Exception {
		// The id of this connection is the one the client reports as its own, so the list entry
		// carrying it must be left out.
		String me = conn.id;
		conn.send("renew_client_list", new String[]{me + ";Tester;/127.0.0.1", "99;Bob;/127.0.0.1"});
		JComboBox<?> box = all(display.getContentPane(), JComboBox.class).get(0);
		waitFor("Bob listed without me", () -> box.getItemCount() == 2 && box.getItemAt(1).toString().startsWith("Bob"));
		// Selecting Bob is what opens the chat frame searched for next.
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
		MyChatPanel chat = (MyChatPanel) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof MyChatPanel && f.isShowing()).findFirst().get();
		assertEquals("Chat with Bob", chat.getTitle());

		SwingUtilities.invokeAndWait(() -> {
			all(chat.getContentPane(), JTextField.class).get(0).setText("hello Bob");
			all(chat.getContentPane(), AbstractButton.class).stream().filter(b -> "Send".equals(b.getText())).findFirst().get().doClick();
		});
		// Send must produce a user_msg with sender id, sender name, receiver id and text, in that
		// order.
		UserMessage sent = (UserMessage) conn.await("user_msg").getObject();
		assertEquals(Arrays.asList(me, "Tester", "99", "hello Bob"),
				Arrays.asList(sent.getSenderID(), sent.getSenderName(), sent.getRecieverID(), sent.getMessage()));

		conn.send("user_msg", new UserMessage("99", "Bob", me, "hello Tester"));
		waitFor("answer shown", () -> shownText(chat.getContentPane()).contains("Bob: hello Tester"));
	}

	@Test @Order(4)
	void serverDataIsShownAndParamIsRequested() throws Exception {
		// Seven kinds of data go out; some land on bodies not shown, so the wait also reads every
		// body in getBodyMap.
		conn.send("recipe_changed", "R-100");
		conn.send("new_batch_arrived", "R-100");
		conn.send("take_recipe_test_codes", new ArrayList<>(Arrays.asList("MOONEY-ML", "RHEO-T90")));
		conn.send("take_step_names", new ArrayList<>(Arrays.asList("Mixing", "Dumping")));
		conn.send("take_statistical_param_x", new ParamList(new ArrayList<>(Arrays.asList(
				new StatsParam("12.5", "R-100", "O-1", "7", "2026-12-17 06:00:00", 1))), "feedingStepsDuration"));
		FailureParam failure = new FailureParam("5", 1, "R-100", "O-1", "7", "2026-12-17 06:00:00");
		failure.addFailure("motorStopFailure", "3");
		conn.send("take_failures_batch_x", new ParamList(new ArrayList<>(Arrays.asList(failure))));
		conn.send("take_materials", new ParamList(new ArrayList<>(Arrays.asList(new MaterialParam("LOT-9", "P-1", "d1", "d2")))));
		waitFor("all shown", () -> {
			// the body shown now and the others (space bar)
			String s = shownText(display.getContentPane()) + ((java.util.Map<?, ?>) display.getBodyMap()).values().stream()
					.map(b -> shownText((Container) b)).collect(java.util.stream.Collectors.joining());
			return head().contains("Recipe: R-100") && s.contains("New batch") && s.contains("MOONEY-ML, RHEO-T90")
					&& s.contains("Dumping") && s.contains("value = 12.5") && s.contains("motorStopFailure = 3") && s.contains("LOT-9");
		});

		// Called directly on the consumer; the request goes out as recipe;parameter;count.
		display.getConsumer().send_GetParam("R-100", "feedingStepsDuration", 5);
		assertEquals("R-100;feedingStepsDuration;5", conn.await("get_stats_param_x").getObject());
	}

	@Test @Order(5)
	void reconnectsAndRegistersAgainWhenServerComesBack() throws Exception {
		// Only this connection is closed; the server keeps accepting, so the client's reconnect
		// must show up as a new connection.
		conn.socket.close();
		waitFor("head shows lost connection", () -> head().contains("No connection"));
		LoopbackServer.Conn again = server.next();
		assertEquals("1", again.await("set_line_id").getObject());
		assertEquals("netprocmonitor;Tester", again.await("set_client_info").getObject());
		again.await("get_signal_map");
		waitFor("head connected again", () -> head().endsWith("Connected"));
		// Later users of conn need the live connection.
		conn = again;
	}
}
