/*
 * Reads unsigned 16- and 32-bit integers from a byte array at an offset, widening each byte to
 * 0..255 so results are never negative. The little-endian readers branch on host byte order: a
 * little-endian host builds a hex string from the bytes in reverse and parses it, treating indexes
 * past the end as zero. The other branch, and the big-endian reader on either host, combines bytes
 * with shifts.
 */
package com.ixrinia.liberty.online.utils;

import java.nio.ByteOrder;

/**
 * Utility class for reading multi-byte values from byte arrays.
 *
 */
public class BufferUtils {

    /**
     * Computed once at class load and read only by ReadUInt32_BE; the little-endian readers query
     * the native order again on every call.
     */
    private static final boolean IsLittleEndian = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);


    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255 and 127 stays 127, so a shifted byte never
     * brings sign bits into higher positions.
     */
    private static int ConvertByteToInt(byte b) {
        if(b >= 0)
            return (int)b;
        return (int)b + 256;
    }

    /**
     * Same mapping, returned as long so that a shift by 24 in the 32-bit readers stays positive.
     */
    private static long ConvertByteToLong(byte b) {
        if(b >= 0)
            return (int)b;
        return (int)b + 256;
    }
    /**
     * Convert(raw) to little endian
     *
     * @param bytes - byte array
     * @param offset - distance from start
     * @return integer
     */

    public static int ReadUInt16_LE(byte[] bytes, int offset) {

        if(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
        {
            StringBuilder sb = new StringBuilder();
            // Walks from the high byte down so the string is most significant first; e.g. {0x34,
            // 0x12} at offset 0 gives "1234", which parses to 4660.
            for (int i = offset+1; i >= offset; --i) {
                if (i < bytes.length) {
                    // A negative byte's hex is sign-extended, e.g. "ffffff9c". Removing "ffffff"
                    // leaves two digits, and a one-digit value gets a leading zero, so each byte
                    // adds exactly two characters.
                    if (Integer.toHexString(bytes[i]).replace("ffffff", "").length()>1)
                    {
                        sb.append(Integer.toHexString(bytes[i]).replace("ffffff", ""));
                    }
                    else {
                        sb.append("0");
                        sb.append(Integer.toHexString(bytes[i]).replace("ffffff", ""));
                    }
                }
                else {
                    // An index past the array counts as a zero byte rather than throwing.
                    sb.append("00");
                }
            }
            return Integer.parseInt(sb.toString(),16);
        }
        else
        {
            // Low byte comes from offset and high byte from offset + 1.
            return (ConvertByteToInt(bytes[offset])) | (ConvertByteToInt(bytes[offset + 1]) << 8);
        }

    }


    /**
     * Convert(raw) to big endian
     *
     * @param bytes - byte array
     * @param offset - distance from start
     * @return long converted from big endian format
     */

    public static long ReadUInt32_BE(byte[] bytes, int offset) {
        if(IsLittleEndian)
            return ((ConvertByteToLong(bytes[offset])) << 24 | (ConvertByteToLong(bytes[offset + 1])) << 16 |
                    (ConvertByteToLong(bytes[offset + 2])) << 8 | (ConvertByteToLong(bytes[offset + 3])));
        else
            return ((ConvertByteToLong(bytes[offset])) << 24 | (ConvertByteToLong(bytes[offset + 1])) << 16 |
                    (ConvertByteToLong(bytes[offset + 2])) << 8 | (ConvertByteToLong(bytes[offset + 3])));

    }
    /**
     * Convert(raw) to little endian
     *
     * @param bytes - byte array
     * @param offset - distance from start
     * @return long converted from little endian format
     */

    public static long ReadUInt32_LE(byte[] bytes, int offset) {
        if(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
        {
            StringBuilder sb = new StringBuilder();
            for (int i = offset+3; i >= offset; --i) {
                if (i < bytes.length) {
                    if (Integer.toHexString(bytes[i]).replace("ffffff", "").length()>1)
                    {
                        sb.append(Integer.toHexString(bytes[i]).replace("ffffff", ""));
                    }
                    else {
                        sb.append("0");
                        sb.append(Integer.toHexString(bytes[i]).replace("ffffff", ""));
                    }
                }
                else {
                    sb.append("00");
                }
            }

            // Eight hex digits can exceed int range, so the string is parsed as long.
            return Long.parseLong(sb.toString(),16);
        }
        else
        {
            return ConvertByteToLong(bytes[offset]) | (ConvertByteToLong(bytes[offset + 1]) << 8) |
                    (ConvertByteToLong(bytes[offset + 2])) << 16 | ConvertByteToLong(bytes[offset + 3]) << 24;
        }
    }
}
