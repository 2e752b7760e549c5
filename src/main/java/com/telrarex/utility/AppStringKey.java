package com.telrarex.utility;

/**
 * Holds only constants, and each NAV_ value is a separate string under the com.telrarex. prefix.
 */
public class AppStringKey  {


    public static final String NAV_RECHARGE = "com.telrarex.recharge";
    public static final String NAV_MAIN_RECHARGE = "com.telrarex.sumo_recharge";
    public static final String NAV_PAY_LOCATION = "com.telrarex.payment_location";
    public static final String NAV_FAQ = "com.telrarex.faqs";
    public static final String NAV_CHANGE_LANG = "com.telrarex.change_language";
    public static final String NAV_HELP_DESK = "com.telrarex.help_desk";
    public static final String NAV_ABOUT = "com.telrarex.about";
    public static final String KEY_NAVIGATION="fragment_navigation";
    public static final String KEY_RECHARGE_NAV="inter_recharge";



}
