package Executor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

//Hides the tray popup once the pointer has stayed off it for CLOSE_AFTER_MS;
//the menu items report the pointer entering and leaving them, a press on an item ends the watch
public class PopUpCloser implements Runnable {

    private static final long CLOSE_AFTER_MS = 1500;
    private final JPopupMenu popup;
    private volatile long last_exit = System.currentTimeMillis();
    private volatile boolean inside = false;
    private volatile boolean running = true;

    public PopUpCloser(JPopupMenu popup) {
        this.popup = popup;
    }

    public void enter(long time) {
        inside = true;
    }

    public void exit(long time) {
        last_exit = time;
        inside = false;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(PopUpCloser.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            if (!inside && System.currentTimeMillis() - last_exit >= CLOSE_AFTER_MS) {
                running = false;
                SwingUtilities.invokeLater(() -> popup.setVisible(false));
            }
        }
    }
}
