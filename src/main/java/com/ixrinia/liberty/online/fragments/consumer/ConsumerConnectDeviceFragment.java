/*
 * Finds nearby meter devices over classic Bluetooth discovery or BLE scanning, shows them in a
 * list and connects to the one the user taps. Classic discovery fills availableDeviceList from
 * broadcasts, while a 10-second Timer counts retries and restarts discovery until devices appear
 * or the retries run out. Tapping a bonded device opens an RFCOMM socket on a worker thread, then
 * two posted Runnables check the meter serial number and choose which reading to request. BLE
 * results are first matched against the session's meter number; a tap then starts a BLEInitializer
 * whose callbacks read the meter, save the data and open the home fragment. State is shared
 * through static fields of BluetoothCommunicationHelper and retryCount, and is_button_enable
 * blocks a second scan while one is running.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.FileOperation;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.IBleDeviceHandler;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProvider;
import com.ixrinia.liberty.online.communication.ble.scanner.BleScanner;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ConsumerConnectDeviceFragment extends Fragment implements IBleDeviceHandler {

    /**
     * Key under which readWriteOperation writes connect failures to the app's stored log.
     */
    private static final String STORE_LOG = "Store Log";
    /**
     * Set in onCreate and again on every classic scan. getInstance returns null until one of those
     * has run.
     */
    private static ConsumerConnectDeviceFragment consumerConnectDeviceFragment;
    /**
     * Counts timer ticks of the current classic scan. Helper increments it, stopScanning reads it,
     * and cancelScanTimer resets it to 0, so it is shared by every instance of this fragment.
     */
    public static int retryCount;
    /**
     * A new Timer is created for each scan, so cancelScanTimer only stops the one created most
     * recently.
     */
    Timer scanTimer;
    TimerTask scanTimerTask;
    /**
     * Last adapter state read from a broadcast extra, or -1 when the extra is missing.
     */
    int bluetoothState;
    /**
     * Written by the discovery receiver, the BLE match callback and the off-state handlers, and
     * read by the list adapter. The off-state handlers swap in a new list; the old adapter is then
     * dropped and the next one is built over the new list.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;
    /**
     * Holds the shared progress dialog mProgressDlg and the meterSerialNo read after a classic
     * connect. Created in onCreate, so every other method assumes it is non-null.
     */
    private BluetoothCommunicationHelper common;
    private OnFragmentInteractionListener mListener;
    private RecyclerView deviceListRv;
    private ConsumerScanDeviceListRecyclerViewAdapter consumerScanDeviceListRecyclerViewAdapter;
    private Encryption encryption;
    private ConsumerInfoTable consumerInfoTable;
    private FileOperation readWriteOperation;
    /**
     * Handler() with no arguments binds to the looper of the thread that loads this class. It
     * carries the connect callbacks and the delayed BLE stop task.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Posted 65 s after a BLE scan starts. scanLeDevice removes any pending copy before posting,
     * so at most one is queued.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {

            stopScan();
            Shared.dismissProgressMessage(getContext());
        }
    };
    private AppUserDTO mAppUserDTO;
    private Enums.AppUserType mAppUserType;
    private long mAppRegistrationId;
    private ConsumerAppDTO consumerSession;

    // Scan Mode
    private boolean mIsBle = false;
    /**
     * True only between mBleProvider.StartScan and the next stopScan, so stopScan calls StopScan
     * at most once per scan.
     */
    private boolean mScanning = false;
    // Ble provider
    private BleProvider mBleProvider = null;
    private BleAdvertiser mBleAdvertiser = null;
    /**
     * Addresses already handed to the CRC check during this scan. Advertisements that repeat for
     * the same device are ignored.
     */
    private final List<String> bleScanList = new ArrayList<>();

    /**
     * Maps the address of each matched BLE device to its handler. A connect tap on a BLE row
     * proceeds only when this map has an entry for that address.
     */
    private final HashMap<String, BLECommunicationHandler> mBleDeviceMap = new HashMap<>();

    /**
     * Reset at the start of each serial check and set when the mismatch alert is queued, which
     * stops the DG/ABC check from running for a wrong meter.
     */
    private boolean isAlertShown = false;
    /**
     * Month-year strings of stored Main readings, appended on every connect. Repeated entries do
     * not change the contains checks that use them.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    /**
     * Month-year strings of stored Aux readings, filled and used the same way as monthList.
     */
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    /**
     * Guards the scan button. A press clears it, and every early exit, dialog cancel and receiver
     * callback sets it back to true so the button works again.
     */
    private boolean is_button_enable = true;
    /**
     * Created on each BLE connect tap. The cancel action of bleScanCallback's progress dialog uses
     * it to force the scan to stop.
     */
    private BLEInitializer bleInitializer = null;

    public ConsumerConnectDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the static instance, which may be null or belong to a fragment that is no longer
     * shown.
     */
    public static ConsumerConnectDeviceFragment getInstance() {
        return consumerConnectDeviceFragment;
    }

    public static ConsumerConnectDeviceFragment newInstance() {
        return new ConsumerConnectDeviceFragment();
    }

    /**
     * Unregisters before registering, so the same receivers are not left attached twice. A
     * receiver that was not registered throws; that failure is caught, and registration below
     * still runs.
     */
    final void RegisterReceiver() {

        try //First unregister Receiver
        {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(discoverDevicesReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 200 ms pause runs on the calling thread and only when unregistering succeeds. Both
        // outcomes re-enable the scan button.
        try
        {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(pairReceiver);
                is_button_enable = true;
                Thread.sleep(200);
            }

        } catch (Exception e) {
            is_button_enable = true;
            e.printStackTrace();
        }


        // Listens for adapter state, device-found and discovery start/finish broadcasts, plus bond
        // changes for pairReceiver. The string literal is the same action as
        // BluetoothAdapter.ACTION_DISCOVERY_STARTED.
        try {
            //then register  the receiver
            IntentFilter discoverDevicesIntent = new IntentFilter();
            discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            discoverDevicesIntent.addAction(BluetoothDevice.ACTION_FOUND);
            discoverDevicesIntent.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // requireNonNull throws when the fragment is detached; the catch below then re-enables
            // the button.
            Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, discoverDevicesIntent);
            IntentFilter pairIntent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            getActivity().registerReceiver(pairReceiver, pairIntent);
        } catch (Exception exception) {
            is_button_enable = true;
            exception.printStackTrace();
        }
    }

    /**
     * Creates the scanner only once and reuses it afterwards. Passing this makes
     * OnDeviceDiscovered receive the results, and the static adapter must already be set when it
     * is built.
     */
    private void assignBleProvider() {

        try {
            if (mBleProvider == null) {
                mBleProvider =
                        new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Unregistering the discovery receiver throws IllegalArgumentException to the caller if the
     * receiver is not currently registered.
     */
    private void cancelScanTimer() {
        //cancel the scan timer
        if (getActivity() != null && discoverDevicesReceiver != null) {
            getActivity().unregisterReceiver(discoverDevicesReceiver);
        }

        // scanTimer is null until the first classic scan, so the check avoids a
        // NullPointerException.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        // Resetting the count lets the next scan get its full set of retries.
        retryCount = 0;
    }

    /**
     * Empties the device list, the seen-address list and the handler map, so each scan starts from
     * nothing.
     */
    private void initiateDeviceScan(@Nullable Runnable callback) {

        //clear BLE list before scanning
        availableDeviceList.clear();
        bleScanList.clear();
        mBleDeviceMap.clear();

        // Unknown users only get the button back. Offline consumers and installers always use
        // classic discovery. Registered and secondary consumers use BLE or classic depending on
        // AppController's communication type.
        switch (mAppUserType) {
            case Unknown:
                is_button_enable = true;
                break;
            case OfflineConsumer:
            case Installer: {
                scanBluetoothDevice(callback);
                break;
            }
            case SecondaryConsumer:
            case RegisteredConsumer: {
                // Taken from the session before scanning, because the BLE match check and the
                // advertiser both need consumerSession.meterNo.
                consumerSession = mAppUserDTO.getDefaultConsumerSession();
                if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    mIsBle = true;
                    scanLeDevice(AdvertisingType.IHD);
                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    mIsBle = false;
                    scanBluetoothDevice(callback);
                } else {
                    is_button_enable = true;
                    Shared.showAlertDialog(getActivity(), "Unknown communication protocol");
                }
                break;
            }
        }
    }

    /**
     * The first tick comes after 10 s and later ticks every 10 s, all on the Timer's own thread.
     * For example, ticks at 10 s and 20 s restart discovery when nothing was found, and the tick
     * at 30 s (retryCount 3) stops the scan.
     */
    private void initiateScanTimer() {

        scanTimer = new Timer();
        scanTimerTask = new Helper();
        scanTimer.scheduleAtFixedRate(scanTimerTask, 10000, 10000);
    }

    /**
     * BluetoothDevice.createBond is called through reflection, and a failure is only printed. The
     * result of bonding arrives later through pairReceiver.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter flag is set whether or not bonding started.
        consumerScanDeviceListRecyclerViewAdapter.setFlag(true);
    }

    /**
     * With devices and an existing adapter, it only notifies the adapter. With devices and no
     * adapter, it builds one over the current list, attaches the tap listener, sets it on the
     * RecyclerView and registers pairReceiver. With an empty list, refreshRecyclerView drops the
     * adapter, so the next non-empty call builds a new one.
     */
    private void prepareAvailableDeviceList() {
        Timber.v("In prepareAvailableDeviceList of ConsumerConnectDeviceFragment");
        try {
            if (availableDeviceList.size() > 0) {
                Timber.v("availableDeviceList in prepareAvailableDeviceList of ConsumerConnectDeviceFragment" + availableDeviceList);
                if (consumerScanDeviceListRecyclerViewAdapter != null) {
                    Timber.v("consumerScanDeviceListRecyclerViewAdapter is not null");

                    consumerScanDeviceListRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    Timber.v("consumerScanDeviceListRecyclerViewAdapter is null");
                    consumerScanDeviceListRecyclerViewAdapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                    try {
                        consumerScanDeviceListRecyclerViewAdapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                            @Override
                            public void onConnectButtonClick(final int position, int connectionType, String address) {

                                //1. Check if device is BLE then create connection
                                //2. else check if device is bluetooth then call your existing code
                                if (mIsBle) {
                                    BLECommunicationHandler handler = mBleDeviceMap.get(address);
                                    if (handler != null) {

                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        // Connects to the meter given by the session's meter
                                        // number and supply type. Progress messages and the final
                                        // response come back through bleScanCallback.
                                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getActivity(), ConsumerConnectDeviceFragment.this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                                        bleInitializer.init();
                                    }
                                } else {
                                    // The tapped device is stored in the static helper field,
                                    // which the connect thread and
                                    // callbackSetupAvailableDeviceList read later.
                                    BluetoothCommunicationHelper.bluetoothDevice = availableDeviceList.get(position);

                                    // Only a device that is already bonded is connected now. Any
                                    // other device is sent to pairing first.
                                    if (BluetoothCommunicationHelper.bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        ConsumerConnectDeviceFragment.this.common.mProgressDlg = new ProgressDialog(getActivity());
                                        ConsumerConnectDeviceFragment.this.common.mProgressDlg.setCancelable(false);
                                        ConsumerConnectDeviceFragment.this.common.mProgressDlg.setMessage(getString(R.string.connectingFreedom));
                                        ConsumerConnectDeviceFragment.this.common.mProgressDlg.show();

                                        // The RFCOMM connect blocks, so it runs off the main
                                        // thread. The result is posted back through mHandler
                                        // whether or not the connect succeeded.
                                        new Thread(() -> {

                                            try {
                                                BluetoothCommunicationHelper.doCommonOnBluetooth();
                                                // The socket is stored in the static helper, where
                                                // callbackSetupAvailableDeviceList checks
                                                // isConnected.
                                                BluetoothCommunicationHelper.bluetoothSocket = BluetoothCommunicationHelper.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                                                BluetoothCommunicationHelper.bluetoothSocket.connect();

                                            } catch (Exception ex) {
                                                // A failed connect is written to the stored log
                                                // along with its message, and the flow continues to
                                                // the check below.
                                                readWriteOperation.saveStringData(STORE_LOG, "--------First----------");
                                                readWriteOperation.saveStringData(STORE_LOG, ex.getMessage());
                                                Timber.e(ex);
                                            }
                                            // Posted on both success and failure; the callback
                                            // decides by calling isConnected on the socket.
                                            mHandler.post(callbackSetupAvailableDeviceList);

                                        }).start();

                                    } else {

                                        // Pairing is only started here. Once pairReceiver reports
                                        // the bond, the bonded branch above runs on the next tap.
                                        BluetoothCommunicationHelper.doCommonOnBluetooth();
                                        ConsumerConnectDeviceFragment.this.common.toastMessage(getString(R.string.pairing), (Context) Objects.requireNonNull(getActivity()));
                                        pairDevice(BluetoothCommunicationHelper.bluetoothDevice);
                                    }
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    deviceListRv.setAdapter(consumerScanDeviceListRecyclerViewAdapter);

                    // regsiter this fragment as a listener to the bond state brodcast receiver
                    Objects.requireNonNull(getActivity()).registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                }

            } else {

                // No devices means the adapter is dropped and the list shows empty.
                refreshRecyclerView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);

        }
    }

    /***
     * scan local bluetooth devices present.
     */

    private void scanBluetoothDevice(@Nullable final Runnable callback) {
        // Builds the scan dialog, checks the location permission, makes sure the adapter is on,
        // starts discovery and registers the discovery receiver. The Timer then drives retries.
        try {
            Timber.v("In scanBluetoothDevice of ConsumerConnectDeviceFragemnt");
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setMessage(getString(R.string.scan));
            common.mProgressDlg.setCancelable(false);

            // Cancel re-enables the scan button, shows the location popup, stops the retry timer
            // and stops discovery.
            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    is_button_enable = true;
                    com.gartenix.liberty.online.Shared.Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);

                    dialog.dismiss();
                    cancelScanTimer();
                    BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
                }
            });
            int sdkVersion = Build.VERSION.SDK_INT;
            // Without fine location the scan stops here; request code 0 brings the flow back
            // through onRequestPermissionsResult, which starts the scan again.
            if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                is_button_enable = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {

                // The static adapter is set again on every scan, so later code reads the device's
                // default adapter.
                BluetoothCommunicationHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    initiateScanTimer();
                    common.mProgressDlg.show();
                    BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                } else if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    initiateScanTimer();
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            is_button_enable = true;
                            BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);

                } else { //android 13
                    // On Android 13 and later the host activity is asked to enable Bluetooth
                    // instead. No timer is started and no dialog is shown in this branch.
                    is_button_enable = true;
                    ((BaseSessionActivity) getContext()).enableDeviceBluetooth(
                            null, null,
                            null, null,
                            Enums.BluetoothFragmentType.OnlineConsumerDashboardActivity.getValue(), null, null, false,
                            false, 0, false);
                }

                // Register for adapter state and discovery broadcasts
                IntentFilter discoverDevicesIntent = new IntentFilter();
                discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                discoverDevicesIntent.addAction(BluetoothDevice.ACTION_FOUND);
                discoverDevicesIntent.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                getActivity().registerReceiver(discoverDevicesReceiver, discoverDevicesIntent);
            }

            // Updated on every scan attempt.
            consumerConnectDeviceFragment = this;
        } catch (Exception ex) {
            is_button_enable = true;
            ex.printStackTrace();
            Utils.LogException(ex);
            // Returning skips the button styling below, which needs a dialog.
            return;
        }

        try {
            // getButton returns null until the dialog has been shown, for example on the Android
            // 13 branch. The resulting exception is ignored.
            common.mProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the list view by removing its adapter, so the next call to prepareAvailableDeviceList
     * that has devices builds a fresh adapter.
     */
    private void refreshRecyclerView() {
        //drop the adapter so the list shows empty
        if (availableDeviceList != null) {
            consumerScanDeviceListRecyclerViewAdapter = null;
        }
        deviceListRv.setAdapter(consumerScanDeviceListRecyclerViewAdapter);
    }

    /**
     * Re-enables the scan button on every bond broadcast. The finally block rebuilds the list view
     * even when handling ends early or fails.
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent subIntent) {
            is_button_enable = true;

            try {
                String action = subIntent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // Reads the adapter state extra with -1 as default, so the off-state branch
                    // runs only when the extra reports off or turning off.
                    bluetoothState = subIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                    if ((BluetoothCommunicationHelper.bluetoothAdapter != null && !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()
                            && (bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF))) {
                        // When the adapter is off, the device list is emptied and the retry timer
                        // is stopped. The empty list makes prepareAvailableDeviceList drop the
                        // adapter.
                        availableDeviceList = new ArrayList<BluetoothDevice>();
                        cancelScanTimer();
                        prepareAvailableDeviceList();
                        Shared.dismissProgressMessage(getActivity());
                        // The finally block still runs after this return, so
                        // prepareAvailableDeviceList is called a second time.
                        return;

                    }
                    try {
                        int state = subIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        int prevState = subIntent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                        // Only two transitions produce a toast: bonding to bonded, and bonded to
                        // none. Each also closes the progress message.
                        if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                            Shared.showToastMsg(getActivity(), getString(R.string.paired));
                            Shared.dismissProgressMessage(getActivity());
                        } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                            Shared.showToastMsg(getActivity(), getString(R.string.un_paired));
                            Shared.dismissProgressMessage(getActivity());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            } finally {

                // Keeps the list view in step with availableDeviceList after every bond broadcast.
                prepareAvailableDeviceList();
            }

        }
    };
    /**
     * Runs after the connect attempt: stores the connected meter and checks its serial number.
     */
    private final Runnable callbackSetupAvailableDeviceList = new Runnable() {
        @Override
        public void run() {
            try {

                // A new thread is used because reading the serial number talks to the device over
                // the socket.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            isAlertShown = false;
                            // Only a connected socket stores the connection record and reads the
                            // serial number. Otherwise the dialog is closed, and the checks after
                            // the try still run.
                            if (BluetoothCommunicationHelper.bluetoothSocket.isConnected()) {

                                // Reuses the last connection record when one exists, so one row is
                                // updated instead of adding new ones.
                                MeterConnectionInfoTable record = AppController.GetLastConnectedMeterInformation();
                                if (record == null)
                                    record = new MeterConnectionInfoTable();
                                record.setAppRegistrationId(mAppRegistrationId);
                                record.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
                                record.setDeviceMacID(BluetoothCommunicationHelper.bluetoothDevice.getAddress());

                                // The device name is stored encrypted, while the MAC address is
                                // stored as is.
                                record.setDeviceName(encryption.encrypt(BluetoothCommunicationHelper.bluetoothDevice.getName()));

                                AppController.UpdateLastConnectedMeterInformation(record);

                                // Passing false reads the serial number without prompting when the
                                // read fails.
                                common.meterSerialNo = common.getMeterSerialNo(false); //no prompt if reading fails here
                                if (mAppUserType == Enums.AppUserType.RegisteredConsumer || mAppUserType == Enums.AppUserType.SecondaryConsumer) {

                                    //validate meter serial number.
                                    if (common.meterSerialNo != null && !common.meterSerialNo.isEmpty() &&
                                            !consumerInfoTable.getMeterNo().equalsIgnoreCase( common.meterSerialNo)) {

                                        // Passed to the alert so that closing it opens the home
                                        // fragment.
                                        final Runnable callHome = () -> callHomeScreenFragment();

                                        // The alert, the dialog dismiss and the disconnect run on
                                        // the UI thread because this code runs on a worker thread.
                                        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched), callHome);
                                            common.mProgressDlg.dismiss();
                                            common.disconnectFreedom();
                                        });
                                        isAlertShown = true;
                                    }

                                    if (!isAlertShown) {
                                        // Registered and secondary consumers call isDGABCSupport
                                        // with true; every other user type calls it with false.
                                        common.isDGABCSupport(true);
                                    }

                                } else {

                                    common.isDGABCSupport(false);
                                }

                                Shared.showToastMsg(getActivity(), getString(R.string.freedomTransparent));

                            } else {
                                common.mProgressDlg.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // consumerSession may still be null after a classic scan for offline
                        // consumers or installers, so it is loaded here before its meter number is
                        // read.
                        if (consumerSession == null) {
                            consumerSession = mAppUserDTO.getDefaultConsumerSession();
                        }
                        // Three outcomes: an empty serial number shows a not-found alert and
                        // disconnects; an offline consumer, or a serial number that matches the
                        // session's meter number, goes on to the readings step; anything else
                        // shows a mismatch alert and disconnects.
                        if (common.meterSerialNo.isEmpty()) {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotFound));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();

                        } else if (mAppUserType == Enums.AppUserType.OfflineConsumer || consumerSession.meterNo.equalsIgnoreCase(common.meterSerialNo)) {
                            // Posted to mHandler, so the reading requests start from that
                            // handler's looper and not from this worker thread.
                            mHandler.post(callBackSetupAvailableDeviceListResult);
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();
                        }
                    }
                }.start();

                //enable components

                consumerScanDeviceListRecyclerViewAdapter.setFlag(true);

            } catch (Exception ex) {
                ex.printStackTrace();
                common.mProgressDlg.dismiss();
            }

            // Runs right after the worker thread starts, without waiting for its checks to finish.
            consumerScanDeviceListRecyclerViewAdapter.setFlag(true);
        }
    };
    private final Runnable callBackSetupAvailableDeviceListResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                // Clears the broken-pipe flag before a new exchange with the meter starts.
                LegacyMeterCommunication.mBrokenPipe = false;

                try {

                    // Loads the stored Main and Aux readings for this registration. Their months
                    // are compared with the current ABC month below.
                    List<MeterReadingTable> meterReadingTables = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId,
                            Enums.MeterReadingType.Main);
                    List<MeterReadingTable> meterReadingGasTable = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId,
                            Enums.MeterReadingType.Aux);
                    // Every stored month is turned into the same month-year form as this string
                    // before contains is called.
                    String abcString = Utils.getABCDBDateString();

                    for (int i = 0; i < meterReadingTables.size(); i++) {

                        MeterReadingTable meterReadingTable = meterReadingTables.get(i);
                        monthList.add(Utils.retrieveMonthYearFromABCMonth(meterReadingTable.getMonth()));
                    }

                    for (int i = 0; i < meterReadingGasTable.size(); i++) {

                        MeterReadingTable meterReadingTable = meterReadingGasTable.get(i);
                        DG_monthList.add(Utils.retrieveMonthYearFromABCMonth(meterReadingTable.getMonth()));

                    }

                    // When DG is supported, a missing Aux reading for the current month calls
                    // getABC with false, then a missing Main reading calls getABC with true, and
                    // only when both exist is the balance read. For example, if Aux exists but
                    // Main does not, getABC runs with true.
                    if (consumerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                        if (!DG_monthList.contains(abcString))
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), false);
                        else if (!monthList.contains(abcString))
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                        else
                            common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                    } else {
                        // Without DG support only the Main reading matters: getABC with true when
                        // this month's reading is missing, and the balance read otherwise.
                        if (!monthList.contains(abcString))
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                        else
                            common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                    }

                } catch (Exception e) {
                    common.mProgressDlg.dismiss();
                    e.printStackTrace();
                }

            } catch (Exception exception) {
                common.mProgressDlg.dismiss();
                exception.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                String DELTA_LOG = "DELTA LOG";
                Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragment action is==" + action);
                // An adapter state change re-enables the button and, when the adapter has gone
                // off, ends the scan.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    is_button_enable = true;
                    bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragment Bluetooth ste is changed state value is: " + bluetoothState);

                    // Adapter off: the timer is stopped, the list is emptied, the list view is
                    // cleared and the dialog is closed. The dismiss sits outside the inner try, so
                    // it runs even when the inner try fails.
                    if ((BluetoothCommunicationHelper.bluetoothAdapter != null && !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()
                            && (bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF))) {

                        Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragment bluetooth adapter is not null");
                        try {
                            cancelScanTimer();
                            availableDeviceList = new ArrayList<BluetoothDevice>();
                            prepareAvailableDeviceList();
                            availableDeviceList.clear();
                            if (getActivity() != null && discoverDevicesReceiver != null) {
                                getActivity().unregisterReceiver(discoverDevicesReceiver);
                            }
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        common.mProgressDlg.dismiss();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragmentandroid.bluetooth.adapter.action.DISCOVERY_STARTED");

                    // we start the discovering
                    Timber.tag(DELTA_LOG).i("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragmentandroid.bluetooth.adapter.action.DISCOVERY_FINISHED");
                    Timber.v("Retry count in onDiscoveryFinished==" + retryCount);
                    //we finished discovering devices; close the progress dialog once devices are found or retries are used up

                    is_button_enable = true;
                    // The dialog closes only when something was found or more than two ticks have
                    // passed. For example, at retryCount 1 with an empty list the dialog stays
                    // open and the next tick restarts discovery.
                    if (((availableDeviceList != null && !availableDeviceList.isEmpty()) || retryCount > 2)) {
                        cancelScanTimer();
                        prepareAvailableDeviceList();
                        common.mProgressDlg.dismiss();

                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Each found device re-enables the button.
                    is_button_enable = true;
                    Timber.v("discoverDevicesReceiver in ConsumerConnectDeviceFragmentandroid.bluetooth.device.action.FOUND");
                    //when a bluetooth device is found we get its info here
                    BluetoothDevice bDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // contains compares devices by address, so a device reported more than once is
                    // added only once. Each new device refreshes the list view.
                    if (bDevice != null && availableDeviceList != null && !availableDeviceList.contains(bDevice)) {
                        Timber.tag(DELTA_LOG).i("device address is==" + bDevice.getAddress() + "and Device name is ===" + bDevice.getName());
                        availableDeviceList.add(bDevice);
                        prepareAvailableDeviceList();
                    }

                }
            } catch (Exception ex) {
                is_button_enable = true;
                ex.printStackTrace();
                Utils.LogException(ex);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }

        }
    };

    /**
     * The host must implement OnFragmentInteractionListener, or attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does nothing once onDetach has cleared mListener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Builds the helpers, reads the user type, registration id and logged-in user, and starts a
     * first scan when location is on and permitted. Any exception is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        try {
            common = new BluetoothCommunicationHelper();
            availableDeviceList = new ArrayList<>();

            consumerConnectDeviceFragment = this;
            readWriteOperation = new FileOperation(getContext());
            encryption = new Encryption();
            mAppUserType = BaseSessionActivity.getAppUserType();
            mAppRegistrationId = AppController.GetActiveAppRegistrationID();
            mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

            // Consumer types load their consumer table here. For Installer and Unknown,
            // consumerInfoTable stays null.
            switch (mAppUserType) {
                case OfflineConsumer:
                case SecondaryConsumer:
                case RegisteredConsumer:
                    consumerInfoTable = AppController.GetDBConsumerModel(mAppRegistrationId);

                    break;
                case Installer:
                    Timber.v("Installer");
                    break;
            }

            // Classic discovery needs location services on, so GPS is checked first. If the check
            // fails it counts as off.
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;

            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }

            if (!gpsEnabled) {

                com.gartenix.liberty.online.Shared.Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);

            } else if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 0 resumes the scan from onRequestPermissionsResult once the
                // permission is granted.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                initiateDeviceScan(new Runnable() {
                    @Override
                    public void run() {
                        RegisterReceiver();
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, reports the screen title to the host and sets up the list's layout
     * manager before any adapter is attached.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_device, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_connect_device));
        }

        deviceListRv = view.findViewById(R.id.device_recycler_view);
        deviceListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button scanBtn = view.findViewById(R.id.btn_scan);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the adapter flag on every press, even when the press is ignored because a
                // scan is running.
                if (consumerScanDeviceListRecyclerViewAdapter != null)
                    consumerScanDeviceListRecyclerViewAdapter.setFlag(true);

                // Clearing the flag makes further presses do nothing until a scan path sets it
                // back. Each early exit below sets it back at once.
                if (is_button_enable) {
                    is_button_enable = false;
                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = false;

                    try {
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ignored) {
                    }

                    if (!gpsEnabled) {

                        is_button_enable = true;
                        com.gartenix.liberty.online.Shared.Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);

                    } else if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        is_button_enable = true;
                        String[] permissions_list = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        // Request code 1 is handled the same way as code 0 in
                        // onRequestPermissionsResult.
                        requestPermissions(permissions_list, 1);
                    } else {
                        initiateDeviceScan(new Runnable() {
                            @Override
                            public void run() {
                                RegisterReceiver();
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    /**
     * Stops any classic discovery that is running before the listener is released.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
            BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
        }

        mListener = null;
    }

    /**
     * Unregisters pairReceiver; the exception thrown when it was not registered is caught.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (getActivity() != null) getActivity().unregisterReceiver(pairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first result, fine location, is checked. An empty result array, as when the request
     * is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if ((grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED)
                        == PackageManager.PERMISSION_GRANTED) {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
                break;
            }
            case 1: {
                if ((grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED)
                        == PackageManager.PERMISSION_GRANTED) {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
                break;
            }
        }
    }

    /**
     * Sets the adapter flag again each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (consumerScanDeviceListRecyclerViewAdapter != null)
            consumerScanDeviceListRecyclerViewAdapter.setFlag(true);
    }

    /**
     * Called on the Timer thread after retryCount has been incremented. Values 1 and 2 restart
     * discovery when the list is still empty, 3 stops the scan, and higher values do nothing.
     */
    public void stopScanning() {

        Timber.v("Consumer Connect Fragemnt Retry count is==" + retryCount);
        Timber.v("Consumer Connect Fragemnt availableDeviceList==" + availableDeviceList);
        if (retryCount < 3)
        {
            if (availableDeviceList == null || availableDeviceList.isEmpty()) {

                // Dialog and receiver work needs the UI thread, so it is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.v("Consumer Connect Fragemnt in retry logic : " + retryCount);
                        BluetoothCommunicationHelper.bluetoothAdapter.enable();
                        // Reuses the shared dialog with a retry message and a Cancel button that
                        // stops the timer and discovery.
                        common.mProgressDlg.setMessage(getString(R.string.retryScan));
                        common.mProgressDlg.setCancelable(false);
                        common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                cancelScanTimer();
                                BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
                                com.gartenix.liberty.online.Shared.Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);

                            }
                        });

                        // Cancels any discovery still running so the restart begins fresh.
                        BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();

                        common.mProgressDlg.show();
                        Timber.v("Consumer connect fragment start discovery");
                        // If the adapter is off it is turned on, and discovery starts after 3 s to
                        // give it time.
                        if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                            BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                        } else {
                            BluetoothCommunicationHelper.bluetoothAdapter.enable();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                                }
                            }, 3000);
                        }
                        IntentFilter discoverDevicesIntent = new IntentFilter();
                        discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        discoverDevicesIntent.addAction(BluetoothDevice.ACTION_FOUND);
                        discoverDevicesIntent.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");

                        discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                        // The discovery receiver is registered again on each retry.
                        getActivity().registerReceiver(discoverDevicesReceiver, discoverDevicesIntent);
                    }
                });

            }
        } else if (retryCount == 3) {

            // On the third tick the scan ends whether or not anything was found, closing the
            // dialog.
            Timber.v("Consumer Connect fragment in if condition of stop scanning");
            cancelScanTimer();

            BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
            common.mProgressDlg.dismiss();

        }

    }

    ///BLE CODE
    private void scanLeDevice(final AdvertisingType advertisingType) {

        try {
            // Re-enabled at once, because the BLE progress dialog gives the user their own way to
            // cancel.
            is_button_enable = true;

            // Only the IHD advertising type is handled; any other type does nothing.
            if (advertisingType == AdvertisingType.IHD) //IHD scan
            {
                // The cancel action stops the scan if the adapter is on, waits 500 ms, then closes
                // the progress message. If the adapter is off it shows a not-found message first.
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_register_meter_scan), null, getString(R.string.cancel), false, null,
                        new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (BluetoothCommunicationHelper.bluetoothAdapter != null && BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {

                                        try {
                                            stopScan();
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Shared.showProgressMessage(getActivity(), getString(R.string.bluetoothAdapterNotFound));

                                    }
                                } catch (Exception e) {
                                    Shared.showAlertDialog(getActivity(), e.getMessage());
                                }
                                Shared.dismissProgressMessage(getActivity());
                            }
                        }, false);

                // Scanning and advertising both run for 65 s, and stopScanTask ends the scan at
                // the same time.
                final Runnable scanBLE = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
                                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {

                                    // Must run before StartScan, because mBleProvider is null
                                    // until assignBleProvider creates it.
                                    assignBleProvider();
                                    mHandler.removeCallbacks(stopScanTask);
                                    mHandler.postDelayed(stopScanTask, 65000);

                                    startAdvertise(65000);

                                    mBleProvider.StartScan(null);
                                    mScanning = true;
                                } else {
                                    // If the adapter turned off, it is turned on again and
                                    // scanLeDevice runs again, which shows the progress dialog and
                                    // checks again.
                                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                                    SumoProgram.AppSwitchedOnBluetooth = true;
                                    scanLeDevice(advertisingType);
                                }
                            } else {
                                Shared.showProgressMessage(getActivity(), getString(R.string.bluetoothAdapterNotFound));
                            }

                        } catch (Exception e) {
                            Shared.showAlertDialog(getActivity(), e.getMessage());
                        }
                    }
                };

                // An adapter that is already on scans now; otherwise it is turned on and the scan
                // starts after 3 s.
                if (BluetoothCommunicationHelper.getBluetoothAdapter().isEnabled()) {
                    scanBLE.run();
                } else {
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            scanBLE.run();
                        }
                    }, 3000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Advertises the session's meter number as IHD for the given number of milliseconds. It
     * returns without advertising when there is no logged-in user or no default session.
     */
    private void startAdvertise(int duration) {
        try {

            if (mAppUserDTO != null) {
                consumerSession = mAppUserDTO.getDefaultConsumerSession();
                if (consumerSession == null) {
                    return;
                }

                // The advertiser is created once and reused on later scans.
                if (mBleAdvertiser == null) {
                    mBleAdvertiser = new BleAdvertiser(
                            BluetoothCommunicationHelper.bluetoothAdapter);
                }

                mBleAdvertiser.startAdvertise(AdvertisingType.IHD, duration,
                        consumerSession.meterNo, "", "", false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the provider only while a scan is running. It always refreshes the list and closes the
     * progress message, which is why the 65 s task, the cancel action and the first match all call
     * it.
     */
    private void stopScan() {
        if (mScanning) {
            if (mBleProvider != null) {
                mBleProvider.StopScan();
                mScanning = false;
            }
        }
        prepareAvailableDeviceList();
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Handler() binds to the looper of the thread that delivers the result, so that thread must
     * have a Looper. readDeviceResponse runs on that same thread.
     */
    @Override
    public void OnDeviceDiscovered(final Object device, final Object scanData) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                readDeviceResponse(device, scanData);
            }
        });
    }

    /**
     * Each address is checked once per scan. The check compares the scan response with the
     * session's meter number, and its result reaches meterCrcCallback together with the device and
     * a new handler.
     */
    private void readDeviceResponse(Object device, Object scanResponse) {
        try {
            BluetoothDevice bDevice = (BluetoothDevice) device;

            String address = bDevice.getAddress();
            if (!bleScanList.contains(address)) {
                bleScanList.add(address);
                BLECommunicationHandler bh = new BLECommunicationHandler(null);
                BLEScanResponseCallback scanResponseCallback = new BLEScanResponseCallback();
                scanResponseCallback.handler = bh;
                scanResponseCallback.bleDevice = bDevice;

                // Needs consumerSession set, which initiateDeviceScan does before any BLE scan
                // starts.
                bh.getMeterCrcFromScanResponse(scanResponse, consumerSession.meterNo, scanResponseCallback, meterCrcCallback, false);
            }
        } catch (Exception ex) {

            Timber.e(ex);
        }
    }

    /**
     * Runs on the UI thread. A response with isMatch, whether IHD or meter, adds the device to the
     * list, stores its handler by address and stops the scan. Null and non-matching responses are
     * dropped.
     */
    private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {
        @Override
        public Void execute(BLEScanResponseCallback response) {

            try {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (response != null) {
                            if (response.isMatch) {
                                if (response.isIHD) {
                                    Timber.v("[IHD found]");

                                    availableDeviceList.add(response.bleDevice);
                                    mBleDeviceMap.put(response.bleDevice.getAddress(), response.handler);

                                    stopScan();

                                } else {
                                    Timber.v("[Meter found]");

                                    availableDeviceList.add(response.bleDevice);
                                    mBleDeviceMap.put(response.bleDevice.getAddress(), response.handler);

                                    stopScan();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean canCancel) {

            // Empty messages are ignored. Progress messages update the progress dialog, and other
            // messages open an alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {

                    // The authenticating message gets a button that clears
                    // Common.is_Gatt_connected and shows the retry message.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {

                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);

                            }
                        }, null, false);
                    } else {
                        // Other progress messages get a Cancel button only when canCancel is true.
                        // Pressing it force-stops the initializer's scan.
                        String btn_name = null;
                        if (canCancel) {
                            btn_name = getString(R.string.cancel);
                        }
                        Shared.showProgressMessage(getContext(), message, null, btn_name, false, null, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());

                                if (bleInitializer != null)
                                    bleInitializer.forceStopScan();
                            }
                        }, false);
                    }
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object data) {
            try {
                // The data must be a BLEScanResponse. A ClassCastException or any other failure
                // ends in the try-again alert.
                BLEScanResponse meterDetail = (BLEScanResponse) data;
                // Builds a communication helper from the session's request id, BLE key and
                // protocol. Once it is ready, its OnResponseReceived passes it on to readMeter.
                Common.GetCommunicationHelper(meterDetail.device, getContext(), consumerSession.appRequestId,
                        consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, 0, getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean canCancel) {

                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        Shared.showProgressMessage(getContext(), message, canCancel);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }

                            }

                            @Override
                            public void OnResponseReceived(Object item) {

                                // A null helper means nothing more happens.
                                if (item != null) {
                                    readMeter((CommunicationHelper) item);
                                }

                            }
                        }, meterDetail.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Reads everything from the meter. Progress lines appear in the progress dialog, errors in a
     * prompt, and non-null data is saved under the session before the home fragment opens.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String errMsg = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errMsg);
            }

            @Override
            public void onSuccess(Object data) {
                // A null success result leaves the progress message open and does not change
                // screens.
                if (data != null) {
                    try {
                        Shared.saveIHDData(((IHDMasterMeterData) data), consumerSession.appRegistrationId, consumerSession.appUserType, 0,
                                consumerSession.meterNo);
                        Shared.dismissProgressMessage(getContext());
                        callHomeScreenFragment();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
                    }
                }
            }
        });
    }

    /**
     * Offline consumers use R.id.container and registered or secondary consumers use
     * R.id.online_container. For other user types an empty transaction is committed.
     */
    public void callHomeScreenFragment() {
        try {
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment fragmentToCallBack = ConsumerHomeElectricityFragment.newInstance();


            switch (mAppUserType) {
                case OfflineConsumer:
                    transaction.replace(R.id.container, fragmentToCallBack);
                    break;
                case SecondaryConsumer:
                case RegisteredConsumer:
                    transaction.replace(R.id.online_container, fragmentToCallBack);
                    break;

            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The host gets the title to show for this screen.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Runs on the Timer thread, so stopScanning has to post its UI work to the main thread.
     */
    class Helper extends TimerTask {
        @Override
        public void run() {
            Timber.v("Helper Class in Run method of timer===");
            // Incremented before stopScanning reads it, so the first tick checks the value 1.
            retryCount++;
            stopScanning();
        }
    }
}
