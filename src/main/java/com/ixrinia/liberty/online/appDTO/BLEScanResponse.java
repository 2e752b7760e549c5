/*
 * Pairs an Android BluetoothDevice with a flag marking whether it is an IHD.
 */
package com.ixrinia.liberty.online.appDTO;

import android.bluetooth.BluetoothDevice;

public class BLEScanResponse {
	public BluetoothDevice device;
	public boolean isIHD;
}
