/*
 * Carries service point and meter numbers, supply type, a Utrn code, a payment mode and remarks,
 * plus the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppRefundCodeRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public String UtrnCode;

    @Expose
    public ApiEnums.TransactionPaymentMode PaymentMode;

    @Expose
    public String Remarks;
}
