/*
 * Request body for the ABC code call: service point, supply type, code and remarks. Gson sends
 * these together with the fields inherited from MobileAppRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ABCCodeMobileAppRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public String UtrnCode;

    @Expose
    public String Remarks;
}
