/*
 * Packs 16- and 32-bit integers into little-endian byte arrays and reads 16-, 32- and 64-bit
 * values back, least significant byte first. The readers do no bounds checks, so index plus the
 * value width must lie inside data.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Converts numbers to and from bytes in the machine byte order, which is little endian.
 */
public class ConvertSignUnSignBit {
    public static final boolean IsLittleEndian = true;

    public static byte[] getBytes(short num) {
        return new byte[]{(byte) num, (byte) (num >> 8)};
    }

    public static byte[] getBytes(int num) {
        return new byte[]{(byte) num, (byte) (num >> 8), (byte) (num >> 16), (byte) (num >> 24)};
    }

    public static short toInt16(byte[] data, int index) {
        // For example, the bytes 0x2C 0x01 read as 300.
        return (short) ((data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8));
    }

    public static int toInt32(byte[] data, int index) {
        return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8)
                | ((data[index + 2] & 0xFF) << 16) | ((data[index + 3] & 0xFF) << 24);
    }

    public static long toInt64(byte[] data, int index) {
        long value = 0;
        // Starting from the top byte makes data[index + 7] the most significant.
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (data[index + i] & 0xFF);
        }
        return value;
    }
}
