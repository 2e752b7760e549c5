/*
 * Holds one guest recharge transaction record as Gson maps it from JSON, each field bound to the
 * key named in its @SerializedName. The record is a plain bag of values with one getter and one
 * setter per field and no checks or derived values. Instances arrive as elements of the data list
 * in GuestRechargeTransactionAndPaymentResponse. Boxed fields stay null when their key is missing
 * from the JSON, while the primitive amount falls back to 0.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestRechargeTransactionAndPaymentDataResponse implements Serializable {

    @SerializedName("createdBy")
    @Expose
    private Integer createdBy;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("citizenId")
    @Expose
    private Integer citizenId;
    @SerializedName("connectionStatusId")
    @Expose
    private Integer connectionStatusId;
    /**
     * Kept as an Integer rather than a boolean, so whatever numeric code the server sends is held
     * as is, and null means the key was absent.
     */
    @SerializedName("isDeleted")
    @Expose
    private Integer isDeleted;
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
    @SerializedName("transactionTypeId")
    @Expose
    private Integer transactionTypeId;
    @SerializedName("accessCode")
    @Expose
    private String accessCode;
    /**
     * Primitive int: a missing or null amount leaves it at 0, so zero cannot be told apart from no
     * value, and a JSON number with a fraction part makes Gson parsing fail.
     */
    @SerializedName("amount")
    @Expose
    private int amount;
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when the key is absent.
     */
    @SerializedName("getFromTransactionId")
    @Expose
    private Boolean getFromTransactionId;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("kNumber")
    @Expose
    private String kNumber;
    @SerializedName("meterSerial")
    @Expose
    private String meterSerial;
    @SerializedName("pgRequest")
    @Expose
    private String pgRequest;
    @SerializedName("requestTargetUrl")
    @Expose
    private String requestTargetUrl;
    /**
     * Dates stay strings exactly as received; nothing here parses or checks their format.
     */
    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Returns 0 rather than null when the JSON carried no amount.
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

    /**
     * The doubled prefix comes from the field name itself beginning with get.
     */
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

    public String getkNumber() {
        return kNumber;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * Takes an Integer but stores it into an int, so the argument is unboxed and passing null
     * throws NullPointerException; callers must supply a value.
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

    public void setkNumber(String kNumber) {
        this.kNumber = kNumber;
    }
}
