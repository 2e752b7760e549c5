/*
 * Carries service point and meter numbers, a supply type and a FromDate, plus the registration ID
 * that MobileAppRequest sets.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppTransHistoryRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public Date FromDate;
}
