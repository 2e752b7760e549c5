/*
 * Holds one recharge record as a plain mutable object: a token, receive and sent date-times,
 * status, amount, transaction id, mode of sending, a token counter, an isClear value, a meter
 * serial number, a currency description and a Long row id. Every value except tokenCounter and
 * isClear is kept as a String, so amounts and date-times are stored exactly as supplied, without
 * parsing or validation. The twelve-argument constructor takes the id first and then the fields in
 * declaration order.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaRechargeInfoTable {
    private String token;
    private String tokenReceiveDateTime;
    private String tokenSentDateTime;
    private String status;
    private String amount;
    private String transactionId;
    private String modeOfSendingToken;
    /**
     * tokenCounter and isClear are primitive ints, so they are never null and default to 0 when
     * the no-argument constructor is used.
     */
    private int tokenCounter;
    private int isClear;
    private String meterSerialNumber;
    private String currencyDescription;
    /**
     * Nullable wrapper: null means no row id has been set yet.
     */
    private Long RechargeInfoTableId;

    /**
     * Leaves every String field null and both int fields 0 until the setters fill them.
     */
    public IxriniaRechargeInfoTable() {
    }

    /**
     * Copies each argument into its field unchanged, with no checks, so null strings stay null.
     */
    public IxriniaRechargeInfoTable(Long RechargeInfoTableId, String token, String tokenReceiveDateTime,
                                  String tokenSentDateTime, String status, String amount, String transactionId,
                                  String modeOfSendingToken, int tokenCounter, int isClear, String meterSerialNumber,
                                  String currencyDescription) {
        this.RechargeInfoTableId = RechargeInfoTableId;
        this.token = token;
        this.tokenReceiveDateTime = tokenReceiveDateTime;
        this.tokenSentDateTime = tokenSentDateTime;
        this.status = status;
        this.amount = amount;
        this.transactionId = transactionId;
        this.modeOfSendingToken = modeOfSendingToken;
        this.tokenCounter = tokenCounter;
        this.isClear = isClear;
        this.meterSerialNumber = meterSerialNumber;
        this.currencyDescription = currencyDescription;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    /**
     * Returned as an int, not a boolean, so callers compare the stored number themselves.
     */
    public int getIsClear() {
        return isClear;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public String getModeOfSendingToken() {
        return modeOfSendingToken;
    }

    public Long getRechargeInfoTableId() {
        return RechargeInfoTableId;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getTokenCounter() {
        return tokenCounter;
    }

    public String getTokenReceiveDateTime() {
        return tokenReceiveDateTime;
    }

    public String getTokenSentDateTime() {
        return tokenSentDateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        this.meterSerialNumber = meterSerialNumber;
    }

    public void setModeOfSendingToken(String modeOfSendingToken) {
        this.modeOfSendingToken = modeOfSendingToken;
    }

    public void setRechargeInfoTableId(Long RechargeInfoTableId) {
        this.RechargeInfoTableId = RechargeInfoTableId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenCounter(int tokenCounter) {
        this.tokenCounter = tokenCounter;
    }

    public void setTokenReceiveDateTime(String tokenReceiveDateTime) {
        this.tokenReceiveDateTime = tokenReceiveDateTime;
    }

    public void setTokenSentDateTime(String tokenSentDateTime) {
        this.tokenSentDateTime = tokenSentDateTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
