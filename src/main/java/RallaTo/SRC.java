/*
 * Holds the command strings that the server side sends back to the client, to be matched against a
 * received message's command. Several names pair a TAKE_ entry with a CRC GET_ entry, such as
 * TAKE_SIGNAL_MAP with GET_SIGNAL_MAP.
 */
package RallaTo;

public class SRC {
	
	public final static String TAKE_SIGNAL_MAP 	= "take_signal_map";
	public final static String RENEW_CLIENT_LIST = "renew_client_list";
	public final static String TAKE_ID = "take_id";
	public final static String TAKE_STEP_NAMES = "take_step_names";
	public final static String TAKE_STATISTICAL_PARAM_X = "take_statistical_param_x";
	public final static String TAKE_FAILURES_FOR_BATCH_X = "take_failures_batch_x";
	public final static String TAKE_MATERIALS = "take_materials";
	/**
	 * Its value mirrors CRC.GET_PROG_UPDATES ("mc_prog_updates") even though the constant names
	 * differ.
	 */
	public final static String TAKE_UPDATES = "take_mc_prog_updates";
	public final static String TAKE_RECIPE_TEST_CODES = "take_recipe_test_codes";
	public final static String TAKE_RECIPE_TEST_CODES_MANUAL_REQUEST = "take_recipe_test_codes_manual_request";
	public final static String FILE_UPDATE_VERIFICATION = "file_update_verification";
	public final static String NEW_BATCH_ARRIVED = "new_batch_arrived";
	public final static String RECIPE_CHANGED = "recipe_changed";
	public final static String ABORT_UPDATE	= "abort_update";
	public final static String FILE_MISSING	= "file_missing";
	public final static String COMMANDER_FEEDBACK = "commander_feedback";
	public final static String COMMANDER_REQUEST_RESPONCE = "commander_request_responce";
	public final static String NOTIFIER_FEEDBACK = "notifier_feedback";
	

}
