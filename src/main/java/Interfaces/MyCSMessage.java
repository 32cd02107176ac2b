package Interfaces;

import java.io.Serializable;

//The message exchanged between server and clients
public interface MyCSMessage extends Serializable {

    public String getCommando();

    public Object getObject();
}
