package Executor;

import java.util.Properties;

import supplementary.GP;

//Info text of a launcher program from executor/info_eng.properties or executor/info_de.properties
//(by the lang setting); keys are the lowercased program names, spaces written as "_"
public class Info {

    public static String getApplicationInfo(String name) {
        Properties info = GP.EXECUTOR_INFO_ENG_PROPERTIES;
        if (GP.EXECUTOR_ACTUAL_LANGUAGE.equals(GP.EXECUTOR_LANGUAGE_DE)) {
            info = GP.EXECUTOR_INFO_DE_PROPERTIES;
        }
        return info.getProperty(name.replace(" ", "_"), "");
    }
}
