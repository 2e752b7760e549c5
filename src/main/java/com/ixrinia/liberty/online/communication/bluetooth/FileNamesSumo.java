/*
 * Holds one fixed label string, STORE_LOG, as a shared constant.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

public class FileNamesSumo {

    public static final String STORE_LOG = "Store Log";
}
