package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Defaults used by UserSettings when no password or key is given; they equal the all-zero
 * values its fields start with.
 */
public class DlmsConstants {
    public static final byte[] DEFULT_PASSWORD = new byte[8];
    public static final byte[] LEVEL_3_AES_KEY = new byte[16];
    public static final byte[] DEFAULT_AUTH_KEY = new byte[16];
}
