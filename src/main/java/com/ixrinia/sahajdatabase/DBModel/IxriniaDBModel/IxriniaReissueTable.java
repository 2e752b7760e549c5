/*
 * Plain data holder for one reissue row: a nullable Long id, seven String fields and one int
 * counter, each with a direct getter and setter and no checks. IxriniaReissueTableDao builds
 * instances through the full constructor when reading rows, refills them through the setters and
 * sets the id after an insert. For that reason the constructor's parameter order matches the
 * table's column order.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * A reissued token received from the server, waiting to be sent to the meter.
 */
public class IxriniaReissueTable {
    /**
     * Stays null until the row is saved. IxriniaReissueTableDao leaves a null id unbound on insert
     * and then writes the generated row id back here.
     */
    private Long ReissueTableId;
    private String reissuedToken;
    private String transactionId;
    private String dateTime;
    private String meterSerialNumber;
    /**
     * Kept as text, like its TEXT column; this class does no numeric parsing or rounding.
     */
    private String amount;
    private String status;
    private String currencyDescription;
    /**
     * Primitive, so it is 0 after the no-arg constructor and always has a value to write into its
     * NOT NULL column.
     */
    private int tokenCounterReissue;

    public IxriniaReissueTable() {
    }

    /**
     * The argument order matches columns 0 to 8, which is the order
     * IxriniaReissueTableDao.readEntity passes them in.
     */
    public IxriniaReissueTable(Long ReissueTableId, String reissuedToken, String transactionId, String dateTime, String meterSerialNumber, String amount, String status, String currencyDescription, int tokenCounterReissue) {
        this.ReissueTableId = ReissueTableId;
        this.reissuedToken = reissuedToken;
        this.transactionId = transactionId;
        this.dateTime = dateTime;
        this.meterSerialNumber = meterSerialNumber;
        this.amount = amount;
        this.status = status;
        this.currencyDescription = currencyDescription;
        this.tokenCounterReissue = tokenCounterReissue;
    }

    public Long getReissueTableId() {
        return ReissueTableId;
    }

    public void setReissueTableId(Long ReissueTableId) {
        this.ReissueTableId = ReissueTableId;
    }

    public String getReissuedToken() {
        return reissuedToken;
    }

    public void setReissuedToken(String reissuedToken) {
        this.reissuedToken = reissuedToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        this.meterSerialNumber = meterSerialNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public int getTokenCounterReissue() {
        return tokenCounterReissue;
    }

    public void setTokenCounterReissue(int tokenCounterReissue) {
        this.tokenCounterReissue = tokenCounterReissue;
    }
}
