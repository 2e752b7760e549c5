/*
 * Finds the user's meter by Bluetooth, connects to it, and then either reads it over BLE or starts
 * the month-based follow-up request over a classic socket. initiateDeviceScan picks the path from
 * the user type and AppController's communication type. Registered and secondary consumers on BLE
 * get a 65-second scan plus advertising, and each device's scan data is checked against the
 * session's meter number. Other classic-Bluetooth cases use adapter discovery, reported through
 * two broadcast receivers. Devices gather in availableDeviceList, which prepareAvailableDeviceList
 * binds to the RecyclerView, and its connect button drives the rest; adapter, device and socket
 * are shared through BluetoothCommunicationHelper's static fields.
 */
package com.telrarex.liberty.online.fragments.consumer;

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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.BLEScanResponseCallback;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.FileOperation;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.communication.ble.BLECommunicationHandler;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.IBleDeviceHandler;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.telrarex.liberty.online.communication.ble.scanner.BleProvider;
import com.telrarex.liberty.online.communication.ble.scanner.BleProviderLegacy;
import com.telrarex.liberty.online.communication.ble.scanner.BleScanner;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements IBleDeviceHandler so the BLE scanner built in assignBleProvider can call
 * OnDeviceDiscovered on this fragment; the hosting activity must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
public class ConsumerConnectDeviceFragment extends Fragment implements IBleDeviceHandler {

    /**
     * Static handle to the most recently created fragment, assigned in onCreate and again in
     * scanBluetoothDevice; getInstance returns null until the first onCreate has run.
     */
    private static ConsumerConnectDeviceFragment consumerConnectDeviceFragment;
    private ConsumerAppDTO consumerSession;
    /**
     * Per-fragment helper whose mProgressDlg and meterSerialNo fields carry state between the
     * scan, connect and serial-check steps; its static adapter, device and socket fields are
     * reached through the class name instead.
     */
    private BluetoothCommunicationHelper common;
    /**
     * Key under which readWriteOperation records the message of a failed RFCOMM connect.
     */
    private static final String STORE_LOG = "Store Log";
    private AppUserDTO mAppUserDTO;
    private RecyclerView deviceListRv;
    /**
     * Backing list for the device RecyclerView; the adapter is given this same list object, so
     * clear and add followed by notifyDataSetChanged is how the screen is updated.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;
    private ConsumerScanDeviceListRecyclerViewAdapter consumerScanDeviceListRecyclerViewAdapter;
    private OnFragmentInteractionListener mListener;
    private long mAppRegistrationId;
    private Enums.AppUserType mAppUserType;
    /**
     * Set by initiateDeviceScan and read by the connect button to choose between the BLE handler
     * map and classic pairing or socket connect.
     */
    private boolean mIsBle = false;
    /**
     * True only between StartScan and stopScan, so stopScan calls StopScan on the provider at most
     * once per scan.
     */
    private boolean mScanning = false;
    private BleProvider mBleProvider = null;
    private BleAdvertiser mBleAdvertiser = null;
    /**
     * MAC addresses already passed to readDeviceResponse in the current scan; a scanner can report
     * one device many times, and this keeps it to one CRC check per address until
     * initiateDeviceScan clears it.
     */
    private final List<String> bleScanList = new ArrayList<>();
    /**
     * Maps a MAC address to the BLECommunicationHandler whose scan response matched; the connect
     * button only starts BLE initialisation when its address is present here.
     */
    private final HashMap<String, BLECommunicationHandler> mBleDeviceMap = new HashMap<>();
    /**
     * Static handler used to post the scan timeout and the classic connect follow-up runnables
     * back to the thread it was created on.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Posted 65000 ms after each BLE scan start; if no matching device has already stopped the
     * scan, this ends it and closes the progress message.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Shared.dismissProgressMessage(getContext());
        }
    };
    private FileOperation readWriteOperation;
    private Encryption encryption;
    /**
     * Set when the serial-mismatch alert has been queued, so the same background run skips
     * isDGABCSupport; reset at the start of every connect check.
     */
    private boolean isAlertShown = false;
    /**
     * Month strings from the Main readings, compared with the current month string; entries are
     * added on each connect and this class never clears them, which leaves contains checks
     * unaffected.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    /**
     * Same as monthList but built from the Aux readings; used only when the consumer's DG support
     * is not NOT_SUPPORTED.
     */
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private ConsumerInfoTable consumerInfoTable;
    /**
     * Kept in a field so the Cancel action of the BLE progress message can call forceStopScan on
     * the running initialiser.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Returns the static instance stored by onCreate, or null if none has been created yet.
     */
    public static ConsumerConnectDeviceFragment getInstance() {
        return consumerConnectDeviceFragment;
    }

    /**
     * Factory with no arguments bundle; all setup happens in onCreate from session state.
     */
    public static ConsumerConnectDeviceFragment newInstance() {
        return new ConsumerConnectDeviceFragment();
    }

    /**
     * Drops any earlier registration of both receivers, waits 200 ms, then registers
     * discoverDevicesReceiver for adapter state and discovery actions and pairReceiver for bond
     * changes. The unregister step is in its own try because Android throws when unregistering a
     * receiver that is not registered, and that must not skip the registration below.
     */
    private void RegisterReceiver() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(discoverDevicesReceiver);
                getActivity().unregisterReceiver(pairReceiver);
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, filter);
            getActivity().registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows classic discovery: adds each newly found device, refreshes the list when discovery
     * ends, and clears everything if the adapter is switched off.
     */
    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Bluetooth turned off: the list is emptied, this receiver
                    // unregisters itself, and the progress message is closed.
                    if (BluetoothCommunicationHelper.bluetoothAdapter != null && !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        try {
                            availableDeviceList.clear();
                            if (consumerScanDeviceListRecyclerViewAdapter != null)
                                consumerScanDeviceListRecyclerViewAdapter.notifyDataSetChanged();
                            prepareAvailableDeviceList();
                            if (getActivity() != null && discoverDevicesReceiver != null)
                                getActivity().unregisterReceiver(discoverDevicesReceiver);
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Shared.dismissProgressMessage(getActivity());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // Discovery start is only logged; the progress dialog was already shown by
                    // scanBluetoothDevice.
                    Timber.tag("DELTA LOG").i(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // When discovery ends the list is refreshed one last time and the progress
                    // message is closed, even if no device was found.
                    prepareAvailableDeviceList();
                    Shared.dismissProgressMessage(getActivity());
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // BluetoothDevice.equals compares addresses, so contains stops the same device
                    // from being listed twice when discovery reports it again; the first device
                    // added also creates the list adapter.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Timber.tag("DELTA LOG").i(device.getAddress());
                        if (availableDeviceList != null && (!availableDeviceList.contains(device))) {
                            availableDeviceList.add(device);
                            prepareAvailableDeviceList();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }
        }
    };
    /**
     * Reports pairing results started by pairDevice; the finally block refreshes the list after
     * every bond event, including the early return.
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    // With the adapter off the bond event is irrelevant, so the list is emptied
                    // and the progress closed; return still passes through finally.
                    if (BluetoothCommunicationHelper.bluetoothAdapter != null && (!BluetoothCommunicationHelper.bluetoothAdapter.isEnabled())) {
                        availableDeviceList.clear();
                        if (consumerScanDeviceListRecyclerViewAdapter != null)
                            consumerScanDeviceListRecyclerViewAdapter.notifyDataSetChanged();
                        prepareAvailableDeviceList();
                        Shared.dismissProgressMessage(getActivity());
                        return;
                    }
                    try {
                        // Integer.MIN_VALUE as the default means a missing extra matches neither
                        // branch below, so no toast is shown.
                        int bluetoothDeviceState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        int previousBluetoothDeviceState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                        // BONDING to BONDED means pairing finished and BONDED to NONE means the
                        // device was unpaired; other transitions, such as BONDING to NONE, show no
                        // toast and leave the progress message as it is.
                        if ((bluetoothDeviceState == BluetoothDevice.BOND_BONDED) && (previousBluetoothDeviceState == BluetoothDevice.BOND_BONDING)) {
                            Shared.showToastMsg(getActivity(), getString(R.string.paired));
                            Shared.dismissProgressMessage(getActivity());
                        } else if ((bluetoothDeviceState == BluetoothDevice.BOND_NONE) && (previousBluetoothDeviceState == BluetoothDevice.BOND_BONDED)) {
                            Shared.showToastMsg(getActivity(), getString(R.string.un_paired));
                            Shared.dismissProgressMessage(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            } finally {
                prepareAvailableDeviceList();
            }
        }
    };

    /**
     * Public no-argument constructor so the framework can recreate the fragment.
     */
    public ConsumerConnectDeviceFragment() {
    }

    /**
     * Creates the BLE scanner once per fragment: BleScanner on API 23 and above, BleProviderLegacy
     * below; both report results back through this fragment's OnDeviceDiscovered. A failure is
     * logged and leaves mBleProvider null.
     */
    private void assignBleProvider() {
        try {
            if (mBleProvider == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBleProvider = new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
                } else {
                    mBleProvider = new BleProviderLegacy(this, BluetoothCommunicationHelper.bluetoothAdapter);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Stores the host as the title listener; a host that does not implement
     * OnFragmentInteractionListener gets a RuntimeException when the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Unregisters both receivers; each call is wrapped so a receiver that was never registered
     * only prints a stack trace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDiscoverReceiver();
        try {
            if (getActivity() != null) getActivity().unregisterReceiver(pairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions for a receiver that is not registered are swallowed, which lets
     * scanBluetoothDevice call this before every registration.
     */
    private void unregisterDiscoverReceiver() {
        try {
            if (getActivity() != null) getActivity().unregisterReceiver(discoverDevicesReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads user type, registration id and logged-in user, loads the consumer table for consumer
     * types, and starts a scan straight away when location permission is granted. Without the
     * permission it requests it with code 0 and returns, and onRequestPermissionsResult starts the
     * scan once granted.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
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

            Runnable runnable = null;
            // Only the three consumer types load consumerInfoTable; for Installer it stays null.
            switch (mAppUserType) {
                case Installer:
                    Timber.v("Installer");
                    break;
                case OfflineConsumer:
                case SecondaryConsumer:
                case RegisteredConsumer:
                    consumerInfoTable = AppController.GetDBConsumerModel(mAppRegistrationId);
                    break;
            }
            // Bluetooth discovery and BLE scan results need location permission at runtime from
            // API 23; below that it is granted at install, so the scan starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    return;
                } else {
                    runnable = new Runnable() {
                        public void run() {
                            RegisterReceiver();
                        }
                    };
                }
            } else {
                runnable = new Runnable() {
                    public void run() {
                        RegisterReceiver();
                    }
                };
            }
            // The scan starts from onCreate, before onCreateView has run.
            initiateDeviceScan(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the screen title to the host and sets up the device list; the Scan button repeats
     * onCreate's permission check but requests with code 1, then restarts the scan.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_device, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_connect_device));
        }
        deviceListRv = view.findViewById(R.id.device_recycler_view);
        deviceListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button buttonScan = view.findViewById(R.id.btn_scan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Runnable runnable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        requestPermissions(permissions, 1);
                        return;
                    } else {
                        runnable = new Runnable() {
                            public void run() {
                                RegisterReceiver();
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        public void run() {
                            RegisterReceiver();
                        }
                    };
                }
                initiateDeviceScan(runnable);
            }
        });
        return view;
    }

    /**
     * Codes 0 (onCreate, scanBluetoothDevice) and 1 (Scan button) both restart the scan when
     * granted and show a permission-denied alert when refused; any other code returns without an
     * alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Runnable runnable;
        switch (requestCode) {
            case 0:
                // Only the first result is checked, which is ACCESS_FINE_LOCATION because it is
                // first in both request arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initiateDeviceScan(new Runnable() {
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                    return;
                }
                break;

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runnable = new Runnable() {
                        public void run() {
                            RegisterReceiver();
                        }
                    };
                    initiateDeviceScan(runnable);
                    return;
                }
                break;

            default:
                return;
        }
        Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Clears the previous scan's devices, seen addresses and BLE handlers so old entries neither
     * show nor block re-detection, then chooses the scan path. Registered and secondary consumers
     * load the default session and use BLE or classic Bluetooth by communication type; offline
     * consumers and installers always use classic discovery; other types do nothing.
     */
    private void initiateDeviceScan(@Nullable Runnable callback) {
        availableDeviceList.clear();
        bleScanList.clear();
        mBleDeviceMap.clear();
        switch (mAppUserType) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                consumerSession = mAppUserDTO.getDefaultConsumerSession();
                // BLE returns here because scanLeDevice drives its own flow; only the Bluetooth
                // type falls through to scanBluetoothDevice.
                if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    mIsBle = true;
                    scanLeDevice(AdvertisingType.IHD);
                    return;
                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    mIsBle = false;
                } else {
                    Shared.showAlertDialog(getActivity(), "Unknown communication protocol");
                    return;
                }
                break;
            case OfflineConsumer:
            case Installer:
                break;
            default:
                return;
        }
        scanBluetoothDevice(callback);
    }

    @Override
    public void OnDeviceDiscovered(Object device, Object scanData) {
        final Object mDevice = device;
        final Object mData = scanData;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                readDeviceResponse(mDevice, mData);
            }
        });
    }

    /**
     * Handles the first sighting of each address in a scan: a fresh BLECommunicationHandler checks
     * whether the scan data carries the CRC of the session's meter number, and the result comes
     * back through meterCrcCallback. consumerSession must already be set, as it is by
     * initiateDeviceScan on the BLE path; any failure, including a non-BluetoothDevice object, is
     * only logged.
     */
    private void readDeviceResponse(Object device, Object scanData) {
        try {
            BluetoothDevice bleDevice = (BluetoothDevice) device;
            String address = bleDevice.getAddress();
            if (!bleScanList.contains(address)) {
                bleScanList.add(address);
                BLECommunicationHandler bleHandler = new BLECommunicationHandler(null);
                BLEScanResponseCallback responseCallback = new BLEScanResponseCallback();
                // The callback object carries the handler and device along, so meterCrcCallback
                // can list the device and store the handler without looking them up again.
                responseCallback.handler = bleHandler;
                responseCallback.bleDevice = bleDevice;
                bleHandler.getMeterCrcFromScanResponse(scanData, consumerSession.meterNo, responseCallback, meterCrcCallback, false);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Runs on the UI thread because it changes the list backing the RecyclerView. Only responses
     * with isMatch are listed, and each match stops the scan, so normally the first matching meter
     * or IHD is the one shown.
     */
    private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {
        @Override
        public Void execute(BLEScanResponseCallback response) {
            try {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    public void run() {
                        if (response != null && response.isMatch) {
                            if (response.isIHD) {
                                Timber.v("[IHD found]");
                            } else {
                                Timber.v("[Meter found]");
                            }
                            availableDeviceList.add(response.bleDevice);
                            mBleDeviceMap.put(response.bleDevice.getAddress(), response.handler);
                            stopScan();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Starts classic discovery behind a non-cancelable progress dialog whose Cancel button closes
     * it and cancels discovery. If the adapter is off it is enabled,
     * SumoProgram.AppSwitchedOnBluetooth is set, and discovery starts 3000 ms later to give the
     * adapter time to come up. discoverDevicesReceiver is then re-registered to collect results.
     */
    private void scanBluetoothDevice(@Nullable Runnable callback) {
        try {
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setMessage(getString(R.string.scan));
            common.mProgressDlg.setCancelable(false);
            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @SuppressLint("MissingPermission")
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 0 is handled like the onCreate request, which restarts the scan
                    // once the user grants it.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                } else {
                    // Stores the default adapter in the static field that the receivers, BLE scan
                    // and connect code all read; on hardware without Bluetooth it is null and the
                    // resulting exception is caught below.
                    BluetoothCommunicationHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        common.mProgressDlg.show();
                        BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                    } else {
                        BluetoothCommunicationHelper.bluetoothAdapter.enable();
                        SumoProgram.AppSwitchedOnBluetooth = true;
                        common.mProgressDlg.show();
                        new Handler().postDelayed(new Runnable() {
                            @SuppressLint("MissingPermission")
                            public void run() {
                                BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                            }
                        }, 3000);
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    // Unregistering first means repeated scans leave exactly one registration of
                    // the receiver.
                    unregisterDiscoverReceiver();
                    getActivity().registerReceiver(discoverDevicesReceiver, filter);
                }
            } else {
                BluetoothCommunicationHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.show();
                    BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                } else {
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                unregisterDiscoverReceiver();
                Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, filter);
            }
            consumerConnectDeviceFragment = this;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            return;
        }

        // Styles the dialog's Cancel button; when the permission branch above did not show the
        // dialog the button may not exist yet, and the exception is ignored since only the text
        // case is affected.
        try {
            common.mProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while the list is empty. The first non-empty call creates the adapter over
     * availableDeviceList, wires the connect listener, attaches it to deviceListRv and registers
     * pairReceiver; later calls only notify the adapter. A failure, such as the view not being
     * created yet, is logged.
     */
    private void prepareAvailableDeviceList() {
        try {
            if (availableDeviceList.size() > 0) {
                if (consumerScanDeviceListRecyclerViewAdapter != null) {
                    consumerScanDeviceListRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    consumerScanDeviceListRecyclerViewAdapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                    try {
                        consumerScanDeviceListRecyclerViewAdapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                            @Override
                            public void onConnectButtonClick(int position, int signalStrength, String deviceAddress) {
                                if (mIsBle) {
                                    BLECommunicationHandler mBleHandler = mBleDeviceMap.get(deviceAddress);
                                    if (mBleHandler != null) {
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getActivity(), ConsumerConnectDeviceFragment.this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                                        bleInitializer.init();
                                    }
                                } else {
                                    // Classic branch: the chosen device is kept in the static
                                    // field used by the connect check. A bonded device is
                                    // connected at once; an unbonded one is only paired here,
                                    // pairReceiver reports the result, and the user taps connect
                                    // again.
                                    BluetoothCommunicationHelper.bluetoothDevice = availableDeviceList.get(position);
                                    if (BluetoothCommunicationHelper.bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        common.mProgressDlg = new ProgressDialog(getActivity());
                                        common.mProgressDlg.setCancelable(false);
                                        common.mProgressDlg.setMessage(getString(R.string.connectingFreedom));
                                        common.mProgressDlg.show();
                                        // The RFCOMM connect blocks, so it runs on a new thread. A
                                        // failed connect is written to the STORE_LOG file and
                                        // logged, and the check is posted either way;
                                        // callbackSetupAvailableDeviceList then looks at
                                        // isConnected to decide what happened.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    BluetoothCommunicationHelper.doCommonOnBluetooth();
                                                    BluetoothCommunicationHelper.bluetoothSocket = BluetoothCommunicationHelper.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                                                    BluetoothCommunicationHelper.bluetoothSocket.connect();
                                                } catch (Exception e) {
                                                    readWriteOperation.saveStringData(STORE_LOG, "--------First----------");
                                                    readWriteOperation.saveStringData(STORE_LOG, e.getMessage());
                                                    Timber.e(e);
                                                }
                                                mHandler.post(callbackSetupAvailableDeviceList);
                                            }
                                        }).start();
                                    } else {
                                        BluetoothCommunicationHelper.doCommonOnBluetooth();
                                        common.toastMessage(getString(R.string.pairing), Objects.requireNonNull(getActivity()));
                                        pairDevice(BluetoothCommunicationHelper.bluetoothDevice);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceListRv.setAdapter(consumerScanDeviceListRecyclerViewAdapter);
                    Objects.requireNonNull(getActivity()).registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Starts pairing by calling createBond through reflection; the outcome arrives asynchronously
     * as ACTION_BOND_STATE_CHANGED to pairReceiver, and exceptions are only printed.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the serial check passes and picks the first request from the stored readings.
     * With DG support: the current month missing from Aux gives getABC(false); present in Aux but
     * missing from Main gives getABC(true); present in both gives getAccountBalance. Without DG
     * support only Main decides between getABC(true) and getAccountBalance.
     */
    private final Runnable callBackSetupAvailableDeviceListResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // Clears the broken-pipe flag so the request started below begins from a clean
                // state on the new socket.
                LegacyMeterCommunication.mBrokenPipe = false;
                try {
                    List<MeterReadingTable> meterReadingTableList = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId, Enums.MeterReadingType.Main);
                    List<MeterReadingTable> meterReadingTableDGList = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId, Enums.MeterReadingType.Aux);

                    // Month strings from retrieveMonthYearFromABCMonth are compared with this
                    // string, so both must use the same format for contains to find the current
                    // month.
                    String currentDateABCDB = Utils.getABCDBDateString();
                    for (int index = 0; index < meterReadingTableList.size(); index++) {
                        MeterReadingTable randomABCBillInfo = meterReadingTableList.get(index);
                        monthList.add(Utils.retrieveMonthYearFromABCMonth(randomABCBillInfo.getMonth()));
                    }
                    for (int index = 0; index < meterReadingTableDGList.size(); index++) {
                        MeterReadingTable randomABCBillInfo = meterReadingTableDGList.get(index);
                        DG_monthList.add(Utils.retrieveMonthYearFromABCMonth(randomABCBillInfo.getMonth()));
                    }

                    // Example: DG supported and the current month is in Main but not Aux, so the
                    // first test is true and getABC is called with false.
                    if (consumerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                        if (!DG_monthList.contains(currentDateABCDB)) {
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), false);
                        } else {
                            if (!monthList.contains(currentDateABCDB)) {
                                common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                            } else {
                                common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                            }
                        }
                    } else {
                        if (!monthList.contains(currentDateABCDB)) {
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                        } else {
                            common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                        }
                    }
                } catch (Exception e) {
                    common.mProgressDlg.dismiss();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted after the RFCOMM connect attempt and moves the serial check onto another thread
     * because it talks over the socket. A connected socket has its device saved as the last
     * connected meter, and its serial number is read. Registered and secondary consumers must
     * match the decrypted stored meter number, and then the session's meter number too. On success
     * callBackSetupAvailableDeviceListResult is posted; otherwise an alert is shown and the dialog
     * and connection are closed.
     */
    private final Runnable callbackSetupAvailableDeviceList = new Runnable() {
        public void run() {
            try {
                new Thread() {
                    public void run() {
                        try {
                            isAlertShown = false;
                            boolean isDGSupported = false;
                            if (BluetoothCommunicationHelper.bluetoothSocket.isConnected()) {
                                MeterConnectionInfoTable connectionInfo = AppController.GetLastConnectedMeterInformation();
                                // Reuses the stored last-connection row when there is one, so it
                                // is overwritten instead of a new row being built each time.
                                if (connectionInfo == null) {
                                    connectionInfo = new MeterConnectionInfoTable();
                                }
                                connectionInfo.setAppRegistrationId(mAppRegistrationId);
                                connectionInfo.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
                                connectionInfo.setDeviceMacID(BluetoothCommunicationHelper.bluetoothDevice.getAddress());
                                connectionInfo.setDeviceName(BluetoothCommunicationHelper.bluetoothDevice.getName());
                                AppController.UpdateLastConnectedMeterInformation(connectionInfo);

                                // The serial read here is stored on common and used by both the
                                // stored-meter check above and the session check below.
                                common.meterSerialNo = common.getMeterSerialNo(false);

                                if (mAppUserType == Enums.AppUserType.RegisteredConsumer || mAppUserType == Enums.AppUserType.SecondaryConsumer) {
                                    isDGSupported = true;
                                    String decryptMeterNumber = encryption.decrypt(consumerInfoTable.getMeterNo());
                                    // On a mismatch the alert's callback sends the user to the
                                    // home screen; dismissing the dialog and disconnecting run on
                                    // the UI thread together with the alert.
                                    if (!decryptMeterNumber.equalsIgnoreCase(common.meterSerialNo)) {
                                        Runnable callback = new Runnable() {
                                            public void run() {
                                                callHomeScreenFragment();
                                            }
                                        };
                                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                            public void run() {
                                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched), callback);
                                                common.mProgressDlg.dismiss();
                                                common.disconnectFreedom();
                                            }
                                        });
                                        isAlertShown = true;
                                    }
                                    if (!isAlertShown) {
                                        common.isDGABCSupport(true);
                                    }
                                } else {
                                    // Installers and offline consumers reach this with
                                    // isDGSupported still false.
                                    common.isDGABCSupport(isDGSupported);
                                }
                                Shared.showToastMsg(getActivity(), getString(R.string.freedomTransparent));
                            } else {
                                common.mProgressDlg.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only registered and secondary consumers get a session in
                        // initiateDeviceScan, so the other types load it here before meterNo is
                        // compared.
                        if (consumerSession == null) {
                            consumerSession = mAppUserDTO.getDefaultConsumerSession();
                        }
                        if (!common.meterSerialNo.isEmpty()) {
                            // Offline consumers skip the session meter check and go straight to
                            // the reading request.
                            if (mAppUserType == Enums.AppUserType.OfflineConsumer) {
                                mHandler.post(callBackSetupAvailableDeviceListResult);
                                return;
                            }
                            if (consumerSession.meterNo.equalsIgnoreCase(common.meterSerialNo)) {
                                mHandler.post(callBackSetupAvailableDeviceListResult);
                                return;
                            } else {
                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched));
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotFound));
                        }
                        // Reached for a mismatch or a missing serial: the progress dialog is
                        // closed and the meter connection dropped.
                        common.mProgressDlg.dismiss();
                        common.disconnectFreedom();
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
                common.mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Receives progress text and the final scan result from BLEInitializer. Empty messages are
     * ignored; progress messages get a Cancel button only when cancellable, and that button closes
     * the message and force-stops the initialiser's scan; other messages are shown as alerts.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    String cancelText = isCancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                BLEScanResponse scanResponse = (BLEScanResponse) result;
                Common.GetCommunicationHelper(scanResponse.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, 0L, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgress) {
                                Shared.showProgressMessage(getContext(), message, isCancellable);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            readMeter((CommunicationHelper) response);
                        }
                    }
                }, scanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Reads all DLMS data through the helper. Log lines update the progress message, errors become
     * a mapped error prompt, and on success the data is saved with the session's registration id,
     * user type and meter number before moving to the home screen.
     */
    private void readMeter(CommunicationHelper helper) {
        helper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String errMsg) {
                String errMessage = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, errMsg);
                Shared.displayErrorPrompt(getContext(), errMessage);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null)
                    try {
                        IHDMasterMeterData masterMeterData = (IHDMasterMeterData) data;
                        Shared.saveIHDData(masterMeterData, consumerSession.appRegistrationId, consumerSession.appUserType, 0L, consumerSession.meterNo);
                        Shared.dismissProgressMessage(getContext());
                        callHomeScreenFragment();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
                    }
            }
        });
    }

    /**
     * Only the IHD type is handled. It shows a cancellable progress message, then starts the scan.
     * With the adapter on, the scan timeout and advertising both use 65000 ms; with it off, the
     * adapter is enabled and the start runs again 3000 ms later. Cancel stops the scan and waits
     * 500 ms when the adapter is on, otherwise it reports a missing adapter, then closes the
     * message.
     */
    private void scanLeDevice(final AdvertisingType advertisingType) {
        try {
            if (advertisingType == AdvertisingType.IHD) {
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_register_meter_scan), null, getString(R.string.cancel), false, null, new Runnable() {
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

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
                                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                                    assignBleProvider();

                                    // Removing the old timeout first keeps only one pending, so a
                                    // timeout from an earlier scan cannot end this one early.
                                    mHandler.removeCallbacks(scanTimeoutRunnable);
                                    mHandler.postDelayed(scanTimeoutRunnable, 65000);

                                    startAdvertise(65000);

                                    mBleProvider.StartScan(null);
                                    mScanning = true;
                                } else {
                                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                                    SumoProgram.AppSwitchedOnBluetooth = true;
                                    // Re-entering scanLeDevice shows a new progress message and
                                    // goes through the enabled check again instead of scanning on
                                    // an adapter that is still off.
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

                // When the adapter is off at entry, it is enabled and the scan starts after 3000
                // ms so the adapter has time to come up.
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    runnable.run();
                } else {
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            runnable.run();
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
     * Reloads the default consumer session and advertises the IHD type with its meter number for
     * the given time; the advertiser is created once per fragment, and nothing happens when the
     * user or session is null.
     */
    private void startAdvertise(int time) {
        try {
            if (mAppUserDTO != null) {
                consumerSession = mAppUserDTO.getDefaultConsumerSession();
                if (consumerSession != null) {
                    if (mBleAdvertiser == null) {
                        mBleAdvertiser = new BleAdvertiser(BluetoothCommunicationHelper.bluetoothAdapter);
                    }
                    mBleAdvertiser.startAdvertise(AdvertisingType.IHD, time, consumerSession.meterNo, "", "", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the provider only while a scan is running, but always refreshes the list and closes
     * the progress message, which is why the timeout and a meter match both end the scan through
     * this.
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
     * Replaces the container for the user type: R.id.container for offline consumers,
     * R.id.online_container for registered and secondary ones. For any other type the transaction
     * has no operations but is still committed.
     */
    public void callHomeScreenFragment() {
        try {
            FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ConsumerHomeElectricityFragment homeFragment = ConsumerHomeElectricityFragment.newInstance();
            switch (mAppUserType) {
                case OfflineConsumer:
                    fragmentTransaction.replace(R.id.container, homeFragment);
                    break;
                case RegisteredConsumer:
                case SecondaryConsumer:
                    fragmentTransaction.replace(R.id.online_container, homeFragment);
                    break;
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a title to the host listener; nothing happens after onDetach has cleared it.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Implemented by the host activity, which receives screen titles from onCreateView and
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String fragment);
    }
}
