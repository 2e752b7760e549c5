/*
 * Wraps a single PaymentRequest under the JSON key data, giving the request body a one-level
 * envelope.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestRechargeTransactionAndPaymentRequest implements Serializable {

    @SerializedName("data")
    @Expose
    private PaymentRequest data;

    public PaymentRequest getData() {
        return data;
    }

    public void setData(PaymentRequest data) {
        this.data = data;
    }
}
