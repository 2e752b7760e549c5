/*
 * Meter data request with the same three optional payloads as MeterDataIn: switch change, event
 * acknowledgement and WAN module method; unset ones stay null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataDlmsRequest extends DlmsRequest {
    public SwitchInformation SwitchInformation;
    public AcknowledgeEventInformation AcknowledgeEventInformation;
    public WANModuleMethod wANModuleMethod;

    public MeterDataDlmsRequest(int aRequestId) {
        super(aRequestId);
    }
}
