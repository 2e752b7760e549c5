/*
 * Plain holder for one row: registration ID, transaction number, a single token string, a status
 * and a sequence number, each with a getter and setter. No logic runs here; values are stored and
 * returned exactly as given.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Row of CONSUMER_MULTIPLE_TOKEN_INFO_TABLE, mapped by ConsumerMultipleTokenInfoTableDao.
 */
public class ConsumerMultipleTokenInfoTable {
    private long AppRegistrationId;
    private long TransactionNo;
    /**
     * Returned as stored, and null until set.
     */
    private String SingleToken;
    private int TransactionStatus;
    private int SequenceNumber;

    /**
     * Leaves the numbers at 0 and SingleToken null until the setters fill them.
     */
    public ConsumerMultipleTokenInfoTable() {
    }

    /**
     * Arguments follow field order; the two longs, and likewise the two ints, can be swapped
     * without a compile error, so call sites must keep this order.
     */
    public ConsumerMultipleTokenInfoTable(long AppRegistrationId, long TransactionNo, String SingleToken, int TransactionStatus, int SequenceNumber) {
        this.AppRegistrationId = AppRegistrationId;
        this.TransactionNo = TransactionNo;
        this.SingleToken = SingleToken;
        this.TransactionStatus = TransactionStatus;
        this.SequenceNumber = SequenceNumber;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public long getTransactionNo() {
        return TransactionNo;
    }

    public void setTransactionNo(long TransactionNo) {
        this.TransactionNo = TransactionNo;
    }

    public String getSingleToken() {
        return SingleToken;
    }

    public void setSingleToken(String SingleToken) {
        this.SingleToken = SingleToken;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    public int getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(int SequenceNumber) {
        this.SequenceNumber = SequenceNumber;
    }
}
