/*
 * Carries service point and meter numbers, a supply type, a payment gateway ID and a vend amount,
 * plus the inherited registration ID. The first three fields can only be set, while the gateway ID
 * and the amount also have getters, so callers can read them back after setting.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class RegisterVendRequest extends MobileAppRequest {
    @Expose
    private String ServicePointNo;

    @Expose
    private String MeterNo;

    @Expose
    private ApiEnums.SupplyType SupplyType;

    @Expose
    private int PaymentGatewayId;

    /**
     * Primitive double, so it reads 0.0 until setVendAmount is called.
     */
    @Expose
    private double VendAmount;

    public void setServicePointNo(String servicePointNo) {
        this.ServicePointNo = servicePointNo;
    }

    public void setMeterNo(String meterNo) {
        this.MeterNo = meterNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType) {
        this.SupplyType = supplyType;
    }

    public int getPaymentGatewayId() {
        return PaymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.PaymentGatewayId = paymentGatewayId;
    }

    public double getVendAmount() {
        return VendAmount;
    }

    public void setVendAmount(double vendAmount) {
        this.VendAmount = vendAmount;
    }
}
