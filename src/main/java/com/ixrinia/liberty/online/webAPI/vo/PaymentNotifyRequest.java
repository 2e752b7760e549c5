/*
 * Carries a payment gateway type, a payment option and the raw ResponseData string, plus the
 * inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.common.Enums;

public class PaymentNotifyRequest extends MobileAppRequest {
    @Expose
    public Enums.PaymentGatewayType PaymentGatewayType;

    @Expose
    public String PaymentOption;

    @Expose
    public String ResponseData;
}
