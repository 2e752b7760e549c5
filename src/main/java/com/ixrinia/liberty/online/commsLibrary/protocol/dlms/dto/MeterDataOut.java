/*
 * Generic meter data output: the OBIS code as text plus fields for a connect-supply status, an
 * acknowledge-event status and a WAN module method result.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class MeterDataOut extends DlmsOut {
    public String obisCode;
    public DataEnums.ConnectSupplyStatus connectSupplyStatus;
    public DataEnums.AcknowledgeEventStatus acknowledgeEventStatus;
    public WANModuleMethodOut wANModuleMethodOut;
}
