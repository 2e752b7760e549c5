/*
 * Script table input: one int, execute_data, beside the fields of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ScriptTableIn extends DlmsIn {
    public int execute_data;

    public ScriptTableIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
