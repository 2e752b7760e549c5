/*
 * Lists nearby Bluetooth devices for an installer, pairs with a chosen one and connects to it to
 * read its meter serial number. On creation or a Scan button press the fragment checks location
 * permission. scanBluetoothDevice then starts discovery after RegisterReceiver has hooked up two
 * receivers. discoverDevicesReceiver gathers found devices into availableDeviceList, and every
 * change rebinds the RecyclerView through setupAvailableDeviceList. Tapping a device's connect
 * button builds an InstallerMeterCommunication held in a static field, then either pairs (reported
 * back by pairReceiver) or connects, chaining callbackConnectDevice and callbackMeterNumberFound
 * to show the serial number.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.telrarex.liberty.online.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class InstallerConnectDeviceFragment extends Fragment {

    private static final Handler mHandler = new Handler();
    /**
     * Static, so it is shared by every instance of this fragment; the connect callbacks below read
     * whichever object the latest connect click stored here.
     */
    private static InstallerMeterCommunication utilMeterCommunication = null;
    /**
     * Taken from the "local_id" argument in onCreate and passed to each
     * InstallerMeterCommunication; stays 0 when the fragment has no arguments.
     */
    private long mLocalId;
    private RecyclerView deviceListRv;
    /**
     * Devices found in the current scan, in discovery order; a row's position in the list view is
     * its index here. It is emptied on each Scan press and replaced with a new empty list when the
     * adapter is turned off.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;

    /**
     * Reports pairing results for bonds started by pairDevice. The finally block always rebuilds
     * the device list, even when the intent carried another action or handling threw.
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // The test is true when there is no adapter or the adapter is enabled. Only an
                    // existing but disabled adapter takes the else branch, which empties the
                    // device list.
                    if ((InstallerBluetoothCommunication.getBluetoothAdapter() != null && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) == false) {
                        try {
                            int BondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                            int PrevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                            // Only the bonding-to-bonded and bonded-to-none transitions give
                            // feedback; for example, a failed attempt going from bonding to none
                            // shows nothing and leaves any progress message up.
                            if (BondState == BluetoothDevice.BOND_BONDED && PrevBondState == BluetoothDevice.BOND_BONDING) {
                                Shared.showToastMsg(getActivity(), getString(R.string.paired));
                                Shared.dismissProgressMessage(getActivity());
                            } else if (BondState == BluetoothDevice.BOND_NONE && PrevBondState == BluetoothDevice.BOND_BONDED) {
                                Shared.showToastMsg(getActivity(), getString(R.string.unPaired));
                                Shared.dismissProgressMessage(getActivity());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        availableDeviceList = new ArrayList<>();
                        setupAvailableDeviceList();

                        Shared.dismissProgressMessage(getActivity());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);

                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            } finally {
                setupAvailableDeviceList();
            }
        }
    };

    /**
     * Registered by RegisterReceiver just before discovery starts; it feeds found devices into
     * availableDeviceList and closes the scan's progress message.
     */
    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Returns unless the adapter exists and is disabled, so only a switch-off
                    // reaches the reset below; the adapter being switched on is ignored here.
                    if ((InstallerBluetoothCommunication.getBluetoothAdapter() != null && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) == false) {
                        return;
                    }

                    try {
                        availableDeviceList = new ArrayList<>();
                        setupAvailableDeviceList();

                        // Stops receiving scan broadcasts once Bluetooth is off; the next scan
                        // registers the receiver again through RegisterReceiver.
                        Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Runs even when the reset above threw, so the progress message does not stay
                    // up.
                    Shared.dismissProgressMessage(getActivity());
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Timber.v("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    setupAvailableDeviceList();

                    // The end of discovery rebinds the list once more and closes the scan progress
                    // dialog.
                    Shared.dismissProgressMessage(getActivity());
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // contains relies on BluetoothDevice.equals, which compares hardware
                    // addresses, so a device reported several times in one scan is added once, and
                    // the list is rebuilt only for a new device.
                    if (availableDeviceList != null && !availableDeviceList.contains(device)) {
                        availableDeviceList.add(device);

                        setupAvailableDeviceList();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);

                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }
        }
    };

    /**
     * Final step of a connect: it runs after the serial number request, or directly when that
     * request throws. A blank serial number shows the not-found alert; any exception, for example
     * with no connection object stored, only dismisses the progress message.
     */
    private final Runnable callbackMeterNumberFound = new Runnable() {
        @Override
        public void run() {
            try {
                String meterNo = utilMeterCommunication.getMeterSerialNo();

                Shared.showProgressMessage(getActivity(), getString(R.string.getSerialNo));

                if (!meterNo.trim().equals("")) {
                    Shared.showAlertDialog(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.meterConnected) + " : " + meterNo);
                } else {
                    Shared.showAlertDialog(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.meterNoNotFound));
                }

                Shared.dismissProgressMessage(getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);
                Shared.dismissProgressMessage(getActivity());
            }
        }
    };

    /**
     * Passed to connectChannel. Once called, it asks for the serial number with
     * callbackMeterNumberFound as the next step, and runs that step straight away if the request
     * throws.
     */
    private final Runnable callbackConnectDevice = new Runnable() {
        @Override
        public void run() {
            try {
                utilMeterCommunication.getSerialNo(callbackMeterNumberFound);
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);
                callbackMeterNumberFound.run();
            }
        }
    };

    private OnFragmentInteractionListener mListener;

    public InstallerConnectDeviceFragment() {
    }

    /**
     * Each unregister call throws when its receiver is not registered, and each is caught on its
     * own so registration still goes ahead. Unregistering first keeps a receiver from being
     * registered twice across repeated scans.
     */
    private void RegisterReceiver() {
        try {
            //Un-Register receiver if it is already register

            try {
                Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                getActivity().unregisterReceiver(pairReceiver);

                Thread.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //Register Receiver

            //Discover-Receiver
            IntentFilter discoverDevicesIntent = new IntentFilter();
            discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            discoverDevicesIntent.addAction(BluetoothDevice.ACTION_FOUND);
            discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            discoverDevicesIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            // This runs from the afterScan callback, before startDiscovery, so the scan's
            // broadcasts are received.
            Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, discoverDevicesIntent);
            //Discover-Receiver

            //Pair-Receiver
            IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            getActivity().registerReceiver(pairReceiver, intent);
            //Pair-Receiver
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static InstallerConnectDeviceFragment newInstance() {
        return new InstallerConnectDeviceFragment();
    }

    /**
     * bluetooth connect/pairing
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            // Calls BluetoothDevice.createBond by reflection and ignores its return value;
            // failures are only printed. Whether the bond forms is reported later by pairReceiver.
            Method method = device.getClass().getMethod("createBond");
            method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * bluetooth Scan device
     */
    private void scanBluetoothDevice(@Nullable final Runnable afterScan) {
        try {
            // Without an adapter, only a not-found message is shown and no scan starts. With one,
            // a progress dialog with a Cancel button appears first, and the discovery work is
            // handed to InstallerBluetoothCommunication.async_doCommonOnBluetooth.
            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null) {
                Shared.showProgressMessage(getActivity(), getString(R.string.scan), null, getString(R.string.cancel), false, null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On Cancel with an enabled adapter, scan broadcasts stop being
                            // received and discovery is cancelled, followed by a 500 ms pause. If
                            // the adapter is off, this is skipped and only the dismiss below runs.
                            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                                try {
                                    Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);

                                    InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
                                    Thread.sleep(500);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            Shared.showAlertDialog(getActivity(), ex.getMessage());
                        }

                        // Dismissed whatever happened above, including after an error alert.
                        Shared.dismissProgressMessage(getActivity());
                    }
                }, false);

                InstallerBluetoothCommunication.async_doCommonOnBluetooth(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                                // afterScan runs only when the adapter is enabled, before discovery
                                // starts. Otherwise receivers are not registered for this scan.
                                if (afterScan != null) {
                                    afterScan.run();
                                }

                                // startDiscovery returns at once. Devices arrive later as
                                // ACTION_FOUND broadcasts and the scan's end as
                                // ACTION_DISCOVERY_FINISHED, both handled by
                                // discoverDevicesReceiver.
                                InstallerBluetoothCommunication.getBluetoothAdapter().startDiscovery();
                                Thread.sleep(500);
                            }
                        } catch (Exception ex) {
                            Shared.showAlertDialog(getActivity(), ex.getMessage());
                        }
                    }
                });
            } else
                Shared.showProgressMessage(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.bluetoothAdapterNotFound));
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Bind's available device list in adapter
     */
    private void setupAvailableDeviceList() {
        try {
            // Builds a new adapter over the shared list on every call, so each newly found device
            // causes a full rebind. When the list is empty nothing is set, and the view keeps
            // whatever adapter it had before.
            if (availableDeviceList.size() > 0) {

                ConsumerScanDeviceListRecyclerViewAdapter adapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                adapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                    @Override
                    public void onConnectButtonClick(int position, int imgResId, String protocol) {
                        // Ignores a position outside the current list, for example a click
                        // arriving after the list was replaced or cleared.
                        if (position < 0 || position >= availableDeviceList.size()) {
                            return;
                        }

                        final BluetoothDevice device = availableDeviceList.get(position);
                        // Each click replaces the shared connection object, and the connect
                        // callbacks from then on use this new one.
                        utilMeterCommunication = null;

                        utilMeterCommunication = new InstallerMeterCommunication(getActivity(), Enums.CommunicationType.Bluetooth, device, mLocalId);

                        final Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                // 12 is the value of BluetoothDevice.BOND_BONDED. A bonded device
                                // is connected straight away. In any other state pairing is
                                // started instead, and no connect follows from this click, so the
                                // user taps connect again after the paired toast.
                                if (device.getBondState() == 12) {
                                    utilMeterCommunication.connectChannel(callbackConnectDevice);
                                } else {
                                    Shared.showToastMsg(getActivity(), getString(R.string.pairing));
                                    Shared.showProgressMessage(getActivity(), getString(R.string.pairing));
                                    pairDevice(device);

                                    // Dismissed right after createBond is requested, not when
                                    // pairing finishes; pairReceiver reports the outcome.
                                    Shared.dismissProgressMessage(getActivity());
                                }
                            }
                        };

                        // The pair-or-connect step is handed to initialize, which is not called at
                        // all when there is no communication object; in that case the click has no
                        // further effect.
                        if (utilMeterCommunication != null && utilMeterCommunication.getCommunication() != null)
                            utilMeterCommunication.initialize(false, action);
                    }
                });

                deviceListRv.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Forwards a URI to the listener when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getArguments() != null) {
                // getLong returns 0 when "local_id" is absent.
                mLocalId = getArguments().getLong("local_id");
            }

            // Must exist before any scan, because discoverDevicesReceiver only adds devices to a
            // non-null list.
            availableDeviceList = new ArrayList<>();

            /*
             * Only ACCESS_FINE_LOCATION is checked; both location permissions are requested together.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 0 marks this startup request, and onRequestPermissionsResult starts
                // the same scan once it is granted. Below Android 6.0, permissions are granted at
                // install time, so the scan starts directly.
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    scanBluetoothDevice(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                } else {
                    String[] PERMISSION = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };

                    requestPermissions(PERMISSION, 0);
                }
            } else {
                scanBluetoothDevice(new Runnable() {
                    @Override
                    public void run() {
                        RegisterReceiver();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_connect_device, container, false);

        deviceListRv = view.findViewById(R.id.device_recycler_view);
        deviceListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button btnScan = view.findViewById(R.id.btn_scan);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the list in place before the new scan so devices from an earlier scan
                // are not carried over. Code 1 marks permission requests from this button.
                availableDeviceList.clear();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        scanBluetoothDevice(new Runnable() {
                            @Override
                            public void run() {
                                RegisterReceiver();
                            }
                        });
                    } else {
                        String[] PERMISSION = new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        };

                        requestPermissions(PERMISSION, 1);
                    }
                } else {
                    scanBluetoothDevice(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes lead to the same scan. Only grantResults[0] decides, and it is the
        // fine location result because that permission is first in the requested array. A denial,
        // or an empty result from a cancelled dialog, does nothing.
        if ((requestCode == 0 || requestCode == 1) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanBluetoothDevice(new Runnable() {
                @Override
                public void run() {
                    RegisterReceiver();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws when a receiver is not registered, for example after
            // discoverDevicesReceiver removed itself when Bluetooth went off. Each call is caught
            // separately so the other receiver is still unregistered.
            Objects.requireNonNull(getActivity()).unregisterReceiver(discoverDevicesReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(pairReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so onButtonPressed does nothing after the fragment leaves its
        // activity.
        mListener = null;
    }

    /**
     * Callback through which the host receives the URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
