/*
 * Mirrors a consumer record read from or written to JSON. Every field is tied to a key of the same
 * name through @SerializedName and marked @Expose, and nested objects such as asset,
 * basicInformation, connectionModeInfo, installationInfo and meterConfiguration are separate model
 * classes. Every field is a boxed or reference type, so any key missing from the JSON leaves null
 * rather than 0 or false. Each getter returns its field and each setter replaces it, with no
 * checks, no copying and no required call order. The class is Serializable, so its nested types
 * must be too for Java serialization to succeed.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Consumer implements Serializable {
    /**
     * Integer rather than int, so an absent key can be told apart from 0; code that assigns it to
     * an int must first rule out null.
     */
    @Expose
    @SerializedName("accountingMode")
    private Integer accountingMode;
    /**
     * Nested object parsed from the asset key; it stays null when the key is missing, so chained
     * calls through getAsset() need a null check.
     */
    @Expose
    @SerializedName("asset")
    private Asset asset;
    /**
     * Nested object under basicInformation; its contents are defined by the BasicInformation
     * class, not here.
     */
    @Expose
    @SerializedName("basicInformation")
    private BasicInformation basicInformation;
    @Expose
    @SerializedName("cardStatus")
    private Integer cardStatus;
    /**
     * Text code kept exactly as it appears under the connectionGroupCode key.
     */
    @Expose
    @SerializedName("connectionGroupCode")
    private String connectionGroupCode;
    /**
     * There are two null levels on this path: getConnectionModeInfo() can be null, and so can
     * getConnectionMode() on the object it returns.
     */
    @Expose
    @SerializedName("connectionModeInfo")
    private ConnectionModeInfo connectionModeInfo;
    @Expose
    @SerializedName("connectionStatus")
    private Integer connectionStatus;
    /**
     * creditAccount and its numbered variants 1 to 3 are four separate Integer values; nothing in
     * this class adds them up or links them.
     */
    @Expose
    @SerializedName("creditAccount")
    private Integer creditAccount;
    @Expose
    @SerializedName("creditAccount1")
    private Integer creditAccount1;
    @Expose
    @SerializedName("creditAccount2")
    private Integer creditAccount2;
    @Expose
    @SerializedName("creditAccount3")
    private Integer creditAccount3;
    /**
     * Nested InstallationInfo; if it is missing from the JSON, it reads back as null.
     */
    @Expose
    @SerializedName("installationInfo")
    private InstallationInfo installationInfo;
    /**
     * Boolean wrapper: used directly in an if, a null value throws NullPointerException on
     * unboxing, while Boolean.TRUE.equals(...) treats null as false.
     */
    @Expose
    @SerializedName("isConsumerEnabled")
    private Boolean isConsumerEnabled;
    @Expose
    @SerializedName("isLowCredit")
    private Boolean isLowCredit;
    /**
     * Kept as the raw JSON string; this class does no date parsing, so the format is whatever the
     * sender wrote.
     */
    @Expose
    @SerializedName("lastModifiedDate")
    private String lastModifiedDate;
    /**
     * A string code passed through untouched; nothing here maps it to a message.
     */
    @Expose
    @SerializedName("messageCode")
    private String messageCode;
    /**
     * Nested object; like asset, it is shared by reference through its getter and setter.
     */
    @Expose
    @SerializedName("meterConfiguration")
    private MeterConfiguration meterConfiguration;
    /**
     * Integer id copied straight from the meterVariantID key; null when the key is absent.
     */
    @Expose
    @SerializedName("meterVariantID")
    private Integer meterVariantID;
    /**
     * Stored as text, so any leading zeros in the value are kept.
     */
    @Expose
    @SerializedName("paymentCardID")
    private String paymentCardID;
    /**
     * refundCreditAccount and settlementCreditAccount are two more standalone Integers alongside
     * the creditAccount group.
     */
    @Expose
    @SerializedName("refundCreditAccount")
    private Integer refundCreditAccount;
    /**
     * Text rather than a number, so compare it with equals, not ==.
     */
    @Expose
    @SerializedName("servicePointNo")
    private String servicePointNo;
    @Expose
    @SerializedName("settlementCreditAccount")
    private Integer settlementCreditAccount;
    @Expose
    @SerializedName("supplyState")
    private Integer supplyState;
    @Expose
    @SerializedName("supplyType")
    private Integer supplyType;
    /**
     * Long is the only 64-bit number here, so this field can hold values past Integer.MAX_VALUE
     * (2147483647) that the Integer fields cannot.
     */
    @Expose
    @SerializedName("tcn")
    private Long tcn;
    /**
     * Like cardStatus, connectionStatus, supplyState and supplyType, this is held as a raw Integer
     * with no enum mapping in this class.
     */
    @Expose
    @SerializedName("wanStatus")
    private Integer wanStatus;

    /**
     * @return The accountingMode
     */
    public Integer getAccountingMode() {
        return accountingMode;
    }

    /**
     * @param accountingMode The accountingMode
     */
    public void setAccountingMode(Integer accountingMode) {
        this.accountingMode = accountingMode;
    }

    /**
     * @return The asset
     */
    public Asset getAsset() {
        // Returns the held Asset reference, not a copy, so changes made to it also change this
        // Consumer.
        return asset;
    }

    /**
     * @param asset The asset
     */
    public void setAsset(Asset asset) {
        // Replaces the reference outright; passing null clears the nested asset.
        this.asset = asset;
    }

    /**
     * @return The basicInformation
     */
    public BasicInformation getBasicInformation() {
        return basicInformation;
    }

    /**
     * @param basicInformation The basicInformation
     */
    public void setBasicInformation(BasicInformation basicInformation) {
        this.basicInformation = basicInformation;
    }

    /**
     * @return The cardStatus
     */
    public Integer getCardStatus() {
        return cardStatus;
    }

    /**
     * @param cardStatus The cardStatus
     */
    public void setCardStatus(Integer cardStatus) {
        this.cardStatus = cardStatus;
    }

    /**
     * @return The connectionGroupCode
     */
    public String getConnectionGroupCode() {
        return connectionGroupCode;
    }

    /**
     * @param connectionGroupCode The connectionGroupCode
     */
    public void setConnectionGroupCode(String connectionGroupCode) {
        this.connectionGroupCode = connectionGroupCode;
    }

    /**
     * @return The connectionModeInfo
     */
    public ConnectionModeInfo getConnectionModeInfo() {
        return connectionModeInfo;
    }

    /**
     * @param connectionModeInfo The connectionModeInfo
     */
    public void setConnectionModeInfo(ConnectionModeInfo connectionModeInfo) {
        this.connectionModeInfo = connectionModeInfo;
    }

    /**
     * @return The connectionStatus
     */
    public Integer getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * @param connectionStatus The connectionStatus
     */
    public void setConnectionStatus(Integer connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * @return The creditAccount
     */
    public Integer getCreditAccount() {
        return creditAccount;
    }

    /**
     * @param creditAccount The creditAccount
     */
    public void setCreditAccount(Integer creditAccount) {
        this.creditAccount = creditAccount;
    }

    /**
     * @return The creditAccount1
     */
    public Integer getCreditAccount1() {
        return creditAccount1;
    }

    /**
     * @param creditAccount1 The creditAccount1
     */
    public void setCreditAccount1(Integer creditAccount1) {
        this.creditAccount1 = creditAccount1;
    }

    /**
     * @return The creditAccount2
     */
    public Integer getCreditAccount2() {
        return creditAccount2;
    }

    /**
     * @param creditAccount2 The creditAccount2
     */
    public void setCreditAccount2(Integer creditAccount2) {
        this.creditAccount2 = creditAccount2;
    }

    /**
     * @return The creditAccount3
     */
    public Integer getCreditAccount3() {
        return creditAccount3;
    }

    /**
     * @param creditAccount3 The creditAccount3
     */
    public void setCreditAccount3(Integer creditAccount3) {
        this.creditAccount3 = creditAccount3;
    }

    /**
     * @return The installationInfo
     */
    public InstallationInfo getInstallationInfo() {
        return installationInfo;
    }

    /**
     * @param installationInfo The installationInfo
     */
    public void setInstallationInfo(InstallationInfo installationInfo) {
        this.installationInfo = installationInfo;
    }

    /**
     * @return The isConsumerEnabled
     */
    public Boolean getIsConsumerEnabled() {
        return isConsumerEnabled;
    }

    /**
     * @param isConsumerEnabled The isConsumerEnabled
     */
    public void setIsConsumerEnabled(Boolean isConsumerEnabled) {
        this.isConsumerEnabled = isConsumerEnabled;
    }

    /**
     * @return The isLowCredit
     */
    public Boolean getIsLowCredit() {
        return isLowCredit;
    }

    /**
     * @param isLowCredit The isLowCredit
     */
    public void setIsLowCredit(Boolean isLowCredit) {
        // Stores the wrapper as given, so null, true and false are three distinct states for
        // isLowCredit.
        this.isLowCredit = isLowCredit;
    }

    /**
     * @return The lastModifiedDate
     */
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * @param lastModifiedDate The lastModifiedDate
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * @return The messageCode
     */
    public String getMessageCode() {
        return messageCode;
    }

    /**
     * @param messageCode The messageCode
     */
    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * @return The meterConfiguration
     */
    public MeterConfiguration getMeterConfiguration() {
        return meterConfiguration;
    }

    /**
     * @param meterConfiguration The meterConfiguration
     */
    public void setMeterConfiguration(MeterConfiguration meterConfiguration) {
        this.meterConfiguration = meterConfiguration;
    }

    /**
     * @return The meterVariantID
     */
    public Integer getMeterVariantID() {
        return meterVariantID;
    }

    /**
     * @param meterVariantID The meterVariantID
     */
    public void setMeterVariantID(Integer meterVariantID) {
        this.meterVariantID = meterVariantID;
    }

    /**
     * @return The paymentCardID
     */
    public String getPaymentCardID() {
        return paymentCardID;
    }

    /**
     * @param paymentCardID The paymentCardID
     */
    public void setPaymentCardID(String paymentCardID) {
        this.paymentCardID = paymentCardID;
    }

    /**
     * @return The refundCreditAccount
     */
    public Integer getRefundCreditAccount() {
        return refundCreditAccount;
    }

    /**
     * @param refundCreditAccount The refundCreditAccount
     */
    public void setRefundCreditAccount(Integer refundCreditAccount) {
        this.refundCreditAccount = refundCreditAccount;
    }

    /**
     * @return The servicePointNo
     */
    public String getServicePointNo() {
        return servicePointNo;
    }

    /**
     * @param servicePointNo The servicePointNo
     */
    public void setServicePointNo(String servicePointNo) {
        this.servicePointNo = servicePointNo;
    }

    /**
     * @return The settlementCreditAccount
     */
    public Integer getSettlementCreditAccount() {
        return settlementCreditAccount;
    }

    /**
     * @param settlementCreditAccount The settlementCreditAccount
     */
    public void setSettlementCreditAccount(Integer settlementCreditAccount) {
        this.settlementCreditAccount = settlementCreditAccount;
    }

    /**
     * @return The supplyState
     */
    public Integer getSupplyState() {
        return supplyState;
    }

    /**
     * @param supplyState The supplyState
     */
    public void setSupplyState(Integer supplyState) {
        this.supplyState = supplyState;
    }

    /**
     * @return The supplyType
     */
    public Integer getSupplyType() {
        return supplyType;
    }

    /**
     * @param supplyType The supplyType
     */
    public void setSupplyType(Integer supplyType) {
        this.supplyType = supplyType;
    }

    /**
     * @return The tcn
     */
    public Long getTcn() {
        // Returns the boxed Long; a caller that auto-unboxes, such as long t = getTcn(), throws
        // NullPointerException while it is null.
        return tcn;
    }

    /**
     * @param tcn The tcn
     */
    public void setTcn(Long tcn) {
        // A long argument is boxed on the way in, so setTcn(5L) and setTcn(Long.valueOf(5)) store
        // the same value.
        this.tcn = tcn;
    }

    /**
     * @return The wanStatus
     */
    public Integer getWanStatus() {
        return wanStatus;
    }

    /**
     * @param wanStatus The wanStatus
     */
    public void setWanStatus(Integer wanStatus) {
        this.wanStatus = wanStatus;
    }

}
