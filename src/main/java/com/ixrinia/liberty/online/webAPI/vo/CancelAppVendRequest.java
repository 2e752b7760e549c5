/*
 * Carries a service point number, supply type, merchant transaction ID, payment registration date
 * and a force flag. The fields are private and have setters but no getters, so their values leave
 * the object only through reflection, as Gson serialization does.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class CancelAppVendRequest extends MobileAppRequest {
    @Expose
    private String ServicePointNo;

    @Expose
    private ApiEnums.SupplyType SupplyType;

    @Expose
    private String MerchantTransId;

    /**
     * Held as a String rather than a Date, so it is sent exactly as the caller formatted it.
     */
    @Expose
    private String PaymentRegistrationDate;

    @Expose
    private boolean ForceCancel;

    public void setServicePointNo(String servicePointNo) {
        this.ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType) {
        this.SupplyType = supplyType;
    }

    public void setMerchantTransId(String merchantTransId) {
        this.MerchantTransId = merchantTransId;
    }

    public void setPaymentRegistrationDate(String paymentRegistrationDate) {
        this.PaymentRegistrationDate = paymentRegistrationDate;
    }

    public void setForceCancel(boolean forceCancel) {
        this.ForceCancel = forceCancel;
    }
}
