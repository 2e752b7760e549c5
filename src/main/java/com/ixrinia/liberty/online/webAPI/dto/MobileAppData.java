/*
 * Bundles consumer, supplier, app user and payment gateway data; the same four fields appear in
 * VerifyOtpResponse.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppData {
    @Expose
    public MobileConsumerInfo ConsumerInfo;

    @Expose
    public MobileSupplierInfo SupplierInfo;

    @Expose
    public MobileAppUserInfo AppUserInfo;

    @Expose
    public PaymentGatewayInfo[] PaymentGateways;
}
