/*
 * Builds an E5D0 frame from a two-byte hex value with its byte order swapped, followed by one
 * checksum byte.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.utils.Utils;

public class JSFProtocol {
    public static String generateE5Packet(String value) {
        String str = "E5D0";
        // "12AB" becomes "E5D0AB12"; value must hold at least four characters or substring throws.
        str += value.substring(2, 4);
        str += value.substring(0, 2);
        String checkCRC16 = String.format("%02X", Utils.generateChecksumCRC16(str, 0) & 0xff);
        return str + checkCRC16;
    }
}
