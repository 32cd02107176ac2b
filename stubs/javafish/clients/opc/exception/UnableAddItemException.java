// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
package javafish.clients.opc.exception;

public class UnableAddItemException extends Exception {

    public UnableAddItemException(String message) {
        super(message);
    }
}
