/*
 * Byte-array and exception helpers for the DLMS code, such as joining the arrays that make up GCM
 * inputs.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUserFun {
    /**
     * Returns a new array holding arrayA followed by arrayB; neither may be null.
     */
    public static byte[] ConcatByteArray(byte[] arrayA, byte[] arrayB) {
        byte[] merged = new byte[arrayA.length + arrayB.length];

        System.arraycopy(arrayA, 0, merged, 0, arrayA.length);
        System.arraycopy(arrayB, 0, merged, arrayA.length, arrayB.length);
        return merged;
    }

    /**
     * Renders the exception's full stack trace as one string.
     */
    public static String GetStackTrackString(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Reverses in place by swapping from both ends; null is ignored.
     */
    public static void ReverseByteArray(byte[] arrayMe) {
        if (arrayMe == null) {
            return;
        }
        for (int i = arrayMe.length - 1, j = 0; i > j; i--, j++) {
            byte tmp = arrayMe[i];
            arrayMe[i] = arrayMe[j];
            arrayMe[j] = tmp;
        }

    }

    /**
     * Reverses the given array in place and returns that same array, not a copy; null gives null.
     */
    public static byte[] ReverseByteArrayReturn(byte[] arrayMe) {
        if (arrayMe == null) {
            return null;
        }
        for (int i = arrayMe.length - 1, j = 0; i > j; i--, j++) {
            byte tmp = arrayMe[i];
            arrayMe[i] = arrayMe[j];
            arrayMe[j] = tmp;
        }
        return arrayMe;
    }
}
