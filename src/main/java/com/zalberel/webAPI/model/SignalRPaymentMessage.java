/*
 * Carries one pushed payment message, with its text, code, colour, display flag and order, plus
 * optional details of the transaction it concerns.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignalRPaymentMessage implements Serializable {
    public String msgDateTime;
    public String message;
    public String code;
    public boolean isdisplay;
    public String color;
    /**
     * Starts at zero, the same value an int field gets by default.
     */
    public int order = 0x00;

    @Expose
    @SerializedName("TransactionData")
    private SpecificTransData transactionData=null;

    public SpecificTransData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(SpecificTransData transactionData) {
        this.transactionData = transactionData;
    }
}
