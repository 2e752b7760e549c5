/*
 * Collects app-wide constants: logging and navigation switches, timer intervals, date formats,
 * default strings, device command strings, payment request codes and messages shown to the user.
 * Most are literals; IS_DEV_MODE, LINE_SEPARATOR, CONNECTION_UUID, GENERAL_DATE_FORMATER and
 * DEFAULT_SERVER_URL are computed when the class is first loaded.
 */
package com.gartenix.liberty.online.Shared;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class Constants {

	public static final boolean LOG 									= false;
	public static final boolean LOG_EXCEPTION 							= true;
	public static final boolean DEFAULT_SERVICE_ON 						= false;
	public static final boolean IS_ABC_ALWAYS_READ 						= true;
	public static final boolean IS_NAVIGATION_ON_DEFAULT_SCREEN 		= true;
	public static final boolean IS_NAVIGATION_HISTORY 					= true;
	public static final boolean IS_NAVIGATION_FULL_MAP 					= false;
	public static final boolean IS_CANCLE_DIALOG_ON_PRESS_BACKGROUND 	= false;	// for processbar

	public static final Boolean IS_LOG_IN_INTERNAL = false;
	/**
	 * Taken from Configuration.getIsDevMode(), which returns false, so this is false; being a
	 * method result, it is not a compile-time constant.
	 */
	public static final boolean IS_DEV_MODE = Configuration.getIsDevMode(); // false means production mode.

	/**
	 * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	public static final int serviceDelay 		= 3 * 60 * 1000;
	public static final int CHECK_DG_SUPPORT_TIME_DURATION 	= 4;
	public static final int DEFAULT_PACT_TIME_DURATION = 20;
	/** Interval between two token generations */
	public static final String TOKEN_SERVICE_TIMER 	= "Hourly", db_defFormat = "yyyy-MM-dd hh:mm:ss";
	public static final String ABC_SERVICE_TIMER 	= "Daily", defFormat = "dd MMM yyyy hh:mm:ss a";
	public static final int devServiceOccurance 	= 60*1000;
	/**
	 * One day in milliseconds, 60*60*1000*24 = 86400000; the product is computed in int, where it
	 * fits, and then widened to long.
	 */
	public static final long DAY_TIME 				= (60*60*1000*24);

	public static final String DEFAULT_MOBILE_NO 		= "0000000000";
	public static final String DEFAULT_FONT_FILE 		= "RobotoLight.ttf";
	public static final String DEFAULT_TOKEN 			= "YOUR_DEFAULT_TOKEN";
	public static final String DEVICE_TYPE 				= "1";
	public static final String APP_FOLDER				= "Ixrinia";
	public static final String ERROR_FILE 				= "Error.error";
	public static final String LINE_SEPARATOR			= System.getProperty("line.separator");
	public static final String CITRUS_CONTACT_NUMBER 	= "tel:02067314141";
	public static final String SML_TOLLFREE_NUMBER  	= "tel:180000000000";

	public static final String ABC_DATE_FORMAT = "MMM-yyyy";
	public static final UUID CONNECTION_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Formats as numeric month/day/four-digit year; this one instance is shared by every caller of
	 * the field.
	 */
	public static final SimpleDateFormat GENERAL_DATE_FORMATER = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

	public static final String OFFLINE_MENU_STRING 	= "1,2,3,6,7,8";
	public static final String NO_ABC_GENERATED = "No ABC generated for this month.";

	public static final int RETRY_TIMES 	= 3;
	public static final int SEND_COMMAND_AFTER_DELAY = 200;

	// Commands
	public static final String START_TOKEN_ENTRY_COMMAND= "C23A";
	public static final String INITIAL_LOW_CREDIT_LIMIT = "1000";
	public static final String SEND_FREEDOM_TO_TRANS_MODE= "55BB0144";
	public static final String FREEDOM_IN_TRANS_MODE_RESPONSE = "55CC0133";
	public static final String BRING_FREEDOM_OUT_OF_TRANS_MODE = "55BB0243";
	public static final String FRREDOM_OUT_OF_TRANSPARENT_MODE = "55CC0232";

    public static final String DEFAULT_CURRENCY_DESCRIPTION = "INR";
    /**
     * Kept as a string rather than a number, like DEFAULT_CURRENCY_DESCRIPTION.
     */
    public static final String DEFAULT_CURRENCY_MULTIPLIER  = "100";
	/**
	 * Fully qualified because that class has the same simple name as this one; the URL is read
	 * from it when this class loads.
	 */
	public static final String DEFAULT_SERVER_URL = com.ixrinia.liberty.online.common.Constants.getOnlineServiceUrl();

	/**
	 * The three codes are distinct, so a result carrying one of them identifies its gateway.
	 */
	public static final int BILLDESK_REQUEST_CODE       = 1000;
    public static final int CCAVENUE_REQUEST_CODE       = 1002;
    public static final int ATOMPAYMENT_REQUEST_CODE       = 1004;

	/**
	 * Extra key under which BillDeskCallback stores the payment status string.
	 */
	public static final String INTENT_BILLDESK_STATUS_RESPONSE = "INTENT_BILLDESK_STATUS_RESPONSE";

    // Acknowledgment message
    public static final String TOKEN_ACCEPT_MSG="Token(s) accepted.";
	
	// Rejection reasons
	public static final String REASON_101="Token(s) rejected due to authenticator failure.";
	public static final String REASON_102="Token(s) rejected due to duplicate token.";

	// Read commands
	public static final String GET_ABC_COMMAND= "E5FF40CD0D";
	public static final String GET_DG_ABC_COMMAND= "E5FF80CD0D";
	public static final String GET_ACCOUNT_BALANCE_COMMAND= "E5FF70CD0D";
	// Shown when no token is generated
	public static final String TOKEN_NOT_GENERATED 	= "XXXXX XXXXX XXXXX XXXXX";

	// Get Freedom Serial number
	public static final String GET_METER_SERIAL_NO= "E5FF10CD0D";

	// Mode check command
	public static final String MODE_CHECK= "E50301AE0D";

}
