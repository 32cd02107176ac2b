package supplementary;

import java.util.Properties;

//One second signal map waiting to be distributed to the clients of a line and type
public class BufferEntry {

    private final Properties one_sec_signal_map;
    private final int line_id;
    private final String client_type;

    public BufferEntry(Properties one_sec_signal_map, int line_id, String client_type) {
        this.one_sec_signal_map = one_sec_signal_map;
        this.line_id = line_id;
        this.client_type = client_type;
    }

    public Properties getOneSecSignalMap() {
        return one_sec_signal_map;
    }

    public int getLine_id() {
        return line_id;
    }

    public String getClient_type() {
        return client_type;
    }
}
