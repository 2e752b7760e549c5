package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Token transfer request; Token is the token bytes as Base64 text and TokenSize their count.
 */
public class TokenDlmsReq extends DlmsRequest {
    public String Token;
    public int TokenSize;

    public TokenDlmsReq(int aRequestId) {
        super(aRequestId);
    }
}
