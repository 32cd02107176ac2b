package RallaTo;

//Update instruction folders on the server
public class UIS {

    public final static String UPDATE_CLIENT_PATH = "client_update";
    public final static String UPDATE_MC_SOFTWARE_PATH = "mc_software_update";
}
