package ClientRecorder;

public class RecorderProperties {

    //maximum of signal maps kept for a recorder client on the server
    public static final int BUFFER_LIMIT_SERVER_SIDE = 100;
    //added to each map sent to a recorder: size of the connection's send buffer
    public static final String __CLIENT_CON_BUFF_SIZE_PROPERTY = "__client_con_buff_size";
}
