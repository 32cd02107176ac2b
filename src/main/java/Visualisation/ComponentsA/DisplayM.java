package Visualisation.ComponentsA;

import Client.Consumer;

import Visualisation.ComponentsC.DebuggPanel;

import com.jezhumble.javasysmon.JavaSysMon;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jfree.chart.JFreeChart;

import supplementary.GP;
import supplementary.HelpM;
import supplementary.RestarterAgentTrigger;

//Main display of client side
//Consisted from HEAD (top), BODY_1-N (middle), FOOT (bottom). BODY_1 default,
//other body parts just added to BODY_MAP. Body parts exchanged when
//space-bar pressed
public class DisplayM extends JFrame implements ComponentListener, KeyListener {
     
     private Consumer consumer;

     //width of DisplayM
     private static int ALL_COMP_WIDTH = 1350;

     //height of DisplayM consisted of height of head, body and foot
     private int ALL_COMP_HEIGHT;

     //if resized whole window BODY height is 0.60 of width, HEAD and FOOT heights are 0.08 and 0.13 of BODY height
     private int HEAD_HEIGHT;
     private int BODY_HEIGHT;
     private int FOOT_HEIGHT;

     //proportional coeficients for HEAD BODY and FOOT
     private final double head_coeff = 0.08;
     private final double body_coeff = 0.60;
     private final double foot_coeff = 0.13;

     //dispay height and display height + 7%, in order to be visible whole DisplayM
     private final double frame_coeff = 1.07;

     //color for all components and font for title
     public static final Color COMPONENT_COLOR = new Color(248, 248, 248);
     public static final Font COMPONENT_TITLE_FONT = JFreeChart.DEFAULT_TITLE_FONT;

     //parts of the display
     private JLabel HEAD = new JLabel();
     private JLabel BODY_1 = new JLabel();
     private JLabel BODY_2 = new JLabel();
     private JLabel BODY_3 = new JLabel();
     private JLabel BODY_4 = new JLabel();
     private HashMap<Integer, JLabel> BODY_MAP;
     private JLabel FOOT = new JLabel();

     private int width_prev;

     //graphics for defined part
     private Graphics graphics;

     //number of currently shown BODY_[1..N], changed by space-bar
     private int view = 1;

     /**
      * Used here only for the process id in the title.
      */
     private JavaSysMon monitor = new JavaSysMon();

     //tray icon image, chosen in function "toTray"
     private Image img = null;


     //TRAY
     private PopupMenu popup;
     private MenuItem exit;
     private MenuItem open;
     private SystemTray tray;
     private TrayIcon trayIcon;

     public DisplayM(Consumer consumer) {

          this.consumer = consumer;
          DebuggPanel.main(null);

          initialize();
          initializeBodyMap();
          toTray();
     }

     private void makeVisible() {
          this.setVisible(true);

     }

     private void toTray() {

          // Without tray support there is no tray menu, so this class offers no way to reopen a
          // window closed by DISPOSE_ON_CLOSE.
          if (SystemTray.isSupported()) {
               tray = SystemTray.getSystemTray();

               String company_name = GP.MAIN_PROPERTIES.getProperty("company_name", "na");
               img = Toolkit.getDefaultToolkit().getImage("images/client.png");

               int lineNr = HelpM.Get_Line_Nr_By_LineID(HelpM.LINE_ID_CLIENT_SIDE);

               // Line 20 always gets its own image, and line 10 only for one company_name value.
               // Every other case keeps client.png.
               if (lineNr == 20 || (lineNr == 10 && company_name.equals("compounds"))) {
                    if (lineNr == 20) {
                         img = Toolkit.getDefaultToolkit().getImage("images/20_green.png");
                    } else if (lineNr == 10) {
                         img = Toolkit.getDefaultToolkit().getImage("images/10_green.png");
                    }
               } else if (company_name.equals("federalmogul")) {
               }

               ActionListener actionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                         // Actions from the tray icon itself and from OPEN both reach makeVisible.
                         // Only EXIT leaves, and it stops the restarter agent first when that
                         // agent is in use.
                         if (e.getSource() == exit) {

                              if (RestarterAgentTrigger.RESTARTER_IN_USE) {
                                   RestarterAgentTrigger.terminateRestarterAgent();
                              }

                              System.exit(0);
                         } else if (e.getSource() == open) {
                              makeVisible();
                         }

                         makeVisible();

                    }
               };

               popup = new PopupMenu();
               exit = new MenuItem("EXIT");
               open = new MenuItem("OPEN");

               exit.addActionListener(actionListener);
               open.addActionListener(actionListener);

               popup.add(exit);
               popup.add(open);

               trayIcon = new TrayIcon(img, "NPM Line " + HelpM.Get_Line_Nr_By_LineID(HelpM.LINE_ID_CLIENT_SIDE), popup);

               trayIcon.setImageAutoSize(true);
               trayIcon.addActionListener(actionListener);

               try {
                    tray.add(trayIcon);
               } catch (AWTException e) {
                    // The failure is only printed, and the window keeps running without a tray
                    // icon.
                    System.err.println("TrayIcon could not be added.");
               }
          }
     }

     //Add body parts to map for easily add/remove elements
     private void initializeBodyMap() {
          BODY_MAP = new HashMap();

          BODY_MAP.put(1, BODY_1);
          BODY_MAP.put(2, BODY_2);
          BODY_MAP.put(3, BODY_3);
          BODY_MAP.put(4, BODY_4);
     }

     //Get HashMap aka all body parts
     public HashMap getBodyMap() {
          // Returns the live map, so changes through it affect the panels this frame switches
          // between.
          return BODY_MAP;
     }

     //get consumer reference
     public Consumer getConsumer() {
          return consumer;
     }

     private void initialize() {
          String line_nr = "" + HelpM.Get_Line_Nr_By_LineID(HelpM.LINE_ID_CLIENT_SIDE);

          setTitle("MCPM  Line" + line_nr + "  (pid:" + monitor.currentPid() + ")");

          setIconImage(Toolkit.getDefaultToolkit().getImage("images/client.png"));
          this.addKeyListener(this);

          //closing disposes DisplayM; tray menu can show it again
          this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          //recalculate widths and heights for head body and foot panels
          recalcHeadBodyFootHeights(ALL_COMP_WIDTH);

          this.ALL_COMP_HEIGHT = HEAD_HEIGHT + FOOT_HEIGHT + BODY_HEIGHT;

          //add to DisplayM listner in order to get DisplayM dimensions
          this.addComponentListener(this);

          //grid layout for HEAD, BODY and FOOT panels
          HEAD.setLayout(new GridLayout(1, 0));
          // With rows fixed at 2, GridLayout derives the column count from the number of
          // components, so 3 and 10 are not enforced.
          BODY_1.setLayout(new GridLayout(2, 3));
          BODY_1.setBorder(BorderFactory.createLineBorder(Color.BLACK));

          BODY_2.setLayout(new GridLayout(2, 10));
          BODY_2.setBorder(BorderFactory.createLineBorder(Color.BLACK));

          BODY_3.setLayout(new GridLayout(2, 10));
          BODY_3.setBorder(BorderFactory.createLineBorder(Color.BLACK));
          
          BODY_4.setLayout(new GridLayout(2, 10));
          BODY_4.setBorder(BorderFactory.createLineBorder(Color.BLACK));

          GridLayout gr2 = new GridLayout(2, 0);
          gr2.setVgap(2);
          FOOT.setLayout(gr2);

          //for space between componets FLOW
          FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
          fl.setVgap(2);
          this.setLayout(fl);

          // The first size omits the 1.07 factor (1350 x 979). The factor applies only once a
          // resize event arrives.
          this.setSize(ALL_COMP_WIDTH, ALL_COMP_HEIGHT);
          this.setVisible(true);

          //Center-izing DisplayM on screen
          Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
          // Uses the size set just above, so the frame is centred before any resize event changes
          // it.
          this.setLocation((d.width - this.getSize().width) / 2, (d.height - getSize().height) / 2);
          //set size for HEAD BODY and FOOT panels
          HEAD.setPreferredSize(new Dimension(ALL_COMP_WIDTH, HEAD_HEIGHT));
          BODY_1.setPreferredSize(new Dimension(ALL_COMP_WIDTH, (int) (ALL_COMP_WIDTH * body_coeff)));
          BODY_2.setPreferredSize(new Dimension(ALL_COMP_WIDTH, (int) (ALL_COMP_WIDTH * body_coeff)));

          BODY_3.setPreferredSize(new Dimension(ALL_COMP_WIDTH, (int) (ALL_COMP_WIDTH * body_coeff)));
          BODY_4.setPreferredSize(new Dimension(ALL_COMP_WIDTH, (int) (ALL_COMP_WIDTH * body_coeff)));

          FOOT.setPreferredSize(new Dimension(ALL_COMP_WIDTH, FOOT_HEIGHT));
          //Add all panels to container

          this.add(HEAD);
          this.add(BODY_1);
          this.add(FOOT);
     }

     //Call this method to change view aka apearence of main client
     public void changeToBodyN(int bodynr) {

          JLabel act_body = BODY_MAP.get(bodynr);

          // A body with no components is never shown, and the current one stays. A bodynr outside
          // 1 to 4 gives null here and a NullPointerException.
          if (act_body.getComponentCount() > 0) {

               // Index 1 is the body only because initialize() adds HEAD, BODY_1 and FOOT in that
               // order. Changing that order would swap out the wrong panel.
               this.getContentPane().remove(1);
               this.getContentPane().add(BODY_MAP.get(bodynr), 1);
               graphics = this.getContentPane().getGraphics();
               this.getContentPane().paint(graphics);
               graphics.dispose();
               resize();
          }
     }

     //Refresh after component added
     private void refresh_old() {
          this.getContentPane().validate();
          HEAD.revalidate();
          BODY_1.revalidate();
          BODY_2.revalidate();
          BODY_3.revalidate();
          BODY_4.revalidate();
          FOOT.revalidate();
     }

     //Refresh after component added
     public void refresh() {
          // The one-pixel shrink and restore forces a relayout of newly added components. It stays
          // under the 2-pixel threshold in componentResized, so it never starts a full resize().
          setSize(getWidth() - 1, getHeight() - 1);
          setSize(getWidth() + 1, getHeight() + 1);
     }

     private void resize() {

          //customize                                 1350
          //Resize for Message panel dimensions =>  1350/1500  ->  ~90% => for 1500 panelwidth -> 1350
          this.ALL_COMP_WIDTH = (int) (this.getWidth() * 0.9);

          //recalculate widths and heights for HEAD BODY and FOOT panels
          recalcHeadBodyFootHeights(ALL_COMP_WIDTH);

          //set dimension for whole window (HEAD + FOOT + BODY)
          this.setSize(getWidth(), (int) (ALL_COMP_HEIGHT * frame_coeff));

          //set dimension for all parts
          HEAD.setPreferredSize(new Dimension(ALL_COMP_WIDTH, HEAD_HEIGHT));
          BODY_1.setPreferredSize(new Dimension(ALL_COMP_WIDTH, BODY_HEIGHT));
          BODY_2.setPreferredSize(new Dimension(ALL_COMP_WIDTH, BODY_HEIGHT));
          BODY_3.setPreferredSize(new Dimension(ALL_COMP_WIDTH, BODY_HEIGHT));
          BODY_4.setPreferredSize(new Dimension(ALL_COMP_WIDTH, BODY_HEIGHT));
          FOOT.setPreferredSize(new Dimension(ALL_COMP_WIDTH, FOOT_HEIGHT));

          this.refresh();
     }

     //Calculate heights for HEAD BODY and FOOT parts from all components width
     private void recalcHeadBodyFootHeights(int all_components_width) {
          // Only the width drives the layout. For 1350: body 810, head (int) 64.8 = 64, foot (int)
          // 105.3 = 105, total 979, and after resize() the frame is (int) 1047.53 = 1047 high.
          this.BODY_HEIGHT = (int) (all_components_width * body_coeff);
          this.HEAD_HEIGHT = (int) (this.BODY_HEIGHT * head_coeff);
          this.FOOT_HEIGHT = (int) (this.BODY_HEIGHT * foot_coeff);
          this.ALL_COMP_HEIGHT = BODY_HEIGHT + HEAD_HEIGHT + FOOT_HEIGHT;
     }

     //If component exist in container BODY_1 get component position(place) in container
     //if not exists return -1
     public int getPositionInContainer(Component comp) {
          int pos = -1;
          Component[] components = BODY_1.getComponents();

          // Stops at the first match, unlike the replace methods below.
          for (int i = 0; i < BODY_1.getComponentCount(); i++) {
               //nadji poziciju komponente koju conatiner dodaje
               if (comp.equals(components[i])) {
                    pos = i;
                    break;
               }
          }

          return pos;
     }

     //Replace component at position in BODY_1
     public void refreshComponentInBody1(Component comp, int pos) {
          // pos must be a valid index of BODY_1, so check for the -1 from getPositionInContainer
          // first.
          BODY_1.remove(pos);
          BODY_1.add(comp, pos);
          refresh();
     }

     //Add component to HEAD panel
     public void addToHead(Component comp) {
          HEAD.add(comp);
          refresh();
     }

     //Add components to BODY part
     public void addToBody(Component comp) {
          BODY_1.add(comp);
          refresh();
     }

     //Add components to BODY_[nr] part
     public void addToBodyN(Component comp, int bodyNr) {
          // Unknown body numbers are ignored.
          if (BODY_MAP.get(bodyNr) != null) {
               BODY_MAP.get(bodyNr).add(comp);
               refresh();
          }
     }

     //Replace one component with another, only in BODY1 container!
     public void replacePanelOneComponent(Component comp_to_replace, Component com_replace_with) {
          int pos = 0;
          Component[] components = BODY_1.getComponents();

          // There is no break, so the last match wins. If comp_to_replace is absent, pos stays 0,
          // nothing is removed and the new component goes to the front.
          for (int i = 0; i < BODY_1.getComponentCount(); i++) {
               //nadji poziciju komponente koju conatiner dodaje
               if (comp_to_replace.equals(components[i])) {
                    pos = i;
               }
          }

          BODY_1.remove(comp_to_replace);
          BODY_1.add(com_replace_with, pos);
          refresh();
     }

     //Replace one component with another, in one of BODY_MAP containers
     public void replaceComponentBodyN(Component comp_to_replace, Component com_replace_with, int bodyNr) {
          // Same position rules as in BODY_1. A bodyNr missing from the map leaves body null, and
          // the next line throws.
          JLabel body = BODY_MAP.get(bodyNr);
          int pos = 0;
          Component[] components = body.getComponents();

          for (int i = 0; i < body.getComponentCount(); i++) {
               //nadji poziciju komponente koju conatiner dodaje
               if (comp_to_replace.equals(components[i])) {
                    pos = i;
               }
          }

          body.remove(comp_to_replace);
          body.add(com_replace_with, pos);
          refresh();
     }

     //Remove component from BODY_[nr] part
     public void removeFromBodyN(Component comp, int bodyNr) {
          JLabel body = BODY_MAP.get(bodyNr);
          if (body != null) {
               // Unlike the add methods, this does not call refresh(), so the layout is not redone
               // by this call.
               body.remove(comp);
          }
     }

     //Add components to FOOT part
     public void addToFoot(Component comp) {
          FOOT.add(comp);
          refresh();
     }

     //React When DisplayM is resized
     @Override
     public void componentResized(ComponentEvent e) {

          // width_prev starts at 0, so the first resize event always runs resize(). Width changes
          // of 2 pixels or less, such as the one-pixel nudge in refresh(), skip the full
          // recalculation.
          if (this.width_prev != this.getWidth() && Math.abs(this.getWidth() - this.width_prev) > 2) {
               resize();
               System.out.println("DisplayM resized");
          } else {
               // Both branches set the height from the width, so a user drag can change only the
               // width.
               this.setSize(getWidth(), (int) (ALL_COMP_HEIGHT * frame_coeff));
          }

          width_prev = this.getWidth();
     }

     @Override
     public void componentMoved(ComponentEvent e) {
     }

     @Override
     public void componentShown(ComponentEvent e) {
     }

     @Override
     public void componentHidden(ComponentEvent e) {
     }

     @Override
     public void keyTyped(KeyEvent e) {
     }

     @Override
     public void keyPressed(KeyEvent e) {

          if (e.getKeyCode() == KeyEvent.VK_SPACE) {
               // Cycles 1, 2, 3, 4, 1. view advances even when changeToBodyN skips an empty body,
               // so the next press moves on to the following one.
               if (view >= BODY_MAP.size()) {
                    view = 0;
               }
               view++;
               changeToBodyN(view);
          }

     }

     @Override
     public void keyReleased(KeyEvent e) {
     }

}
