/*
 * Routes log lines by kind into three files whose names start with the logger's name, joining
 * method, second field and message with single spaces before SimpleLoggerLight appends them.
 */
package Loggers;

//Appends dated lines to log files named after the logger
public class FileLogger {

    private final String name;

    public FileLogger(String name) {
        this.name = name;
    }

    public void loggClients(String method, String x, String msg) {
        logg(name + "_clients.log", method, x, msg);
    }

    public void loggEventUserMessage(String method, String x, String msg) {
        logg(name + "_events.log", method, x, msg);
    }

    /**
     * Empty method and field make each exception line begin with two spaces before the exception
     * text.
     */
    public void loggException(Exception ex) {
        logg(name + "_exceptions.log", "", "", "" + ex);
    }

    private void logg(String file, String method, String x, String msg) {
        SimpleLoggerLight.logg(file, method + " " + x + " " + msg);
    }
}
