/*
 * Copies and encodes byte buffers for frame building and parsing: raw slices and unsigned 16-bit
 * values are read and written low byte first, arrays are joined, bytes are shown as hex and a
 * MessageFormat pattern is filled. The RefObject overloads advance the caller's index by the bytes
 * handled, so calls in a row walk a frame field by field. Writes change the given buffer in place
 * and return that same array; nothing grows it, so it must already hold index plus the written
 * length.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import com.ixrinia.liberty.online.utils.RefObject;

import java.text.MessageFormat;

/**
 * Buffer helpers of the SMAP and MLP layers. Numbers are written low byte first; the methods that
 * take a RefObject index move it past what they read or write.
 */
public class CommonMethod {
    /**
     * Throws IndexOutOfBoundsException when aOffset plus aLength passes the buffer end; a length
     * of zero gives an empty array.
     */
    public static byte[] ReadArray(byte[] aBuffer, int aOffset, int aLength) {
        byte[] result = new byte[aLength];
        System.arraycopy(aBuffer, aOffset, result, 0, aLength);
        return result;
    }

    public static byte[] ReadArray(byte[] aBuffer, RefObject<Integer> aIndex, int aLength) {
        byte[] result = ReadArray(aBuffer, aIndex.argValue, aLength);
        // The index moves only after the copy succeeded, so a failed read leaves it where it was.
        aIndex.argValue += aLength;
        return result;
    }

    public static int ReadUInt16(byte[] aBuffer, RefObject<Integer> aIndex) {
        // Masking stops sign extension: bytes 0x34, 0x12 give 0x1234 = 4660, and the result always
        // lies in 0..65535.
        int value = (aBuffer[aIndex.argValue] & 0xFF) | ((aBuffer[aIndex.argValue + 1] & 0xFF) << 8);
        aIndex.argValue += 2;
        return value;
    }

    public static byte[] WriteArray(byte[] aBuffer, RefObject<Integer> aIndex, byte[] aData) {
        System.arraycopy(aData, 0, aBuffer, aIndex.argValue, aData.length);
        aIndex.argValue += aData.length;
        return aBuffer;
    }

    public static byte[] WriteUInt16(byte[] aBuffer, RefObject<Integer> aIndex, int aValue) {
        // Only the low 16 bits of aValue are kept: 0x12345 writes 0x45 then 0x23, and the 0x1 is
        // dropped.
        aBuffer[aIndex.argValue] = (byte) (aValue & 0xFF);
        aBuffer[aIndex.argValue + 1] = (byte) ((aValue >> 8) & 0xFF);
        aIndex.argValue += 2;
        return aBuffer;
    }

    public static byte[] append(byte[] aFirst, byte[] aSecond) {
        byte[] result = new byte[aFirst.length + aSecond.length];
        System.arraycopy(aFirst, 0, result, 0, aFirst.length);
        System.arraycopy(aSecond, 0, result, aFirst.length, aSecond.length);
        return result;
    }

    public static String bytesToHex(byte[] aBytes) {
        StringBuilder sb = new StringBuilder(aBytes.length * 2);
        for (byte b : aBytes) {
            // The mask makes a negative byte print as two digits, so -1 becomes "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Fills {0} in the pattern with the value.
     */
    public static String msgFormat(String aPattern, String aValue) {
        // MessageFormat treats single quotes as quoting, so an apostrophe in the pattern must be
        // doubled to appear in the text.
        return MessageFormat.format(aPattern, aValue);
    }
}
