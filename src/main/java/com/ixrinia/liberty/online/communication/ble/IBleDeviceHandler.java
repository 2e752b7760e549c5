/*
 * Declares one callback that receives a discovered device and its scan record, both untyped.
 */
package com.ixrinia.liberty.online.communication.ble;

public interface IBleDeviceHandler {
    void OnDeviceDiscovered(Object device, Object scanRecord);
}
