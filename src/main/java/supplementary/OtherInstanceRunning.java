/*
 * Binds a loopback-only server socket on the given port, then accepts and closes connections
 * without end, holding the port while the JVM lives; a failure to bind or accept sets
 * GP.EXECUTOR_ANOTHER_INSTANCE_RUNNING, notes it in debug.txt and exits with status 0.
 */
package supplementary;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

//Holds a port while the program runs; a second instance finds it taken and ends
public class OtherInstanceRunning implements Runnable {

    private final int port;

    public OtherInstanceRunning(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            while (true) {
                socket.accept().close();
            }
        } catch (IOException ex) {
            Logger.getLogger(OtherInstanceRunning.class.getName()).log(Level.SEVERE, null, ex);
            GP.EXECUTOR_ANOTHER_INSTANCE_RUNNING = true;
            HelpM.writeToFile("debug.txt", "another instance is running, port " + port + " is taken");
            System.exit(0);
        }
    }
}
