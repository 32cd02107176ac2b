package Commander;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

//Window that lists the server's answers to the commands sent to it, newest last;
//opens with the first answer
public class ShowServerMessages extends JFrame {

    private final JTextArea text_area = new JTextArea(10, 50);

    public ShowServerMessages() {
        super("Server messages");
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        text_area.setEditable(false);
        add(new JScrollPane(text_area), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    public void displayMessage(String msg) {
        SwingUtilities.invokeLater(() -> {
            text_area.append(msg + "\n");
            setVisible(true);
            toFront();
        });
    }
}
