package Visualisation.ComponentsC;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Small window with the counters of received and sent messages and the list of sent commands.
 * \nThe components are static and exist with the class, so the client can set them before any
 * window is shown.
 */
public class DebuggPanel extends JFrame {

    public static final JLabel jLabelRecieved = new JLabel("0");
    public static final JLabel jLabelSent = new JLabel("0");
    public static final JTextArea jTextArea1 = new JTextArea();

    public DebuggPanel() {
        initComponents();
    }

    private void initComponents() {
        setTitle("Debugg");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel counters = new JPanel(new GridLayout(2, 2));
        counters.add(new JLabel("Recieved:"));
        counters.add(jLabelRecieved);
        counters.add(new JLabel("Sent:"));
        counters.add(jLabelSent);

        jTextArea1.setEditable(false);
        jTextArea1.setFocusable(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(counters, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTextArea1), BorderLayout.CENTER);
        setSize(320, 240);
    }

    public static void main(String[] args) {
        DebuggPanel debugg_panel = new DebuggPanel();
        debugg_panel.setVisible(true);
    }

}
