/*
 * WAN module method result: version, request identifier, acknowledgement, commissioning status and
 * network parameters; networkParameters starts as a fresh NetworkParameters, so it is non-null
 * until reassigned.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;

public class WANModuleMethodOut {
    public Short version;
    public Short requestIdentifier;
    public Short acknowledgement;
    public WANGatewayCommissioningStatus wANGatewayCommissioningStatus;
    public NetworkParameters networkParameters = new NetworkParameters();
}
