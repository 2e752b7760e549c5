/*
 * Treats null, empty and whitespace-only text all as blank.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

public class StringHelper {
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
