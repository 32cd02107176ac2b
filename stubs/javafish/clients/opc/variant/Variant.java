// Stand-in for the JEasyOpc client library (javafish.clients.opc), a Windows DLL wrapper: see JOpc.
// A value read from the stand-in OPC server; toString gives the value.
package javafish.clients.opc.variant;

public class Variant {

    public static final int VT_EMPTY = 0;
    public static final int VT_R8 = 5;
    public static final int VT_BSTR = 8;

    private final String value;
    private final int type;

    public Variant(String value) {
        this.value = value;
        this.type = isNumber(value) ? VT_R8 : VT_BSTR;
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public int getVariantType() {
        return type;
    }

    public static String getVariantName(int type) {
        switch (type) {
            case VT_EMPTY: return "VT_EMPTY";
            case VT_R8: return "VT_R8";
            case VT_BSTR: return "VT_BSTR";
            default: return "VT_UNKNOWN";
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
