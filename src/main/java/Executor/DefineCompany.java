package Executor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import supplementary.GP;

//Company and server address of the executor: from executor/executor.properties (company, host)
//when host is set there, otherwise from the main settings beside it
//(properties/main.properties: company_name, netprocmonitor_server_ip)
public class DefineCompany {

    private static final String MAIN_PROPERTIES_PATH = "properties/main.properties";

    public static String getServerIpAutoFromPropertiesIfDefined() {
        return GP.EXECUTOR_PROPERTIES.getProperty("host", "").trim();
    }

    public static String getCompanyNameFromPropertiesIfDefined() {
        return GP.EXECUTOR_PROPERTIES.getProperty("company", "").trim();
    }

    public static String define_company() throws IOException {
        return load_main_properties().getProperty("company_name", "").trim();
    }

    public static String getServerIpAuto() throws IOException {
        return load_main_properties().getProperty("netprocmonitor_server_ip", "").trim();
    }

    private static Properties load_main_properties() throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(MAIN_PROPERTIES_PATH)) {
            p.load(in);
        }
        return p;
    }
}
