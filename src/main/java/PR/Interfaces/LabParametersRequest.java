package PR.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

public interface LabParametersRequest {

    //test code -> names of its sub tests
    public HashMap<String, ArrayList<String>> getTestCodeSubNamesMap();
}
