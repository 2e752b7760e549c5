/*
 * Carries a job ID, service point number, supply type, TCN and a flag, plus the inherited
 * registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterRemovalRequest extends MobileAppRequest {
    @Expose
    public long JobID;

    @Expose
    public String ServicePointNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public long TCN;

    /**
     * Primitive boolean, so it is sent as false unless set.
     */
    @Expose
    public boolean IsIgnoreRefundCheck;
}
