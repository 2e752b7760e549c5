/*
 * Static helpers that read unsigned 16- and 32-bit integers from a byte array at an offset. They
 * return a wider type so values above the signed range stay positive. On little-endian hosts the
 * LE readers build a hex string from the bytes, highest index first, and parse it; otherwise they
 * combine bytes with shifts.
 */
package com.telrarex.liberty.online.utils;

import java.nio.ByteOrder;

public class BufferUtils {

    /**
     * Native byte order cached once at class load; consulted by ReadUInt32_BE.
     */
    private static final boolean IsLittleEndian =  ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);

    private static int ConvertByteToInt(byte b){
        // Maps a signed byte to 0..255; for example (byte)0xF0 is -16 and becomes 240.
        return b >= 0 ? (int) b : 256 + (int) b;
    }

    private static long ConvertByteToLong(byte b){
        return b >= 0 ? (long) b : 256+ (long) b;
    }

    public static int ReadUInt16_LE(byte[] command, int offset) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            StringBuilder fcs = new StringBuilder("");
            // Walks from offset+1 down to offset, so the high byte is written first; bytes
            // 0x34,0x12 give "1234", parsed as 4660.
            for (int i = offset + 1; i >= offset; i--) {
                String temp = "00";
                // An index past the array end contributes "00" instead of throwing.
                if (i < command.length) {
                    // toHexString of a negative byte yields "ffffff" plus two digits (-16 gives
                    // "fffffff0", stripped to "f0"); a value 0..15 gives one digit, so "0" is
                    // prepended (5 becomes "05").
                    if (Integer.toHexString(command[i]).replace("ffffff", "").length() > 1) {
                        temp = Integer.toHexString(command[i]).replace("ffffff", "");
                    } else {
                        fcs.append("0");
                        temp = Integer.toHexString(command[i]).replace("ffffff","");
                    }

                }
                fcs.append(temp);
            }
            return Integer.parseInt(fcs.toString(), 16);
        } else
            return (int) (ConvertByteToInt(command[offset]) |
                    ConvertByteToInt(command[offset + 1]) << 8);
    }

    /**
     * The byte at offset is most significant; 0x01,0x02,0x03,0x04 gives 16909060, and shifting as
     * long keeps 0xFF000000 positive at 4278190080.
     */
    public static long ReadUInt32_BE(byte[] command, int offset) {
        if (IsLittleEndian)
            return (long) (ConvertByteToLong(command[offset]) << 24 |
                    ConvertByteToLong(command[offset + 1]) << 16 |
                    ConvertByteToLong(command[offset + 2]) << 8 |
                    ConvertByteToLong(command[offset + 3]));
        else
            return (long) (ConvertByteToLong(command[offset]) << 24 |
                    ConvertByteToLong(command[offset + 1]) << 16 |
                    ConvertByteToLong(command[offset + 2]) << 8 |
                    ConvertByteToLong(command[offset + 3]));
    }

    public static long ReadUInt32_LE(byte[] command, int offset) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            StringBuilder fcs = new StringBuilder("");
            // Four bytes high index first; parseLong accepts up to "ffffffff" (4294967295), which
            // parseInt would reject.
            for (int i = offset + 3; i >= offset; i--) {
                String temp = "00";
                if (i < command.length) {
                    if (Integer.toHexString(command[i]).replace("ffffff", "").length() > 1) {
                        temp = Integer.toHexString(command[i] ).replace("ffffff", "");
                    } else {
                        fcs.append("0");
                        temp = Integer.toHexString(command[i] ).replace("ffffff", "");
                    }

                }
                fcs.append(temp);
            }
            return Long.parseLong(fcs.toString(), 16);
        } else
            return (long) (ConvertByteToLong(command[offset]) |
                    ConvertByteToLong(command[offset + 1]) << 8 |
                    ConvertByteToLong(command[offset + 2]) << 16 |
                    ConvertByteToLong(command[offset + 3]) << 24);
    }
}
