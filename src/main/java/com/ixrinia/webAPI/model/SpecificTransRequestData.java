/*
 * Payment result values held as public fields: auth status, category and mode ids, request and
 * response transaction ids, and a raw response string.
 */
package com.ixrinia.webAPI.model;

public class SpecificTransRequestData {

    public String authStatus;
    public int paymentCategoryId;
    public int paymentModeId;
    public String requestUniqueTxnId;
    public String responseString;
    public String responseUniqueTxnId;

}
