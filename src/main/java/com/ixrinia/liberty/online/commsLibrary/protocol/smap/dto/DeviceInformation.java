/*
 * Identity a favourite-session read reports for the meter: supplier, serial, program name,
 * commodity and meter type.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class DeviceInformation {
    public int supplierId;
    public String deviceSerialNumber;
    public String deviceProgramName;
    public CommonEnum.CommodityType commodityType;
    public CommonEnum.MeterType meterType;
}
