/*
 * Holds string keys as compile-time constants: the first group are dotted identifiers for
 * navigation targets, and the two under the recharge heading are plain key names.
 */
package com.ixrinia.utility;

public class AppStringKey {
    public static final String NAV_MAIN_RECHARGE = "com.telrarex.sumo_recharge";
    public static final String NAV_RECHARGE = "com.telrarex.recharge";
    public static final String NAV_TOUCH_ID = "com.touch_id";
    public static final String NAV_HELP_DESK = "com.telrarex.help_desk";
    public static final String NAV_FAQ = "com.telrarex.faqs";
    public static final String NAV_ABOUT = "com.telrarex.about";
    public static final String NAV_PAY_LOCATION = "com.telrarex.payment_location";
    public static final String NAV_CHANGE_LANG = "com.telrarex.change_language";
    public static final String NAV_EVENT = "com.telrarex.event";

    // Recharge Module
    public static final String KEY_NAVIGATION = "fragment_navigation";
    public static final String KEY_RECHARGE_NAV = "inter_recharge";
}
