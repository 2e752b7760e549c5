/*
 * Plain record of a meter number, service point, gateway number, WAN status and antenna type; it
 * extends nothing, so unlike the requests here it carries no registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class GatewayAntennaInfo {
    @Expose
    public String MeterNo;

    @Expose
    public String ServicePointNo;

    @Expose
    public String GatewayNo;

    @Expose
    public ApiEnums.WanStatus WanStatus;

    @Expose
    public DataEnums.WANAntennaType AntennaType;
}
