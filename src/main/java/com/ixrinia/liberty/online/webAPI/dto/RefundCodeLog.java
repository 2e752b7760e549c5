/*
 * One refund code transaction: ids, meter and variant, supply type, issued UtrnCode, amount,
 * resulting credit balance, payment mode, dates and remarks.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class RefundCodeLog {
    @Expose
    public long TransactionID;

    @Expose
    public long JobID;

    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public int MeterVariantID;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public String UtrnCode;

    /**
     * Amount and CreditAccountBalance are boxed Doubles and stay null when the server leaves them
     * out.
     */
    @Expose
    public Double Amount;

    @Expose
    public Double CreditAccountBalance;

    @Expose
    public ApiEnums.TransactionPaymentMode PaymentMode;

    @Expose
    public Date IssueDate;

    @Expose
    public Date TransactionDate;

    @Expose
    public String Remarks;
}
