package supplementary;

import javax.swing.Icon;
import javax.swing.JMenuItem;

//Menu item of the tray popup (Open, Exit)
public class JMenuItemB extends JMenuItem {

    public JMenuItemB(String text, Icon icon) {
        super(text, icon);
    }
}
