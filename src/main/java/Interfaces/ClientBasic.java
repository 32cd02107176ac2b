package Interfaces;

import ForSending.CSMessage;

//What the buffered message sender needs of a client
public interface ClientBasic {

    public void send(CSMessage msg);

    public void queMessageSend(CSMessage msg);
}
