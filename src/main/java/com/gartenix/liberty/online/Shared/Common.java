package com.gartenix.liberty.online.Shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.common.Enums.CurrentTask;
import com.ixrinia.liberty.online.common.Enums.ResultState;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Fragment.PairConnectFragment;
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.ixrinia.liberty.online.SumoProgram;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.gartenix.liberty.online.Activity.DateTimeChangeActivity;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import javax.annotation.Nullable;
import org.json.JSONException;

/**
 * Holds the state of one Bluetooth or network job at a time: most fields are overwritten by each
 * entry method, so two jobs running on one instance would share them. The adapter, socket, device,
 * E5ReasonCode, showDeregMsg, appSwitchedOnBluetooth and tokenArrayIndex1 are static, so they are
 * shared even across separate instances, such as the new Common() handed to
 * Shared.checkMigrationStatus.
 */
public class Common {

    /**
     * Re-created right before each decrypt or encrypt block below instead of once per instance, so
     * it stays null until one of those paths has run.
     */
    Encryption encryption;

    /**
     * Set by makeConnection: true when that call had to turn the adapter on itself.
     * disconnectFreedom and several failure paths test it and turn Bluetooth off again only in
     * that case, so an adapter the user had switched on stays on there.
     */
    private static boolean appSwitchedOnBluetooth;
    /**
     * Source of strings, dialogs and toasts. Most entry methods overwrite it with the context they
     * receive, so results appear on the screen of the last caller, and accountBalanceCallback
     * casts it to Activity.
     */
    public Context globalContext;
    /**
     * Handler() with no arguments binds to the Looper of the thread that loads the class, so that
     * thread needs a Looper, or class loading throws. Every Common instance posts to this one
     * handler: worker threads post their result runnables here so those runnables run on that
     * thread. Because completionCallback touches the dialog, that thread has to be the main thread.
     */
    static final Handler mainHandler = new Handler();
    /**
     * Static and shared by every instance: makeConnection and doCommonOnBluetooth set the adapter,
     * connectDevice replaces the socket, and every meter read and token send below writes to that
     * one socket.
     */
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothSocket bluetoothSocket;

    /**
     * Non-null means the token in flight is a reissued one; the send and result paths choose
     * between updating this record and the recharge record by that test. makeConnection replaces
     * it for every task except RetryToken, which keeps the one from the interrupted attempt.
     */
    private IxriniaReissueTable reissueTable;
    /**
     * Static; set by deregisterApp and read by deregisterResults to choose between the confirming
     * dialog with a full wipe and the toast with a partial one.
     */
    private static boolean showDeregMsg;
    /**
     * Reused for every parsed server reply. Each result Runnable first sets it to an empty object,
     * so a reply that fails to parse reads back "" from optString and falls into the error
     * branches.
     */
    private JSONObject jsonObject;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Last HTTP connection opened by deregisterApp, updateService or sendABCToBackEnd; the
     * matching result Runnable disconnects it after reading the reply.
     */
    private HttpURLConnection urlConnection;
    FileNames fileNames = new FileNames();
    FileOperation fileOperation;
    /**
     * Stored code rows of one type, reloaded from the database before each comparison so the check
     * sees rows saved by earlier steps.
     */
    private List<IxriniaMeterReadingCodeTable> meterReadingCodeDataList;
    private IxriniaMeterReadingCodeTable meterReadingCodeTable;
    /**
     * Month keys in "MMM-yyyy" form for the stored main codes, and below for the auxiliary ones,
     * filled in bluetoothStartRunnable. Entries are appended and never cleared, so a reused
     * instance keeps older entries; the contains checks are not affected by repeats.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    /**
     * Current month as getABCDBDateString formats it, compared with monthList and DG_monthList to
     * decide whether this month's code still has to be read from the meter.
     */
    private String abcMonthYear = "";
    /**
     * Code last handed to sendABCToBackEnd; sendABCToBackendResult uses it to find the stored row
     * to mark as synced or to annotate with the failure reason.
     */
    private String ABCToSend = "";
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    /**
     * Rejection text of the last token send. The result callbacks match it by exact text, so the
     * fixed messages in returnReasonString and the compared strings must stay identical. It is
     * cleared after each handled rejection.
     */
    private String E5ReasonString  = "";
    /**
     * Static raw reason byte of the last rejection, as hexToDecimal read it from the verdict
     * reply; reset to 0 with the reason text.
     */
    private static int E5ReasonCode;
    /**
     * meterAccountBalance holds the hex digits the meter returned in getAccountBalance, empty when
     * no frame passed its check; bluetoothDeviceAddr is the address given to makeConnection,
     * matched by getBluetoothDeviceFromAddress.
     */
    private String meterAccountBalance = "", bluetoothDeviceAddr = "";
    IxriniaCustomerInfoTable customerInfoTable;
    /**
     * Amount of the token just accepted, copied from its stored record so accountBalanceCallback
     * can name it in the accepted message.
     */
    private String tokenBeingSentAmount = "";
    /**
     * Outcome of the last token send, written on the worker thread and read by the result Runnable
     * it posts; NO_RESULT at the start of every send.
     */
    private ResultState final_status = ResultState.NO_RESULT;
    /**
     * Shared progress dialog, created by makeConnection, deregisterApp, or sendABCToBackEnd for
     * GetABC, then retitled, shown and dismissed along the chain. Paths that call setMessage or
     * show on it rely on one of those creators having run first.
     */
    public ProgressDialog mProgressDlg;
    /**
     * Record written when a multi-part send ends: the recharge record itself, or for a reissue a
     * new recharge record filled from the reissue row by splitAndSendMultipleTokens.
     */
    private IxriniaRechargeInfoTable rechargeInfoTable3;
    private Bitmap bitmap;
    /**
     * Current task, mostly a CurrentTask ordinal set by each entry method. Two plain values are
     * also tested: 10 makes accountBalanceCallback show the token-accepted message, and 6 makes
     * appLaunchRunnable open the registration page.
     */
    private int toDoFlag = 100;
    /**
     * Result of the last auxiliary code read, copied from finalCode just before getDGABCResult is
     * posted.
     */
    private String DG_FinalCode = "";
    private String lineReached = "";
    /**
     * Hex data gathered frame by frame in getABC, reset at each attempt, before ReverseByteWise
     * turns it into finalCode.
     */
    private String ABCCode = "";
    /**
     * Last code read by getABC, or the fixed no-code text when the read was incomplete or all
     * zeros; getABCResult treats both that text and "" as nothing to store.
     */
    private String finalCode = "";
    /**
     * Raw body of the last HTTP reply, with its lines joined without separators; the result
     * Runnables treat "" as no reply from the server.
     */
    private String response = "";
    /**
     * Authorization header and base URL used only by updateService; the other requests take
     * MainActivity.base64EncodedCredentials and MainActivity.decryptedServerUrl.
     */
    private String base64EncodedCredentials = "";
    private String serverURL = "";

    /**
     * Set when a main or auxiliary code read is started or a code is found; getABCResult checks
     * both flags before telling a GetABC user that no code was generated.
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;

    /**
     * Accept or reject verdict taken from the meter's last reply, reset to NO_RESULT once a
     * callback has handled it, so a send that got neither leaves it at NO_RESULT.
     */
    private ResultState tokenState = ResultState.NO_RESULT;
    /**
     * Token text most recently passed to a send method; completionCallback looks up its stored
     * record to get the amount for the accepted message.
     */
    private String commfailToken;
    /**
     * Task that was sending before a RetryToken reconnect. The retry sends the recharge token when
     * this is Offline or Online and the reissued token otherwise; it is -1 until a retry is first
     * set up.
     */
    private int modeOfSendingToken = -1;
    /**
     * Counts token rejections in a row during a multi-token send. Only duplicate or authenticator
     * rejections count, and it is reset to 0 after each accepted part.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * Set once any auxiliary code frame passes its CRC check; getABC turns it into SUPPORTED when
     * DG support is still unknown. Nothing in this class sets it back to false.
     */
    private boolean auxABCSupported = false;
    /**
     * Whether the last getABC call read the main code; getMainABC returns at once when it is true,
     * so the main read follows the auxiliary one only once.
     */
    private boolean isForMain = false;
    /**
     * Serial read from the meter in this session, empty until getMeterSerialNo returns something;
     * compared with the customer record and with Offline token records.
     */
    public String meterSerialNo = "";
    /**
     * True for a manual upload; sendABCToBackendResult then does not look up or mark a stored code
     * row on success.
     */
    private boolean _isManualABC = false;

    /* Multiple token collection*/
    private String[] multipleToken1;
    /**
     * Static, so the position in the current multi-token array is shared by every Common instance.
     * It points at the part of multipleToken1 being sent. When it equals multipleToken1.length,
     * every part has been handled.
     */
    private static int tokenArrayIndex1;
    /**
     * Recharge record being sent for Offline, Online and RetryToken tasks; its status, send time,
     * mode and part counter are updated as the send goes on.
     */
    private IxriniaRechargeInfoTable rechargeInfoTableItem;
    private final String allZerosRegex = "[0]+";

    /**
     * The context comes from SumoProgram.getContext(). The dialogs and the Activity cast in the
     * balance callback depend on what it returns.
     */
    public Common() {
        globalContext = SumoProgram.getContext();
        fileOperation = new FileOperation(globalContext);
    }

    /**
     * Uses the given context for strings, dialogs and the Activity cast instead of the one
     * SumoProgram returns.
     */
    public Common(Context context) {
        globalContext = context;
        fileOperation = new FileOperation(globalContext);
    }

    /**
     * Result step of sendSingleToken, run on the main thread. COMMS_FAIL closes the socket and
     * stops; TOKEN_NOT_SUCCESSFUL shows the reason and may remove the sent tokens;
     * TOKEN_SUCCESSFUL reads the balance after a delay, leaving the socket open for that read;
     * WAIT reports the meter not ready. Any other state either starts a RetryToken reconnect, when
     * the meter's reply queue holds the marker tested below, or reports that the token could not
     * be sent.
     */
    final Runnable completionCallback = new Runnable() {
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
                    try {
                        // Streams are closed before the socket. The IOException catch covers only
                        // these closes, so the alert and the dismiss after it still run when
                        // closing fails.
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null)
                            tmpIn.close();
                        if (tmpOut != null)
                            tmpOut.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;

                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {

                    // An empty reason means no recognised rejection text came back, so the generic
                    // no-communication message is shown instead.
                    if (E5ReasonString.equals(""))
                        showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
                    else
                        showAlertDialog(E5ReasonString, globalContext);

                    try {
                        // disconnectFreedom sleeps two seconds on this thread before it sends its
                        // command and closes the link.
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        // Which rejections clear the pending tokens depends on the task: Offline
                        // clears them on a duplicate, authenticator or generic rejection,
                        // RetryToken only on a duplicate or authenticator rejection of a recharge
                        // token. Any other reason leaves them pending.
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            if (E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                    || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")
                                    || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {
                                RechargeFragment.getInstance().removeSentTokens();
                            }
                        } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                            if ((E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                    || E5ReasonString.equals("Token(s) rejected due to authenticator failure."))
                                    && reissueTable == null) {
                                RechargeFragment.getInstance().removeSentTokens();
                            }
                        }
                    } catch (Exception ex) {
                        mProgressDlg.dismiss();
                        ex.printStackTrace();
                    }
                    try {
                        mProgressDlg.dismiss();
                    } catch (Exception ex) {
                        mProgressDlg.dismiss();
                        ex.printStackTrace();
                    }
                    // Resets the reason for the next send; E5ReasonCode is static, so this also
                    // clears it for every other instance.
                    tokenState = ResultState.NO_RESULT;
                    E5ReasonCode = 0;
                    E5ReasonString = "";
                }
                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    encryption = new Encryption();
                    tokenState = ResultState.NO_RESULT;
                    try {
                        // Offline tokens leave the pending list once accepted; the other tasks
                        // already had their record marked accepted by sendSingleToken's worker.
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            RechargeFragment.getInstance().removeSentTokens();
                        }
                        // commfailToken is the exact token text that was sent, so this finds its
                        // stored record for the amount. A missing record throws here, and the
                        // catch dismisses the dialog without a balance read.
                        IxriniaRechargeInfoTable rechargeInfoTable2 = DBHelper.GetIxriniaRechargeInfoModelByToken(commfailToken);
                        tokenBeingSentAmount = rechargeInfoTable2.getAmount();
                        // Waits three seconds before asking for the balance, without blocking
                        // the thread that runs this callback.
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                // 10 is the value accountBalanceCallback tests to show the
                                // accepted message with tokenBeingSentAmount instead of a plain
                                // balance toast.
                                getAccountBalance(globalContext, 10);
                            }
                        }, 3000);
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                }
                // Tested after the chain above rather than in it, so after a handled success or
                // rejection this block is skipped; COMMS_FAIL never reaches it because of the
                // return.
                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                } else if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // mQueue is static and cleared at the start of each send, so it holds only
                    // what the meter sent during this attempt. When it contains this marker the
                    // token is resent over a fresh connection instead of failing.
                    if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
                        disconnectFreedom();
                        try {
                            // Keeps the original task across retries, so a second retry does not
                            // overwrite it with RetryToken and still picks the right token.
                            if (toDoFlag != CurrentTask.RetryToken.ordinal())
                                modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                            // Null records are passed on purpose: makeConnection keeps
                            // rechargeInfoTableItem and reissueTable for RetryToken. The device
                            // comes from the stored pair-connect address.
                            makeConnection(null, null, pairConnectInfoTable.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = ResultState.NO_RESULT;
                        showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                        disconnectFreedom();
                    }
                }
            } catch (Exception ex) {
                mProgressDlg.dismiss();
                ex.printStackTrace();
            }
        }
    };

    /**
     * Posted by connectDevice once the connect attempt has ended, whether it worked or not. On the
     * main thread it checks the adapter and socket, then hands the slow meter setup to a worker,
     * which posts runnable1 back to the main thread with the result. Any exception shows a generic
     * message and turns Bluetooth off, whoever had turned it on.
     */
    final Runnable bluetoothStartRunnable = new Runnable() {
        public void run() {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    // isConnected is false when the connect call in connectDevice failed, which
                    // leads to the not-in-range message below.
                    if (bluetoothSocket.isConnected()) {
                        // One-element array so the worker can pass its transparent-mode result to
                        // runnable1; runnable1 is posted only after the write, so it sees the
                        // result.
                        final boolean[] allOK = new boolean[1];

                        // Main-thread half of the setup: checks the serial the worker read against
                        // the customer record, loads the stored code months, and when transparent
                        // mode was reached either starts a code read for a missing month or goes
                        // straight to the task.
                        final Runnable runnable1 = new Runnable() {
                            public void run() {
                                int userFeatureFlag = Integer.parseInt(customerInfoTable.getFeatureFlag());
                                // Registered users need a serial; a non-registered user with an
                                // empty serial goes on, and the serial comparison below is skipped
                                // for such a user.
                                if (meterSerialNo.isEmpty() && userFeatureFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                } else {
                                    encryption = new Encryption();
                                    // For a registered user the test comes down to a
                                    // case-insensitive mismatch between the decrypted stored meter
                                    // number and the serial just read; a non-registered user never
                                    // enters this branch.
                                    if ((userFeatureFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) && ((userFeatureFlag == Enumerators.FeatureFlag.NonRegisteredUser.getValue())
                                            || (!encryption.decrypt(customerInfoTable.getMeterNumber()).equalsIgnoreCase(meterSerialNo)))) {
                                        if (!meterSerialNo.isEmpty()) {
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatched), globalContext);
                                        } else {
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                        }
                                        mProgressDlg.dismiss();
                                        disableChannel();
                                    } else {
                                        // Code type 0 holds main codes and type 1 auxiliary ones,
                                        // the same types getABCResult and getDGABCResult store.
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                                        abcMonthYear = getABCDBDateString();
                                        boolean hasToSendGetAccountBalance = true;

                                        // Stored months are saved as full timestamps by
                                        // abc_getDBDateString and reduced here to "MMM-yyyy" so
                                        // they compare with abcMonthYear.
                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);
                                            monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeTable1.getMonth()));
                                        }

                                        // Auxiliary months are loaded when DG support is SUPPORTED
                                        // or still unknown, since only NOT_SUPPORTED is excluded.
                                        if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<IxriniaMeterReadingCodeTable> DG_meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                                            for (int i = 0; i < DG_meterReadingCodeDataList.size(); i++) {
                                                IxriniaMeterReadingCodeTable meterReadingCodeTable1 = DG_meterReadingCodeDataList.get(i);
                                                DG_monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeTable1.getMonth()));
                                            }
                                        }

                                        // allOK is the result of sendFreedomInTransparentMode on
                                        // the worker; without it the meter was not reached and the
                                        // session is closed in the else branch.
                                        if (allOK[0]) {
                                            LegacyMeterCommunication.mBrokenPipe = false;

                                            // A code read starts here only for a nonzero task and
                                            // only when this month's code is missing. The
                                            // auxiliary code is checked first; its result Runnable
                                            // then calls getMainABC, which reads the main code if
                                            // that is missing too. Starting a read clears
                                            // hasToSendGetAccountBalance, so the task continues
                                            // from the read's result Runnable instead of from the
                                            // block below.
                                            if (toDoFlag != 0) {
                                                if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        hasToSendGetAccountBalance = false;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        hasToSendGetAccountBalance = false;
                                                        getABC(globalContext, toDoFlag, true);
                                                    }
                                                } else {
                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        hasToSendGetAccountBalance = false;
                                                        getABC(globalContext, toDoFlag, true);
                                                    }
                                                }
                                            }

                                            // Reached only when no code read was started above.
                                            // For GetABC it reads a missing code or, with both
                                            // months stored, closes the link and the dialog; every
                                            // other task starts directly.
                                            if (hasToSendGetAccountBalance) {
                                                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                                    if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                        if (!DG_monthList.contains(abcMonthYear)) {
                                                            isAuxABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, false);
                                                        } else if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            disconnectFreedom();
                                                            mProgressDlg.dismiss();
                                                        }
                                                    } else {
                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            disconnectFreedom();
                                                            mProgressDlg.dismiss();
                                                        }
                                                    }
                                                } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                                                    getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                                                } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                                                    // Offline tokens are sent only when the record's
                                                    // meter serial equals the serial just read; a
                                                    // mismatch or an empty serial shows a message,
                                                    // dismisses the dialog and turns Bluetooth off.
                                                    if (!meterSerialNo.isEmpty()) {
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            // A token holding the 30-dash separator has several
                                                            // parts, laid out as FormatTokenStr builds them, and
                                                            // is sent part by part through
                                                            // sendMultipleResultCallback.
                                                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                            }
                                                        } else {
                                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                                                            mProgressDlg.dismiss();
                                                            disableChannel();
                                                        }
                                                    } else {
                                                        showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                                        mProgressDlg.dismiss();
                                                        disableChannel();
                                                    }
                                                } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                                                    // Online tokens are sent without the serial
                                                    // comparison applied to Offline ones.
                                                    if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                                    if (reissueTable.getReissuedToken().contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                                                    // A retry resends whichever token the interrupted
                                                    // attempt was sending, chosen by the task saved in
                                                    // modeOfSendingToken.
                                                    String token;
                                                    if (modeOfSendingToken == CurrentTask.Offline.ordinal() || modeOfSendingToken == CurrentTask.Online.ordinal()) {
                                                        token = rechargeInfoTableItem.getToken();
                                                    } else {
                                                        token = reissueTable.getReissuedToken();
                                                    }
                                                    if (token.contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(token, globalContext);
                                                    } else {
                                                        sendSingleToken(token, globalContext);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Transparent mode was not reached. Bluetooth is
                                            // turned off only if this app turned it on, and the
                                            // socket is closed unless the task is RetryToken.
                                            try {
                                                if (appSwitchedOnBluetooth)
                                                    disableChannel();
                                                showAlertDialog(globalContext.getString(R.string.freedomNotReady), globalContext);
                                                if (toDoFlag != CurrentTask.RetryToken.ordinal()) {
                                                    InputStream tmpIn = bluetoothSocket.getInputStream();
                                                    OutputStream tmpOut = bluetoothSocket.getOutputStream();
                                                    if (tmpIn != null)
                                                        tmpIn.close();
                                                    if (tmpOut != null)
                                                        tmpOut.close();
                                                    if (bluetoothSocket != null)
                                                        bluetoothSocket.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                mProgressDlg.dismiss();
                                            }
                                        }
                                    }
                                }
                            }
                        };

                        // Worker half: these calls block on meter replies, up to about 20 seconds
                        // per transparent-mode attempt, so they run off the main thread.
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                allOK[0] = sendFreedomInTransparentMode();
                                // The serial is read for registered users, and for Offline sends
                                // whatever the user type, because an Offline send compares it with
                                // the token record.
                                if (Integer.parseInt(customerInfoTable.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue() ||
                                        toDoFlag == CurrentTask.Offline.ordinal()) {
                                    meterSerialNo = getMeterSerialNo(true);
                                }
                                // runnable1 continues on the main thread with allOK and
                                // meterSerialNo already set.
                                mainHandler.post(runnable1);
                            }
                        };
                        new Thread(runnable).start();
                    } else {
                        // The connect in connectDevice failed; disableChannel turns Bluetooth off
                        // here even when the user had it on.
                        disableChannel();
                        showAlertDialog(globalContext.getString(R.string.freedomNotInRange), globalContext);
                        mProgressDlg.dismiss();
                    }
                } else {
                    // The adapter is off; it is disabled again only when this app had enabled it,
                    // then the user is asked to enable Bluetooth.
                    if (appSwitchedOnBluetooth)
                        disableChannel();
                    mProgressDlg.dismiss();
                    showAlertDialog(globalContext.getString(R.string.enableBluetooth), globalContext);
                }
            } catch (Exception ex) {
                showAlertDialog("Something went wrong! Please try again.",globalContext);
                bluetoothAdapter.disable();
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Result step of getAccountBalance, run on the main thread. It converts the balance read, or
     * falls back to the last stored one, saves it with a timestamp, refreshes the home screen,
     * reports it, and closes the link from a worker.
     */
    final Runnable accountBalanceCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                // mBrokenPipe is a static flag of LegacyMeterCommunication cleared before each
                // read; when it is set, the socket is closed and the disconnected message shown
                // instead of a balance.
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null)
                            tmpIn.close();
                        if (tmpOut != null)
                            tmpOut.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    String balanceToDisplay;
                    try {
                        customerInfoTable = DBHelper.GetDBCostumerModel();
                        encryption = new Encryption();

                        // The balance is read as hex and divided by the decrypted currency
                        // multiplier: "000003E8" is 1000, and with a multiplier of 100 the shown
                        // balance is 10.0. intValue keeps the low 32 bits, so "FFFFFFFF" becomes
                        // -1 before the division.
                        if (!meterAccountBalance.trim().equals("")) {
                            float acctBalance = (Long.valueOf(meterAccountBalance, 16).intValue()) / Float.valueOf((encryption.decrypt(customerInfoTable.getCurrencyMultiplier())));
                            balanceToDisplay = String.valueOf(acctBalance);
                            // Stored as "<balance>#<time>", the shape the fallback branch below
                            // splits on '#'.
                            String s = balanceToDisplay + "#" + getDBDateString();
                            customerInfoTable.setAccountBalance(s);
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                        } else {
                            // Nothing valid was read, so the part of the stored value before '#'
                            // is shown instead of a fresh reading.
                            String[] s = Utility.nullToReplaceString(customerInfoTable.getAccountBalance()).split("#");
                            if (s != null && s.length > 0) {
                                balanceToDisplay = s[0];
                            } else
                                balanceToDisplay = "";
                        }

                        HomescreenFragment.getInstance().displayAccountBalance();
                        // 10 is set only by the success paths of the token callbacks, so this
                        // branch reports the accepted amount; "%1.2f" shows 10.0 as "10.00".
                        if (toDoFlag == 10) {
                            if (!balanceToDisplay.trim().equals("")) {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balanceToDisplay)), globalContext);
                            } else {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully.", globalContext);
                            }
                        } else if (!balanceToDisplay.trim().equals("")) {
                            toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + Float.valueOf(balanceToDisplay), globalContext);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // disconnectFreedom sleeps two seconds, so it runs on a new thread while the
                    // dialog is dismissed and the screen changed on the UI thread; globalContext
                    // must be an Activity for the cast.
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                ((Activity) globalContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mProgressDlg.dismiss();
                                        // ConnectDevice ends on the home screen once the balance
                                        // has been shown.
                                        if (toDoFlag == CurrentTask.ConnectDevice.ordinal())
                                            PairConnectFragment.getInstance().callHomeScreenFragment();
                                    }
                                });
                                disconnectFreedom();
                            }
                        }).start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Result step of a main code read, run on the main thread. It stores a new code once, then for
     * GetABC closes the session and refreshes the code list, and for other tasks uploads the code
     * when it can and moves on to the task itself.
     */
    private final Runnable getABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null)
                            tmpIn.close();
                        if (tmpOut != null)
                            tmpOut.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    // getABC leaves the fixed no-code text in finalCode when no complete nonzero
                    // code arrived; that text and "" both mean there is nothing to store.
                    if (finalCode.equals("") || finalCode.equals("No ABC generated for this month.")) {
                        if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                            // With auxiliary support the no-code message appears only when neither
                            // read was flagged; without it, an empty main read alone shows it.
                            if (customerInfoTable.getIsDGSupport() == Enumerators.DgSupport.SUPPORTED.getValue()) {
                                if (!isMainABCCodeFound && !isAuxABCCodeFound)
                                    showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                            } else
                                showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                        }
                    } else {
                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();
                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                        meterReadingCodeTable = new IxriniaMeterReadingCodeTable();

                        // With no stored main codes, the new one is saved directly. Otherwise it is
                        // saved once, only when no stored row holds it. A matching row raises the
                        // already-sent notice when its status is 1 during GetABC.
                        if (meterReadingCodeDataList.isEmpty()) {
                            meterReadingCodeTable.setAbcToken(finalCode);
                            // The stored month is the full "yyyy-MM-dd HH:mm:ss" time, which
                            // retriveMonthYearFromABCMonth later reduces to "MMM-yyyy" for
                            // comparison.
                            meterReadingCodeTable.setMonth(abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            // Status 0 marks the code as not yet synced; sendABCToBackendResult
                            // sets 1 once the server accepts it.
                            meterReadingCodeTable.setStatus(0);
                            meterReadingCodeTable.setCodeType(0);

                            if (!meterSerialNo.isEmpty())
                                meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                        } else {
                            boolean alreadyStored = false;
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);

                                if (meterReadingCodeTable1.getAbcToken().equals(finalCode)) {
                                    alreadyStored = true;
                                    if (meterReadingCodeTable1.getStatus() == 1 && toDoFlag == CurrentTask.GetABC.ordinal())
                                        showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                }
                            }
                            if (!alreadyStored) {
                                meterReadingCodeTable.setAbcToken(finalCode);
                                meterReadingCodeTable.setMonth(abc_getDBDateString());
                                meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                meterReadingCodeTable.setStatus(0);
                                meterReadingCodeTable.setCodeType(0);

                                if (!meterSerialNo.isEmpty())
                                    meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                                DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                            }
                        }
                    }

                    // For GetABC the session ends right after the main read and the code list is
                    // rebuilt from the database.
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        ABCFragment.getInstance().setupList();
                    } else {
                        // Codes go to the backend only with a network and a feature flag of "1" or
                        // "2". These are the two values appLaunchRunnable stores when the
                        // server returns customer data.
                        if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                            if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month."))
                                sendABCToBackEnd(finalCode, globalContext, toDoFlag);
                        }
                        // Tasks not listed below, RetryToken among them, start nothing more from
                        // this Runnable.
                        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
                        } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                        } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            if (!meterSerialNo.isEmpty()) {
                                if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                    if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                    } else {
                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                    }
                                } else {
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                }
                            } else {
                                showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                mProgressDlg.dismiss();
                                disableChannel();
                            }
                        } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            } else {
                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            }
                        } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                            if (reissueTable.getReissuedToken().contains("------------------------------")) {
                                splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                            } else {
                                sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Result step of an auxiliary code read, run on the main thread. It stores a new code as type
     * 1 with the same once-only rule as getABCResult and uploads it for tasks other than GetABC.
     * getMainABC is called after the try, so even a failure here moves on to the main code or the
     * task.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                //Aux Purpose starts
                if (DG_FinalCode.equals("") || DG_FinalCode.equals("No ABC generated for this month.")) {
                    // For GetABC an empty read clears isAuxABCCodeFound, which
                    // bluetoothStartRunnable set when it started the read, so getABCResult can
                    // still show the no-code message if the main read is empty too.
                    if (toDoFlag == CurrentTask.GetABC.ordinal())
                        isAuxABCCodeFound = false;
                } else {
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();
                    meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                    meterReadingCodeTable = new IxriniaMeterReadingCodeTable();

                    if (meterReadingCodeDataList.isEmpty()) {
                        meterReadingCodeTable.setAbcToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setStatus(0);
                        meterReadingCodeTable.setCodeType(1);

                        if (!meterSerialNo.isEmpty())
                            meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                        DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                    } else {
                        boolean alreadyStored = false;
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);

                            if (meterReadingCodeTable1.getAbcToken().equals(DG_FinalCode)) {
                                alreadyStored = true;
                                if (meterReadingCodeTable1.getStatus() == 1 && toDoFlag == CurrentTask.GetABC.ordinal())
                                    showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                            }
                        }
                        if (!alreadyStored) {
                            meterReadingCodeTable.setAbcToken(DG_FinalCode);
                            meterReadingCodeTable.setMonth(abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setStatus(0);
                            meterReadingCodeTable.setCodeType(1);

                            if (!meterSerialNo.isEmpty())
                                meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                        }
                    }
                }
                //Aux Purpose ends

                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                    // Unlike getABCResult this does not close the link, because getMainABC runs
                    // next and may still read the main code.
                    ABCFragment.getInstance().setupList();
                } else {
                    // Same upload rule as for main codes: a network and a feature flag of "1" or
                    // "2".
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                        if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month."))
                            sendABCToBackEnd(DG_FinalCode, globalContext, toDoFlag);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getMainABC();
        }
    };

    /**
     * Handles the backend reply to an uploaded code and records its sync status. Posted to the
     * main thread once the ABC transaction request has finished.
     */
    private final Runnable sendABCToBackendResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // checkMigrationStatus is given a fresh Common. When it returns true this Runnable
                // only dismisses the dialog and stops, so the code stays unsynced and the GetABC
                // list is not reloaded.
                if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext)) {
                    if (mProgressDlg != null)
                        mProgressDlg.dismiss();
                    return;
                }

                // ReturnCode "0" is success: GetABC users see a confirmation and, unless the
                // upload was manual, the stored row gets status 1 and the synced reason.
                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        showAlertDialog(globalContext.getString(R.string.dataSent), globalContext);
                    }
                    if (!_isManualABC) {
                        IxriniaMeterReadingCodeTable dbTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                        dbTable.setReason(globalContext.getString(R.string.abcSync));
                        dbTable.setStatus(1);
                        DBHelper.SaveMeterReadingCodeInfo(dbTable);
                    }
                } else if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                    // Codes 133 and 8, the pair errorMeaning maps to one message, are handled as a
                    // deregistered user and send the app to registration.
                    toastMessage(globalContext.getString(R.string.deregisterMsg), globalContext);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    // Any other code, including "" from an empty or unparsable reply, is written
                    // onto the stored row as the reason it is unsynced, with status 0.
                    abcMonthYear = getABCDBDateString();
                    IxriniaMeterReadingCodeTable dbTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);

                    if (dbTable != null) {
                        // An empty body means nothing was read from the server, shown as the
                        // server not responding rather than through errorMeaning.
                        if (response.equals("")) {
                            dbTable.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + globalContext.getString(R.string.serverNotResponding));
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                            }
                        } else {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                            }
                            dbTable.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + errorMeaning(jsonObject.optString("ReturnCode"), globalContext));
                        }
                        dbTable.setStatus(0);

                        DBHelper.SaveMeterReadingCodeInfo(dbTable);
                    } else {
                        if (response.equals("")) {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                            }
                        } else {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                            }
                        }
                    }
                }
                try {
                    // Closes the connection sendABCToBackEnd opened; a failure here is only
                    // logged.
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }

            // Outside the try, so GetABC reloads the list even after an exception above; only the
            // migration return skips it.
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    };

    /**
     * Result step for one part of a multi-part token, run on the main thread. On success it sends
     * the next part, persisting the index so splitAndSendMultipleTokens resumes there later, or
     * finishes by marking the record accepted and reading the balance. A duplicate or
     * authenticator rejection skips to the next part, but two in a row end the send through
     * finalStatusUpdate; any other rejection ends it at once.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null)
                            tmpIn.close();
                        if (tmpOut != null)
                            tmpOut.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;

                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {
                    try {
                        switch (toDoFlag) {
                            case 7:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                        || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    // Counts duplicate or authenticator rejections in a row; the
                                    // success branch below resets it to 0.
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        if (reissueTable == null) {
                                            try {
                                                RechargeFragment.getInstance().removeSentTokens();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        finalStatusUpdate();
                                    } else {
                                        // Skips the rejected part. The stored counter advances
                                        // with the index, so a later resume does not send that
                                        // part again.
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            // Pauses the main thread for 300 ms between parts
                                            // before the next worker starts.
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        } else {
                                            // The rejected part was the last one, so the sent
                                            // tokens are removed and the rejection recorded
                                            // through finalStatusUpdate.
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }
                                break;
                            case 5:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                        || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate();
                                    } else {
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }
                                break;
                            case 4:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                        || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate();
                                    } else {
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }
                                break;
                            case 3:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.")
                                        || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        RechargeFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate();
                                    } else {
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        } else {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        mProgressDlg.dismiss();
                        ex.printStackTrace();
                    }
                }
                // Tested after the rejection block rather than in place of it; only one of the
                // outcome states holds in a given call.
                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    tokenState = ResultState.NO_RESULT;
                    // With three parts, acceptance of index 0 moves the index and the stored
                    // counter to 1 and sends part 1; acceptance of index 2 makes the index 3, the
                    // array length, and the send finishes below.
                    tokenArrayIndex1++;

                    duplicateRejectedFlag = 0;
                    if (tokenArrayIndex1 != multipleToken1.length) {
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);
                        if (reissueTable != null) {
                            reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                            DBHelper.SaveReissueTableInfo(reissueTable);
                        } else {
                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                        }
                        Thread.sleep(300);
                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                    } else {
                        try {
                            customerInfoTable = DBHelper.GetDBCostumerModel();
                            encryption = new Encryption();

                            // The send time uses the default locale, unlike getDBDateString's
                            // fixed English.
                            rechargeInfoTable3.setTokenSentDateTime(new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new Date()));
                            rechargeInfoTable3.setStatus("Token(s) accepted.");
                            if (toDoFlag == CurrentTask.Online.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Online");
                            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Reissue");
                            } else {
                                rechargeInfoTable3.setModeOfSendingToken("Offline");
                            }

                            // Counter 0 here and in the branches below clears the resume position
                            // now that every part is done.
                            rechargeInfoTable3.setTokenCounter(0);

                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
                            // Offline and RetryToken of a recharge remove the sent tokens. A reissue
                            // resets the reissue counter, and Online resets the recharge entry's counter.
                            if (reissueTable == null && (toDoFlag == CurrentTask.Offline.ordinal() || toDoFlag == CurrentTask.RetryToken.ordinal())) {
                                RechargeFragment.getInstance().removeSentTokens();
                            } else if (reissueTable != null) {
                                reissueTable.setTokenCounterReissue(0);
                                DBHelper.SaveReissueTableInfo(reissueTable);
                            } else {
                                rechargeInfoTableItem.setTokenCounter(0);
                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                            }

                            // Amount of the whole multi-part token, named in the accepted message
                            // after the balance read.
                            tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                            mainHandler.postDelayed(new Runnable() {
                                public void run() {
                                    getAccountBalance(globalContext, 10);
                                }
                            }, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Same WAIT and retry handling as completionCallback; a retry resends from the
                // stored part counter, since splitAndSendMultipleTokens starts there.
                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                } else if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                            if (toDoFlag != CurrentTask.RetryToken.ordinal())
                                modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            makeConnection(null, null, pairConnectInfoTable.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = ResultState.NO_RESULT;
                        showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                        disconnectFreedom();
                    }
                }
            } catch (Exception ex) {
                mProgressDlg.dismiss();
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles the server reply to a deregistration request and clears local data on success. On
     * return codes 133 and 8, local data is cleared too and the app is closed.
     */
    private final Runnable deregisterResults = new Runnable() {
        public void run() {
            try {
                mProgressDlg.dismiss();
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success clears local data. With showDeregMsg the user presses Ok first and then
                // every local table is deleted; without it only the customer and pair-connect
                // records are deleted before the app closes.
                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if (showDeregMsg) {
                        alertDialogBuilder = new AlertDialog.Builder(globalContext);
                        alertDialogBuilder.setMessage(globalContext.getString(R.string.deregisterMsg));
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DBHelper.DeleteCustomerInfo();
                                DBHelper.DeleteIxriniaRechargeTokenInfo();
                                DBHelper.DeleteMeterReadingCodeInfo();
                                DBHelper.DeleteReissueTableInfo();
                                DBHelper.DeleteSettingsInfo();
                                DBHelper.DeletePairConnectInfo();

                                // FIRST_RUN is written as false in the "PREFS_NAME" preferences,
                                // and AppLaunchActivity.settings is replaced by that preferences
                                // object.
                                AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                                editor.putBoolean("FIRST_RUN", false);
                                editor.apply();

                                Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                            }
                        });
                        Dialog d = alertDialogBuilder.create();
                        d.setCancelable(false);
                        d.show();
                    } else {
                        DBHelper.DeleteCustomerInfo();
                        DBHelper.DeletePairConnectInfo();
                        AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();

                        toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                        Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                    }
                } else if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                    // Codes 133 and 8 take the same short cleanup as a success without
                    // showDeregMsg.
                    DBHelper.DeleteCustomerInfo();
                    DBHelper.DeletePairConnectInfo();
                    AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                    SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                    editor.putBoolean("FIRST_RUN", false);
                    editor.apply();

                    toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                    Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                } else {
                    if (response.equals("")) {
                        showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                    } else {
                        showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                    }
                }
                // Closes the connection deregisterApp opened once the reply has been handled.
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles the server reply at app launch. It stores customer data from the server, then always
     * opens the next screen. Posted to the main thread once the app update check has finished.
     */
    final Runnable appLaunchRunnable = new Runnable() {
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // MaxAppId is reset to 0 and saved before the reply is checked, so it stays 0
                    // unless a success reply sets it below.
                    customerInfoTable.setMaxAppId(0);
                    DBHelper.SaveCustomerInfo(customerInfoTable);
                    // The finally block still runs after this return, so the next screen opens
                    // even when the migration check takes over.
                    if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext, true)) {
                        return;
                    }
                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        encryption = new Encryption();
                        // Integer.parseInt throws on a missing or non-numeric id; the inner catch
                        // then skips the save below, leaving only the reset MaxAppId stored.
                        customerInfoTable.setMaxAppId(Integer.parseInt(jsonObject.optString("MaxAppId")));
                        customerInfoTable.setMinAppId(Integer.parseInt(jsonObject.optString("MinAppId")));
                        // A JSON null under Data reads back as the text "null" from optString, and
                        // then only the ids are updated.
                        if (!jsonObject.optString("Data").equals("null")) {
                            String data = jsonObject.optString("Data");
                            jsonObject = new JSONObject(data);
                            // Values are encrypted before storage; readers in this class decrypt
                            // them, such as the currency multiplier in accountBalanceCallback and
                            // the meter number in runnable1.
                            customerInfoTable.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                            customerInfoTable.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                            customerInfoTable.setUserName(encryption.encrypt(titleCase(jsonObject.optString("Title")
                                    + " " + jsonObject.optString("FirstName") + " "
                                    + jsonObject.optString("LastName"))));
                            customerInfoTable.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                            customerInfoTable.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                            customerInfoTable.setDynamicMenuString(jsonObject.optString("MobileUserRights"));
                            customerInfoTable.setMeterNumber(encryption.encrypt(jsonObject.optString("MeterNo")));
                            customerInfoTable.setUtilityRefNumber(encryption.encrypt(jsonObject.optString("UtilityRefNo")));
                            customerInfoTable.setConnectionDesc(encryption.encrypt(jsonObject.optString("ConnectionDesc")));
                            // The currency symbol is preferred; the longer description is stored
                            // when the symbol is "null" or empty.
                            if (!jsonObject.optString("CurrencySymbolHigher").equals("null")
                                    && !jsonObject.optString("CurrencySymbolHigher").equals("")) {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("CurrencySymbolHigher")));
                            } else {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("HighCurrencyDesc")));
                            }
                            // A non-empty gateway list sets feature flag "2" and stores the list,
                            // otherwise the flag is "1"; getABCResult and getDGABCResult upload
                            // codes only for these two values.
                            if (!jsonObject.optString("PaymentGatewayList").equals("null")
                                    && !jsonObject.optString("PaymentGatewayList").equals("")
                                    && !jsonObject.optString("PaymentGatewayList").equals("[]")) {
                                customerInfoTable.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                                customerInfoTable.setFeatureFlag("2");
                            } else {
                                customerInfoTable.setFeatureFlag("1");
                            }
                            // The text from the first ".png" on is dropped and "_" + tag + ".png"
                            // appended, so a URL ending "logo.png" becomes one ending "logo_" +
                            // tag + ".png".
                            String logoUrl = jsonObject.optString("UtilityMobileLogoUrl").split("\\.png")[0]
                                    + "_" + AppLaunchActivity.getInstance().tag + ".png";
                            // The download runs on its own thread and does not hold up the save
                            // below.
                            downloadUtilityLogo(logoUrl);
                        }
                        DBHelper.SaveCustomerInfo(customerInfoTable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The next screen opens whatever the response was
                if (toDoFlag == 6) {
                    AppLaunchActivity.getInstance().callUserRegistrationPage();
                } else {
                    AppLaunchActivity.getInstance().callMainActivity();
                }
            }
        }
    };

    /**
     * Runs on the main thread after the logo download and saves the image under the utility logo
     * file name. decodeStream returns null for data it cannot decode, and then nothing is saved.
     */
    private final Runnable downloadLogoCallback = new Runnable() {
        public void run() {
            try {

                if (bitmap != null)
                    fileOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Ends a multi-part send that will not continue: shows the reason, writes it as the status of
     * rechargeInfoTable3 with the send time and mode, saves the record, clears the reason and
     * closes the link. For a reissue the record's counter is set to the reissue counter, so it
     * carries the resume position.
     */
    private void finalStatusUpdate() {
        tokenState = ResultState.NO_RESULT;
        if (E5ReasonString.equals("")) {
            showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
        } else {
            showAlertDialog(E5ReasonString, globalContext);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");
        String strDate = simpleDateFormat.format(new Date());
        rechargeInfoTable3.setTokenSentDateTime(strDate);
        // An empty reason is stored as an empty status, while the dialog above shows the
        // no-communication text in that case.
        rechargeInfoTable3.setStatus(E5ReasonString);
        if (toDoFlag == CurrentTask.Online.ordinal())
            rechargeInfoTable3.setModeOfSendingToken("Online");
        else if (toDoFlag == CurrentTask.Reissue.ordinal())
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        else
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        if (reissueTable != null)
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReissue());
        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
        E5ReasonCode = 0;
        E5ReasonString = "";
        mProgressDlg.dismiss();
        disconnectFreedom();

    }

    /**
     * Formats raw token text for display. Text that already holds the separator is returned
     * unchanged. Otherwise spaces are removed, the text is split at ';', each token is cut into
     * groups of five characters with a space between groups and a line break after every fourth
     * group, and tokens are joined by a line break, 30 dashes and a line break.
     */
    public static String FormatTokenStr(String IPToken) {
        StringBuilder stringBuilder = new StringBuilder();
        if (IPToken.contains("------------------------------"))
            return IPToken;
        // Remove spaces, then group each ';'-separated token in blocks of five characters.
        IPToken = IPToken.replace(" ", "");
        if (IPToken.length() > 0) {
            String tokenArray[] = IPToken.split(String.valueOf(';'));
            int arrayLength = tokenArray.length;
            int i = 0;
            for (String str : tokenArray) {
                int str_leng = str.length();
                if (str_leng > 0) {
                    String str1 = "";
                    int j = 5;
                    int n = 1;
                    // Worked example: "12345678901234567890" gives k = 4; inserts at 5, 11 and 17
                    // give "12345 67890 12345 67890", and the fourth insert at 23 puts a line
                    // break at the end, which trim removes. A 25-character token keeps that break
                    // between its fourth and fifth groups.
                    for (int k = str_leng / 5; n <= k; n++) {
                        str1 = (new StringBuilder(str)).insert(j, " ").toString();
                        if (n % 4 == 0) {
                            // Every fourth group the line break replaces the space; both inserts
                            // start from the same str, so only one separator is added.
                            str1 = (new StringBuilder(str)).insert(j, "\n").toString();
                        }
                        j += 6;
                        str = str1.trim();
                    }
                    // Empty pieces from ";;" are skipped but still counted in i; String.split
                    // drops trailing empty pieces, so the last array position always holds text.
                    if (i == arrayLength - 1) {
                        stringBuilder.append(str);
                    } else {
                        stringBuilder.append(str).append("\n");
                        stringBuilder.append("------------------------------").append("\n");
                    }
                }
                i++;
            }

        }
        return stringBuilder.toString();
    }

    /**
     * CRC-16 with polynomial 0x1021, fed most significant bit first, starting from seed, with no
     * final XOR; the input is hex text turned into bytes by hexStringToByteArray. Passing a
     * previous result as seed continues the checksum across frames. Example: "01" with seed 0
     * gives 0x1021, since only the last bit is 1 and it triggers one XOR into an empty register.
     */
    public static int GenerateChecksumCRC16(String string, int seed) {
        int crc = seed;
        for (byte c : hexStringToByteArray(string)) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((c >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // crc is not masked inside the loop, so bits above 15 pile up; only bit 15 is read
                // and the return masks to 16 bits, so they do not change the result.
                crc <<= 1;
                if (c15 ^ bit) crc ^= 0x1021;
            }
        }

        return ((crc) & 0xffff);
    }

    /**
     * Turns each pair of hex digits into one char: "4142" gives "AB". An odd-length input throws
     * on the last substring.
     */
    public static String HexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(str, 16));
        }
        return sb.toString();
    }

    /**
     * Swaps the two hex digits inside each pair and keeps the pairs in order: "1A2B" becomes
     * "A1B2". A trailing odd digit is dropped.
     */
    public static String ReverseByteWise(String hex) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= hex.length() - 2; i += 2) {
            String str = hex.substring(i, i + 2);
            StringBuilder input1 = new StringBuilder();
            input1.append(str);
            // using reverse method
            input1 = input1.reverse();
            sb.append(input1);
        }
        return sb.toString();
    }

    /**
     * Full local timestamp stored as the month of a new code row; retriveMonthYearFromABCMonth
     * reads it back as "MMM-yyyy".
     */
    public static String abc_getDBDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date());
    }

    /**
     * Turns the adapter off when it is on and blocks the caller for at least one second while it
     * changes state. Unlike disconnectFreedom it does not look at appSwitchedOnBluetooth, so it
     * also turns off an adapter the user enabled.
     */
    public static void disableChannel() {
        try {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int waitingTime = 0;
                    while (bluetoothAdapter.isEnabled() && (waitingTime <= 10 * 1000)) {
                        waitingTime++;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Puts the default adapter into the static field and turns it on if needed, blocking the
     * caller until it reports enabled or about 10001 one-millisecond sleeps have passed. Unlike
     * makeConnection it does not set appSwitchedOnBluetooth.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                int waitingTime = 0;
                try {
                    while (!bluetoothAdapter.isEnabled() && (waitingTime <= 10 * 1000)) {
                        Thread.sleep(1);
                        waitingTime++;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a server ReturnCode to a string resource. Several codes share one message: 8 and 133,
     * 255 and 1543, 655 and 1505, while 612 and 614 use the 1554 and 1555 messages. Any unlisted
     * code, "" included, gets the default message, and a null code makes the string switch throw
     * NullPointerException.
     */
    public static String errorMeaning(String st_error, Context context) {
        switch (st_error) {
            case "0":
                st_error = context.getString(R.string.error0);
                break;
            case "1":
                st_error = context.getString(R.string.error1);
                break;
            case "2":
                st_error = context.getString(R.string.error2);
                break;
            case "3":
                st_error = context.getString(R.string.error3);
                break;
            case "4":
                st_error = context.getString(R.string.error4);
                break;
            case "6":
                st_error = context.getString(R.string.error6);
                break;
            case "8":
            case "133":
                st_error = context.getString(R.string.error133);
                break;
            case "12":
                st_error = context.getString(R.string.error12);
                break;
            case "51":
                st_error = context.getString(R.string.error51);
                break;
            case "53":
                st_error = context.getString(R.string.error53);
                break;
            case "54":
                st_error = context.getString(R.string.error54);
                break;
            case "56":
                st_error = context.getString(R.string.error56);
                break;
            case "109":
                st_error = context.getString(R.string.error109);
                break;
            case "116":
                st_error = context.getString(R.string.error116);
                break;
            case "117":
                st_error = context.getString(R.string.error117);
                break;
            case "255":
            case "1543":
                st_error = context.getString(R.string.error1543);
                break;
            case "134":
                st_error = context.getString(R.string.error134);
                break;
            case "136":
                st_error = context.getString(R.string.error136);
                break;
            case "137":
                st_error = context.getString(R.string.error137);
                break;
            case "142":
                st_error = context.getString(R.string.error142);
                break;
            case "143":
                st_error = context.getString(R.string.error143);
                break;
            case "149":
                st_error = context.getString(R.string.error149);
                break;
            case "151":
                st_error = context.getString(R.string.error151);
                break;
            case "163":
                st_error = context.getString(R.string.error163);
                break;
            case "164":
                st_error = context.getString(R.string.error164);
                break;
            case "238":
                st_error = context.getString(R.string.error238);
                break;
            case "601":
                st_error = context.getString(R.string.error601);
                break;
            case "602":
                st_error = context.getString(R.string.error602);
                break;
            case "604":
                st_error = context.getString(R.string.error604);
                break;
            case "606":
                st_error = context.getString(R.string.error606);
                break;
            case "655":
            case "1505":
                st_error = context.getString(R.string.error1505);
                break;
            case "612": // These are for 1554, 1555
                st_error = context.getString(R.string.error1554);
                break;
            case "614":
                st_error = context.getString(R.string.error1555);
                break;
            case "1501":
                st_error = context.getString(R.string.error1501);
                break;
            case "1502":
                st_error = context.getString(R.string.error1502);
                break;
            case "1503":
                st_error = context.getString(R.string.error1503);
                break;
            case "1504":
                st_error = context.getString(R.string.error1504);
                break;
            case "1506":
                st_error = context.getString(R.string.error1506);
                break;
            case "1507":
                st_error = context.getString(R.string.error1507);
                break;
            case "1508":
                st_error = context.getString(R.string.error1508);
                break;
            case "1509":
                st_error = context.getString(R.string.error1509);
                break;
            case "1510":
                st_error = context.getString(R.string.error1510);
                break;
            case "1512":
                st_error = context.getString(R.string.error1512);
                break;
            case "1513":
                st_error = context.getString(R.string.error1513);
                break;
            case "1514":
                st_error = context.getString(R.string.error1514);
                break;
            case "1515":
                st_error = context.getString(R.string.error1515);
                break;
            case "1516":
                st_error = context.getString(R.string.error1516);
                break;
            case "1517":
                st_error = context.getString(R.string.error1517);
                break;
            case "1518":
                st_error = context.getString(R.string.error1518);
                break;
            case "1519":
                st_error = context.getString(R.string.error1519);
                break;
            case "1520":
                st_error = context.getString(R.string.error1520);
                break;
            case "1521":
                st_error = context.getString(R.string.error1521);
                break;
            case "1522":
                st_error = context.getString(R.string.error1522);
                break;
            case "1523":
                st_error = context.getString(R.string.error1523);
                break;
            case "1524":
                st_error = context.getString(R.string.error1524);
                break;
            case "1525":
                st_error = context.getString(R.string.error1525);
                break;
            case "1526":
                st_error = context.getString(R.string.error1526);
                break;
            case "1527":
                st_error = context.getString(R.string.error1527);
                break;
            case "1528":
                st_error = context.getString(R.string.error1528);
                break;
            case "1529":
                st_error = context.getString(R.string.error1529);
                break;
            case "1530":
                st_error = context.getString(R.string.error1530);
                break;
            case "1531":
                st_error = context.getString(R.string.error1531);
                break;
            case "1532":
                st_error = context.getString(R.string.error1532);
                break;
            case "1533":
                st_error = context.getString(R.string.error1533);
                break;
            case "1534":
                st_error = context.getString(R.string.error1534);
                break;
            case "1535":
                st_error = context.getString(R.string.error1535);
                break;
            case "1537":
                st_error = context.getString(R.string.error1537);
                break;
            case "1538":
                st_error = context.getString(R.string.error1538);
                break;
            case "1539":
                st_error = context.getString(R.string.error1539);
                break;
            case "1540":
                st_error = context.getString(R.string.error1540);
                break;
            case "1541":
                st_error = context.getString(R.string.error1541);
                break;
            case "1542":
                st_error = context.getString(R.string.error1542);
                break;
            case "1544":
                st_error = context.getString(R.string.error1544);
                break;
            case "1545":
                st_error = context.getString(R.string.error1545);
                break;
            case "1546":
                st_error = context.getString(R.string.error1546);
                break;
            case "1547":
                st_error = context.getString(R.string.error1547);
                break;
            case "1548":
                st_error = context.getString(R.string.error1548);
                break;
            case "1549":
                st_error = context.getString(R.string.error1549);
                break;
            case "1550":
                st_error = context.getString(R.string.error1550);
                break;
            case "1551":
                st_error = context.getString(R.string.error1551);
                break;
            case "1552":
                st_error = context.getString(R.string.error1552);
                break;
            case "1553":
                st_error = context.getString(R.string.error1553);
                break;
            case "1006":
                st_error = context.getString(R.string.error1006);
                break;
            case "1015":
                st_error = context.getString(R.string.error1015);
                break;
            case "1011":
                st_error = context.getString(R.string.error1011);
                break;
            case "1128":
                st_error = context.getString(R.string.error1128);
                break;
            default:
                st_error = context.getString(R.string.errorDefault);
        }
        return st_error;
    }

    /**
     * Current month as English "MMM-yyyy", the key compared with monthList and DG_monthList.
     */
    public static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * English 12-hour format with AM/PM, used for balance and token timestamps.
     */
    public static String getDBDateString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Runs after the auxiliary code step. If the last read was already the main one it does
     * nothing; if this month's main code is not stored it reads it, and getABCResult continues the
     * task. Otherwise it continues the task itself with the same dispatch as getABCResult, plus
     * GetABC and RetryToken.
     */
    private void getMainABC() {
        try {
            if (isForMain)
                return;
            // monthList is a final field set at construction; a missing month starts the main read
            // and the task then continues from getABCResult.
            if (monthList != null && !monthList.contains(abcMonthYear)) {
                getABC(globalContext, toDoFlag, true);
                return;
            }
            if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
            } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
            } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                if (!meterSerialNo.isEmpty()) {
                    if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                        if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else {
                        showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                        mProgressDlg.dismiss();
                        disableChannel();
                    }

                } else {
                    showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                    mProgressDlg.dismiss();
                    disableChannel();
                }
            } else if (toDoFlag == CurrentTask.Online.ordinal()) {
                if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                } else {
                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                }

            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                if (reissueTable.getReissuedToken().contains("------------------------------")) {
                    splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                } else {
                    sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                }

            } else if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                String token = "";
                if (modeOfSendingToken == CurrentTask.Offline.ordinal() || modeOfSendingToken == CurrentTask.Online.ordinal()) {
                    token = rechargeInfoTableItem.getToken();
                } else {
                    token = reissueTable.getReissuedToken();
                }
                if (token.contains("------------------------------")) {
                    splitAndSendMultipleTokens(token, globalContext);
                } else {
                    sendSingleToken(token, globalContext);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            // For GetABC an exception still ends the session and reloads the list, so the screen
            // does not keep waiting.
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    }

    /**
     * True only when every listed permission is granted; a null context or array, or an empty
     * list, also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two hex digits per byte, and an odd final digit is ignored: "0AFF" gives {10, -1}, since
     * 0xFF wraps to -1 as a signed byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }
        return data;
    }

    /**
     * Converts hex pairs to characters, then drops non-ASCII characters and every character that
     * is not a letter or decimal digit: "412D31" becomes "A-1" and then "A1".
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
    }

    /**
     * Each pass overwrites d, so the result is the value of the last full pair of hex digits;
     * callers pass exactly two digits, where "6A" gives 6 × 16 + 10 = 106. A character that is not
     * a hex digit counts as -1 through Character.digit.
     */
    public static int hexToDecimal(String input) {
        char[] c = input.toCharArray();
        int d = 0;
        for (int i = 0; i < c.length - 1; i += 2) {
            d = Character.digit(c[i], 16) * 16 + Character.digit(c[i + 1], 16);
        }
        return d;
    }

    /**
     * Reads the system AUTO_TIME setting, treating a missing value as off.
     */
    public static boolean isTimeAutomatic(Context c) {
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Opens an HttpURLConnection with the given Authorization header and content type and a
     * 60-second connect and read timeout, writes the JSON body as UTF-8 and returns the connection
     * for the caller to read. Every caller in this class uses POST.
     */
    public static URLConnection makeRequest(String method, String a_url, String basicAuth, String content_type, JSONObject jsonObject)
            throws IOException {
        // The log call records only the URL, so the body stays out of the log. jsonObject may be
        // null, and in that case the body written below is the text "null".
        try {
            Log.v("Ixrinia Request", a_url);
        } catch (Exception ignored) {
        }
        URL url = new URL(a_url);
        HttpURLConnection urlConnection = null;

        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(!method.equals("GET"));
        urlConnection.setRequestMethod(method);
        urlConnection.setRequestProperty("Authorization", basicAuth);
        int timeout_length = 60 * 1000;
        urlConnection.setConnectTimeout(timeout_length);
        urlConnection.setReadTimeout(timeout_length);
        urlConnection.setRequestProperty("Content-Type", content_type);
        // getOutputStream opens the connection, so the connect call further down has no further
        // effect.
        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
        writer.write(String.valueOf(jsonObject));
        writer.flush();
        writer.close();
        out.close();
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Converts a stored code month, written as "yyyy-MM-dd HH:mm:ss", to "MMM-yyyy" so it compares
     * with getABCDBDateString. Text that fails to parse, such as a value already in "MMM-yyyy"
     * form, is returned as it is and still compares equal in that case.
     */
    public static String retriveMonthYearFromABCMonth(String abcMonth) {
        String currentDate = abcMonth;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setLenient(true);
            Date date = simpleDateFormat.parse(currentDate);
            currentDate = getABCDBDateString(date);
        } catch (Exception e) {
        }
        return currentDate;
    }

    /**
     * Static device picked by getBluetoothDeviceFromAddress and used by connectDevice and
     * getMeterSerialNo; it keeps its value between sessions.
     */
    public static BluetoothDevice bluetoothDevice = null;

    /* true while the location access popup is showing */
    static Boolean falseValue = Boolean.FALSE;
    /**
     * Request body for deregistration, the update check and code upload, built on the calling
     * thread and read by the request thread. The reader field below is replaced before each
     * exchange, while the LegacyMeterCommunication state it works with (mQueue, mBrokenPipe,
     * mResponseString) is static.
     */
    private JSONObject jsonObject4;
    private LegacyMeterCommunication meterCommunication;

    /**
     * Blocks the calling thread in one-second steps until the adapter reports enabled, giving up
     * after the eleventh step, about 11 seconds. makeConnection calls it on the thread that runs
     * its Handler.
     */
    private void waitForBluetoothAdapterToBeEnabled() {
        int timerval = 0;
        while (!bluetoothAdapter.isEnabled()) {
            timerval += 1; // for incementing timer
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timerval > 10) { // 10 sec waiting
                break;
            }
        }
    }

    /**
     * Connects an RFCOMM socket to bluetoothDevice with Constants.CONNECTION_UUID on a new thread
     * and stores it in the static socket. A failed connect is only logged; bluetoothStartRunnable
     * is posted either way and detects the failure through isConnected.
     */
    public void connectDevice(final Context context) {
        this.globalContext = context;
        new Thread() {
            @Override
            public void run() {
                try {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    bluetoothSocket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(bluetoothStartRunnable);
            }
        }.start();
    }

    /*
     * send multiple for openmode
     */
    private void sendPartOfMultipleToken(final String token, final Context context) {
        // Sends one part of a multi-part token on a new thread with the same channel-open, frame
        // and verdict exchange as sendSingleToken, then posts sendMultipleResultCallback with
        // final_status set. The progress text shows the part number from 1, so index 1 of 3 parts
        // reads "... 2 / 3".
        this.globalContext = context;
        this.commfailToken = token;

        try {
            mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", context.getString(R.string.sendMultipleToken), tokenArrayIndex1 + 1, multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        // Creates and runs a new LegacyMeterCommunication on the socket before the
                        // exchange; a failure is only logged and the send still goes on.
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // mQueue is static; clearing it lets the retry test in the result callback see
                    // only this attempt's replies.
                    LegacyMeterCommunication.mQueue = "";
                    String tokenDigits = token.replace(" ", "").replace("\n", "");
                    // Digits past the last full ten are not sent: 25 digits give 2 frames.
                    int numberOfTokenParts = tokenDigits.length() / 10;                                                        // calculate the no. of message packets required to send the token based on the 10-digit standard of dial-in

                    final_status = ResultState.NO_RESULT;
                    tokenState = ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;
                    // tokenPart counts channel-open attempts, at most three. A reply matching the
                    // second pattern means wait, which stops the send; a COMMS_FAIL result is kept
                    // unless a later attempt opens the channel.
                    int tokenPart = 0;
                    // checksum of each frame seeds the next one
                    int crcChecksum = 0;
                    CommunicationInfo commInfo = new CommunicationInfo();
                    // set only once the channel is open and the token parts can be sent
                    ProcessMeterData processMeterData = null;
                    // open channel
                    while (tokenPart < 3 && !commInfo.isValidResponseReceived) {
                        // Each attempt sends the same open command and then accepts either
                        // expected reply through getValidResponse.
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);

                        // check opening channel response
                        ProcessMeterData openChannelMeterData = new ProcessMeterData();
                        PacketInfo[] openmodePacketInfos = new PacketInfo[2];
                        openmodePacketInfos[0] = new PacketInfo();
                        // Each expected reply is split into two-digit bytes; checkByte marks which
                        // positions matchSpecificBytes compares, so unmarked positions may hold
                        // any value.
                        openmodePacketInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        openmodePacketInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                        openmodePacketInfos[1] = new PacketInfo();
                        openmodePacketInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        openmodePacketInfos[1].checkByte = new Boolean[]{true, false, true, true, true};
                        commInfo = openChannelMeterData.getValidResponse(openmodePacketInfos, true);
                        // if valid response received
                        if (commInfo.isValidResponseReceived) {
                            if (matchSpecificBytes(openmodePacketInfos[1], commInfo.dataFrame)) {
                                final_status = ResultState.WAIT;
                                break;
                            }
                        }

                        if (commInfo.state == ResultState.COMMS_FAIL) {
                            final_status = ResultState.COMMS_FAIL;
                        } else if (commInfo.isValidResponseReceived) {
                            // The buffer is cleared before the token frames so the first echo
                            // check starts without leftover bytes.
                            LegacyMeterCommunication.clearBuffer();
                            processMeterData = new ProcessMeterData();
                            break;
                        }
                        tokenPart++;
                    }

                    if (processMeterData != null) {
                        int i, j;
                        // i walks the ten-digit blocks from the start while j counts the blocks
                        // left after the current one.
                        for (i = 0, j = numberOfTokenParts - 1; i < numberOfTokenParts; i++, j--) {
                            String frame;
                            final_status = ResultState.NO_RESULT;
                            String tokenBlock = tokenDigits.substring(i * 10, (i * 10) + 10);
                            frame = "C8" + (30 + j); // 30 + number of token parts still to send after this one
                            int k = 0;
                            // Digits go out in swapped pairs: block "1234567890" becomes
                            // "2143658709", so with two blocks the first frame is "C8312143658709"
                            // before its checksum byte.
                            while (k < 5) {
                                frame += tokenBlock.substring(k * 2 + 1, (k * 2) + 2);
                                frame += tokenBlock.substring(k * 2, (k * 2) + 1);
                                k++;
                            }

                            // The expected echo is computed from the same seed as the checksum
                            // below, so it carries the new running CRC.
                            String responseFrame = getExpectedResponseOfMeter(frame, crcChecksum);

                            // The running CRC chains across frames, seeding the next one; only its
                            // low byte is appended to the frame.
                            crcChecksum = GenerateChecksumCRC16(frame, crcChecksum);
                            frame += String.format("%02X", crcChecksum & 0xFF);


                            LegacyMeterCommunication.sendMessage(bluetoothSocket, frame);

                            PacketInfo packetInfo = new PacketInfo();
                            packetInfo.dataFrame = responseFrame;

                            PacketInfo[] packetInfos2 = new PacketInfo[]{packetInfo};
                            // Each frame must be echoed as getExpectedResponseOfMeter predicts;
                            // the first mismatch marks the send not successful and stops the frame
                            // loop.
                            CommunicationInfo response = processMeterData.getValidResponse(packetInfos2, false);
                            // if valid response received
                            if (!response.isValidResponseReceived)
                                final_status = ResultState.TOKEN_NOT_SUCCESSFUL;

                            if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL)
                                break;
                        }

                        if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                            try {
                                // check token accepted / rejected response
                                PacketInfo[] packetInfos = new PacketInfo[2];
                                // The final reply is matched against an accept pattern and a
                                // reject pattern; a reply matching neither leaves tokenState at
                                // NO_RESULT.
                                packetInfos[0] = new PacketInfo();
                                packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};

                                packetInfos[1] = new PacketInfo();
                                packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                packetInfos[1].checkByte = new Boolean[]{true, false, false, true, true};
                                // Extra packets that getValidResponse may also match for a
                                // rejection; their content is passed on to returnReasonString and
                                // not interpreted here.
                                packetInfos[1].displayPacket = new ArrayList<String>(Arrays.asList("45544143494C505544",
                                        "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));        //0xE5,0xff,0x-- > token was rejeceted packets

                                CommunicationInfo commResponse = processMeterData.getValidResponse(packetInfos, true);

                                // if valid response received
                                if (commResponse.isValidResponseReceived) {
                                    if (matchSpecificBytes(packetInfos[0], commResponse.dataFrame)) {
                                        tokenState = ResultState.ACCEPTED;
                                    }
                                    if (matchSpecificBytes(packetInfos[1], commResponse.dataFrame)) {
                                        tokenState = ResultState.REJECTED;


                                        // The reason byte sits at characters 2 and 3 of the reply.
                                        // 255 takes the reason from the display packet; 101 to 114
                                        // and 121 look it up in the rejection table; any other
                                        // code leaves E5ReasonString as it was.
                                        E5ReasonCode = hexToDecimal(commResponse.dataFrame.substring(2, 4));
                                        if (E5ReasonCode == 255) {
                                            E5ReasonString = returnReasonString(commResponse.displayPacket, globalContext);
                                        } else if (E5ReasonCode >= 101 && E5ReasonCode <= 114 || E5ReasonCode == 121) {
                                            E5ReasonString = returnReasonString(E5ReasonCode);
                                        }
                                        final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With no verdict tokenState stays NO_RESULT, final_status stays
                            // NO_RESULT, and the callback takes the retry-or-fail path.
                            if (tokenState == ResultState.REJECTED) {
                                final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                            } else if (tokenState == ResultState.ACCEPTED) {
                                final_status = ResultState.TOKEN_SUCCESSFUL;
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after an exception, because the catch above only logs.
                mainHandler.post(sendMultipleResultCallback);
            }
        }.start();
    }

    /**
     * Shows a non-cancelable prompt to open location settings, only when the paired list is
     * non-null but empty and the GPS provider is off. falseValue blocks a second prompt until one
     * of its buttons is pressed.
     */
    public static void showLocationAccessPopup(final Context context, Activity activity,
                                               ArrayList<BluetoothDevice> pairedArray) {
        if (!falseValue) {
            boolean gps_enabled = false;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // A missing or failing location service leaves gps_enabled false, which lets the
                // prompt show.
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }
            try {
                if (pairedArray != null) {
                    if (pairedArray.size() <= 0) {
                        if (!gps_enabled) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setCancelable(false);
                            dialog.setMessage(R.string.location_permission_reason);
                            dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    falseValue = false;

                                }
                            });
                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    paramDialogInterface.cancel();
                                    falseValue = false;


                                }
                            });
                            dialog.create().show();

                            falseValue = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Shows a progress dialog, builds the deregistration body from the stored customer, and posts
     * it from a worker to MainActivity's server URL; deregisterResults handles the reply on the
     * main thread. isShowDeReg picks, on success, between a confirming dialog with a full local
     * wipe and a toast with a partial one.
     */
    public void deregisterApp(Context context, boolean isShowDeReg) {
        this.globalContext = context;
        showDeregMsg = isShowDeReg;
        // Cleared because the worker appends each line of the reply to it.
        response = "";

        try {
            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.deregistring));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
            IxriniaCustomerInfoTable cusInfoTable = DBHelper.GetDBCostumerModel();
            Encryption encryption = new Encryption();
            fileNames = new FileNames();
            jsonObject4 = new JSONObject();
            jsonObject4.put("AppId", encryption.decrypt(cusInfoTable.getAppId()));
            jsonObject4.put("DeviceType", "1");
            jsonObject4.put("AppVersion", cusInfoTable.getAppVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST", MainActivity.decryptedServerUrl + "/DeRegisterUser", MainActivity.base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    InputStream inputStream = null;

                    // Non-200 replies are read from the error stream so their ReturnCode can still
                    // be shown.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }

                    BufferedReader br =
                            new BufferedReader(
                                    new InputStreamReader(inputStream, "UTF-8"));

                    String line;

                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, which the JSON parse in
                        // deregisterResults accepts.
                        response = String.format("%s%s", response, line);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the request failed, response stays empty, the parse gives an empty object,
                // and deregisterResults shows the server-not-responding message.
                mainHandler.post(deregisterResults);
            }
        }.start();
    }

    // disconnect bluetooth
    public void disconnectFreedom() {
        // Waits two seconds, sends the first command that sendFreedomInTransparentMode also sends,
        // closes the streams and socket, and turns Bluetooth off only if this app turned it on;
        // the caller is blocked throughout. The socket is copied first, so a replacement by
        // connectDevice during the wait does not change which one is closed.
        BluetoothSocket socket = bluetoothSocket;
        try {
            Thread.sleep(2000);
            LegacyMeterCommunication.sendMessage(socket, "55BB0243");
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (socket != null) {
                socket.close();
            }
            if (appSwitchedOnBluetooth) {
                disableChannel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Convert JSON Date to simple Date format.
     */
    @SuppressLint("SimpleDateFormat")
    public String convertJSONDateToDatetime(String dateString) {

        // Reads text of the form "/Date(<millis>)/" as milliseconds since the epoch and formats it
        // with getDBDateString in the default time zone. Anything left after removing the markers,
        // such as a zone offset, makes Long.valueOf throw NumberFormatException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(dateString.replace("/Date(", "")
                .replace(")/", "")));
        dateString = getDBDateString(calendar.getTime());

        return dateString;
    }

    // reverse String
    public static String reverseString(String s) {
        // Reverses the UTF-8 bytes, not the characters, so only ASCII text comes out as its
        // mirror: "abc" gives "cba".
        byte[] strAsByteArray = new byte[0];

        try {
            strAsByteArray = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }

        try {
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    // get count of digits after decimal
    public int digitsAfterDecimal(String num1) {

        // Counts every '0' character anywhere in num1: "10.50" gives 2.
        char[] aCharacters = num1.toCharArray();

        int count = 0;

        for (char aCharacter : aCharacters) {
            if (aCharacter == '0')
                count++;
        }
        return count;
    }

    /**
     * Capitalizes the first letter and lower-cases the rest of each space-separated word, adding a
     * space after each, so "ab CD" becomes "Ab Cd " with a trailing space. Repeated spaces leave
     * empty pieces, each written as one space.
     */
    public static String titleCase(String s) {

        String[] arr = s.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String anArr : arr) {
            if (anArr == null || anArr.isEmpty()) {
                sb.append(" ");
                continue;
            }
            sb.append(anArr.substring(0, 1).toUpperCase())
                    .append(anArr.substring(1).toLowerCase()).append(" ");
        }
        return sb.toString();
    }


    /**
     * Downloads and decodes the image on a new thread into bitmap, then posts downloadLogoCallback
     * to save it. An empty URL skips the download but still posts the callback, which then sees
     * bitmap as it was.
     */
    public  void downloadUtilityLogo(final String imgURL) {
        Thread downloadLogoThread = new Thread() {
            public void run() {
                try {
                    if (!imgURL.equals("")) {
                        URL url = new URL(imgURL);
                        InputStream in;
                        in = url.openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(downloadLogoCallback);
            }
        };
        downloadLogoThread.start();
    }

    /**
     * Reads this month's main or auxiliary code from the meter on a new thread, then posts
     * getABCResult for the main code or getDGABCResult for the auxiliary one; the two reads differ
     * only in the request sent and the frame prefix expected. The dialog is retitled and shown
     * only for ConnectDevice and must already exist.
     */
    public  void getABC(Context context, int toDoFlagInfo, boolean isForMain) {
        toDoFlag = toDoFlagInfo;
        globalContext = context;
        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }
        LegacyMeterCommunication.mBrokenPipe = false;
        this.isForMain = isForMain;
        Thread getTokenCreditThread = new Thread() {
            public void run() {
                try {
                    String commandABC;
                    String dataFrame;
                    LegacyMeterCommunication.clearBuffer();
                    // isForMain here is the parameter, which was also copied into the field for
                    // getMainABC.
                    if (isForMain) {
                        dataFrame = "C84";
                        commandABC = "E5FF40CD0D";
                    } else {
                        dataFrame = "C88";
                        commandABC = "E5FF80CD0D";
                    }
                    CommunicationInfo commInfo = new CommunicationInfo();
                    int maxNumOfABCRetries = 3;
                    int packetRemaining = -1;
                    int lastPacket = 0;
                    // Up to three attempts. Each sends the request and then reads frames until the
                    // meter reports none remaining; the loop stops once every expected frame has
                    // been accepted.
                    while (maxNumOfABCRetries > 0 && !commInfo.isValidResponseReceived && packetRemaining != lastPacket) {
                        ABCCode = "";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, commandABC, 200);
                        ProcessMeterData process = new ProcessMeterData();
                        PacketInfo packet = new PacketInfo();
                        packet.dataFrame = dataFrame;
                        boolean firstTimeCmd = true;
                        int crc16Res = 0;
                        lastPacket = 0;
                        do {
                            commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                            if (commInfo.isValidResponseReceived) {
                                // Each frame's first seven bytes are checked against its eighth
                                // with a CRC chained from the previous frame; a mismatch drops the
                                // frame without an acknowledgement.
                                int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                                crc16Res = crc16Obtained;
                                String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                                String crcStrObtained = crc16HexObtained.substring(2, 4);
                                if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                                    String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);
                                    // Characters 4 to 13, five bytes, carry code data; the
                                    // acknowledgement built from the CRC goes back after each
                                    // accepted frame.
                                    ABCCode = String.format("%s%s", ABCCode, commInfo.dataFrame.substring(4, 14));
                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                                    lastPacket++;
                                    if (firstTimeCmd) {
                                        if (!isForMain)
                                            auxABCSupported = true;
                                        // The first accepted frame sets the total as its remaining
                                        // count plus itself: a frame reporting 2 remaining means 3
                                        // frames, and the read is complete once lastPacket reaches
                                        // 3.
                                        packetRemaining = commInfo.numberOfPacketRemaining + 1;
                                        firstTimeCmd = false;
                                    } else
                                        firstTimeCmd = false;
                                }
                            }
                        } while (commInfo.numberOfPacketRemaining > 0);
                        maxNumOfABCRetries--;
                    }
                    // All-zero data means no code; otherwise the digits are swapped within each
                    // pair, so collected "1A2B" becomes "A1B2".
                    if (packetRemaining == lastPacket) {
                        if (ABCCode.trim().matches("[0]+"))
                            finalCode = "No ABC generated for this month.";
                        else
                            finalCode = Common.ReverseByteWise(ABCCode);
                    } else
                        finalCode = "No ABC generated for this month.";

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The auxiliary read also settles unknown DG support: a frame that passed its CRC
                // records SUPPORTED, otherwise NOT_SUPPORTED.
                if (isForMain)
                    mainHandler.post(getABCResult);
                else {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (customerInfoTable.getIsDGSupport() == Enumerators.DgSupport.NO_RESULT.getValue()) {
                        Enumerators.DgSupport isDGSupport;
                        if (auxABCSupported)
                            isDGSupport = Enumerators.DgSupport.SUPPORTED;
                        else
                            isDGSupport = Enumerators.DgSupport.NOT_SUPPORTED;
                        customerInfoTable.setIsDGSupport(isDGSupport.getValue());
                        DBHelper.SaveCustomerInfo(customerInfoTable);
                    }
                    DG_FinalCode = finalCode;
                    mainHandler.post(getDGABCResult);
                }
            }
        };
        getTokenCreditThread.start();
    }

    /**
     * Reads the balance on a new thread and posts accountBalanceCallback. meterAccountBalance is
     * cleared first, so it stays empty unless a frame passes its CRC check, and the callback then
     * shows the stored balance instead.
     */
    public  void getAccountBalance(Context context, int toDoFlagInfo) {
        toDoFlag = toDoFlagInfo;
        globalContext = context;
        LegacyMeterCommunication.mBrokenPipe = false;
        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingBalance));

            mProgressDlg.show();
        }
        meterAccountBalance = "";
        Thread getTokenCreditThread = new Thread() {
            public void run() {
                try {
                    LegacyMeterCommunication.clearBuffer();

                    try {
                        // A failure to start LegacyMeterCommunication is only logged, and the read is
                        // still attempted.
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String commandABC = "E5FF70CD0D";
                    String dataFrame = "C87";

                    CommunicationInfo commInfo = new CommunicationInfo();
                    int maxNumOfABCRetries = 3;
                    // Up to three attempts until a valid frame arrives; a valid frame with a wrong
                    // CRC still ends the loop, leaving the balance empty.
                    while (maxNumOfABCRetries > 0 && !commInfo.isValidResponseReceived) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, commandABC, 200);

                        ProcessMeterData process = new ProcessMeterData();
                        PacketInfo packet = new PacketInfo();
                        packet.dataFrame = dataFrame;

                        commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                        if (commInfo.isValidResponseReceived) {
                            int crc16Res = 0;
                            int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                            String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                            String crcStrObtained = crc16HexObtained.substring(2, 4);
                            if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                                String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);
                                // Characters 6 to 13, four bytes, hold the balance in hex,
                                // converted in accountBalanceCallback.
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, commInfo.dataFrame.substring(6, 14));
                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                            }
                        }

                        maxNumOfABCRetries--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(accountBalanceCallback);
            }
        };
        getTokenCreditThread.start();
    }

    public  void getBluetoothDeviceFromAddress() {
        // bluetoothDevice is static and left unchanged when no paired device matches, so
        // connectDevice then uses whichever device it already held; with several matches the last
        // one wins.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            // Pick the paired device whose address matches the stored one.
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Builds the echo the meter should send for a frame: "E5D0", the frame's CRC chained from
     * legacy as low byte then high byte, and the low byte of a fresh CRC over those four bytes.
     * For a frame CRC of 0x1021 the first part is "E5D02110".
     */
    public  String getExpectedResponseOfMeter(String recToken, int legacy) {
        String expectedResponse ;
        int crc16Obtained = Common.GenerateChecksumCRC16(recToken, legacy);
        String crc16HexObtained = String.format("%04X", crc16Obtained);
        expectedResponse = String.format("%s%s%s", "E5D0", crc16HexObtained.substring(2, 4), crc16HexObtained.substring(0, 2));

        crc16Obtained = Common.GenerateChecksumCRC16(expectedResponse, 0);
        crc16HexObtained = String.format("%02X", crc16Obtained & 0xff);
        expectedResponse = String.format("%s%s", expectedResponse, crc16HexObtained);


        return expectedResponse;
    }

    public  List<IxriniaRechargeInfoTable> getHistoryTokensModel() {
        return DBHelper.GetHistoryTokensModel();
    }

    /**
     * Reads the serial in chained-CRC frames like getABC, four data bytes per frame, and converts
     * a complete result with hexToAscii. A complete nonzero serial is also saved in the
     * pair-connect record, created from bluetoothDevice when none exists. When not every frame
     * arrived, or the data is all zeros, the raw hex collected is returned unconverted, and ""
     * when nothing was read.
     */
    public  String getMeterSerialNo(boolean isAppAlreadyInFreedomMode) {
        String deviceSerialNumber = "";
        LegacyMeterCommunication.mBrokenPipe = false;
        try {
            LegacyMeterCommunication.clearBuffer();
            if (!isAppAlreadyInFreedomMode)
                sendFreedomInTransparentMode();
            CommunicationInfo commInfo = new CommunicationInfo();
            int maxNumOfSerialReadRetries = 3;
            int packetRemaining = -1;
            int lastPacket = 0;
            while (maxNumOfSerialReadRetries > 0 && !commInfo.isValidResponseReceived && packetRemaining != lastPacket) {
                String meterSerial = "";
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", 200);
                ProcessMeterData process = new ProcessMeterData();
                PacketInfo packet = new PacketInfo();
                packet.dataFrame = "C81";
                boolean firstTimeCmd = true;
                int crc16Res = 0;
                lastPacket = 0;
                do {
                    commInfo = process.getValidResponse(new PacketInfo[]{packet}, false);
                    if (commInfo.isValidResponseReceived) {
                        int crc16Obtained = Common.GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), crc16Res);
                        crc16Res = crc16Obtained;
                        String crc16HexObtained = String.format("%04X", crc16Obtained & 0xffff);
                        String crcStrObtained = crc16HexObtained.substring(2, 4);
                        if (crcStrObtained.equals(commInfo.dataFrame.substring(14, 16))) {
                            String cmdE5 = JSFProtocol.generateE5Packet(crc16HexObtained);

                            meterSerial = String.format("%s%s", meterSerial, commInfo.dataFrame.substring(6, 14));
                            LegacyMeterCommunication.clearBuffer();
                            LegacyMeterCommunication.sendMessage(bluetoothSocket, cmdE5, 200);
                            lastPacket++;
                            if (firstTimeCmd) {
                                packetRemaining = commInfo.numberOfPacketRemaining + 1;
                                firstTimeCmd = false;
                            } else
                                firstTimeCmd = false;
                        }
                    }
                } while (commInfo.numberOfPacketRemaining > 0);

                maxNumOfSerialReadRetries--;
                // Only the last attempt's data is kept, since meterSerial restarts at each
                // attempt.
                deviceSerialNumber = meterSerial;
            }
            // Conversion and saving happen only when the frame count matches the total the first
            // frame announced.
            if (packetRemaining == lastPacket) {
                if (!deviceSerialNumber.trim().matches("[0]+")) {
                    deviceSerialNumber = hexToAscii(deviceSerialNumber);

                    pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                    // With no stored pair-connect record, a new one is built from the static
                    // device, so bluetoothDevice must be set by then.
                    if (pairConnectInfoTable == null) {
                        pairConnectInfoTable = new IxriniaPairConnectInfoTable();
                        pairConnectInfoTable.setConnectedDeviceName(bluetoothDevice.getName());
                        pairConnectInfoTable.setBluetoothDeviceAddress(bluetoothDevice.getAddress());
                    }

                    pairConnectInfoTable.setConnectedMeterSerialNumber(deviceSerialNumber);
                    DBHelper.SavePairConnectInfoModel(pairConnectInfoTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceSerialNumber;
    }

    /**
     * Maps payment mode names to numeric codes, the same codes getStatus names, such as "4" for
     * credit card; unknown names give "0".
     */
    public  String getPaymentMode(String modeofPayment) {

        switch (modeofPayment) {
            case "CC":
            case "CREDIT_CARD":
            case "Credit Card":
                return "4";
            case "NB":
            case "NET_BANKING":
            case "Net Banking":
                return "7";
            case "DC":
            case "DEBIT_CARD":
            case "Debit Card":
                return "3";
            case "WALLET":
                return "8";
            default:
                return "0";
        }
    }

    public  IxriniaRechargeInfoTable getPendingTokenFromTokenStr(Context context, String tokenStr) {
        return DBHelper.GetPendingTokenFromTokenStr(tokenStr);
    }

    public  List<IxriniaRechargeInfoTable> getPendingTokensModel(Context context) {
        return DBHelper.GetPendingTokensModel();
    }

    /**
     * Maps a numeric payment code to a lower-case word; codes outside "0" to "16" return the text
     * "null", not a null reference.
     */
    public  String getStatus(String result) {
        switch (result) {
            case "0":
                return "cash";
            case "1":
                return "cheque";
            case "2":
                return "demand draft";
            case "3":
                return "debit card";
            case "4":
                return "credit card";
            case "5":
                return "statement";
            case "6":
                return "not applicable";
            case "7":
                return "netbanking";
            case "8":
                return "wallet";
            case "9":
                return "non payment";
            case "10":
                return "offline EFT";
            case "11":
                return "token";
            case "12":
                return "direct debit";
            case "13":
                return "credit account";
            case "14":
                return "mobile app";
            case "15":
                return "RNSP";
            case "16":
                return "API";
        }
        return "null";
    }

    /**
     * Probes the meter for an auxiliary code up to twice, stopping once it is supported, and saves
     * the last result as the DG flag even if an exception ended the probe. COMMS_FAIL gives
     * NO_RESULT, a valid reply SUPPORTED, no valid reply NOT_SUPPORTED, so NOT_SUPPORTED followed
     * by COMMS_FAIL stores NO_RESULT.
     */
    public  void isDGABCSupport(boolean isAppAlreadyInFreedomMode) {
        int dgSupportFlag = Enumerators.DgSupport.NO_RESULT.getValue();
        try {
            if (!isAppAlreadyInFreedomMode)
                sendFreedomInTransparentMode();
            encryption = new Encryption();
            int counter = 2;
            while (counter > 0) {
                if (dgSupportFlag == Enumerators.DgSupport.SUPPORTED.getValue())
                    break;

                LegacyMeterCommunication.clearBuffer();
                PacketInfo commSendPacket = new PacketInfo();
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF80CD0D", 200);
                commSendPacket.dataFrame = "C88";
                ProcessMeterData process = new ProcessMeterData();
                CommunicationInfo commInfoResult = process.getValidResponse(new PacketInfo[]{commSendPacket}, false, 4);

                if (commInfoResult.state == ResultState.COMMS_FAIL) {
                    dgSupportFlag = Enumerators.DgSupport.NO_RESULT.getValue();
                } else {
                    if (commInfoResult.isValidResponseReceived)
                        dgSupportFlag = Enumerators.DgSupport.SUPPORTED.getValue();
                    else
                        dgSupportFlag = Enumerators.DgSupport.NOT_SUPPORTED.getValue();
                }

                counter--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        customerInfoTable = DBHelper.GetDBCostumerModel();
        customerInfoTable.setIsDGSupport(dgSupportFlag);
        DBHelper.SaveCustomerInfo(customerInfoTable);
    }

    /**
     * Looks for a running service whose class name equals serviceClass's full name.
     */
    public  boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service != null && service.service != null) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the presence of active network information is tested, not whether it is connected or
     * reaches the server.
     */
    public  boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null; // an active network exists
    }

    /**
     * True whenever the status lookup finds a stored recharge row for tokenStr.
     */
    public  boolean isVendAlreadyAcceptOrDuplicate(String tokenStr, Context context) {
        return DBHelper.GetIxriniaRechargeInfoModelByTokenStatus(tokenStr) != null;
    }

    public  void makeConnection(IxriniaRechargeInfoTable prechargeInfoTableItem, IxriniaReissueTable preissueTable, final String deviceAddress, final Context context, int toDoFlagInfo, String msg) {
        try {
            toDoFlag = toDoFlagInfo;
            if (toDoFlag != CurrentTask.RetryToken.ordinal()) {
                rechargeInfoTableItem = prechargeInfoTableItem;
                reissueTable = preissueTable;
            }

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    appSwitchedOnBluetooth = true;
                    bluetoothAdapter.enable();

                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    // new Handler() binds to the calling thread's Looper, so this delayed step,
                    // including the wait of up to 11 seconds, runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothDeviceAddr = deviceAddress;
                            if (bluetoothDeviceAddr.equals(""))
                                Shared.showAlertDialogWithConnectDevice(context);
                            else {
                                getBluetoothDeviceFromAddress();
                                waitForBluetoothAdapterToBeEnabled();
                                connectDevice(context);
                            }
                        }
                    }, 3500);
                } else {
                    appSwitchedOnBluetooth = false;
                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    bluetoothDeviceAddr = deviceAddress;
                    if (bluetoothDeviceAddr.equals(""))
                        Shared.showAlertDialogWithConnectDevice(context);
                    else {
                        getBluetoothDeviceFromAddress();
                        waitForBluetoothAdapterToBeEnabled();
                        connectDevice(context);
                    }
                }
            }
        } catch (Exception e) {
            // A failure turns Bluetooth off even when the user had it on.
            showAlertDialog(context.getString(R.string.unableToConnect), globalContext);
            e.printStackTrace();
            mProgressDlg.dismiss();
            bluetoothAdapter.disable();
        }
    }

    /**
     * Token and Communication Related Functions -- Start
     */


    public boolean matchSpecificBytes(PacketInfo packetInfo, String responseString) {
        return matchSpecificBytes(packetInfo, responseString, false);
    }

    /**
     * Splits at the 30-dash separator and starts with the part at the stored counter, which the
     * result callback advances, so an interrupted send resumes where it stopped. For a reissue the
     * final record is a new recharge record copied from the reissue row; otherwise it is the
     * recharge record itself.
     */
    public void splitAndSendMultipleTokens(String multipleTokens, Context context) {
        fileNames = new FileNames();
        multipleToken1 = multipleTokens.split("------------------------------");
        if (reissueTable != null) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReissue();
            rechargeInfoTable3 = new IxriniaRechargeInfoTable();
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionId(reissueTable.getTransactionId());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());
            rechargeInfoTable3.setMeterSerialNumber(reissueTable.getMeterSerialNumber());
        } else {
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();
            rechargeInfoTable3 = rechargeInfoTableItem;
        }
        // Line breaks around the separator are removed here, and spaces are removed when the part
        // is sent.
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
    }

    /**
     * Non-cancelable dialog with one Ok button that just closes it.
     */
    public void showAlertDialog(String alertDialogString, Context context) {
        showAlertDialog(alertDialogString, context, null);
    }

    /**
     * Uses the application context, so any context the caller holds works.
     */
    public void toastMessage(String toastString, Context context) {
        Toast.makeText(context.getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends a token on a new thread and posts completionCallback. It opens the channel with up to
     * three attempts, sends each ten-digit block as a frame whose echo must match, then reads the
     * accept or reject verdict and saves it as the status of the recharge record, or for a reissue
     * of the matching pending record or a new one. The progress dialog must already exist.
     */
    public void sendSingleToken(String token, final Context context) {
        this.globalContext = context;
        try {
            mProgressDlg.show();
            commfailToken = token;
            final_status = ResultState.NO_RESULT;
            this.fileNames = new FileNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {

            @SuppressLint("SimpleDateFormat")
            public void run() {

                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    LegacyMeterCommunication.mQueue = "";
                    String tokenValue = token.replace(" ", "").replace("\n", "");
                    int packetLength = tokenValue.length() / 10;
                    final_status = ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;

                    // Up to three channel-open attempts; the loop ends once a valid reply arrives,
                    // the wait reply included.
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    //region GFAADD data
                    for (int commLoop = 0; commLoop < 3; commLoop++) {
                        if (communicationInfo.isValidResponseReceived == true) {
                            break;
                        }
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfos = new PacketInfo[2];
                        packetInfos[0] = new PacketInfo();
                        packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                        packetInfos[1] = new PacketInfo();
                        packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};
                        communicationInfo = processMeterData.getValidResponse(packetInfos, true);
                        // A wait reply stops the send with WAIT; only the other valid reply opens
                        // the channel for the token blocks.
                        if (communicationInfo.isValidResponseReceived == true && matchSpecificBytes(packetInfos[1], communicationInfo.dataFrame)) {
                            final_status = ResultState.WAIT;
                        } else if (communicationInfo.state == ResultState.COMMS_FAIL) {
                            final_status = ResultState.COMMS_FAIL;
                        } else if (communicationInfo.isValidResponseReceived == true) {
                            LegacyMeterCommunication.clearBuffer();
                            //region process GFAADD data for this loop
                            ProcessMeterData processToken = new ProcessMeterData();
                            String meterResponse = "";
                            String mainTokenPart = "";
                            int responseIndex = 0;
                            int tokenPartCounter = 0;
                            for (int loop = 0; loop < packetLength; loop++, tokenPartCounter++) {
                                final_status = ResultState.NO_RESULT;
                                mainTokenPart = tokenValue.substring(tokenPartCounter * 10, (tokenPartCounter * 10) + 10);

                                // Part header: "C8" followed by the number of remaining parts plus 30
                                StringBuilder tokenPartToBeSent = new StringBuilder("C8" + (packetLength - 1 - tokenPartCounter + 30));
                                // Digits are sent in swapped pairs, so "1234567890" goes out as
                                // "2143658709".
                                for (int loop1 = 0, index = 0; loop1 < 5; loop1++, index += 2) {
                                    tokenPartToBeSent.append(mainTokenPart.substring(index + 1, index + 2));
                                    tokenPartToBeSent.append(mainTokenPart.substring(index, index + 1));
                                }
                                // The echo and the running checksum use the same seed, and the low
                                // byte of the new checksum ends the frame.
                                meterResponse = getExpectedResponseOfMeter(tokenPartToBeSent.toString(), responseIndex);
                                responseIndex = GenerateChecksumCRC16(tokenPartToBeSent.toString(), responseIndex);
                                tokenPartToBeSent.append((String.format("%02X", responseIndex & 0xFF)));
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, tokenPartToBeSent.toString());
                                PacketInfo packetInfoSingle = new PacketInfo();
                                packetInfoSingle.dataFrame = meterResponse;
                                if (processToken.getValidResponse(new PacketInfo[]{packetInfoSingle}, false).isValidResponseReceived == false) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                            }
                            if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    PacketInfo[] tokenPacketInfo = new PacketInfo[2];
                                    tokenPacketInfo[0] = new PacketInfo();
                                    tokenPacketInfo[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    tokenPacketInfo[0].checkByte = new Boolean[]{true, true, false, true, true};
                                    tokenPacketInfo[1] = new PacketInfo();
                                    tokenPacketInfo[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    tokenPacketInfo[1].checkByte = new Boolean[]{true, false, false, true, true};
                                    tokenPacketInfo[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                    CommunicationInfo communicationInfoToken = processToken.getValidResponse(tokenPacketInfo, true);
                                    if (communicationInfoToken.isValidResponseReceived == true) {
                                        if (matchSpecificBytes(tokenPacketInfo[0], communicationInfoToken.dataFrame)) {
                                            tokenState = ResultState.ACCEPTED;

                                        }
                                        if (matchSpecificBytes(tokenPacketInfo[1], communicationInfoToken.dataFrame)) {
                                            tokenState = ResultState.REJECTED;
                                            // Reason byte from characters 2 and 3; 0xFF reads the
                                            // display packet, 0x65 to 0x72 (101 to 114) and 0x79
                                            // (121) use the rejection table, the same ranges
                                            // sendPartOfMultipleToken checks in decimal.
                                            E5ReasonCode = Common.hexToDecimal(communicationInfoToken.dataFrame.substring(2, 4));
                                            if (E5ReasonCode == 0xFF) {
                                                E5ReasonString = returnReasonString(communicationInfoToken.displayPacket, globalContext);
                                            } else if ((E5ReasonCode >= 0x65 && E5ReasonCode <= 0x72) || (E5ReasonCode == 0x79)) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                            }
                                            final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (tokenState == ResultState.REJECTED) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    // A rejected reissue is recorded on the pending recharge row
                                    // for the reissued token, or on a new row when none exists;
                                    // other tasks update the recharge record directly.
                                    if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                        IxriniaRechargeInfoTable reissuedToken = getPendingTokenFromTokenStr(context, reissueTable.getReissuedToken());
                                        if (reissuedToken == null) {
                                            reissuedToken = new IxriniaRechargeInfoTable();
                                        }
                                        reissuedToken.setToken(reissueTable.getReissuedToken());
                                        reissuedToken.setTokenSentDateTime(getDBDateString());
                                        reissuedToken.setTransactionId(reissueTable.getTransactionId());
                                        reissuedToken.setAmount(reissueTable.getAmount());
                                        reissuedToken.setStatus(E5ReasonString);
                                        reissuedToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == CurrentTask.Online.ordinal())
                                            reissuedToken.setModeOfSendingToken("Online");
                                        else if (toDoFlag == CurrentTask.Reissue.ordinal())
                                            reissuedToken.setModeOfSendingToken("Reissue");
                                        else
                                            reissuedToken.setModeOfSendingToken("Offline");
                                        DBHelper.SaveIxriniaRechargeTokenInfo(reissuedToken);
                                    } else {
                                        rechargeInfoTableItem.setTokenSentDateTime(getDBDateString());

                                        rechargeInfoTableItem.setStatus(E5ReasonString);
                                        if (toDoFlag == CurrentTask.Online.ordinal())
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        else if (toDoFlag == CurrentTask.Reissue.ordinal())
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        else
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                    }
                                } else if (tokenState == ResultState.ACCEPTED) {
                                    // Acceptance is recorded the same way, with the fixed accepted
                                    // status that completionCallback does not test.
                                    final_status = ResultState.TOKEN_SUCCESSFUL;
                                    if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                        IxriniaRechargeInfoTable reissuedToken = getPendingTokenFromTokenStr(context, reissueTable.getReissuedToken());
                                        if (reissuedToken == null) {
                                            reissuedToken = new IxriniaRechargeInfoTable();
                                        }
                                        reissuedToken.setToken(reissueTable.getReissuedToken());
                                        reissuedToken.setTokenSentDateTime(getDBDateString());
                                        reissuedToken.setTransactionId(reissueTable.getTransactionId());
                                        reissuedToken.setAmount(reissueTable.getAmount());
                                        reissuedToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        reissuedToken.setStatus("Token(s) accepted.");
                                        if (toDoFlag == CurrentTask.Online.ordinal())
                                            reissuedToken.setModeOfSendingToken("Online");
                                        else if (toDoFlag == CurrentTask.Reissue.ordinal())
                                            reissuedToken.setModeOfSendingToken("Reissue");
                                        else
                                            reissuedToken.setModeOfSendingToken("Offline");
                                        DBHelper.SaveIxriniaRechargeTokenInfo(reissuedToken);
                                    } else {
                                        rechargeInfoTableItem.setTokenSentDateTime(getDBDateString());

                                        rechargeInfoTableItem.setStatus("Token(s) accepted.");
                                        if (toDoFlag == CurrentTask.Online.ordinal())
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        else if (toDoFlag == CurrentTask.Reissue.ordinal())
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        else
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                    }
                                }

                            }
                            //endregion
                        }

                    }
                    //endregion
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Posted even after an exception, because every catch above only logs.
                mainHandler.post(completionCallback);
            }
        }.start();
    }

    /**
     * Uploads as a non-manual code, so a success marks its stored row synced.
     */
    public void sendABCToBackEnd(String abc, Context context2, int toDoFlag) {
        sendABCToBackEnd(abc, context2, toDoFlag, false, 0);
    }

    /**
     * Looks up the text for a numeric rejection code in the local rejection table.
     */
    public String returnReasonString(int E5Code) {
        return DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(E5Code).getRejectionReason();
    }

    /**
     * Puts the link into transparent mode: up to three attempts, each starting a reader, sending
     * two commands and polling the last response every 500 ms, up to 40 times, for the expected
     * reply. Returns true once it arrives; a disconnected socket gives false at once. The worst
     * case blocks the caller about 60 seconds.
     */
    public boolean sendFreedomInTransparentMode() {
        boolean isFreedomCommandSuccessful = false;
        try {
            if (bluetoothSocket.isConnected() == true) {
                for (int commLoop = 0; commLoop < 3; commLoop++) {
                    if (isFreedomCommandSuccessful == true) {
                        break;
                    }
                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);
                        int Freedomloop2 = 0;

                        while (!LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
                            Thread.sleep(500);
                            if (++Freedomloop2 >= 40) break;
                        }
                        if (LegacyMeterCommunication.mResponseString.equals("55CC0133")) {

                            isFreedomCommandSuccessful = true;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isFreedomCommandSuccessful;
    }

    /**
     * Returns dataFrame unchanged when, ignoring case, it equals "incorrect" or "duplicate" or
     * contains "wrong tar" or "credit hi"; otherwise "". "CREDIT HIGH" is returned as it is.
     */
    public String returnReasonStringFromBufferValue(String dataFrame) {
        String E5ReasonCode = "";
        try {
            String lowercaseResponseString = dataFrame.toLowerCase();
            if (lowercaseResponseString.equalsIgnoreCase("incorrect") || lowercaseResponseString.contains("wrong tar") || lowercaseResponseString.equalsIgnoreCase("duplicate") || lowercaseResponseString.contains("credit hi")) {
                E5ReasonCode = dataFrame;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return E5ReasonCode;
    }

    /**
     * Token and Communication Related Functions -- End
     */


    /***************************************************************************************************/

    /**
     * Date Time Related Functions -- Start
     */

    public long returnServiceTimer(String serviceType) {
        // Interval in milliseconds for a schedule name: an hour is 3,600,000, a day 86,400,000, a
        // week 604,800,000, a fortnight 14 days, and "Monthly" a fixed 30 days, 2,592,000,000,
        // which needs the long literal. Unknown names give 0.
        long serviceTimer = 0;
        switch (serviceType) {
            case "Hourly":
                serviceTimer = 3600000;
                break;
            case "Daily":
                serviceTimer = 86400000;
                break;
            case "Weekly":
                serviceTimer = 604800000;
                break;
            case "Monthly":
                serviceTimer = 2592000000l;
                break;
            case "Fortnightly":
                serviceTimer = 1209600000;
                break;
            default:
                serviceTimer = 0;
        }
        return serviceTimer;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the page from a context that is not an Activity.
     */
    public void showTimeChangeErrorPage(Context context) {
        try {
            globalContext = context;
            Intent intent = new Intent(globalContext, DateTimeChangeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Date Time Related Functions -- End
     */

    /***************************************************************************************************/

    public void updateService(Context context, int TodoFlag) {
        // Sends the launch-time update check. Credentials and body come from the stored customer,
        // with fixed defaults when no password or mobile number is stored, and the server URL is
        // the stored one if set, else the built-in one. The reply is read on a worker and
        // appLaunchRunnable stores it and opens the next screen.
        this.toDoFlag = TodoFlag;
        this.globalContext = context;

        try {
            IxriniaCustomerInfoTable ixriniaCustomerInfoTable = DBHelper.GetDBCostumerModel();
            Encryption encryption = new Encryption();
            fileNames = new FileNames();
            jsonObject4 = new JSONObject();
            // The header is "Basic " plus Base64 of "mobile:password", so "a:b" gives "Basic
            // YTpi"; NO_WRAP keeps it on one line as a header requires.
            if (ixriniaCustomerInfoTable.getPassword() == null)
                base64EncodedCredentials = "Basic " + Base64.encodeToString("0000000000:YOUR_DEFAULT_PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP);
            else
                base64EncodedCredentials = "Basic " + Base64.encodeToString((encryption.decrypt(ixriniaCustomerInfoTable.getUserMobileNumber()) +
                        ":" + encryption.decrypt(ixriniaCustomerInfoTable.getPassword())).getBytes("UTF-8"), Base64.NO_WRAP);

            if (ixriniaCustomerInfoTable.getAppId() != null)
                jsonObject4.put("AppId", encryption.decrypt(ixriniaCustomerInfoTable.getAppId()));

            jsonObject4.put("DeviceType", "1");
            jsonObject4.put("AppVersion", ixriniaCustomerInfoTable.getAppVersion());

            if (ixriniaCustomerInfoTable.getUserMobileNumber() != null)
                jsonObject4.put("MobileNo", encryption.decrypt(ixriniaCustomerInfoTable.getUserMobileNumber()));
            else
                jsonObject4.put("MobileNo", "0000000000");

            if (ixriniaCustomerInfoTable.getPassword() != null)
                jsonObject4.put("Password", encryption.decrypt(ixriniaCustomerInfoTable.getPassword()));
            else
                jsonObject4.put("Password", "YOUR_DEFAULT_PASSWORD");

            // The stored URL, decrypted, replaces the built-in one when it is not blank.
            serverURL = com.ixrinia.liberty.online.common.Constants.getAppServiceUrl();
            if (ixriniaCustomerInfoTable.getServerURL() != null && !ixriniaCustomerInfoTable.getServerURL().trim().equals(""))
                serverURL = encryption.decrypt(ixriniaCustomerInfoTable.getServerURL());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST",
                                serverURL + "/CheckMobileAppUpdate",
                                base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream stream;
                    // Non-200 replies are read from the error stream so appLaunchRunnable can
                    // still see their ReturnCode.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stream = urlConnection.getInputStream();
                    } else {
                        stream = urlConnection.getErrorStream();
                    }

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, line);
                    }

                    bufferedReader.close();
                    if(stream != null)
                        stream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mainHandler.post(appLaunchRunnable);
            }
        };
        thread.start();
    }

    /**
     * English "MMM-yyyy", the month key for stored codes.
     */
    public static String getABCDBDateString(Date date) {
        return new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(date);
    }

    public static String getDBDateString() {
        return getDBDateString(new Date());
    }

    /**
     * Compares the reply's two-digit bytes with packetInfo.bytes at the positions checkByte marks,
     * stopping at the first mismatch; with mask {true, true, false, true, true} the third byte is
     * ignored. The result is the last comparison made, so a mask with no true entry gives false,
     * and a reply shorter than the pattern throws.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String stringBytes, boolean isCaseSensitiveCompare) {
        boolean status = false;
        String[] bytes = Iterables.toArray(Splitter.fixedLength(2).split(stringBytes), String.class);

        for (int i = 0; i < packetInfo.bytes.length; i++)
            if (packetInfo.checkByte[i])
                if (isCaseSensitiveCompare) {
                    status = packetInfo.bytes[i].equals(bytes[i]);
                    if (!status)
                        break;
                } else {
                    status = packetInfo.bytes[i].equalsIgnoreCase(bytes[i]);
                    if (!status)
                        break;
                }

        return status;
    }

    /**
     * Uploads a code with the connection number and app ids to MainActivity's server on a worker;
     * sendABCToBackendResult records the outcome. Only GetABC creates a new progress dialog; for
     * other tasks the upload runs alongside the meter work that the caller starts next.
     */
    public void sendABCToBackEnd(String ABCString, Context context, int todoFlag, boolean isManualABC, int connectionNumber) {
        this.toDoFlag = todoFlag;
        this._isManualABC = isManualABC;

        if (todoFlag == CurrentTask.GetABC.ordinal()) {
            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.sendingABC));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }

        this.globalContext = context;
        response = "";
        jsonObject4 = new JSONObject();
        encryption = new Encryption();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        ABCToSend = ABCString;

        try {
            jsonObject4.put("ConnectionNo", encryption.decrypt(customerInfoTable.getConnectionNumber()));
            jsonObject4.put("Token", ABCString);
            jsonObject4.put("RequestID", 1);
            jsonObject4.put("OperationType", 1);
            jsonObject4.put("AppId", encryption.decrypt(customerInfoTable.getAppId()));
            jsonObject4.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject4.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST",
                                MainActivity.decryptedServerUrl + "/ABCTransaction",
                                MainActivity.base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream isr;
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        isr = urlConnection.getInputStream();
                    } else {
                        isr = urlConnection.getErrorStream();
                    }

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(isr, "UTF-8"));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, line);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mainHandler.post(sendABCToBackendResult);
            }
        };
        thread.start();
    }

    /**
     * Builds a non-cancelable dialog with one Ok button on context. When dismissAction is given it
     * runs instead of cancel, and AlertDialog closes after the button press either way. Errors,
     * such as a context that cannot show a window, are only logged.
     */
    public void showAlertDialog(String msg, Context context, @Nullable final Runnable dismissAction) {
        try {
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissAction != null) {
                        dismissAction.run();
                    } else {
                        dialog.cancel();
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the meter's display bytes into text, reverses it, and picks a message: "duplicate" and
     * "CREDIT HI", ignoring case, get their own messages, empty text the generic rejection, and
     * anything else the generic reason followed by the lower-cased text and " token." The
     * duplicate message must stay identical to the text the result callbacks compare against.
     */
    public String returnReasonString(String byte3 ,Context context){
        String returnReason;
        byte3 = reverseString(HexToString(byte3)).trim();

        if (byte3.equalsIgnoreCase("duplicate")) {
            returnReason = "Token(s) rejected due to duplicate token.";
        }
        else if (byte3.equalsIgnoreCase("CREDIT HI")) {
            returnReason = context.getString(R.string.reason107);
        }
        else if (byte3.isEmpty()) {
            returnReason = context.getString(R.string.rejectedReasonGeneric);
        }
        else
            returnReason = context.getString(R.string.reasonGeneric)
                    + " " + byte3.toLowerCase() + " token.";

        return returnReason;
    }

}
