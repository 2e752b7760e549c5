/*
 * Supplies cryptographically strong random bytes from one shared SecureRandom.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.security.SecureRandom;

public class SecurityHelper {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A count of zero gives an empty array; a negative count throws NegativeArraySizeException.
     */
    public static byte[] GetRandomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
