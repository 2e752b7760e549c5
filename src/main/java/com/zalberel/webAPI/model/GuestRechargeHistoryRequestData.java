/*
 * History query: a payment type, plus a search field name and the text to match in it.
 */
package com.zalberel.webAPI.model;

public class GuestRechargeHistoryRequestData {

    public int paymentType;
    public String searchby;
    public String searchtext;
}
