package com.ixrinia.liberty.online.common;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class Constants {

    /**
     * Set to true for the trial account (see LoginConsumerActivitySumo.isMockApi); stays false
     * otherwise.
     */
    public static boolean IS_MOCK_API = false;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final UUID CONNECTION_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final SimpleDateFormat LOG_FILE_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * The one server setting: the Java system property "sumo.server" names the server that every
     * web API address of the app is built on. It defaults to this machine.
     */
    public static final String SERVER_PROPERTY = "sumo.server";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089/";

    /** The server root, always ending in "/". */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER_URL);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The server root without the closing "/", e.g. for the portal's hub. */
    public static String getServerHost() {
        String url = getServerUrl();
        return url.substring(0, url.length() - 1);
    }

    /** The SUMO mobile API (HES) base, without the closing "/". */
    public static String getSumoHesUrl() {
        return getServerUrl() + "mobileapi";
    }

    /** The registration service of the login screen (OnlineService.svc). */
    public static String getOnlineServiceUrl() {
        return getServerUrl() + "service/OnlineService.svc";
    }

    /** The older app's service (AppService.svc). */
    public static String getAppServiceUrl() {
        return getServerUrl() + "service/AppService.svc";
    }

    /** The consumer portal's mobile API, ending in "/". */
    public static String getPortalApiUrl() {
        return getServerUrl() + "api/mobile/";
    }
}
