/*
 * Starts the executor on one thread while a global AWT listener reports every window that opens
 * and disposes each JDialog, so no dialog waits for a user. When the launcher opens, act runs on
 * its own thread. It lists the program buttons, reads the launcher's private popup by reflection
 * and performs the comma-separated act steps in order, printing one line per result. Meanwhile
 * main polls for about a minute and prints the server messages window's texts each time they
 * change. Tests read these lines from the child's out.txt.
 */
package Executor;

import Commander.ShowServerMessages;

import java.awt.*;
import java.awt.event.*;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;
import javax.swing.text.JTextComponent;

// Test child: runs ClientEx.main(args) and plays the user. Prints each window that opens
// ("OPENED class | title | texts") and answers dialogs; on the launcher prints "APPS title | buttons"
// and does the steps of -Dact: hover:B, click:B, mouse:B (mouse click), focus:B, key:N (Ctrl+N through
// the X server to the focused component), tray (tray icons, open the popup, its items, open 3 s later?),
// menu:ITEM, state, wait:MS.
// Prints new text of the server messages window.
public class ExecDriver {
    /**
     * Keeps the stream that System.out held at class load, so printing still reaches it if
     * System.out is replaced later.
     */
    static final PrintStream OUT = System.out;

    public static void main(String[] args) throws Exception {
        // The listener is added before the executor starts, so the first windows' open events are
        // seen; the mask limits it to window events, which makes the cast hold.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> opened((WindowEvent) e), AWTEvent.WINDOW_EVENT_MASK);
        new Thread(() -> ClientEx.main(args)).start();
        String shown = "";
        // 600 rounds 100 ms apart last about one minute; comparing with the last printed text
        // prints each change once.
        for (int i = 0; i < 600; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof ShowServerMessages && w.isShowing() && !texts(w).equals(shown)) OUT.println("SERVER_MESSAGES " + (shown = texts(w)));
    }

    static void opened(WindowEvent e) {
        if (e.getID() != WindowEvent.WINDOW_OPENED) return;
        Window w = e.getWindow();
        String title = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
        OUT.println("OPENED " + w.getClass().getSimpleName() + " | " + title + " | " + texts(w));
        // The dispose is queued on the event thread, so a modal dialog first finishes opening and
        // its caller then continues as if it had been dismissed.
        if (w instanceof JDialog) SwingUtilities.invokeLater(w::dispose);
        if (w instanceof AppChooser) new Thread(() -> act((AppChooser) w)).start();
    }

    static void act(AppChooser ac) {
        try {
            // Gives the launcher time to add its buttons before they are read.
            Thread.sleep(500);
            List<String> apps = new ArrayList<>();
            // JButton_M buttons and buttons with empty text are skipped, so APPS lists the named
            // buttons in depth-first component order.
            for (Component b : all(ac)) if (b instanceof JButton && !(b instanceof JButton_M) && !((JButton) b).getText().isEmpty()) apps.add(((JButton) b).getText());
            OUT.println("APPS " + ac.getTitle() + " | " + String.join(",", apps));
            Field f = AppChooser.class.getDeclaredField("jpopup");
            f.setAccessible(true);
            JPopupMenu popup = (JPopupMenu) f.get(ac);
            for (String step : System.getProperty("act", "").split(",")) {
                // Splits at the first colon: "click:edit_param" gives k "click" and v
                // "edit_param". A step without a colon, such as "tray", gives the whole step to
                // both, and an empty act gives one empty step that matches no branch.
                String k = step.replaceAll(":.*", ""), v = step.replaceAll("^[^:]*:", "");
                JButton b = null;
                // The last button whose text equals v wins; with no match btn stays null, which
                // only the steps that use a button depend on.
                for (Component c : all(ac)) if (c instanceof JButton && ((JButton) c).getText().equals(v)) b = (JButton) c;
                final JButton btn = b;
                if (k.equals("hover")) {
                    // The synthetic enter event is dispatched and waited for, so the text areas
                    // read right after show what the enter handlers set.
                    SwingUtilities.invokeAndWait(() -> btn.dispatchEvent(new MouseEvent(btn, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
                    for (Component c : all(ac)) if (c instanceof JTextArea) OUT.println("INFO " + ((JTextArea) c).getText());
                } else if (k.equals("click")) {
                    // Queued without waiting, so the step loop goes on even if the click handler
                    // blocks the event thread.
                    SwingUtilities.invokeLater(btn::doClick);
                } else if (k.equals("mouse")) {
                    // Unlike doClick this reaches only the button's mouse listeners, with a click
                    // count of 1.
                    SwingUtilities.invokeLater(() -> btn.dispatchEvent(new MouseEvent(btn, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
                } else if (k.equals("tray")) {
                    TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
                    // a right click as X11 sends it: the popup trigger comes with the press, not the release
                    MouseEvent press = new MouseEvent(new JLabel(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 600, 600, 1, true, MouseEvent.BUTTON3);
                    MouseEvent release = new MouseEvent(new JLabel(), MouseEvent.MOUSE_RELEASED, 0, 0, 600, 600, 1, false, MouseEvent.BUTTON3);
                    // The first tray icon's listeners get the press and then the release, each
                    // waited for on the event thread. With no tray icons this throws, and the
                    // trace is printed instead of ACTED.
                    SwingUtilities.invokeAndWait(() -> { for (MouseListener l : icons[0].getMouseListeners()) l.mousePressed(press); });
                    SwingUtilities.invokeAndWait(() -> { for (MouseListener l : icons[0].getMouseListeners()) l.mouseReleased(release); });
                    List<String> items = new ArrayList<>();
                    // Every popup child is cast to JMenuItem, so the items print in popup order.
                    for (Component c : popup.getComponents()) items.add(((JMenuItem) c).getText());
                    OUT.println("TRAY " + icons.length + " POPUP " + popup.isVisible() + " " + String.join(",", items));
                    Thread.sleep(3000);
                    OUT.println("POPUP_AFTER " + popup.isVisible());
                } else if (k.equals("menu")) {
                    // Each item with matching text is clicked later on the event thread.
                    for (Component c : popup.getComponents()) if (((JMenuItem) c).getText().equals(v)) SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
                } else if (k.equals("focus")) {
                    SwingUtilities.invokeAndWait(btn::requestFocus);
                } else if (k.equals("key")) {
                    // The launcher is asked for focus only when nothing in it has focus, so a
                    // button focused by an earlier focus step keeps it and gets the keys.
                    SwingUtilities.invokeAndWait(() -> { ac.toFront(); if (ac.getFocusOwner() == null) ac.requestFocus(); });
                    Thread.sleep(300);
                    Robot r = new Robot();
                    r.setAutoDelay(50);
                    // Robot sends real key events to the focused component: Ctrl down and then the
                    // digit, released in reverse order. For example, key:1 presses VK_0 + 1, the 1
                    // key, so v must be a single digit for the sum to stay among the digit keys.
                    for (int key : new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_0 + Integer.parseInt(v)}) r.keyPress(key);
                    for (int key : new int[] {KeyEvent.VK_0 + Integer.parseInt(v), KeyEvent.VK_CONTROL}) r.keyRelease(key);
                } else if (k.equals("state")) {
                    OUT.println("STATE visible=" + ac.isVisible());
                } else if (k.equals("wait")) {
                    Thread.sleep(Long.parseLong(v));
                }
            }
            OUT.println("ACTED");
        } catch (Exception ex) {
            // On any failure the trace is printed in place of ACTED, so a test waiting for ACTED
            // times out with the trace in its output.
            ex.printStackTrace(OUT);
        }
    }

    /**
     * Depth-first, each parent listed before its children.
     */
    static List<Component> all(Container c) {
        List<Component> l = new ArrayList<>();
        for (Component x : c.getComponents()) {
            l.add(x);
            if (x instanceof Container) l.addAll(all((Container) x));
        }
        return l;
    }

    static String texts(Container c) {
        List<String> l = new ArrayList<>();
        for (Component x : all(c)) {
            if (x instanceof JLabel) l.add(((JLabel) x).getText());
            if (x instanceof JTextComponent) l.add(((JTextComponent) x).getText());
        }
        // List.toString gives the bracketed, comma-separated form seen in OPENED lines, such as
        // "[Connecting to server....]".
        return l.toString();
    }
}
