package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Holds a value that a called method may replace (an in/out argument).
 */
public final class RefObjectDLMS<T> {
    public T argValue;

    public RefObjectDLMS(T refArg) {
        argValue = refArg;
    }
}
