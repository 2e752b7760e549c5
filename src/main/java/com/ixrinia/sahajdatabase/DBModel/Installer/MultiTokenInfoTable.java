/*
 * Holds one token transaction for a meter as a plain mutable object: meter number, token,
 * transaction number, amount, two status fields, a timestamp and the app registration id, each
 * behind a getter and a setter. It does no validation or conversion and stores whatever it is
 * given.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import com.ixrinia.sahajdatabase.common.Enums;

public class MultiTokenInfoTable {
    private String MeterNumber;
    private String Token;
    /**
     * Kept as a long, while Amount below is kept as text, so no arithmetic or rounding happens in
     * this class.
     */
    private long TransactionNumber;
    private String Amount;
    /**
     * Integer status code; the no-argument constructor sets it to the value of
     * Enums.TokenTransactionStatus.Pending, while the full constructor stores the given argument.
     */
    private int TransactionStatus;
    private String Status;
    private String TransactionDateTime;
    private long AppRegistrationId;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public String getMeterNumber() {
        return MeterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        MeterNumber = meterNumber;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        TransactionDateTime = transactionDateTime;
    }

    public long getTransactionNumber() {
        return TransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        TransactionNumber = transactionNumber;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(int transactionStatus) {
        TransactionStatus = transactionStatus;
    }

    /**
     * Every field ends up exactly as passed, and transactionStatus is not checked against the
     * enum.
     */
    public MultiTokenInfoTable(String meterNumber, String token, long transactionNumber, String amount, int transactionStatus, String status, String transactionDateTime, long appRegistrationId) {
        TransactionStatus = Enums.TokenTransactionStatus.Pending.getValue();
        MeterNumber = meterNumber;
        Token = token;
        TransactionNumber = transactionNumber;
        Amount = amount;
        TransactionStatus = transactionStatus;
        Status = status;
        TransactionDateTime = transactionDateTime;
        AppRegistrationId = appRegistrationId;
    }

    /**
     * All other fields keep Java defaults: null for the strings and zero for the numbers.
     */
    public MultiTokenInfoTable() {
        TransactionStatus = Enums.TokenTransactionStatus.Pending.getValue();
    }
}
