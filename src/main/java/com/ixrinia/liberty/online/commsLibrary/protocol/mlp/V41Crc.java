package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import com.ixrinia.liberty.online.utils.CrcUtils;

import java.util.Arrays;

/**
 * The 16-bit CRC of MLP frames (CrcUtils.CrcV41 over a part of a buffer). Run over a frame
 * together with its CRC bytes (high byte first) it gives 0.
 */
public class V41Crc {
    public static int Calculate(byte[] aBuffer, int aOffset, int aLength) {
        return Calculate(aBuffer, aOffset, aLength, 0);
    }

    public static int Calculate(byte[] aBuffer, int aOffset, int aLength, int aSeed) {
        return CrcUtils.CrcV41(Arrays.copyOfRange(aBuffer, aOffset, aOffset + aLength), aSeed) & 0xFFFF;
    }
}
