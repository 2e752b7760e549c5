/*
 * Wraps a GuestRechargeTransactionAndPaymentData payload under a single data key. The class adds
 * no fields or logic of its own beyond that envelope.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestRechargeTransactionAndPaymentRequest implements Serializable {

    @SerializedName("data")
    @Expose
    private GuestRechargeTransactionAndPaymentData data;

    public GuestRechargeTransactionAndPaymentData getData() {
        return data;
    }

    public void setData(GuestRechargeTransactionAndPaymentData data) {
        this.data = data;
    }
}
