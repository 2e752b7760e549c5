/*
 * Fields of a refund-token reply: time and originating device, currency and trailing digit,
 * refunded amount, resulting balance and refund code.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import java.util.Date;

/**
 * The meter's reply to a retained-credit (refund) token.
 */
public class SmapRetainCreditTokenResponse {
    public Date dateTime;
    public CommonEnum.OriginatingDevice originatingDevice;
    public int currencyCode;
    public int trailingDigit;
    public int refundAmount;
    public int accountBalance;
    public String refundCode;
}
