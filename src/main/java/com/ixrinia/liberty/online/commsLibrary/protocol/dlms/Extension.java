/*
 * Static helpers that convert between byte arrays and numbers. ConvertSignUnSignBit does the raw
 * conversion, and these helpers reverse the byte order according to its IsLittleEndian flag. The
 * unsigned helpers widen signed values to long by masking.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.util.Arrays;

public class Extension {
    /**
     * Masks to the range 0 to 255, so (byte)0x80 gives 128.
     */
    public static Integer ByteToInteger(byte num) { return ((int)num&0xff); }



    /**
     * Throws IndexOutOfBoundsException when index + length runs past the end of data.
     */
    public static byte[] SubArray(byte[] data, int index, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, index, result, 0, length);
        return result;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException, as in ToSByte and ToUnSignByte.
     */
    public static byte ToByte(byte[] data) { return data[0]; }


    public static byte[] ToBytes(short num) { return  ToBytes(num, false);  }
    public static byte[] ToBytes(short num, boolean reverse) {
        byte[] arr=ConvertSignUnSignBit.getBytes(num);
        // Reverses when exactly one of IsLittleEndian and reverse is true, so passing reverse
        // flips whatever order the default gives.
        if (( ConvertSignUnSignBit.IsLittleEndian && !reverse) || (!ConvertSignUnSignBit.IsLittleEndian && reverse))
            CommonUserFun.ReverseByteArray(arr);
        return  arr;
    }



    public static byte[] ToBytes(int num) { return ToBytes(num, false); }
    public static byte[] ToBytes(int num, boolean reverse) {
        byte[] arr=ConvertSignUnSignBit.getBytes(num);
        if (( ConvertSignUnSignBit.IsLittleEndian && !reverse) || (!ConvertSignUnSignBit.IsLittleEndian && reverse))
            CommonUserFun.ReverseByteArray(arr);
        return  arr;
    }

    public static short ToInt16(byte[] data) {
        // Reverses a clone so the caller's array is untouched; Arrays.copyOf then keeps the first
        // two bytes or pads a shorter array with trailing zeros, and ToInt32 and ToInt64 do the
        // same with four and eight bytes.
        if(ConvertSignUnSignBit.IsLittleEndian) CommonUserFun.ReverseByteArray(data = data.clone());
        return ConvertSignUnSignBit.toInt16( Arrays.copyOf(data,2),0);
    }

    public static int ToInt32(byte[] data) {
        if(ConvertSignUnSignBit.IsLittleEndian) CommonUserFun.ReverseByteArray(data = data.clone());
        return ConvertSignUnSignBit.toInt32( Arrays.copyOf(data,4),0);
    }

    public static long ToInt64(byte[] data) {
        if(ConvertSignUnSignBit.IsLittleEndian) CommonUserFun.ReverseByteArray(data = data.clone());
        return ConvertSignUnSignBit.toInt64( Arrays.copyOf(data,8),0);
    }

    public static byte ToSByte(byte[] data) { return  data[0]; }

    public static int ToUnSignByte(byte[] data) { return (data[0] & 0xFF) ; }

    public static long UnsignedInt16toLong(short num) {
        // The mask keeps the low 16 bits, so (short)-1 becomes 65535.
        return ((long) num) & 0x00000000ffff;
    }

    public static long UnsignedIntToLong(Integer num) {
        // -1 becomes 4294967295; a null num throws NullPointerException.
        return num.longValue() & 0xffffffffL;
    }
}
