/*
 * Carries the full record for one payment transaction request: audit fields, request and response
 * text, status codes, gateway and queue timestamps, and payment identifiers. Most fields are
 * private behind getters and setters that only read or write the field, with no checks or
 * conversions. Some fields are also public, so they can be changed either directly or through
 * their setter with the same effect. Timestamps are mixed: some are Date objects and some are
 * Strings holding text exactly as given.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;
import java.util.Date;

public class SpecificTransRequestData implements Serializable {
    /**
     * Row id; an int, so an unset value reads as 0 rather than null.
     */
    private int id;
    /**
     * Stored as an int flag; this class gives no meaning to any value, so callers decide what each
     * number marks.
     */
    private int isDeleted;
    private String deletedBy;
    /**
     * deletedOn is a Date while createdOn and updatedOn below are Strings, so the audit times
     * cannot be compared without parsing.
     */
    private Date deletedOn;
    private String createdBy;
    private String createdOn;
    private String updatedBy;
    private String updatedOn;

    private int requestFromSourceId;
    private int uTRNStatusId;
    private int uTRNCodeStatusId;
    private String errorDescription;
    /**
     * requestUniqueConId is separate from requestUniqueTxnId and responseUniqueTxnId; each id has
     * its own accessors and none is derived from the others.
     */
    private String requestUniqueConId;

    /**
     * requestString is private while its counterpart responseString is public; both hold raw text
     * with no parsing here.
     */
    private String requestString;
    public String responseString;

    /**
     * Boolean flags default to false when never set; isRedisCacheEnable and isGenerateVendCode
     * read them with the is- prefix of boolean bean properties.
     */
    private boolean redisCacheEnable;

    /**
     * status and statusRemark are free text; no setter validates or links them.
     */
    private String status;
    private String statusRemark;
    private boolean generateVendCode;
    public String requestUniqueTxnId;
    public String responseUniqueTxnId;
    public String consumerNumber;
    public String authStatus;

    /**
     * A boxed Integer, unlike the int ids, so it can be null; unboxing a null from getQueryTypeId
     * into an int throws NullPointerException.
     */
    private Integer queryTypeId;
    private String refundStatus;

    /**
     * pGReqTime is a String while the two response times below are Dates, so comparing request and
     * response times needs a parse first.
     */
    private String pGReqTime;
    private Date pGResPrivateTime;
    private Date pGResPublicTime;


    /**
     * This and the other Date fields are stored by reference by their setters, so a later change
     * to the caller's Date object shows up here as well.
     */
    private Date queuePickupTime;
    /**
     * schedulerStatus, paymentModeId and paymentCategoryId are ints that read as 0 when never set;
     * the class defines no allowed values.
     */
    private int schedulerStatus;
    public int paymentModeId;

    public int paymentCategoryId;

    private String sToSUniqueTxnId;
    private String sToSResponseString;

    /**
     * transactionType is text here, while SpecificTransData carries a numeric transactionTypeId;
     * nothing in this class converts between them.
     */
    private String transactionType;
    private String doNotRfrshMsg;
    private String notifyTimeout;
    private int counterSeconds;
    private int orgId;

    /**
     * The two insertion times use different types: a Date here and a String for
     * redisInsertionTime.
     */
    private Date rabbitMQInsertionTime;
    private String redisInsertionTime;
    private String paymentNoteMobile;
    /**
     * transId is separate from id at the top; the class never copies one into the other.
     */
    private int transId;

    /**
     * Text in whatever format the caller sets.
     */
    private String transactionDate;

    public String meterNumber;
    /**
     * A primitive double that reads as 0.0 until set; setAmount stores any value, negative
     * included, without checks.
     */
    private double amount;

    public boolean isRedisCacheEnable() {
        return redisCacheEnable;
    }

    public void setRedisCacheEnable(boolean redisCacheEnable) {
        this.redisCacheEnable = redisCacheEnable;
    }

    public Integer getQueryTypeId() {
        return queryTypeId;
    }

    /**
     * Accepts null, which returns the id to its unset state.
     */
    public void setQueryTypeId(Integer queryTypeId) {
        this.queryTypeId = queryTypeId;
    }


    /**
     * Reads the public field, so a direct write to requestUniqueTxnId is seen here too.
     */
    public String getRequestUniqueTxnId() {
        return requestUniqueTxnId;
    }

    public Date getQueuePickupTime() {
        return queuePickupTime;
    }

    public void setQueuePickupTime(Date queuePickupTime) {
        this.queuePickupTime = queuePickupTime;
    }

    public int getSchedulerStatus() {
        return schedulerStatus;
    }

    public void setSchedulerStatus(int schedulerStatus) {
        this.schedulerStatus = schedulerStatus;
    }

    public int getPaymentModeId() {
        return paymentModeId;
    }

    public void setPaymentModeId(int paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setRequestUniqueTxnId(String requestUniqueTxnId) {
        this.requestUniqueTxnId = requestUniqueTxnId;
    }

    public String getResponseUniqueTxnId() {
        return responseUniqueTxnId;
    }

    public void setResponseUniqueTxnId(String responseUniqueTxnId) {
        this.responseUniqueTxnId = responseUniqueTxnId;
    }


    public String getConsumerNumber() {
        return consumerNumber;
    }

    public void setConsumerNumber(String consumerNumber) {
        this.consumerNumber = consumerNumber;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public boolean isGenerateVendCode() {
        return generateVendCode;
    }

    public void setGenerateVendCode(boolean generateVendCode) {
        this.generateVendCode = generateVendCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public Date getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(Date deletedOn) {
        this.deletedOn = deletedOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Accessor names keep the field's lowercase first letter after get and set, as in getpGReqTime
     * and getsToSUniqueTxnId; callers must use that exact spelling.
     */
    public String getpGReqTime() {
        return pGReqTime;
    }

    public void setpGReqTime(String pGReqTime) {
        this.pGReqTime = pGReqTime;
    }

    public Date getpGResPrivateTime() {
        return pGResPrivateTime;
    }

    public void setpGResPrivateTime(Date pGResPrivateTime) {
        this.pGResPrivateTime = pGResPrivateTime;
    }

    public Date getpGResPublicTime() {
        return pGResPublicTime;
    }

    public void setpGResPublicTime(Date pGResPublicTime) {
        this.pGResPublicTime = pGResPublicTime;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getsToSUniqueTxnId() {
        return sToSUniqueTxnId;
    }

    public void setsToSUniqueTxnId(String sToSUniqueTxnId) {
        this.sToSUniqueTxnId = sToSUniqueTxnId;
    }

    public String getsToSResponseString() {
        return sToSResponseString;
    }

    public void setsToSResponseString(String sToSResponseString) {
        this.sToSResponseString = sToSResponseString;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getDoNotRfrshMsg() {
        return doNotRfrshMsg;
    }

    public void setDoNotRfrshMsg(String doNotRfrshMsg) {
        this.doNotRfrshMsg = doNotRfrshMsg;
    }

    public int getCounterSeconds() {
        return counterSeconds;
    }

    /**
     * Stores any int, zero or negative included, with no range check.
     */
    public void setCounterSeconds(int counterSeconds) {
        this.counterSeconds = counterSeconds;
    }

    public String getNotifyTimeout() {
        return notifyTimeout;
    }

    public void setNotifyTimeout(String notifyTimeout) {
        this.notifyTimeout = notifyTimeout;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getPaymentCategoryId() {
        return paymentCategoryId;
    }

    public void setPaymentCategoryId(int paymentCategoryId) {
        this.paymentCategoryId = paymentCategoryId;
    }

    public Date getRabbitMQInsertionTime() {
        return rabbitMQInsertionTime;
    }

    public void setRabbitMQInsertionTime(Date rabbitMQInsertionTime) {
        this.rabbitMQInsertionTime = rabbitMQInsertionTime;
    }

    public String getRedisInsertionTime() {
        return redisInsertionTime;
    }

    public void setRedisInsertionTime(String redisInsertionTime) {
        this.redisInsertionTime = redisInsertionTime;
    }

    public String getPaymentNoteMobile() {
        return paymentNoteMobile;
    }

    public void setPaymentNoteMobile(String paymentNoteMobile) {
        this.paymentNoteMobile = paymentNoteMobile;
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusRemark() {
        return statusRemark;
    }

    public void setStatusRemark(String statusRemark) {
        this.statusRemark = statusRemark;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getRequestUniqueConId() {
        return requestUniqueConId;
    }

    public void setRequestUniqueConId(String requestUniqueConId) {
        this.requestUniqueConId = requestUniqueConId;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public String getRequestString() {
        return requestString;
    }

    public void setRequestString(String requestString) {
        this.requestString = requestString;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public int getRequestFromSourceId() {
        return requestFromSourceId;
    }

    public void setRequestFromSourceId(int requestFromSourceId) {
        this.requestFromSourceId = requestFromSourceId;
    }

    /**
     * These accessors keep the lowercase u, as in getuTRNStatusId; the two uTRN ids are read and
     * written independently.
     */
    public int getuTRNStatusId() {
        return uTRNStatusId;
    }

    public void setuTRNStatusId(int uTRNStatusId) {
        this.uTRNStatusId = uTRNStatusId;
    }

    public int getuTRNCodeStatusId() {
        return uTRNCodeStatusId;
    }

    public void setuTRNCodeStatusId(int uTRNCodeStatusId) {
        this.uTRNCodeStatusId = uTRNCodeStatusId;
    }

}
