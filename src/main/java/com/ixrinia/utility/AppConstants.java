/*
 * Groups the app's fixed values as static constants: build flags, keys for saved preferences and
 * bundles, date patterns, display defaults, payment request codes and timing values. Every field
 * except LINE_SEPARATOR is a compile-time constant, so the Java compiler copies its value into
 * each class that reads it, and changing one means rebuilding those readers too.
 */
package com.ixrinia.utility;

public final class AppConstants {

    /**
     * Because these flags are constants, they cannot be switched at run time; flipping one
     * requires a rebuild.
     */
    public static final boolean IS_MOCK_API = true;
    public static final boolean IS_DEV_MODE = false;
    public static final boolean LOG = false;
    /**
     * Not a compile-time constant: it is read from the system property when this class is
     * initialised, so it follows the platform the app runs on.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final boolean LOG_COMMS = false;
    public static final String SERIALNUMBER_KEY = "SERIALNUMBER_KEY";
    public static final String CONSUMER_NUMBER_KEY = "CONSUMER_NUMBER_KEY";
    public static final String METER_NUMBER_KEY = "METER_NUMBER_KEY";
    public static final String CONSUMERAPPDTO = "CONSUMERAPPDTO";
    public static final String HELP_LINE_NUMBER = "1912";
    public static final String SUPPORT_MAIL_ID = "customercare@portal.example";
    public static final String TERMS_CONDITIONS = "https://portal.example/app/terms-conditions";
    public static final String PRIVACYPOLICY = "https://portal.example/app/privacyPolicy";
    public static final String TARIFF_RATES = "https://portal.example/assets/docs/new-tariff-rates.pdf";
    public static final String TARIFF_SCHEDULE = "https://portal.example/assets/docs/tariff-schedule.pdf";
    /**
     * The three entries are held as one comma-separated string, so callers must split it to get
     * the individual values.
     */
    public static final String OFFLINE_MENU_STRING = "901,902,909";
    /**
     * Both use the usual Java date-pattern letters: the first is a short month name and a
     * four-digit year joined by a hyphen, and the second uses hh for a 12-hour clock with a
     * trailing a for the AM/PM marker.
     */
    public static final String ABC_DATE_FORMAT = "MMM-yyyy";
    public static final String DEFAULT_DATE_FORMAT = "dd MMM yyyy hh:mm:ss a";
    public static final String TOKEN_NOT_GENERATED = "--NA--";
    public static final String UNKNOWN_DEVICE = "Unknown device";
    /**
     * A masked placeholder made of four space-separated groups of five X characters.
     */
    public static final String TOKEN_WITH_PAYMENT_NOT_CLEARED = "XXXXX XXXXX XXXXX XXXXX";

    //Tokens
    public static final String VEND_START_TAG = "#vend";
    /**
     * Parameters are separated by a comma and multiple groups by a semicolon, so these two
     * separators must stay different characters.
     */
    public static final String VEND_PARAM_DELIMITER = ",";
    public static final String VEND_END_TAG = "vend#";
    public static final String MULTIPLE_VEND_DELIMITER = ";";
    /**
     * The default ids are ten-digit, zero-padded strings, kept as text so that their leading zeros
     * survive.
     */
    public static final String DEFAULT_CONSUMER_USER_ID = "0000000001";
    public static final String DEFAULT_SECONDARY_CONSUMER_USER_ID = "0000000002";
    public static final String DEFAULT_FONT_FILE = "KohinoorDevanagari-Light.otf";
    public static final String DEFAULT_HIGH_CURRENCY_SYMBOL = "Rs.";
    /**
     * Two forms of the rupee sign, one with parentheses and one without, alongside the plain-text
     * currency prefix above.
     */
    public static final String RS_SIGN = "(₹)";
    public static final String RS_SIGN_2 = "₹";
    public static final String INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE = "INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE";
    public static final String DEFAULT_USER_NAME = "Guest";
    public static final String DEFAULT_SUPPLIER_NAME = "Sample Supplier Co.";
    public static final String TOUCH_ID = "TOUCH_ID_FLAG";
    public static final String IS_DEVICE_LOCKED = "DEVICE_LOCKED";
    public static final String TARGET_FRAGMENT_ID = "TARGET_FRAGMENT_ID";

    // Deep linking string
    public static final String IS_COMING_FROM_TELRAREX = "Telrarex_linking";
    public static final String SP_KEY_GUEST_RECHARGE_TOKEN= "GUEST_RECHARGE_TOKEN";

    //Blutooth
    public static final int BLE_TASK_START_INTERVAL_IN_MS = 1000;

    public static final String BUNDLE_KEY_CURRENT_TASK = "current_task";
    public static final String IHD_NULL = "--";

    public static final String BUNDLE_KEY_METER_NO = "meter_no";

    //Donuts chart
    public static final String COLOR_E = "#4B8EAB";
    /**
     * Six-digit hex RGB strings with a leading #, the form that Android's Color.parseColor
     * accepts.
     */
    public static final String COLOR_G = "#DEAE2A";

    //creditSnapshot
    public static final double INITIAL_LOW_CREDIT_LIMIT = 100;

    public static final String BUNDLE_KEY_RECHARGE_AMOUNT = "RECHARGE_AMOUNT";

    //recycler adapter
    public static final String RECYCLER_ADAPTER_LOCAL_ID = "local_id";

    public static final int DISCONNECT_DUE_TO_FULL_READING_CODE = 20;

    //payment gateway
    public static final boolean IS_CANCEL_DIALOG_ON_PRESS_BACKGROUND = false;
    /**
     * These two request codes must stay distinct from each other so that the results returned for
     * each can be told apart.
     */
    public static final int CCAVENUE_WEB_PAYMENT_REQUEST_CODE = 1006;
    public static final int BILLDESK_WEB_PAYMENT_REQUEST_CODE = 1007;

    //Balance module
    public static final String CONNECT = "Connect";
    public static final String CREDIT_BALANCE = "CREDIT_BALANCE";


    /**
     * 15 * 60 = 900 seconds, which is fifteen minutes; the field is a long, so scaling it to
     * milliseconds stays in long arithmetic.
     */
    public static final long FREQUENT_TRANS_WAIT_SECONDS = 15 * 60;
}
