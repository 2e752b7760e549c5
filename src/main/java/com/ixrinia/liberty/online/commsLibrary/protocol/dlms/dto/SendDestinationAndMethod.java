/*
 * Push target: transport service, destination text with a separate byte length, and message type;
 * nothing here derives DestinationLength from Destination.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SendDestinationAndMethod {
    public DataEnums.PushTransportServiceType TransportService;
    public byte DestinationLength;
    public String Destination;
    public DataEnums.PushMessageType Message;
}
