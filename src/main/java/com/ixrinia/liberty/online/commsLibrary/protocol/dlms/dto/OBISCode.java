/*
 * Holds the six parts of an OBIS code as signed bytes and converts them to and from dotted decimal
 * text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * A six-part OBIS code, written "a.b.c.d.e.f" with each part 0 to 255.
 */
public class OBISCode {
    public byte a;
    public byte b;
    public byte c;
    public byte d;
    public byte e;
    public byte f;

    public OBISCode() {
    }

    /**
     * Needs exactly six dot-separated parts after trimming; each part is cast to a byte, so 255 is
     * stored as -1 and 256 wraps to 0, while non-numeric parts throw NumberFormatException.
     */
    public OBISCode(String aObisCode) {
        String[] parts = aObisCode.trim().split("\\.");
        if (parts.length != 6) {
            throw new IllegalArgumentException("Invalid OBIS code " + aObisCode);
        }
        a = (byte) Integer.parseInt(parts[0]);
        b = (byte) Integer.parseInt(parts[1]);
        c = (byte) Integer.parseInt(parts[2]);
        d = (byte) Integer.parseInt(parts[3]);
        e = (byte) Integer.parseInt(parts[4]);
        f = (byte) Integer.parseInt(parts[5]);
    }

    @Override
    public String toString() {
        // Masking with 0xFF undoes the signed cast, so a stored -1 prints as 255.
        return (a & 0xFF) + "." + (b & 0xFF) + "." + (c & 0xFF) + "." + (d & 0xFF) + "." + (e & 0xFF) + "." + (f & 0xFF);
    }
}
