package Update;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import supplementary.GP;

//Progress bar window of an update: head with the title, the bar, foot with "value / max";
//icon, close operation and colours from the GP progress bar settings.
//Shown with the first update of the bar
public class ProgressBarB extends JFrame {

    protected int max = 100;
    private volatile int value = 0;
    private final JProgressBar bar = new JProgressBar();
    private final JLabel foot = new JLabel(" ", SwingConstants.CENTER);

    public ProgressBarB(String title) {
        super(title);
        setDefaultCloseOperation(GP.PROGRESS_BAR_CLOSE_OPERATION);
        setIconImage(new ImageIcon(GP.PROGRESS_BAR_B_IMAGE_PATH).getImage());

        JLabel head = new JLabel(title, SwingConstants.CENTER);
        head.setFont(new Font("Arial", GP.SET_TITLE_SIZE_2 ? Font.BOLD : Font.PLAIN, GP.SET_TITLE_SIZE_1));
        head.setForeground(GP.SET_TITLE_COLOR);
        head.setBackground(GP.SET_HEAD_COLOR);
        head.setOpaque(true);

        foot.setBackground(GP.SET_FOOT_COLOR);
        foot.setOpaque(true);

        bar.setStringPainted(true);

        add(head, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
        add(foot, BorderLayout.SOUTH);
        setSize(420, 130);
        setLocationRelativeTo(null);
    }

    public synchronized void go(int value) {
        go(value, max);
    }

    public synchronized void go(int value, int max) {
        updateBar(value, max);
    }

    public void updateBar(int value, int max) {
        this.max = max;
        this.value = value;
        bar.setMaximum(max);
        bar.setValue(value);
        foot.setText(value + " / " + max);
        if (!isVisible()) {
            setVisible(true);
        }
    }

    //true once the bar has reached its maximum
    public boolean updateReady() {
        return value >= max;
    }

    public void hideProgressBar() {
        setVisible(false);
        dispose();
    }
}
