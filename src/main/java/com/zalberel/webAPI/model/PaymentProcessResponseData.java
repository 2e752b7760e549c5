/*
 * Payment process result; amount and dates are strings, while the cache flag and counterSeconds
 * default to false and 0.
 */
package com.zalberel.webAPI.model;

public class PaymentProcessResponseData
{
    public String amount;
    public String transactionId;
    public boolean isRedisCacheEnable;
    public int counterSeconds;
    public String doNotRfrshMsg;
    public String transactionDatetime;
    public String meterno;
    public String consumerno;
    public String paymentNoteMobile;
}
