/*
 * Gson-mapped payment request payload, the object that GuestRechargeTransactionAndPaymentRequest
 * wraps under data. Annotated fields carry payment mode, category, amount, consumer name, kNumber
 * and meter serial, while tenantId and paymentType can only be set, since they have no getters.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentRequest implements Serializable {

    @SerializedName("paymentModeId")
    @Expose
    private Integer paymentModeId;
    @SerializedName("paymentCategoryId")
    @Expose
    private Integer paymentCategoryId;
    /**
     * Stored as an int though getAmount returns a double; the widening is exact, so 250 comes back
     * as 250.0.
     */
    @SerializedName("amount")
    @Expose
    private int amount;
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    @SerializedName("kNumber")
    @Expose
    private String kNumber;
    @SerializedName("meterSerial")
    @Expose
    private String meterSerial;
    private int tenantId;
    private int paymentType;

    /**
     * Public and unannotated, so it is handled like tenantId; it has no accessors and is assigned
     * directly.
     */
    public String versionNoAndroid;

    public PaymentRequest() {
   }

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

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setkNumber(String kNumber) {
        this.kNumber = kNumber;
    }
}
