/*
 * Request content pairing an originator with the identifier of the event to acknowledge.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class AcknowledgeEventInformation {
    public DataEnums.OriginatorIdentifer originatorIdentifer;
    public short eventIdentifier;
}
