/*
 * A plain holder with a getter and setter per field and no checks, so any field may be left unset.
 * Every field is a String, a Double or an int. Because it implements Serializable, the whole
 * object can travel as one Intent extra or Bundle value.
 */
package com.gartenix.liberty.online.PaymentGateway;

import java.io.Serializable;

/**
 * The outcome of a gateway payment, handed to PaymentStatusFragment to fetch the token.
 */
public class PaymentParameters implements Serializable {

    private String paymentMode;
    private String transactionID;
    /**
     * Boxed, so it is null until set, and a caller that unboxes it then throws
     * NullPointerException.
     */
    private Double transactionAmount;
    private String currencyDesc;
    /**
     * Kept as text; any parsing into a number happens wherever it is read.
     */
    private String currencyMultiplier;
    /**
     * A primitive, so it reads 0 until a gateway id is set.
     */
    private int pgID;
    private String kNumber;
    private String appVersion;
    private String connectedDeviceName;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public Double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(Double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getCurrencyDesc() {
        return currencyDesc;
    }

    public void setCurrencyDesc(String currencyDesc) {
        this.currencyDesc = currencyDesc;
    }

    public String getCurrencyMultiplier() {
        return currencyMultiplier;
    }

    public void setCurrencyMultiplier(String currencyMultiplier) {
        this.currencyMultiplier = currencyMultiplier;
    }

    public int getPgID() {
        return pgID;
    }

    public void setPgID(int pgID) {
        this.pgID = pgID;
    }

    public String getKNumber() {
        return kNumber;
    }

    public void setKNumber(String kNumber) {
        this.kNumber = kNumber;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }
}
