package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Input of one COSEM request: the base request fields plus the security data the APDU carries.
 */
public class DlmsIn extends DlmsRequestBase {
    public byte InvokeIdPriority;
    public byte SecurityControl;
    public byte[] ClientSystemTitle;

    public DlmsIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId);
        this.ClientSystemTitle = aClientSystemTitle;
        this.SecurityControl = aSecurityControl;
    }
}
