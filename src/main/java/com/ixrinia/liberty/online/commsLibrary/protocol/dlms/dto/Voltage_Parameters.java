/*
 * Three voltage values sharing one scaling and unit; all boxed, so each may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class Voltage_Parameters {
    public Short voltage_scaling;
    public DataEnums1.PhysicalUnits voltage_unit;
    public Integer voltageV1;
    public Integer voltageV2;
    public Integer voltageV3;
}
