package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * HDLC frame check sequence (CRC-16/CCITT, reflected polynomial 0x8408, start 0xFFFF).
 * The caller complements the result before it writes or compares it.
 */
public class CRC16 {
    public static int CRC16_ccitt(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0x8408;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
