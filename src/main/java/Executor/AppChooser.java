/*
 * Presents a launcher window and a system-tray menu for the programs found under the working
 * directory, and hands the user's choice to a ClientEx. The constructor sets up the tray icon and
 * its popup. chooseAppToRun then scans the directory tree for .exe and .bat files, moves priority
 * names to the front and builds one button per file, adding each to the tray popup as well.
 * apps_list is the shared state read by the sizing, layout and button code, so it must be filled
 * and ordered before buildComponent runs. Hovering shows per-app text, and Ctrl+1 or Ctrl+2 queue
 * messages through the client.
 */
package Executor;

import ForSending.CSMessage;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

import supplementary.GP;
import supplementary.HelpM;
import supplementary.JMenuItemB;

/**
 * Acts as its own action, mouse and key listener for the app buttons, the info button, the tray
 * icon and the popup items, so each callback first sorts events by source type.
 */
public class AppChooser extends JFrame implements ActionListener, MouseListener, KeyListener {
    private TrayIcon trayIcon;
    private SystemTray tray;
    private Image image;
    private JPopupMenu jpopup;
    /**
     * Replaced by a new PopUpCloser on every popup opening. The item listeners read this field at
     * event time, so they always talk to the newest closer.
     */
    private PopUpCloser closer;
    private JMenuItemB exit;
    private JMenuItemB open;
    private String company_name;
    /**
     * Holds bare file names with their extension, not paths. placeImportantAppsFirst swaps in a
     * new list object, so no other code should keep a reference to the old one.
     */
    private ArrayList<String> apps_list = new ArrayList<>();
    /**
     * Grows by one entry per button that addButtons creates. rebuild scans it to drop buttons
     * whose text matches the deprecated names file.
     */
    private ArrayList<JButton> btn_list = new ArrayList<>();
    /**
     * Receives the chosen launch name and is also the monitor that actionPerformed notifies after
     * a button click.
     */
    private final ClientEx client;
    private Font EXIT_BTN_FONT = new Font("Arial", Font.BOLD, 14);
    private Font BTN_FONT = new Font("Arial", Font.BOLD, 20);
    private Font TEX_AREA_FONT = new Font("Arial", Font.PLAIN, 16);
    /**
     * Set by the constructor to the caller's title followed by three spaces and the executor
     * version, and applied to the frame in buildComponent.
     */
    private String title = "";
    // AppChooser GUI Components
    private JPanel APPS_PANEL;
    private JPanel INFO_PANEL;
    /**
     * Shows the Info text for whichever button the pointer is over, and is cleared when the
     * pointer leaves.
     */
    private JTextArea INFO_PANEL_TEXT_AREA;
    // --------------------------
    // APP GUI settings
    private static final int MAIN_CONTAINER_HEIGHT = 480;
    /**
     * Fraction of the frame width given to both panels, so a 900 pixel frame yields 882 pixel wide
     * panels.
     */
    private static final double COMP_WIDTH_COEFF = 0.98;
    private static final Border COMP_BORDER = BorderFactory.createRaisedBevelBorder();
    // ------------------------
    private JButton last_pointed_btn;
    // other --------------------
    private boolean one_time = false; // display alarm in tray only once during executor runtime

    /**
     * Only prepares the tray. The window itself is not built until chooseAppToRun is called.
     */
    public AppChooser(String company_name, ClientEx client, String title) {
        super();
        this.company_name = company_name;
        this.client = client;
        this.title = title + "   " + GP.VERSION_EXECUTOR;
        // Must run before toTray, which adds items to the popup and icon created here.
        enableJMenuItem();
        toTray();
    }

    public void show_gui(boolean b) {
        setVisible(b);
    }
    
    /**
     * Creates the popup menu even when there is no tray support, because rebuild and add_to_tray
     * use it. The TrayIcon is created only when a tray exists.
     */
    private void enableJMenuItem(){
        image = new ImageIcon("executor/progress_bar_icon.png").getImage();
        jpopup = new JPopupMenu();
        if (!SystemTray.isSupported()) { return; } // no tray on this desktop: new TrayIcon would throw
        trayIcon = new TrayIcon(image, "MCLauncher");
        
        // set act listener
        trayIcon.addMouseListener(new MouseAdapter(){
            // Forwards to mouseReleased so the popup opens on whichever event the platform flags
            // as the trigger.
            @Override
            public void mousePressed(MouseEvent e){ // the popup trigger comes with the press on Linux/X11
                mouseReleased(e);
            }
            @Override
            public void mouseReleased(MouseEvent e){
                if (e.isPopupTrigger()){
                    // The popup is shown without a parent component, so it is made its own invoker
                    // before being shown.
                    jpopup.setInvoker(jpopup);
                    jpopup.setVisible(true);
                    // Width is fixed at 150 pixels. The height comes from the popup's current
                    // items.
                    jpopup.setPopupSize(150,jpopup.getHeight());

                    // Called on every opening. enableJMenuItems wires the items only the first
                    // time, but it starts a new closer thread each time.
                    Object[] menu_items = jpopup.getSubElements();
                    enableJMenuItems(menu_items);
                    System.out.println("w: " + jpopup.getWidth() + "  h: " + jpopup.getHeight());
                    // Places the popup up and to the left of the click, with its right part near
                    // the pointer and its bottom 10 pixels above it.
                    jpopup.setLocation(e.getX() - 140, e.getY() - (jpopup.getHeight()+10));
                }
            }
        });
    }
    
    /**
     * The layout check is a one-time guard: the first call attaches listeners and then switches
     * the popup to a GridLayout, so later calls skip the loop.
     */
    private void enableJMenuItems(Object[] menu_items){
        // With the tray disabled, neither listeners nor a closer thread are set up.
        if(!GP.EXECUTOR_TRAY_ENABLED){ return;}
        if(!(jpopup.getLayout() instanceof GridLayout)){
            int m_items = 0;
            for(Object object:menu_items){
                if(object instanceof JMenuItem){
                    m_items++;
                    JMenuItem item = (JMenuItem)object;
                    item.addActionListener(this);
                    item.addMouseListener(new MouseAdapter(){
                        public void mouseExited(MouseEvent e) {
                            closer.exit(System.currentTimeMillis());
                        }

                        public void mouseEntered(MouseEvent e) {
                            closer.enter(System.currentTimeMillis());
                        }

                        public void mousePressed(MouseEvent e) {
                            closer.stop();
                        }
                    });
                }
            }
            // One row per counted menu item with a 20 pixel horizontal gap, e.g. Exit, Open and
            // three apps give five rows.
            jpopup.setLayout(new GridLayout(m_items, 1, 20, 0));
        }
        // Created after the listeners are attached, which works because those listeners look up
        // closer only when a mouse event arrives.
        closer = new PopUpCloser(jpopup);
        Thread closerThread = new Thread(closer);
        closerThread.start();
    }

    /**
     * Adds Exit and Open to the popup and registers the icon with the system tray. The app entries
     * are appended later by add_to_tray, so Exit and Open come first.
     */
    private void toTray() {
        if(!GP.EXECUTOR_TRAY_ENABLED){ return;}
        // The GP flag and tray support are both required. Without tray support, trayIcon stays
        // null and display_tray_message is never reached.
        if (SystemTray.isSupported()) {

            tray = SystemTray.getSystemTray();
            /*Apply the popupmenu to the trayicon*/
            open = new JMenuItemB("Open", scaleImageIcon(new ImageIcon(GP.OPEN_ICON)));
            open.setFont(EXIT_BTN_FONT);
            open.addActionListener(this);
            
            exit = new JMenuItemB("Exit", scaleImageIcon(new ImageIcon(GP.EXIT_ICON)));
            exit.setFont(EXIT_BTN_FONT);
            exit.addActionListener(this);
            // Exit is added before Open, so it is the topmost popup entry.
            jpopup.add(exit);
            jpopup.add(open);
            
            trayIcon.setImageAutoSize(true);
            // Action events from the icon itself reach actionPerformed with the TrayIcon as
            // source, which makes the window visible.
            trayIcon.addActionListener(this);
            
            try {
                tray.add(trayIcon);
                display_tray_message("Note", "MCLauncher is in tray");
            } catch (AWTException e) {
                System.err.println("TrayIcon could not be added.");
            }

        }

    }

    /**
     * Receives the button label with ".exe" already stripped, and must rebuild the file name to
     * find a custom icon.
     */
    private void add_to_tray(String program_name) {
        JMenuItem item = new JMenuItem(program_name);
        item.addActionListener(this);
        // Nothing is added when the popup does not exist.
        if(jpopup != null) {
            // Spaces become underscores because the icon lookups are keyed that way, e.g. "My
            // Tool" is looked up as "My_Tool".
            ImageIcon icon = new ImageIcon(HelpM.executor_define_initial_icon(program_name.replace(" ", "_")));
            GP.FILL_EXECUTOR_ICON_MAP();
            // The extension is appended so the key matches the EXECUTOR_ICON_MAP keys that
            // addButtons uses, e.g. "My Tool" becomes "My_Tool.exe".
            program_name = program_name + ".exe";
            URL url = (URL) GP.EXECUTOR_ICON_MAP.get(program_name.replace(" ", "_"));
            if(url != null){
                // A mapped icon replaces the initial one only while HelpM.NEW is false.
                if(!HelpM.NEW){
                    icon = new ImageIcon(url);
                }
            }
            icon = scaleImageIcon(icon);

            // The item gets its action listener the first time the popup opens, in
            // enableJMenuItems, and clicking it then runs the launch branch of actionPerformed.
            jpopup.add(new JMenuItem(program_name.replace(".exe", ""), icon));
        }
        
    }
    
    /**
     * Halves both dimensions of the given icon and returns that same object, e.g. a 32x32 icon
     * becomes 16x16. The caller's icon is modified in place.
     */
    public static ImageIcon scaleImageIcon(ImageIcon icon){
        java.awt.Image img = icon.getImage();  
        img = img.getScaledInstance(icon.getIconWidth()/2, icon.getIconHeight()/2, java.awt.Image.SCALE_SMOOTH);  
        icon.setImage(img);
        return icon;
    }

    /**
     * Expects trayIcon to exist, and so is reached only from paths that created it.
     */
    private void display_tray_message(String title, String msg) {
        trayIcon.displayMessage(title, msg, TrayIcon.MessageType.INFO);
    }

    /**
     * Reloads the deprecated names and repopulates the window and tray from a fresh directory
     * scan, then shows or hides the frame.
     */
    private void rebuild(boolean b) {
         // update apps black list
        GP.EXECUTOR_ADDITIONAL_CRITERIAS_DEPRECATED = HelpM.properties_load_properties("executor/deprecated_app_names.properties", false);
        // Reads the deprecated names file again, so names added to it since the first scan are
        // applied.
        ArrayList<String> deprecated_apps_from_file = HelpM.propertiesKeysToArrayList(GP.EXECUTOR_ADDITIONAL_CRITERIAS_DEPRECATED);
        for (JButton btn : btn_list) {
            for (String app_name : deprecated_apps_from_file) {
                if (btn.getText().toLowerCase().contains(app_name.toLowerCase())) {
                    APPS_PANEL.remove(btn);
                }
            }
        }
        // Both the list and the panel are emptied because buildList only appends and addButtons
        // only adds, so skipping this would duplicate every entry.
        apps_list.clear();
        APPS_PANEL.removeAll();
        jpopup.removeAll();
        // The icon is removed before toTray re-adds it, since toTray adds it to the tray again.
        tray.remove(trayIcon);
        toTray();
        trayIcon.displayMessage("Note", "MCLauncher is running!", TrayIcon.MessageType.INFO);
        try {
            // A failed scan is only logged here. The buttons are then built from whatever entries
            // were collected.
            buildList(".");
        } catch (Exception ex) {
            Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
        addButtons();
        setVisible(b);
    }

    /**
     * Entry point that fills the window. A failure in scanning or building logs to debug.txt and
     * ends the process, since the launcher has nothing to show without them.
     */
    public void chooseAppToRun() {
        try {
            // Scans from "." down, so the set of apps depends on the process working directory.
            buildList(".");
            // Ordering must finish before buildComponent, because the button order follows
            // apps_list.
            placeImportantAppsFirst();
        } catch (Exception ex) {
            HelpM.writeToFile("debug.txt", "buildList(): " + ex);
            HelpM.writeToFile("debug.txt", "buildList() is going to EXIT");
            Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(0);
        }
        try {
            buildComponent();
        } catch (Exception ex) {
            HelpM.writeToFile("debug.txt", "buildComponent(): " + ex);
            HelpM.writeToFile("debug.txt", "buildComponent() is going to EXIT");
            Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(0);
        }
        // Needed because buildComponent makes the frame visible before it adds the panels.
        refreshFrame();
    }

    /**
     * Picks the frame width from the app count: 2 apps give 480, 5 give 5*180=900, 9 give 1620 and
     * 10 give 10*140=1400. The height is always 480.
     */
    private void calculateFrameSize() {
        int width = 0;
        if (apps_list.size() < 3) {
            width = 480;
        } else {
            if (apps_list.size() > 9) {
                width = 140 * apps_list.size();
            } else {
                width = 180 * apps_list.size();
            }
        }
        setSize(width, MAIN_CONTAINER_HEIGHT);
    }

    /**
     * Chooses the grid for the app panel from the app count. GridLayout ignores the column
     * argument whenever rows is non-zero, so the row count decides the shape.
     */
    private void setAppsPanelLayout() {
        int apps_list_size = apps_list.size();
        // A single app fills a one-column grid.
        if (apps_list_size == 1) {
            APPS_PANEL.setLayout(new GridLayout(0, 1));
            return;
        }
        // Two apps give four rows, so each button takes a quarter of the panel height.
        if (apps_list_size < 3) {
            APPS_PANEL.setLayout(new GridLayout(4, apps_list_size));
        } else if (apps_list_size >= 3) {
            // An even count gives two equal rows, e.g. 6 apps make 2 rows of 3.
            if (apps_list_size % 2 == 0) {
                APPS_PANEL.setLayout(new GridLayout(2, apps_list_size / 2));
            } else {
                // For odd counts buildComponent adds one blank filler button, e.g. 7 apps plus the
                // filler make 2 rows of 4, and 9 plus the filler make 2 rows of 5.
                APPS_PANEL.setLayout(new GridLayout(2, 4));
            }
        }
    }

    /**
     * Builds the frame contents from apps_list. It depends on the list being final, because
     * layout, size and buttons all read its size.
     */
    private void buildComponent() throws Exception {
        // With nothing to launch, the process ends here.
        if (apps_list.isEmpty()) {
            System.exit(0);
        }


        APPS_PANEL = new JPanel();
        INFO_PANEL = new JPanel();
        INFO_PANEL_TEXT_AREA = new JTextArea(5, 80);

        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

        setAppsPanelLayout();

        // Sizing must come before centering, because the centering math reads the current frame
        // size.
        calculateFrameSize();

        setLocation(AppChooser.position_window_in_center_of_the_screen(this));
        // In tray mode, closing only disposes the window so the tray icon stays in use. Without
        // the tray, closing ends the process.
        if(!GP.EXECUTOR_TRAY_ENABLED){
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }else{
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        setResizable(false);
        // The frame is visible before the panels are added. chooseAppToRun's refreshFrame then
        // forces the layout that shows them.
        setVisible(true);
        setIconImage(new ImageIcon("executor/progress_bar_icon.png").getImage());
        setTitle(title);

        // The shortcuts are Ctrl+1 and Ctrl+2, handled in keyPressed. Keys go to the focused
        // component, so the buttons and the text area below get this listener too.
        addKeyListener(this); // reset executor ip map queue message(ctrl + 1)

        if (apps_list.isEmpty()) {
            HelpM.writeToFile("debug.txt", "apps_list = empty");
            return;
        }

        set_button_look_and_feel();
        // Takes 60% of the frame height, e.g. 288 pixels of a 480 pixel frame.
        APPS_PANEL.setPreferredSize(new Dimension((int) (getWidth() * COMP_WIDTH_COEFF), (int) (getHeight() * 0.6)));
        APPS_PANEL.setBorder(COMP_BORDER);
        // Also appends each app to the tray popup through add_to_tray.
        addButtons();

        // The blank button evens out the grid for odd counts. It gets the key listener so the
        // shortcuts still work when it has focus.
        if (apps_list.size() % 2 != 0) {
            JButton btn = new JButton();
            btn.addKeyListener(this);
            APPS_PANEL.add(btn);
        }

        // Takes 28% of the frame height, e.g. 134 pixels of 480, with the text area and the info
        // button side by side.
        INFO_PANEL.setPreferredSize(new Dimension((int) (getWidth() * COMP_WIDTH_COEFF), (int) (getHeight() * 0.28)));
        INFO_PANEL.setBorder(COMP_BORDER);
        INFO_PANEL.setLayout(new GridLayout(1, 2));


        // create buttons for INFO PANEL
        JButton_M btn = new JButton_M("Manuals/Info", new ImageIcon(GP.INFO_ICON_URL));
        // The info button gets no action listener. Its clicks are handled in mouseClicked, and
        // hover goes through mouseEntered like the app buttons.
        btn.setFont(BTN_FONT);
        btn.addMouseListener(this);
        btn.addKeyListener(this);
        // The text area can take focus, so it needs the key listener for the shortcuts too.
        INFO_PANEL_TEXT_AREA.addKeyListener(this);

        JPanel txt_area_panel = new JPanel(new GridLayout(1, 1));
        INFO_PANEL_TEXT_AREA.setMargin(new Insets(5, 5, 5, 5));
        INFO_PANEL_TEXT_AREA.setLineWrap(true);
        txt_area_panel.add(INFO_PANEL_TEXT_AREA);
        txt_area_panel.setFont(TEX_AREA_FONT);
        txt_area_panel.setBorder(BorderFactory.createLoweredBevelBorder());

        INFO_PANEL.add(txt_area_panel);
        INFO_PANEL.add(btn);
        add(APPS_PANEL);
        add(INFO_PANEL);

    }

    /**
     * Creates one button per apps_list entry, in list order, and mirrors each one into the tray
     * popup.
     */
    private void addButtons() {


        // Works on the current apps_list, so it must run after placeImportantAppsFirst for the
        // priority order to show.
        for (int i = 0; i < apps_list.size(); i++) {
            String btn_text = apps_list.get(i);
            ImageIcon icon = new ImageIcon(HelpM.executor_define_initial_icon(btn_text.replace(" ", "_")));
            GP.FILL_EXECUTOR_ICON_MAP();
            // The key is the full file name with spaces as underscores, e.g. "My Tool.exe" is
            // looked up as "My_Tool.exe".
            URL url = (URL) GP.EXECUTOR_ICON_MAP.get(btn_text.replace(" ", "_"));
            if(url != null){
                if(!HelpM.NEW){
                    icon = new ImageIcon(url);
                }
            }
            // Only ".exe" is removed from the label, so a .bat keeps its extension and launchName
            // can tell the two apart later.
            btn_text = btn_text.replace(".exe", "");
            JButton btn = new JButton(btn_text, icon);
            
            btn_list.add(btn);

            // Written into the global UIManager table on each loop pass.
            UIManager.put("Button.light", Color.BLUE);
            btn.setFont(BTN_FONT);
            btn.addActionListener(this);
            btn.addMouseListener(this); // FOR INFO REASON
            btn.addKeyListener(this);
            APPS_PANEL.add(btn);
            // Passes the stripped label, so the tray entry shows the same text as the button.
            add_to_tray(btn_text);

        }
    }

    /**
     * Builds a new order: for each name in GP.IMPORTANT_APPS_LIST, in turn, the first app whose
     * lowercased file name contains it, followed by the other apps in their scan order. For
     * example, important names ["ab","xy"] and apps ["xy1.exe","c.exe","ab.exe"] give
     * ["ab.exe","xy1.exe","c.exe"].
     */
    private void placeImportantAppsFirst() {
        int index = 0;
        ArrayList<String> apps_list_temp = new ArrayList<>();
        for (String important_app : GP.IMPORTANT_APPS_LIST) {
            for (String curr_app : apps_list) {
                // App names are lowercased but the important names are used as given, so only
                // their lowercase letters can match.
                if (curr_app.toLowerCase().contains(important_app)) {
                    apps_list_temp.add(index, curr_app);
                    index++;
                    break;
                }
            }
        }

        // collect non priority apps
        ArrayList<String> apps_list_non_prior = new ArrayList<>();
        // Second pass collects what the first pass did not pick, keeping scan order.
        for (String curr_app : apps_list) {
            boolean contains = false;
            for (String important_app : GP.IMPORTANT_APPS_LIST) {
                if (curr_app.toLowerCase().contains(important_app)) {
                    contains = true;
                    break;
                }
            }

            // If the same file name was found in two folders and picked in the first pass, both
            // copies are skipped here, so the name appears only once.
            if (!contains || !apps_list_temp.contains(curr_app)) { // also a second app with the same important name
                apps_list_non_prior.add(curr_app);
            }
        }
        for (String app : apps_list_non_prior) {
            apps_list_temp.add(app);
        }
        apps_list_non_prior = null;
        // Replaces the list object rather than editing it in place.
        apps_list = apps_list_temp;
    }

    /**
     * Puts gradient and focus colors into the global UIManager table. It is called before
     * addButtons so it takes effect before the buttons are created.
     */
    private void set_button_look_and_feel() {
        ArrayList<Object> gradients = new ArrayList<>();
        // Standard Metal Button.gradient format: two ratios followed by three colors.
        gradients.add(0.8);
        gradients.add(0.1);
        gradients.add(new Color(221, 232, 243));
        gradients.add(new Color(255, 255, 255));
        gradients.add(new Color(184, 207, 229));
        UIManager.put("Button.gradient", gradients);
        UIManager.put("Button.focus", Color.white);
    }

    /**
     * Walks the directory tree depth first and adds the name of each qualifying file, so files in
     * subfolders are listed under their bare name.
     */
    private void buildList(String path) throws Exception {
        File f = new File(path);
        File[] flist = f.listFiles();
        // unreadable directories yield no listing
        if (flist == null) {
            return;
        }
        // listFiles gives no particular order, so the scan order within a folder can differ
        // between systems.
        for (File file : flist) {
            if (file.isDirectory()) {
                // Recursion follows every subdirectory with no depth limit.
                buildList(file.getPath());
            } else {
                // Filtered files are skipped before the extension check, so a deprecated name is
                // dropped whatever its extension.
                if (file_contains_deprecated_name(file)) {
                    continue;
                }
                // Only this company name restricts the list to ".exe". The other branches also
                // accept ".bat".
                if (company_name.equals("compounds")) {
                    if (file.getName().contains(".exe")) {
                        addAppToList(file);
                    }
                } else if (company_name.equals("federalmogul")) {
                    // The matching uses contains, so a name like "x.exe.old" also qualifies.
                    if (file.getName().contains(".exe") || file.getName().contains(".bat")) {
                        addAppToList(file);
                    }
                } else {
                    if (file.getName().contains(".exe") || file.getName().contains(".bat")) {
                        addAppToList(file);
                    }
                }
            }
        }
    }

    /**
     * Only the bare name is kept. The folder is lost, and the launch relies on the name alone.
     */
    private void addAppToList(File file) {
        apps_list.add(file.getName());
    }

    /**
     * Returns true when the file name contains, ignoring case, any built-in deprecated name or any
     * key from the deprecated names properties file.
     */
    private boolean file_contains_deprecated_name(File file) {
        // The built-in list is checked first, so the properties file is read only for files that
        // pass it.
        String[] deprecated_names = GP.EXECUTOR_CRITERIAS_DEPRECATED;
        for (String app_name : deprecated_names) {
            if (file.getName().toLowerCase().contains(app_name.toLowerCase())) {
                return true;
            }
        }

        // custom deprecated names (from file)
        GP.EXECUTOR_ADDITIONAL_CRITERIAS_DEPRECATED = HelpM.properties_load_properties("executor/deprecated_app_names.properties", false);
        // The file is loaded again for each file scanned, so a long scan reads it many times.
        ArrayList<String> deprecated_apps_from_file = HelpM.propertiesKeysToArrayList(GP.EXECUTOR_ADDITIONAL_CRITERIAS_DEPRECATED);
        for (String app_name : deprecated_apps_from_file) {
            if (file.getName().toLowerCase().contains(app_name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the top-left corner that centers the frame, e.g. a 900x480 frame on a 1920x1080
     * screen goes to (510, 300). It needs the frame size to be set first.
     */
    public static Point position_window_in_center_of_the_screen(JFrame window) {
        Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        return new Point((d.width - window.getSize().width) / 2, (d.height - window.getSize().height) / 2);
    }

    // nudges the frame size to force a re-layout
    public void refreshFrame() {
        // Shrinking by one pixel and then restoring makes the frame validate again, which lays out
        // the panels added after setVisible.
        setSize(getWidth() - 1, getHeight() - 1);
        setSize(getWidth() + 1, getHeight() + 1);
    }

    // Labels drop ".exe" (a .bat keeps its extension), so it is appended back to form the launch name.
    private static String launchName(String label) {
        // "Tool" becomes "Tool.exe", while "run.bat" is returned unchanged.
        return label.endsWith(".bat") ? label : label + ".exe";
    }

    //BUTTON PRESS
    @Override
    public void actionPerformed(ActionEvent e) {
        // Covers the app buttons. The blank filler has no action listener, and the info button has
        // none either.
        if (e.getSource() instanceof JButton) {
            JButton btn = (JButton) e.getSource();
            String btn_text_or_app_name_to_launch = btn.getText();
            // The name is handed to the client before any thread is woken, so a thread woken by
            // the notify finds it set.
            client.setAppToRunAfterUpdate(launchName(btn_text_or_app_name_to_launch));

            // notifyAll must be called while holding the client's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (client) {
                client.notifyAll();
            }

            // The first click only wakes the waiting client and shows the tray note. Each later
            // click asks the client to launch the app directly.
            if(!one_time){
                if (trayIcon != null) trayIcon.displayMessage("Note", "MCLauncher is in tray!", TrayIcon.MessageType.INFO);
                one_time = true;
            }else {
                try {
                    client.runApplication();
                } catch (IOException ex) {
                    Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        else if(e.getSource() instanceof JMenuItemB) {
            // Exit and Open are matched here by identity. This branch comes before the general
            // menu-item branch, so it handles them before that branch is reached.
            if (e.getSource() == exit) {
                System.exit(0);
            } else if (e.getSource() == open) {
                setVisible(true);
            }
        }
        else if(e.getSource() instanceof JMenuItem) {
            // Tray app entries set the client's target directly and launch at once, without waking
            // waiting threads.
            JMenuItem item = (JMenuItem) e.getSource();
            // getLabel returns the item's text. The text has no ".exe", which launchName adds back.
            String item_text = item.getLabel();
            client.APP_TO_RUN = launchName(item_text);
            try {
                client.runApplication();
            } catch (IOException ex) {
                Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else if(e.getSource() instanceof TrayIcon) {
            // Shows the window again after closing it only disposed the frame.
            setVisible(true);
        }
    }
    
    /**
     * Opens the address in the default browser when the Desktop API can browse. Otherwise it shows
     * a dialog holding the address so the user can copy it.
     */
    private void navigate_to_webbpage(String addr){
        if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
            try {
                try {
                    Desktop.getDesktop().browse(new URI(addr));
                } catch (URISyntaxException ex) {
                    Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (IOException ex) {
                Logger.getLogger(AppChooser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else {
            // An input dialog is used so the address appears in an editable, copyable field.
            JOptionPane.showInputDialog(null, "Your current configuration doesn't allow to open web browser please open this link manually:", addr);
        }
    }

    // INFO BUTTON
    public void mouseClicked(MouseEvent e) {
        // Only the info button is handled. The address depends on GP.EXECUTOR_COMPANY_NAME, and an
        // unknown name leaves it empty, so nothing opens.
        if(e.getSource() instanceof JButton_M) {
            String addr = "";
            if (GP.EXECUTOR_COMPANY_NAME.equals("compounds")) {
                addr = "http://manuals.example/index.php?link=col_2_2_info_manuals_main&value=cp";
            } else if (GP.EXECUTOR_COMPANY_NAME.equals("federalmogul")) {
                addr = "http://manuals.example/index.php?link=col_2_2_info_manuals_main&value=fedmog";
            } else if (GP.EXECUTOR_COMPANY_NAME.equals("walterhausen")) {
                addr = "http://manuals.example/index.php?link=col_2_2_info_manuals_main&value=wh";
            } else if (GP.EXECUTOR_COMPANY_NAME.equals("qew")) {
                addr = "http://manuals.example/index.php?link=col_2_2_info_manuals_main&value=qew";
            }

            if (!addr.isEmpty()) {
                navigate_to_webbpage(addr);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    // INFO BUTTON
    public void mouseEntered(MouseEvent e) {
        // The cast assumes the listener is attached only to buttons, which is how buildComponent
        // and addButtons register it.
        JButton b = (JButton) e.getSource();
        last_pointed_btn = b;
        String btn_text = b.getText();
        last_pointed_btn.setForeground(Color.BLUE);
        btn_text = btn_text.toLowerCase();
        // The lookup uses the lowercased label, e.g. "My Tool" is looked up as "my tool".
        String info = Info.getApplicationInfo(btn_text);
        INFO_PANEL_TEXT_AREA.setText(info);
    }

    // INFO BUTTON
    public void mouseExited(MouseEvent e) {
        // Relies on mouseEntered having run first, because last_pointed_btn is set only there.
        INFO_PANEL_TEXT_AREA.setText("");
        last_pointed_btn.setForeground(Color.BLACK);
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        // getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+1 or Ctrl+Alt+1 does nothing.
        int modifier = e.getModifiers();
        int key = e.getKeyCode();
        // Each shortcut queues a CSMessage with no payload, and the command string alone tells the
        // receiver what to do.
        if(modifier == InputEvent.CTRL_MASK && key == KeyEvent.VK_1){
            client.queMessageSend(new CSMessage("do_reset_ip_map_executor", null));
        }else if(modifier == InputEvent.CTRL_MASK && key == KeyEvent.VK_2){
            client.queMessageSend(new CSMessage("do_server_restart", null));
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

}
