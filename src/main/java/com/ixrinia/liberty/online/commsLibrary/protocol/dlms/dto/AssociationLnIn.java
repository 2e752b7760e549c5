/*
 * Input carrying one byte array, secret, beside the client system title and security control of
 * DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AssociationLnIn extends DlmsIn {
    public byte[] secret;

    public AssociationLnIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
