/*
 * Chat window for one conversation. Sent and received lines share one read-only area, each
 * prefixed with the speaker's name. Pressing Enter in the field and clicking Send both reach
 * actionPerformed, which queues a USER_MSG carrying a UserMessage from this monitor to the other
 * one, then echoes the text locally. The client calls addMessageRecieve for incoming text and the
 * no-argument setVisible to bring the window up.
 */
package Visualisation.ComponentsC;

import Client.Client_2;

import ForSending.CSMessage;
import ForSending.UserMessage;

import RallaTo.CRC;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Chat window with one other monitor (id, name). Closing it only hides it, the client keeps
 * it for the next messages.
 */
public class MyChatPanel extends JFrame implements ActionListener {

    private final Client_2 client;
    /**
     * The other monitor's id becomes the receiver id of every sent message, and its name heads
     * received lines and the title.
     */
    private final String id;
    private final String name;
    private final String me_name;
    private final String me_id;

    private final JTextArea jTextAreaMessages = new JTextArea();
    private final JTextField jTextFieldMessage = new JTextField();
    private final JButton jButtonSend = new JButton("Send");

    public MyChatPanel(Client_2 client, String id, String name, String me_name, String me_id) {
        this.client = client;
        this.id = id;
        this.name = name;
        this.me_name = me_name;
        this.me_id = me_id;
        initComponents();
    }

    private void initComponents() {
        setTitle("Chat with " + name);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        jTextAreaMessages.setEditable(false);
        jTextAreaMessages.setLineWrap(true);

        jTextFieldMessage.addActionListener(this);
        jButtonSend.addActionListener(this);

        JPanel south = new JPanel(new BorderLayout());
        south.add(jTextFieldMessage, BorderLayout.CENTER);
        south.add(jButtonSend, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(jTextAreaMessages), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(400, 300);
        setLocationRelativeTo(null);
    }

    // Message from the other monitor
    public void addMessageRecieve(String msg) {
        jTextAreaMessages.append(name + ": " + msg + "\n");
    }

    /**
     * No-argument overload: shows the window and raises it above others, so a hidden or covered
     * window comes forward.
     */
    public void setVisible() {
        setVisible(true);
        toFront();
    }

    // Sends the typed text to the other monitor
    @Override
    public void actionPerformed(ActionEvent e) {
        String text = jTextFieldMessage.getText();
        // An empty field sends nothing, but whitespace-only text is still sent, because isEmpty
        // does not trim.
        if (text.isEmpty()) {
            return;
        }
        client.queMessageSend(new CSMessage(CRC.USER_MSG, new UserMessage(me_id, me_name, id, text)));
        // The text is echoed as soon as it is queued, without waiting for any reply.
        jTextAreaMessages.append(me_name + ": " + text + "\n");
        jTextFieldMessage.setText("");
    }

}
