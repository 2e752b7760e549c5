/*
 * Runs one BLE discovery session for a meter number. init checks GPS and then Bluetooth through
 * the hosting activity, reuses the stored MAC of the last connected meter when its serial matches,
 * enables the adapter, and then starts advertising and scanning under a 65-second stop timer. Each
 * scan result goes to a new BLECommunicationHandler, which checks the meter CRC in the scan record
 * and reports back through meterCrcCallback; a match or a full-reading/WBR-mode report calls
 * stopScan. Scanning ends in stopScan, which is reached from the timer, the CRC callback or
 * forceStopScan, and it either saves and delivers the first matched device or sends a failure
 * message chosen from the static scan and advertise statuses, the supply type and the flags.
 */
package com.ixrinia.liberty.online.communication.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.BLEConnectionTimeouts;
import com.ixrinia.liberty.online.common.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertiseStatus;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProvider;
import com.ixrinia.liberty.online.communication.ble.scanner.BleScanner;
import com.ixrinia.liberty.online.communication.ble.scanner.ScanStatus;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BLEInitializer implements IBleDeviceHandler {

    /**
     * Gets progress text through OnNotify and the found device through OnResponseReceived; it may
     * be null, and each use in this class checks for that first.
     */
    private final IResponseCallback responseCallback;
    /**
     * Must be the hosting activity, because checkGps casts it to InstallerDashboardActivity or
     * BaseSessionActivity depending on the user type.
     */
    private final Context context;
    private final boolean isIHDDeviceFound = false;
    private final AdvertisingType advertisingType;
    /**
     * Static, so every instance posts its stop timer on the same handler, bound to the looper of
     * the thread that first loads this class.
     */
    private static final Handler taskHandler = new Handler();
    private final String meterNo;
    /**
     * Holds the MAC of the last connected meter when it matches meterNo; readDeviceResponse lets
     * this address through on every advertisement instead of only once.
     */
    private String macId = "";
    private List<String> macIdList = null;
    /**
     * True from StartScan until stopScan; stopScan stops the provider and reports only while it is
     * set, so a second call only stops advertising.
     */
    private boolean mScanning = false;
    private BleProvider mBleProvider = null;
    public BleAdvertiser mBleAdvertiser = null;
    /**
     * Set by meterCrcCallback when a meter reports full-reading or WBR mode, and cleared by
     * initializeBluetoothAdapter; it takes priority over a matched device in stopScan.
     */
    private boolean mIsMeterInFullReadingOrWBRMode = false;
    private String bTCubeNo = "";
    private final ApiEnums.SupplyType supplyType;
    /**
     * Matched devices in arrival order, each paired with its isIHD flag; stopScan only uses the
     * first entry.
     */
    private ArrayList<Pair<Boolean, BluetoothDevice>> availableDeviceList;
    /**
     * Addresses already passed to a CRC check in this session, used to skip repeated
     * advertisements from the same device.
     */
    private List<String> bleScanList;

    private String bleKey = "";

    /**
     * Takes the BT cube number and key that startAdvertise passes to the advertiser.
     */
    public BLEInitializer(AdvertisingType advertiseType, String meterNumber, String btCubeNumber, Context context, Fragment fragment, IResponseCallback responseCallback, String key, ApiEnums.SupplyType supplyType) {
        advertisingType = advertiseType;
        this.meterNo = meterNumber;
        this.bTCubeNo = btCubeNumber;
        this.context = context;
        this.responseCallback = responseCallback;
        this.bleKey = key;
        this.supplyType = supplyType;
    }

    /**
     * While true, OnDeviceDiscovered drops every scan result; initiateDeviceScan resets it to
     * false.
     */
    public boolean mIHDDeviceFound = false;
    private boolean isForcedToStopScan = false;

    /**
     * Timeout for a scan; it is removed and posted again at each scan start, so one instance has
     * at most one pending stop.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Leaves bTCubeNo and bleKey at their initial values, and startAdvertise passes those to the
     * advertiser as they are.
     */
    public BLEInitializer(AdvertisingType advertiserType,
                          String meterNumber,
                          Context context, Fragment fragment, IResponseCallback callback, ApiEnums.SupplyType supplyType) {
        advertisingType = advertiserType;
        this.meterNo = meterNumber;
        this.context = context;
        this.responseCallback = callback;
        this.supplyType = supplyType;

    }

    /**
     * Creates the scanner once and reuses it for later scans; if construction throws, the error is
     * only logged and mBleProvider stays null.
     */
    private void assignBleProvider() {

        try {
            if (mBleProvider == null) {
                mBleProvider = new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Stores into a static field, so stopScan reads the last status set by any instance.
     */
    public void setAdvertiseStatus(AdvertiseStatus advertiseStatus) {
        Timber.v("setAdvertiseStatus called : %s", advertiseStatus.toString());
        mAdvertiseStatus = advertiseStatus;
    }

    public void setScanStatus(ScanStatus scanStatus) {
        Timber.v("setScanStatus called : %s", scanStatus.toString());
        mScanStatus = scanStatus;
    }

    private static ScanStatus mScanStatus;
    private static AdvertiseStatus mAdvertiseStatus;


    /**
     * Method to check for BLE, BT and GPS and then proceed to set up and start scan
     */
    public void init() {

        boolean hasGps;
        boolean hasBluetooth;

        hasGps = checkGps();
        // Short-circuits, so the Bluetooth prompt is only raised once GPS is on.
        hasBluetooth = hasGps && checkBluetooth();

        if (hasGps && hasBluetooth) {

            if (!Shared.isNullOrEmpty(meterNo)) {

                // Reuses the stored MAC only when the stored serial equals meterNo: with a stored
                // meter "A1" at MAC X, meterNo "A1" sets macId to X, while "B2" leaves macId as it
                // was, including a value from an earlier init on this instance.
                MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();

                if (meterConnectionInfoTable != null && !Shared.isNullOrEmpty(meterConnectionInfoTable.getMeterSerialNumber()) && meterConnectionInfoTable.getMeterSerialNumber().equals(meterNo)) {

                    macId = meterConnectionInfoTable.getDeviceMacID();

                    if (!Shared.isNullOrEmpty(macId)) {
                        macIdList = new ArrayList<>();
                        macIdList.add(macId);
                    }
                }
            }

            // The statuses are static and read by stopScan, so they are reset here so that values
            // from an earlier session do not change the failure message.
            setAdvertiseStatus(AdvertiseStatus.Unknown);
            setScanStatus(ScanStatus.Unknown);
            isForcedToStopScan = false;

            // Creates the lists that initiateDeviceScan clears; if the adapter is null they stay
            // null, and the clear throws into the generic error dialog.
            initializeBluetoothAdapter();

            initiateDeviceScan(advertisingType);

        }

    }


    /**
     * Method to check if GPS is turned  on.
     */
    private boolean checkGps() {

        // Returns false when the context is null or the user type is none of the three listed.
        if (context != null) {

            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
                return ((InstallerDashboardActivity) context).startGPS();
            else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
                return ((BaseSessionActivity) context).startGPS();

        }
        return false;
    }


    /**
     * Method to check if Bluetooth is turned  on.
     */
    private boolean checkBluetooth() {

        // The bundle carries the scan settings to startBluetooth along with the callback.
        Bundle bundleData = new Bundle();
        bundleData.putSerializable("advertisingType", advertisingType);
        bundleData.putString("meterNo", meterNo);
        bundleData.putSerializable("supplyType", supplyType);

        // Returns false for any context that is not a BaseSessionActivity.
        if (context != null && context instanceof BaseSessionActivity)
            return ((BaseSessionActivity) context).startBluetooth(bundleData, responseCallback, context);

        return false;
    }


    /**
     * Enables the bluetooth adapter if needed and resets the scan lists
     */
    private void initializeBluetoothAdapter() {

        if (BluetoothCommunicationHelper.getBluetoothAdapter() != null) {


            // enable() returns before the adapter is on, which is why initiateDeviceScan waits
            // before scanning; the flag records that the app itself turned Bluetooth on.
            if (!BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                BluetoothCommunicationHelper.bluetoothAdapter.enable();
                SumoProgram.AppSwitchedOnBluetooth = true;
            }

            availableDeviceList = new ArrayList<>();
            bleScanList = new ArrayList<>();
            mIsMeterInFullReadingOrWBRMode = false;


        }
    }


    /* Method for scanning remote BLE Devices */
    private void initiateDeviceScan(final AdvertisingType type) {

        try {
            // Clears results from a previous pass, including the restart in the runnable's else
            // branch.
            availableDeviceList.clear();
            bleScanList.clear();
            mIHDDeviceFound = false;

            // Only IHD and BTCUBE types start a scan; any other type returns without advertising,
            // scanning or notifying.
            if (type == AdvertisingType.IHD || type == AdvertisingType.BTCUBE) {


                try {

                    if (BluetoothCommunicationHelper.bluetoothAdapter == null || !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
                    }

                } catch (Exception ex) {
                    Shared.showAlertDialog(context, ex.getMessage());
                }


                // Performs the actual start; if the adapter is still off, it enables it again and
                // re-enters initiateDeviceScan, which clears the lists and waits three more
                // seconds.
                final Runnable runnable = new Runnable() {
                    public void run() {

                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null) {

                                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) { //check is bluetooth is open.. If not switch on bluetooth

                                    assignBleProvider();

                                    /*Task to stop scan*/
                                    taskHandler.removeCallbacks(stopScanTask);
                                    // The 65000 ms timeout matches the advertising time passed on
                                    // the next line, so both end together unless a match stops
                                    // them earlier.
                                    taskHandler.postDelayed(stopScanTask, 65000L);

                                    setAdvertiseStatus(startAdvertise(65000));
                                    Timber.v("mAdvertiseStatus after startAdvertise called: %s", mAdvertiseStatus.toString());

                                    BLECommunicationHandler.targetTimetoWaitForMeter = BLEConnectionTimeouts.waitTimeForPriorityDevice;
                                    // Results come back through OnDeviceDiscovered, because the
                                    // scanner was built with this object as its handler.
                                    mBleProvider.StartScan(null);
                                    mScanning = true;
                                    if (responseCallback != null)
                                        responseCallback.OnNotify(context.getString(R.string.progress_register_meter_scan), true, true);

                                } else {

                                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                                    SumoProgram.AppSwitchedOnBluetooth = true;
                                    initiateDeviceScan(type);
                                }
                            } else {
                                Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
                            }

                        } catch (Exception ee) {
                            Shared.showAlertDialog(context, ee.getMessage());
                        }
                    }
                };


                //check if Bluetooth is not turned-on
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {

                    runnable.run();
                } else {

                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    }, 3000);
                }
            }
        } catch (Exception e) {
            // Any failure here, including null lists, shows only the generic try-again message.
            Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
        }
    }


    //Handles a scan result and checks its meter CRC.
    private void readDeviceResponse(Object bluetoothDevice, Object scanRecord) {


        try {

            // Drops results that arrive after forceStopScan.
            if (!isForcedToStopScan) {
                BluetoothDevice device = (BluetoothDevice) bluetoothDevice;


                String currentDeviceAddress = device.getAddress();
                // Passes an address the first time it is seen, and passes macId every time because
                // it is never added to the list: three advertisements from macId X give three CRC
                // checks, while three from another address Y give one.
                if (!bleScanList.contains(currentDeviceAddress) || currentDeviceAddress.equalsIgnoreCase(macId)) {

                    if (!currentDeviceAddress.equalsIgnoreCase(macId)) {
                        bleScanList.add(currentDeviceAddress); //add device address to list
                    }

                    Timber.v("[Scan Result] : " + currentDeviceAddress + " |" + device.getName());
                    // Each device gets its own handler; the callback carries the handler and
                    // device back to meterCrcCallback, and the last argument tells the handler
                    // whether this is the previously connected device.
                    BLECommunicationHandler handler = new BLECommunicationHandler(this);
                    BLEScanResponseCallback callback = new BLEScanResponseCallback();
                    callback.handler = handler;
                    callback.bleDevice = device;

                    handler.getMeterCrcFromScanResponse(scanRecord, meterNo, callback, meterCrcCallback, currentDeviceAddress.equalsIgnoreCase(macId));
                }
            }

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }


    /**
     * Callback to be executed to check whether obtained CRC matches entered CRC
     */
    private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {
        @Override
        public synchronized Void execute(BLEScanResponseCallback callback) {
            try {

                if (callback != null && !isForcedToStopScan) {
                    // Both branches add the device and stop the scan; the pair's first value
                    // records whether it is an IHD.
                    if (callback.isMatch) {

                        if (callback.isIHD) {
                            Timber.v("[IHD found]");
                            availableDeviceList.add(new Pair<>(callback.isIHD, callback.bleDevice));
                            stopScan();
                        } else {
                            Timber.v("[Meter found]");
                            availableDeviceList.add(new Pair<>(callback.isIHD, callback.bleDevice));
                            stopScan();
                        }

                    } else if (callback.isMeterInFullReadingOrWBRMode) {
                        mIsMeterInFullReadingOrWBRMode = true;
                        Timber.v("[Meter found. But it is in full reading or WBR mode]");
                        stopScan();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }
    };

    /*Starts BLE advertisement */
    private AdvertiseStatus startAdvertise(int advertisingTime) {

        try {

            // Without a meter number nothing is advertised; the returned MeterNumberNotProvided is
            // neither NotSupported nor Error, so a scan that finds nothing ends with the
            // not-in-range message.
            if (!Shared.isNullOrEmpty(meterNo)) {

                if (mBleAdvertiser == null) {
                    mBleAdvertiser = new BleAdvertiser(BluetoothCommunicationHelper.bluetoothAdapter, this);
                }

                // The advertiser is created once and reused for later scans.
                return mBleAdvertiser.startAdvertise(advertisingType, advertisingTime, meterNo, bTCubeNo, bleKey, false);
            } else {
                return AdvertiseStatus.MeterNumberNotProvided;
            }
        } catch (Exception ex) {
            // Error makes stopScan send the restart-BLE message if no device was found.
            return AdvertiseStatus.Error;
        }
    }

    private void stopScan() {

        // Advertising is stopped on every call, even when no scan is running.
        if (mBleAdvertiser != null)
            mBleAdvertiser.stopAdvertising();

        if (mScanning && mBleProvider != null) {
            mBleProvider.StopScan();
            mScanning = false;

            if (availableDeviceList.size() > 0) {

                // Only the first matched device is used; later entries are ignored.
                BluetoothDevice detectedDevice = availableDeviceList.get(0).second;
                final boolean isIHD = availableDeviceList.get(0).first;
                if (this.responseCallback != null) {

                    // The reading-mode message replaces delivery of the device even when a device
                    // matched.
                    if (mIsMeterInFullReadingOrWBRMode) {
                        this.responseCallback.OnNotify(context.getString(R.string.meter_in_other_reading_mode), false, false);
                    } else {

                        if (isIHD)
                            this.responseCallback.OnNotify(context.getString(R.string.progress_authenticating_ble_IHD), true, false);
                        else
                            this.responseCallback.OnNotify(context.getString(R.string.progress_authenticating_ble_meter), true, false);

                        try{
                            // Saves the found device as the last connected meter, so the next init
                            // can seed macId from it; the device name is encrypted before saving,
                            // and a failure here is only printed and does not stop delivery.
                            MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                            if (meterConnectionInfoTable == null)
                                meterConnectionInfoTable = new MeterConnectionInfoTable();

                            Encryption encryption = new Encryption();
                            meterConnectionInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            meterConnectionInfoTable.setCommunicationMode(Enums.CommunicationType.BLE.getValue());
                            meterConnectionInfoTable.setDeviceMacID(detectedDevice.getAddress());
                            meterConnectionInfoTable.setDeviceName(encryption.encrypt(detectedDevice.getName()));
                            meterConnectionInfoTable.setMeterSerialNumber(meterNo);
                            AppController.UpdateLastConnectedMeterInformation(meterConnectionInfoTable);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        final BLEScanResponse scanResponse = new BLEScanResponse();
                        scanResponse.device = detectedDevice;
                        scanResponse.isIHD = availableDeviceList.get(0).first;

                        try {
                            // Blocks the calling thread for half a second before the device is
                            // delivered; an interrupt only prints its trace and the response is
                            // still sent.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        this.responseCallback.OnResponseReceived(scanResponse);
                    }
                }
            } else {

                if (responseCallback != null) {

                    // Failure messages are chosen in order: advertising not supported, then an
                    // advertise or scan error, then reading mode, then not in range unless the
                    // stop was forced; for example, an Error advertise status with a normal scan
                    // status gives the restart-BLE message.
                    Timber.v("ADVERTISE STATUS : %s", mAdvertiseStatus.toString());

                    if (mAdvertiseStatus == AdvertiseStatus.NotSupported) {

                        // A null supply type gets the gas-meter text, and any supply type other
                        // than those listed sends no message.
                        if (supplyType != null) {

                            switch (supplyType) {
                                case Electricity:
                                    responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported), false, false);
                                    break;
                                case Heat:
                                case Gas:
                                    responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported_gas_meter), false, false);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported_gas_meter), false, false);
                        }

                    } else if (mAdvertiseStatus == AdvertiseStatus.Error || mScanStatus == ScanStatus.Error) {
                        responseCallback.OnNotify(context.getString(R.string.restart_ble), false, false);
                    } else {

                        if (mIsMeterInFullReadingOrWBRMode) {
                            responseCallback.OnNotify(context.getString(R.string.meter_in_other_reading_mode), false, false);
                        } else if (!isForcedToStopScan) {

                            // As above, a null supply type falls back to the general text and an
                            // unlisted type sends nothing; only heat and gas meters can get the
                            // time-dependent text.
                            if (supplyType != null) {

                                switch (supplyType) {
                                    case Electricity:
                                        responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                                        break;
                                    case Heat:
                                    case Gas:
                                        if (Common.IsCurrentHourBet7To10()) { //Check if currentTime is in between 7 to 10 AM
                                            responseCallback.OnNotify(context.getString(R.string.ble_not_in_range_gas), false, false);
                                        } else {
                                            responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                            }
                        }
                    }


                }
            }
        }
    }


    /*DeviceScan Implementation Start*/
    @Override
    public void OnDeviceDiscovered(final Object param1, final Object param2) {

        // The first argument is cast to BluetoothDevice, and the second is passed on as the scan
        // record for the CRC check.
        if (!mIHDDeviceFound)
            readDeviceResponse(param1, param2);

    }

    /**
     * Sets the flag before stopping, so pending scan results and CRC callbacks are ignored and
     * stopScan skips the "not in range" message. The flag is cleared by the next init().
     */
    public void forceStopScan() {
        isForcedToStopScan = true;
        stopScan();
    }
}
