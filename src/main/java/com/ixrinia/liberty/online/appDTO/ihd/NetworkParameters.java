/*
 * Holds one network parameter report of the WAN module; CommissioningRuleEngine reads the antenna
 * type, status bit mask and quality index through the getters.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

/**
 * Network parameters the WAN module reports during commissioning.
 */
public class NetworkParameters {
    public short Information_Update_Counter;
    public DataEnums.WANAntennaType Wan_Antenna_Type;
    public Long Module_Status_Bitmask;
    /**
     * Boxed so an absent index stays null; the rule engine reads it unsigned, so a negative byte
     * becomes 128 to 255 and finds no level.
     */
    public Byte Network_Quality_Index;
    public DataEnums.WANIPType IP_Type;
    public DataEnums.WANNetworkType Network_Type;
    public short BTS_Location_ID;
    public int BTS_Cell_ID;
    public byte[] Operator_Code;

    public DataEnums.WANAntennaType getWan_Antenna_Type() {
        return Wan_Antenna_Type;
    }

    public Long getModule_Status_Bitmask() {
        return Module_Status_Bitmask;
    }

    public Byte getNetwork_Quality_Index() {
        return Network_Quality_Index;
    }
}
