/*
 * Token action input: the token bytes and a separate size; nothing here keeps token_size equal to
 * token.length.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionTokenIn extends DlmsIn {
    public byte[] token;
    public int token_size;

    public ActionTokenIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
