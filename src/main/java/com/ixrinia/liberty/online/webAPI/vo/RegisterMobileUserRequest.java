/*
 * Carries supply type, meter and service point numbers, a utility reference, company name, user ID
 * and password, plus the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class RegisterMobileUserRequest extends MobileAppRequest {
    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public String MeterNo;

    @Expose
    public String ServicePointNo;

    /**
     * Boxed Integer, so it may be left null and then omitted by Gson's default settings.
     */
    @Expose
    public Integer UtilityRefNo;

    @Expose
    public String CompanyName;

    @Expose
    public String UserId;

    @Expose
    public String Password;
}
