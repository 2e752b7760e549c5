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
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Fragment.PairConnectFragment;
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.Program;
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

public class Common {

    Encryption encryption;

    private static boolean appSwitchedOnBluetooth;
    public Context globalContext;
    /**
     * Handler() with no arguments binds to the Looper of the thread that loads the class, so that
     * thread needs a Looper. Every Common instance posts to this one handler.
     */
    static final Handler mainHandler = new Handler();
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothSocket bluetoothSocket;

    private IxriniaReissueTable reissueTable;
    private static boolean showDeregMsg;
    private JSONObject jsonObject;
    private AlertDialog.Builder alertDialogBuilder;
    private HttpURLConnection urlConnection;
    FileNames fileNames = new FileNames();
    FileOperation fileOperation;
    private List<IxriniaMeterReadingCodeTable> meterReadingCodeDataList;
    private IxriniaMeterReadingCodeTable meterReadingCodeTable;
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private String abcMonthYear = "";
    private String ABCToSend = "";
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    private String E5ReasonString  = "";
    private static int E5ReasonCode;
    private String meterAccountBalance = "";
    IxriniaCustomerInfoTable customerInfoTable;
    private String tokenBeingSentAmount = "";
    private ResultState final_status = ResultState.NO_RESULT;
    public ProgressDialog mProgressDlg;
    private IxriniaRechargeInfoTable rechargeInfoTable3;
    private Bitmap bitmap;
    private int toDoFlag = 100;
    private String DG_FinalCode = "";
    private String lineReached = "";
    private String ABCCode = "";
    private String finalCode = "";
    private String response = "";
    private String base64EncodedCredentials = "";
    private String serverURL = "";

    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;

    private ResultState tokenState = ResultState.NO_RESULT;
    private String commfailToken;
    /**
     * -1 until a retry records the task that failed.
     */
    private int modeOfSendingToken = -1;
    /**
     * Counts token rejections in a row during a multi-token send.
     */
    private int duplicateRejectedFlag = 0;
    private boolean auxABCSupported = false;
    private boolean isForMain = false;
    public String meterSerialNo = "";
    private boolean _isManualABC = false;

    private String[] multipleToken1;
    /**
     * Static, so the position in the current multi-token array is shared by every Common instance.
     */
    private static int tokenArrayIndex1;
    private IxriniaRechargeInfoTable rechargeInfoTableItem;
    private final String allZerosRegex = "[0]+";

    /**
     * The context comes from Program.getContext(). The dialogs and the Activity cast in the
     * balance callback depend on what it returns.
     */
    public Common() {
        globalContext = Program.getContext();
        fileOperation = new FileOperation(globalContext);
    }

    final Runnable completionCallback = new Runnable() {
        public void run() {
            try {
                // COMMS_FAIL closes the streams and socket, alerts the user and returns, so none
                // of the later checks run.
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

                    if (E5ReasonString.equals(""))
                        showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
                    else
                        showAlertDialog(E5ReasonString, globalContext);

                    try {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        // On Offline, rejected tokens are removed from the pending list for the
                        // duplicate, authenticator and generic reasons. On RetryToken only the
                        // first two count, and only when no reissue entry is in use. The texts
                        // must match the reason strings exactly.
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
                    // Reset so the next send starts without a stale reason. E5ReasonCode is static
                    // and shared by every instance.
                    tokenState = ResultState.NO_RESULT;
                    E5ReasonCode = 0;
                    E5ReasonString = "";
                }
                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    encryption = new Encryption();
                    tokenState = ResultState.NO_RESULT;
                    try {
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            RechargeFragment.getInstance().removeSentTokens();
                        }
                        // The amount comes from the record found by commfailToken. If none is
                        // found, the exception path closes the dialog and no balance is read.
                        IxriniaRechargeInfoTable rechargeInfoTable2 = DBHelper.GetIxriniaRechargeInfoModelByToken(commfailToken);
                        tokenBeingSentAmount = rechargeInfoTable2.getAmount();
                        // Waits three seconds before asking for the balance, blocking whichever
                        // thread runs this callback.
                        Thread.sleep(3000);
                        getAccountBalance(globalContext, 10);
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                }
                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                } else if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // A retry happens only when the communication queue holds this exact marker.
                    // Without it, the send is reported as failed.
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        disconnectFreedom();
                        try {
                            // The failed task is saved before reconnecting so the RetryToken
                            // dispatch picks the same token source. rechargeInfoTableItem and
                            // reissueTable keep their values for the retry.
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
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
     * Checks the adapter and socket, reads the meter serial off the handler thread and validates
     * it. It then fetches any missing code for the current month and dispatches the task.
     */
    final Runnable bluetoothStartRunnable = new Runnable() {
        public void run() {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (bluetoothSocket.isConnected()) {
                        // sendFreedomInTransparentMode runs before the serial read, but its result
                        // is only acted on inside runnable1, after the serial checks.
                        final boolean allOK = sendFreedomInTransparentMode();

                        final Runnable runnable1 = new Runnable() {
                            public void run() {
                                int userFeatureFlag = Integer.parseInt(customerInfoTable.getFeatureFlag());
                                // Registered users need a serial read from the meter.
                                // Non-registered users go on with an empty serial, which is common
                                // since their serial is only read on Offline tasks.
                                if (meterSerialNo.isEmpty() && userFeatureFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                } else {
                                    encryption = new Encryption();
                                    // The condition holds only when the user is registered and the
                                    // decrypted stored meter number differs from meterSerialNo,
                                    // ignoring case. Non-registered users always take the else
                                    // branch.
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
                                        // Month lists are built from stored codes of type 0 for
                                        // the main code and, with DG support, type 1 for the DG
                                        // code. monthList and DG_monthList are not cleared here,
                                        // so entries from earlier runs on the same instance stay;
                                        // repeats do not change contains.
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                                        abcMonthYear = getABCDBDateString();
                                        boolean hasToSendGetAccountBalance = true;

                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);
                                            monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeTable1.getMonth()));
                                        }

                                        if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<IxriniaMeterReadingCodeTable> DG_meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                                            for (int i = 0; i < DG_meterReadingCodeDataList.size(); i++) {
                                                IxriniaMeterReadingCodeTable meterReadingCodeTable1 = DG_meterReadingCodeDataList.get(i);
                                                DG_monthList.add(retriveMonthYearFromABCMonth(meterReadingCodeTable1.getMonth()));
                                            }
                                        }

                                        if (allOK) {
                                            MeterCommunication.brokenPipe = false;

                                            // For every task except value 0, a missing code for
                                            // the current month is fetched first. With DG support
                                            // the DG code is requested first, with false, and the
                                            // main one otherwise, with true. The task then
                                            // continues from the ABC result path, so the dispatch
                                            // below is skipped.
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
                                                    // Offline tokens are sent only when the meter's
                                                    // serial matches the serial stored with the token.
                                                    if (!meterSerialNo.isEmpty()) {
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            // The dash line separates tokens in a multi-token
                                                            // string. Such strings go through
                                                            // splitAndSendMultipleTokens, and all others through
                                                            // sendSingleToken.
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
                                                } else if (toDoFlag == CurrentTask.RetryToken.ordinal()) {
                                                    String token;
                                                    // modeOfSendingToken holds the task that failed
                                                    // before the retry. Offline and Online take the
                                                    // token from rechargeInfoTableItem, and any other
                                                    // value takes it from reissueTable.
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
                                            try {
                                                if (appSwitchedOnBluetooth)
                                                    disableChannel();
                                                showAlertDialog(globalContext.getString(R.string.freedomNotReady), globalContext);
                                                // On a retry the socket streams are left open; other
                                                // tasks close them here.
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

                        final Runnable runnable = new Runnable() {
                            public void run() {
                                // The serial is read for registered users, and for non-registered
                                // users only on Offline tasks. Otherwise meterSerialNo keeps its
                                // previous value.
                                if (Integer.parseInt(customerInfoTable.getFeatureFlag()) != Enumerators.FeatureFlag.NonRegisteredUser.getValue() ||
                                        toDoFlag == CurrentTask.Offline.ordinal()) {
                                    meterSerialNo = getMeterSerialNo(true);
                                }
                                mainHandler.post(runnable1);
                            }
                        };
                        // The serial read runs on a new thread and runnable1 is posted back
                        // through mainHandler. Dialogs and fragments are therefore touched on the
                        // handler's thread, not the reader thread.
                        new Thread(runnable).start();
                    } else {
                        disableChannel();
                        showAlertDialog(globalContext.getString(R.string.freedomNotInRange), globalContext);
                        mProgressDlg.dismiss();
                    }
                } else {
                    if (appSwitchedOnBluetooth)
                        disableChannel();
                    mProgressDlg.dismiss();
                    showAlertDialog(globalContext.getString(R.string.enableBluetooth), globalContext);
                }
            } catch (Exception ex) {
                showAlertDialog("Something went wrong! Please try again.",globalContext);
                // Any exception here switches the whole Bluetooth adapter off, not just the
                // socket.
                bluetoothAdapter.disable();
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * A broken pipe closes the socket and stops. Otherwise a fresh meter balance is stored with
     * the date, or the last stored balance is shown.
     */
    final Runnable accountBalanceCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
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

                        if (!meterAccountBalance.trim().equals("")) {
                            // meterAccountBalance holds hex digits. Long.valueOf parses them, and
                            // intValue keeps only the low 32 bits as a signed int. The result is
                            // divided by the decrypted currency multiplier. Example: "3E8" is
                            // 1000, and with a multiplier of "100" the balance is 10.0.
                            float acctBalance = (Long.valueOf(meterAccountBalance, 16).intValue()) / Float.valueOf((encryption.decrypt(customerInfoTable.getCurrencyMultiplier())));
                            balanceToDisplay = String.valueOf(acctBalance);
                            // The balance is stored as "<balance>#<date>", so the cached branch
                            // below can take the part before "#" when the meter sent no balance.
                            String s = balanceToDisplay + "#" + getDBDateString();
                            customerInfoTable.setAccountBalance(s);
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                        } else {
                            // split always returns at least one element, so s[0] exists. A stored
                            // value of "" gives "", and then no balance is shown.
                            String[] s = Utility.nullToReplaceString(customerInfoTable.getAccountBalance()).split("#");
                            if (s != null && s.length > 0) {
                                balanceToDisplay = s[0];
                            } else
                                balanceToDisplay = "";
                        }

                        HomescreenFragment.getInstance().displayAccountBalance();
                        if (toDoFlag == 10) {
                            if (!balanceToDisplay.trim().equals("")) {
                                // Locale.ENGLISH keeps '.' as the decimal mark whatever the device
                                // locale, and "%1.2f" turns 10.0 into "10.00". A stored balance
                                // that is not a number makes Float.valueOf throw, and the catch
                                // below skips the dialog.
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balanceToDisplay)), globalContext);
                            } else {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully.", globalContext);
                            }
                        } else if (!balanceToDisplay.trim().equals("")) {
                            // Other tasks only get a toast, using the float's default text such as
                            // 10.0 rather than two fixed decimals.
                            toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + Float.valueOf(balanceToDisplay), globalContext);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // The dismiss and the fragment switch are posted to the UI thread.
                        // disconnectFreedom runs on this worker thread right after posting, so the
                        // disconnect may begin before the dialog closes. The cast requires
                        // globalContext to be an Activity.
                        new Thread(new Runnable() {
                            public void run() {
                                ((Activity) globalContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mProgressDlg.dismiss();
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
     * Stores the main code just read. It then either ends a GetABC session or uploads the code and
     * resumes the task.
     */
    private final Runnable getABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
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
                    // An empty code and the literal "No ABC generated for this month." both count
                    // as no code. With DG support, the notice appears only if neither the main nor
                    // the DG code was found.
                    if (finalCode.equals("") || finalCode.equals("No ABC generated for this month.")) {
                        if (toDoFlag == CurrentTask.GetABC.ordinal()) {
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

                        // With no stored main codes, the new one is saved directly. Otherwise each
                        // stored row is compared: every row with a different code saves the same
                        // new object again. A matching row only raises the already-sent notice
                        // when its status is 1 during GetABC.
                        if (meterReadingCodeDataList.isEmpty()) {
                            meterReadingCodeTable.setAbcToken(finalCode);
                            meterReadingCodeTable.setMonth(abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            // Status 0 marks a code the backend has not accepted yet.
                            // sendABCToBackendResult sets 1 once ReturnCode is 0.
                            meterReadingCodeTable.setStatus(0);
                            meterReadingCodeTable.setCodeType(0);

                            if (!meterSerialNo.isEmpty())
                                meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                        } else {
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);

                                if (!meterReadingCodeTable1.getAbcToken().equals(finalCode)) {
                                    meterReadingCodeTable.setAbcToken(finalCode);
                                    meterReadingCodeTable.setMonth(abc_getDBDateString());
                                    meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                    meterReadingCodeTable.setStatus(0);
                                    meterReadingCodeTable.setCodeType(0);

                                    if (!meterSerialNo.isEmpty())
                                        meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                                    DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                                } else {
                                    if (meterReadingCodeTable1.getStatus() == 1 && toDoFlag == CurrentTask.GetABC.ordinal())
                                        showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                }
                            }
                        }
                    }

                    // GetABC ends here: it disconnects, closes the dialog and refreshes the list.
                    // Other tasks upload the code and then go on with the task that needed it.
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        ABCFragment.getInstance().setupList();
                    } else {
                        // Codes go to the backend only with a network and a feature flag of "1" or
                        // "2". These are the two values customerInfoCallback stores when the
                        // server returns customer data.
                        if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                            if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month."))
                                sendABCToBackEnd(finalCode, globalContext, toDoFlag);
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
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores the DG code the same way with type 1, then always asks for the main code.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                //Aux Purpose starts
                if (DG_FinalCode.equals("") || DG_FinalCode.equals("No ABC generated for this month.")) {
                    // A missing DG code during GetABC clears the found flag, so the main result
                    // can decide whether to show the no-code notice.
                    if (toDoFlag == CurrentTask.GetABC.ordinal())
                        isAuxABCCodeFound = false;
                } else {
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();
                    // Same storing rules as the main code, with code type 1.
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
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            IxriniaMeterReadingCodeTable meterReadingCodeTable1 = meterReadingCodeDataList.get(i);

                            if (!meterReadingCodeTable1.getAbcToken().equals(DG_FinalCode)) {
                                meterReadingCodeTable.setAbcToken(DG_FinalCode);
                                meterReadingCodeTable.setMonth(abc_getDBDateString());
                                meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                meterReadingCodeTable.setStatus(0);
                                meterReadingCodeTable.setCodeType(1);

                                if (!meterSerialNo.isEmpty())
                                    meterReadingCodeTable.setMeterSerialNo(meterSerialNo);

                                DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                            } else {
                                if (meterReadingCodeTable1.getStatus() == 1 && toDoFlag == CurrentTask.GetABC.ordinal())
                                    showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                            }
                        }
                    }
                }
                //Aux Purpose ends

                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                    // On GetABC the list is refreshed here without disconnecting. getMainABC below
                    // still runs afterwards.
                    ABCFragment.getInstance().setupList();
                } else {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                        if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month."))
                            sendABCToBackEnd(DG_FinalCode, globalContext, toDoFlag);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This call is outside the try, so the main code is requested after the DG result even
            // when handling that result threw.
            getMainABC();
        }
    };

    /**
     * Handles the backend reply to an uploaded code and records its sync status.
     */
    private final Runnable sendABCToBackendResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                jsonObject = new JSONObject();
                // If response is not JSON, the empty object stays and optString gives "". The
                // failure branch below then reports the error for an empty code.
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A migration ReturnCode stops here, before any status update, and also skips the
                // GetABC list refresh at the end.
                if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext)) {
                    if (mProgressDlg != null)
                        mProgressDlg.dismiss();
                    return;
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        showAlertDialog(globalContext.getString(R.string.dataSent), globalContext);
                    }
                    // Manual codes are not looked up in the table, so no row changes for them.
                    if (!_isManualABC) {
                        // ABCToSend selects the stored row that is marked as synced with status 1.
                        IxriniaMeterReadingCodeTable dbTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                        dbTable.setReason(globalContext.getString(R.string.abcSync));
                        dbTable.setStatus(1);
                        DBHelper.SaveMeterReadingCodeInfo(dbTable);
                    }
                } else if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                    // ReturnCode 133 or 8 is treated as deregistration and starts the registration
                    // flow again.
                    toastMessage(globalContext.getString(R.string.deregisterMsg), globalContext);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    abcMonthYear = getABCDBDateString();
                    IxriniaMeterReadingCodeTable dbTable = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);

                    if (dbTable != null) {
                        // An empty response means the server did not answer. Otherwise
                        // errorMeaning turns the ReturnCode into text. The row keeps status 0
                        // either way.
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
                // Disconnect failures are caught here so they do not reach the outer handler and
                // its dismiss.
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mProgressDlg.dismiss();
            }

            // GetABC ends by closing the dialog and refreshing the list.
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    };

    /**
     * Result handler for one part of a multi-token send. It sends the next part, stops on repeated
     * rejection, or records the completed run.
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
                                    // duplicateRejectedFlag counts rejections in a row and returns
                                    // to 0 only when a part is accepted.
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
                                        tokenArrayIndex1++;
                                        // tokenArrayIndex1 is static and shared by all instances.
                                        // When it equals the array length, every part has been
                                        // tried. Example: with three parts, index 3 ends the run.
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            // The reissue entry's counter is advanced when one
                                            // exists, otherwise the recharge entry's, whether the
                                            // part was skipped or accepted.
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            // A 300 ms pause separates consecutive parts.
                                            Thread.sleep(300);
                                            // Line breaks inside a part are removed before it is
                                            // sent.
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
                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    tokenState = ResultState.NO_RESULT;
                    // On acceptance the index moves on and the rejection count clears. While parts
                    // remain, the next one is sent; otherwise the run is finalized.
                    tokenArrayIndex1++;

                    duplicateRejectedFlag = 0;
                    if (tokenArrayIndex1 != multipleToken1.length) {
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);
                        if (toDoFlag == CurrentTask.Reissue.ordinal()) {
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

                            // The timestamp uses a 12-hour clock, and its month names and AM/PM
                            // marker follow the device's default locale.
                            rechargeInfoTable3.setTokenSentDateTime(new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new Date()));
                            rechargeInfoTable3.setStatus("Token(s) accepted.");
                            if (toDoFlag == CurrentTask.Online.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Online");
                            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Reissue");
                            } else {
                                rechargeInfoTable3.setModeOfSendingToken("Offline");
                            }

                            // Counters go back to 0 once every part has been accepted.
                            rechargeInfoTable3.setTokenCounter(0);

                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
                            // Offline and RetryToken remove the sent tokens. Reissue resets the
                            // reissue counter, and Online resets the recharge entry's counter.
                            if (toDoFlag == CurrentTask.Offline.ordinal() || toDoFlag == CurrentTask.RetryToken.ordinal()) {
                                RechargeFragment.getInstance().removeSentTokens();
                            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                reissueTable.setTokenCounterReissue(0);
                                DBHelper.SaveReissueTableInfo(reissueTable);
                            } else {
                                rechargeInfoTableItem.setTokenCounter(0);
                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                            }

                            tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                            Thread.sleep(3000);
                            // 10 makes the balance callback report the accepted amount taken from
                            // rechargeInfoTable3.
                            getAccountBalance(globalContext, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (final_status == ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                } else if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // Same retry rule as for a single token: only when the queue holds the marker,
                    // with the failed task recorded first.
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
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
     * Handles the server reply to a deregistration request and clears local data on success.
     */
    private final Runnable deregisterResults = new Runnable() {
        public void run() {
            try {
                // The progress dialog closes first, whatever the response.
                mProgressDlg.dismiss();
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {
                    // With showDeregMsg, the user must confirm a non-cancelable dialog, after
                    // which every local table is wiped. Without it, only the customer and pairing
                    // data are removed.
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

                                AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                                // FIRST_RUN is set to false in every deregistration path before
                                // the app closes.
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
                    // 133 and 8 are handled like a successful deregistration.
                    DBHelper.DeleteCustomerInfo();
                    DBHelper.DeletePairConnectInfo();
                    AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                    SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                    editor.putBoolean("FIRST_RUN", false);
                    editor.apply();

                    toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                    Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                } else {
                    // An empty response means the server did not answer.
                    if (response.equals("")) {
                        showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                    } else {
                        showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                    }
                }
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores customer data from the server, then always opens the next screen.
     */
    final Runnable customerInfoCallback = new Runnable() {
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
                    // MaxAppId is reset to 0 and saved before the response is checked. A parse
                    // failure, a migration result or a non-zero ReturnCode therefore leaves 0
                    // stored.
                    customerInfoTable.setMaxAppId(0);
                    DBHelper.SaveCustomerInfo(customerInfoTable);
                    // Returning here still runs the finally block, so the next screen opens after
                    // a migration result too.
                    if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext, true)) {
                        return;
                    }
                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        encryption = new Encryption();
                        // Integer.parseInt throws when MaxAppId or MinAppId is missing or not a
                        // number, because optString then gives "". The catch below then skips
                        // SaveCustomerInfo, so none of the new fields are stored.
                        customerInfoTable.setMaxAppId(Integer.parseInt(jsonObject.optString("MaxAppId")));
                        customerInfoTable.setMinAppId(Integer.parseInt(jsonObject.optString("MinAppId")));
                        // optString turns a JSON null into the text "null", which is why that text
                        // is compared here. An absent key gives "".
                        if (!jsonObject.optString("Data").equals("null")) {
                            String data = jsonObject.optString("Data");
                            jsonObject = new JSONObject(data);
                            // Server values are stored encrypted, except MobileUserRights, which
                            // is stored as received.
                            customerInfoTable.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                            customerInfoTable.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                            // The three fields are joined with single spaces before titleCase. A
                            // missing field leaves an empty part between the spaces.
                            customerInfoTable.setUserName(encryption.encrypt(titleCase(jsonObject.optString("Title")
                                    + " " + jsonObject.optString("FirstName") + " "
                                    + jsonObject.optString("LastName"))));
                            customerInfoTable.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                            customerInfoTable.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                            customerInfoTable.setDynamicMenuString(jsonObject.optString("MobileUserRights"));
                            customerInfoTable.setMeterNumber(encryption.encrypt(jsonObject.optString("MeterNo")));
                            customerInfoTable.setUtilityRefNumber(encryption.encrypt(jsonObject.optString("UtilityRefNo")));
                            customerInfoTable.setConnectionDesc(encryption.encrypt(jsonObject.optString("ConnectionDesc")));
                            // CurrencySymbolHigher is preferred. HighCurrencyDesc is used when it
                            // is absent, JSON null or empty.
                            if (!jsonObject.optString("CurrencySymbolHigher").equals("null")
                                    && !jsonObject.optString("CurrencySymbolHigher").equals("")) {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("CurrencySymbolHigher")));
                            } else {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("HighCurrencyDesc")));
                            }
                            // A non-empty gateway list stores the list and sets feature flag "2";
                            // otherwise the flag is "1".
                            if (!jsonObject.optString("PaymentGatewayList").equals("null")
                                    && !jsonObject.optString("PaymentGatewayList").equals("")
                                    && !jsonObject.optString("PaymentGatewayList").equals("[]")) {
                                customerInfoTable.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                                customerInfoTable.setFeatureFlag("2");
                            } else {
                                customerInfoTable.setFeatureFlag("1");
                            }
                            // The part before the first ".png" gets "_", the tag and ".png" again.
                            // Example: "logo.png" with tag t becomes "logo_t.png". A URL without
                            // ".png" keeps its full text and gets the suffix appended.
                            String logoUrl = jsonObject.optString("UtilityMobileLogoUrl").split("\\.png")[0]
                                    + "_" + AppLaunchActivity.getInstance().tag + ".png";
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

    private final Runnable downloadLogoCallback = new Runnable() {
        public void run() {
            try {

                // Nothing is written when the download produced no bitmap.
                if (bitmap != null)
                    fileOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
