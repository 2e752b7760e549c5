/*
 * Runs installer meter operations over a Bluetooth link to a bridge device: it reads the meter
 * serial number, reads the ABC data, probes DG support, checks the meter mode, gets the account
 * balance and sends tokens. Most operations call ResetOperationStart first. That method reconnects
 * when there is no live channel, or clears stale bytes, and then runs the next step. sendCommand
 * forwards commands only after putting the device into transparent mode, and it does this again
 * once 60 seconds have passed. Steps are chained through Runnables posted on mHandler and through
 * worker threads. They share flags such as forFirstTimeConnect, isABCReaded, isOperationStart and
 * the static isShouldbeDisconectFreedom, and these flags decide when the link is dropped. Account
 * balance and token commands run against a temporary instance that borrows this instance's Comm
 * and meter number.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ParameterisedTask;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.TaskExecutor;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallerFreedomCommunication implements InstallerMeterOperation {

    private static final boolean IS_CALLBACK_RUNNABLE_IN_THREAD = false;
    /**
     * Static, so it is shared by every instance, including the temporary ones built for account
     * balance and token commands. It is set when a result or a meter-number error calls for
     * disconnection, and the result callbacks read it to decide whether to call disconnect.
     */
    static boolean isShouldbeDisconectFreedom;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that runs the
     * constructor. Runnables posted from worker threads run on that thread.
     */
    Handler mHandler;
    /**
     * Null for non-Bluetooth types and after async_disconnect. Each reconnect through
     * _connectChannel replaces it with a new channel object.
     */
    IBluetoothCommunication Comm;
    Context _context;
    private Object _objDevice;
    /**
     * While true, async_disconnect also turns the Bluetooth adapter off. The serial-number
     * callback clears it before disconnecting, which keeps the adapter on.
     */
    private boolean appSwitchedOnBluetooth = true;
    /**
     * True means the next sendCommand must set transparent mode again and restart the 60 second
     * window measured from START_TIME.
     */
    private boolean isOperationStart = true;
    /**
     * Result of the most recent transparent-mode attempt. sendCommand forwards a command only
     * while this is true.
     */
    private boolean isTransMode = false;
    private Date START_TIME;
    long mLocalId;
    /**
     * An empty string means no meter number is known yet. getABC then fetches the serial number
     * before reading.
     */
    String gl_MeterNo = "";
    /**
     * While true, a new connection runs the ABC pre-action and checkMode, the serial-number
     * callback disconnects afterwards, and isDGABCSupport probes even when a flag is stored.
     * getABC clears it when no meter number is cached.
     */
    boolean forFirstTimeConnect = true;

    //region Constructor
    public InstallerFreedomCommunication(Context context, Enums.CommunicationType communicationType, Object objDevice, long localId) {
        // Exceptions are only logged, so a failure part way through can leave the instance without
        // a handler or channel.
        try {
            CommonInit(context);
            this._objDevice = objDevice;
            mLocalId = localId;
            mHandler = new Handler();
            // Only the Bluetooth type gets a channel. Any other type leaves Comm null, and
            // sendCommand then returns the socketDisconnected text.
            if (communicationType == Enums.CommunicationType.Bluetooth) {
                initBluetoothCommunication();
            } else {
                Comm = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }
    //endregion

    //region Private methods
    private void CommonInit(Context context) {
        _context = context;
    }

    /**
     * Marks a new operation so the next command sets transparent mode again. Without a live
     * channel it reconnects and runs the callback after the connect sequence; otherwise it drops
     * leftover response bytes and posts the callback.
     */
    private void ResetOperationStart(@Nullable Runnable callBack) {
        isOperationStart = true;
        isTransMode = false;
        if (Comm == null || !Comm.isConnected()) {
            _connectChannel(callBack); //Reconnect
        } else {
            Comm.clearResponseBuffer();
            mHandler.post(callBack);
        }
    }

    /**
     * Builds a fresh channel object on the calling thread, then runs the connect sequence on a new
     * worker thread, so the caller returns at once while progress is shown.
     */
    private void _connectChannel(Runnable callback) {
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.connectingFreedom));
            initBluetoothCommunication();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    async_connectChannel(callback);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.dismissProgressMessage(_context);
        }
    }

    /**
     * Chained after Comm.initialize completes. On a first connection it runs the ABC pre-action
     * and then checkMode before the callback; on later connections it posts the callback directly.
     * With gl_MeterNo empty the pre-action only posts its next step.
     */
    private void async_connectChannel(Runnable callback) {
        try {
            initialize(new Runnable() {
                @Override
                public void run() {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            if (forFirstTimeConnect) {
                                checkMode(gl_MeterNo, callback);
                            } else {
                                mHandler.post(callback);
                            }
                        }
                    };

                    if (forFirstTimeConnect) {
                        preActionShouldBeTaken(gl_MeterNo, runnable1);
                    } else {
                        mHandler.post(runnable1);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.dismissProgressMessage(_context);
        }
    }

    /**
     * Runs on a worker thread. It waits 2 s before clearing the buffer, sends the closing command
     * if still connected, waits 1 s, and may turn the adapter off. The finally block always
     * disconnects and nulls Comm, even when an earlier step throws.
     */
    private void async_disconnect() {
        try {
            //region Swipe All Read Data
            isOperationStart = true;
            if (Comm != null) {
                Thread.sleep(2000);
                Comm.clearResponseBuffer();
                if (Comm.isConnected()) {
                    //Application layer MAC
                    String command = "55BB0243";
                    Comm.sendCommand(command);
                    Thread.sleep(1000);
                }
                //endregion
                if (appSwitchedOnBluetooth) {
                    try {
                        if (InstallerBluetoothCommunication.getBluetoothAdapter() != null && InstallerBluetoothCommunication.getBluetoothAdapter().isEnabled()) {
                            InstallerBluetoothCommunication.getBluetoothAdapter().disable();
                        }
                    } catch (Exception ex) {
                        Shared.showToastMsg(_context, ex.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showToastMsg(_context, ex.getMessage());
            Shared.dismissProgressMessage(_context);
        } finally {
            // Comm is nulled only after disconnect returns. If disconnect throws, the old channel
            // object stays in Comm.
            if (Comm != null) {
                try {
                    Comm.disconnect();
                    Comm = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.LogException(ex);
                    Shared.showToastMsg(_context, ex.getMessage());
                    Shared.dismissProgressMessage(_context);
                }
            }
        }
    }

    /**
     * Shows progress and resets the operation, reconnecting when needed, then posts
     * inter_GetMeterNo_callback on the handler.
     */
    private void async_getMeterSerialNo(@Nullable Runnable callback) {
        Shared.showProgressMessage(_context, _context.getString(R.string.gettingSerialNo));
        ResetOperationStart(new Runnable() {
            @Override
            public void run() {
                mHandler.post(inter_GetMeterNo_callback);
            }
        });
    }

    private void initBluetoothCommunication() {
        // The stored device is cast to BluetoothDevice. A ClassCastException is caught here and
        // leaves the previous Comm in place.
        try {
            this.Comm = new InstallerBluetoothCommunication((BluetoothDevice) _objDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }
    //endregion

    //region Pre Action Check
    private void preActionShouldBeTaken(String meterNo, @Nullable Runnable callback) {
        // Same check with no version sync after the read.
        preActionShouldBeTaken(meterNo, false, callback);
    }

    private void preActionShouldBeTaken(String meterNo, boolean isSyncRequire, @Nullable Runnable callback) {
        // Reads ABC at most once per instance along this path. The flag is set before getABC so
        // that calls re-entering through the chain do not read again. With meterNo "" the callback
        // is simply posted.
        if (!meterNo.isEmpty() && !isABCReaded) {
            isABCReaded = true;
            getABC(meterNo, true, isSyncRequire, callback);
        } else {
            if (callback != null)
                mHandler.post(callback);
        }
    }
    //endregion

    //region Initialize
    @Override
    public void initialize(Runnable callback) {
        // Hands the callback to the channel's initialize. If an exception is thrown, the callback
        // runs synchronously on the current thread before progress is dismissed.
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.progress_initialize_channel));
            if (Comm != null)
                Comm.initialize(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null)
                callback.run();
            Shared.dismissProgressMessage(_context);
            Utils.LogException(ex);
        }
    }

    /**
     * Same as the single-argument form, and passes isClearData through to the channel.
     */
    @Override
    public void initialize(boolean isClearData, @Nullable Runnable callback) {
        try {
            Shared.showProgressMessage(_context, _context.getString(R.string.progress_initialize_channel));
            if (Comm != null)
                Comm.initialize(isClearData, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null)
                callback.run();
            Shared.dismissProgressMessage(_context);
            Utils.LogException(ex);
        }
    }
    //endregion

    //region Connect
    @Override
    public void connect(Runnable callback) {
        // Public entry to the same reconnect sequence that ResetOperationStart uses when the link
        // is down.
        _connectChannel(callback);
    }
    //endregion

    //region Disconnect
    @Override
    public void disconnect() {
        // Runs on its own thread because async_disconnect sleeps for about 3 s in total.
        new Thread(new Runnable() {
            @Override
            public void run() {
                async_disconnect();
            }
        }).start();
    }
    //endregion

    //region Get Meter Serial Number
    final ParameterisedTask<Runnable> inter_GetMeterNo_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callBack) {
            // Final step after a serial-number fetch. On a first connection it runs the ABC
            // pre-action before finishing, then disconnects if needed, posts the caller's callback
            // and dismisses progress.
            try {
                Runnable afterPreAction = new Runnable() {
                    @Override
                    public void run() {
                        // appSwitchedOnBluetooth is cleared first, so this disconnect closes the
                        // channel but leaves the adapter on.
                        if (isShouldbeDisconectFreedom || forFirstTimeConnect) {
                            appSwitchedOnBluetooth = false;
                            disconnect();
                        }

                        if (callBack != null) {
                            mHandler.post(callBack);
                        }
                        Shared.dismissProgressMessage(_context);
                    }
                };

                if (forFirstTimeConnect) {
                    preActionShouldBeTaken(gl_MeterNo, afterPreAction);
                } else {
                    afterPreAction.run();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);
            }
        }
    });

    @Override
    public String getMeterSerialNo() {
        // Returns the cached value only and does not query the device.
        return gl_MeterNo;
    }

    @Override
    public void getSerialNo(@Nullable Runnable callback) {
        // The fetch runs on a worker thread, and the callback is handed on as given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                async_getMeterSerialNo(callback);
            }
        }).start();
    }
    //endregion

    //region Get ABC
    boolean isMainABCget = false;
    boolean isAUXABCget = false;
    /**
     * Set by preActionShouldBeTaken. No shown code clears it again, so each instance takes that
     * ABC path once.
     */
    private boolean isABCReaded = false;

    /**
     * If no meter number is cached, the serial number is fetched first and readABC runs
     * afterwards. readABC checks the requested meter number against the cached one. On a match it
     * resets the operation and sends the MacSetup payload. On a mismatch or empty value it shows
     * an error prompt and then ends through inter_getABC_callback with the disconnect flag set.
     */
    @Override
    public void getABC(String meterSerialNo, boolean isRTCCheck, boolean isSyncRequire, @Nullable Runnable callback) {
        final Runnable calBack = new Runnable() {
            @Override
            public void run() {
                try {

                    LinkedHashMap<String, String> payLoad = new LinkedHashMap<>();
                    // The version check against the threshold 20 picks which of the two MacSetup
                    // commands is sent.
                    if (Shared.isFreedomVerMorethen(AppController.GetActiveAppRegistrationID(), meterSerialNo, 20)) {
                        payLoad.put("MacSetup", "E50302AF0D");
                    } else {
                        payLoad.put("MacSetup", "E50302AE0D");
                    }

                    final LinkedHashMap<String, String> finalPayLoad = new LinkedHashMap<>(payLoad);
                    // Given to SendABCCommand as the completion step. It clears the ABC flags,
                    // disconnects if flagged and posts the caller's callback. It then either syncs
                    // the read ABC through updateFreedomVersion or clears the disconnect flag and
                    // dismisses progress.
                    final Runnable callbackInner = new Runnable() {
                        @Override
                        public void run() {
                            isAUXABCget = false;
                            isMainABCget = false;

                            if (isShouldbeDisconectFreedom)
                                disconnect();

                            if (callback != null) {
                                mHandler.post(callback);
                            }

                            // With sync, progress is dismissed only inside tempRunnable, and only
                            // when the disconnect flag is set at that time.
                            if (isSyncRequire) {
                                Runnable tempRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isShouldbeDisconectFreedom) {
                                            AppController.ClearFownloadProgressData(AppController.GetActiveAppRegistrationID());
                                            Shared.dismissProgressMessage(_context);
                                        }
                                    }
                                };
                                AppController.updateFreedomVersion(_context, AppController.GetActiveAppRegistrationID(), meterSerialNo,
                                        Comm.getABC(), tempRunnable, false);
                            } else {
                                isShouldbeDisconectFreedom = false;
                                Shared.dismissProgressMessage(_context);
                            }
                        }
                    };

                    // A Boolean false from SendABCCommand stops the remaining entries, while true
                    // or null moves on. The payload built above holds a single entry.
                    for (Map.Entry<String, String> command : finalPayLoad.entrySet()) {
                        Comm.clearResponseBuffer();
                        Boolean result = false;
                        result = Comm.SendABCCommand(command.getValue(), callbackInner);
                        if (result != null && !result) { //stop on false
                            break;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.LogException(ex);
                }
            }
        };
        final Runnable readABC = new Runnable() {
            @Override
            public void run() {
                // Exact match is required. The trimmed check below only picks the message, so a
                // cached "" or "  " shows meterNoNotFound and any other value shows
                // meterNoMisMatch.
                if (getMeterSerialNo().equals(meterSerialNo)) {
                    ResetOperationStart(calBack);
                } else {
                    final Runnable onMeterNoError = new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the prompt is acknowledged. The ABC read is skipped, and
                            // the shared end step disconnects because the flag is now true.
                            isShouldbeDisconectFreedom = true;
                            mHandler.post(inter_getABC_callback);
                        }
                    };

                    if (getMeterSerialNo().trim().isEmpty()) {
                        Shared.displayErrorPrompt(_context, _context.getString(R.string.meterNoNotFound), onMeterNoError);
                    } else {
                        Shared.displayErrorPrompt(_context, _context.getString(R.string.meterNoMisMatch), onMeterNoError);
                    }
                }
            }
        };

        // Clearing forFirstTimeConnect stops the serial-number callback from running the
        // pre-action again, and clearing the flag keeps that callback from disconnecting before
        // readABC runs.
        if (getMeterSerialNo().isEmpty()) {
            forFirstTimeConnect = false;
            isShouldbeDisconectFreedom = false;
            getSerialNo(readABC);
        } else {
            readABC.run();
        }
    }

    final ParameterisedTask<Runnable> inter_getABC_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callBack) {
            // Shared end step for the meter-number error path: it clears the ABC flags,
            // disconnects when flagged, posts the callback and dismisses progress.
            isAUXABCget = false;
            isMainABCget = false;

            if (isShouldbeDisconectFreedom)
                disconnect();

            if (callBack != null) {
                mHandler.post(callBack);
            }
            Shared.dismissProgressMessage(_context);
        }
    });
    //endregion

    //region Is Device Support DG to send ABC
    @Override
    public boolean isDGABCSupport(String meterNo, @Nullable Runnable callback) {
        // Runs synchronously and blocks the calling thread with sleeps. Each probe attempt waits
        // up to 2 s after the command, and there is a 500 ms pause after saving. The result is
        // returned, and the callback is also posted on every path.
        boolean isSupported = false;
        final InstallerConsumerInfoTable consumerInfoTable = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), meterNo);
        boolean isDGSupportSaved = consumerInfoTable != null && consumerInfoTable.getIsDGSupport() != 0;

        // A probe runs when no nonzero flag is stored or on the first connection. A stored 2 (No)
        // also counts as saved, because only 0 is treated as missing. On the cached path nothing
        // is sent, the stored flag decides the result, and the callback is posted.
        if (!isDGSupportSaved || forFirstTimeConnect) {
            Comm.clearResponseBuffer();
            Shared.showProgressMessage(_context, _context.getString(R.string.getIsAUXSupport));
            //region sync Code
            int isNoFaced = 0; //0 : Unknown, 1 : Yes, 2 : No
            try {
                int i = 0;
                // At most two attempts, stopping early once a "C88" reply is seen.
                while (i < 2 && !isSupported) {
                    //region send command
                    String _commandHex = "E5FF80CD0D";
                    // An empty return means the command was forwarded. A non-empty message, such
                    // as freedomNotReady, skips the buffer check for this attempt.
                    String strMsg = sendCommand(_commandHex);
                    //endregion

                    if (strMsg.isEmpty()) {
                        //region Search Start with Length
                        Thread.sleep(500);
                        int k = 0;
                        // One 500 ms wait, then up to three more 500 ms checks while k runs 0, 1,
                        // 2, giving a worst case of 2 s per attempt.
                        while (!Comm.getResponseBuffer().contains("C88") && k++ < 3) { //refresh Response Buffer untill get response
                            Thread.sleep(500);
                        }
                        if (Comm.getResponseBuffer().contains("C88")) {
                            isSupported = true;
                            isNoFaced = 1;
                        }
                        //endregion
                    }
                    i++;
                }
                // A meter that never replied is recorded as 2, meaning No. That stored value
                // counts as saved, so later calls use it unless this is a first connection.
                if (!isSupported) isNoFaced = 2;

                String strMsg = _context.getString(R.string.unknown);
                if (isNoFaced == 1) strMsg = _context.getString(R.string.yes);
                else if (isNoFaced == 2) strMsg = _context.getString(R.string.no);
                Shared.showProgressMessage(_context, _context.getString(R.string.isAUXSupported) + strMsg);
                // Not reached when an exception is thrown earlier in the try, so nothing is saved
                // in that case.
                AppController.SaveDGSupport(AppController.GetActiveAppRegistrationID(), meterNo, isNoFaced);
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.LogException(ex);
            } finally {
                if (callback != null)
                    mHandler.post(callback);
            }
            //endregion
        } else {
            // A stored 1 gives true and a stored 2 gives false.
            isSupported = consumerInfoTable.getIsDGSupport() == 1;
            if (callback != null)
                mHandler.post(callback);
        }
        return isSupported;
    }
    //endregion

    private boolean sync_setFreedomTransparentMode() {
        // Makes up to three attempts. Each clears the buffer, sends the mode command, waits 1 s
        // and looks for the acknowledgement, so it takes 1 to 3 s. An exception in one attempt
        // only moves on to the next.
        int counter = 0;
        try {
            String tempResponse = "";
            while (counter++ < 3) {
                try {
                    Comm.clearResponseBuffer();
                    String Command = "55BB0144"; //Set to transparent mode
                    Comm.sendCommand(Command);
                    int delayTime = 1000;
                    Thread.sleep(delayTime);

                    if (Comm.getResponseBuffer().contains("55CC0133")) {
                        // Cuts from the first "55CC" through the end of the first "0133". For
                        // "AA55CC0133BB" this gives "55CC0133". If "0133" comes before "55CC",
                        // substring throws and the attempt is retried.
                        tempResponse = Comm.getResponseBuffer().substring(Comm.getResponseBuffer().indexOf("55CC"), Comm.getResponseBuffer().indexOf("0133") + "0133".length());
                        Comm.clearResponseBuffer();
                    }
                    if (tempResponse.equals("55CC0133")) {
                        return true;
                    } else {
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        } return false;
    }

    //region Send Command
    @Override
    public String sendCommand(String command) {
        // Returns "" when the command was forwarded. Otherwise it returns a localized message,
        // which callers such as checkMode and isDGABCSupport treat as not sent.
        String returnValue = "";
        try {
            if (Comm == null) {
                return _context.getString(R.string.socketDisconnected);
            }

            Comm.clearResponseBuffer();
            Date CurrentTime = Utils.getDate();
            if (Comm.isConnected()) {

                // The first command of each operation records START_TIME and sets transparent mode
                // before anything is forwarded.
                if (isOperationStart) {
                    START_TIME = Utils.getDate();
                    isOperationStart = false;
                    //Set Freedom transparent mode
                    isTransMode = sync_setFreedomTransparentMode();
                }

                // START_TIME is refreshed only at an operation start. So once 60000 ms have
                // passed, every later call repeats the mode setup until ResetOperationStart or a
                // failure marks a new start.
                if ((CurrentTime.getTime() - START_TIME.getTime()) >= 60000) {
                    //Set Freedom transparent mode
                    isTransMode = sync_setFreedomTransparentMode();
                }

                if (isTransMode) {
                    if (Comm != null) {
                        Comm.sendCommand(command);
                    }
                } else {
                    // A failed mode setup forces a fresh setup attempt on the next call.
                    isOperationStart = true;
                    if (Comm == null || !Comm.isConnected())
                        returnValue = _context.getString(R.string.socketDisconnected);
                    else
                        returnValue = _context.getString(R.string.freedomNotReady);
                }
            } else {
                isOperationStart = true;
                returnValue = _context.getString(R.string.socketDisconnected);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
        return returnValue;
    }

    /**
     * Runs synchronously. It sends the mode query up to twice and, for each sent query, polls
     * every 600 ms up to 40 times, about 24 s. It stops when the buffer holds the echoed command
     * or a matching E5 frame. Nothing is returned, and the callback is always posted in the
     * finally block.
     */
    @Override
    public void checkMode(String meterNo, @Nullable Runnable callback) {
        //region sync code
        int counter;
        String tempResLen;
        boolean isGetModeCmdResponseCame = false;
        String strMacResponseHead;
        String strMacResponse;
        Shared.showProgressMessage(_context, _context.getString(R.string.getMeterMode));
        Comm.clearResponseBuffer();
        counter = 0;
        try {
            while (counter++ < 2 && !isGetModeCmdResponseCame) {
                try {
                    // A non-empty message means nothing was sent. The next pass tries again,
                    // within the two-attempt limit.
                    if (!sendCommand("E50301AE0D").isEmpty()) {
                        continue;
                    }
                    int ctr = 0;
                    while (!isGetModeCmdResponseCame) {

                        Thread.sleep(600);
                        String responseBuffer = Comm.getResponseBuffer();

                        if (!responseBuffer.isEmpty()) {
                            try {
                                //region MAC to Device Mode command
                                if (responseBuffer.contains("E50301AE0D")) {
                                    isGetModeCmdResponseCame = true;
                                    break;
                                } else {
                                    if (responseBuffer.contains("E5")) {
                                        while (!isGetModeCmdResponseCame) {
                                            if (responseBuffer.lastIndexOf("E5") == -1) break;

                                            tempResLen = "";
                                            // Reads a 10-character frame from the last "E5".
                                            // Characters 2 to 4 are the MAC byte, 4 to 6 the head
                                            // and 8 to 10 the trailer. For example, "E502550A0D"
                                            // gives MAC "02", head "55" and trailer "0D", which is
                                            // accepted.
                                            int index = responseBuffer.lastIndexOf("E5");
                                            if (index >= 0) {
                                                // Fewer than 10 characters after the last "E5" makes
                                                // substring throw. The catch below logs it, and
                                                // polling continues on a fresh buffer copy.
                                                tempResLen = responseBuffer.substring(index, index + 10);
                                                strMacResponseHead = tempResLen.substring(4, 6);
                                                String strlastbyte = "";
                                                try {
                                                    strlastbyte = tempResLen.substring(8).toString();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                if (strlastbyte.equals("0D") && strMacResponseHead.equals("55")) {
                                                    strMacResponse = tempResLen.substring(2, 4);
                                                    if (strMacResponse.equals("02") || strMacResponse.equals("03")) { //Check for MAC 02h OR 03h
                                                        isGetModeCmdResponseCame = true;
                                                        break;
                                                    } else
                                                        responseBuffer = responseBuffer.replace("E5", "");
                                                } else {
                                                    responseBuffer = responseBuffer.replace("E5", "");
                                                }
                                            } else {
                                                responseBuffer = responseBuffer.replace("E5", "");
                                            }
                                        }

                                        if (isGetModeCmdResponseCame) {
                                            break;
                                        }
                                    }
                                }
                                //endregion
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utils.LogException(ex);
                            }
                        }
                        // Caps the wait at 40 polls per sent query.
                        if (++ctr >= 40) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.LogException(ex);
                }
            }
        } finally {
            if (callback != null)
                mHandler.post(callback);
        }
        //endregion
    }
    //endregion

    //region Get Account Balance
    final ParameterisedTask<Runnable> inter_accountBalanceResults_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callBack) {
            // End step for account balance. It disconnects when the command asked for it, then
            // posts the callback and dismisses progress.
            if (isShouldbeDisconectFreedom)
                disconnect();

            if (callBack != null)
                mHandler.post(callBack);
            Shared.dismissProgressMessage(_context);
        }
    });

    /**
     * Chain: ABC pre-action, then ResetOperationStart, then accountBalanceResults. That step runs
     * AccountBalanceCommand against a temporary instance and sets the shared disconnect flag from
     * the response.
     */
    @Override
    public void getAccountBalance(String meterNo, long transactionID, boolean isRTCCheck, @Nullable Runnable callback) {
        final Runnable accountBalanceResults = new Runnable() {
            @Override
            public void run() {
                // The temporary instance builds its own channel object in its constructor. That
                // object is replaced below with this instance's Comm, so the command uses the link
                // that is already open.
                InstallerFreedomCommunication objCockpitFreedomCommDemo = new InstallerFreedomCommunication(_context, Enums.CommunicationType.Bluetooth, InstallerBluetoothCommunication.getBluetoothDevice(), mLocalId);
                LinkedHashMap<String, String> responseData;

                AccountBalanceCommand objAccountBalanceCommand = new AccountBalanceCommand(meterNo, _context, transactionID, isRTCCheck, callback);
                objCockpitFreedomCommDemo.Comm = Comm;
                objCockpitFreedomCommDemo.gl_MeterNo = meterNo;

                responseData = objAccountBalanceCommand.Execute(objCockpitFreedomCommDemo);
                if (responseData != null) {
                    // True only when the key is present and its value parses as true under
                    // Boolean.parseBoolean. A null response also forces a disconnect.
                    isShouldbeDisconectFreedom = responseData.containsKey(Shared.IsFreedomNeedDisconnection) && Boolean.parseBoolean(responseData.get(Shared.IsFreedomNeedDisconnection));
                    mHandler.post(inter_accountBalanceResults_callback);
                } else {
                    isShouldbeDisconectFreedom = true;
                    mHandler.post(inter_accountBalanceResults_callback);
                }
            }
        };

        final Runnable accountBalance = new Runnable() {
            @Override
            public void run() {
                ResetOperationStart(accountBalanceResults);
            }
        };

        try {
            preActionShouldBeTaken(meterNo, accountBalance);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }
    //endregion

    //region Send Token
    String[] multipleToken;
    /**
     * Token-sending state: the split token list, the database row for the transaction (updated
     * when moving to the next token) and a process-status object.
     */
    TokenProcessProperty tokenProcessstatus;
    TokenInfoTable gl_MultiTokenDetail;

    /**
     * Posts the given callback and dismisses the sending progress.
     */
    final ParameterisedTask<Runnable> inter_sendTokenResult_callback = new ParameterisedTask<Runnable>(new TaskExecutor<Runnable>() {
        @Override
        public void execute(Runnable callBack) {
            if (callBack != null)
                mHandler.post(callBack);
            Shared.dismissProgressMessage(_context);
        }
    });

    /**
     * Chain: ABC pre-action, then ResetOperationStart, then showProgress. showProgress loads the
     * transaction row, splits the token string and sends the first token. For example,
     * "111-222;333" becomes "111;222;333" and splits into three tokens, so Multiple mode starts
     * with "111".
     */
    @Override
    public void sendTokens(long transactionID, String meterNo, String tokenString, int tokenIndex, boolean isNeedFirsTime, boolean is6SecondPause, Long customTag, @Nullable Runnable postTokenEntry) {
        Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));
        final Runnable showProgress = new Runnable() {
            @Override
            public void run() {
                try {
                    Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));

                    //region Check Multi Token
                    gl_MultiTokenDetail = AppController.GetDBTokenInfoModelByTransactionNumber(transactionID);
                    tokenProcessstatus = new TokenProcessProperty();
                    multipleToken = tokenString.replaceAll("\\-+", ";").split(";");
                    MultiTokenAcceptCounter = 0;
                    // A string with no separator gives one element, so it is sent whole in Single
                    // mode. Otherwise only element 0 is sent now, with newlines removed.
                    if (multipleToken.length <= 1)
                        subSendSingleToken(transactionID, Enums.SendTokenMode.Single, meterNo, tokenString, tokenIndex, isNeedFirsTime, is6SecondPause, customTag, postTokenEntry);
                    else
                        subSendSingleToken(transactionID, Enums.SendTokenMode.Multiple, meterNo, multipleToken[MultiTokenAcceptCounter].replace("\n", ""), tokenIndex, isNeedFirsTime, is6SecondPause, customTag, postTokenEntry);
                    //endregion
                } catch (Exception exx) {
                    exx.printStackTrace();
                    Utils.LogException(exx);
                    Shared.showProgressMessage(_context, _context.getString(R.string.somethingWrong));
                    Shared.dismissProgressMessage(_context);
                }
            }
        };

        final Runnable tokenSending = new Runnable() {
            @Override
            public void run() {
                ResetOperationStart(showProgress);
            }
        };
        try {
            preActionShouldBeTaken(meterNo, tokenSending);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Index into multipleToken of the token being sent in a multi-token sequence.
     */
    int MultiTokenAcceptCounter = 0;

    /**
     * Sends one token on a new thread through TokenSendResultCommand against a temporary instance,
     * then acts on the result string. Three named results show a message. Any other non-empty
     * result continues a multi-token sequence or finishes. A null or empty result leads to no
     * follow-up. The index argument is narrowed to short.
     */
    final void subSendSingleToken(long transactionID, final Enums.SendTokenMode tokenMode, final String meterSerialNo, final String token, int sendSMSOnly, boolean immediatePost, boolean is6SecondPause, Long customTag, @Nullable final Runnable postTokenEntry) {

        if (tokenMode == Enums.SendTokenMode.Single)
            Shared.showProgressMessage(_context, _context.getString(R.string.sendToken));

        final String inter_token = token.trim();

        new Thread() {
            @Override
            public void run() {

                // Captured when the thread starts, so a disconnect that nulls Comm later does not
                // change the channel this command uses.
                final IBluetoothCommunication inter_Comm = Comm;
                final short inter_SendSMSOnly = (short) sendSMSOnly;
                StringBuilder errorMessage = new StringBuilder();

                String results;

                TokenSendResultCommand objTokenSendResultCommand = new TokenSendResultCommand(meterSerialNo, _context, transactionID, errorMessage, inter_SendSMSOnly, immediatePost, inter_token, customTag);
                if (inter_Comm != null) {
                    InstallerFreedomCommunication objCockpitFreedomCommDemo = new InstallerFreedomCommunication(_context, Enums.CommunicationType.Bluetooth, InstallerBluetoothCommunication.getBluetoothDevice(), mLocalId);
                    objCockpitFreedomCommDemo.Comm = inter_Comm;
                    objCockpitFreedomCommDemo.gl_MeterNo = meterSerialNo;
                    results = objTokenSendResultCommand.Execute(objCockpitFreedomCommDemo);
                } else {
                    // No channel is handled exactly like a Disconnected result.
                    results = "Disconnected";
                }

                if (results != null && !results.isEmpty()) {
                    switch (results) {
                        case "Disconnected":
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    disconnect();
                                    Shared.showToastMsg(_context, "Token was not processed as the communication aborted while processing, try again with re-check meter.");
                                }
                            });
                            break;
                        case "FreedomNotResponding":
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.showToastMsg(_context, _context.getString(R.string.freedomNotResponding));
                                }
                            });
                            break;
                        case "Timeout":
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A timeout also resets pending token states and retry flags
                                    // for the active registration before disconnecting.
                                    AppController.ResetAllTokenPending3and4(AppController.GetActiveAppRegistrationID());
                                    AppController.ResetRetryClickAtAllAppDetailTable(AppController.GetActiveAppRegistrationID());
                                    disconnect();
                                    Shared.showToastMsg(_context, "Token was not processed as the communication aborted while processing, try again with re-check meter.");
                                }
                            });
                            break;
                        default:
                            // Multi-token sequence: after a 1.5 s pause outside debug builds, a
                            // result without the success code resets the counter and disconnects.
                            // After the last token it disconnects. Otherwise it moves on to the
                            // next token.
                            if (tokenMode == Enums.SendTokenMode.Multiple) {
                                if (!Shared.IsDebuggable())
                                    Shared.Sleep(1500);
                                if (!objTokenSendResultCommand.isMDMSuccessCode) {
                                    MultiTokenAcceptCounter = 0;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            disconnect();
                                        }
                                    });
                                } else if (MultiTokenAcceptCounter >= (multipleToken.length - 1)) { //last Token
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            disconnect();
                                        }
                                    });
                                } else {
                                    String strTmpMultiToken = "";
                                    // Joins the tokens after the current one with ';'. With [A, B,
                                    // C] and the counter at 0 this gives "B;C".
                                    for (int i = MultiTokenAcceptCounter + 1; i < multipleToken.length; i++) {
                                        strTmpMultiToken += multipleToken[i];
                                        if (i < multipleToken.length - 1)
                                            strTmpMultiToken += ";";
                                    }

                                    gl_MultiTokenDetail.setMultiTokenNextToken(strTmpMultiToken);
                                    gl_MultiTokenDetail.setTokenStatus(Enums.TokenStatus.SetBusy.getValue());
                                    gl_MultiTokenDetail.setTokenStatusReason(Enums.TokenStatusReason.Multiple_Keys_Pending);
                                    gl_MultiTokenDetail.setRetryCount(0);
                                    gl_MultiTokenDetail.setDateFlag((short) 0);

                                    MultiTokenAcceptCounter++;
                                    if (!Shared.IsDebuggable())
                                        Shared.Sleep(1500);
                                    else
                                        Shared.Sleep(100);
                                    // The next token goes through the whole sendTokens path again,
                                    // including the pre-action check and an operation reset.
                                    sendTokens(gl_MultiTokenDetail.getTransactionNumber(), meterSerialNo, multipleToken[MultiTokenAcceptCounter], inter_SendSMSOnly, immediatePost, is6SecondPause, customTag, postTokenEntry);
                                }
                            } else {
                                // In Single mode a supplied postTokenEntry is posted and the link
                                // stays open. Without one, the channel is closed.
                                if (postTokenEntry != null) {
                                    mHandler.post(postTokenEntry);
                                    return;
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disconnect();
                                    }
                                });
                            }
                            break;
                    }
                }
            }
        }.start();
    }
    //endregion

    //region Utils
    final void updateRechargeInfo(long transactionID, Enums.TokenTransactionStatus tokenTransactionStatus, String statusMessage, boolean isSilent, Long customTag, UtrnRejectionDTO utrnRejectionDTO) {
        // Records the result with the original status message, which may be blank. When not
        // silent, it shows a message: the status name if the message is blank, or the
        // rejection-reason description when a reason is given.
        try {
            String tostMsg = statusMessage;
            if (statusMessage.trim().equals("")) {
                tostMsg = tokenTransactionStatus.toString();
            }
            AppController.InsertInstallerRechargeInfo(transactionID, tokenTransactionStatus, statusMessage, customTag, 0, "", utrnRejectionDTO);
            if (!isSilent) {
                if (utrnRejectionDTO != null && utrnRejectionDTO.UtrnRejectionReason != null)
                    tostMsg = Shared.getDescriptionByEnum(_context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionDTO.UtrnRejectionReason.name());
                Shared.showToastMsg(_context, tostMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * May return null after a disconnect, or when the instance was not created for Bluetooth.
     */
    @Override
    public IBluetoothCommunication getCommunication() {
        return Comm;
    }
    //endregion
}
