/*
 * Counter block: an array of Counter_Detail entries, null until set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataCounterInformationOut extends DlmsOut {
    public Counter_Detail[] Counter_Information;
}
