/*
 * Request holding only the id given to DlmsRequestBase; subclasses add the content.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DlmsRequest extends DlmsRequestBase {
    public DlmsRequest(int aRequestId) {
        super(aRequestId);
    }
}
