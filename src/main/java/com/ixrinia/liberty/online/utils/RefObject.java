package com.ixrinia.liberty.online.utils;

/**
 * Holds a value that a called method may replace, like a ref/out parameter.
 */
public final class RefObject<T> {
    public T argValue;

    public RefObject(T refArg) {
        argValue = refArg;
    }
}
