/*
 * States a BLE scan reports: unknown or error.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

public enum ScanStatus {
    Unknown,
    Error
}
