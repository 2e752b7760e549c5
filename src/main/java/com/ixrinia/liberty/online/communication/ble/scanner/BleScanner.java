/*
 * Runs a low-latency BLE scan, optionally limited to given device addresses. Each found device and
 * its scan record go to a BLEInitializer or, when there is none, to the fragment as an
 * IBleDeviceHandler. Starting and stopping both reset static discovery state in
 * BLECommunicationHandler. Scan results are re-posted to the main looper before delivery, and scan
 * failures are reported as ScanStatus.Error only when the scanner was built with a BLEInitializer.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.IBleDeviceHandler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner extends BleProvider {

    private ScanSettings settings = null;
    private ArrayList<ScanFilter> filters;
    private BluetoothLeScanner mLEScanner = null;
    /**
     * Holds the same object as the inherited bleInitializer when one is given. It stays null with
     * the fragment constructor, so scan errors are then only logged.
     */
    private BLEInitializer mBleInitializer;

    public BleScanner(Fragment fragment, BluetoothAdapter bluetoothAdapter) {
        super(fragment, bluetoothAdapter);
    }

    public BleScanner(BLEInitializer bleInitializer, BluetoothAdapter bluetoothAdapter) {
        super(bleInitializer, bluetoothAdapter);
        mBleInitializer = bleInitializer;
    }

    /**
     * The scanner and settings are fetched or built once and then reused, while the filters are
     * rebuilt on every call. A null or empty list gives no filters, so every advertising device is
     * reported. Several addresses match a device having any one of them.
     */
    private void AssignBleScanner(List<String> deviceFilters) {
        if (mLEScanner == null) {
            mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (settings == null) {
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .build();
        }
        filters = new ArrayList<>();
        if (deviceFilters != null && deviceFilters.size() > 0) {
            for (String address : deviceFilters) {
                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address).build();
                filters.add(filter);
            }
        }
    }

    @Override
    public void StartScan(List<String> deviceFilters) {
        AssignBleScanner(deviceFilters);
        // Resets the shared device list, count and wait flag in BLECommunicationHandler before
        // each scan; StopScan does the same.
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        // getBluetoothLeScanner can return null, for example while Bluetooth is off, so the
        // failure is reported instead of a scan being started.
        if (mLEScanner == null) {
            Timber.v("Scan not started: no LE scanner available");
            if (mBleInitializer != null) mBleInitializer.setScanStatus(ScanStatus.Error);
            return;
        }
        Timber.v("[Scan start]");
        mLEScanner.startScan(filters, settings, mScanCallback);
    }

    @Override
    public void StopScan() {
        // The shared state is reset before stopping, and an IllegalStateException from stopScan is
        // swallowed so StopScan does not pass it on to callers.
        try {
            Timber.v("[Scan stop]");
            BLECommunicationHandler.tempDeviceList.clear();
            BLECommunicationHandler.isDeviceWaitTimeExpire = true;
            BLECommunicationHandler.count = 0;
            if (mLEScanner != null)
                mLEScanner.stopScan(mScanCallback);

        } catch (IllegalStateException ex) {
            // ignored
        }
    }

    /**
     * One callback instance serves every start and stop, because stopScan must receive the same
     * object that startScan was given.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Delivery moves to the main thread, so OnDeviceDiscovered runs there, after this
            // callback has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (ScanResult result : results) {

                        // Without a bleInitializer the fragment must implement IBleDeviceHandler,
                        // or the cast throws.
                        if (bleInitializer != null) {
                            bleInitializer.OnDeviceDiscovered(result.getDevice(), result.getScanRecord());
                        } else {
                            ((IBleDeviceHandler) fragment).OnDeviceDiscovered(result.getDevice(), result.getScanRecord());
                        }
                    }
                }
            });

        }

        @Override
        public void onScanFailed(int errorCode) {

            // The error status is reported before the code is logged, and the branches below
            // differ only in their log text.
            if (mBleInitializer != null) mBleInitializer.setScanStatus(ScanStatus.Error);

            if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                Timber.v("SCAN_FAILED_ALREADY_STARTED");
            } else if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                Timber.v("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
            } else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
                Timber.v("SCAN_FAILED_INTERNAL_ERROR");
            } else if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                Timber.v("SCAN_FAILED_FEATURE_UNSUPPORTED");
            } else {
                Timber.v("Scan failed error code : %d", errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {

            // Each single result is posted in its own Runnable, in the same way as a batch.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bleInitializer != null) {
                        bleInitializer.OnDeviceDiscovered(result.getDevice(), result.getScanRecord());
                    } else {
                        ((IBleDeviceHandler) fragment).OnDeviceDiscovered(result.getDevice(), result.getScanRecord());
                    }

                }
            });

        }
    };
}
