/*
 * Association request input: maximum receivable APDU size and the client challenge, beside the
 * fields of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AarqIn extends DlmsIn {
    public short MaxApduSizeRecv;
    public byte[] Challenge_C_to_S;

    public AarqIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
