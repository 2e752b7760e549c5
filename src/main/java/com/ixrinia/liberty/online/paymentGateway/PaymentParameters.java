/*
 * Carries one payment's details between screens as a Serializable object, set through setters and
 * read back through getters. No serialVersionUID is declared, so the runtime derives one from the
 * class's members. Adding, removing or retyping a field therefore stops instances serialized
 * before the change from being read back.
 */
package com.ixrinia.liberty.online.paymentGateway;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.Serializable;

/**
 * One online payment as handed from the payment options screen to the payment status screen.
 */
public class PaymentParameters implements Serializable {
    /**
     * Read through getMerchantTransactionID; this class has no getter named after the field.
     */
    private String transactionID;
    private String orderID;
    private String bankRefNo;
    /**
     * Set only: this class has no getter for status, kNumber, appVersion or connectedDeviceName.
     */
    private String status;
    /**
     * Reads 0.0 until setTransactionAmount is called.
     */
    private double transactionAmount;
    private ApiEnums.TransactionPaymentMode paymentMode;
    /**
     * pgID and paymentGatewayId are separate fields with their own accessors, and each reads 0
     * until it is set.
     */
    private int pgID;
    private int paymentGatewayId;
    private String kNumber;
    private String appVersion;
    private String connectedDeviceName;
    private String notifyUrl;
    private String currencyDesc;

    /** The merchant's transaction id, as set by setTransactionID. */
    public String getMerchantTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getBankRefNo() {
        return bankRefNo;
    }

    public void setBankRefNo(String bankRefNo) {
        this.bankRefNo = bankRefNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public ApiEnums.TransactionPaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(ApiEnums.TransactionPaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public int getPgID() {
        return pgID;
    }

    public void setPgID(int pgID) {
        this.pgID = pgID;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setKNumber(String kNumber) {
        this.kNumber = kNumber;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCurrencyDesc() {
        return currencyDesc;
    }

    public void setCurrencyDesc(String currencyDesc) {
        this.currencyDesc = currencyDesc;
    }
}
