// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
// Unchecked: OPCReader.run() calls a method declaring it without catching it.
package javafish.clients.opc.exception;

public class ComponentNotFoundException extends RuntimeException {

    public ComponentNotFoundException(String message) {
        super(message);
    }
}
