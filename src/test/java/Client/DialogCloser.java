package Client;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

// Child JVM main for tests: runs Client_2.main(args); every message dialog that shows is written to
// dialog.txt and closed (like pressing OK), so paths that end in System.exit can run to their end.
public class DialogCloser {
	public static void main(String[] args) throws Exception {
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (java.awt.Component c : ((JDialog) w).getContentPane().getComponents()) {
							if (c instanceof JOptionPane) {
								try {
									Files.writeString(Paths.get("dialog.txt"), ((JOptionPane) c).getMessage() + "\n",
											StandardOpenOption.CREATE, StandardOpenOption.APPEND);
								} catch (Exception ignored) { }
							}
						}
						w.dispose();
					}
				}
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
		Client_2.main(args);
	}
}
