/*
 * Switch command content: the originator, which switch, and the status it is meant to move to.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SwitchInformation {
    public DataEnums.OriginatorIdentifer originatorIdentifer;
    public DataEnums.SwitchIdentifier switchIdentifier;
    public DataEnums.SwitchStatus intendedSwitchStatus;
}
