// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
package javafish.clients.opc.exception;

public class UnableAddGroupException extends Exception {

    public UnableAddGroupException(String message) {
        super(message);
    }
}
