/*
 * Holds the result extra key for the BillDesk payment status.
 */
package com.ixrinia.billdeskweb;

public class Constants {
    public static final String INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE = "INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE";
}
