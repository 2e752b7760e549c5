/*
 * Input carrying two byte arrays, rep_hls and change_HLS, beside the client system title and
 * security control of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionAssociationLnIn extends DlmsIn {
    public byte[] rep_hls;
    public byte[] change_HLS;

    public ActionAssociationLnIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
