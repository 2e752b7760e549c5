/*
 * Meter data request input with three optional payloads: switch change, event acknowledgement and
 * WAN module method, beside the fields of DlmsIn. Any left unset stays null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataIn extends DlmsIn {
    public SwitchInformation SwitchInformation;
    public AcknowledgeEventInformation AcknowledgeEventInformation;
    public WANModuleMethod wANModuleMethod;

    public MeterDataIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
