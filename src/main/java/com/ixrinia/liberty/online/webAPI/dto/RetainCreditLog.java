/*
 * One retain-credit transaction: ids, meter and variant, supply type and connection mode, issued
 * UtrnCode, amount and issue date.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class RetainCreditLog {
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
    public ApiEnums.ConnectionMode ConnectionMode;

    @Expose
    public String UtrnCode;

    /**
     * A boxed Double, so a missing amount is null rather than 0.
     */
    @Expose
    public Double Amount;

    @Expose
    public Date IssueDate;
}
