/*
 * Result of a connect-supply command: its status plus a set of meter data blocks.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ConnectSupplyResponse {
    public DataEnums.ConnectSupplyStatus ConnectSupplyStatus;
    public IHDMasterMeterData IHDMasterMeterData;
}
