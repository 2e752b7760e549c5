/*
 * One vend transaction record: ids, meter and supply type, the UtrnCode with its transfer status
 * or rejection reason, amounts, dates, status and source.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class VendingHistoryLog {
    @Expose
    public long TransactionID;

    @Expose
    public String MerchantTransId;

    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public long ConnectionRefNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public String UtrnCode;

    @Expose
    public ApiEnums.UtrnTransferStatus UtrnStatus;

    @Expose
    public ApiEnums.UtrnRejectionReason RejectionReason;

    /**
     * Every amount field is a boxed Double, so each can be null independently of the others.
     */
    @Expose
    public Double VendAmount;

    @Expose
    public Double MeterCreditAmount;

    @Expose
    public Double DebtDeduction;

    @Expose
    public Double AccountBalance;

    @Expose
    public Date IssueDate;

    @Expose
    public Date UtrnTransferTime;

    @Expose
    public Double FreeVendAmount;

    /**
     * ProcessDate here is a Date, unlike the String ProcessDate in InstallationJob.
     */
    @Expose
    public Date ProcessDate;

    @Expose
    public ApiEnums.VendTransactionStatus Status;

    @Expose
    public ApiEnums.VendSource VendSource;
}
