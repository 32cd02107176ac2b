package Visualisation.ComponentsC;

import javax.swing.JOptionPane;

import supplementary.HelpM;

/**
 * Dialog to choose the line the client monitors. The lines are those of main.properties
 * (line ids 1..n, each with its line number).
 */
public class LineChoser {

    // Shows the lines and returns the id of the chosen one
    public int go() {
        int ammount_of_lines = HelpM.getAmmountOfLines();
        String[] lines = new String[ammount_of_lines];
        for (int id = 1; id <= ammount_of_lines; id++) {
            lines[id - 1] = "Line " + HelpM.Get_Line_Nr_By_LineID(id);
        }

        Object choice = JOptionPane.showInputDialog(null, "Please choose the line", "Line",
                JOptionPane.QUESTION_MESSAGE, null, lines, ammount_of_lines > 0 ? lines[0] : null);

        // Closing the dialog without a choice takes the first line
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(choice)) {
                return i + 1;
            }
        }
        return 1;
    }

}
