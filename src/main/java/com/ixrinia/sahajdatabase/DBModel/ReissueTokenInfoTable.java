/*
 * Holds one reissued-token record as plain mutable fields set through the full constructor or
 * through setters after the empty constructor. All the identifiers here are primitive longs or
 * ints, so none can be null and each reads 0 until it is assigned, while the token, time, status
 * and amount are kept as unparsed text.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * Row of REISSUE_TOKEN_INFO_TABLE, mapped by ReissueTokenInfoTableDao.
 * TransactionID is the primary key (column _id).
 */
public class ReissueTokenInfoTable {
    private long AppRegistrationID;
    private String ReissuedToken;
    /**
     * Kept as a String, so no date format is enforced and no conversion happens here.
     */
    private String DateTime;
    private String Status;
    /**
     * Held as text, so callers must parse it before doing arithmetic.
     */
    private String Amount;
    /**
     * A primitive long, so a record built with the empty constructor carries 0 here until
     * setTransactionID is called.
     */
    private long TransactionID;
    /**
     * An int counter with no bounds check; any value, including a negative one, is kept.
     */
    private int TokenCounterReIssue;
    private String CurrencyDescription;
    /**
     * A primitive long, so there is no null value to mark a missing reference number.
     */
    private long ConnectionRefNo;
    private String ServicePointNo;
    private int SupplyType;
    private String MeterSerialNo;

    /**
     * Leaves strings null and numbers 0.
     */
    public ReissueTokenInfoTable() {
    }

    /**
     * Assigns each argument in declaration order; several String parameters sit next to each
     * other, such as ReissuedToken, DateTime, Status and Amount, so a swapped argument compiles
     * and goes into the wrong field.
     */
    public ReissueTokenInfoTable(long AppRegistrationID, String ReissuedToken, String DateTime, String Status, String Amount, long TransactionID, int TokenCounterReIssue, String CurrencyDescription, long ConnectionRefNo, String ServicePointNo, int SupplyType, String MeterSerialNo) {
        this.AppRegistrationID = AppRegistrationID;
        this.ReissuedToken = ReissuedToken;
        this.DateTime = DateTime;
        this.Status = Status;
        this.Amount = Amount;
        this.TransactionID = TransactionID;
        this.TokenCounterReIssue = TokenCounterReIssue;
        this.CurrencyDescription = CurrencyDescription;
        this.ConnectionRefNo = ConnectionRefNo;
        this.ServicePointNo = ServicePointNo;
        this.SupplyType = SupplyType;
        this.MeterSerialNo = MeterSerialNo;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public String getReissuedToken() {
        return ReissuedToken;
    }

    public void setReissuedToken(String ReissuedToken) {
        this.ReissuedToken = ReissuedToken;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String DateTime) {
        this.DateTime = DateTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public long getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(long TransactionID) {
        this.TransactionID = TransactionID;
    }

    public int getTokenCounterReIssue() {
        return TokenCounterReIssue;
    }

    public void setTokenCounterReIssue(int TokenCounterReIssue) {
        this.TokenCounterReIssue = TokenCounterReIssue;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public void setCurrencyDescription(String CurrencyDescription) {
        this.CurrencyDescription = CurrencyDescription;
    }

    public long getConnectionRefNo() {
        return ConnectionRefNo;
    }

    public void setConnectionRefNo(long ConnectionRefNo) {
        this.ConnectionRefNo = ConnectionRefNo;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public void setMeterSerialNo(String MeterSerialNo) {
        this.MeterSerialNo = MeterSerialNo;
    }
}
