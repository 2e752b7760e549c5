package com.gartenix.liberty.online.Shared;

/**
 * Names of the files the app keeps in its own storage (see FileOperation).
 */
public class FileNames {

    public static final String STORE_LOG = "Store Log";
    public static final String STORE_UTILITY_LOGO = "UtilityLogo.png";
}
