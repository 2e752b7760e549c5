/*
 * Output carrying one untyped byte array, genValue, beside the fields of DlmsOut.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DlmsGenOut extends DlmsOut {
    public byte[] genValue;
}
