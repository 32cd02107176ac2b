/*
 * A small window, closed only by code, that shows a centred bold text with the executor icon while
 * the program waits. show_ makes it visible, and hide_ hides it and releases its resources.
 */
package Executor;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import supplementary.GP;

//Small window with a text shown while the executor waits, e.g. "Connecting to server...."
public class LoadingNotification extends JFrame {

    public LoadingNotification(String title, String text) {
        super(title);
        setIconImage(new ImageIcon(GP.EXECUTOR_IMAGE_ICON_PATH).getImage());
        // The user cannot close it; only hide_ ends it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(text, SwingConstants.CENTER);
        label.setFont(new Font("Arial", Font.BOLD, 16));
        label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        add(label, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    public void show_() {
        setVisible(true);
    }

    public void hide_() {
        setVisible(false);
        // After dispose the window has to be shown again through show_, or a new one made.
        dispose();
    }
}
