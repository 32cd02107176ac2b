// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
// An OPC item: its address on the server and, after a read, its value.
package javafish.clients.opc.component;

import javafish.clients.opc.variant.Variant;

public class OpcItem {

    private final String itemName;
    private final boolean active;
    private final String accessPath;
    private Variant value;

    public OpcItem(String itemName, boolean active, String accessPath) {
        this.itemName = itemName;
        this.active = active;
        this.accessPath = accessPath;
    }

    /** A copy of the item holding a freshly read value. */
    public OpcItem(OpcItem item, Variant value) {
        this(item.itemName, item.active, item.accessPath);
        this.value = value;
    }

    public String getItemName() {
        return itemName;
    }

    public int getDataType() {
        return value == null ? Variant.VT_EMPTY : value.getVariantType();
    }

    public Variant getValue() {
        return value;
    }
}
