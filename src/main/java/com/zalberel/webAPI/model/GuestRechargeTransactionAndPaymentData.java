/*
 * Guest recharge payment request payload: amount, consumer name, consumer number, meter serial and
 * the payment category and mode IDs, each bound to a fixed JSON key. The accessors pass the stored
 * values through directly, except that getAmount widens the int amount to a double.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestRechargeTransactionAndPaymentData implements Serializable {

    @Expose
    @SerializedName("amount")
    private int amount;
    @Expose
    @SerializedName("consumerName")
    private String consumerName;
    @Expose
    @SerializedName("kNumber")
    private String kNumber;
    @Expose
    @SerializedName("meterSerial")
    private String meterSerial;
    /**
     * Boxed Integers: left null when unset, and under default Gson settings null fields are left
     * out of the JSON.
     */
    @Expose
    @SerializedName("paymentCategoryId")
    private Integer paymentCategoryId;
    @Expose
    @SerializedName("paymentModeId")
    private Integer paymentModeId;
    private int tenantId;

    /**
     * Widens the stored int: an amount set to 150 is returned as 150.0.
     */
    public double getAmount() {
        return amount;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getMeterSerial() {
        return meterSerial;
    }

    public Integer getPaymentCategoryId() {
        return paymentCategoryId;
    }

    public Integer getPaymentModeId() {
        return paymentModeId;
    }

    /**
     * The lowercase k after "get" follows the field name kNumber; JSON binding uses the field and
     * ignores this accessor.
     */
    public String getkNumber() {
        return kNumber;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setMeterSerial(String meterSerial) {
        this.meterSerial = meterSerial;
    }

    public void setPaymentCategoryId(Integer paymentCategoryId) {
        this.paymentCategoryId = paymentCategoryId;
    }

    public void setPaymentModeId(Integer paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setkNumber(String kNumber) {
        this.kNumber = kNumber;
    }
}
