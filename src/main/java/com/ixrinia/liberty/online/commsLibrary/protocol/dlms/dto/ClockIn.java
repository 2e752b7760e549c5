/*
 * Clock request input: a ClockDateTime and a shift_time value, beside the fields of DlmsIn.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ClockIn extends DlmsIn {
    public ClockDateTime datetime;
    public short shift_time;

    public ClockIn(int aRequestId, byte[] aClientSystemTitle, byte aSecurityControl) {
        super(aRequestId, aClientSystemTitle, aSecurityControl);
    }
}
