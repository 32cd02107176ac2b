/*
 * Static helpers used across the program: loading and saving Properties files, small file
 * operations, date and number parsing, line numbers from GP.MAIN_PROPERTIES, lab parameter names,
 * and starting, checking and ending OS processes. Most methods log an IOException through
 * java.util.logging instead of throwing it, so the caller gets an empty or unchanged result. Two
 * mutable static fields carry state between calls: LINE_ID_CLIENT_SIDE feeds the line lookup
 * without arguments, and NEW reports whether the last executor_define_initial_icon call met an
 * unknown application.
 */
package supplementary;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.swing.JDialog;

//Help methods shared by server, client and executor
public class HelpM {

    //line id chosen on the client side (1..n)
    public static int LINE_ID_CLIENT_SIDE = 1;
    //true when the last icon defined by executor_define_initial_icon was for a new application
    public static boolean NEW = false;

    /**
     * Same pattern as Clock uses, so findDiffBetweenTwoDates can parse the strings that
     * get_proper_date_and_time_default_format produces.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //********************************************************PROPERTIES
    public static Properties properties_load_properties(String path, boolean print_error) {
        // A missing or unreadable file leaves p empty and is logged only when print_error is true,
        // so callers never get null; load on a stream reads ISO-8859-1 text.
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException ex) {
            if (print_error) {
                Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return p;
    }

    public static void properties_save_properties(Properties p, String path) {
        // Missing parent folders are created first because FileOutputStream fails without them; a
        // write failure is logged and not passed to the caller.
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException ex) {
            Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static HashMap swapKeysAndValues(Properties p) {
        // Each value becomes a key; when two keys share a value only one survives, and which one
        // depends on the iteration order of stringPropertyNames.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        for (String key : p.stringPropertyNames()) {
            map.put(p.getProperty(key), key);
        }
        return map;
    }

    public static String[] properties_values_to_array_convertor(Properties p) {
        // Values follow the unspecified order of the key set, not the order of the file.
        ArrayList<String> values = new ArrayList<String>();
        for (String key : p.stringPropertyNames()) {
            values.add(p.getProperty(key));
        }
        return values.toArray(new String[values.size()]);
    }

    public static ArrayList<String> propertiesKeysToArrayList(Properties p) {
        return new ArrayList<String>(p.stringPropertyNames());
    }

    //********************************************************FILES
    public static void writeToFile(String file, String text) {
        // Append mode creates the file if absent, and each text gets a newline, so repeated calls
        // build a log of one line per call.
        try (FileWriter fw = new FileWriter(file, true)) {
            fw.write(text + "\n");
        } catch (IOException ex) {
            Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void writeToFile_no_append(String file, String text) throws IOException {
        // Replaces the whole content, adds no newline and passes failures to the caller.
        try (FileWriter fw = new FileWriter(file, false)) {
            fw.write(text);
        }
    }

    public static void deleteFile(String path) {
        // The result of delete is dropped; a missing path has no effect.
        new File(path).delete();
    }

    public static void deleteFile2(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    //deletes everything in the folder but the files and folders the executor must keep
    public static void delete_files_and_folders(String folder) {
        // listFiles gives null for a missing folder or a non-directory, which ends the call with
        // nothing deleted.
        File[] flist = new File(folder).listFiles();
        if (flist == null) {
            return;
        }
        for (File f : flist) {
            // Only top-level names are checked against the keep map; everything inside a folder
            // that is not kept is removed, whatever its name.
            if (!GP.EXECUTOR_CLEAR_UPDATE_NOT_TO_DELETE_MAP.containsKey(f.getName())) {
                delete_recursive(f);
            }
        }
    }

    private static void delete_recursive(File f) {
        // Children go first because File.delete removes a directory only when it is empty.
        File[] flist = f.listFiles();
        if (flist != null) {
            for (File child : flist) {
                delete_recursive(child);
            }
        }
        f.delete();
    }

    public static boolean clear_update_file_present() {
        // Resolved against the working directory of the process.
        return new File(GP.EXECUTOR_CLEAR_UPDATE_FILE_NAME).exists();
    }

    public static boolean file_exists(File f) {
        return f != null && f.exists();
    }

    // true when f is the folder itself or lies below it, "." and ".." resolved
    public static boolean file_inside_folder(File f, String folder) {
        // Path.startsWith compares whole name elements, so /data2/x is not inside /data; normalize
        // does not resolve symbolic links.
        return f.toPath().toAbsolutePath().normalize().startsWith(new File(folder).toPath().toAbsolutePath().normalize());
    }

    public static void zip_file(String src, String dest) throws IOException {
        // Writes a gzip stream of a single file, not a zip archive; an existing dest is
        // overwritten.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
            Files.copy(new File(src).toPath(), out);
        }
    }

    //gives the files with the extension the actual date, so executors take them again
    public static void setFilesToActDateAfterIpMapReset(String folder, String ext) {
        File[] flist = new File(folder).listFiles();
        if (flist == null) {
            return;
        }
        // One timestamp for all matching files; the extension test is case-sensitive and only the
        // folder's own entries are touched.
        long now = System.currentTimeMillis();
        for (File f : flist) {
            if (f.getName().endsWith(ext)) {
                f.setLastModified(now);
            }
        }
    }

    public static void err_output_to_file() {
        try {
            // Appends to err_output.log in the working folder with autoflush, so every later
            // System.err write goes there until the stream is replaced again.
            System.setErr(new PrintStream(new FileOutputStream("err_output.log", true), true));
        } catch (IOException ex) {
            Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //********************************************************DATES
    public static String get_proper_date_and_time_default_format() {
        return Clock.get_proper_date_and_time_default_format();
    }

    public static String removeMillisecondsFromDate(String date) {
        // Cuts at the last dot: 10:15:30.250 becomes 10:15:30; null or text without a dot comes
        // back unchanged.
        if (date == null || !date.contains(".")) {
            return date;
        }
        return date.substring(0, date.lastIndexOf('.'));
    }

    //difference d2 - d1: mode 1 = seconds, 2 = minutes
    public static int findDiffBetweenTwoDates(String d1, String d2, int mode) {
        // Both strings must match DATE_FORMAT, else -1 is returned after logging. The difference
        // is truncated: on the same day 10:00:00 to 10:01:30 gives 90 in mode 1 and 1 in mode 2;
        // any mode other than 2 gives seconds, and d2 before d1 gives a negative value.
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        try {
            long diff = f.parse(d2).getTime() - f.parse(d1).getTime();
            if (mode == 2) {
                return (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            }
            return (int) TimeUnit.MILLISECONDS.toSeconds(diff);
        } catch (ParseException ex) {
            Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }

    //********************************************************NUMBERS
    public static boolean isNumber(String s) {
        try {
            // Double.parseDouble also takes surrounding blanks, NaN, Infinity and a trailing d or
            // f, but no decimal comma, so 1,5 is false here while parseDouble below reads it.
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException | NullPointerException ex) {
            return false;
        }
    }

    //accepts a decimal comma too; not a number gives 0
    public static double parseDouble(String s) {
        try {
            // Example: " 3,5 " gives 3.5; null or abc gives 0.
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException | NullPointerException ex) {
            return 0;
        }
    }

    public static int takeValueBeforeComma(double value) {
        // The cast truncates toward zero: 12.9 gives 12 and -2.7 gives -2.
        return (int) value;
    }

    //the digits after the decimal separator, 12.35 gives 35
    public static int takeValueAfterComma(double value) {
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 12.35 stays 12.35
        // and not its binary expansion; 7.0 gives 0, and -1.5 gives 5 because the sign stays
        // before the point.
        String s = BigDecimal.valueOf(value).toPlainString();
        int i = s.indexOf('.');
        return i < 0 ? 0 : Integer.parseInt(s.substring(i + 1));
    }

    public static String createRandomValue() {
        // A number from 0 to 99 as text, with a new Random each call.
        return "" + new Random().nextInt(100);
    }

    //********************************************************LINES (main.properties: line_1=10, line_2=20 ...)
    public static int getAmmountOfLines() {
        // Counts line_1, line_2 ... up to the first missing key, so line_1, line_2 and line_4 give
        // 2.
        int lines = 0;
        while (GP.MAIN_PROPERTIES.getProperty("line_" + (lines + 1)) != null) {
            lines++;
        }
        return lines;
    }

    public static int Get_Line_Nr_By_LineID(int line_id) {
        // With line_1=10, id 1 gives 10; an absent key gives -1, and a value that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(GP.MAIN_PROPERTIES.getProperty("line_" + line_id, "-1").trim());
    }

    public static int Get_Line_Nr_By_LineID() {
        // Uses the id stored by setClientSideLineID, 1 until it is set.
        return Get_Line_Nr_By_LineID(LINE_ID_CLIENT_SIDE);
    }

    public static void setClientSideLineID(int line_id) {
        LINE_ID_CLIENT_SIDE = line_id;
    }

    //********************************************************LAB RESULTS (LabTestCODE-SUBTEST)
    public static boolean getIfLabStatsResult(String parameter) {
        return parameter.startsWith(GP.LAB_TEST_PREFIX);
    }

    public static String extractPrimaryParamName(String parameter) {
        // Assumes the parameter starts with the prefix; after it, text up to the first hyphen is
        // returned, so the prefix followed by MOONEY-ML gives MOONEY, and without a hyphen the
        // rest comes back whole.
        String name = parameter.substring(GP.LAB_TEST_PREFIX.length());
        int i = name.indexOf('-');
        return i < 0 ? name : name.substring(0, i);
    }

    public static String extractSubParamName(String parameter) {
        // Searches the whole parameter, prefix included, and returns what follows the first
        // hyphen: MOONEY-ML gives ML, no hyphen gives an empty string.
        int i = parameter.indexOf('-');
        return i < 0 ? "" : parameter.substring(i + 1);
    }

    //batch name of the lab database, order/batch, as an SQL literal
    public static String getLabStatLongBatchName(String order, String batch) {
        // Single quotes are doubled before wrapping: order O'1 and batch 7 give 'O''1/7'.
        return "'" + (order + "/" + batch).replace("'", "''") + "'";
    }

    //********************************************************PROCESSES
    public static boolean processRunning(int pid) {
        // A pid with no live process gives false.
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    public static void terminate_process_no_external_apps_in_use(int pid) {
        ProcessHandle.of(pid).ifPresent(HelpM::terminate);
    }

    //ends every process whose program has the given name (with or without .exe)
    public static void terminate_process_no_external_apps_in_use(String name) {
        // For app.exe both app.exe and app match the executable's file name; a name without .exe
        // matches only itself. The own process is skipped, and a process whose command is not
        // available yields an empty name.
        String short_name = name.replace(".exe", "");
        ProcessHandle.allProcesses().filter(ph -> ph.pid() != ProcessHandle.current().pid()).forEach(ph -> {
            String program = new File(ph.info().command().orElse("")).getName();
            if (program.equals(name) || program.equals(short_name)) {
                terminate(ph);
            }
        });
    }

    private static void terminate(ProcessHandle ph) {
        // Normal termination is asked for first, then up to 5 s of waiting; a timeout,
        // interruption or other failure of the wait falls back to destroyForcibly, so each call
        // can block for about 5 s.
        ph.destroy();
        try {
            ph.onExit().get(5, TimeUnit.SECONDS);
        } catch (Exception ex) {
            ph.destroyForcibly();
        }
    }

    //tells which of the MixCont programs are running
    public static String mc_soft_run_check() {
        String rst = "";
        // Each entry is matched as a substring of the lowercased command line, so only lowercase
        // entries can be found; the result has one line per entry, such as name running, and an
        // empty list gives an empty string.
        for (String program : GP.COMMANDER_MC_SOFT_RUN_CHECK_LIST) {
            boolean running = ProcessHandle.allProcesses()
                    .anyMatch(ph -> ph.info().commandLine().orElse("").toLowerCase().contains(program));
            rst = rst + program + (running ? " running" : " not running") + "\n";
        }
        return rst;
    }

    public static void run_application_exe_or_jar(String app, String folder) throws IOException {
        // app is resolved inside folder, and the child also starts in folder, so its relative
        // paths refer there.
        File f = new File(folder, app);
        ProcessBuilder pb;
        // The test ignores case, so APP.JAR runs through java -jar, with java taken from PATH;
        // anything else is executed directly.
        if (app.toLowerCase().endsWith(".jar")) {
            pb = new ProcessBuilder("java", "-jar", f.getAbsolutePath());
        } else {
            pb = new ProcessBuilder(f.getAbsolutePath());
        }
        // Output and errors are merged and discarded, and the call returns without waiting for the
        // process; an IOException from start reaches the caller.
        pb.directory(new File(folder)).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
    }

    //starts the program through updater.jar of the working folder
    public static void run_program_with_updater(String app) throws IOException {
        // No working directory is set, so updater.jar is looked up in this process's working
        // folder, which the child inherits; app is its only argument.
        new ProcessBuilder("java", "-jar", "updater.jar", app).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
    }

    //restarts the OPC driver programs named in main.properties (opc_driver_programs=a.exe,b.exe)
    public static void restartDriversFedMog() {
        String drivers = GP.MAIN_PROPERTIES.getProperty("opc_driver_programs", "").trim();
        if (drivers.isEmpty()) {
            return;
        }
        // Splits on commas with surrounding blanks; each driver is ended, up to about 5 s per
        // process, before it is started again from the working folder, and a start failure is
        // logged while the loop goes on.
        for (String driver : drivers.split("\\s*,\\s*")) {
            terminate_process_no_external_apps_in_use(driver);
            try {
                run_application_exe_or_jar(driver, ".");
            } catch (IOException ex) {
                Logger.getLogger(HelpM.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    //closes the error dialogs that show up during the given seconds
    public static void press_away_errormessages(int seconds) {
        // Closes every showing JDialog, whatever its content, once per second for the given count;
        // zero or less ends the thread at once, and an interrupt stops it early.
        Thread t = new Thread(() -> {
            for (int i = 0; i < seconds; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        w.dispose();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        t.setName("PressAwayErrorMessages-Thr");
        // Daemon, so it does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    //********************************************************EXECUTOR ICONS
    //an application not yet known in executor/io.properties is new: it gets the "new" icon once and is remembered
    public static URL executor_define_initial_icon(String app_name) {
        // Dropping .exe makes app.exe and app share one key. NEW is overwritten on every call, so
        // it must be read right after this one.
        String key = app_name.replace(".exe", "");
        NEW = GP.IO_PROPERTIES_EXECUTOR.getProperty(key) == null;
        if (NEW) {
            // The first-seen time is stored and the file saved at once, so the new icon is
            // returned only on the first call, also after a restart.
            GP.IO_PROPERTIES_EXECUTOR.setProperty(key, get_proper_date_and_time_default_format());
            properties_save_properties(GP.IO_PROPERTIES_EXECUTOR, GP.IO_PROPERTIES_PATH_EXECUTOR);
            return GP.NEW_APP_ICON;
        }
        return GP.DEFAULT_APP_ICON;
    }
}
