/*
 * Scans for nearby Bluetooth devices, lists them, and either bonds with the one the user picks or
 * opens an RFCOMM socket to it, then checks the meter serial and starts the first data request.
 * Discovery is started from onCreate, the scan button or the permission callback;
 * discoveryReceiver gathers ACTION_FOUND devices into availableDeviceList and rebuilds the list
 * through setupAvailableDeviceList. A pair-button tap on a bonded device connects on a background
 * thread and posts connectionCheckTask to uiHandler, which verifies the serial and then posts
 * loadDataTask. The adapter, selected device and socket are static fields of Common shared with
 * other code, and the last fragment to finish onCreate is kept in the static pairConnectFragment.
 */
package com.gartenix.liberty.online.Fragment;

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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Adapter.AvailableDeviceListAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.FileNames;
import com.ixrinia.liberty.online.common.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication.mBrokenPipe;
import static com.gartenix.liberty.online.Shared.Common.bluetoothAdapter;
import static com.gartenix.liberty.online.Shared.Common.bluetoothDevice;
import static com.gartenix.liberty.online.Shared.Common.bluetoothSocket;
import static com.gartenix.liberty.online.Shared.Constants.CONNECTION_UUID;

/**
 * Each new ProgressDialog assigned to common.mProgressDlg must get its message and cancel button
 * before show(), because every path that creates one sets them itself; the dialog is dismissed by
 * whichever receiver, task or cancel handler finishes the current step.
 */
public class PairConnectFragment extends Fragment {

    /**
     * Only onActivityResult checks this code, and it stays distinct from the permission request
     * codes 0 and 1 so the callbacks cannot be confused.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Discovery results in the order found, without duplicates; positions in this list are the
     * positions the pair button reports, so it must not be reordered while the adapter shows it.
     */
    public ArrayList<BluetoothDevice> availableDeviceList;
    public AvailableDeviceListAdapter availableAdapter;
    /**
     * Set at the end of onCreate and read by getInstance and by bondStateReceiver to reach
     * availableAdapter; it is null until some instance has completed onCreate.
     */
    public static PairConnectFragment pairConnectFragment;
    Common common;
    Button scanButton;
    Thread connectThread;
    private ListView availableListView;
    Encryption encryption;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaSettingsTable settings;
    List<IxriniaMeterReadingCodeTable> primaryReadingCodes;
    List<IxriniaMeterReadingCodeTable> secondaryReadingCodes;
    /**
     * Month-year string from Common.getABCDBDateString, compared against the two month-year lists
     * below to pick the request in loadDataTask.
     */
    String currentDateString="";
    /**
     * Filled by loadDataTask from the month of each code-type-0 reading code; only membership of
     * currentDateString is checked.
     */
    ArrayList<String> primaryMonthYears = new ArrayList<String>();
    ArrayList<String> secondaryMonthYears = new ArrayList<String>();
    /**
     * Reset at the start of each connection check and set when the stored meter number does not
     * match the one read from the device, which suppresses the isDGABCSupport(true) call.
     */
    boolean serialMismatch = false;
    IxriniaCustomerInfoTable customerInfo;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that initializes
     * the class; connectionCheckTask and loadDataTask are both posted here.
     */
    static final Handler uiHandler = new Handler();
    FileOperation fileOperation;
    FileNames fileNames;
    private OnFragmentInteractionListener mListener;

    /**
     * Only constructs the fragment; the static pairConnectFragment is assigned later, in onCreate.
     */
    public static PairConnectFragment newInstance() {
        PairConnectFragment fragment = new PairConnectFragment();
        return fragment;
    }

    public PairConnectFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the last instance that finished onCreate, or null if none has yet.
     */
    public static PairConnectFragment getInstance() {
        return pairConnectFragment;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            fileNames = new FileNames();
            fileOperation = new FileOperation(getContext());
            common = new Common(getActivity());
            encryption = new Encryption();
            availableDeviceList = new ArrayList<BluetoothDevice>();
            settings = DBHelper.GetSettingsModel();
            customerInfo = DBHelper.GetDBCostumerModel();
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setMessage(getString(R.string.scan));
            common.mProgressDlg.setCancelable(false);
            // Cancelling stops discovery early and still shows the location popup with whatever
            // devices were found so far.
            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                }
            });
            // Android delivers Bluetooth discovery results only when location permission is
            // granted, so discovery is not started until it is.
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permission, 0);
            } else {
                // On hardware without Bluetooth this returns null, the isEnabled call throws into
                // the catch below, and pairConnectFragment is not assigned.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.show();
                    bluetoothAdapter.startDiscovery();
                } else {
                    // enable() returns before the radio is on, so discovery is delayed a fixed
                    // 3000 ms; if the adapter is still off by then startDiscovery fails and no
                    // devices are reported.
                    bluetoothAdapter.enable();
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }
                // Four actions are registered, but discoveryReceiver acts only on ACTION_FOUND and
                // ACTION_DISCOVERY_FINISHED.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                getActivity().registerReceiver(discoveryReceiver, filter);
            }
            pairConnectFragment = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pair_connect, container, false);
        try {
            // The theme is stored as a string and parsed by Integer.valueOf at each comparison; a
            // non-numeric value or a null settings row throws into the outer catch, which skips
            // attaching the scan button listener.
            String themeID = settings.getTheme();
            try {
                availableListView = (ListView) view.findViewById(R.id.available_listView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanButton = view.findViewById(R.id.scan_button);
            // This default stays when themeID is outside 0 to 8; for example themeID "3" overrides
            // it with "#517087".
            scanButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            if (Integer.valueOf(themeID) == 0)
                scanButton.setBackgroundColor(Color.parseColor("#68184D"));
            else if (Integer.valueOf(themeID) == 1)
                scanButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            else if (Integer.valueOf(themeID) == 2)
                scanButton.setBackgroundColor(Color.parseColor("#E07618"));
            else if (Integer.valueOf(themeID) == 3)
                scanButton.setBackgroundColor(Color.parseColor("#517087"));
            else if (Integer.valueOf(themeID) == 4)
                scanButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            else if (Integer.valueOf(themeID) == 5)
                scanButton.setBackgroundColor(Color.parseColor("#A7BABB"));
            else if (Integer.valueOf(themeID) == 6)
                scanButton.setBackgroundColor(Color.parseColor("#D10429"));
            else if (Integer.valueOf(themeID) == 7)
                scanButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            else if (Integer.valueOf(themeID) == 8)
                scanButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first drops devices from the previous scan so the rebuilt list
                    // shows only this scan's results.
                    availableDeviceList.clear();
                    // A fresh, unconfigured dialog is created for every scan; each branch below
                    // sets its message and cancel button, and on the permission path the code 1
                    // branch of onRequestPermissionsResult does so.
                    common.mProgressDlg = new ProgressDialog(getActivity());
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        // Code 1 leads to the branch of onRequestPermissionsResult that configures
                        // this bare dialog, unlike code 0, which reuses the dialog built in
                        // onCreate.
                        requestPermissions(permission, 1);
                    } else {
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter.isEnabled()) {
                            common.mProgressDlg.setMessage(getString(R.string.scan));
                            common.mProgressDlg.setCancelable(false);
                            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    bluetoothAdapter.cancelDiscovery();
                                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                }
                            });
                            common.mProgressDlg.show();
                            bluetoothAdapter.startDiscovery();
                        } else {
                            bluetoothAdapter.enable();
                            common.mProgressDlg.setMessage(getString(R.string.scan));
                            common.mProgressDlg.setCancelable(false);
                            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    bluetoothAdapter.cancelDiscovery();
                                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                                }
                            });
                            common.mProgressDlg.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothAdapter.startDiscovery();
                                }
                            }, 3000);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts discovery only for a successful result carrying REQUEST_ENABLE_BT; RESULT_OK is
        // the static Activity constant reached through the instance.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == getActivity().RESULT_OK) {
            common.mProgressDlg.show();
            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Forwards the Uri to the host listener and does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            bluetoothAdapter.cancelDiscovery();
            getActivity().unregisterReceiver(discoveryReceiver);
            getActivity().unregisterReceiver(bondStateReceiver);
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Request code 0 comes from onCreate, request code 1 from the scan button
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults[0] is the result for ACCESS_FINE_LOCATION, the first permission in both
        // request arrays. Code 0 repeats onCreate's granted path, reusing the dialog onCreate
        // configured, and registers discoveryReceiver.
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.show();
                    bluetoothAdapter.startDiscovery();
                } else {
                    bluetoothAdapter.enable();
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                getActivity().registerReceiver(discoveryReceiver, filter);
            } else {
                common.showAlertDialog(getString(R.string.permissionDenied), getActivity());
            }
        } else if (requestCode == 1) {
            // Code 1 configures the bare dialog from the scan button and registers no receiver,
            // relying on discoveryReceiver already being registered by onCreate or by the code 0
            // branch.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.setMessage(getString(R.string.scan));
                    common.mProgressDlg.setCancelable(false);
                    common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                            Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                        }
                    });
                    common.mProgressDlg.show();
                    bluetoothAdapter.startDiscovery();
                } else {
                    bluetoothAdapter.enable();
                    common.mProgressDlg.setMessage(getString(R.string.scan));
                    common.mProgressDlg.setCancelable(false);
                    common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                            Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                        }
                    });
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }
            } else {
                common.showAlertDialog(getString(R.string.permissionDenied), getActivity());
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond with no arguments and ignores its return value; the outcome
     * arrives later as ACTION_BOND_STATE_CHANGED to bondStateReceiver, and any reflection failure
     * is only printed.
     */
    public void pairDevice(BluetoothDevice device) {
        try {
            // createBond is invoked reflectively
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every ACTION_FOUND and at discovery end, so each call builds a new adapter over
     * the current availableDeviceList, attaches it to the list view and registers
     * bondStateReceiver again.
     */
    public void setupAvailableDeviceList() {
        try {
            availableAdapter = new AvailableDeviceListAdapter(getActivity());
            availableAdapter.setData(availableDeviceList);
            try {
                availableAdapter.setListener(new AvailableDeviceListAdapter.OnPairButtonClickListener() {
                    @Override
                    public void onPairButtonClick(int position) {
                        // Writes the shared static bluetoothDevice, which connectionCheckTask
                        // later reads for its name, address and socket state.
                        bluetoothDevice = availableDeviceList.get(position);
                        // A bonded device is connected to right away; an unbonded one is only
                        // bonded here, so the user has to tap again after pairing completes to
                        // connect.
                        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            common.mProgressDlg = new ProgressDialog(getActivity());
                            common.mProgressDlg.setCancelable(false);
                            common.mProgressDlg.setMessage(getString(R.string.connectingFreedom));
                            common.mProgressDlg.show();
                            // BluetoothSocket.connect() blocks until it succeeds or fails, so it
                            // runs on its own thread instead of the UI thread.
                            connectThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Common.doCommonOnBluetooth();
                                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(CONNECTION_UUID);
                                        // On any failure the message is written to the store log
                                        // and execution still falls through to posting
                                        // connectionCheckTask, which decides from isConnected()
                                        // what to do.
                                        bluetoothSocket.connect();
                                    } catch (Exception e) {
                                        fileOperation.saveStringData(fileNames.STORE_LOG, "--------First----------");
                                        fileOperation.saveStringData(fileNames.STORE_LOG, e.getMessage());
                                        Log.d("BLUETOOTH_CLIENT", e.getMessage());
                                    }
                                    // Posting to uiHandler hands control back to the handler's
                                    // looper; connectionCheckTask then starts its own thread for
                                    // the device reads.
                                    uiHandler.post(connectionCheckTask);
                                }
                            };
                            connectThread.start();
                        } else {
                            Common.doCommonOnBluetooth();
                            common.toastMessage(getString(R.string.pairing), getActivity());
                            // Bonding starts here; the toast appears before the result is known,
                            // and bondStateReceiver reports the outcome.
                            pairDevice(bluetoothDevice);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                fileOperation.saveStringData(fileNames.STORE_LOG, "---------Last---------");
                fileOperation.saveStringData(fileNames.STORE_LOG, e.getMessage());
            }
            availableListView.setAdapter(availableAdapter);
            // Bond-state changes for any device reach bondStateReceiver, which refreshes this
            // adapter so the row can show the new state.
            getActivity().registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on uiHandler after a verified connection. It reloads the customer and pair rows, builds
     * month-year lists from reading codes of type 0 and type 1, and sends exactly one request,
     * chosen by DG support and by which list lacks currentDateString. Example: DG supported,
     * current month present in primaryMonthYears but missing from secondaryMonthYears, gives
     * getABC(activity, 2, false); with both lists present it gives getAccountBalance.
     */
    final Runnable loadDataTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                customerInfo = DBHelper.GetDBCostumerModel();
                pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                if (pairConnectInfo == null)
                    pairConnectInfo = new IxriniaPairConnectInfoTable();
                try {
                    // mBrokenPipe is reset to false before this round of meter requests.
                    mBrokenPipe = false;
                    // Code type 0 feeds the primary lists and code type 1 the secondary lists.
                    primaryReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                    secondaryReadingCodes = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                    currentDateString = Common.getABCDBDateString();
                    for (int i = 0; i < primaryReadingCodes.size(); i++) {
                        IxriniaMeterReadingCodeTable finalMeterReadingCode = primaryReadingCodes.get(i);
                        primaryMonthYears.add(Common.retriveMonthYearFromABCMonth(finalMeterReadingCode.getMonth()));
                    }
                    for (int i = 0; i < secondaryReadingCodes.size(); i++) {
                        IxriniaMeterReadingCodeTable finalMeterReadingCode = secondaryReadingCodes.get(i);
                        secondaryMonthYears.add(Common.retriveMonthYearFromABCMonth(finalMeterReadingCode.getMonth()));
                    }
                    // Without DG support only the primary codes matter: a missing current month
                    // triggers getABC with true, otherwise the account balance is requested.
                    if (customerInfo.getIsDGSupport() == Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                        if (!primaryMonthYears.contains(currentDateString)) {
                            common.getABC(getActivity(), 2, true);
                        } else {
                            common.getAccountBalance(getActivity(), 2);
                        }
                    } else {
                        // With DG support the secondary month is checked first, so a month missing
                        // from both lists requests getABC with false on this pass.
                        if (!secondaryMonthYears.contains(currentDateString)) {
                            common.getABC(getActivity(), 2, false);
                        } else if (!primaryMonthYears.contains(currentDateString)) {
                            common.getABC(getActivity(), 2, true);
                        } else {
                            common.getAccountBalance(getActivity(), 2);
                        }
                    }
                } catch (Exception e) {
                    // No request has been sent when this runs, so the connecting dialog shown
                    // since the pair tap is dismissed here.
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
     * Posted after every connect attempt; it immediately starts a new thread so the database work
     * and the serial read over the socket stay off the looper thread. For a connected socket it
     * stores the device name and address, then, for registered users, compares the decrypted
     * stored meter number with the serial read from the device. Only a non-registered user, or a
     * non-empty matching serial, reaches the post of loadDataTask.
     */
    final Runnable connectionCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            serialMismatch = false;
                            // If socket creation failed, bluetoothSocket may not refer to a usable
                            // socket; the resulting exception is caught below and the checks after
                            // the try still run.
                            if (bluetoothSocket.isConnected()) {
                                customerInfo = DBHelper.GetDBCostumerModel();
                                pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                                if (pairConnectInfo == null)
                                    pairConnectInfo = new IxriniaPairConnectInfoTable();
                                // The device name is written to both the pair-connect row and the
                                // customer row, and both rows are saved before the serial check,
                                // so they are updated even when the serial later does not match.
                                pairConnectInfo.setConnectedDeviceName(bluetoothDevice.getName());
                                pairConnectInfo.setBluetoothDeviceAddress(bluetoothDevice.getAddress());
                                DBHelper.SavePairConnectInfoModel(pairConnectInfo);
                                customerInfo.setConnectedDeviceName(bluetoothDevice.getName());
                                DBHelper.SaveCustomerInfo(customerInfo);
                                // The feature flag is stored as a string; NonRegisteredUser skips
                                // the serial check and calls isDGABCSupport(false).
                                if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                    // The serial read from the device is kept in
                                    // common.meterSerialNo, which the checks after this try reuse.
                                    common.meterSerialNo = common.getMeterSerialNo(false);
                                    // The stored meter number is encrypted, so it is decrypted
                                    // before a case-insensitive comparison; "ab12" and "AB12"
                                    // count as equal.
                                    if (!encryption.decrypt(customerInfo.getMeterNumber()).equalsIgnoreCase(common.meterSerialNo)) {
                                        final Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                callHomeScreenFragment();
                                            }
                                        };
                                        // Dialogs and dismissal must run on the UI thread, while
                                        // this code runs on the background thread started above.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The alert receives a runnable that replaces this
                                                // screen with the home screen via
                                                // callHomeScreenFragment.
                                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched), runnable);
                                                common.mProgressDlg.dismiss();
                                                common.disconnectFreedom();
                                            }
                                        });
                                        serialMismatch = true;
                                    }
                                    if (!serialMismatch)
                                        common.isDGABCSupport(true);
                                } else {
                                    common.isDGABCSupport(false);
                                }
                                Shared.showToastMsg(getActivity(), getString(R.string.freedomTransparent));
                            } else {
                                common.mProgressDlg.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs whether or not the socket was connected or the block above threw,
                        // using the current common.meterSerialNo. For a registered user an empty
                        // serial means it could not be read, so the connection is closed instead
                        // of loading data.
                        if (common.meterSerialNo.isEmpty() && Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotFound));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();
                        } else {
                            if (Integer.parseInt(customerInfo.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                // A mismatch ends the task here, so loadDataTask is never posted
                                // for a meter whose serial differs from the stored one.
                                if (!encryption.decrypt(customerInfo.getMeterNumber()).equalsIgnoreCase(common.meterSerialNo)) {
                                    Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched));
                                    common.mProgressDlg.dismiss();
                                    common.disconnectFreedom();
                                    return;
                                }
                            }
                            // Hands off to loadDataTask on uiHandler, which sends the first data
                            // request.
                            uiHandler.post(loadDataTask);
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Refreshes the device list on bond state changes and shows pair/un-pair toasts
    BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                try {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        try {
                            // Both extras default to BluetoothDevice.ERROR, so an intent without
                            // them matches neither branch. Only BONDING to BONDED and BONDED to
                            // NONE produce a toast; a failed bond attempt, BONDING to NONE, shows
                            // nothing.
                            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                            final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                            if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                                common.toastMessage(getString(R.string.paired), getActivity());
                            } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                                common.toastMessage(getString(R.string.unPaired), getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached through the static instance for every received action, so the list
                // redraws with each device's current bond state.
                pairConnectFragment.availableAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so whatever dialog is current, including a connecting dialog, is
                // dismissed after any bond-state broadcast.
                if (common.mProgressDlg != null)
                    common.mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Collects devices during a scan and shows the list when discovery ends; STATE_CHANGED and
     * DISCOVERY_STARTED are received but deliberately ignored.
     */
    BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ||
                        BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Discovery has ended, either on its own or after cancelDiscovery, so the scan
                    // dialog closes and the final list is shown.
                    common.mProgressDlg.dismiss();
                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                    setupAvailableDeviceList();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (availableDeviceList != null) {
                        // BluetoothDevice.equals compares devices, so a device reported several
                        // times in one scan is added only once.
                        if (availableDeviceList.contains(device)) {   //for duplicate
                        } else {
                            availableDeviceList.add(device);
                        }
                    } else {
                        try {
                            availableDeviceList.add(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is rebuilt after each found device, so it fills in while the scan
                    // dialog is still open.
                    setupAvailableDeviceList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces the fragment in R.id.container with a new HomescreenFragment and sets the toolbar
     * title; it is run by the serial-mismatch alert.
     */
    public void callHomeScreenFragment() {
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            try {
                // A failure setting the title is caught on its own so that the fragment
                // replacement below still happens.
                MainActivity.toolbar.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.title_section15) + "</font>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragmentTransaction.replace(R.id.container, HomescreenFragment.newInstance());
            // commit() schedules the transaction asynchronously; an exception such as committing
            // after the activity saved its state is caught and printed.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback a host implements to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
