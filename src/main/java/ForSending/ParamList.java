package ForSending;

import java.io.Serializable;
import java.util.ArrayList;

//A list of values (StatsParam, FailureParam or MaterialParam), with the parameter asked for
public class ParamList implements Serializable {

    private static final long serialVersionUID = 1L;
    private final ArrayList<Object> list;
    private final String param;

    public ParamList(ArrayList<Object> list) {
        this(list, "");
    }

    public ParamList(ArrayList<Object> list, String param) {
        this.list = list;
        this.param = param;
    }

    public ArrayList<Object> getList() {
        return list;
    }

    public String getParam() {
        return param;
    }
}
