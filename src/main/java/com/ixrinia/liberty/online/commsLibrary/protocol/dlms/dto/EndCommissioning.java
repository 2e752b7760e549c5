/*
 * Ending-commissioning content: a single meter installation status enum, null until set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class EndCommissioning {
    public DataEnums.WANMeterInstallationStatus Meter_Installation_Status;
}
