/*
 * Profile request carrying an optional ProfileFilter beside the request id.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileDlmsReq extends DlmsRequest {
    public ProfileFilter ProfileFilter;

    public ProfileDlmsReq(int aRequestId) {
        super(aRequestId);
    }
}
