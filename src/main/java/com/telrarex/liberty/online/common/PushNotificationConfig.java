package com.telrarex.liberty.online.common;

import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

public class PushNotificationConfig {

    /**
     * Taken from the enum constant's toString, so renaming Default changes this title.
     */
    public static final String DEFAULT_TITLE = ApiEnums.PushNotificationReasonType.Default.toString();

    /**
     * The identifier for this specific channel.
     * This must be unique per package.
     * It should also remain the same between updates to the app.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "securemeters.com.sumoapp";

    public static final String DEFAULT_SERVICE_TITLE = "Beacon Service";

    /**
     * Global topic to receive message regardless of current Push IDs in DB
     */
    public static final String TOPIC_GLOBAL = "global";
    /**
     * Kept as a shared constant so every user of it agrees on the count.
     */
    public static final int NO_OF_EVENTS_IN_NOTIFICATION = 15;
    /**
     * Distinct from NOTIFICATION_ID_BIG_IMAGE so that posting one notification does not replace
     * the other.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Key names looked up in a data message payload; the sender must use the same keys.
     */
    public static final String DATA_MESSAGE_TITLE_NAME = "title";
    public static final String DATA_MESSAGE_VALUE_NAME = "message";

    /**
     * Intent Broadcasts
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Action name for local broadcasts; senders and receivers must use the same string.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";

}
