/*
 * Output carrying one byte array, encChallenge_C_to_S, beside the fields of DlmsOut.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionAssociationLnOut extends DlmsOut {
    public byte[] encChallenge_C_to_S;
}
