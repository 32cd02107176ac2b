package Executor;

import javax.swing.Icon;
import javax.swing.JButton;

//The launcher's Manuals/Info button; its own type tells it apart from the program buttons
public class JButton_M extends JButton {

    public JButton_M(String text, Icon icon) {
        super(text, icon);
    }
}
