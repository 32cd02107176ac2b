package Interfaces;

//A component that knows its class and the method which creates it
public interface Switchable {

    public String getOwnerClassName();

    public String getCreateMethodName();
}
