/*
 * Holds the command strings the client sends to the server in a CSMessage; Client_2 uses the
 * signal-map, client-info, line-id and program-update commands.
 */
package RallaTo;

public class CRC {
	
public final static String GET_SIGNAL_MAP 	= "get_signal_map";
public static final String GET_SIGNAL_MAP_RECORDER 	= "get_signal_map_recorder";
public static final String GET_SIGNAL_MAP_OPCREC_EXTRUDER 	= "get_signal_map_opcrec_extruder";
public final static String STOP_GET_SIGNAL_MAP 	= "stop_get_signal_map";

/**
 * In Client_2 the client-info payload is "netprocmonitor;" followed by the user name, and the
 * line-id payload is the line number as decimal text.
 */
public final static String SET_CLIENT_INFO 	= "set_client_info";
public final static String SET_LINE_ID = "set_line_id";
public static final String USER_MSG = "user_msg";

public final static String GET_STEP_NAMES = "get_step_names";
public final static String GET_STATISTICAL_PARAM_X = "get_stats_param_x";
public final static String GET_FAILURES_FOR_BATCH_X = "get_failures_batch_x";
/**
 * Sent with the payload "update_client" by Client_2.update().
 */
public final static String GET_PROG_UPDATES = "get_mc_prog_updates";
public final static String GET_RECIPE_TEST_CODES = "get_recipe_test_codes";
public final static String GET_MATERIALS = "get_materials";

public static final String DO_SERVER_RESTART = "do_server_restart";
public static final String DO_RESET_IP_MAP_EXECUTOR 	= "do_reset_ip_map_executor";
public static final String DO_EXIT 						= "do_exit";
public static final String DO_MC_SOFT_RUN_CHECK			= "do_mc_soft_run_check";
public static final String DO_GET_NPMS_VERSION			= "do_get_npms_version";
public static final String RDP_REDIRECTION_CMD			= "rdp_redirection_cmd";
public static final String RDP_REDIRECTION_CLOSE		= "rdp_redirection_close";

public static final String NOTIFIER_END_PROCESS			= "notifier_end_process";

}
