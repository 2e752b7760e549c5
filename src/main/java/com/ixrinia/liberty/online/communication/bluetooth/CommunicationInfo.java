/*
 * Result of ProcessMeterData.getValidResponse: whether a matching frame arrived, that frame, its
 * remaining-packet count, a reason packet and failure state.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.common.Enums;

public class CommunicationInfo {
    public boolean isValidResponseReceived;
    public Integer numberOfPacketRemaining;
    public Enums.ResultState state;
    public String dataFrame;
    public String displayPacket;
}
