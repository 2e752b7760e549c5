/*
 * Converts between bytes, uppercase hex text and US-ASCII bytes; AsciiToHex encodes the text
 * first, then hex-formats every resulting byte.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes, hex text and ASCII text.
 */
public class Interpretation {
    /**
     * Formats only the first length bytes, two uppercase digits each, so {0x0A, 0xFF} with length
     * 2 gives "0AFF"; a length past data.length throws.
     */
    public static String ByteArrayToHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Takes two digits per byte, so an odd trailing digit is dropped and "0aFF" gives {0x0A,
     * 0xFF}; non-hex digits throw NumberFormatException.
     */
    public static byte[] HexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String AsciiToHex(String text) {
        byte[] bytes = StringToByteArray(text);
        return ByteArrayToHexString(bytes, bytes.length);
    }

    public static byte[] StringToByteArray(String text) {
        // Characters outside US-ASCII are encoded as '?'.
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
