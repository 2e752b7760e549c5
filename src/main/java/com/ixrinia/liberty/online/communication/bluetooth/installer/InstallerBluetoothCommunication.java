package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ixrinia.liberty.online.common.Constants;

import timber.log.Timber;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link of the installer app to one meter device.
 * The socket is shared with InstallerBluetoothCommunicationHelper, whose tasks run over it.
 */
public class InstallerBluetoothCommunication {

    private final BluetoothDevice mDevice;
    private BluetoothSocket mSocket;

    public InstallerBluetoothCommunication(BluetoothDevice device) {
        mDevice = device;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Switches Bluetooth on (if needed) on a worker thread, then runs the task on that thread.
     */
    public static void async_doCommonOnBluetooth(Runnable task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstallerBluetoothCommunicationHelper.doCommonOnBluetooth();
                if (task != null) {
                    task.run();
                }
            }
        }).start();
    }

    /**
     * Opens the RFCOMM socket. Blocks; returns whether the socket is connected.
     */
    public boolean connect() {
        BluetoothSocket created = null;
        try {
            getBluetoothAdapter().cancelDiscovery();
            mSocket = mDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
            created = mSocket;
            Timber.v("Connecting device");
            mSocket.connect();
            InstallerBluetoothCommunicationHelper.bluetoothDevice = mDevice;
            InstallerBluetoothCommunicationHelper.bluetoothSocket = mSocket;
        } catch (Exception e) {
            Timber.e(e);
            if (created != null) {
                try {
                    created.close();
                } catch (Exception closeError) {
                    Timber.e(closeError);
                }
            }
        }
        return isConnected();
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
