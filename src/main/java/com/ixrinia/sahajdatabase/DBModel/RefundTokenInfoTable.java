/*
 * Holds one refund-token record as plain mutable fields, built either through the full constructor
 * or through the empty constructor followed by setters. Each accessor passes its value through
 * unchanged, with no validation. Identifiers that may be absent use boxed types or Date references
 * that can be null, while AppRegistrationId, the int codes and the processed flag are primitives
 * that default to 0 or false.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

/**
 * Row of REFUND_TOKEN_INFO_TABLE, mapped by RefundTokenInfoTableDao.
 * Token is the primary key (column TOKEN).
 */
public class RefundTokenInfoTable {
    /**
     * A primitive long, so it is never null and reads 0 until it is set.
     */
    private long AppRegistrationId;
    /**
     * Boxed Long, null until assigned, as are JobId and TransactionId.
     */
    private Long LocalId;
    private String ServicePointNo;
    private String MeterNo;
    private int SupplyType;
    private int MeterVariantId;
    /**
     * The token text is kept exactly as given; nothing here rejects null or empty strings.
     */
    private String Token;
    /**
     * An int code with no range check, so any integer is stored.
     */
    private int PaymentMode;
    private String Remarks;
    private Long JobId;
    private Long TransactionId;
    /**
     * Date is mutable and held by reference, so a caller that changes the object it passed in or
     * got back also changes this record; the same holds for TransactionDate and LastUpdatedOn.
     */
    private Date RefundIssueDate;
    private Date TransactionDate;
    /**
     * Boxed Double, so null means no amount was set; unboxing a null value into a double, for
     * example in arithmetic, throws NullPointerException.
     */
    private Double RefundAmount;
    private Double CreditAccountBalance;
    /**
     * A primitive boolean that is false on a new instance built with the empty constructor.
     */
    private boolean IsRefundProcessed;
    private Date LastUpdatedOn;

    /**
     * Leaves references null, numbers 0 and IsRefundProcessed false.
     */
    public RefundTokenInfoTable() {
    }

    /**
     * Assigns arguments in declaration order; neighbouring parameters of the same type, such as
     * the two Dates RefundIssueDate and TransactionDate or the two Doubles RefundAmount and
     * CreditAccountBalance, compile even when swapped, so their order must be matched by hand.
     */
    public RefundTokenInfoTable(long AppRegistrationId, Long LocalId, String ServicePointNo, String MeterNo, int SupplyType, int MeterVariantId, String Token, int PaymentMode, String Remarks, Long JobId, Long TransactionId, Date RefundIssueDate, Date TransactionDate, Double RefundAmount, Double CreditAccountBalance, boolean IsRefundProcessed, Date LastUpdatedOn) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.Token = Token;
        this.PaymentMode = PaymentMode;
        this.Remarks = Remarks;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.RefundIssueDate = RefundIssueDate;
        this.TransactionDate = TransactionDate;
        this.RefundAmount = RefundAmount;
        this.CreditAccountBalance = CreditAccountBalance;
        this.IsRefundProcessed = IsRefundProcessed;
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public int getMeterVariantId() {
        return MeterVariantId;
    }

    public void setMeterVariantId(int MeterVariantId) {
        this.MeterVariantId = MeterVariantId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public int getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(int PaymentMode) {
        this.PaymentMode = PaymentMode;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public Long getJobId() {
        return JobId;
    }

    public void setJobId(Long JobId) {
        this.JobId = JobId;
    }

    public Long getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(Long TransactionId) {
        this.TransactionId = TransactionId;
    }

    public Date getRefundIssueDate() {
        return RefundIssueDate;
    }

    public void setRefundIssueDate(Date RefundIssueDate) {
        this.RefundIssueDate = RefundIssueDate;
    }

    public Date getTransactionDate() {
        return TransactionDate;
    }

    public void setTransactionDate(Date TransactionDate) {
        this.TransactionDate = TransactionDate;
    }

    public Double getRefundAmount() {
        return RefundAmount;
    }

    public void setRefundAmount(Double RefundAmount) {
        this.RefundAmount = RefundAmount;
    }

    public Double getCreditAccountBalance() {
        return CreditAccountBalance;
    }

    public void setCreditAccountBalance(Double CreditAccountBalance) {
        this.CreditAccountBalance = CreditAccountBalance;
    }

    /**
     * Named with a get prefix rather than is, so it returns the primitive flag directly.
     */
    public boolean getIsRefundProcessed() {
        return IsRefundProcessed;
    }

    public void setIsRefundProcessed(boolean IsRefundProcessed) {
        this.IsRefundProcessed = IsRefundProcessed;
    }

    public Date getLastUpdatedOn() {
        return LastUpdatedOn;
    }

    public void setLastUpdatedOn(Date LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }
}
