package Loggers;

import supplementary.HelpM;

//Appends one dated line to the given file
public class SimpleLoggerLight {

    public static void logg(String file, String msg) {
        HelpM.writeToFile(file, HelpM.get_proper_date_and_time_default_format() + " " + msg);
    }
}
