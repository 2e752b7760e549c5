/*
 * Outcome states of BLE advertising, including a missing meter number.
 */
package com.ixrinia.liberty.online.communication.ble.advertiser;

public enum AdvertiseStatus {
    Unknown,
    Initiated,
    Success,
    Error,
    NotSupported,
    MeterNumberNotProvided
}
