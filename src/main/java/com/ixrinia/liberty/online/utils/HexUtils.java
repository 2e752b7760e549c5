package com.ixrinia.liberty.online.utils;

import java.nio.charset.StandardCharsets;

public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes the first length bytes as upper-case hex, two digits a byte.
     */
    public static String byteArrayToHexString(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        int count = Math.min(length, data.length);
        char[] out = new char[count * 2];
        for (int i = 0; i < count; i++) {
            out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Reads hex text (two digits a byte, spaces allowed) into bytes.
     */
    public static byte[] hexStringToByteArray(String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Reads hex text as ASCII characters, e.g. "3132" gives "12"; NUL padding is dropped.
     */
    public static String hexStringToAscii(String hex) {
        byte[] data = hexStringToByteArray(hex);
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (b != 0) {
                builder.append((char) (b & 0xFF));
            }
        }
        return builder.toString().trim();
    }

    /**
     * The ASCII bytes of the text.
     */
    public static byte[] asciiStringToByteArray(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * One byte per decimal digit, spaces dropped, so "12 34" gives {1, 2, 3, 4}.
     */
    public static byte[] asciiIntToByteArray(String digits) {
        String val = digits.replaceAll(" ", "");
        byte[] data = new byte[val.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Character.digit(val.charAt(i), 10);
        }
        return data;
    }
}
