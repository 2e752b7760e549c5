/*
 * Push setup input: a destination and method (transport, address text and message type), beside
 * the fields of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class PushSetUpIn extends DlmsIn {
    public SendDestinationAndMethod SendDestinationAndMethod;

    public PushSetUpIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
