/*
 * Base for BLE scanners: it holds the adapter and one of two discovery targets, and declares the
 * start and stop calls that subclasses implement.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

import android.bluetooth.BluetoothAdapter;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.communication.ble.BLEInitializer;

import java.util.List;

public abstract class BleProvider {

    final BluetoothAdapter bluetoothAdapter;
    /**
     * Each constructor sets either bleInitializer or fragment and leaves the other null.
     * Subclasses deliver results to whichever one is set.
     */
    BLEInitializer bleInitializer = null;
    Fragment fragment = null;

    BleProvider(Fragment fragment, BluetoothAdapter bluetoothAdapter) {
        this.fragment = fragment;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    BleProvider(BLEInitializer provider, BluetoothAdapter bluetoothAdapter) {
        this.bleInitializer = provider;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public abstract void StartScan(List<String> deviceFilters);

    public abstract void StopScan();

}
