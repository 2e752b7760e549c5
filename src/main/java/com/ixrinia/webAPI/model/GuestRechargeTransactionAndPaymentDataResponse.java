/*
 * Holds one guest recharge transaction record as JSON-mapped fields. Each field is bound through
 * @SerializedName to a key spelled the same as the field, and each is marked @Expose. Getters and
 * setters are plain field access with no validation or copying, so the object holds whatever the
 * caller or deserializer puts in. Most numbers are boxed Integers, so a missing key leaves them
 * null. The exception is amount, a primitive int that falls back to 0.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so instances can be written with Java serialization. Every field here is
 * a String, Boolean, Integer or int, and all of these types serialize.
 */
public class GuestRechargeTransactionAndPaymentDataResponse implements Serializable {

    @SerializedName("accessCode")
    @Expose
    private String accessCode;
    /**
     * Primitive, unlike the other numeric fields. A reply without an amount key leaves this at 0
     * rather than null, so a real 0 cannot be told apart from a missing value.
     */
    @SerializedName("amount")
    @Expose
    private int amount;
    @SerializedName("citizenId")
    @Expose
    private Integer citizenId;
    @SerializedName("connectionStatusId")
    @Expose
    private Integer connectionStatusId;
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    @SerializedName("createdBy")
    @Expose
    private Integer createdBy;
    /**
     * Kept as a String with no date parsing, so the text arrives in whatever format the JSON
     * carries.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    /**
     * A Boolean even though its key starts with get. The bean getter built from this name
     * therefore reads getGetFromTransactionId.
     */
    @SerializedName("getFromTransactionId")
    @Expose
    private Boolean getFromTransactionId;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Numeric rather than Boolean, so the JSON value under this key has to be a number to bind
     * here.
     */
    @SerializedName("isDeleted")
    @Expose
    private Integer isDeleted;
    @SerializedName("kNumber")
    @Expose
    private String kNumber;
    @SerializedName("meterSerial")
    @Expose
    private String meterSerial;
    @SerializedName("orgId")
    @Expose
    private Integer orgId;
    @SerializedName("paymentCategoryId")
    @Expose
    private Integer paymentCategoryId;
    @SerializedName("paymentModeId")
    @Expose
    private Integer paymentModeId;
    @SerializedName("paymentStatusId")
    @Expose
    private Integer paymentStatusId;
    @SerializedName("pgRequest")
    @Expose
    private String pgRequest;
    @SerializedName("requestTargetUrl")
    @Expose
    private String requestTargetUrl;
    /**
     * Like createdOn, held as raw text. Any comparison or sorting by date needs parsing elsewhere.
     */
    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    @SerializedName("transactionTypeId")
    @Expose
    private Integer transactionTypeId;

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Returns 0, never null, when no amount was set or deserialized.
     */
    public int getAmount() {
        return amount;
    }

    public Integer getCitizenId() {
        return citizenId;
    }

    public Integer getConnectionStatusId() {
        return connectionStatusId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Boolean getGetFromTransactionId() {
        return getFromTransactionId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public String getMeterSerial() {
        return meterSerial;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public Integer getPaymentCategoryId() {
        return paymentCategoryId;
    }

    public Integer getPaymentModeId() {
        return paymentModeId;
    }

    public Integer getPaymentStatusId() {
        return paymentStatusId;
    }

    public String getPgRequest() {
        return pgRequest;
    }

    public String getRequestTargetUrl() {
        return requestTargetUrl;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Integer getTransactionTypeId() {
        return transactionTypeId;
    }

    /**
     * The lower-case k after get follows the field's own spelling.
     */
    public String getkNumber() {
        return kNumber;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Takes an Integer but stores it into an int, so the value is unboxed. Passing null throws
     * NullPointerException, and a value such as 150 is later read back by getAmount as the
     * primitive 150.
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCitizenId(Integer citizenId) {
        this.citizenId = citizenId;
    }

    public void setConnectionStatusId(Integer connectionStatusId) {
        this.connectionStatusId = connectionStatusId;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setGetFromTransactionId(Boolean getFromTransactionId) {
        this.getFromTransactionId = getFromTransactionId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setMeterSerial(String meterSerial) {
        this.meterSerial = meterSerial;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setPaymentCategoryId(Integer paymentCategoryId) {
        this.paymentCategoryId = paymentCategoryId;
    }

    public void setPaymentModeId(Integer paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setPaymentStatusId(Integer paymentStatusId) {
        this.paymentStatusId = paymentStatusId;
    }

    public void setPgRequest(String pgRequest) {
        this.pgRequest = pgRequest;
    }

    public void setRequestTargetUrl(String requestTargetUrl) {
        this.requestTargetUrl = requestTargetUrl;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTypeId(Integer transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    /**
     * Sets the field behind the kNumber key, keeping the same lower-case k spelling as the getter.
     */
    public void setkNumber(String kNumber) {
        this.kNumber = kNumber;
    }

}
