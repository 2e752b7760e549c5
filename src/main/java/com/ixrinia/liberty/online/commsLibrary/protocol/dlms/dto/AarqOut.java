/*
 * Association reply: the server challenge and the server system title.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AarqOut extends DlmsOut {
    public byte[] Challenge_S_to_C;
    public byte[] ServerSystemTitle;
}
