package com.ixrinia.liberty.online.utils;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public final class CrcUtils
{
    public static long Crc32(byte[] data) {
        Checksum crc32 = new CRC32();
        crc32.update(data,0, data.length);
        return crc32.getValue();
    }

    public static int CrcV41(byte[] data, int crc) {
        for(byte b : data) {
            crc ^= (b << 8);
            for(int i = 0; i < 8; i++ ) {
                if ( (crc & 0x8000 /* Checks for MSB of ChkSum == 1*/) != 0 /* If MSB == 1*/) {
                    /* Xor with 0x8810, left shift by 1 bit and add 1*/
                    crc = ((crc ^ 0x8810) << 1) + 1;
                } else {
                    /* Left Shift by 1 bit*/
                    crc <<= 1;
                }
            }
        }
        return crc;
    }
}
