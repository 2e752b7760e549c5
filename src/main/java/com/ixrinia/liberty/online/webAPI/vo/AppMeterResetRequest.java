/*
 * Carries a meter number and a supply type; the registration ID comes from the MobileAppRequest
 * constructor.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterResetRequest extends MobileAppRequest {
    @Expose
    public String MeterNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;
}
