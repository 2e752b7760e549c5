package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.FileOperation;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * Holds one session's state in instance fields that the worker threads write and the result
 * runnables read after the Handler post. A new makeConnection call overwrites those fields, so a
 * second call before the first chain finishes changes what the pending runnables see. The socket,
 * device and adapter are static and are shared with any other instance.
 */
public class InstallerBluetoothCommunicationHelper {

    /**
     * Matches a string made only of '0' characters. getABC uses it to treat an all-zero code as no
     * code, and getMeterSerialNo returns an all-zero reply unchanged instead of converting it to
     * text.
     */
    private static final String allZerosRegex = "[0]+";
    /**
     * Created by makeConnection when the adapter is on, or when this class switches it on on older
     * Android versions. Nearly every path calls dismiss or show on it, and getABC and
     * getAccountBalance reuse it with a new message, so it must exist before any result runnable
     * runs.
     */
    public ProgressDialog mProgressDlg;
    private static final String TAG = "Common : ";
    private String lineReached = "";
    /**
     * Current month as "MMM-yyyy" in English, from getABCDBDateString. It is compared with the
     * month lists built from stored readings, so both sides must use this same format for a stored
     * code to count as present.
     */
    private String abcMonthYear = "";
    private String tokenBeingSentAmount = "";
    /**
     * Counts reason101/reason102 rejections during a multi-part send. An accepted part resets it
     * to 0. The second such rejection ends the whole send as Rejected even when parts remain, e.g.
     * reject, reject gives 2 and stops, while reject, accept, reject goes 1, 0, 1 and continues.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * Gates disconnectFreedom: while false, that method does nothing. executeFreedomCallback sets
     * it to true whenever it reports with isContinue false, and it stays true for the rest of the
     * session.
     */
    private boolean isDisconnectFreedom;
    /**
     * When true, connectDevice opens a fresh RFCOMM socket and, for installers or Offline tasks,
     * the serial number is read from the meter. When false, the existing static socket is reused
     * and the serial number is taken from the stored consumer record.
     */
    private boolean initBle;
    /**
     * Local id of the consumer. customerInfoTable is reloaded from it at most steps, so database
     * updates made between steps are picked up.
     */
    private long localId;
    /**
     * Outcome of the final reply to a token send, ACCEPTED or REJECTED, which the send threads map
     * to final_status. sendPartOfMultipleToken resets it before each part, and the result
     * runnables reset it after reporting.
     */
    private Enums.ResultState tokenState = Enums.ResultState.NO_RESULT;
    /**
     * Runs on the main thread after sendSingleToken's worker posts it, and acts on final_status.
     * COMMS_FAIL closes the socket and reports. TOKEN_NOT_SUCCESSFUL reports the reason and
     * disconnects. TOKEN_SUCCESSFUL waits and then reads the balance with flag 10. WAIT reports
     * meterNotReady. Any other state either retries through a new makeConnection as RetryToken or
     * reports unableToSend.
     */
    private final Runnable sendSingleTokenResult = new Runnable() {
        @Override
        public void run() {
            try {
                // COMMS_FAIL comes from the first exchange in sendSingleToken when
                // ProcessMeterData reports it. The streams and socket are closed directly here,
                // and the early return skips the success and retry checks further down.
                if (final_status == Enums.ResultState.COMMS_FAIL) {

                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket
                                .getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The socket is already closed at this point. Because isContinue is false,
                    // executeFreedomCallback still runs disconnectFreedom when a callback is set;
                    // that method then fails on the closed socket inside its own catch and can
                    // still switch Bluetooth off.
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                    return;
                } else if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // E5ReasonString stays empty when a part's echo was missing or the reject code
                    // was outside 0xFF, 101-114 and 121. In that case the session ends with the
                    // generic noComms text. A known reason is reported with isContinue true, so
                    // executeFreedomCallback does not disconnect; the explicit disconnectFreedom
                    // call right after does.
                    if (E5ReasonString.equals("")) {
                        executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
                    } else {
                        executeFreedomCallback(true, true, E5ReasonString);
                    }

                    try {
                        disconnectFreedom();
                        mProgressDlg.dismiss();

                        // Only on a RetryToken run for a recharge token (no reissue record), a
                        // reason101 or reason102 rejection clears the sent tokens held by
                        // InstallerEnterTokenFragment.
                        if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                            if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) ||
                                    E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                if (reissueTable == null) {
                                    InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        mProgressDlg.dismiss();
                        e1.printStackTrace();
                    }
                    try {
                        mProgressDlg.dismiss();


                    } catch (Exception e1) {
                        mProgressDlg.dismiss();
                        e1.printStackTrace();
                    }
                    // Clears the reject state so the next send does not report this token's
                    // reason. The static E5ReasonCode is cleared here as well.
                    tokenState = Enums.ResultState.NO_RESULT;
                    E5ReasonCode = 0;
                    E5ReasonString = "";
                    utrnRejectionReason = null;
                }
                // This is a separate if, not an else-if. It is reached only when final_status is
                // not COMMS_FAIL, because that branch returns, and the WAIT and retry checks below
                // still run after it.
                if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
                    // Reloads the consumer so that later updates act on the current row.
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                    tokenState = Enums.ResultState.NO_RESULT;
                    try {
                        // For an Offline send, an accepted token removes the sent tokens held by
                        // InstallerEnterTokenFragment.
                        if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                            InstallerEnterTokenFragment.getInstance().removeSentTokens();

                        }
                        // Looks up the amount using commfailToken, the exact text sendSingleToken
                        // sent. If no row holds that token, getAmount fails, the catch below
                        // dismisses the dialog, and no balance is read.
                        RechargeInfoTable rechargeInfo = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                                .where(RechargeInfoTableDao.Properties.Token.eq(commfailToken))
                                .limit(1).build().unique();
                        tokenBeingSentAmount = rechargeInfo.getAmount();
                        // Sleeps for 3 seconds on the main thread before the balance read starts.
                        Thread.sleep(3000);
                        // 10: balance read after a token was accepted
                        getAccountBalance(globalContext, 10);

                    } catch (Exception e1) {
                        mProgressDlg.dismiss();
                        e1.printStackTrace();
                    }


                }
                // WAIT is set when the first reply to the start command matched the meter pattern,
                // before any token digits were sent, so nothing has been written to the record.
                if (final_status == Enums.ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = Enums.ResultState.NO_RESULT;
                    executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // When the raw reply queue kept by LegacyMeterCommunication contains
                    // "55CC0232", the token is resent over a new connection. modeOfSendingToken
                    // remembers the original task so the RetryToken dispatch picks the recharge
                    // token (Offline or Online) or else the reissued token.
                    if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
                        disconnectFreedom();
                        try {
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            // The retry connects to the MAC address of the last connected meter
                            // record, not to the address the caller passed. The callback and flags
                            // of this session are passed on unchanged.
                            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                            makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                    }
                }
            } catch (Exception e1) {
                mProgressDlg.dismiss();
                e1.printStackTrace();
            }
        }
    };
    /**
     * Runs on the main thread after getAccountBalance's worker posts it. If
     * LegacyMeterCommunication flagged a broken pipe, it closes the socket and reports. Otherwise
     * it converts the hex balance, stores it on the consumer and on the transaction, reports or
     * toasts it, and finally disconnects from a worker thread.
     */
    private final Runnable accountBalanceResults = new Runnable() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {

                // mBrokenPipe is cleared by getAccountBalance before the read, so a true value
                // here comes from that read.
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();

                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    try {
                        customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                        String balanceBeforeToken = "";

                        if (!meterAccountBalance.trim().equals("")) {
                            // The reply holds 8 hex digits. For example "000003E8" gives 1000.
                            // Values from "80000000" upward turn negative through intValue, e.g.
                            // "FFFFFFFF" gives -1.
                            int accountBalanceInt = Long.valueOf(meterAccountBalance, 16).intValue(); // 4- byte value
                            // Divides by the session's currency multiplier, parsed as a float. For
                            // example 1000 with a multiplier of "100" gives 10.0, stored as
                            // "10.0". A multiplier that is not numeric throws, which skips the
                            // rest of this try, including the message.
                            balanceBeforeToken = String.valueOf(accountBalanceInt / Float.parseFloat(installerAppDTO.currencyMultiplier));

                            customerInfoTable.setAccountBalance(balanceBeforeToken);
                            customerInfoTable.setAccountBalanceUpdatedOn(Utils.getCurrentDate());
                            AppController.UpdateInstallerConsumerInfo(customerInfoTable);

                        } else {
                            // in case the balance is not readable, use the stored balance
                            balanceBeforeToken = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());
                            if (balanceBeforeToken == null) {
                                balanceBeforeToken = "";
                            }
                        }

                        // mTransactionId is set only by sendSingleToken when a token is accepted.
                        // It is cleared after use, so a later plain balance read does not write to
                        // that transaction.
                        if (!Shared.isNullOrEmpty(balanceBeforeToken) && mTransactionId > 0) {
                            AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, balanceBeforeToken);
                        }
                        mTransactionId = 0;

                        String message;
                        String mHighCurrencySymbol = installerAppDTO.highCurrencySymbol;

                        // 10: balance read after a token was accepted
                        if (toDoFlag == 10) {
                            // Float.valueOf followed by "%1.2f" with an English locale prints two
                            // decimals, e.g. "10.0" becomes "10.00". A stored balance that is not
                            // numeric throws and skips the message.
                            if (!balanceBeforeToken.trim().equals("")) {
                                message = globalContext.getString(R.string.finalTokenAcceptMsg)+ " " + mHighCurrencySymbol + " " + tokenBeingSentAmount + " successfully.";
                                message += globalContext.getString(R.string.balanceToast) + " " + mHighCurrencySymbol + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balanceBeforeToken));
                                executeFreedomCallback(true, false, message);
                            } else {
                                message = globalContext.getString(R.string.finalTokenAcceptMsg) + " " + mHighCurrencySymbol + " " + tokenBeingSentAmount + " successfully.";
                                executeFreedomCallback(true, false, message);
                            }
                        } else {
                            // Other tasks only show a toast, with the Float's default text, e.g.
                            // "10.0", and no fixed decimals.
                            if (!balanceBeforeToken.trim().equals("")) {
                                toastMessage(globalContext.getString(R.string.balanceToast) + " " + mHighCurrencySymbol + " " + Float.valueOf(balanceBeforeToken), globalContext);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    //closing this connection, current task is done.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) globalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDlg.dismiss();
                                    executeFreedomCallback(true, false, null);
                                }
                            });
                            disconnectFreedom();
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final Runnable connectDeviceResult = new Runnable() {
        public void run() {

            try {
                if (bluetoothAdapter.isEnabled()) {
                    // Refreshes the session and the consumer for each connection, so the currency
                    // values and the DG support flag come from the current login and database row.
                    installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(installerAppDTO.appRegistrationId, localId);


                    // connectDevice closes the socket when its connect fails, so a failed connect
                    // reaches the freedomNotInRange branch here.
                    if (bluetoothSocket.isConnected()) {

                        // This call blocks: up to 3 tries of up to 40 polls at 500 ms, about a
                        // minute at worst, so it runs on a worker thread below.
                        final boolean[] isTransMode = new boolean[1];

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                // An empty meterSerialNo means no serial reply was collected; when
                                // initBle is false it means the consumer record had an empty meter
                                // number. Either way the flow ends with serialNumberNotFound and
                                // disableChannel switches the adapter off.
                                if (!meterSerialNo.isEmpty()) {
                                    // Continues only for installer users whose stored meter number
                                    // equals the number just read. Every other case, including
                                    // other user types, ends with serialNumberNotMatched.
                                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer && customerInfoTable.getMeterNo() != null && customerInfoTable.getMeterNo().equals(meterSerialNo)) {
                                        // monthList and DG_monthList are final and only ever
                                        // appended to, so months from earlier sessions on this
                                        // instance stay in them. Extra entries can only make a
                                        // month look already stored.
                                        meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Main);
                                        abcMonthYear = getABCDBDateString();

                                        if (meterReadingCodeDataList != null) {
                                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                                InstallerMeterReadingTable ABCTable = meterReadingCodeDataList.get(i);
                                                // Stored months are in "yyyy-MM-dd HH:mm:ss" form
                                                // and are converted to "MMM-yyyy", so contains() can
                                                // compare them with abcMonthYear.
                                                monthList.add(retriveMonthYearFromABCMonth(ABCTable.getMonth()));
                                            }
                                        }

                                        // Aux months are collected unless DG support is
                                        // NOT_SUPPORTED, so a consumer whose support is still
                                        // NO_RESULT is also probed for an aux code.
                                        if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<InstallerMeterReadingTable> dgABCList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);
                                            if (dgABCList != null) {
                                                for (int i = 0; i < dgABCList.size(); i++) {
                                                    InstallerMeterReadingTable ABCTable = dgABCList.get(i);
                                                    DG_monthList.add(retriveMonthYearFromABCMonth(ABCTable.getMonth()));
                                                }
                                            }
                                        }

                                        boolean shouldBeProcess = false;
                                        if (isTransMode[0]) {
                                            // execute for freedom communication
                                            LegacyMeterCommunication.mBrokenPipe = false;
                                            if (toDoFlag != 0) {

                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    } else {
                                                        // Both codes are already stored, so the task runs
                                                        // without reading any code.
                                                        shouldBeProcess = true;
                                                    }
                                                } else {
                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    } else {
                                                        shouldBeProcess = true;
                                                    }
                                                }
                                            } else {
                                                shouldBeProcess = true;
                                            }

                                            if (shouldBeProcess) {
                                                Timber.v("shouldBeProcess : %s", shouldBeProcess);
                                                Timber.v("flag :  : %s", toDoFlag);
                                                // With both codes stored, a GetABC task only
                                                // disconnects and does not read from the meter.
                                                if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                                                    if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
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
                                                } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                                                    getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                                                } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                                    // An Offline token may only go to the meter recorded
                                                    // on its recharge row. A mismatch or an empty serial
                                                    // number ends the flow and calls disableChannel,
                                                    // which switches the adapter off whenever it is on.
                                                    if (!meterSerialNo.isEmpty()) {
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            // Token text that contains the dash separator or ';'
                                                            // holds several tokens, which
                                                            // splitAndSendMultipleTokens sends one part at a
                                                            // time. Any other text is sent as one token, split
                                                            // into 10-digit segments.
                                                            if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            }
                                                        } else {
                                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                                            mProgressDlg.dismiss();
                                                            disableChannel();

                                                        }
                                                    } else {
                                                        executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                                        mProgressDlg.dismiss();
                                                        disableChannel();
                                                    }
                                                } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                                    if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                    if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                                                    // modeOfSendingToken holds the task that started
                                                    // before the retry. Offline and Online resend the
                                                    // recharge token; any other value, including -1 when
                                                    // no retry was set up, resends the reissued token.
                                                    String tokenToSend;
                                                    if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                                                        tokenToSend = rechargeInfoTableItem.getToken();
                                                    } else {
                                                        tokenToSend = reissueTable.getReissuedToken();
                                                    }

                                                    if (!tokenToSend.contains("------------------------------") && !tokenToSend.contains(";")) {
                                                        sendSingleToken(tokenToSend, globalContext);
                                                    } else {
                                                        splitAndSendMultipleTokens(tokenToSend, globalContext);
                                                    }
                                                }
                                            }
                                        } else {
                                            // The device did not answer the transparent-mode
                                            // request within three attempts. isContinue false
                                            // makes executeFreedomCallback call disconnectFreedom
                                            // when a callback exists. The socket is also closed
                                            // here, except on a RetryToken run.
                                            try {
                                                if (appSwitchedOnBluetooth) {
                                                    disableChannel();
                                                }
                                                executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotReady));
                                                if (toDoFlag != Enums.CurrentTask.RetryToken.ordinal()) {
                                                    InputStream tmpIn = bluetoothSocket.getInputStream();
                                                    OutputStream tmpOut = bluetoothSocket.getOutputStream();
                                                    if (tmpIn != null) {
                                                        tmpIn.close();
                                                    }
                                                    if (tmpOut != null) {
                                                        tmpOut.close();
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
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatched));
                                        mProgressDlg.dismiss();
                                        disableChannel();
                                    }
                                } else {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                    mProgressDlg.dismiss();

                                    disableChannel();

                                }
                            }
                        };

                        // With a fresh socket, the serial number is read from the meter, but only
                        // for installers or Offline tasks. Otherwise meterSerialNo keeps whatever
                        // value it held before, possibly from an earlier session on this instance.
                        if (initBle) {
                            Runnable runnable1 = new Runnable() {
                                @Override
                                public void run() {
                                    isTransMode[0] = sendFreedomInTransparentMode();
                                    Timber.v("Final result : isTransMode : %s", isTransMode[0]);
                                    if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) || (toDoFlag == Enums.CurrentTask.Offline.ordinal())) {
                                        meterSerialNo = getMeterSerialNo(true);
                                        Timber.v("Meter serial number : %s", meterSerialNo);
                                    }
                                    mHandler.post(runnable);
                                }
                            };

                            new Thread(runnable1).start();

                        } else {
                            // Without a new socket, the stored meter number stands in for the
                            // read, so the comparison in the inner runnable always matches for
                            // installers.
                            meterSerialNo = customerInfoTable.getMeterNo();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    isTransMode[0] = sendFreedomInTransparentMode();
                                    Timber.v("Final result : isTransMode : %s", isTransMode[0]);
                                    mHandler.post(runnable);
                                }
                            }).start();
                        }
                    } else {
                        // The socket is not connected, so disableChannel switches Bluetooth off
                        // whether or not this class switched it on, and the user is told the
                        // device is out of range.
                        disableChannel();

                        executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotInRange));
                        mProgressDlg.dismiss();

                    }
                } else {
                    // The adapter was switched off between makeConnection and this step. It is
                    // switched off again only when this session switched it on.
                    if (appSwitchedOnBluetooth) {
                        disableChannel();
                    }
                    // Bluetooth is not Enabled
                    mProgressDlg.dismiss();
                    executeFreedomCallback(false, true, globalContext.getString(R.string.enableBluetooth));
                }
            } catch (Exception e) {
                executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));
                // Any failure in this handler switches Bluetooth off if the app switched it on.
                if (appSwitchedOnBluetooth) {
                    bluetoothAdapter.disable();
                }
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };
    private final Runnable getABCResult = new Runnable() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();

                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {

                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

                    // getABC sets finalCode to the sentinel text when the packets were incomplete
                    // or all zero. Only a real code is stored.
                    if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {
                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();
                        meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Main);
                        meterReadingCodeTable = new InstallerMeterReadingTable();
                        meterReadingCodeTable.setLocalId(customerInfoTable.getLocalId());
                        // No Main readings exist yet, so a new row is inserted with the month from
                        // Utils.abc_getDBDateString, NotSync status and the meter serial number
                        // when one is known.
                        if (meterReadingCodeDataList == null || meterReadingCodeDataList.isEmpty()) {
                            meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            meterReadingCodeTable.setABCToken(finalCode);
                            meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                            meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                            }
                            AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
                        } else {
                            // The one new row object is passed to
                            // InsertUpdateInstallerMeterReadInformation once for each stored row
                            // whose code differs from finalCode. A stored row with the same code
                            // that is already Sync only triggers alreadySentABC on a GetABC task.
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {

                                InstallerMeterReadingTable ABCTable = meterReadingCodeDataList.get(i);

                                if (!ABCTable.getABCToken().equals(finalCode)) {
                                    meterReadingCodeTable.setABCToken(finalCode);
                                    meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                                    meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                    meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                                    meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
                                    if (!meterSerialNo.isEmpty()) {
                                        meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                                    }
                                    AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
                                } else {
                                    if (ABCTable.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                    }
                                }
                            }
                        }
                    } // handling of no ABC codes
                    else {
                        // A missing main code is reported only on GetABC tasks. For a DG-supported
                        // consumer the message appears only if neither the main flag nor the aux
                        // flag is set; connectDeviceResult sets these flags when it requests a
                        // read.
                        if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                            if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {
                                // For DG_Support Consumer
                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                            }
                        }
                    }

                    // Continues the task after the main read. GetABC ends here. ConnectDevice and
                    // GetAccountBalance read the balance next. Offline checks the serial number,
                    // then sends. Online and Reissue send. RetryToken has no branch here, so that
                    // task stops after this read.
                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                } else {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableChannel();

                            }
                        } else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableChannel();

                        }
                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Runs on the main thread after an aux ABC read. It stores a real aux code as an unsynced Aux
     * reading, like getABCResult does for Main codes, and then calls getMainABC so that a missing
     * main code is read next or the task continues.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {

            try {
                // DG_FinalCode is copied from finalCode by getABC's aux path, so it holds either a
                // code or the sentinel text.
                if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {
                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();
                    meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);
                    meterReadingCodeTable = new InstallerMeterReadingTable();

                    if (meterReadingCodeDataList == null || meterReadingCodeDataList.isEmpty()) {
                        // localId and the app registration id are set in both branches, so every
                        // Aux row written here carries the consumer and the registration.
                        meterReadingCodeTable.setLocalId(localId);
                        meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        meterReadingCodeTable.setABCToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                        meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                        }

                        AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);

                    } else {
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {

                            InstallerMeterReadingTable ABCTable = meterReadingCodeDataList.get(i);

                            if (!ABCTable.getABCToken().equals(DG_FinalCode)) {
                                meterReadingCodeTable.setLocalId(localId);
                                meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                meterReadingCodeTable.setABCToken(DG_FinalCode);
                                meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                                meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                                meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
                                if (!meterSerialNo.isEmpty()) {
                                    meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                                }

                                AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
                            } else {

                                if (ABCTable.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                }

                            }
                        }
                    }
                } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                    // No aux code on a GetABC task clears the flag, so getABCResult can still
                    // report noABCGenerated for a DG consumer when the main read finds nothing
                    // either.
                    isAuxABCCodeFound = false;
                }

                if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the try, so the main read or the task still goes ahead when storing the
            // aux code fails. isForMain is false here because getABC was last run for aux.
            getMainABC();


        }
    };
    /**
     * Runs on the main thread after each part of a multi-part token is sent. An accepted part
     * advances tokenArrayIndex1 and sends the next part, and after the last part it records
     * success and reads the balance with flag 10. A rejected part either skips ahead or ends the
     * send through finalStatusUpdate. COMMS_FAIL, WAIT and NO_RESULT are handled as in the
     * single-token runnable.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {
                        InputStream tmpIn = bluetoothSocket.getInputStream();
                        OutputStream tmpOut = bluetoothSocket.getOutputStream();
                        if (tmpIn != null) {
                            tmpIn.close();
                        }
                        if (tmpOut != null) {
                            tmpOut.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();

                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                    return;

                } else if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                    try {
                        switch (toDoFlag) {
                            case 3:
                                // A reason101 or reason102 rejection does not end the send at
                                // once. The rejected part is skipped, the stored counter is
                                // advanced, and the next part is sent. A second such rejection, or
                                // running out of parts, ends it as Rejected. Example with 3 parts:
                                // part 0 is rejected, so the counter is 1 and the index is 1, and
                                // part 1 is sent.
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102))
                                        || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);

                                            if (reissueTable != null) {
                                                // Persists the advanced index on the reissue or
                                                // recharge record, so splitAndSendMultipleTokens
                                                // resumes from the next part if the session is
                                                // restarted.
                                                reissueTable.setTokenCounterReIssue(reissueTable
                                                        .getTokenCounterReIssue() + 1);
                                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem
                                                        .getTokenCounter() + 1);
                                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                            }
                                            // Waits 300 ms on the main thread before the next part
                                            // starts.
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1]
                                                    .replace("\n", ""), globalContext);

                                        } else {
                                            InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        }
                                    }
                                } else {
                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                }
                                break;
                            case 4:
                            case 5:
                                // Same as case 3, except that reaching the second such rejection
                                // does not clear InstallerEnterTokenFragment's sent tokens.
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102))
                                        || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);

                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReIssue(reissueTable
                                                        .getTokenCounterReIssue() + 1);
                                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem
                                                        .getTokenCounter() + 1);
                                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1]
                                                    .replace("\n", ""), globalContext);

                                        } else {
                                            InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        }
                                    }
                                } else {
                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                }
                                break;
                            case 7:
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102))
                                        || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                    duplicateRejectedFlag = duplicateRejectedFlag + 1;
                                    if (duplicateRejectedFlag == 2) {
                                        // Only recharge tokens clear the fragment's sent tokens.
                                        // That call has its own catch, so finalStatusUpdate still
                                        // runs if it fails.
                                        if (reissueTable == null) {
                                            try {
                                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    } else {
                                        tokenArrayIndex1 = tokenArrayIndex1 + 1;
                                        if (tokenArrayIndex1 != multipleToken1.length) {
                                            toastMessage(E5ReasonString, globalContext);
                                            if (reissueTable != null) {
                                                reissueTable.setTokenCounterReIssue(reissueTable
                                                        .getTokenCounterReIssue() + 1);
                                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem
                                                        .getTokenCounter() + 1);
                                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                            }
                                            Thread.sleep(300);

                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1]
                                                    .replace("\n", ""), globalContext);
                                        } else {
                                            InstallerEnterTokenFragment.getInstance().removeSentTokens();

                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        }
                                    }
                                } else {
                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        mProgressDlg.dismiss();
                        e.printStackTrace();
                    }
                }
                // An accepted part resets the duplicate counter, so only two reason101/102
                // rejections in a row stop the send. Example with 2 parts: part 0 accepted gives
                // index 1, so part 1 is sent; part 1 accepted gives index 2, which equals the
                // length, so the final success branch runs.
                if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
                    tokenState = Enums.ResultState.NO_RESULT;
                    tokenArrayIndex1 = tokenArrayIndex1 + 1;
                    duplicateRejectedFlag = 0;
                    if (tokenArrayIndex1 != multipleToken1.length) {
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg),
                                globalContext);

                        // Stores progress on the reissue record only for Reissue tasks; every
                        // other task advances the recharge record's counter.
                        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                            reissueTable.setTokenCounterReIssue(reissueTable
                                    .getTokenCounterReIssue() + 1);
                            DBHelper.InsertReIssueTokenInfo(reissueTable);
                        } else {
                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem
                                    .getTokenCounter() + 1);
                            AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                        }
                        Thread.sleep(300);
                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1]
                                .replace("\n", ""), globalContext);
                        // Returns so the WAIT and retry checks below do not run while the next
                        // part is in flight.
                        return;
                    } else {
                        // For sending Account Balance.
                        try {
                            customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

                            // rechargeInfoTable3 is the same object as rechargeInfoTableItem for
                            // recharge tokens, and a separate new row for reissues. The mode is
                            // Online, Reissue, or Offline for every other task including
                            // RetryToken, and the counter is reset to 0 so a later send starts at
                            // part 0.
                            rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
                            rechargeInfoTable3.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                            rechargeInfoTable3.setStatus(globalContext.getString(R.string.tokenAcceptMsg));
                            if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Online");

                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                rechargeInfoTable3.setModeOfSendingToken("Reissue");

                            } else {
                                rechargeInfoTable3.setModeOfSendingToken("Offline");

                            }

                            rechargeInfoTable3.setTokenCounter(0);
                            AppController.UpdateRechargeInfo(rechargeInfoTable3);

                            // && binds tighter than ||, and distinct enum constants have distinct
                            // ordinals, so this holds for Offline and for RetryToken.
                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()
                                    || toDoFlag == Enums.CurrentTask.RetryToken.ordinal() &&
                                    toDoFlag != Enums.CurrentTask.Online.ordinal()) {
                                InstallerEnterTokenFragment.getInstance().removeSentTokens();
                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                reissueTable.setTokenCounterReIssue(0);
                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                            } else {
                                rechargeInfoTableItem.setTokenCounter(0);
                                DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
                            }
                            tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                            Thread.sleep(3000);
                            // 10: balance read after a token was accepted
                            getAccountBalance(globalContext, 10);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Unlike the single-token runnable, WAIT and unableToSend here also call
                // disconnectFreedom, after the callback may already have done so.
                if (final_status == Enums.ResultState.WAIT) {
                    mProgressDlg.dismiss();
                    tokenState = Enums.ResultState.NO_RESULT;
                    executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                    disconnectFreedom();
                } else if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL
                        || final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                    //pass
                } else {
                    // Same retry as the single-token runnable: the raw reply queue kept by
                    // LegacyMeterCommunication contains "55CC0232", so the token is resent through
                    // makeConnection as RetryToken using the last connected meter's MAC address.
                    if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();
                            makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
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
     * A new instance is created and executed before each exchange on the static socket.
     */
    private LegacyMeterCommunication meterCommunication;

    /**
     * Readings loaded for the current consumer, Main or Aux depending on the step that loaded them
     * last.
     */
    private List<InstallerMeterReadingTable> meterReadingCodeDataList;
    /**
     * Last connected meter record. getMeterSerialNo updates it with the serial number, and the
     * retry paths read its MAC address.
     */
    private MeterConnectionInfoTable pairConnectInfoTable;
    /**
     * The caller's callback. When it is null, executeFreedomCallback shows shared prompts instead
     * and never calls disconnectFreedom.
     */
    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
    private InstallerConsumerInfoTable customerInfoTable;
    /**
     * Parts of a multi-part token after splitting on the dash separator or ';'. The static
     * tokenArrayIndex1 tracks which part is in flight.
     */
    private String[] multipleToken1;
    private String bluetoothDeviceAddr = "";
    private FileOperation readWriteOperation;
    private InstallerMeterReadingTable meterReadingCodeTable;
    private ReissueTokenInfoTable reissueTable;
    /**
     * Text shown for a rejection. It stays empty for a missing echo or an unhandled reject code,
     * which finalStatusUpdate and sendSingleTokenResult report as noComms.
     */
    private String E5ReasonString = "";
    /**
     * Enum form of the rejection, written as ApiRejectCode on the recharge row when it is not
     * null.
     */
    private ApiEnums.UtrnRejectionReason utrnRejectionReason;
    /**
     * Written by the send worker threads and read by the result runnables after the Handler post.
     */
    private Enums.ResultState final_status = Enums.ResultState.NO_RESULT;
    private String DG_FinalCode = "";
    /**
     * Raw hex collected from ABC packets, 10 characters per valid packet, in arrival order.
     */
    private String ABCCode = "";
    /**
     * Either the reordered ABC code or the sentinel text "No ABC generated for this month.". It
     * keeps its previous value if getABC fails before setting it.
     */
    private String finalCode = "";
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    /**
     * The task that started before a retry, which RetryToken dispatch uses to choose the recharge
     * token or the reissued token. It is -1 until the first retry.
     */
    private int modeOfSendingToken = -1;
    /**
     * Set on the first valid aux packet. Within this instance it is never set back to false; it is
     * used only when the consumer's DG support is still NO_RESULT.
     */
    private boolean auxABCSupported = false;
    private boolean isForMain = false;
    private String meterSerialNo = "";
    /**
     * The record that finalStatusUpdate and the multi-part success path write.
     */
    private RechargeInfoTable rechargeInfoTable3;
    private InstallerAppDTO installerAppDTO;
    private Context globalContext;

    private RechargeInfoTable rechargeInfoTableItem;

    private String meterAccountBalance = "";
    /**
     * Transaction id of the last accepted single token. accountBalanceResults copies the balance
     * onto that transaction and then resets it to 0.
     */
    private long mTransactionId = 0;
    /**
     * Exact text of the last token or part sent. sendSingleTokenResult looks up the amount with
     * it.
     */
    private String commfailToken;
    public InstallerBluetoothCommunicationHelper() {
    }

    /**
     * All result runnables run on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * True when Bluetooth was off at makeConnection, so disconnectFreedom and some error paths
     * switch it back off.
     */
    private static boolean appSwitchedOnBluetooth;
    /**
     * Package-private and static, so other classes in this package and every instance see the same
     * socket.
     */
    static BluetoothSocket bluetoothSocket;
    static BluetoothDevice bluetoothDevice;

    private static int E5ReasonCode;
    /**
     * Current task, compared with Enums.CurrentTask ordinals and with raw values 3, 4, 5, 7 and
     * 10. The start value 100 is replaced by makeConnection, getABC and getAccountBalance.
     */
    private int toDoFlag = 100;
    /**
     * Static index of the part in flight, started from the stored counter by
     * splitAndSendMultipleTokens.
     */
    private static int tokenArrayIndex1;

    /**
     * Computes a bitwise CRC-16 with polynomial 0x1021, most significant bit first and no final
     * XOR, over the hex string's bytes, starting from runningChecksum. Passing the previous result
     * continues the CRC across packets or token segments. Example: "80" from 0 gives 0x9188.
     * Higher bits that build up in the int during the loop never reach the lower 16, so the final
     * mask gives the same result as masking each step.
     */
    private static int GenerateChecksumCRC16(String hexString, int runningChecksum) {
        String binaryString;
        byte[] arrayOfByte = hexStringToByteArray(hexString);
        int j = arrayOfByte.length;
        int value;
        for (int i = 0; i < j; i++) {
            byte b = arrayOfByte[i];
            for (int b2 = 0; b2 < 8; b2++) {
                // Takes the data bits from bit 7 down to bit 0 of each byte.
                if (((b >> 7 - b2) & 1) == 1)
                    value = 1;
                else
                    value = 0;

                if (((runningChecksum >> 15) & 1) == 1)
                    binaryString = "1";
                else
                    binaryString = "0";

                runningChecksum = runningChecksum << 1;
                // XORs in the polynomial when the old top bit and the data bit differ.
                if ((Integer.parseInt(binaryString) ^ value) != 0) {
                    runningChecksum = runningChecksum ^ 0x1021;
                }
            }
        }
        return runningChecksum & 0xFFFF;
    }

    /**
     * Swaps the two characters inside each two-character pair, keeping the pairs in place, e.g.
     * "1234AB" becomes "2143BA". A trailing odd character is dropped.
     */
    private static String ReverseByteWise(String s) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i <= s.length() - 2; i = i + 2) {
            StringBuilder hexToByteOP = new StringBuilder(s.substring(i, i + 2));
            output.append(hexToByteOP.reverse());
        }
        return output.toString();
    }

    /**
     * Runs on a worker thread started by makeConnection, or on the thread of the delayed Handler.
     * With initBle, it creates an RFCOMM socket to bluetoothDevice using Constants.CONNECTION_UUID
     * and blocks in connect(). It posts connectDeviceResult whether or not the connect worked, and
     * that runnable checks isConnected.
     */
    private void connectDevice(Context globalContext) {
        this.globalContext = globalContext;
        if (initBle) {
            try {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                Timber.v("Connecting device");
                bluetoothSocket.connect();
            } catch (Exception e) {

                // A failure, including a null bluetoothDevice when the address was not among the
                // paired devices, closes whatever socket the static field holds at that moment.
                e.printStackTrace();
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }
        mHandler.post(connectDeviceResult);
    }

    /**
     * Convenience overload with no callback, disconnect on finish and a fresh socket, so results
     * appear as shared prompts.
     */
    public void makeConnection(
                               RechargeInfoTable rechargeInfoTable,
                               ReissueTokenInfoTable reissueInfoTable,
                               String bluetoothAddress, Context globalContext, int toDoFlag, String progressCircleText, long localId) {

        makeConnection(rechargeInfoTable, reissueInfoTable,
                bluetoothAddress, globalContext, toDoFlag, progressCircleText, null, true, true, localId);

    }

    /**
     * Switches the adapter off whenever it is on, whether or not this class switched it on. After
     * a 1-second sleep it checks isEnabled in a loop bounded by a count of 10001 checks, not by
     * time, and it does not sleep between checks.
     */
    private static void disableChannel() {
        if (InstallerBluetoothCommunicationHelper.bluetoothAdapter != null) {
            try {
                if (InstallerBluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    InstallerBluetoothCommunicationHelper.bluetoothAdapter.disable();
                    int i = 0;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (true) {
                        if (!bluetoothAdapter.isEnabled()) {
                            break;
                        }
                        if (i > 10000) {
                            break;
                        }
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for every task. Stores the task, records, callback and flags, then connects. A
     * null adapter returns without any callback. With Bluetooth on, a progress dialog is shown and
     * a worker thread waits for the adapter and connects. With Bluetooth off, Android 13 and later
     * hand everything to the activity's enableDeviceBluetooth; older versions call enable() and
     * connect after a 3.5-second delay.
     */
    public void makeConnection(
            RechargeInfoTable rechargeInfoTable,
            ReissueTokenInfoTable reissueInfoTable,
            String bluetoothAddress,
            Context globalContext,
            int toDoFlag,
            String progressCircleText,
            IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback,
            boolean isDisconnectFreedom,
            boolean initBle,
            long localId) {
        try {

            Timber.v("TODO flag : %s", toDoFlag);
            Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);
            this.toDoFlag = toDoFlag;
            this.freedomCallback = freedomCallback;
            this.isDisconnectFreedom = isDisconnectFreedom;
            this.initBle = initBle;
            this.localId = localId;
            this.globalContext = globalContext;

            this.rechargeInfoTableItem = rechargeInfoTable;
            this.reissueTable = reissueInfoTable;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            // Set before the adapter state is checked, so teardown switches Bluetooth off only
            // when it was off here.
            appSwitchedOnBluetooth = !bluetoothAdapter.isEnabled();

            if (bluetoothAdapter.isEnabled()) {
                mProgressDlg = new ProgressDialog(globalContext);
                mProgressDlg.setMessage(progressCircleText);
                mProgressDlg.setCancelable(false);
                mProgressDlg.show();
                bluetoothDeviceAddr = bluetoothAddress;
                // An empty address means no device is set, so the connect-device alert is shown
                // and no connection starts; the dialog stays up.
                if (bluetoothDeviceAddr.equals("")) {
                    Shared.showAlertDialogWithConnectDevice(globalContext, 0);
                } else {
                    // Resolves the address to a paired device before the worker starts, since
                    // connectDevice uses the static bluetoothDevice.
                    getBluetoothDeviceFromAddress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            waitForBluetoothAdapterToBeEnabled();
                            connectDevice(globalContext);
                        }
                    }).start();
                }
            } else {
                // enable() is not used on Android 13 and later. The activity receives every
                // argument plus true and owns the next step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((BaseSessionActivity) globalContext).enableDeviceBluetooth(rechargeInfoTable, reissueInfoTable,
                            bluetoothAddress, globalContext, toDoFlag, progressCircleText,
                            freedomCallback, isDisconnectFreedom, initBle, localId, true);
                } else {
                    // Records in the application class that the app switched Bluetooth on.
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    Timber.v("Switching ON bluetooth");
                    bluetoothAdapter.enable();
                    mProgressDlg = new ProgressDialog(globalContext);
                    mProgressDlg.setMessage(progressCircleText);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();

                    // new Handler() binds to the calling thread's Looper, so the wait and the
                    // blocking connect run on that thread when the delay ends, not on a worker
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothDeviceAddr = bluetoothAddress;
                            if (bluetoothDeviceAddr.equals("")) {
                                Shared.showAlertDialogWithConnectDevice(globalContext, 0);
                            } else {
                                getBluetoothDeviceFromAddress();
                                waitForBluetoothAdapterToBeEnabled();
                                connectDevice(globalContext);
                            }
                        }
                    }, 3500L);  // 3.5 seconds delay to make sure bluetooth is ON.
                }
            }
        } catch (Exception e) {
            // Any setup failure reports unableToConnect and switches Bluetooth off, even if it was
            // on before.
            executeFreedomCallback(false, true, this.globalContext.getString(R.string.unableToConnect));

            e.printStackTrace();
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
            }
            bluetoothAdapter.disable();
        }
    }

    /**
     * Switches Bluetooth on if it is off and marks the application flag. enable() only starts the
     * state change and returns, so the loop bounds the wait by a count of 10001 checks rather than
     * by time, and may finish before the adapter is on.
     */
    public static void doCommonOnBluetooth() {
        int i = 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                SumoProgram.AppSwitchedOnBluetooth = true;
                bluetoothAdapter.enable();

                try {
                    while (true) {
                        if (bluetoothAdapter.isEnabled()) {
                            break;
                        }
                        if (i > 10000) {
                            break;
                        }
                        i++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing unless isDisconnectFreedom is true. It sleeps 2 seconds, sends "55BB0243" (the
     * same first command sendFreedomInTransparentMode sends), closes the streams and socket, and
     * switches Bluetooth off if this session switched it on. Several result runnables call it on
     * the main thread, which then waits out the sleep.
     */
    private void disconnectFreedom() {
        if (isDisconnectFreedom) {
            try {
                Thread.sleep(2000);
                Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");

                InputStream tmpIn = bluetoothSocket.getInputStream();
                OutputStream tmpOut = bluetoothSocket.getOutputStream();
                if (tmpIn != null) {
                    tmpIn.close();
                }
                if (tmpOut != null) {
                    tmpOut.close();
                }
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
                if (appSwitchedOnBluetooth) {
                    disableChannel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports one outcome. It always dismisses the dialog first. With a callback, isContinue false
     * forces a disconnect before the response object is passed on. Without a callback, the shared
     * progress message is dismissed and a non-empty message is shown as an error or success
     * prompt; no disconnect happens in that branch.
     */
    private void executeFreedomCallback(boolean isContinue, boolean isErrorMessage, String message) {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }

        if (freedomCallback != null) {
            if (!isContinue) {
                isDisconnectFreedom = true;
                disconnectFreedom();
            }

            FreedomTokenResponseCallback freedomTokenResponseCallback = new FreedomTokenResponseCallback();
            freedomTokenResponseCallback.isContinue = isContinue;
            freedomTokenResponseCallback.isErrorMessage = isErrorMessage;
            freedomTokenResponseCallback.message = message;

            freedomCallback.execute(freedomTokenResponseCallback);
        } else {
            Timber.v("freedomCallback is null");
            Shared.dismissProgressMessage(globalContext);
            if (!Shared.isNullOrEmpty(message)) {
                if (isErrorMessage) {
                    Shared.displayErrorPrompt(globalContext, message);
                } else {
                    Shared.displaySuccessPrompt(globalContext, message);
                }
            }
        }
    }

    /**
     * Ends a multi-part send. It reports the reason, writes status, meter serial number, time,
     * mode and reject code to rechargeInfoTable3, clears the reason state, and disconnects. The
     * callback runs before the row is written. For reissues the stored counter is copied from the
     * reissue record.
     */
    private void finalStatusUpdate(Enums.TokenTransactionStatus status) {
        tokenState = Enums.ResultState.NO_RESULT;

        if (E5ReasonString.equals("")) {
            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
        } else { // reason handling (UTRN Reject)
            // With an enum reason, the text shown is the description looked up by enum name. If
            // that lookup throws, the raw reason is shown and isContinue becomes false, which
            // disconnects first.
            if (utrnRejectionReason != null) {
                try {
                    executeFreedomCallback(true, true, Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionReason.name()));
                } catch (Exception e) {
                    executeFreedomCallback(false, true, E5ReasonString);
                }
            } else {
                executeFreedomCallback(true, true, E5ReasonString);
            }
        }


        rechargeInfoTable3.setTransactionStatus(status.getValue());
        rechargeInfoTable3.setMeterSerialNumber(meterSerialNo);
        rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
        rechargeInfoTable3.setStatus(E5ReasonString);
        // Any task other than Online or Reissue, including RetryToken, is stored as "Offline".
        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Online");

        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Reissue");

        } else {
            rechargeInfoTable3.setModeOfSendingToken("Offline");

        }

        // reason handling (UTRN Reject)
        if (utrnRejectionReason != null) {
            rechargeInfoTable3.setApiRejectCode(utrnRejectionReason.getValue());
        }

        if (reissueTable != null) {
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReIssue());
        }

        DBHelper.InsertRechargeInfo(rechargeInfoTable3);

        E5ReasonCode = 0;

        E5ReasonString = "";
        utrnRejectionReason = null;

        mProgressDlg.dismiss();
        disconnectFreedom();
    }

    // Reads the ABC code from the meter on a separate thread.
    private void getABC(Context globalContext, int toDoFlag, boolean isMain) {

        // Stores the task again because getABC can be reached from several result runnables. Only
        // ConnectDevice switches the dialog text to readingABC.
        this.toDoFlag = toDoFlag;
        this.globalContext = globalContext;
        Timber.v("Reading ABC");
        if (this.toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(globalContext.getString(R.string.readingABC));
            mProgressDlg.show();
        }
        // Clearing the flag here means getABCResult's broken-pipe check only sees failures that
        // happen during this read.
        LegacyMeterCommunication.mBrokenPipe = false; // For handling Getting ABC.

        // Records whether this read is for the main code; getMainABC checks it after an aux read.
        isForMain = isMain;

        new Thread() {
            public void run() {
                ProcessMeterData processMeterData;
                try {

                    LegacyMeterCommunication.clearBuffer(); // For every command.

                    String SendCommand;
                    String expectedDataFrame;

                    // The main and aux reads differ only in the command sent and in the expected
                    // data-frame prefix passed to ProcessMeterData.
                    if (isMain) {
                        // for main meter
                        SendCommand = "E5FF40CD0D";
                        expectedDataFrame = "C84";
                    } else {
                        // for dual group meter
                        SendCommand = "E5FF80CD0D";
                        expectedDataFrame = "C88";
                    }


                    CommunicationInfo commInfo = new CommunicationInfo();
                    int totalDataPackExpected = -1;
                    int totalDataPackReceived = 0;
                    // Up to three attempts. Each attempt resets the collected code and the CRC and
                    // sends the command again. Attempts stop once the last reply was valid or all
                    // expected packets arrived. totalDataPackExpected starts at -1, so the count
                    // check can pass only after a first packet is accepted.
                    for (int retryCount = 0; retryCount < 3; retryCount++) { // Retry count will be 3
                        if (commInfo.isValidResponseReceived || (totalDataPackExpected == totalDataPackReceived)) {
                            break;
                        }
                        ABCCode = "";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, SendCommand, 200);
                        processMeterData = new ProcessMeterData();
                        boolean isFirstPack = true;
                        totalDataPackReceived = 0;
                        int CRC = 0;
                        PacketInfo packetInfo = new PacketInfo();
                        packetInfo.dataFrame = expectedDataFrame;
                        // Reads packets until one reports no remaining packets. Each valid
                        // packet's first 14 hex characters are folded into the running CRC, and
                        // the low byte of the CRC must equal characters 14 to 16. For example, a
                        // CRC of 0x9188 expects "88". The CRC is updated even when that check
                        // fails.
                        do {
                            commInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);
// We are calculating Checksum for every response and the validation of response.
                            if (commInfo.isValidResponseReceived) {
                                String responseChecksum = commInfo.dataFrame.substring(0, 14);
                                CRC = GenerateChecksumCRC16(responseChecksum, CRC);
                                String crcHexString = String.format("%04X", CRC & 0xffff);
                                String expectedChecksum = crcHexString.substring(2, 4);
                                if (expectedChecksum.equals(commInfo.dataFrame.substring(14, 16))) {
                                    // On a match, the acknowledgement is built from the full
                                    // 4-digit CRC, and characters 4 to 14 (five data bytes) are
                                    // added to the code.
                                    String ackMeter = JSFProtocol.generateE5Packet(crcHexString);
                                    ABCCode = String.format("%s%s", ABCCode, commInfo.dataFrame.substring(4, 14));
                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(bluetoothSocket, ackMeter, 200);
                                    totalDataPackReceived++;
                                    if (isFirstPack) {
                                        if (!isMain) {

                                            auxABCSupported = true;
                                        }
                                        // The first accepted packet fixes the packet count, e.g. 2
                                        // remaining means 3 expected. Only aux reads mark aux
                                        // support.
                                        totalDataPackExpected = commInfo.numberOfPacketRemaining + 1;

                                        isFirstPack = false;
                                    }
                                }
                            }

                        } while (commInfo.numberOfPacketRemaining > 0);
                    }
                    // A complete, non-zero code is reordered by ReverseByteWise. An incomplete or
                    // all-zero result becomes the sentinel text that the result runnables check.
                    if (totalDataPackExpected == totalDataPackReceived) {

                        if (!ABCCode.trim().matches(allZerosRegex)) {
                            finalCode = ReverseByteWise(ABCCode);

                        } else {
                            finalCode = "No ABC generated for this month.";
                        }
                    } else {
                        finalCode = "No ABC generated for this month.";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts after the try, so read failures still post a result. On the aux path, the
                // consumer's DG support is recorded from auxABCSupported only while it is
                // NO_RESULT, and a failure during that update means nothing is posted.
                if (isMain) {
                    mHandler.post(getABCResult);  // Main Meter ABC
                } else {
                    customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                    if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue()) {
                        customerInfoTable.setIsDGSupport(auxABCSupported ? Enums.DgSupport.SUPPORTED.getValue() : Enums.DgSupport.NOT_SUPPORTED.getValue());
                        AppController.UpdateInstallerConsumerInfo(customerInfoTable);
                    }
                    DG_FinalCode = finalCode;
                    mHandler.post(getDGABCResult);  // DG Support meter ABC
                }
            }
        }.start();
    }

    /**
     * The format is "MMM-yyyy" in English, which matches the form retriveMonthYearFromABCMonth
     * produces.
     */
    private static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    private static String getABCDBDateString(Date date) {
        // A new SimpleDateFormat on each call, since that class is not thread-safe and these
        // helpers run on both worker threads and the main thread.
        DateFormat dateFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        return dateFormat.format(date);
    }

    private void getAccountBalance(Context globalContext, int toDoFlag) {
        this.toDoFlag = toDoFlag;
        this.globalContext = globalContext;
        readWriteOperation = new FileOperation(globalContext);
        LegacyMeterCommunication.mBrokenPipe = false;
        if (this.toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(globalContext.getString(R.string.readingBalance));
            mProgressDlg.show();
        }
        // Cleared before the read, so an empty value tells accountBalanceResults to fall back to
        // the stored balance.
        meterAccountBalance = "";
        new Thread() {
            public void run() {
                try {

                    LegacyMeterCommunication.clearBuffer(); // For every command.

                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    CommunicationInfo commInfo = new CommunicationInfo();
                    // Up to three attempts that expect a single "C87" reply. A valid reply whose
                    // check byte fails still stops the attempts and leaves the balance empty. On a
                    // match, characters 6 to 14 (four bytes, 8 hex digits) become the balance and
                    // the reply is acknowledged.
                    for (int retryCount = 0; retryCount < 3; retryCount++) {
                        if (commInfo.isValidResponseReceived) {
                            break;
                        }
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo packetInfo = new PacketInfo();
                        packetInfo.dataFrame = "C87";
                        commInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);

                        if (commInfo.isValidResponseReceived) {
                            String responseChecksum = commInfo.dataFrame.substring(0, 14);
                            // A single packet, so the CRC starts from 0 rather than carrying
                            // across packets.
                            int CRC = GenerateChecksumCRC16(responseChecksum, 0);
                            String crcHexString = String.format("%04X", CRC & 0xffff);
                            String expectedChecksum = crcHexString.substring(2, 4);
                            if (expectedChecksum.equals(commInfo.dataFrame.substring(14, 16))) {
                                String ackMeter = JSFProtocol.generateE5Packet(crcHexString);
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, commInfo.dataFrame.substring(6, 14));
                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, ackMeter, 200);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts after the try, so a failed read still reaches accountBalanceResults with
                // an empty balance.
                mHandler.post(accountBalanceResults);  // External AccountBalance callback
            }
        }.start();
    }

    /**
     * Matches the address against bonded devices, ignoring case. If none matches, the static
     * bluetoothDevice keeps its previous value or stays null.
     */
    private void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices != null && pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    private void getMainABC() {
        try {
            if (!isForMain) {
                if (!monthList.contains(abcMonthYear)) {
                    getABC(globalContext, toDoFlag, true);
                } else {

                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                        if (!meterSerialNo.isEmpty()) {
                            // Same serial check as connectDeviceResult: an Offline token may only
                            // go to the meter recorded on its recharge row.
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);

                                } else {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                mProgressDlg.dismiss();
                                disableChannel();
                            }
                        } else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableChannel();
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                        String tokenToSend;
                        if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                            tokenToSend = rechargeInfoTableItem.getToken();
                        } else {
                            tokenToSend = reissueTable.getReissuedToken();
                        }

                        if (!tokenToSend.contains("------------------------------") && !tokenToSend.contains(";")) {
                            sendSingleToken(tokenToSend, globalContext);
                        } else {
                            splitAndSendMultipleTokens(tokenToSend, globalContext);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a failure, only a GetABC task is ended here; other tasks are left with the dialog
            // still showing.
            if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
            }
        }
    }

    /**
     * Builds the echo the meter must send for one token segment. The command's CRC, continued from
     * runningChecksum, is appended as low byte then high byte after "E5D0", and then the low byte
     * of a fresh CRC over those four bytes is added. Example: a CRC of 0x9188 gives "E5D0" + "88"
     * + "91" + that check byte.
     */
    private String getExpectedResponseOfMeter(String sendCommand, int runningChecksum) {
        String expectedResponseWithChecksum;
        int CRC = GenerateChecksumCRC16(sendCommand, runningChecksum);
        String expectedChecksum = String.format("%04X", CRC);
        expectedResponseWithChecksum = String.format("%s%s%s", "E5D0", expectedChecksum.substring(2, 4), expectedChecksum.substring(0, 2));
        CRC = GenerateChecksumCRC16(expectedResponseWithChecksum, 0);
        expectedChecksum = String.format("%02X", CRC & 0xFF);
        return String.format("%s%s", expectedResponseWithChecksum, expectedChecksum);
    }

    /**
     * Converts hex pairs to bytes, ignoring a trailing odd character, e.g. "0A1" gives {0x0A}. A
     * non-hex pair throws NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * Turns each hex pair into a character, then removes non-ASCII characters and anything that is
     * not a letter or digit. Example: "41423A31" gives "AB:1" and then "AB1". An odd-length input
     * throws.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", ""); //removing non ASCII, :, etc. character
    }

    /**
     * Reads the serial number in up to three attempts, packet by packet, with a CRC running across
     * the packets as in getABC, and collects 4 data bytes from each packet. It must run off the
     * main thread, and it first enters transparent mode when isTransMode is false.
     */
    String getMeterSerialNo(boolean isTransMode) {

        Timber.v("getMeterSerialNo");

        String SendCommand;
        SendCommand = "E5FF10CD0D";
        int totalDataPackReceived = 0;

        LegacyMeterCommunication.mBrokenPipe = false;
        int CRC;
        String responseSerialNumberWithChecksum = "";
        String serialNumber = "";
        try {
            LegacyMeterCommunication.clearBuffer();
            if (!isTransMode) {
                sendFreedomInTransparentMode();
            }
            CommunicationInfo commInfo = new CommunicationInfo();
            int totalDataPackExpected = -1;
            // totalDataPackExpected starts at -1, so only a first accepted packet can end the
            // attempts through the count check.
            for (int retryCount = 0; retryCount < 3; retryCount++) {
                if (commInfo.isValidResponseReceived || (totalDataPackExpected == totalDataPackReceived)) {
                    break;
                }
                responseSerialNumberWithChecksum = "";
                serialNumber = "";
                LegacyMeterCommunication.sendMessage(bluetoothSocket, SendCommand, 200);
                ProcessMeterData processMeterData = new ProcessMeterData();
                boolean isFirstPack = true;
                totalDataPackReceived = 0;
                CRC = 0;
                PacketInfo packetInfo = new PacketInfo();
                packetInfo.dataFrame = "C81";
                do {
                    commInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);

// We are calculating Checksum for every response and the validation of response.
                    if (commInfo.isValidResponseReceived) {
                        String responseChecksum = commInfo.dataFrame.substring(0, 14);
                        CRC = GenerateChecksumCRC16(responseChecksum, CRC);
                        String crcHexString = String.format("%04X", CRC & 0xffff);
                        String expectedChecksum = crcHexString.substring(2, 4);
                        if (expectedChecksum.equals(commInfo.dataFrame.substring(14, 16))) {
                            String ackMeter = JSFProtocol.generateE5Packet(crcHexString);

                            // Characters 6 to 14 of each packet are the serial data, while getABC
                            // takes characters 4 to 14.
                            responseSerialNumberWithChecksum = String.format("%s%s", responseSerialNumberWithChecksum, commInfo.dataFrame.substring(6, 14));
                            LegacyMeterCommunication.clearBuffer();
                            LegacyMeterCommunication.sendMessage(bluetoothSocket, ackMeter, 200);
                            totalDataPackReceived++;
                            if (isFirstPack) {
                                totalDataPackExpected = commInfo.numberOfPacketRemaining + 1;

                                isFirstPack = false;
                            }
                        }
                    }
                } while (commInfo.numberOfPacketRemaining > 0);
            }
            if (totalDataPackExpected == totalDataPackReceived) {
                Encryption encryption = new Encryption();
                // An all-zero reply is returned unchanged and not stored. It is non-empty, so
                // connectDeviceResult reports a mismatch rather than not found.
                if (responseSerialNumberWithChecksum.trim().matches(allZerosRegex)) {
                    return responseSerialNumberWithChecksum;
                }
                serialNumber = hexToAscii(responseSerialNumberWithChecksum);
                try {
                    // Stores the serial number on the last connected meter record. With no record
                    // yet, a new one is created with the encrypted device name and its MAC
                    // address. A failure here is logged and the serial number is still returned.
                    pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                    if (pairConnectInfoTable == null) {
                        pairConnectInfoTable = new MeterConnectionInfoTable();
                        pairConnectInfoTable.setDeviceName(encryption.encrypt(bluetoothDevice.getName()));
                        pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
                    }
                    pairConnectInfoTable.setMeterSerialNumber(serialNumber);
                    Timber.v("Update Last Connected Meter Information");
                    DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return serialNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An incomplete read returns whatever raw hex was collected, possibly empty, without
        // converting it to text.
        return responseSerialNumberWithChecksum;
    }

    /**
     * Each loop step overwrites val, so the result is the value of the last full hex pair. With
     * the two-character input used here, "FF" gives 255 and "65" gives 101. A non-hex character
     * gives -1 from indexOf.
     */
    private static int hexToDecimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length() - 1; i = i + 2) {

            char c1 = s.charAt(i);
            int d1 = digits.indexOf(c1);

            char c2 = s.charAt(i + 1);
            int d2 = digits.indexOf(c2);

            val = 16 * d1 + d2;
        }
        return val;
    }

    /**
     * Compares ignoring case.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String responseString) {
        return matchSpecificBytes(packetInfo, responseString, false);
    }

    /**
     * Splits the response into two-character pieces and compares only the positions marked in
     * checkByte, stopping at the first mismatch. The result is that of the last compared position,
     * and false if no position is marked. Example: bytes E5 FF 14 AA 0D with the third position
     * unmarked also match "E5FF99AA0D".
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String responseString, boolean checkCase) {
        boolean isPacketMatched = false;
        String[] expectedResponse = Iterables.toArray(Splitter.fixedLength(2).split(responseString), String.class);
        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {
                if (checkCase) {
                    isPacketMatched = expectedResponse[i].equals(packetInfo.bytes[i]);
                } else {
                    isPacketMatched = expectedResponse[i].equalsIgnoreCase(packetInfo.bytes[i]);
                }
                if (!isPacketMatched) {
                    break;
                }
            }
        }
        return isPacketMatched;
    }

    /**
     * Converts a stored "yyyy-MM-dd HH:mm:ss" value to "MMM-yyyy". Text that cannot be parsed, or
     * null, is returned unchanged, so it matches abcMonthYear only if it was already in that form.
     */
    private static String retriveMonthYearFromABCMonth(String dateTime) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formator.setLenient(true);
        try {
            Date tmpDate = formator.parse(dateTime);
            return getABCDBDateString(tmpDate);
        } catch (Exception ignored) {
        }
        return dateTime;
    }

    /**
     * Looks up the reason text for a numeric reject code. It returns "" when the table has no row
     * for the code.
     */
    private String returnReasonString(int code) {
        String reason = "";
        TokenRejectionReasonTable reasonTable = DBHelper.
                GetRejectionReason(code);
        if (reasonTable != null)
            reason = reasonTable.getRejectionReason();
        return reason;
    }

    // reason handling (UTRN Reject)
    private ApiEnums.UtrnRejectionReason returnRejectionReason(String packet) {
        ApiEnums.UtrnRejectionReason utrnRejectionReason = ApiEnums.UtrnRejectionReason.Unknown;
        String rejectionReason = Utils.HexToString(packet);
        rejectionReason = Utils.reverseString(rejectionReason);
        rejectionReason = rejectionReason.trim();
        Timber.v("Reject reason : %s", rejectionReason);
        if (rejectionReason.equalsIgnoreCase("duplicate")) {
            utrnRejectionReason = ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
        } else if (rejectionReason.equalsIgnoreCase("CREDIT HI")) {
            utrnRejectionReason = ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
        }
        return utrnRejectionReason;
    }

    /**
     * Same decoding as returnRejectionReason. Known texts map to reason102 and reason107, empty
     * text to rejectedReasonGeneric, and anything else to reasonGeneric followed by the lowercased
     * text and " token.", e.g. "XYZ" gives "<reasonGeneric> xyz token.".
     */
    private String returnReasonString(String packet, Context context) {
        String rejectionReason = Utils.HexToString(packet);
        rejectionReason = Utils.reverseString(rejectionReason);
        rejectionReason = rejectionReason.trim();
        Timber.v("Reject reason : %s", rejectionReason);
        if (rejectionReason.equalsIgnoreCase("duplicate")) {
            rejectionReason = context.getString(R.string.reason102);
        } else if (rejectionReason.equalsIgnoreCase("CREDIT HI")) {
            rejectionReason = context.getString(R.string.reason107);
        } else if (rejectionReason.isEmpty()) {
            rejectionReason = context.getString(R.string.rejectedReasonGeneric);
        } else {
            rejectionReason = context.getString(R.string.reasonGeneric) + " " + rejectionReason.toLowerCase() + " token.";
        }

        return rejectionReason;
    }

    /**
     * Returns false straight away if the socket is not connected. Otherwise it makes up to three
     * attempts. Each attempt restarts LegacyMeterCommunication, sends the two commands, and checks
     * mResponseString every 500 ms, up to 40 times, for "55CC0133". Seeing that reply stops the
     * attempts and returns true.
     */
    private boolean sendFreedomInTransparentMode() {
        boolean isTransMode = false;
        try {
            if (bluetoothSocket.isConnected()) {

                for (int transisMode = 0; transisMode < 3 && !isTransMode; transisMode++) {
                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);
                        Timber.v("Bringing freedom in transparent mode");
                        for (int ackWaitingTime = 0; ackWaitingTime < 40; ackWaitingTime++) {
                            if (LegacyMeterCommunication.mResponseString
                                    .equals("55CC0133")) {
                                break;
                            }
                            Thread.sleep(500);
                        }
                        Timber.v("LegacyMeterCommunication.mResponseString : %s",
                                LegacyMeterCommunication.mResponseString);
                        if (LegacyMeterCommunication.mResponseString
                                .equals("55CC0133")) {
                            isTransMode = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isTransMode;
    }

    /**
     * Shows the part position as a 1-based count, e.g. index 1 of 3 parts shows "2 / 3". It then
     * sends the part on a worker thread, using the same protocol as sendSingleToken, and posts
     * sendMultipleResultCallback. The reject state is reset before each part.
     */
    private void sendPartOfMultipleToken(String tokenText, Context globalContext) {
        try {
            Timber.v("sendPartOfMultipleToken : %s", tokenText);
            this.globalContext = globalContext;
            this.commfailToken = tokenText;
            mProgressDlg.setMessage(String
                    .format(Locale.ENGLISH, "%s %d / %d", globalContext.getString(R.string.sendMultipleToken), tokenArrayIndex1 + 1, multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    LegacyMeterCommunication.mQueue = "";
                    String tokenToSend = tokenText.replace(" ", "").replace("\n", "");
                    // The part is cut into 10-digit segments. Digits beyond the last full 10 are
                    // not sent, e.g. 25 digits give 2 segments.
                    int numberOfToken = tokenToSend.length() / 10;
                    final_status = Enums.ResultState.NO_RESULT;
                    tokenState = Enums.ResultState.NO_RESULT;
                    E5ReasonString = "";
                    utrnRejectionReason = null;
                    LegacyMeterCommunication.mBrokenPipe = false;
                    int dispXOR = 0;
                    String expectedMeterResponse = "";
                    CommunicationInfo commInfo = new CommunicationInfo();
                    // Sends the start command "C23A" in up to three attempts. A reply matching the
                    // meter pattern means WAIT, a COMMS_FAIL state means COMMS_FAIL, and any other
                    // valid reply starts the segment sends. A valid reply stops the attempts.
                    for (int retryCount = 0; retryCount < 3; retryCount++) {
                        if (commInfo.isValidResponseReceived) {
                            break;
                        }

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        CommunicationInfo commInfofromMeter = null;
                        PacketInfo packetInfoFreedom = new PacketInfo();
                        PacketInfo packetInfoMeter = new PacketInfo();
                        packetInfoFreedom.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfoFreedom.checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfoMeter.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfoMeter.checkByte = new Boolean[]{true, false, true, true, true};
                        commInfofromMeter = processMeterData.getValidResponse(new PacketInfo[]{packetInfoFreedom, packetInfoMeter}, true);
                        commInfo = commInfofromMeter;
                        if (commInfofromMeter.isValidResponseReceived && matchSpecificBytes(packetInfoMeter, commInfofromMeter.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (commInfofromMeter.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (commInfofromMeter.isValidResponseReceived) {

                            LegacyMeterCommunication.clearBuffer();
                            ProcessMeterData obj_process_meter = new ProcessMeterData();

                            int drem;
                            // drem counts segments left after the current one, so the header
                            // number counts down. For 2 segments, the headers are "C831" and then
                            // "C830".
                            drem = numberOfToken - 1;

                            // Handling 10 character token parts

                            for (int i = 0; i < numberOfToken; i++) {
                                final_status = Enums.ResultState.NO_RESULT;
                                String tokenPart = tokenToSend.substring(i * 10, i * 10 + 10);

                                // build the packet with each digit pair swapped
                                String Tokennumber_1 = ("C8" + (30 + drem));
                                // Example: the segment "1234567890" becomes "2143658709", so with
                                // the header "C831" the packet is "C8312143658709" followed by one
                                // check byte.
                                int currentTokenIndex = 0;
                                for (int k = 0; k < 5; k++) {
                                    Tokennumber_1 = Tokennumber_1 + tokenPart.substring(currentTokenIndex + 1, currentTokenIndex + 2);
                                    Tokennumber_1 = Tokennumber_1 + tokenPart.substring(currentTokenIndex, currentTokenIndex + 1);
                                    currentTokenIndex = currentTokenIndex + 2;
                                }
                                // dispXOR carries the CRC across segments, so each segment's check
                                // byte and expected echo cover all the segments before it in this
                                // part. The first segment starts from 0.
                                expectedMeterResponse = getExpectedResponseOfMeter(Tokennumber_1, dispXOR);
                                int CRC1 = GenerateChecksumCRC16(Tokennumber_1, dispXOR);
                                dispXOR = CRC1;
                                Tokennumber_1 = Tokennumber_1 + (String.format("%02X", CRC1 & 0xFF));
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, Tokennumber_1);
                                PacketInfo packetInfo = new PacketInfo();
                                packetInfo.dataFrame = expectedMeterResponse;
                                // Each segment needs its exact echo. A missing or wrong echo marks
                                // the part TOKEN_NOT_SUCCESSFUL with no reason text and stops
                                // sending its remaining segments.
                                commInfofromMeter = obj_process_meter.getValidResponse(new PacketInfo[]{packetInfo}, false);
                                if (commInfofromMeter.isValidResponseReceived == false) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                drem = drem - 1;
                            }


                            // After the last segment, one reply decides the result: a match with
                            // the accept pattern gives ACCEPTED, and a match with the reject
                            // pattern gives REJECTED, with the reason code read from characters 2
                            // to 4. A code of 0xFF uses the display-packet text, and 101-114 or
                            // 121 use the database text and the mapped enum. Any other code leaves
                            // the reason empty.
                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetInfoFreedom = new PacketInfo();
                                    packetInfoMeter = new PacketInfo();
                                    packetInfoFreedom.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfoFreedom.checkByte = new Boolean[]{true, true, false, true, true};
                                    packetInfoMeter.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfoMeter.checkByte = new Boolean[]{true, false, false, true, true};
                                    packetInfoMeter.displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                    commInfofromMeter = obj_process_meter.getValidResponse(new PacketInfo[]{packetInfoFreedom, packetInfoMeter}, true);
                                    if (commInfofromMeter.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetInfoFreedom, commInfofromMeter.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }
                                        if (matchSpecificBytes(packetInfoMeter, commInfofromMeter.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(commInfofromMeter.dataFrame.substring(2, 4));
                                            if (E5ReasonCode == 0xFF) {
                                                E5ReasonString = returnReasonString(commInfofromMeter.displayPacket, InstallerBluetoothCommunicationHelper.this.globalContext);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode); // reason handling (UTRN Reject)
                                            }
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // tokenState is reset to NO_RESULT at the start of each part's
                                // send, so this check sees only this part's final reply.
                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts after the try, so a failed send still reaches sendMultipleResultCallback
                // with whatever final_status holds.
                mHandler.post(sendMultipleResultCallback);   // splitted result callback
            }
        }.start();
    }

    /**
     * Sends one token on a worker thread using the same start command, segment and final-reply
     * protocol as sendPartOfMultipleToken, then posts sendSingleTokenResult. Unlike the multi-part
     * send, it writes the accepted or rejected result to the database itself, and it records
     * mTransactionId on acceptance for the balance step.
     */
    @SuppressLint("SimpleDateFormat")
    private void sendSingleToken(String tokenText, Context globalContext) {
        Timber.v("sendSingleToken : %s", tokenText);
        this.globalContext = globalContext;
        readWriteOperation = new FileOperation(globalContext);
        try {
            mProgressDlg.show();
            commfailToken = tokenText;
            final_status = Enums.ResultState.NO_RESULT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    LegacyMeterCommunication.mQueue = "";
                    String tokenToSend = tokenText.replace(" ", "").replace("\n", "");
                    int numberOfToken = tokenToSend.length() / 10;
                    final_status = Enums.ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;
                    int dispXOR = 0;
                    String expectedMeterResponse = "";
                    CommunicationInfo commInfo = new CommunicationInfo();
                    // The same start exchange as the multi-part send. A valid reply, including one
                    // that results in WAIT, ends the three attempts.
                    for (int retryCount = 0; retryCount < 3; retryCount++) {
                        if (commInfo.isValidResponseReceived) {
                            break;
                        }
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        CommunicationInfo commInfofromMeter;
                        PacketInfo packetInfoFreedom = new PacketInfo();
                        PacketInfo packetInfoMeter = new PacketInfo();
                        packetInfoFreedom.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfoFreedom.checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfoMeter.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfoMeter.checkByte = new Boolean[]{true, false, true, true, true};
                        commInfofromMeter = processMeterData.getValidResponse(new PacketInfo[]{packetInfoFreedom, packetInfoMeter}, true);
                        commInfo = commInfofromMeter;
                        if (commInfofromMeter.isValidResponseReceived && matchSpecificBytes(packetInfoMeter, commInfofromMeter.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (commInfofromMeter.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (commInfofromMeter.isValidResponseReceived) {
                            LegacyMeterCommunication.clearBuffer();
                            ProcessMeterData obj_process_meter = new ProcessMeterData();

                            int drem;
                            drem = numberOfToken - 1;
                            // Handling 10 character token parts
                            for (int i = 0; i < numberOfToken; i++) {
                                final_status = Enums.ResultState.NO_RESULT;

                                String tokenPart = tokenToSend.substring(i * 10, i * 10 + 10);

                                // build the packet with each digit pair swapped
                                String Tokennumber_1 = ("C8" + (30 + drem));
                                int currentTokenIndex = 0;
                                for (int k = 0; k < 5; k++) {
                                    Tokennumber_1 = Tokennumber_1 + tokenPart.substring(currentTokenIndex + 1, currentTokenIndex + 2);
                                    Tokennumber_1 = Tokennumber_1 + tokenPart.substring(currentTokenIndex, currentTokenIndex + 1);
                                    currentTokenIndex = currentTokenIndex + 2;
                                }
                                expectedMeterResponse = getExpectedResponseOfMeter(Tokennumber_1, dispXOR);
                                int CRC1 = GenerateChecksumCRC16(Tokennumber_1, dispXOR);
                                dispXOR = CRC1;
                                Tokennumber_1 = Tokennumber_1 + (String.format("%02X", CRC1 & 0xFF));
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, Tokennumber_1);
                                PacketInfo packetInfo = new PacketInfo();
                                packetInfo.dataFrame = expectedMeterResponse;
                                commInfofromMeter = obj_process_meter.getValidResponse(new PacketInfo[]{packetInfo}, false);
                                if (commInfofromMeter.isValidResponseReceived == false) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                drem = drem - 1;
                            }


                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetInfoFreedom = new PacketInfo();
                                    packetInfoMeter = new PacketInfo();
                                    packetInfoFreedom.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfoFreedom.checkByte = new Boolean[]{true, true, false, true, true};
                                    packetInfoMeter.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfoMeter.checkByte = new Boolean[]{true, false, false, true, true};
                                    packetInfoMeter.displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                    commInfofromMeter = obj_process_meter.getValidResponse(new PacketInfo[]{packetInfoFreedom, packetInfoMeter}, true);
                                    if (commInfofromMeter.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetInfoFreedom, commInfofromMeter.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }
                                        if (matchSpecificBytes(packetInfoMeter, commInfofromMeter.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(commInfofromMeter.dataFrame.substring(2, 4));
                                            if (E5ReasonCode == 0xFF) {
                                                E5ReasonString = returnReasonString(commInfofromMeter.displayPacket, InstallerBluetoothCommunicationHelper.this.globalContext);
                                                // For a 0xFF code the enum is also taken from the
                                                // display text, so the reject code stored on the row
                                                // reflects the decoded text.
                                                utrnRejectionReason = returnRejectionReason(commInfofromMeter.displayPacket);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    RechargeInfoTable rechargeInfoTable1;
                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        rechargeInfoTable1 = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
                                        if (rechargeInfoTable1 == null) {
                                            rechargeInfoTable1 = new RechargeInfoTable();
                                            rechargeInfoTable1.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                            rechargeInfoTable1.setLocalId(localId);
                                        }

                                        rechargeInfoTable1.setToken(reissueTable.getReissuedToken());
                                        rechargeInfoTable1.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTable1.setTransactionID(reissueTable.getTransactionID());
                                        rechargeInfoTable1.setAmount(reissueTable.getAmount());
                                        rechargeInfoTable1.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        rechargeInfoTable1.setStatus(E5ReasonString);
                                        rechargeInfoTable1.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTable1.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTable1.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTable1.setModeOfSendingToken("Offline");
                                        }
                                        // reason handling (UTRN Reject)
                                        if (utrnRejectionReason != null) {
                                            rechargeInfoTable1.setApiRejectCode(utrnRejectionReason.getValue());
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTable1);

                                    } else {

                                        // For recharge tokens, the in-memory item is updated and
                                        // saved, and the same object is later read by the retry
                                        // paths.
                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(E5ReasonString);
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        // reason handling (UTRN Reject)
                                        if (utrnRejectionReason != null) {
                                            rechargeInfoTableItem.setApiRejectCode(utrnRejectionReason.getValue());
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                    }

                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                    RechargeInfoTable rechargeInfoTable1;
                                    // An accepted reissue is written to the matching pending
                                    // recharge row, or to a new row. Its transaction id is kept so
                                    // accountBalanceResults can attach the balance read
                                    // afterwards.
                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        rechargeInfoTable1 = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
                                        if (rechargeInfoTable1 == null) {
                                            rechargeInfoTable1 = new RechargeInfoTable();
                                            rechargeInfoTable1.setLocalId(localId);
                                        }
                                        mTransactionId = reissueTable.getTransactionID();
                                        rechargeInfoTable1.setToken(reissueTable.getReissuedToken());
                                        rechargeInfoTable1.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTable1.setTransactionID(reissueTable.getTransactionID());
                                        rechargeInfoTable1.setAmount(reissueTable.getAmount());
                                        rechargeInfoTable1.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        rechargeInfoTable1.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        rechargeInfoTable1.setStatus(globalContext.getString(R.string.tokenAcceptMsg));
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTable1.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTable1.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTable1.setModeOfSendingToken("Offline");
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTable1);

                                    } else {
                                        mTransactionId = rechargeInfoTableItem.getTransactionID();
                                        rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                        rechargeInfoTableItem.setStatus(globalContext.getString(R.string.tokenAcceptMsg));
                                        rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            rechargeInfoTableItem.setModeOfSendingToken("Reissue");
                                        } else {
                                            rechargeInfoTableItem.setModeOfSendingToken("Offline");
                                        }
                                        AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts after the try, so a failed send still reaches sendSingleTokenResult with
                // whatever final_status holds.
                mHandler.post(sendSingleTokenResult);   // For Single Result callback
            }
        }.start();
    }

    /**
     * Splits on the dash separator if present, otherwise on ';'. String.split drops trailing empty
     * parts, e.g. "A;B;" gives 2 parts. Sending starts at the stored counter, so a resumed send
     * skips parts already sent, e.g. counter 1 on "A;B;C" starts with "B". The parts keep their
     * spaces, which sendPartOfMultipleToken removes.
     */
    private void splitAndSendMultipleTokens(String tokenText, Context globalContext) {
        Timber.v("splitAndSendMultipleTokens : %s", tokenText);

        if (tokenText.contains("------------------------------")) {
            multipleToken1 = tokenText.split("------------------------------");
        } else {
            multipleToken1 = tokenText.split(";");
        }

        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReIssue();
            // For reissues, a separate recharge row is built from the reissue record for
            // finalStatusUpdate to write. For recharge tokens, rechargeInfoTable3 is the same
            // object as the item, so writes to either reach one row.
            rechargeInfoTable3 = new RechargeInfoTable();
            rechargeInfoTable3.setLocalId(localId);
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionID(reissueTable.getTransactionID());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());

        } else {
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();
            rechargeInfoTable3 = rechargeInfoTableItem;

        }
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
    }

    /**
     * Uses the application context and a short duration.
     */
    private void toastMessage(String text, Context contxt) {
        Toast.makeText(contxt.getApplicationContext(), text,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns as soon as the adapter reports enabled. Otherwise it returns after the eleventh
     * 1-second sleep without signalling a timeout, and connectDevice runs anyway.
     */
    private void waitForBluetoothAdapterToBeEnabled() {
        Timber.v("Waiting for bluetooth ON");
        // 10 seconds max
        int maxTestItrationCount = 10;
        int currentItIndex = 0;
        while (!bluetoothAdapter.isEnabled()) {// stop waiting if bluetooth is not enabled in time
            currentItIndex++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (currentItIndex > maxTestItrationCount)
                break;
        }
    }


}
