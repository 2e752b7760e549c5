/*
 * Runs the installer's meter steps over classic Bluetooth: switch the radio on, open the RFCOMM
 * socket, read the serial number and store the connected device on that meter's consumer row, then
 * ask the helper to read the balance. Blocking work runs on new threads, and every result is
 * posted back through mHandler, so progress dismissals and callbacks land on the thread that built
 * the object. getSerialNo and getAccountBalance dereference mCommunication, which exists only for
 * the Bluetooth type.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import timber.log.Timber;

/**
 * The installer screens' meter operations over classic Bluetooth: connect to the chosen device,
 * read its serial number and read the balance, handing the meter frames on to
 * InstallerBluetoothCommunicationHelper.
 */
public class InstallerMeterCommunication {

    private final Activity mActivity;
    private final long mLocalId;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the object must be built
     * on a thread that has one.
     */
    private final Handler mHandler = new Handler();
    private final InstallerBluetoothCommunicationHelper mHelper = new InstallerBluetoothCommunicationHelper();
    private InstallerBluetoothCommunication mCommunication;
    /**
     * An empty string, not null, means no serial; getSerialNo resets it to "" on failure or an
     * all-zero reply.
     */
    private String mMeterSerialNo = "";

    public InstallerMeterCommunication(Activity activity, Enums.CommunicationType communicationType, BluetoothDevice device, long localId) {
        mActivity = activity;
        mLocalId = localId;
        // Only Bluetooth has a channel; other types leave it null.
        if (communicationType == Enums.CommunicationType.Bluetooth) {
            // For other types isConnected stays false, and connectChannel shows the not-in-range
            // alert.
            mCommunication = new InstallerBluetoothCommunication(device);
        }
    }

    public InstallerBluetoothCommunication getCommunication() {
        return mCommunication;
    }

    public boolean isConnected() {
        return mCommunication != null && mCommunication.isConnected();
    }

    /**
     * Switches Bluetooth on if needed, optionally drops stale received bytes, then posts the
     * callback.
     */
    public void initialize(boolean isClearData, Runnable callback) {
        Shared.showProgressMessage(mActivity, mActivity.getString(R.string.progress_initialize_channel));
        if (isClearData) {
            LegacyMeterCommunication.clearBuffer();
        }
        InstallerBluetoothCommunication.async_doCommonOnBluetooth(new Runnable() {
            @Override
            public void run() {
                // The worker thread must not touch views, so dismissal and callback go back
                // through the handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shared.dismissProgressMessage(mActivity);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the socket on a worker thread; the callback runs only when it connected.
     */
    public void connectChannel(Runnable callback) {
        Shared.showProgressMessage(mActivity, mActivity.getString(R.string.connectingFreedom));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null channel counts as a failed connect instead of throwing on the worker
                // thread.
                boolean connected = mCommunication != null && mCommunication.connect();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shared.dismissProgressMessage(mActivity);
                        if (connected) {
                            if (callback != null) {
                                callback.run();
                            }
                        } else {
                            // Every failed connect, including an exception that connect() logged
                            // and swallowed, ends here, and the callback does not run.
                            Shared.showAlertDialog(mActivity, mActivity.getString(R.string.freedomNotInRange));
                        }
                    }
                });
            }
        }).start();
    }

    public String getMeterSerialNo() {
        return mMeterSerialNo;
    }

    /**
     * Reads the serial number on a worker thread and records the device against the consumer of
     * that meter. The callback is posted on every path, so it checks getMeterSerialNo itself.
     */
    public void getSerialNo(Runnable callback) {
        Shared.showProgressMessage(mActivity, mActivity.getString(R.string.gettingSerialNo));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Trimming comes before the zero test. "0000" and "" both match [0]* and
                    // become "", while " 000123 " is kept as "000123".
                    String serialNo = mHelper.getMeterSerialNo(false).trim();
                    mMeterSerialNo = serialNo.matches("[0]*") ? "" : serialNo;
                    if (!mMeterSerialNo.isEmpty()) {
                        // Looks for an existing row for this registration and meter, so reading
                        // the same meter again updates that row; a new row is made only when none
                        // exists.
                        InstallerConsumerInfoTable consumerInfo = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), mMeterSerialNo);
                        if (consumerInfo == null) {
                            consumerInfo = new InstallerConsumerInfoTable();
                            consumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        }
                        // A null mCommunication throws here, and the catch below then clears the
                        // serial.
                        consumerInfo.setConnectedDeviceName(mCommunication.getDevice().getName());
                        consumerInfo.setConnectedDeviceAddress(mCommunication.getDevice().getAddress());
                        consumerInfo.setMeterNo(mMeterSerialNo);
                        AppController.InsertInstallerConsumerInfo(consumerInfo, false);
                    }
                } catch (Exception e) {
                    // Also runs when the serial was read but the database write failed, so the
                    // caller then sees no serial at all.
                    mMeterSerialNo = "";
                    Timber.e(e);
                    Utils.LogException(e);
                }
                // Placed after the try/catch so the callback is posted on success and on failure
                // alike.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Shared.dismissProgressMessage(mActivity);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the balance over the open socket; the helper stores it on the consumer of localId and
     * then closes the link. The callback runs when the helper reports back.
     */
    public void getAccountBalance(String meterNo, long localId, Runnable callback) {
        Timber.v("Account balance of meter %s", meterNo);
        // Passes the localId argument, not the value given to the constructor.
        mHelper.makeConnection(null, null, mCommunication.getDevice().getAddress(), mActivity,
                Enums.CurrentTask.GetAccountBalance.ordinal(), mActivity.getString(R.string.readingBalance),
                data -> {
                    // A null or empty message shows no prompt; otherwise isErrorMessage chooses
                    // the error or the success prompt.
                    if (!Shared.isNullOrEmpty(data.message)) {
                        if (data.isErrorMessage) {
                            Shared.displayErrorPrompt(mActivity, data.message);
                        } else {
                            Shared.displaySuccessPrompt(mActivity, data.message);
                        }
                    }
                    if (callback != null) {
                        // Posted through mHandler so the callback runs on the handler's thread,
                        // whatever thread the helper reports on.
                        mHandler.post(callback);
                    }
                    return null;
                }, true, false, localId);
    }
}
