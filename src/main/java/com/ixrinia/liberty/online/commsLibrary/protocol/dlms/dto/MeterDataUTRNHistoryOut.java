/*
 * History block: version plus an array of UTRNInfo entries.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataUTRNHistoryOut extends DlmsOut {
    public Short version;
    public UTRNInfo[] utrn_information;
}
