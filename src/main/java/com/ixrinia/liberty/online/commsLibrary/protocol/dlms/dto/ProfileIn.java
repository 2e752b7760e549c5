/*
 * Profile read input: a ProfileSelectivity for selective access, beside the fields of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileIn extends DlmsIn {
    public ProfileSelectivity profileSelectivity;

    public ProfileIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
