/*
 * Defines command strings plus file paths and program names, some read from properties files when
 * the class is first loaded. TODAYS_RECORDS_PATH_MAP maps line keys "1" and "2" to record
 * directories, with fixed defaults when the properties lack them.
 */
package RallaTo;

import java.util.HashMap;
import java.util.Properties;

import supplementary.GP;

public class MBC {

	public final static String GET_TODAYS_RECORDS = "get_todays_records";
	public final static String TAKE_TODAYS_RECORDS = "take_todays_records";
	public final static HashMap<String,String> TODAYS_RECORDS_PATH_MAP = new HashMap<>();
	/**
	 * These path constants must be declared above the static block, since static initializers run
	 * in source order and the block would otherwise store nulls.
	 */
	private final static String TODAYS_RECORDS_PATH_LINE_1 = GP.EXTERNAL_CLIENT_COM_PROPS.getProperty("todays_records_path_line_1","c:/tmp/OPCRecorderPN_l10/drTmp");
	private final static String TODAYS_RECORDS_PATH_LINE_2 = GP.EXTERNAL_CLIENT_COM_PROPS.getProperty("todays_records_path_line_2","c:/tmp/OPCRecorderPN/drTmp");
	
	static{
		TODAYS_RECORDS_PATH_MAP.put("1", TODAYS_RECORDS_PATH_LINE_1);
		TODAYS_RECORDS_PATH_MAP.put("2", TODAYS_RECORDS_PATH_LINE_2);
	}
	
	/**
	 * p is declared before the fields that read from it, for the same source-order reason.
	 */
	public final static Properties p = GP.MB_PROPERTIES;
	public final static String UPDATE_MILLS_BROWSER_PATH = "client_update_mb";
	public final static String PROGRAM_LIB_PATH = p.getProperty("program_lib_path","lib");

	public final static String UPDATE_MILLS_BROWSER			= "update_mills_browser";
	public final static String PROGRAM_NAME = p.getProperty("program_name", "millsbrowser.jar");
	public final static String SEND_FILES_TO_SERVER 		= "send_files_to_server";
	/**
	 * Not final, so it can be reassigned at run time, unlike the constants around it.
	 */
	public static String EXECUTOR_PATH_TO_TAKE_FILES_FROM 	= "mixcont";
	
	public final static String EXECUTOR_FULL_UPDATE_DONE 	= "executor_full_update_done";
	public final static String EXECUTOR_FILE_REQUEST 		= "executor_file_request";
	public final static String GET_EXECUTOR_FILES			= "get_executor_files";
	public final static String RECIEVER_CLIENT_FILE_REQUEST = "reciever_client_file_request";

}
