/*
 * Carries the details of one vend payment: service point, supply type, merchant transaction ID,
 * gateway ID, payment mode, registration date and amount. Every field is private and only the
 * merchant transaction ID has a getter, so the other values are read back only by reflection such
 * as Gson's. The MobileAppRequest constructor sets the registration ID to the active one.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MobileAppVendRequest extends MobileAppRequest {
    @Expose
    private String ServicePointNo;

    @Expose
    private ApiEnums.SupplyType SupplyType;

    @Expose
    private String MerchantTransId;

    @Expose
    private int PaymentGatewayId;

    @Expose
    private ApiEnums.TransactionPaymentMode PaymentMode;

    @Expose
    private Date PaymentRegistrationDate;

    /**
     * Primitive double; if setVendAmount is never called, the amount is sent as 0.0.
     */
    @Expose
    private double VendAmount;

    public void setServicePointNo(String servicePointNo) {
        this.ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType) {
        this.SupplyType = supplyType;
    }

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public void setMerchantTransId(String merchantTransId) {
        this.MerchantTransId = merchantTransId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.PaymentGatewayId = paymentGatewayId;
    }

    public void setPaymentMode(ApiEnums.TransactionPaymentMode paymentMode) {
        this.PaymentMode = paymentMode;
    }

    public void setPaymentRegistrationDate(Date paymentRegistrationDate) {
        this.PaymentRegistrationDate = paymentRegistrationDate;
    }

    public void setVendAmount(double vendAmount) {
        this.VendAmount = vendAmount;
    }
}
