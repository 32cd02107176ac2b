/*
 * A serializable, unchangeable record of one material, holding its lot, part, receive date and
 * scan date as strings set at construction; Consumer prints these four fields.
 */
package ForSending;

import java.io.Serializable;

//One scanned material
public class MaterialParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String lot;
    private final String part;
    private final String date_recieve;
    private final String date_scan;

    public MaterialParam(String lot, String part, String date_recieve, String date_scan) {
        this.lot = lot;
        this.part = part;
        this.date_recieve = date_recieve;
        this.date_scan = date_scan;
    }

    public String getLot() {
        return lot;
    }

    public String getPart() {
        return part;
    }

    public String getDateRecieve() {
        return date_recieve;
    }

    public String getDateScan() {
        return date_scan;
    }
}
