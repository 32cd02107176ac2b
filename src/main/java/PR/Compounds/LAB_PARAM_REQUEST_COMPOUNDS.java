/*
 * Builds the map from lab test codes to sub test names by loading a properties file and turning
 * each value into a list.
 */
package PR.Compounds;

import PR.Interfaces.LabParametersRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import supplementary.HelpM;

//Lab test codes of compounds and their sub tests, from properties/lab_test_codes.properties (CODE=sub1,sub2)
public class LAB_PARAM_REQUEST_COMPOUNDS implements LabParametersRequest {

    @Override
    public HashMap<String, ArrayList<String>> getTestCodeSubNamesMap() {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        Properties p = HelpM.properties_load_properties("properties/lab_test_codes.properties", false);
        for (String code : p.stringPropertyNames()) {
            // Trims, then splits on commas with any surrounding whitespace, so " a , b " gives [a,
            // b]; an empty value gives a one-element list holding an empty string, and the copy
            // into a new ArrayList makes each list resizable.
            map.put(code, new ArrayList<String>(Arrays.asList(p.getProperty(code).trim().split("\\s*,\\s*"))));
        }
        return map;
    }
}
