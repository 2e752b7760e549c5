/*
 * Carries a Bluetooth device with its IHD and match flags, its BLE communication handler and a
 * meter mode flag.
 */
package com.ixrinia.liberty.online.appDTO;

import android.bluetooth.BluetoothDevice;

import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;

public class BLEScanResponseCallback {
	public BluetoothDevice bleDevice;
	public boolean isIHD;
	public boolean isMatch;
	public BLECommunicationHandler handler;
	public boolean isMeterInFullReadingOrWBRMode;

}
