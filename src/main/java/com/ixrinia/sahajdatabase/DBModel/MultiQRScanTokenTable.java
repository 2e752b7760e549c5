/*
 * Plain holder for one scanned token with its transaction number, count, index and owner ids.
 * Every field except Token is a primitive, so none of them can be null and each reads 0 until set.
 */
package com.ixrinia.sahajdatabase.DBModel;

/**
 * Row of MULTI_QRSCAN_TOKEN_TABLE, mapped by MultiQRScanTokenTableDao.
 */
public class MultiQRScanTokenTable {
    private long TransactionNumber;
    private int TotalCount;
    /**
     * Nothing here checks it against TotalCount; any range is up to the caller.
     */
    private int TokenIndex;
    private String Token;
    private long AppRegId;
    private long LocalId;

    public MultiQRScanTokenTable() {
    }

    /**
     * TotalCount and TokenIndex are both int, and AppRegId and LocalId are both long, so swapping
     * either pair compiles and stores the values in the wrong fields.
     */
    public MultiQRScanTokenTable(long TransactionNumber, int TotalCount, int TokenIndex, String Token, long AppRegId, long LocalId) {
        this.TransactionNumber = TransactionNumber;
        this.TotalCount = TotalCount;
        this.TokenIndex = TokenIndex;
        this.Token = Token;
        this.AppRegId = AppRegId;
        this.LocalId = LocalId;
    }

    public long getTransactionNumber() {
        return TransactionNumber;
    }

    public void setTransactionNumber(long TransactionNumber) {
        this.TransactionNumber = TransactionNumber;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public int getTokenIndex() {
        return TokenIndex;
    }

    public void setTokenIndex(int TokenIndex) {
        this.TokenIndex = TokenIndex;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public long getAppRegId() {
        return AppRegId;
    }

    public void setAppRegId(long AppRegId) {
        this.AppRegId = AppRegId;
    }

    public long getLocalId() {
        return LocalId;
    }

    public void setLocalId(long LocalId) {
        this.LocalId = LocalId;
    }
}
