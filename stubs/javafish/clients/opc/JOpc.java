// Stand-in for the JEasyOpc client library (javafish.clients.opc, a Windows DLL wrapper) and the plant
// OPC server it talks to. The "OPC server" named serverName is the properties file
// <dir>/<serverName>.properties (item address = current value), dir from the System property
// "opc.stub.dir" (default "opc_server", relative to the working folder). The file is re-read on every
// read, so values can be changed while the program runs.
package javafish.clients.opc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafish.clients.opc.component.OpcGroup;
import javafish.clients.opc.component.OpcItem;
import javafish.clients.opc.exception.ComponentNotFoundException;
import javafish.clients.opc.exception.ConnectivityException;
import javafish.clients.opc.exception.UnableAddGroupException;
import javafish.clients.opc.exception.UnableAddItemException;
import javafish.clients.opc.variant.Variant;

/**
 * Acts as an OPC client whose server is a properties file of item names and values. connect only
 * checks that the file exists, and registerGroups marks the added groups as registered once each
 * of their item names is a key in it. synchReadItem re-reads the file on every call and returns a
 * copy of the item holding the trimmed value. Calls go addGroup, connect, registerGroups, then
 * reads.
 */
public class JOpc {

    // COM initialisations not yet undone (bookkeeping only, there is no COM here)
    private static int initialized = 0;

    private final String host;
    private final String serverName;
    private final String clientName;
    private final List<OpcGroup> groups = new ArrayList<>();
    private final List<OpcGroup> registered = new ArrayList<>();
    private boolean connected = false;

    public JOpc(String host, String serverName, String clientName) {
        this.host = host;
        this.serverName = serverName;
        this.clientName = clientName;
    }

    public static synchronized void coInitialize() {
        initialized++;
    }

    public static synchronized void coUninitialize() {
        if (initialized > 0) {
            initialized--;
        }
    }

    private File serverFile() {
        return new File(System.getProperty("opc.stub.dir", "opc_server"), serverName + ".properties");
    }

    private Properties readServer() throws IOException {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(serverFile())) {
            values.load(in);
        }
        return values;
    }

    public synchronized void addGroup(OpcGroup group) {
        groups.add(group);
    }

    public synchronized void connect() throws ConnectivityException {
        if (!serverFile().isFile()) {
            throw new ConnectivityException("OPC server " + serverName + " on " + host + " not found (" + serverFile() + ")");
        }
        connected = true;
    }

    public synchronized void registerGroups() throws UnableAddGroupException, UnableAddItemException {
        if (!connected) {
            throw new UnableAddGroupException("Client " + clientName + " is not connected to " + serverName);
        }
        Properties values;
        try {
            values = readServer();
        } catch (IOException ex) {
            throw new UnableAddGroupException("OPC server " + serverName + " not reachable: " + ex.getMessage());
        }
        for (OpcGroup group : groups) {
            for (OpcItem item : group.getItems()) {
                if (!values.containsKey(item.getItemName())) {
                    throw new UnableAddItemException("Item " + item.getItemName() + " unknown on " + serverName);
                }
            }
            registered.add(group);
        }
    }

    public synchronized OpcItem synchReadItem(OpcGroup group, OpcItem item) throws ComponentNotFoundException, ConnectivityException {
        if (!registered.contains(group) || !group.getItems().contains(item)) {
            throw new ComponentNotFoundException("Item " + item.getItemName() + " is not registered");
        }
        Properties values;
        try {
            values = readServer();
        } catch (IOException ex) {
            connected = false;
            throw new ConnectivityException("Connection to OPC server " + serverName + " lost: " + ex.getMessage());
        }
        String value = values.getProperty(item.getItemName());
        if (value == null) {
            throw new ComponentNotFoundException("Item " + item.getItemName() + " not found on " + serverName);
        }
        return new OpcItem(item, new Variant(value.trim()));
    }
}
