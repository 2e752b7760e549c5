/*
 * OTP verification reply: a nullable AppRegistrationId plus consumer, supplier, app user and
 * gateway data, the same set MobileAppData holds, with XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class VerifyOtpResponse extends XStatusLocal {
    @Expose
    public Long AppRegistrationId;

    @Expose
    public MobileConsumerInfo ConsumerInfo;

    @Expose
    public MobileSupplierInfo SupplierInfo;

    @Expose
    public MobileAppUserInfo AppUserInfo;

    @Expose
    public PaymentGatewayInfo[] PaymentGateways;
}
