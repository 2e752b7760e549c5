/*
 * Result of an event acknowledgement: its status plus a set of meter data blocks.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class AcknowledgeEventResponse {
    public DataEnums.AcknowledgeEventStatus AcknowledgeEventStatus;
    public IHDMasterMeterData IHDMasterMeterData;
}
