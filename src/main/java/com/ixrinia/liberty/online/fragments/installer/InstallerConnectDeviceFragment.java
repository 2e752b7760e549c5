/*
 * Scans for nearby Bluetooth devices, lists them, and when a row's connect button is pressed pairs
 * with or connects to that device as a meter, reads its serial number and then moves to the
 * installer home screen. A scan starts from onCreate or the scan button, but only once GPS is on
 * and fine location is granted. It registers two broadcast receivers, starts discovery through
 * InstallerBluetoothCommunication and schedules a repeating timer. The receivers fill
 * availableDeviceList and rebuild the list adapter, while the timer's Helper raises retryCount and
 * calls stopScanning, which restarts discovery while the list is empty and ends the scan on the
 * third tick. The is_button_enable flag keeps the scan button from starting a scan while one is
 * being set up.
 */
package com.ixrinia.liberty.online.fragments.installer;

import static com.ixrinia.liberty.online.common.Shared.dismissProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showAlertDialog;
import static com.ixrinia.liberty.online.common.Shared.showProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showToastMsg;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Shared.Common;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.ixrinia.liberty.online.common.Enums.BluetoothFragmentType;
import com.ixrinia.liberty.online.common.Enums.CommunicationType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.ixrinia.liberty.online.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class InstallerConnectDeviceFragment extends Fragment {

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that first loads this
     * class; scanBluetoothDevice posts its afterScan callback through it.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Set at the end of onCreate and returned by getInstance, so it holds the most recently
     * created fragment, or null before any onCreate finishes.
     */
    private static InstallerConnectDeviceFragment installerConnectDeviceFragment;
    /**
     * Static and replaced on each connect attempt; callbackConnectDevice and
     * callbackMeterNumberFound both read whichever instance was assigned last.
     */
    private static InstallerMeterCommunication utilMeterCommunication;
    Timer scanTimer;
    TimerTask scanTask;
    /**
     * Last EXTRA_STATE value received, or -1 when the broadcast carried none.
     */
    int bluetoothState;
    /**
     * Static, so it is shared by all instances; Helper adds one on each timer tick and
     * cancelScanTimer sets it back to 0.
     */
    public static int retryCount = 0;
    /**
     * The scan button starts a scan only while this is true; a press sets it false and most
     * scan-ending, found-device and error paths set it back to true.
     */
    private boolean is_button_enable = true;
    /**
     * Created in onCreate, replaced by an empty list when Bluetooth turns off, and cleared on each
     * scan button press; the receivers only add to it while it is non-null.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;
    private ConsumerScanDeviceListRecyclerViewAdapter availableAdapter;
    /**
     * Read from the "local_id" argument and left at 0 when the fragment has no arguments; passed
     * on to InstallerMeterCommunication and enableDeviceBluetooth.
     */
    private long mLocalId;
    private RecyclerView deviceListRv;

    private OnFragmentInteractionListener mListener;

    public InstallerConnectDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Unregisters both receivers before registering them again so neither ends up registered
     * twice; unregistering a receiver that is not registered throws, and that exception is caught
     * and printed.
     */
    private void RegisterReceiver() {
        try {
            getActivity().unregisterReceiver(discoverDevicesReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getActivity().unregisterReceiver(pairReceiver);
            // Blocks the calling thread for 200 ms after unregistering, and only when the
            // unregister call did not throw.
            Thread.sleep(200L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            getActivity().registerReceiver(discoverDevicesReceiver, intentFilter);
            // pairReceiver gets only bond-state broadcasts, while discoverDevicesReceiver gets
            // adapter state, device found and discovery start and finish.
            getActivity().registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns bond-state transitions into toasts and, through its finally block, rebuilds the device
     * list after every broadcast it handles.
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                    bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Acts only when the adapter exists, reports itself disabled, and the
                    // broadcast state is OFF or TURNING_OFF; the list is then emptied and the scan
                    // session torn down.
                    if (((null != InstallerBluetoothCommunication.getBluetoothAdapter() && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled())) && (bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF)) {

                        availableDeviceList = new ArrayList<BluetoothDevice>();

                        cancelScanTimer();

                        setupAvailableDeviceList();

                        dismissProgressMessage(getActivity());
                        // The finally block still runs after this return, so
                        // setupAvailableDeviceList runs a second time on this path.
                        return;
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                    try {
                        // MIN_VALUE is the default so that a missing extra matches none of the
                        // BOND_ constants.
                        int bonded = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        int bondedPrevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                        // Only BONDING to BONDED counts as paired and only BONDED to NONE as
                        // unpaired; other transitions, such as BONDING to NONE, show nothing.
                        if (bonded == BluetoothDevice.BOND_BONDED && bondedPrevState == BluetoothDevice.BOND_BONDING) {

                            showToastMsg(getActivity(), getString(R.string.paired));
                            dismissProgressMessage(getActivity());
                        } else if (bonded == BluetoothDevice.BOND_NONE && bondedPrevState == BluetoothDevice.BOND_BONDED) {

                            showToastMsg(getActivity(), getString(R.string.unPaired));
                            dismissProgressMessage(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                // Any failure while handling the broadcast ends in a generic alert rather than
                // propagating.
                showAlertDialog(getActivity(), getString(R.string.somethingWrong));

            } finally {
                setupAvailableDeviceList();
            }
        }
    };

    /**
     * Follows the discovery lifecycle: drops the list when Bluetooth turns off, adds each newly
     * found device, and ends the scan when discovery finishes with results.
     */
    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment action is==" + action);

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                    Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment bluetooth state is " + bluetoothState);
                    // Same off-state test as pairReceiver; here the receiver also unregisters
                    // itself after clearing the list and stopping the timer.
                    if (((null != InstallerBluetoothCommunication.getBluetoothAdapter() && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled())) && (bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF)) {

                        Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment bluetooth adapter is not null");
                        try {

                            availableDeviceList = new ArrayList<BluetoothDevice>();

                            cancelScanTimer();

                            setupAvailableDeviceList();

                            getActivity().unregisterReceiver(discoverDevicesReceiver);
                            Thread.sleep(200L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dismissed outside the inner try so the progress message closes even if
                        // the teardown above throws.
                        dismissProgressMessage(getActivity());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

                    Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment" + BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                    is_button_enable = true;
                    // Ends the scan only if something was found or retryCount is above 2; for
                    // example, with retryCount 1 and an empty list nothing is torn down and the
                    // timer stays live, so Helper restarts discovery on its next tick.
                    if ((null != availableDeviceList && !availableDeviceList.isEmpty()) || retryCount > 2) {
                        Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment" + BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                        cancelScanTimer();

                        setupAvailableDeviceList();
                        dismissProgressMessage(getActivity());
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    is_button_enable = true;

                    Timber.v("in discoverDevicesReceiver of InstallerConnectDeviceFragment" + BluetoothDevice.ACTION_FOUND);

                    // The device arrives as a parcelable extra on each ACTION_FOUND broadcast.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Skips devices already in the list and ignores results while the list is
                    // null; each new device rebuilds the whole adapter.
                    if (availableDeviceList != null && !availableDeviceList.contains(device)) {
                        Timber.v("Device name is ==" + device.getName());
                        availableDeviceList.add(device);
                        setupAvailableDeviceList();
                    }
                }
            } catch (Exception e) {
                // Re-enables the scan button first so a failure here never leaves it locked.
                is_button_enable = true;
                e.printStackTrace();
                Utils.LogException(e);
                showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }
        }
    };

    /**
     * Runs once connectChannel completes, asks the meter for its serial number, and falls through
     * to callbackMeterNumberFound even if that request throws, so the outcome is always reported.
     */
    private final Runnable callbackConnectDevice = new Runnable() {
        @Override
        public void run() {

            availableAdapter.setFlag(true);

            try {
                utilMeterCommunication.getSerialNo(callbackMeterNumberFound);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                callbackMeterNumberFound.run();
            }
        }
    };

    /**
     * Reads the serial number stored by getSerialNo, shows it or a not-found alert, and then
     * dismisses the progress message in both cases.
     */
    private final Runnable callbackMeterNumberFound = new Runnable() {
        @Override
        public void run() {

            availableAdapter.setFlag(true);

            try {
                final String meterNumber = utilMeterCommunication.getMeterSerialNo();
                showProgressMessage(getActivity(), getString(R.string.getSerialNo));
                // A blank or whitespace-only serial counts as not found; a null serial throws here
                // and ends in the catch, which dismisses the progress message with no dialog.
                if (!meterNumber.trim().equals("")) {
                    showAlertDialog(getActivity(), getActivity().getString(R.string.meterConnected) + " : " + meterNumber, new Runnable() {
                        @Override
                        public void run() {
                            // Navigation happens only after the user closes the connected alert.
                            callHomeScreenFragment();
                        }
                    });
                } else {
                    showAlertDialog(getActivity(), getActivity().getString(R.string.meterNoNotFound));
                }

                dismissProgressMessage(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                dismissProgressMessage(getActivity());

            }
        }
    };

    /**
     * Swaps in a new InstallerHomeFragment with commit, which throws if the activity has already
     * saved its state.
     */
    private void callHomeScreenFragment() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.installer_container, new InstallerHomeFragment()).commit();
    }

    /**
     * Ends the current scan session: unregisters the discovery receiver, stops the timer,
     * re-enables the scan button and resets retries; it does not cancel discovery, which callers
     * do separately.
     */
    private void cancelScanTimer() {

        try {
            // Unregistering twice throws, and this catch only prints it, so calling this method
            // more than once in a row is tolerated.
            if (getActivity() != null && discoverDevicesReceiver != null)
                getActivity().unregisterReceiver(discoverDevicesReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timer.cancel stops future Helper runs, but a run already in progress finishes.
        if (null != scanTimer)
            scanTimer.cancel();

        is_button_enable = true;
        // Reset so the next scan gets its full set of retries.
        retryCount = 0;
    }

    public static InstallerConnectDeviceFragment getInstance() {
        return installerConnectDeviceFragment;
    }

    /**
     * Cancels any previous timer first so only one Helper schedule is live at a time.
     */
    private void initializeScanTimer() {
        if (null != scanTimer)
            scanTimer.cancel();
        scanTimer = new Timer();
        scanTask = new Helper();
        // First tick after 10 s, then every 10 s; with Helper and stopScanning, ticks at 10 s and
        // 20 s restart discovery if nothing was found, and the tick at 30 s (retryCount 3) ends
        // the scan.
        scanTimer.scheduleAtFixedRate(scanTask, 10000L, 10000L);
    }

    public static InstallerConnectDeviceFragment newInstance() {

        return new InstallerConnectDeviceFragment();
    }

    /**
     * Starts bonding through the createBond method looked up by reflection and ignores its return
     * value; the outcome arrives later through pairReceiver.
     */
    private void pairDevice(BluetoothDevice device) {

        try {
            is_button_enable = true;
            // getMethod with null parameter types finds the public createBond overload that takes
            // no arguments.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        availableAdapter.setFlag(true);
    }

    /**
     * Installs a fresh adapter that has no connect listener and is not stored in availableAdapter,
     * which keeps pointing at the previous one.
     */
    private void refreshRecyclerView() {
        if (availableDeviceList != null) {
            ConsumerScanDeviceListRecyclerViewAdapter sadapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
            deviceListRv.setAdapter(sadapter);
        }
    }

    /**
     * On API 33 and later, a disabled adapter makes this ask the activity to enable Bluetooth and
     * return; otherwise it shows a cancelable progress message, starts the retry timer, registers
     * receivers and asks InstallerBluetoothCommunication to run discovery.
     */
    private void scanBluetoothDevice(@Nullable final Runnable afterScan) {

        try {

            //Android 13
            if (Build.VERSION.SDK_INT >= 33) {
                // A null adapter skips this branch and is reported by the not-found message below.
                if (((null != InstallerBluetoothCommunication.getBluetoothAdapter() && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()))) {
                    is_button_enable = true;
                    ((BaseSessionActivity) getContext()).enableDeviceBluetooth(null, null, null, null, BluetoothFragmentType.InstallerDashboardActivity.getValue(), null, null, false, false, mLocalId, false);
                    return;
                }
            }


            if (InstallerBluetoothCommunication.getBluetoothAdapter() != null) {
                // The cancel action stops discovery, closes the session and hands the current list
                // to Common.showLocationAccessPopup.
                showProgressMessage(getActivity(), getString(R.string.scan), null, getString(R.string.cancel), false, null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ((null != InstallerBluetoothCommunication.getBluetoothAdapter()) && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {

                                try {
                                    is_button_enable = true;
                                    // The receiver is removed before cancelDiscovery, so the
                                    // discovery-finished broadcast that cancelling triggers is not
                                    // handled.
                                    getActivity().unregisterReceiver(discoverDevicesReceiver);
                                    InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            showAlertDialog(getActivity(), e.getMessage());
                        }
                        // Runs even when the adapter is off or the block above threw, so
                        // cancelling always closes the session.
                        cancelScanTimer();
                        dismissProgressMessage(getActivity());
                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                    }
                }, false);

                // Periodically retries the scan, or stops it after the last retry.
                initializeScanTimer();

                Runnable enableBtTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ((null != InstallerBluetoothCommunication.getBluetoothAdapter()) && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {

                                // Discovery starts only if the adapter is enabled when this task
                                // runs; otherwise nothing starts here, yet the timer keeps
                                // ticking.
                                InstallerBluetoothCommunication.getBluetoothAdapter().startDiscovery();
                                Thread.sleep(500L);
                                // This is where the scan button is re-enabled on the normal path,
                                // half a second after discovery starts.
                                is_button_enable = true;

                                if (afterScan != null) {
                                    // afterScan is posted to the static handler rather than run
                                    // inline, and only after discovery has been started.
                                    InstallerConnectDeviceFragment.mHandler.post(afterScan);
                                }
                            }
                        } catch (Exception e) {
                            showAlertDialog(getActivity(), e.getMessage());
                        }
                    }
                };
                // Receivers are registered before discovery is requested so its first broadcasts
                // can reach them.
                RegisterReceiver();
                InstallerBluetoothCommunication.async_doCommonOnBluetooth(enableBtTask);
            } else {
                is_button_enable = true;
                // Reached when there is no adapter at all; the scan button is already re-enabled
                // above.
                showProgressMessage(getActivity(), getActivity().getString(R.string.bluetoothAdapterNotFound));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * With a non-empty list it builds a new adapter with a connect listener and stores it in
     * availableAdapter; with an empty list it falls back to refreshRecyclerView; a null list
     * throws and is logged.
     */
    private void setupAvailableDeviceList() {

        try {

            if (availableDeviceList.size() > 0) {
                availableAdapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                availableAdapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                    @Override
                    public void onConnectButtonClick(int position, int networkType, String mqttHostId) {
                        try {

                            //Android 13
                            if (Build.VERSION.SDK_INT >= 33) {
                                // On API 33 and later, a disabled adapter makes the button ask the
                                // activity to enable Bluetooth, passing the row position, instead
                                // of connecting.
                                if (((null != InstallerBluetoothCommunication.getBluetoothAdapter() && !InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()))) {
                                    ((BaseSessionActivity) getContext()).enableDeviceBluetooth(null, null, null, null, position, null, null, false, false, -1, false);
                                } else {
                                    // The device is looked up by row position in the current list
                                    // at the time of the click.
                                    final BluetoothDevice device = availableDeviceList.get(position);

                                    utilMeterCommunication = null;
                                    // A new communication object for the chosen device replaces
                                    // the shared static one on each click.
                                    utilMeterCommunication = new InstallerMeterCommunication(getActivity(), CommunicationType.Bluetooth, device, mLocalId);
                                    availableAdapter.setFlag(true);

                                    // After initialize, a bonded device gets its channel opened;
                                    // an unbonded one only starts pairing, and since pairReceiver
                                    // just shows a toast, connecting needs another tap once
                                    // paired.
                                    Runnable callback = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                                utilMeterCommunication.connectChannel(callbackConnectDevice);
                                            } else {
                                                showToastMsg(getActivity(), getString(R.string.pairing));
                                                showProgressMessage(getActivity(), getString(R.string.pairing));
                                                pairDevice(device);
                                                // createBond returns before bonding completes, so
                                                // this dismisses the pairing message right after the
                                                // request is sent.
                                                dismissProgressMessage(getActivity());
                                            }
                                        }
                                    };

                                    // When getCommunication returns null, initialize is never
                                    // called and the click does nothing further.
                                    if (utilMeterCommunication != null && utilMeterCommunication.getCommunication() != null)
                                        utilMeterCommunication.initialize(false, callback);
                                }
                            } else {
                                // Before API 33 the same steps run with no Bluetooth-enabled
                                // check.
                                final BluetoothDevice device = availableDeviceList.get(position);

                                utilMeterCommunication = null;
                                utilMeterCommunication = new InstallerMeterCommunication(getActivity(), CommunicationType.Bluetooth, device, mLocalId);
                                availableAdapter.setFlag(true);

                                Runnable callback = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                            utilMeterCommunication.connectChannel(callbackConnectDevice);
                                        } else {
                                            showToastMsg(getActivity(), getString(R.string.pairing));
                                            showProgressMessage(getActivity(), getString(R.string.pairing));
                                            pairDevice(device);
                                            dismissProgressMessage(getActivity());
                                        }
                                    }
                                };

                                if (utilMeterCommunication != null && utilMeterCommunication.getCommunication() != null)
                                    utilMeterCommunication.initialize(false, callback);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                deviceListRv.setAdapter(availableAdapter);
            } else {
                refreshRecyclerView();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Public entry doing the same steps as the connect listener with no API or enabled check; pos
     * must be a valid list index and availableAdapter must be set, as nothing here catches either
     * failure.
     */
    public void PairAndConnect(int pos) {
        final BluetoothDevice device = availableDeviceList.get(pos);

        utilMeterCommunication = null;
        utilMeterCommunication = new InstallerMeterCommunication(getActivity(), CommunicationType.Bluetooth, device, mLocalId);
        availableAdapter.setFlag(true);

        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    utilMeterCommunication.connectChannel(callbackConnectDevice);
                } else {
                    showToastMsg(getActivity(), getString(R.string.pairing));
                    showProgressMessage(getActivity(), getString(R.string.pairing));
                    pairDevice(device);
                    dismissProgressMessage(getActivity());
                }
            }
        };

        if (utilMeterCommunication != null && utilMeterCommunication.getCommunication() != null)
            utilMeterCommunication.initialize(false, callback);
    }

    /**
     * Does nothing while mListener is null; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Reads arguments, creates the device list, then starts a scan only if GPS is on and fine
     * location is granted, otherwise showing the location popup or requesting permissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getArguments() != null) {
                mLocalId = getArguments().getLong("local_id");
            }
            availableDeviceList = new ArrayList<BluetoothDevice>();

            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean statusOfGPS = false;
            try {
                // If the provider check throws, GPS is treated as off.
                statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            if (!statusOfGPS) {
                Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
            } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is handled in onRequestPermissionsResult, which starts the scan
                // on a grant.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                scanBluetoothDevice(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // Set only if nothing above threw, so getInstance can keep returning an older
            // fragment.
            installerConnectDeviceFragment = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Wires the list view and the scan button; the button repeats the same GPS and permission
        // gate used by onCreate.
        View rootView = inflater.inflate(R.layout.fragment_installer_connect_device, container, false);
        deviceListRv = rootView.findViewById(R.id.device_recycler_view);

        deviceListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        (rootView.findViewById(R.id.btn_scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != availableAdapter)
                    availableAdapter.setFlag(true);

                // The list is cleared on every press, including presses ignored because a scan is
                // being set up.
                availableDeviceList.clear();

                if (is_button_enable) {
                    // Cleared before the checks, so each branch that does not start a scan must
                    // set it back to true.
                    is_button_enable = false;
                    boolean statusOfGPS = false;

                    LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    try {
                        statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }

                    if (!statusOfGPS) {
                        is_button_enable = true;
                        Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                    } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        is_button_enable = true;
                        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        // Request code 1 lets the result handler tell a button-driven request from
                        // the one in onCreate, though both start a scan.
                        requestPermissions(permissions, 1);
                    } else {
                        scanBluetoothDevice(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            }
        });


        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, fine location, is checked, and the scan started here has no
        // afterScan callback.
        if ((requestCode == 0 || requestCode == 1) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanBluetoothDevice(null);
        }
    }

    /**
     * Stops discovery, ends the scan session and unregisters pairReceiver; a null adapter makes
     * cancelDiscovery throw, which is caught so the rest still runs.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {

            InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelScanTimer();
        try {
            if (getActivity() != null)
                getActivity().unregisterReceiver(pairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only touches the adapter if one has been built.
        if (null != availableAdapter)
            availableAdapter.setFlag(true);
    }

    /**
     * Called by Helper on the Timer's thread; while fewer than three ticks have passed and nothing
     * is found it restarts discovery on the UI thread, on the third tick it ends the scan, and
     * above three it does nothing.
     */
    public void stopScanning() {

        Timber.v("Installer Connect Fragemnt Retry count is==" + retryCount);
        Timber.v("Installer Connect Fragemnt availableDeviceList==" + availableDeviceList);

        if (retryCount < 3) {

            // With devices already found this tick does nothing, and the timer keeps running until
            // a teardown path cancels it.
            if (availableDeviceList != null && !availableDeviceList.isEmpty()) {
                Timber.v("in else adding 10 second timer");
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.v("Installer Connect Fragemnt in retry logic " + retryCount);

                        try {
                            // Turns the adapter on in case it was switched off; any failure is
                            // printed and the retry continues.
                            InstallerBluetoothCommunication.getBluetoothAdapter().enable();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Cancelling first lets startDiscovery below begin a fresh discovery
                            // run.
                            InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same cancel behavior as the first scan's progress message, with the
                        // retry text.
                        showProgressMessage(getActivity(), getString(R.string.retryScan), null, getString(R.string.cancel), false, null, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if ((null != InstallerBluetoothCommunication.getBluetoothAdapter()) && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                                        try {
                                            InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
                                            Thread.sleep(500L);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    showAlertDialog(getActivity(), e.getMessage());
                                }
                                cancelScanTimer();
                                dismissProgressMessage(getActivity());
                                Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                            }
                        }, false);

                        Timber.v("Installer connect fragment start discovery");

                        try {
                            InstallerBluetoothCommunication.getBluetoothAdapter().startDiscovery();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // register for broadcasts on BluetoothAdapter state change and when discovery starts or completes
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                        // Registered directly rather than through RegisterReceiver, so
                        // pairReceiver is not re-registered on a retry.
                        getActivity().registerReceiver(discoverDevicesReceiver, intentFilter);
                    }
                });
            }
        } else if (retryCount == 3) {
            Timber.v("Installer Connect fragment in if condition of stop scanning");

            cancelScanTimer();
            try {
                InstallerBluetoothCommunication.getBluetoothAdapter().cancelDiscovery();
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismissProgressMessage(getActivity());
        }
    }

    /**
     * Host callback used by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs on the Timer's background thread; it increments first, so the first tick calls
     * stopScanning with retryCount 1.
     */
    class Helper extends TimerTask {
        public void run() {

            Timber.v("Helper Class in Run method of timer===");
            retryCount++;

            stopScanning();
        }
    }
}
