package com.ixrinia.liberty.online.communication.ble.advertiser;

/**
 * What the phone advertises for: a meter with its in-home display, or a BT cube.
 */
public enum AdvertisingType {
    IHD,
    BTCUBE
}
