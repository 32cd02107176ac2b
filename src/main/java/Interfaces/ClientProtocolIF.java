package Interfaces;

//What a client needs of its protocol
public interface ClientProtocolIF {

    public void setFilePath(String name);

    public void hideProgressBar();

    public void queMessageRecieve(MyCSMessage msg);
}
