/*
 * Payment process payload in which every field is boxed, so anything left unset stays null and is
 * either omitted or written as null, depending on serializer settings. Amount is a Double while
 * the numeric ids are Integers.
 */
package com.zalberel.webAPI.model;

public class PaymentProcessRequestData
{
    public Integer id;
    public Integer transId;
    public Integer orgId;
    public String meterNumber;
    public String consumerNumber;
    public Integer paymentModeId;
    public Integer paymentCategoryId;
    public Double amount;
    public String transactionDate;
    public String pGReqTime;
    public String redisInsertionTime;
    public String authStatus;
    public Integer schedulerStatus;
    public String responseString;
    public Integer uTRNStatusId;
    public Integer uTRNCodeStatusId;
    public Boolean generateVendCode;
    public Integer requestFromSourceId;
    public Integer isDeleted;
    public String requestUniqueTxnId;
    public String requestUniqueConId;
}
