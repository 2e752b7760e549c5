/*
 * Holds app-wide constant values that are read statically: flags for development mode, API mocking
 * and logging, date patterns, key strings, placeholder display strings, vend tags and delimiters,
 * colours, and timing values. The one computed value, the line separator, is set by a static
 * initializer when the class is first loaded.
 */
package com.telrarex.utility;

public final class AppConstants {
    /**
     * These flags are static final, so changing either one takes a rebuild.
     */
    public static final boolean IS_DEV_MODE = false;
    //TRUE if API Mocking is to be used, false for real API calls
    public static final boolean IS_MOCK_API = true;
    /**
     * Pattern letters for an abbreviated month name, a hyphen and a four-digit year.
     */
    public static final String ABC_DATE_FORMAT = "MMM-yyyy";
    /**
     * Day, abbreviated month and year, then 12-hour time with seconds; hh needs the a marker for
     * AM/PM to be unambiguous.
     */
    public static final String DEFAULT_DATE_FORMAT = "dd MMM yyyy hh:mm:ss a";
    public static final String DEFAULT_SECONDARY_CONSUMER_USER_ID = "0000000002";
    public static  final String DEFAULT_CONSUMER_USER_ID="0000000001";
    /**
     * Any value stored under one of these keys must be read back with the same constant.
     */
    public static final String SERIALNUMBER_KEY = "SERIALNUMBER_KEY";
    public static final String CONSUMERAPPDTO = "CONSUMERAPPDTO";
    public static final String BUNDLE_KEY_CURRENT_TASK = "current_task";
    public static final String BUNDLE_KEY_RECHARGE_AMOUNT = "RECHARGE_AMOUNT";
    public static final String BUNDLE_KEY_METER_NO = "meter_no";
    public static final String SP_KEY_GUEST_RECHARGE_TOKEN = "GUEST_RECHARGE_TOKEN";
    /**
     * A masked display string made of four groups of five characters.
     */
    public static final String TOKEN_WITH_PAYMENT_NOT_CLEARED = "XXXXX XXXXX XXXXX XXXXX";
    public static final String CONSUMER_NUMBER_KEY = "CONSUMER_NUMBER_KEY";
    public static final String METER_NUMBER_KEY = "METER_NUMBER_KEY";
    public static final String IHD_NULL = "--";
    public static final String TOKEN_NOT_GENERATED = "--NA--";
    /**
     * 15*60 gives 900 seconds, a 15-minute wait.
     */
    public static final long FREQUENT_TRANS_WAIT_SECONDS = 15*60;
    public static final String HELP_LINE_NUMBER = "1912";
    public static final String SUPPORT_MAIL_ID = "support@utility.example";
    public static final String DEFAULT_HIGH_CURRENCY_SYMBOL = "Rs.";
    public static final String RS_SIGN = "(\u20b9)";
    public static final String RS_SIGN_2 = "\u20b9";
    public static final String DEFAULT_SUPPLIER_NAME = "Acme Metering Co.";
    /**
     * An opening tag and a closing tag with a comma parameter delimiter; MULTIPLE_VEND_DELIMITER
     * below is a separate semicolon delimiter.
     */
    public static final String VEND_START_TAG = "#vend";
    public static final String VEND_END_TAG = "vend#";
    public static final String VEND_PARAM_DELIMITER = ",";
    public static final int DISCONNECT_DUE_TO_FULL_READING_CODE = 20;
    public static final String DEFAULT_FONT_FILE = "KohinoorDevanagari-Light.otf";

    /**
     * 1*1000 gives 1000 ms, one second.
     */
    public static final int BLE_TASK_START_INTERVAL_IN_MS = 1*1000;
    public static final String RECYCLER_ADAPTER_LOCAL_ID = "local_id";
    public static final double INITIAL_LOW_CREDIT_LIMIT=100.00;
    public static final String CREDIT_BALANCE = "CREDIT_BALANCE";
    public static final String PRIVACYPOLICY = "https://portal.example/app/privacyPolicy";
    public static final String TERMS_CONDITIONS = "https://portal.example/app/terms-conditions";
    public static final String TARIFF_RATES = "https://portal.example/assets/docs/new-tariff-rates.pdf";
    public static final String TARIFF_SCHEDULE = "https://portal.example/assets/docs/tariff-schedule.pdf";
    public static final String INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE = "INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE";
    public static final int BILLDESK_WEB_PAYMENT_REQUEST_CODE = 1006;

    /**
     * Both logging switches are off and, being static final, cannot be turned on at runtime.
     */
    public static final boolean LOG = false;
    public static final boolean LOG_COMMS = false;

    /**
     * Three comma-separated codes held in one string, so callers must split it.
     */
    public static final String OFFLINE_MENU_STRING = "901,902,909";
    public static final String DEFAULT_USER_NAME = "Guest";
    public static final String CONNECT="Connect";
    public static final String UNKNOWN_DEVICE = "Unknown device";
    /**
     * Colours in #RRGGBB hex form.
     */
    public static final String COLOR_E = "#4B8EAB";
    public static final String COLOR_G = "#DEAE2A";
    public static final String IS_COMING_FROM_TELRAREX="Telrarex_linking";
    public static final String MULTIPLE_VEND_DELIMITER = ";";

    // Line separator string, taken from the system property `line.separator`.
    // The line separator is the system-dependent string used to indicate an
    // end of line.
    public static final String LINE_SEPARATOR;
    public static final boolean IS_CANCEL_DIALOG_ON_PRESS_BACKGROUND = false;

    static {
        // Get the line separator string from the system.
        LINE_SEPARATOR = System.getProperty("line.separator");
    }

}
