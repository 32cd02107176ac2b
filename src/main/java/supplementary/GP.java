/*
 * Holds the program's global settings as static fields of a single class: version labels,
 * Properties objects loaded through HelpM when the class is initialized, resource URLs,
 * client-type and company-name keys, and executor options. Java runs the field initializers and
 * static blocks once, top to bottom, so a field that reads another through GP. must be declared
 * after it or it will see null. Three static blocks fill lookup maps: two key the numbered
 * per-line Properties by the integers 1 to 7, and one lists file names for a clear update. Many
 * fields are public and non-final, so other code can replace them at run time. The icon map stays
 * empty until FILL_EXECUTOR_ICON_MAP is called.
 */
package supplementary;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

//Global Parameters
public class GP {

    //********************************************************REFRESHING VERSION
    public static final String VERSION_NPMS = "NPMS:V.150121-1";
    /**
     * Version labels are compile-time constants, so Java copies their text into every class that
     * reads them, and those classes must be recompiled to see a new value.
     */
    public static final String VERSION_EXECUTOR = "EX:V.141201-1";
    public static final String VERSION_COMMANDER = "CMD:V.141021-1";
    //********************************************************WUC MAIN PROPERTIES
    public static final Properties MAIN_PROPERTIES = HelpM.properties_load_properties("properties/main.properties", false);
    //********************************************************UPDATE PROPERTIES
    public static final Properties UPDATE_PROPERTIES = HelpM.properties_load_properties("properties/update.properties", false);
    //********************************************************OPC PROPERTIES
    public static final Properties OPC_PROPERTIES_LINE_1 = HelpM.properties_load_properties("properties/opc_line_1.properties", false);
    /**
     * Each of these fields loads one numbered OPC file. The digit in the file name is the key the
     * field gets in OPC_PROPERTIES_MAP below, so adding an eighth file also needs an eighth put.
     */
    public static final Properties OPC_PROPERTIES_LINE_2 = HelpM.properties_load_properties("properties/opc_line_2.properties", false);
    public static final Properties OPC_PROPERTIES_LINE_3 = HelpM.properties_load_properties("properties/opc_line_3.properties", false);
    public static final Properties OPC_PROPERTIES_LINE_4 = HelpM.properties_load_properties("properties/opc_line_4.properties", false);
    public static final Properties OPC_PROPERTIES_LINE_5 = HelpM.properties_load_properties("properties/opc_line_5.properties", false);
    public static final Properties OPC_PROPERTIES_LINE_6 = HelpM.properties_load_properties("properties/opc_line_6.properties", false);
    public static final Properties OPC_PROPERTIES_LINE_7 = HelpM.properties_load_properties("properties/opc_line_7.properties", false);
    /**
     * Keys 1 to 7 select the OPC Properties with that number, and get with any other key returns
     * null. The map itself is not final, so other code can replace or change it.
     */
    public static HashMap<Integer, Properties> OPC_PROPERTIES_MAP = new HashMap<Integer, Properties>();

    static {
        // This block has to come after the seven field declarations above. Static initializers run
        // in text order, so the fields must already be loaded when the puts run.
        OPC_PROPERTIES_MAP.put(1, OPC_PROPERTIES_LINE_1);
        OPC_PROPERTIES_MAP.put(2, OPC_PROPERTIES_LINE_2);
        OPC_PROPERTIES_MAP.put(3, OPC_PROPERTIES_LINE_3);
        OPC_PROPERTIES_MAP.put(4, OPC_PROPERTIES_LINE_4);
        OPC_PROPERTIES_MAP.put(5, OPC_PROPERTIES_LINE_5);
        OPC_PROPERTIES_MAP.put(6, OPC_PROPERTIES_LINE_6);
        OPC_PROPERTIES_MAP.put(7, OPC_PROPERTIES_LINE_7);
    }

    //********************************************************SIGNAL PROPERTIES
    public static final Properties SIGNAL_PROPERTIES_LINE_1 = HelpM.properties_load_properties("properties/signal_props_line_1.properties", false);
    /**
     * Only two signal files exist, unlike the seven OPC files, and they are not gathered into a
     * map, so callers choose one by field name.
     */
    public static final Properties SIGNAL_PROPERTIES_LINE_2 = HelpM.properties_load_properties("properties/signal_props_line_2.properties", false);
    //********************************************************EXTERNAL CLIENT COMMUNICATION PROPERTIES
    public static final Properties EXTERNAL_CLIENT_COM_PROPS = HelpM.properties_load_properties("properties/external_client_com.properties", false);
    //********************************************************SQL PROPERTIES
    public static final Properties SQL_PROPERTIES = HelpM.properties_load_properties("properties/sql.properties", false);

    //********************************************************IO PROPERTIES
    public static final String IO_PROPERTIES_PATH = "properties/io.properties";
    /**
     * The path is also kept as a constant next to the loaded object, so other code can name the
     * same file without repeating the literal. This class loads the file only once.
     */
    public static final Properties IO_PROPERTIES = HelpM.properties_load_properties(IO_PROPERTIES_PATH, false);
    /**
     * This is the executor's own io.properties, read from the executor folder rather than the
     * properties folder. It is a separate object from IO_PROPERTIES.
     */
    public static final String IO_PROPERTIES_PATH_EXECUTOR = "executor/io.properties";
    public static final Properties IO_PROPERTIES_EXECUTOR = HelpM.properties_load_properties(IO_PROPERTIES_PATH_EXECUTOR, false);
    //********************************************************RECORDER PROPERTIES
    public static final Properties SIGNAL_PROPERTIES_RECORDER_LINE_1 = HelpM.properties_load_properties("properties/signal_props_recorder_line_1.properties", false);
    /**
     * The recorder uses two per-line files, like the signal properties above, with no map.
     */
    public static final Properties SIGNAL_PROPERTIES_RECORDER_LINE_2 = HelpM.properties_load_properties("properties/signal_props_recorder_line_2.properties", false);
    //******************************************************************************
    //********************************************************OPC RECORDER EXTRUDER PROPERTIES
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_1 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_1.properties", false);
    /**
     * Files 1 to 7 follow one naming pattern, and the static block below keys each one by its
     * digit.
     */
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_2 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_2.properties", false);
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_3 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_3.properties", false);
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_4 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_4.properties", false);
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_5 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_5.properties", false);
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_6 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_6.properties", false);
    public static final Properties SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_7 = HelpM.properties_load_properties("properties/signal_props_opcrec_ext_line_7.properties", false);

    //********************************************************MAP WITH SIGNAL PROPERTIES FOR OPCREC EXTRUDER
    public static HashMap<Integer, Properties> SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER = new HashMap<Integer, Properties>();

    static {
        // The same ordering rule applies here: the seven extruder fields above must already be
        // initialized when this block runs, or the map would hold nulls.
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(1, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_1);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(2, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_2);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(3, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_3);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(4, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_4);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(5, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_5);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(6, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_6);
        SIGNAL_PROPERTIES_MAP_OPCREC_EXTRUDER.put(7, SIGNAL_PROPERTIES_OPCREC_EXTRUDER_LINE_7);
    }
    //******************************************************************************
    //********************************************************MILL BROWSER
    //****************************************************************************** 
    public static final Properties MB_PROPERTIES = HelpM.properties_load_properties("lib/update.properties", false);
    //********************************************************DEMO MODE
    //****************************************************************************** 
    public static final boolean DEMO_MODE = Boolean.parseBoolean(GP.MAIN_PROPERTIES.getProperty("demo_mode", "false"));
    /**
     * Both values are fixed in code, unlike DEMO_MODE above, which comes from main.properties.
     * Boolean.parseBoolean gives true only for the text true in any letter case, so a missing or
     * misspelled demo_mode leaves demo mode off.
     */
    public static final int TIME_TO_RECORD_DEMO = 750;
    public static final boolean RECORD_DEMO = false;
    /**
     * This matches the folder prefix in the load calls above, but those calls use their own
     * literals, so changing this constant does not move them.
     */
    public static final String PROPERTIES_PATH = "properties";
    public static final String CLIENT_MAIN_IMAGE_PATH = "images/client.png";
    /**
     * Class.getResource resolves a name without a leading slash against GP's package, so this
     * looks for supplementary/images/default_icon.png on the class path. The URL is null if the
     * resource is absent.
     */
    public static final URL DEFAULT_IMAGE_ICON_URL = GP.class.getResource("images/default_icon.png");
    public static final String PROPERTIES_READER_NAME = "propertiesreader.jar";
    /**
     * These XML paths are plain relative strings, and nothing in this class opens them.
     */
    public static final String OPC_READER_DEMO_PATH = "xml/opc_signals.xml";
    public static final String STATISTICAL_DATA_PATH = "xml/stats.xml";
    public static final String FAILURES_DATA_PATH = "xml/failures.xml";

    //********************************************************COMMANDER PROPERTIES
    //****************************************************************************** 
    public static final String[] COMMANDER_MC_SOFT_RUN_CHECK_LIST = {"mccontrol", "param_gen", "paramgen", "recalc", "planupdate",
        "edit_param", "mcbrowser"};
    //******************************************************************************
    //********************************************************CLIENT TYPE (NPM...)
    //****************************************************************************** 
    public static final String CLIENT_TYPE_UNDEFINED = "undifined";
    /**
     * Each client type is identified by its string value, so two types that share a value cannot
     * be told apart by comparing strings.
     */
    public static final String CLIENT_TYPE_NPM = "netprocmonitor";
    public static final String CLIENT_TYPE_FILE_SENDER = "file_sender";
    public static final String CLIENT_TYPE_FILE_RECIEVER = "file_reciever";
    public static final String CLIENT_TYPE_MILL_BROWSER = "mills_browser";
    public static final String CLIENT_TYPE_EXECUTOR = "executor";
    public static final String CLIENT_TYPE_COMMANDER = "commander";
    public static final String CLIENT_TYPE_RECORDER = "recorder";
    public static final String CLIENT_TYPE_OPCREC_EXTRUDER = "opc_rec_extruder";
    /**
     * The notifier reuses the extruder's value, so a client sending the notifier type cannot be
     * told apart from an extruder client by this string.
     */
    public static final String CLIENT_TYPE_NOTIFIER = CLIENT_TYPE_OPCREC_EXTRUDER;
    //******************************************************************************
    public static final String COMPANY_NAME = GP.MAIN_PROPERTIES.getProperty("company_name", "");
    /**
     * COMPANY_NAME above falls back to an empty string when main.properties has no company_name.
     * In that case it equals none of these keys, and string checks against them all come out
     * false.
     */
    public static final String COMPANY_NAME_FEDERALS = "federalmogul";
    public static final String COMPANY_NAME_COMPOUNDS = "compounds";
    public static final String COMPANY_NAME_WALTERHAUSEN = "walterhausen";
    public static final String COMPANY_NAME_QEW = "qew";

    public static final String LAB_TEST_PREFIX = "LabTest";
    //********************************************************SPECIAL PARAMETERS
    //****************************************************************************** 
    public static final String SPECIAL_PARAMETER_FAILURES = "Failures";
    /**
     * Like Failures above, these special parameter names are exact, case-sensitive strings.
     */
    public static final String SPECIAL_PARAMETER_MATERIALS = "Materials";
    public static final String SPECIAL_PARAMETER_EVENTS = "Events";

    //*********************************************************************************************
    //********************************************************INFLUENCE ONLY FOR EXECUTOR BEHAVIOR
    //******************************************************************************       
    //********************************************************EXECUTOR PROPERTIES
    //****************************************************************************** 
    public static final Properties EXECUTOR_PROPERTIES = HelpM.properties_load_properties("executor/executor.properties", false);
    /**
     * Executor settings come from executor/executor.properties. The tray stays off unless
     * tray_enabled parses as true.
     */
    public static final boolean EXECUTOR_TRAY_ENABLED = Boolean.parseBoolean(GP.EXECUTOR_PROPERTIES.getProperty("tray_enabled", "false"));
    /**
     * A missing key gives port 4444. Text that is not a whole number makes Integer.parseInt throw
     * during class initialization: the first use of GP fails with ExceptionInInitializerError, and
     * later uses fail with NoClassDefFoundError.
     */
    public static final int EXECUTOR_ANOTHER_INSTANCE_RUNNING_PORT = Integer.parseInt(GP.EXECUTOR_PROPERTIES.getProperty("another_instance_running_port", "4444"));
    /**
     * This flag starts false and nothing in this class changes it. Any code that sets it changes
     * what all readers see for the rest of the process.
     */
    public static boolean EXECUTOR_ANOTHER_INSTANCE_RUNNING = false;
    /**
     * The default here is true, but any value other than true in some letter case, for example
     * yes, turns the server connection off.
     */
    public static final boolean EXECUTOR_CONNECT_TO_SERVER = Boolean.parseBoolean(GP.EXECUTOR_PROPERTIES.getProperty("connect_to_server", "true"));
    //******************************************************************************
    //********************************************************EXECUTOR ICONS
    //******************************************************************************
    public static final URL INFO_ICON_URL = GP.class.getResource("images/info.png");
    /**
     * These icon names are relative, so they resolve under the supplementary package. Any icon not
     * found gives a null URL.
     */
    public static final URL DEFAULT_APP_ICON = GP.class.getResource("images/default.png");
    public static final URL NEW_APP_ICON = GP.class.getResource("images/new.png");
    public static final URL EXIT_ICON = GP.class.getResource("images/exit.png");
    public static final URL OPEN_ICON = GP.class.getResource("images/open.png");
    /**
     * This is a raw HashMap. FILL_EXECUTOR_ICON_MAP fills it with String keys and URL values, some
     * of which may be null, and it stays empty until that method runs.
     */
    public static final HashMap EXECUTOR_ICON_MAP = new HashMap();
    /**
     * This field is null until other code assigns it, because nothing in this class sets it.
     */
    public static Properties EXECUTOR_NEW_MAP;

    /**
     * Reads executor/icon_map.properties on every call and maps each key to the resource URL named
     * by its value. For example, an entry x=images/open.png stores the URL of
     * supplementary/images/open.png under x. A second call reloads the file and overwrites keys it
     * still contains, but it never removes entries from an earlier call.
     */
    public static void FILL_EXECUTOR_ICON_MAP() {
        Properties map = HelpM.properties_load_properties("executor/icon_map.properties", false);
        // The keySet view of Properties has no set order, so entries are visited in any order.
        // That does not matter here because each key is stored on its own.
        Set set = map.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            // The cast throws ClassCastException if any key in the loaded Properties is not a
            // String.
            String key = (String) it.next();
            String value = map.getProperty(key);
            // A value starting with a slash is resolved from the class path root, and any other
            // value is resolved under GP's package. A name that is not found stores null instead
            // of throwing.
            EXECUTOR_ICON_MAP.put(key, GP.class.getResource(value));
        }
    }

    //******************************************************************************
    //********************************************************EXECUTOR COMPANY NAME
    //******************************************************************************
    public static String EXECUTOR_COMPANY_NAME = "";
    //********************************************************EXECUTOR PROGRAM NAME
    //******************************************************************************
    public static final String EXECUTOR_PROGRAM_NAME = "executor.jar";
    //********************************************************EXECUTOR PROGRAM UPDATED
    //****************************************************************************** 
    public static boolean EXECUTOR_PROGRAM_UPDATED = false;
    //********************************************************EXECUTOR SKIP UPDATE ARG
    //******************************************************************************
    public static final String EXECUTOR_SKIP_UPDATE_ARG = "skip_update";
    //********************************************************EXECUTOR CLEAR UPDATE ARG
    //******************************************************************************
    public static final String EXECUTOR_CLEAR_UPDATE_ARG = "clear_update";
    //********************************************************EXECUTOR CLEAR UPDATE DELETE ARG
    //******************************************************************************
    public static final String EXECUTOR_CLEAR_UPDATE_DELETE_ARG = "delete_clear_update";
    //********************************************************EXECUTOR CLEAR UPDATE FILE NAME
    //******************************************************************************
    public static final String EXECUTOR_CLEAR_UPDATE_FILE_NAME = "clear_update.adm";
    //********************************************************EXECUTOR EXECUTOR NOT DELETE CLEAR UPDATE MAP
    //******************************************************************************
    public static final HashMap EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP = new HashMap();
    static {
        // The keys are the file and folder names a clear update leaves in place. The values 1 to 4
        // only make each entry distinct, so lookups should test for a key rather than rely on a
        // value.
        EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP.put(GP.EXECUTOR_PROGRAM_NAME, "1");
        EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP.put("updater.jar", "2");
        EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP.put("executor", "3");
        EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP.put("uninstal.exe", "4");
    }
    //********************************************************EXECUTOR INFO PROPERTIES
    //******************************************************************************
    public static final Properties EXECUTOR_INFO_ENG_PROPERTIES = HelpM.properties_load_properties("executor/info_eng.properties", false);
    /**
     * Info text exists in two languages, and the two files are loaded separately.
     */
    public static final Properties EXECUTOR_INFO_DE_PROPERTIES = HelpM.properties_load_properties("executor/info_de.properties", false);
    /**
     * The language comes from the lang key and falls back to eng. Code comparing it with the two
     * constants below matches nothing if lang holds any other text.
     */
    public static final String EXECUTOR_ACTUAL_LANGUAGE = GP.EXECUTOR_PROPERTIES.getProperty("lang", "eng");
    public static final String EXECUTOR_LANGUAGE_ENG = "eng";
    public static final String EXECUTOR_LANGUAGE_DE = "de";
    /**
     * This icon path is a plain string, unlike the URL fields above, so whoever uses it decides
     * how it is resolved.
     */
    public static final String EXECUTOR_IMAGE_ICON_PATH = "executor/progress_bar_icon.png";
    //******************************************************************************
    //********************************************************EXECUTOR APP CHOOSER
    //**********************************************************************************************
    public static final String EXECUTOR_APP_CHOOSER_TITLE = "MixCont Application Launcher";
    /**
     * Both defaults include the leading dot, so they compare against the end of a file name
     * including its extension dot.
     */
    public static final String EXECUTOR_CRITERIA_DEFAULT = ".exe";
    public static final String EXECUTOR_CRITERIA_DEFAULT_2 = ".bat";
    /**
     * This field is not final, so the loaded names can be replaced at run time. The fixed array
     * below stays as it is.
     */
    public static Properties EXECUTOR_ADDITIONAL_CRITERIAS_DEPRECATED = HelpM.properties_load_properties("executor/deprecated_app_names.properties", false);
    /**
     * The entries are lower-case fragments such as "#" and "exe.", not full file names.
     */
    public static final String[] EXECUTOR_CRITERIAS_DEPRECATED = {"#", "temp_run", "executor", "mclauncher", "uninstal", "tuning", "old", "bdeadmin", "mix_param",
        "mergedatabase", "labreport", "exe.", "npmc", "materials_scan", "mills_browser", "online_monitor"};
    /**
     * The names mix spaces and underscores, so they must match app names character for character.
     */
    public static final String[] IMPORTANT_APPS_LIST = {"mcbrowser", "online monitor", "edit_param", "labclient"};
    //******************************************************************************
    //********************************************************EXECUTOR JOB MANAGER
    //****************************************************************************** 
    public static Properties EXECUTOR_EXE_JAVA_LIST_MAP = HelpM.properties_load_properties("executor/java_list_map.properties", false);
    //******************************************************************************************************************************
    //********************************************************PROGRESS BAR FOR EXECUTOR
    //****************************************************************************** 
    public static String PROGRESS_BAR_B_IMAGE_PATH = "images/client.png";
    /**
     * All six progress bar settings are public and non-final. They start with the values shown,
     * and any code may change them.
     */
    public static int PROGRESS_BAR_CLOSE_OPERATION = 1;
    public static int SET_TITLE_SIZE_1 = 21;
    public static boolean SET_TITLE_SIZE_2 = true;
    /**
     * The three colors are shared java.awt.Color constants. Replacing one with a new Color changes
     * it for every later reader.
     */
    public static Color SET_TITLE_COLOR = Color.WHITE;
    public static Color SET_FOOT_COLOR = Color.YELLOW;
    public static Color SET_HEAD_COLOR = Color.LIGHT_GRAY;

}
