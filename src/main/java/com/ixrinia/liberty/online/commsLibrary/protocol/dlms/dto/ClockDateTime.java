/*
 * Meter clock date-time split into fields; year and deviation are shorts, the rest signed bytes,
 * so only 0 to 127 read positive.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ClockDateTime {
    public short year;
    public byte month;
    public byte dayOfMonth;
    public byte dayOfWeek;
    public byte hour;
    public byte minute;
    public byte second;
    public byte hundredths;
    public short deviation;
    public byte clock_status;
}
