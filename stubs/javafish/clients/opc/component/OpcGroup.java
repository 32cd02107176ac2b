// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
// A group of items registered together on the server.
package javafish.clients.opc.component;

import java.util.ArrayList;
import java.util.List;

public class OpcGroup {

    private final String groupName;
    private final boolean active;
    private final int updateRate;
    private final float percentDeadBand;
    private final List<OpcItem> items = new ArrayList<>();

    public OpcGroup(String groupName, boolean active, int updateRate, float percentDeadBand) {
        this.groupName = groupName;
        this.active = active;
        this.updateRate = updateRate;
        this.percentDeadBand = percentDeadBand;
    }

    public synchronized void addItem(OpcItem item) {
        items.add(item);
    }

    public synchronized List<OpcItem> getItems() {
        return new ArrayList<>(items);
    }
}
