package com.ixrinia.liberty.online.common;

/**
 * Waiting times of a BLE connection to a meter, in milliseconds.
 */
public class BLEConnectionTimeouts {
    /** How long a scan waits for the preferred meter before taking another one. */
    public static long waitTimeForPriorityDevice = 5000;

    /** Wait before the first connect attempt. */
    public long connectionWaitingTime = 500;
    /** Wait before a new connect attempt, multiplied by the number of drops so far. */
    public long connectionRetryWaitingTime = 1000;
    /** Wait before the first packet of a message is written. */
    public long firstPacketSendDelay = 100;
    /** Wait between the packets of one message. */
    public double interPacketSendDelayinMilliSecond = 50;
    /** Longest wait for a read or write to complete. */
    public long mDeviceReadWriteTimeOut = 10000;
}
