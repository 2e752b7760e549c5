/*
 * Holds the fields of a vending history request for one service point: a date range, a supply type
 * and a batch number, all marked @Expose for Gson.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppVendingHistoryRequestNew extends MobileAppRequest {

    @Expose
    public String ServicePointNo;
    @Expose
    public String FromDate;
    @Expose
    public String ToDate;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public int BatchNo;
}
