package com.zalberel.utility;

/**
 * Keys and formats shared by the portal screens.
 */
public final class AppConstants {

    // Keys of the server addresses, in the remote config and in the stored settings
    public static final String KEY_API_URL = "key_api_url";
    public static final String KEY_GR_API_URL = "key_groutinerecharge_api_url";
    public static final String KEY_SIGNALR_API_URL = "key_signalr_api_url";

    // Return code of a consumer whose connection is permanently disconnected
    public static final int R_PDC_CONSUMER = 2;
    // Connection status text of a temporary disconnection
    public static final String TDC = "TDC";

    // Date formats: what the screens show, and what each reply sends
    public static final String outputDateFormat = "dd MMM yyyy HH:mm";
    public static final String homeInputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String payBillInputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String GRHistoryInputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String SignalRInputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";

    // Bundle keys
    public static final String guestRechargeResponse = "guestRechargeResponse";
    public static final String isPaymentHistory = "isPaymentHistory";
    public static final String paymentType = "paymentType";

    // How long cached data is kept: months of monthly consumption, days of daily consumption and
    // of load profile
    public static final int ConsumptionPatternMonthlyPurgeCount = 12;
    public static final int ConsumptionPatternDailyPurgeCount = 90;
    public static final int LoadProfilePurgeCount = 30;
}
