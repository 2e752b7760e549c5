/*
 * One guest recharge payment record as bound by Gson from keys matching the field names. It tracks
 * the payment from gateway through token issue and refund, mostly as strings, with display colour
 * codes and boolean progress flags.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class GuestRechargeHistoryResponseData implements Serializable {

    public String consumerNumber;
    public String consumerName;
    public String paymentStatus;
    public String paymentTime;
    public String bankRefNumber;
    public String paymentGatewayTransNumber;
    public String paymentGatewayName;
    public String paymentStatusDatetime;
    public String mdmTransID;
    public String mdmTransTime;
    public String hesStatusCode;
    public int paymentType;
    public String status;
    public String paymentStatusColorCode;
    /**
     * The boolean flags default to false when their key is absent, so a record missing them reads
     * as not yet reached.
     */
    public boolean paymentInitiated;
    public boolean paymentReceived;
    public String sumoStatusColorCode;
    public String tokenDetails;
    public boolean tokenGenerated;
    public String statusColorCode;
    public String meterNo;
    public String refundStatus;
    public String refundDate;
    public String refundId;
    public String statusDate;
    public String hesDescription;
    public String tokenIssueDate;
    public String tokenTxnId;
    /**
     * A whole-number int, so a JSON value such as 150.5 fails to parse instead of being rounded.
     */
    public int amount;
    public String paymentMode;
    public int statusInApp;
}
