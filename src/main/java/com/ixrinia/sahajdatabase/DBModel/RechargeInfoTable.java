/*
 * Holds one recharge-token record as plain mutable fields, filled either all at once by the full
 * constructor or one at a time through setters after the empty constructor. Every getter returns
 * the field exactly as stored and every setter assigns its argument without parsing or checks, so
 * the amount, balance and receive time stay text while the sent time and issue date stay Date
 * objects.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * Row of RECHARGE_INFO_TABLE, mapped by RechargeInfoTableDao.
 * Token is the primary key (column TOKEN).
 */
public class RechargeInfoTable {
    /**
     * Nothing in this class rejects a null or empty token, so any value passed to the constructor
     * or setter is kept as is.
     */
    private String Token;
    /**
     * Kept as a String, unlike TokenSentDateTime, so no date format is enforced or converted here;
     * callers must agree on the text form themselves.
     */
    private String TokenReceiveDateTime;
    /**
     * Date is mutable and is stored by reference, so changing the object passed to the setter, or
     * the one returned by the getter, also changes this record.
     */
    private java.util.Date TokenSentDateTime;
    private String Status;
    /**
     * A primitive int, so it is 0 on an instance built with the empty constructor and cannot
     * express that no status was set.
     */
    private int TransactionStatus;
    /**
     * Held as text, so any arithmetic on the amount needs the caller to parse it first.
     */
    private String Amount;
    /**
     * Boxed Long, so it can be null, unlike AppRegistrationID, which is a primitive long that is 0
     * until set.
     */
    private Long TransactionID;
    private String ModeOfSendingToken;
    /**
     * Stored as an int rather than a boolean, so any integer is accepted, and the getter is
     * getIsClear.
     */
    private int isClear;
    private int TokenCounter;
    private String MeterSerialNumber;
    private String CurrencyDescription;
    private long AppRegistrationID;
    private java.util.Date IssueDate;
    /**
     * Boxed Long that stays null until a value is assigned.
     */
    private Long LocalId;
    private int BLETokenTransStatusCode;
    private String UpdatedAccountBalance;
    private int ApiRejectCode;

    /**
     * Leaves every reference field null, every numeric field 0 and AppRegistrationID 0L, so the
     * caller must fill the record through the setters.
     */
    public RechargeInfoTable() {
    }

    /**
     * Assigns each argument to the field of the same name in declaration order; several
     * neighbouring parameters share a type, for example String Token and String
     * TokenReceiveDateTime or int isClear and int TokenCounter, so swapped arguments still compile
     * and land in the wrong fields.
     */
    public RechargeInfoTable(String Token, String TokenReceiveDateTime, java.util.Date TokenSentDateTime, String Status, int TransactionStatus, String Amount, Long TransactionID, String ModeOfSendingToken, int isClear, int TokenCounter, String MeterSerialNumber, String CurrencyDescription, long AppRegistrationID, java.util.Date IssueDate, Long LocalId, int BLETokenTransStatusCode, String UpdatedAccountBalance, int ApiRejectCode) {
        this.Token = Token;
        this.TokenReceiveDateTime = TokenReceiveDateTime;
        this.TokenSentDateTime = TokenSentDateTime;
        this.Status = Status;
        this.TransactionStatus = TransactionStatus;
        this.Amount = Amount;
        this.TransactionID = TransactionID;
        this.ModeOfSendingToken = ModeOfSendingToken;
        this.isClear = isClear;
        this.TokenCounter = TokenCounter;
        this.MeterSerialNumber = MeterSerialNumber;
        this.CurrencyDescription = CurrencyDescription;
        this.AppRegistrationID = AppRegistrationID;
        this.IssueDate = IssueDate;
        this.LocalId = LocalId;
        this.BLETokenTransStatusCode = BLETokenTransStatusCode;
        this.UpdatedAccountBalance = UpdatedAccountBalance;
        this.ApiRejectCode = ApiRejectCode;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getTokenReceiveDateTime() {
        return TokenReceiveDateTime;
    }

    public void setTokenReceiveDateTime(String TokenReceiveDateTime) {
        this.TokenReceiveDateTime = TokenReceiveDateTime;
    }

    public java.util.Date getTokenSentDateTime() {
        return TokenSentDateTime;
    }

    public void setTokenSentDateTime(java.util.Date TokenSentDateTime) {
        this.TokenSentDateTime = TokenSentDateTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public Long getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(Long TransactionID) {
        this.TransactionID = TransactionID;
    }

    public String getModeOfSendingToken() {
        return ModeOfSendingToken;
    }

    public void setModeOfSendingToken(String ModeOfSendingToken) {
        this.ModeOfSendingToken = ModeOfSendingToken;
    }

    /**
     * Returns the raw int, so callers compare it against a value rather than treating it as true
     * or false.
     */
    public int getIsClear() {
        return isClear;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public int getTokenCounter() {
        return TokenCounter;
    }

    public void setTokenCounter(int TokenCounter) {
        this.TokenCounter = TokenCounter;
    }

    public String getMeterSerialNumber() {
        return MeterSerialNumber;
    }

    public void setMeterSerialNumber(String MeterSerialNumber) {
        this.MeterSerialNumber = MeterSerialNumber;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public void setCurrencyDescription(String CurrencyDescription) {
        this.CurrencyDescription = CurrencyDescription;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public java.util.Date getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(java.util.Date IssueDate) {
        this.IssueDate = IssueDate;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public int getBLETokenTransStatusCode() {
        return BLETokenTransStatusCode;
    }

    public void setBLETokenTransStatusCode(int BLETokenTransStatusCode) {
        this.BLETokenTransStatusCode = BLETokenTransStatusCode;
    }

    public String getUpdatedAccountBalance() {
        return UpdatedAccountBalance;
    }

    /**
     * Stored as text like Amount, so a balance is never checked or normalised here.
     */
    public void setUpdatedAccountBalance(String UpdatedAccountBalance) {
        this.UpdatedAccountBalance = UpdatedAccountBalance;
    }

    public int getApiRejectCode() {
        return ApiRejectCode;
    }

    public void setApiRejectCode(int ApiRejectCode) {
        this.ApiRejectCode = ApiRejectCode;
    }
}
