/*
 * Request input holding one VarValue beside the client system title and security control of
 * DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DataIn extends DlmsIn {
    public VarValue value;

    public DataIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
