package ForSending;

import Interfaces.MyCSMessage;

//Client/Server message: a command and the object that goes with it
public class CSMessage implements MyCSMessage {

    private static final long serialVersionUID = 1L;
    private final String commando;
    private final Object object;

    public CSMessage(String commando, Object object) {
        this.commando = commando;
        this.object = object;
    }

    @Override
    public String getCommando() {
        return commando;
    }

    @Override
    public Object getObject() {
        return object;
    }
}
