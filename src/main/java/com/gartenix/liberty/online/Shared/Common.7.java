package com.gartenix.liberty.online.Shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
    /**
     * Static, so one value is shared by every Common instance. completionCallback resets it to 0
     * after a rejected token.
     */
    private static int E5ReasonCode;
    private static boolean appSwitchedOnBluetooth;
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothSocket bluetoothSocket;
    private static boolean showDeregMsg;
    /**
     * Static, so one index is shared by every Common instance. It points at the part of
     * multipleToken1 being sent. When it equals multipleToken1.length, every part has been
     * handled.
     */
    private static int tokenArrayIndex1;
    /**
     * new Handler() binds to the Looper of the thread that first loads Common. That thread must
     * have a Looper, or class loading throws. Every posted Runnable runs on that thread.
     */
    final static Handler mainHandler = new Handler();
    Encryption encryption;
    private AlertDialog.Builder alertDialogBuilder;
    IxriniaCustomerInfoTable customerInfoTable;
    private Bitmap bitmap;
    private String commfailToken;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    private JSONObject jsonObject;
    public ProgressDialog mProgressDlg;
    private List<IxriniaMeterReadingCodeTable> meterReadingCodeDataList;
    private IxriniaMeterReadingCodeTable meterReadingCodeTable;
    private String[] multipleToken1;
    private IxriniaRechargeInfoTable rechargeInfoTable3;
    private IxriniaRechargeInfoTable rechargeInfoTableItem;
    private IxriniaReissueTable reissueTable;
    private HttpURLConnection urlConnection;
    /**
     * Holds the rejection text that completionCallback and sendMultipleResultCallback compare with
     * fixed English sentences.
     */
    private String E5ReasonString = "";
    private String meterAccountBalance = "";
    private ResultState final_status = ResultState.NO_RESULT;
    private String DG_FinalCode = "";
    private String lineReached = "";
    private String ABCCode = "";
    private String finalCode = "";
    private String abcMonthYear = "";
    private String ABCToSend = "";
    private String response = "";
    private String base64EncodedCredentials = "";
    private String serverURL = "";
    private String tokenBeingSentAmount = "";
    private final String allZerosRegex = "[0]+";
    /**
     * Holds the task that the result Runnables branch on.
     */
    private int toDoFlag = 100;
    /**
     * The number of duplicate or authenticator rejections in a row in a token batch. It is reset
     * to 0 after each accepted part.
     */
    private int duplicateRejectedFlag = 0;
    FileNames fileNames = new FileNames();
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    private ResultState tokenState = ResultState.NO_RESULT;
    /**
     * -1 until a retry is set up. It then holds the task that the retried token came from.
     */
    private int modeOfSendingToken = -1;
    private boolean auxABCSupported = false;
    private boolean isForMain = false;
    public String meterSerialNo = "";
    private boolean _isManualABC = false;
    public Context globalContext;
    FileOperation fileOperation;

    /**
     * Handles the result of sending a single token, based on final_status. COMMS_FAIL and WAIT end
     * the session. A rejection shows its reason. Success reads the balance. Any other status
     * either retries or reports failure.
     */
    final Runnable completionCallback = new Runnable() {
        @Override
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
                    //Communication with the meter failed, so close the socket streams
                    try {
                        InputStream instrm = bluetoothSocket.getInputStream();
                        OutputStream outstrm = bluetoothSocket.getOutputStream();
                        if (instrm != null) {
                            instrm.close();
                        }
                        if (outstrm != null) {
                            outstrm.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;

                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {
                    //When the token is rejected, show the reason to the user
                    if (E5ReasonString.equals("")) {
                        showAlertDialog(globalContext.getString(R.string.noComms), globalContext);
                    } else {
                        showAlertDialog(E5ReasonString, globalContext);
                    }
                    try {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        // These checks compare E5ReasonString with exact English sentences. If the
                        // rejection texts are reworded, sent tokens are no longer removed. For
                        // Offline, the generic rejection text also removes the tokens.
                        if (toDoFlag == CurrentTask.Offline.ordinal() && (E5ReasonString.equals("Token(s) rejected due to duplicate token.") || E5ReasonString.equals("Token(s) rejected due to authenticator failure.") || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric)))) {
                            RechargeFragment.getInstance().removeSentTokens();
                        } else if (toDoFlag == CurrentTask.RetryToken.ordinal() && (E5ReasonString.equals("Token(s) rejected due to duplicate token.") || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) && reissueTable == null) {
                            RechargeFragment.getInstance().removeSentTokens();
                        }
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                    try {
                        mProgressDlg.dismiss();
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                    // Clears the rejection state, so the next send starts with no reason text.
                    tokenState = ResultState.NO_RESULT;
                    E5ReasonCode = 0;
                    E5ReasonString = "";
                }

                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    //If your token is sent successfully then we should show succesfully message
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    encryption = new Encryption();
                    tokenState = ResultState.NO_RESULT;
                    try {
                        // After Successfull token sent we should delete the successfull token from local emeter database.
                        if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            // Only Offline tokens are removed from local storage after success.
                            // Other tasks keep their rows.
                            RechargeFragment.getInstance().removeSentTokens();
                        }
                        IxriniaRechargeInfoTable table = DBHelper.GetIxriniaRechargeInfoModelByToken(commfailToken);
                        tokenBeingSentAmount = table.getAmount();
                        Thread.sleep(3000);
                        getAccountBalance(globalContext, 10);
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }

                }
                if (final_status == ResultState.WAIT) {
                    //Meter is not ready yet, so ask the user to try again.
                    mProgressDlg.dismiss();
                    tokenState = ResultState.NO_RESULT;
                    showAlertDialog(globalContext.getString(R.string.meterNotReady), globalContext);
                    disconnectFreedom();
                    return;
                }
                // Every status other than success or rejection ends here, including NO_RESULT.
                // COMMS_FAIL and WAIT have already returned above.
                if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // When the marker string is in the meter queue, the token is sent again over a
                    // new connection. Otherwise the send is reported as failed.
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        // Retry the token over a fresh connection.
                        disconnectFreedom();

                        try {
                            // The original task is saved before reconnecting as RetryToken. The
                            // RetryToken branch uses it to pick the token: rechargeInfoTableItem
                            // for Offline or Online, reissueTable for anything else.
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                            makeConnection(null, null, pairConnectInfoTable.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = ResultState.NO_RESULT;
                        showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                        disconnectFreedom();
                    }
                }

            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }

        }
    };
    public Common(Context context) {
        globalContext = context;
        fileOperation = new FileOperation(globalContext);
    }

    /**
     * Shows the balance after a balance read, then ends the session. When the pipe is broken, the
     * socket is closed instead and nothing is read.
     */
    final Runnable accountBalanceCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
                    // When we have to send next command but IOException occur
                    // then we should get absolute result and stop whole process
                    try {
                        InputStream instrm = bluetoothSocket.getInputStream();
                        OutputStream outstrm = bluetoothSocket.getOutputStream();
                        if (instrm != null) {
                            instrm.close();
                        }
                        if (outstrm != null) {
                            outstrm.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    try {
                        customerInfoTable = DBHelper.GetDBCostumerModel();
                        encryption = new Encryption();

                        String balance = "";
                        if (meterAccountBalance.trim().equals("")) {
                            // No balance from the meter, so fall back to the last stored balance
                            String[] balanceParts = Utility.nullToReplaceString(customerInfoTable.getAccountBalance()).split("#");
                            if (balanceParts != null && balanceParts.length > 0) {
                                balance = balanceParts[0];
                            } else {
                                balance = "";
                            }

                        } else {
                            // The meter balance is hex, read as a long and cut to int, then
                            // divided by the decrypted currency multiplier. Example: "00002710" is
                            // 10000, and with a multiplier of 100 the balance is 100.0. Hex values
                            // above 7FFFFFFF wrap to negative through intValue().
                            float col3 = (float) Long.valueOf(meterAccountBalance, 16).intValue() / Float.valueOf(encryption.decrypt(customerInfoTable.getCurrencyMultiplier()));
                            balance = String.valueOf(col3);
                            //So now store updated values
                            String balanceWithDate = balance + "#" + getDBDateString();    // #<date>
                            customerInfoTable.setAccountBalance(balanceWithDate);
                            DBHelper.SaveCustomerInfo(customerInfoTable);
                        }
                        HomescreenFragment.getInstance().displayAccountBalance();

                        // 10 is the value both token-success paths pass to getAccountBalance. Only
                        // then is the full acceptance dialog shown. Other tasks get at most a
                        // balance toast.
                        if (toDoFlag == 10) {
                            if (!balance.trim().equals("")) {
                                // Locale.ENGLISH with "%1.2f" always uses a dot and two decimals,
                                // so 125.5 becomes "125.50". The toast below prints
                                // Float.valueOf(balance) as is.
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balance)), globalContext);
                            } else {
                                showAlertDialog(globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + tokenBeingSentAmount + " successfully.", globalContext);
                            }

                        } else if (!balance.trim().equals("")) {
                            toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getCurrencyDescription()) + " " + Float.valueOf(balance), globalContext);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A worker thread runs disconnectFreedom off the UI thread. The progress
                        // dialog and the navigation for ConnectDevice are posted back to the UI
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) globalContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDlg.dismiss();
                                        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                                            PairConnectFragment.getInstance().callHomeScreenFragment();
                                        }
                                    }
                                });
                                disconnectFreedom();
                            }
                        });
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a session once the socket is open. It checks the adapter and the connection, reads
     * the serial number, matches the meter, then fetches missing ABC codes or runs the requested
     * task.
     */
    final Runnable bluetoothStartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With Bluetooth off, the channel is closed only if the app turned it on.
                if (!bluetoothAdapter.isEnabled()) {
                    if (appSwitchedOnBluetooth) {
                        disableChannel();
                    }
                    mProgressDlg.dismiss();
                    showAlertDialog(globalContext.getString(R.string.enableBluetooth), globalContext);
                    return;
                } else {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (bluetoothSocket.isConnected()) {
                        boolean freedomConnectionStatus = sendFreedomInTransparentMode();
                        final boolean finalFreedomConnectionStatus = freedomConnectionStatus;
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                int mUserFlag = Integer.parseInt(customerInfoTable.getFeatureFlag());
                                //A registered user needs a serial number read from the meter.
                                if (meterSerialNo.isEmpty() && mUserFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue()) {
                                    showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                } else {
                                    encryption = new Encryption();
                                    // Non-registered users skip the meter number check.
                                    if (mUserFlag == Enumerators.FeatureFlag.NonRegisteredUser.getValue() || (mUserFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue() && encryption.decrypt(customerInfoTable.getMeterNumber()).equalsIgnoreCase(meterSerialNo))) {
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                                        abcMonthYear = getABCDBDateString();
                                        // monthList and DG_monthList are only ever added to here,
                                        // so repeated entries can build up over runs. The
                                        // contains() checks below still give the same result.
                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            IxriniaMeterReadingCodeTable abcItem = meterReadingCodeDataList.get(i);
                                            monthList.add(retriveMonthYearFromABCMonth(abcItem.getMonth()));
                                        }

                                        //Months for which auxiliary (DG) ABC codes are stored
                                        if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<IxriniaMeterReadingCodeTable> meterReadingCodeList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                                            for (int i = 0; i < meterReadingCodeList.size(); i++) {
                                                IxriniaMeterReadingCodeTable abcItem = meterReadingCodeList.get(i);
                                                DG_monthList.add(retriveMonthYearFromABCMonth(abcItem.getMonth()));
                                            }
                                        }


                                        //  Here we are checking the communication channel availability status
                                        // if status is true then allow for the next proceeding
                                        if (finalFreedomConnectionStatus) {
                                            MeterCommunication.brokenPipe = false;
                                            boolean isNextCommandNeedToExecute = false;
                                            if (toDoFlag != 0) {
                                                if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        //Execute auxilary ABC command only if we didn’t syncronised any auxilary ABC for current month.
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else {
                                                        //Proceed with General process when Auxillary ABC is syncronised for current month.
                                                        if (monthList.contains(abcMonthYear)) {
                                                            isNextCommandNeedToExecute = true;
                                                        } else {
                                                            //execute main ABC command
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        }
                                                    }
                                                } else {
                                                    if (monthList.contains(abcMonthYear)) {
                                                        isNextCommandNeedToExecute = true;
                                                    } else {
                                                        //execute main ABC command
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    }
                                                }
                                            } else {
                                                isNextCommandNeedToExecute = true;
                                            }

                                            if (isNextCommandNeedToExecute) {
                                                // ABC codes for this month are already stored,
                                                // so run the task that was requested
                                                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                                    if (customerInfoTable.getIsDGSupport() != Enumerators.DgSupport.NOT_SUPPORTED.getValue()) {
                                                        if (!DG_monthList.contains(abcMonthYear)) {
                                                            isAuxABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, false);
                                                        } else {
                                                            if (!monthList.contains(abcMonthYear)) {
                                                                isMainABCCodeFound = true;
                                                                getABC(globalContext, toDoFlag, true);
                                                            } else {
                                                                disconnectFreedom();
                                                                mProgressDlg.dismiss();
                                                            }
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
                                                    getAccountBalance(globalContext, toDoFlag);
                                                } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                                                    // Offline tokens go only to the meter whose serial
                                                    // was stored with the token. An empty or different
                                                    // serial stops the session before any send.
                                                    if (!meterSerialNo.isEmpty()){
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            // A token string that contains the 30-dash separator
                                                            // holds several tokens and goes through
                                                            // splitAndSendMultipleTokens. Anything else is sent
                                                            // as one token.
                                                            if (rechargeInfoTableItem.getToken().contains("------------------------------")) {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                            }
                                                        } else {
                                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatchedForToken), globalContext);
                                                            mProgressDlg.dismiss();
                                                            disableChannel();
                                                            return;
                                                        }
                                                    }else {
                                                        showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                                        mProgressDlg.dismiss();
                                                        disableChannel();
                                                        return;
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
                                                    String finalToken = (modeOfSendingToken == CurrentTask.Offline.ordinal() || modeOfSendingToken == CurrentTask.Online.ordinal()) ? rechargeInfoTableItem.getToken() : reissueTable.getReissuedToken();
                                                    if (finalToken.contains("------------------------------")) {
                                                        splitAndSendMultipleTokens(finalToken, globalContext);
                                                    } else {
                                                        sendSingleToken(finalToken, globalContext);
                                                    }
                                                }
                                            }

                                        } else {
                                            // When channel not available or not opened from android Framework
                                            try {
                                                if (appSwitchedOnBluetooth) {
                                                    disableChannel();
                                                }
                                                showAlertDialog(globalContext.getString(R.string.freedomNotReady), globalContext);
                                                // The socket streams are left open for RetryToken.
                                                // For every other task, the streams are closed
                                                // before the socket.
                                                if (toDoFlag != CurrentTask.RetryToken.ordinal()) {
                                                    InputStream instrm = bluetoothSocket.getInputStream();
                                                    OutputStream outstrm = bluetoothSocket.getOutputStream();
                                                    if (instrm != null) {
                                                        instrm.close();
                                                    }
                                                    if (outstrm != null) {
                                                        outstrm.close();
                                                    }
                                                    if (bluetoothSocket != null) {
                                                        bluetoothSocket.close();
                                                    }
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                mProgressDlg.dismiss();
                                            }
                                        }
                                    } else {
                                        if (!meterSerialNo.isEmpty()) {
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotMatched), globalContext);
                                        } else {
                                            showAlertDialog(globalContext.getString(R.string.serialNumberNotFound), globalContext);
                                        }

                                        mProgressDlg.dismiss();
                                        disableChannel();
                                    }
                                }
                            }
                        };
                        // The serial number is read on a worker thread. The checks that follow are
                        // posted to mainHandler, so they run on the Handler's thread.
                        Thread serialNoThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int mUserFlag = Integer.parseInt(customerInfoTable.getFeatureFlag());
                                // Registered users always need a serial read. Non-registered users
                                // need one only for Offline, where the token's stored serial must
                                // match the meter.
                                if (mUserFlag != Enumerators.FeatureFlag.NonRegisteredUser.getValue() || toDoFlag == CurrentTask.Offline.ordinal()) {
                                    meterSerialNo = getMeterSerialNo(true);
                                }
                                mainHandler.post(runnable);
                            }
                        });
                        serialNoThread.start();
                    } else {
                        disableChannel();
                        showAlertDialog(globalContext.getString(R.string.freedomNotInRange), globalContext);
                        mProgressDlg.dismiss();
                    }
                }

            } catch (Exception e) {

                showAlertDialog("Something went wrong! Please try again.", globalContext);
                // Any exception turns the Bluetooth adapter off, whether or not the app switched
                // it on. The checks above call disableChannel only when appSwitchedOnBluetooth is
                // set.
                bluetoothAdapter.disable();
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    private final Runnable getABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                if (MeterCommunication.brokenPipe) {
                    // When we have to send next command but IOException occur
                    // then we should get absolute result and stop whole process
                    try {
                        InputStream instrm = bluetoothSocket.getInputStream();
                        OutputStream outstrm = bluetoothSocket.getOutputStream();
                        if (instrm != null) {
                            instrm.close();
                        }
                        if (outstrm != null) {
                            outstrm.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                } else {
                    //Here main process to store ABC data and synchronize with server.
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    // An empty finalCode, or the literal "No ABC generated for this month.", means
                    // the meter gave no code. Nothing is stored or sent in that case.
                    if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {
                        //Always proceed for main ABC command only if you have finalCode present.
                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();
                        meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(0);
                        meterReadingCodeTable = new IxriniaMeterReadingCodeTable();
                        if (meterReadingCodeDataList.isEmpty()) {
                            //When there is no abc data present in table.
                            meterReadingCodeTable.setAbcToken(finalCode);
                            meterReadingCodeTable.setMonth(abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            // Status 0 means stored but not synced. sendABCToBackendResult sets 1
                            // after the server accepts the code.
                            meterReadingCodeTable.setStatus(0);
                            meterReadingCodeTable.setCodeType(0);
                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                            }
                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                        } else {
                            // When there is some ABC present from older tokens then we should check for if old token is matched with current ABC Token or not.
                            // If not then create new ABC Records but if yes then check whether it is synced or is just created in local.
                            // If it just created then no need to show anything and if it is synced then show error to user accordingly.
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                IxriniaMeterReadingCodeTable item = meterReadingCodeDataList.get(i);
                                // Every stored row whose token differs causes a save of the one
                                // new record built above. A row with the same token causes no
                                // save.
                                if (!item.getAbcToken().equals(finalCode)) {
                                    //Stored ABC differs from the new one, so save the new one
                                    meterReadingCodeTable.setAbcToken(finalCode);
                                    meterReadingCodeTable.setMonth(abc_getDBDateString());
                                    meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                    meterReadingCodeTable.setStatus(0);
                                    meterReadingCodeTable.setCodeType(0);
                                    if (!meterSerialNo.isEmpty()) {
                                        meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                                    }
                                    DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);

                                } else {
                                    if (item.getStatus() == 1) {
                                        //If ABC is already Successfully Synced with server
                                        //Check whether user try to click on ABC button or not
                                        // if yes then show relevant message or else it is not needed to show that message as that user doesnt need to know the status of Sync with ABC from server.
                                        if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                            showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                        }

                                    }
                                }
                            }
                        }
                    } else {
                        if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                            if (customerInfoTable.getIsDGSupport() == Enumerators.DgSupport.SUPPORTED.getValue()) {
                                // On DG meters the message is shown only when neither the main nor
                                // the auxiliary code was found in this session.
                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                                }
                            } else {
                                showAlertDialog(globalContext.getString(R.string.noABCGenerated), globalContext);
                            }
                        }
                    }


                    // A GetABC task ends here after refreshing the ABC list. Other tasks sync the
                    // code and then carry on with their own step.
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                        ABCFragment.getInstance().setupList();
                    } else {
                        //Send the newly read ABC code to the server, then continue with the pending task
                        if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                            if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {
                                sendABCToBackEnd(finalCode, globalContext, toDoFlag);
                            }
                        }


                        if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
                        } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                            getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
                        } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                            if (!meterSerialNo.isEmpty()){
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
                            }else {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the auxiliary (DG) ABC code read from the meter and syncs it when possible. It then
     * always starts the main ABC read.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                // Same rule as for the main code: an empty value or the "No ABC generated" literal
                // means there is no auxiliary code.
                if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {
                    //Here main process to store ABC data and synchronize with server.
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();
                    meterReadingCodeDataList = DBHelper.GetMeterReadingCodeModelByCodeType(1);
                    meterReadingCodeTable = new IxriniaMeterReadingCodeTable();
                    if (meterReadingCodeDataList.isEmpty()) {
                        //Here we enterd DG_FinalCode and month data in table.
                        meterReadingCodeTable.setAbcToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setStatus(0);
                        // Code type 1 marks an auxiliary (DG) record.
                        meterReadingCodeTable.setCodeType(1);
                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                        }
                        DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                    } else {
                        // Store the new code unless it matches an existing record
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            IxriniaMeterReadingCodeTable item = meterReadingCodeDataList.get(i);
                            if (!item.getAbcToken().equals(DG_FinalCode)) {
                                // When existing and current ABC’s are not same.
                                meterReadingCodeTable.setAbcToken(DG_FinalCode);
                                meterReadingCodeTable.setMonth(abc_getDBDateString());
                                meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                meterReadingCodeTable.setStatus(0);
                                meterReadingCodeTable.setCodeType(1);
                                if (!meterSerialNo.isEmpty()) {
                                    meterReadingCodeTable.setMeterSerialNo(meterSerialNo);
                                }
                                DBHelper.SaveMeterReadingCodeInfo(meterReadingCodeTable);
                            } else {
                                if (item.getStatus() == 1) {
                                    //When DG ABC is already synced with server then show the relevant message.
                                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                        showAlertDialog(globalContext.getString(R.string.alreadySentABC), globalContext);
                                    }

                                }
                            }
                        }
                    }
                } else {
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        // For GetABC, this clears the flag, so getABCResult can show the no-code
                        // message when the main read also finds nothing.
                        isAuxABCCodeFound = false;
                    }
                }

                if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                    ABCFragment.getInstance().setupList();
                } else {
                    customerInfoTable = DBHelper.GetDBCostumerModel();
                    if (isNetworkAvailable(globalContext) && (customerInfoTable.getFeatureFlag().equals("2") || customerInfoTable.getFeatureFlag().equals("1"))) {
                        if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {
                            sendABCToBackEnd(DG_FinalCode, globalContext, toDoFlag);
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the main ABC read always follows the auxiliary one, even after
            // an exception.
            getMainABC();


        }
    };

    /**
     * Handles the server response to sending an ABC code.
     */
    private final Runnable sendABCToBackendResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                jsonObject = new JSONObject();
                try {
                    // If parsing fails, jsonObject stays empty and optString("ReturnCode") gives
                    // "". The code then takes the error branch below.
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext)) {
                    //Custom dialog is displayed so proceed nothing further
                    if (mProgressDlg != null)
                        mProgressDlg.dismiss();
                    return;
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {
                    if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                        showAlertDialog(globalContext.getString(R.string.dataSent), globalContext);
                    }
                    // A manual ABC is not looked up by ABCToSend, so no stored record is marked
                    // synced.
                    if (!_isManualABC) {
                        IxriniaMeterReadingCodeTable abcRecord = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                        abcRecord.setReason(globalContext.getString(R.string.abcSync));
                        abcRecord.setStatus(1);
                        DBHelper.SaveMeterReadingCodeInfo(abcRecord);
                    }
                } else if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                    toastMessage(globalContext.getString(R.string.deregisterMsg), globalContext);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else {
                    abcMonthYear = getABCDBDateString();
                    IxriniaMeterReadingCodeTable abcRecord = DBHelper.GetMeterReadingCodeModelByABCCode(ABCToSend);
                    // A failed sync is written to the stored record with its reason. Without a
                    // record, only GetABC shows the error.
                    if (abcRecord != null) {
                        // An empty response means the server did not answer. Any other failure
                        // text comes from errorMeaning for the ReturnCode.
                        if (response.equals("")) {
                            abcRecord.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + globalContext.getString(R.string.serverNotResponding));
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                            }

                        } else {
                            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                                showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                            }
                            abcRecord.setReason(globalContext.getString(R.string.abcNotSyncWithReason) + " " + errorMeaning(jsonObject.optString("ReturnCode"), globalContext));
                        }
                        abcRecord.setStatus(0);
                        DBHelper.SaveMeterReadingCodeInfo(abcRecord);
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
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
            // For GetABC, the list is refreshed even after an exception, so it shows the statuses
            // saved above.
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    };

    /**
     * Handles the result of each part of a token batch. It moves tokenArrayIndex1 forward, sends
     * the next part, and saves the final status after the last part.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                if (final_status == ResultState.COMMS_FAIL) {
                    //Communication with the meter failed, so close the socket streams
                    try {
                        InputStream instrm = bluetoothSocket.getInputStream();
                        OutputStream outstrm = bluetoothSocket.getOutputStream();
                        if (instrm != null) {
                            instrm.close();
                        }
                        if (outstrm != null) {
                            outstrm.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showAlertDialog(globalContext.getString(R.string.socketDisconnected), globalContext);
                    mProgressDlg.dismiss();
                    return;
                } else if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // ResultState.TOKEN_NOT_SUCCESSFUL
                    try {
                        // Cases 3, 4/5 and 7 handle a rejection the same way, except for
                        // removeSentTokens. On a second rejection in a row, cases 3 and 7 remove
                        // the sent tokens (case 7 only when reissueTable is null), while cases 4
                        // and 5 do not. Any other rejection text ends the batch through
                        // finalStatusUpdate.
                        switch (toDoFlag) {
                            case 3:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.") || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    // Counts duplicate or authenticator rejections in a row. It is
                                    // reset to 0 after each accepted part, so the batch stops at
                                    // the second rejection in a row.
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        RechargeFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate();
                                    } else {
                                        // A single rejected part is skipped. For 3 parts where
                                        // part 0 is rejected, the index moves to 1 and part 1 is
                                        // sent. If the rejected part was the last one, the batch
                                        // finishes.
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 == multipleToken1.length) {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        } else {
                                            toastMessage(E5ReasonString, globalContext);
                                            // The counter still goes up for a skipped part, so it
                                            // counts parts handled, not only parts accepted.
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReissue(reissueTable.getTokenCounterReissue() + 1);
                                                DBHelper.SaveReissueTableInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }

                                break;
                            case 4:
                            case 5:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.") || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate();
                                    } else {
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 == multipleToken1.length) {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        } else {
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
                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }
                                break;
                            case 7:
                                if (E5ReasonString.equals("Token(s) rejected due to duplicate token.") || E5ReasonString.equals("Token(s) rejected due to authenticator failure.")) {
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {
                                        if (reissueTable == null) {
                                            try {
                                                RechargeFragment.getInstance().removeSentTokens();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        finalStatusUpdate();
                                    } else {
                                        tokenArrayIndex1++;
                                        if (tokenArrayIndex1 == multipleToken1.length) {
                                            RechargeFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate();
                                        } else {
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

                                        }
                                    }
                                } else {
                                    finalStatusUpdate();
                                }

                                break;
                        }
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }

                }

                if (final_status == ResultState.TOKEN_SUCCESSFUL) {
                    //If your token is sent successfully then we should show succesfully message
                    tokenState = ResultState.NO_RESULT;
                    // With 3 parts, the index becomes 1 and 2 after the first two acceptances, and
                    // the next part is sent each time. After the third acceptance it becomes 3,
                    // which equals the length, so the batch is finished.
                    tokenArrayIndex1++;
                    duplicateRejectedFlag = 0;
                    if (tokenArrayIndex1 != multipleToken1.length) {
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);
                        // The running part counter is kept on the reissue row for Reissue and on
                        // the recharge row for every other task.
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
                            encryption = new Encryption(); //object of encryption

                            // Pattern "dd MMM yyyy hh:mm:ss a" uses a 12-hour clock with an AM/PM
                            // marker and the default locale.
                            String time = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new Date());
                            rechargeInfoTable3.setTokenSentDateTime(time);
                            rechargeInfoTable3.setStatus("Token(s) accepted.");
                            // Any task other than Online or Reissue is recorded as "Offline",
                            // including RetryToken.
                            if (toDoFlag == CurrentTask.Online.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Online");
                            } else if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Reissue");
                            } else {
                                rechargeInfoTable3.setModeOfSendingToken("Offline");
                            }
                            // Every counter is reset to 0 once the last part is accepted, so a
                            // later send starts from the first part.
                            rechargeInfoTable3.setTokenCounter(0);
                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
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
                            // Blocks the calling thread for 3 s between the final accepted token
                            // and the balance read.
                            Thread.sleep(3000);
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
                    return;
                }
                if (final_status != ResultState.TOKEN_SUCCESSFUL && final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                    if (MeterCommunication.queue.contains("55CC0232")) {
                        // Retry the token over a fresh connection.
                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            makeConnection(null, null, pairConnectInfoTable.getBluetoothDeviceAddress(), globalContext, CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = ResultState.NO_RESULT;
                        showAlertDialog(globalContext.getString(R.string.unableToSend), globalContext);
                        disconnectFreedom();
                    }
                }
            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the server reply to a deregistration request. On success or on return codes 133 and
     * 8, local data is cleared and the app is closed.
     */
    private final Runnable deregisterResults = new Runnable() {
        @Override
        public void run() {
            try {

                mProgressDlg.dismiss();
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject.optString("ReturnCode").equals("0")) {
                    // With showDeregMsg, nothing is deleted until the user presses Ok. The dialog
                    // cannot be cancelled, so Ok is the only way out. That path clears every local
                    // table. The path without the message clears only customer and pair-connect
                    // info.
                    if (showDeregMsg) {
                        alertDialogBuilder = new AlertDialog.Builder(globalContext);
                        alertDialogBuilder.setMessage(globalContext.getString(R.string.deregisterMsg));
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DBHelper.DeleteCustomerInfo();
                                DBHelper.DeleteIxriniaRechargeTokenInfo();//in order to delete multiple transactions from DB
                                DBHelper.DeleteMeterReadingCodeInfo();
                                DBHelper.DeleteReissueTableInfo();
                                DBHelper.DeleteSettingsInfo();
                                DBHelper.DeletePairConnectInfo();
                                //Storing first app login info
                                AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                                // Both deregistration paths set FIRST_RUN to false in PREFS_NAME
                                // before the session is closed.
                                editor.putBoolean("FIRST_RUN", false);
                                editor.apply();
                                Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                            }
                        });
                        AlertDialog alertD = alertDialogBuilder.create();
                        alertD.setCancelable(false);
                        alertD.show();
                    } else {
                        DBHelper.DeleteCustomerInfo();
                        DBHelper.DeletePairConnectInfo();
                        //Storing first app login info
                        AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                        SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                        editor.putBoolean("FIRST_RUN", false);
                        editor.apply();
                        toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                        //Initiate logout
                        Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                    }
                } else if (jsonObject.optString("ReturnCode").equals("133") || jsonObject.optString("ReturnCode").equals("8")) {
                    DBHelper.DeleteCustomerInfo();
                    DBHelper.DeletePairConnectInfo();
                    //Storing first app login info
                    AppLaunchActivity.settings = globalContext.getSharedPreferences("PREFS_NAME", 0);
                    SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                    editor.putBoolean("FIRST_RUN", false);
                    editor.apply();
                    toastMessage(globalContext.getString(R.string.deregisterSuccessful), globalContext);
                    //Initiate logout
                    Shared.deleteLocalSessionAndCloseAppWithMessage(globalContext, globalContext.getString(R.string.message_app_close), false);
                } else {
                    if (response.equals("")) {
                        showAlertDialog(globalContext.getString(R.string.serverNotResponding), globalContext);
                    } else {
                        showAlertDialog(errorMeaning(jsonObject.optString("ReturnCode"), globalContext), globalContext);
                    }
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the server reply at app launch. It refreshes the stored customer profile and then
     * always opens the next screen.
     */
    final Runnable appLaunchRunnable = new Runnable() {
        @Override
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
                    // MaxAppId is saved as 0 before the response is checked. It stays 0 if parsing
                    // fails, the code is not "0", or a number below fails to parse.
                    customerInfoTable.setMaxAppId(0);
                    DBHelper.SaveCustomerInfo(customerInfoTable);

                    // Even on this return, the finally block below still sends the user on to the
                    // next screen.
                    if (Shared.checkMigrationStatus(jsonObject.optString("ReturnCode"), new Common(), globalContext, true)) {
                        //Company is Migrated, so proceed nothing further
                        return;
                    }

                    if (jsonObject.optString("ReturnCode").equals("0")) {
                        encryption = new Encryption();
                        // Integer.parseInt throws if MaxAppId or MinAppId is missing or not a
                        // number. The catch then skips saving the other fields.
                        customerInfoTable.setMaxAppId(Integer.parseInt(jsonObject.optString("MaxAppId")));
                        customerInfoTable.setMinAppId(Integer.parseInt(jsonObject.optString("MinAppId")));
                        // optString gives the text "null" for a JSON null, so a null Data field
                        // leaves the profile fields unchanged.
                        if (!jsonObject.optString("Data").equals("null")) {
                            String tmpData = jsonObject.optString("Data");
                            jsonObject = new JSONObject(tmpData);
                            customerInfoTable.setCurrencyMultiplier(encryption.encrypt(jsonObject.optString("mHighCurrency")));
                            customerInfoTable.setUtilityName(encryption.encrypt(jsonObject.optString("CompanyName")));
                            customerInfoTable.setUserName(encryption.encrypt(titleCase(jsonObject.optString("Title") + " " + jsonObject.optString("FirstName") + " " + jsonObject.optString("LastName"))));
                            customerInfoTable.setConnectionNumber(encryption.encrypt(jsonObject.optString("ConnectionNo")));
                            customerInfoTable.setSiteId(encryption.encrypt(jsonObject.optString("SiteId")));
                            customerInfoTable.setDynamicMenuString(jsonObject.optString("MobileUserRights"));
                            customerInfoTable.setMeterNumber(encryption.encrypt(jsonObject.optString("MeterNo")));
                            customerInfoTable.setUtilityRefNumber(encryption.encrypt(jsonObject.optString("UtilityRefNo")));
                            customerInfoTable.setConnectionDesc(encryption.encrypt(jsonObject.optString("ConnectionDesc")));
                            // Uses the higher currency symbol when present, and otherwise the
                            // higher currency description.
                            if (jsonObject.optString("CurrencySymbolHigher").equals("null") || jsonObject.optString("CurrencySymbolHigher").equals("")) {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("HighCurrencyDesc")));
                            } else {
                                customerInfoTable.setCurrencyDescription(encryption.encrypt(jsonObject.optString("CurrencySymbolHigher")));
                            }
                            // No payment gateways (a null, empty or "[]" list) sets feature flag
                            // "1". Any list is stored encrypted and sets "2".
                            if (jsonObject.optString("PaymentGatewayList").equals("null") || jsonObject.optString("PaymentGatewayList").equals("") || jsonObject.optString("PaymentGatewayList").equals("[]")) {
                                customerInfoTable.setFeatureFlag("1");
                            } else {
                                customerInfoTable.setPgDetails(encryption.encrypt(jsonObject.optString("PaymentGatewayList")));
                                customerInfoTable.setFeatureFlag("2");
                            }
                            String utilityMobileLogoUrl = jsonObject.optString("UtilityMobileLogoUrl");
                            // Everything from the first ".png" onward is replaced with
                            // "_<tag>.png". With tag "x", "a/logo.png" becomes "a/logo_x.png". A
                            // URL without ".png" keeps its full text and gets the suffix.
                            utilityMobileLogoUrl = utilityMobileLogoUrl.split("\\.png")[0] + "_" + AppLaunchActivity.getInstance().tag + ".png";
                            downloadUtilityLogo(utilityMobileLogoUrl);
                        }
                        DBHelper.SaveCustomerInfo(customerInfoTable);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (toDoFlag == 6) {
                    AppLaunchActivity.getInstance().callUserRegistrationPage();
                } else {
                    AppLaunchActivity.getInstance().callMainActivity();
                }
            }
        }
    };
    /**
     * Saves the downloaded utility logo under STORE_UTILITY_LOGO.
     */
    private final Runnable downloadLogoCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // The logo file is written only when a bitmap was loaded, so a failed download
                // keeps the stored logo.
                if (bitmap != null) {
                    fileOperation.saveImage(fileNames.STORE_UTILITY_LOGO, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    
}
