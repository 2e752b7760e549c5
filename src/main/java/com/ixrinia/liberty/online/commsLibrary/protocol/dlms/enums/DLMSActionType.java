/*
 * Names seven DLMS action kinds, from Read to SendTokenWithMinimumData, with no attached codes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSActionType {
    Read,
    SendToken,
    ConnectSupply,
    AcknowledgeAlert,
    Commissioning,
    ForceNoWANCommissioning,
    SendTokenWithMinimumData
}
