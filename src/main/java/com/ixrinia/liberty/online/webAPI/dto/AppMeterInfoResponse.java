/*
 * Meter details returned with XStatusLocal's status: meter and service point numbers, BLE key
 * text, and enum-typed supply, protocol, status and feature settings.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class AppMeterInfoResponse extends XStatusLocal {
    @Expose
    public String MeterNo;

    @Expose
    public String ServicePointNo;

    /**
     * Kept as one opaque string; nothing in this class parses or splits it.
     */
    @Expose
    public String BLEKeys;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public ApiEnums.MeterProtocol MeterProtocol;

    @Expose
    public ApiEnums.BluetoothProtocol BluetoothProtocol;

    @Expose
    public ApiEnums.DeviceStatus MeterStatus;

    @Expose
    public ApiEnums.WanStatus WanStatus;

    /**
     * An array of ApiEnums.SupportedSupply, whereas MobileSupplierInfo holds a single
     * SupportedSupply value.
     */
    @Expose
    public ApiEnums.SupportedSupply[] SupportedFeatures;
}
