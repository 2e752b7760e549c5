/*
 * Query for installation history by meter, service point and supply type; the fields can only be
 * set through setters, never read.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppInstallationHistoryRequest extends MobileAppRequest {
    @Expose
    private String MeterNo;

    @Expose
    private String ServicePointNo;

    @Expose
    private ApiEnums.SupplyType SupplyType;

    /**
     * A setter left uncalled leaves its field null, and whether a null key is sent depends on the
     * Gson instance's serializeNulls setting.
     */
    public void setMeterNo(String meterNo) {
        this.MeterNo = meterNo;
    }

    public void setServicePointNo(String servicePointNo) {
        this.ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType) {
        this.SupplyType = supplyType;
    }
}
