package com.gartenix.liberty.online.Utils;

public class ServiceUtility {

    /**
     * Gives an empty string in place of null, so the caller's toString() never fails.
     */
    public static Object chkNull(Object pData) {
        return (pData == null ? "" : pData);
    }
}
