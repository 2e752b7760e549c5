/*
 * Carries job ID, meter and service point numbers, supply type, TCN, a settlement code, a balance,
 * three debt amounts, a force flag and remarks.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterSettlementRequest extends MobileAppRequest {
    @Expose
    public long JobID;

    @Expose
    public String MeterNo;

    @Expose
    public String ServicePointNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public long TCN;

    @Expose
    public String SettlementUtrnCode;

    /**
     * Primitive doubles default to 0.0, so an amount left unset is sent as zero.
     */
    @Expose
    public double AccountBalance;

    @Expose
    public double OutstandingDebt1;

    @Expose
    public double OutstandingDebt2;

    @Expose
    public double OutstandingDebt3;

    @Expose
    public boolean IsForceSettlement;

    @Expose
    public String Remarks;
}
