/*
 * Holds the intent extra key under which the payment status string is returned.
 */
package com.telrarex.ccavenuesdk;

public class Constants {
    public static final String INTENT_CCAVENUE_STATUS_RESPONSE = "INTENT_CCAVENUE_STATUS_RESPONSE";
}
