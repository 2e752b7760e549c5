package com.ixrinia.liberty.online.communication.bluetooth.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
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
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * One instance carries one request from makeConnection to its last result runnable. The runnables
 * are final fields of the instance, and a retry calls makeConnection on the same instance, so the
 * request fields carry over. The static fields (adapter, device, socket, E5ReasonCode,
 * tokenArrayIndex1, appSwitchedOnBluetooth) are shared with every other instance.
 */
public class BluetoothCommunicationHelper {

    /**
     * Created when the class is initialised, so it posts to the looper of the thread that first
     * loads the class. Worker threads post every result Runnable here, which moves their follow-up
     * work, including dialog and database calls, onto that thread.
     */
    private static final Handler mHandler = new Handler();
    private static final String TAG = "Common : ";
    /**
     * Matched against trimmed ABC or serial hex. It needs at least one '0' and nothing else, so an
     * empty string does not match. A match means the meter returned zero-filled data: getABC turns
     * it into the no-code text, and getMeterSerialNo returns it unconverted.
     */
    private static final String allZerosRegex = "[0]+";
    /**
     * Shared by all instances and by the static helpers. makeConnection replaces the adapter,
     * getBluetoothDeviceFromAddress the device and connectDevice the socket, so a new request
     * overwrites whatever an older one was using.
     */
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothDevice bluetoothDevice;
    public static BluetoothSocket bluetoothSocket;
    /**
     * Decimal value of the second byte of a rejection frame. 255 means the reason is text in the
     * response's displayPacket, and 101 to 114 and 121 are looked up in the rejection table. Any
     * other value leaves E5ReasonString as it was. It is set back to 0 once the rejection is
     * reported.
     */
    private static int E5ReasonCode;
    /**
     * True only when makeConnection found the adapter off. Only then do disconnectFreedom and the
     * failure paths turn Bluetooth back off.
     */
    private static boolean appSwitchedOnBluetooth;
    /**
     * Zero-based index of the token part being sent. splitAndSendMultipleTokens starts it from the
     * stored token counter, so a send that stopped midway resumes at the first part not yet
     * accepted. sendMultipleResultCallback advances it.
     */
    private static int tokenArrayIndex1;
    /**
     * Empty means no reason was found. The rejection reporters treat empty as a communication
     * failure and show the noComms message with isContinue false, so a rejection code outside the
     * known ranges is reported that way.
     */
    private String E5ReasonString = "";
    /**
     * Hex digits collected by getAccountBalance. It is emptied before each read, and an empty
     * value tells accountBalanceResults to fall back to the balance stored on the consumer record.
     */
    private String meterAccountBalance = "";
    private String bluetoothDeviceAddr = "";
    private LegacyMeterCommunication meterCommunication;
    private FileOperation readWriteOperation;
    private String commfailToken;
    /**
     * Created in makeConnection. The other methods show, relabel and dismiss it without a null
     * check, so makeConnection has to run before any of them.
     */
    public ProgressDialog mProgressDlg;
    /**
     * When true, disconnectFreedom sends the leave-transparent-mode message and closes the streams
     * before closing the socket; when false it only closes the socket. executeFreedomCallback
     * forces it to true when it stops a session through the callback.
     */
    private boolean isDisconnectFreedom;
    /**
     * When false, connectDevice opens no new socket, and the static bluetoothSocket from an
     * earlier session is used as it is.
     */
    private boolean initBle;
    private ConsumerAppDTO consumerAppDTO;
    private ConsumerInfoTable customerInfoTable;
    private RechargeInfoTable rechargeInfoTableItem;
    private RechargeInfoTable rechargeInfoTable3;
    private List<MeterReadingTable> meterReadingCodeDataList;
    private MeterReadingTable meterReadingCodeTable;
    private MeterConnectionInfoTable pairConnectInfoTable;
    private Encryption encryption;
    /**
     * Written by the token-sending worker threads and read by the posted result Runnable, which
     * branches on it. The values are COMMS_FAIL, TOKEN_SUCCESSFUL, TOKEN_NOT_SUCCESSFUL, WAIT, or
     * NO_RESULT when nothing decisive came back.
     */
    private Enums.ResultState final_status = Enums.ResultState.NO_RESULT;
    private Context globalContext;

    /* Variables used for reissue token */
    private ReissueTokenInfoTable reissueTable;
    /**
     * Aux code that getABC copies from finalCode before getDGABCResult runs, so a later main read
     * that overwrites finalCode does not change it.
     */
    private String DG_FinalCode = "";
    private String lineReached = "";
    private String ABCCode = "";
    /**
     * Output of the last getABC: the byte-wise reversed hex code, or the text "No ABC generated
     * for this month." when the read was incomplete or all zeros. The result runnables compare
     * against that exact text.
     */
    private String finalCode = "";
    /**
     * Transaction of the token just accepted. accountBalanceResults writes the new balance against
     * it when it is greater than 0, then sets it back to 0.
     */
    private long mTransactionId = 0;
    /**
     * Current month as "MMM-yyyy". It is compared with monthList and DG_monthList to decide
     * whether this month's codes still need reading.
     */
    private String abcMonthYear = "";
    /**
     * Parts of a multi-part token, split on a line of 30 dashes or on ';'.
     */
    private String[] multipleToken1;
    private String tokenBeingSentAmount = "";
    /**
     * Count of rejections carrying the reason101 or reason102 text in the current multi-part send.
     * The first one skips to the next part and the second ends the send. An accepted part sets it
     * back to 0.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * Months ("MMM-yyyy") of the stored main codes, filled by getMeterNumberResult. Entries are
     * only ever added, so repeated connects on one instance grow the list; contains() is not
     * affected by the repeats.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    /**
     * Set when a main or aux code is read, or about to be read, in this session. For a GetABC task
     * with DG support, getABCResult shows the no-code message only when both are false.
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;
    /**
     * Verdict parsed from the meter's reply to the last chunk. The result runnables reset it to
     * NO_RESULT after use.
     */
    private Enums.ResultState tokenState = Enums.ResultState.NO_RESULT;
    /**
     * When null, executeFreedomCallback shows results as dialogs on globalContext instead of
     * passing them back.
     */
    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;

    /**
     * Task flag of the send that failed, saved before a RetryToken restart. On the retry, Offline
     * or Online takes the token from rechargeInfoTableItem, and any other value takes it from
     * reissueTable.
     */
    private int modeOfSendingToken = -1;
    private boolean auxABCSupported = false;
    /**
     * Copy of getABC's mainAuxABC. getMainABC acts only when it is false, that is after an aux
     * read.
     */
    private boolean isForMain = false;

    /**
     * ASCII serial read from the meter, or the raw hex when the read was incomplete or all zeros.
     * It is compared with the session's meter number and with the serial stored on an offline
     * token.
     */
    public String meterSerialNo = "";

    /**
     * Holds an Enums.CurrentTask ordinal set by makeConnection, getABC or getAccountBalance. The
     * value 10 is used only for the balance read after an accepted token, and
     * sendMultipleResultCallback switches on the raw values 3, 4, 5 and 7.
     */
    private int toDoFlag = 100;



    /**
     * Bit-by-bit CRC-16 with polynomial 0x1021, most significant bit first, over the bytes parsed
     * from cmdStr and starting from crc. Passing in the previous result chains the checksum across
     * packets, which is how the token chunks and the multi-packet reads use it. The single byte
     * 0x00 from crc 0 gives 0.
     */
    private static int GenerateChecksumCRC16(String cmdStr, int crc) {
        byte[] bytes = hexStringToByteArray(cmdStr);

        for (byte aByte : bytes) {
            for (int j = 0; j < 8; j++) {

                // Input bit j, counted from the top of the byte, is compared with the current top
                // bit of the register.
                boolean bit = ((aByte >> (7 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);

                // Only bit 15 is tested, and the value is masked once at the end. Bits that drift
                // above bit 15 inside the loop therefore do not change the result.
                crc <<= 1;

                if (c15 ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }

        // Keeps the result in 0..0xFFFF so callers can format it as exactly four hex digits.
        crc = crc & 0xffff;
        return crc;
    }

    /**
     * Swaps the two characters inside each pair and keeps the pairs in order, so "1234AB" becomes
     * "2143BA". A trailing odd character is dropped, because the loop stops when fewer than two
     * characters remain.
     */
    private static String ReverseByteWise(String abcCode) {

        StringBuilder reverse;
        StringBuilder final_reverse = new StringBuilder();
        int i;
        for (i = 0; i <= abcCode.length() - 2; i += 2) {

            reverse = new StringBuilder(abcCode.substring(i, i + 2)).reverse();
            final_reverse.append(reverse);
        }
        return final_reverse.toString();
    }

    /**
     * Runs on a worker thread because connect() blocks. Any exception closes the new socket, and
     * connectDeviceResult is posted either way; it decides the outcome by checking isConnected on
     * the socket.
     */
    private void connectDevice(Context context) {
        this.globalContext = context;

        try {
            if (initBle) {
                // RFCOMM socket to the service record with the app's fixed UUID, on the device
                // picked by getBluetoothDeviceFromAddress.
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                Timber.v("Connecting device");

                bluetoothSocket.connect();

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (initBle && bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        // Posted on success and on failure alike.
        mHandler.post(connectDeviceResult);

    }

    /* Method for disabling the bluetooth after getting ABC code */
    private static void disableChannel() {

        // Turns the adapter off, sleeps one second, then spins for up to 10,001 checks while it
        // still reports enabled; that bound counts loop passes, not time. Errors are only logged,
        // so callers carry on whatever state the adapter is in.
        Timber.v("in disableChannel");
        if (bluetoothAdapter != null) {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    Timber.v("Bluetooth adapter is enabled");
                    bluetoothAdapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Timber.v("after 1 sec bluetooth status is==" + bluetoothAdapter.isEnabled());
                    for (int i = 0; bluetoothAdapter.isEnabled() && i <= 10000; i++) {
                    } // wait

                }
            } catch (Exception e) {
                Timber.v(e);
                Timber.v(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the adapter on if it is off, sets the application-wide flag recording that the app did
     * so, and spins for up to 10,001 checks until it reports enabled. Without an adapter it does
     * nothing.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {

                SumoProgram.AppSwitchedOnBluetooth = true; // SET FLAG
                bluetoothAdapter.enable();
                try {
                    for (int i = 0; !bluetoothAdapter.isEnabled() && i <= 10000; i++) {
                    }// wait
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a result. With a callback, isContinue false first ends the session, forcing the full
     * disconnect, and then hands the flags and the message over. Without a callback, the progress
     * message is dismissed and a non-empty message is shown as an error or success prompt; a null
     * or empty message shows nothing.
     */
    private void executeFreedomCallback(boolean isContinue, boolean isErrorMessage, String message) {

        Timber.v("In executeFreedomCallback");

        if (freedomCallback != null) {
            Timber.v("Freedom callback is not null");
            Timber.v("is continue value in executeFreedomCallback=" + isContinue);
            if (!isContinue) {
                isDisconnectFreedom = true;
                disconnectFreedom();
            }

            FreedomTokenResponseCallback responseCallback = new FreedomTokenResponseCallback();
            responseCallback.isContinue = isContinue;
            responseCallback.isErrorMessage = isErrorMessage;
            responseCallback.message = message;

            freedomCallback.execute(responseCallback);

        } else {
            Timber.v("freedomcallback is null");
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

    /* Performing final update after getting token response */
    private void finalStatusUpdate(Enums.TokenTransactionStatus status) {

        // Ends a multi-part send. It reports the reason first, then records the outcome on
        // rechargeInfoTable3, and clears the reason fields last because the steps above read them.
        // An empty E5ReasonString is reported as noComms with isContinue false; otherwise the API
        // rejection description is preferred over the raw reason. The session is disconnected at
        // the end.
        tokenState = Enums.ResultState.NO_RESULT;
        if (E5ReasonString.equals("")) {
            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
        } else {
            if (utrnRejectionReason != null) {
                try {
                    // Looks up the text by the enum's simple class name and constant name. If the
                    // lookup throws, the raw reason is shown and isContinue becomes false.
                    String lRejectReason = Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionReason.name());
                    executeFreedomCallback(true, true, lRejectReason);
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

        // RetryToken, and any flag other than Online and Reissue, is recorded as "Offline".
        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Online");
        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        } else {
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        }

        if (utrnRejectionReason != null) {
            rechargeInfoTable3.setApiRejectCode(utrnRejectionReason.getValue());
        }
        // For a reissue, the row stores the reissue counter reached so far.
        if (reissueTable != null) {
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReIssue());
        }
        // Written through InsertRechargeInfo, whereas the success path writes the same object
        // through UpdateRechargeInfo.
        DBHelper.InsertRechargeInfo(rechargeInfoTable3);
        // Cleared only after the values above have been written and reported.
        E5ReasonCode = 0;
        E5ReasonString = "";
        utrnRejectionReason = null;
        mProgressDlg.dismiss();
        disconnectFreedom();
    }

    /**
     * Current month in the same "MMM-yyyy" form as the stored months.
     */
    private static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * Fetches the default adapter on first use and caches it in the shared static field. It is
     * null on a device without Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Picks the bonded device whose MAC address equals bluetoothDeviceAddr, ignoring case. Only
     * bonded devices are searched; when none matches, bluetoothDevice keeps whatever it held
     * before, which may be null.
     */
    private void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice deviceFromList : pairedDevices) {
                if (deviceFromList.getAddress().equalsIgnoreCase(this.bluetoothDeviceAddr)) {
                    bluetoothDevice = deviceFromList;

                }
            }
        }
    }

    /**
     * Builds the acknowledgement the meter should send for one outgoing chunk. The chunk's CRC,
     * chained from crc, is written low byte then high byte after "E5D0", followed by the low byte
     * of a fresh CRC over those four bytes. If the chained CRC is 0x1A2B, the frame starts
     * "E5D02B1A" and ends with one more checksum byte, ten hex digits in all.
     */
    private String getExpectedResponseOfMeter(String responsePacket, int crc) {

        String crcHex = String.format("%04X", GenerateChecksumCRC16(responsePacket, crc));

        String lowByte = crcHex.substring(2, 4);
        String highByte = crcHex.substring(0, 2);
        String crcMsg = String.format("%s%s%s", "E5D0", lowByte, highByte); //E5D0
        String crc1 = String.format("%s%s", crcMsg, String.format("%02X", GenerateChecksumCRC16(crcMsg, 0) & 0xFF));

        return crc1;
    }

    private void getMainABC() {

        try {
            if (!isForMain) {
                // The main read posts getABCResult, which carries on with the same task, so
                // returning here keeps the task from running twice.
                if (!monthList.contains(abcMonthYear)) {  // main ABC of this month is not stored yet

                    getABC(globalContext, toDoFlag, true);
                    return;
                } else {

                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());

                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());

                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                        // An offline token is sent only when a serial was read and it equals the
                        // serial stored with the token.
                        if (!meterSerialNo.isEmpty()) {
                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {   // Check Serial For Token
                                // A token holding a line of 30 dashes or a ';' has several parts
                                // and goes through the part-by-part path. Anything else is sent as
                                // one token.
                                if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);    // split offline tokens
                                } else {
                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);               // send single offline token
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

                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);    // split online tokens
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);               // send single online token
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);     // split reissued tokens
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);                // send single reissued token
                        }
                    } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                        disconnectFreedom();
                        mProgressDlg.dismiss();

                    } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {

                        // On a retry, the token source depends on the task of the failed send,
                        // saved in modeOfSendingToken.
                        String tokenToSend = "";

                        if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {

                            tokenToSend = rechargeInfoTableItem.getToken();

                        } else {

                            tokenToSend = reissueTable.getReissuedToken();
                        }

                        if (tokenToSend.contains("------------------------------") || tokenToSend.contains(";")) {

                            splitAndSendMultipleTokens(tokenToSend, globalContext);

                        } else {
                            sendSingleToken(tokenToSend, globalContext);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only a GetABC task ends the session here; other tasks leave it open.
            if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
            }
        }
    }

    /**
     * Two hex characters make one byte, so "0AFF" gives {0x0A, (byte) 0xFF}. An odd final
     * character is ignored, and a pair that is not hex throws NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }

        return b;
    }

    /**
     * Turns each hex pair into one char, then drops non-ASCII chars and every char that is not a
     * letter or a decimal digit. "41422D31" gives "AB-1" and then "AB1". Odd-length input throws
     * on the last substring, which getMeterSerialNo catches.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        String ret = output.toString();
        ret = ret.replaceAll("[^\\x00-\\x7F]", "");
        ret = ret.replaceAll("[^\\p{L}\\p{Nd}]+", "");

        return ret;
    }


    /* Converts the last hex byte of the string to its decimal value */
    private static int hexToDecimal(String s) {
        // The loop overwrites n on every pair, so "0A1F" gives 31. With the two-character
        // substrings passed in here, the result is simply that byte's value. An empty string gives
        // 0, and a non-hex character makes Character.digit return -1, which still yields a number
        // rather than an exception.
        char[] chars = s.toCharArray();
        int n = 0;
        for (int i = 0; i < chars.length - 1; i += 2) {
            n = Character.digit(chars[i], 16) * 16 + Character.digit(chars[i + 1], 16);
        }
        return n;
    }

    /**
     * Case-insensitive by default, so lower-case hex in a received frame still matches.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String parsedMsg)
    {
        return matchSpecificBytes(packetInfo, parsedMsg, false);
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" value into "MMM-yyyy" for comparison with the current
     * month. Parsing is lenient, and a value that fails to parse is returned unchanged, so it
     * matches only if it was already stored as "MMM-yyyy".
     */
    private static String retriveMonthYearFromABCMonth(String abcMonth) {

        try {
            SimpleDateFormat formatter_d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatter_d.setLenient(true);
            Date ABCDate = formatter_d.parse(abcMonth);
            return getABCDBDateString(ABCDate);
        } catch (Exception er) {

            return abcMonth;
        }
    }

    /**
     * Rejection text for a numeric code, taken from the rejection table. A code with no row gives
     * "", which the reporters treat as no reason.
     */
    private String returnReasonString(int errCode) {

        String rejectReason = "";
        TokenRejectionReasonTable reasonTable = DBHelper.GetRejectionReason(errCode);
        if (reasonTable != null)
            rejectReason = reasonTable.getRejectionReason();
        return rejectReason;
    }

    /**
     * Set together with E5ReasonString on a rejection and cleared after reporting.
     * finalStatusUpdate prefers its description and writes its value as the API reject code.
     */
    private ApiEnums.UtrnRejectionReason utrnRejectionReason;

    /**
     * Decodes the displayPacket hex to text, reverses it and trims it. "duplicate" and "CREDIT HI"
     * map to their enum values, ignoring case, and any other text maps to Unknown. The decoding is
     * the same as in the String overload of returnReasonString.
     */
    private ApiEnums.UtrnRejectionReason returnRejectionReason(String token) {

        token = Utils.reverseString(Utils.HexToString(token)).trim();
        Timber.v("Reject reason : %s", token);

        if(token.equalsIgnoreCase("duplicate"))
        {
            return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
        }
        else if(token.equalsIgnoreCase("CREDIT HI"))
        {
            return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
        }
        return ApiEnums.UtrnRejectionReason.Unknown;
    }

    /**
     * Asks the device to enter transparent mode, with up to three attempts. Each attempt sends two
     * commands, then polls the shared response string every 500 ms, at most 40 times, for
     * "55CC0133"; only that exact reply returns true. A socket that is not connected returns false
     * at once, and an exception counts as a failed attempt. Polling alone can take about 60
     * seconds, blocking the calling thread.
     */
    private boolean sendFreedomInTransparentMode() {
        boolean shouldTryAndConfirmed = false;
        try {

            if (bluetoothSocket.isConnected()) {
                int i;
                for (i = 0; i < 3 && !shouldTryAndConfirmed; i++) {

                    try {

                        // A new communication object is created for each attempt, before its
                        // commands are sent.
                        this.meterCommunication = new LegacyMeterCommunication(bluetoothSocket); // and connect it
                        this.meterCommunication.execute();
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);
                        Timber.v("Bringing freedom in transparent mode");
                        int jj = 0;

                        // The poll ends early only on the exact reply; any other value waits out
                        // all 40 polls.
                        while (!LegacyMeterCommunication.mResponseString.equals("55CC0133")) {

                            Thread.sleep(500);
                            jj++;
                            if (jj >= 40) {

                                break;
                            }
                        }

                        Timber.v("BC : LegacyMeterCommunication.mResponseString : %s", LegacyMeterCommunication.mResponseString);

                        if (LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
                            shouldTryAndConfirmed = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception connectionException) {

            connectionException.printStackTrace();
        }

        return shouldTryAndConfirmed;
    }

    /**
     * Sends one part of a multi-part token on a worker thread. The exchange is the same as in
     * sendSingleToken, but there are no database writes; sendMultipleResultCallback reads
     * final_status, updates the counters and sends the next part. The progress text uses the
     * 1-based part number, so index 1 of 3 parts shows "2 / 3".
     */
    private void sendPartOfMultipleToken(final String tokenBeingSent, Context context) {

        try {
            Timber.v("sendPartOfMultipleToken : %s", tokenBeingSent);
            this.globalContext = context;
            commfailToken = tokenBeingSent;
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

                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket); // and connect it
                        meterCommunication.execute();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    try {

                        // Emptied first because the result Runnable looks in mQueue for "55CC0232"
                        // to decide whether to restart as a retry.
                        LegacyMeterCommunication.mQueue = "";  //Empty queue for receiver
                        String sendMsg = tokenBeingSent.replace(" ", "");
                        sendMsg = sendMsg.replace("\n", "");

                        // Integer division: a 20-digit token gives 2 chunks, and digits past the
                        // last multiple of 10 are not sent.
                        int numberOfChunk = sendMsg.length() / 10;
                        final_status = Enums.ResultState.NO_RESULT;
                        tokenState = Enums.ResultState.NO_RESULT;
                        LegacyMeterCommunication.mBrokenPipe = false;
                        CommunicationInfo communicationInfo = new CommunicationInfo();
                        // The outer loop makes three passes, but its body runs again only while no
                        // valid readiness reply has come back. Once one has, the remaining passes
                        // do nothing.
                        int cnt = 0;
                        int tempCrc = 0;

                        /* Read response from meter */
                        while (cnt < 3) {

                            if (!communicationInfo.isValidResponseReceived) {
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200); // Tx: Get Variable Information, uint Meter
                                ProcessMeterData processMeterData = new ProcessMeterData();

                                // Two reply patterns; checkByte false marks a position that is not
                                // compared. A valid reply matching the second pattern sets WAIT,
                                // which is reported as meter-not-ready. Any other valid reply lets
                                // the chunks go out.
                                PacketInfo[] packetInfos = new PacketInfo[2];

                                packetInfos[0] = new PacketInfo();
                                packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                                packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                                packetInfos[1] = new PacketInfo();
                                packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};

                                communicationInfo = processMeterData.getValidResponse(packetInfos, true);

                                if (communicationInfo.isValidResponseReceived  && matchSpecificBytes(packetInfos[1], communicationInfo.dataFrame)) {
                                    final_status = Enums.ResultState.WAIT;
                                } else if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                                    final_status = Enums.ResultState.COMMS_FAIL;
                                } else {
                                    if (communicationInfo.isValidResponseReceived) {
                                        LegacyMeterCommunication.clearBuffer();
                                        processMeterData = new ProcessMeterData();
                                        // The chunk header counts down to 30, so with 2 chunks the
                                        // first starts "C831" and the last "C830". The number is
                                        // formatted in decimal.
                                        int noOfPacket = (numberOfChunk - 1);

                                        for (int i = 0; i < numberOfChunk; i++) {

                                            final_status = Enums.ResultState.NO_RESULT;

                                            int a = i * 10;
                                             /* This will give the 10 digit part of the total token chunk */
                                            String partOfToken10Digit = sendMsg.substring(a, a + 10);
                                            StringBuilder msgStr = new StringBuilder(String.format("C8%s", noOfPacket + 30));
                                            // Swaps the digits within each pair, so "1234567890"
                                            // becomes "2143658709", and the first of two chunks
                                            // reads "C8312143658709" before its checksum byte.
                                            for (int k = 0, j1 = 0; k < 5; k++, j1 += 2) {
                                                msgStr.append(partOfToken10Digit.substring(j1 + 1, j1 + 2)).append(partOfToken10Digit.substring(j1, j1 + 1));
                                            }
                                            // Computed from the previous chained CRC before
                                            // tempCrc is advanced. Both lines therefore work from
                                            // the same CRC of this chunk; swapping them would
                                            // chain the chunk in twice and give the wrong expected
                                            // reply.
                                            String expectedResponse = getExpectedResponseOfMeter(msgStr.toString(), tempCrc);

                                            tempCrc = GenerateChecksumCRC16(msgStr.toString(), tempCrc);
                                            // Only the low byte of the chained CRC goes on the
                                            // wire; the high byte appears only in the meter's
                                            // acknowledgement.
                                            msgStr.append(String.format("%02X", (tempCrc & 0xFF)));

                                            LegacyMeterCommunication.sendMessage(bluetoothSocket, msgStr.toString());
                                            noOfPacket = noOfPacket - 1;

                                            PacketInfo expectedPacketInfo = new PacketInfo();
                                            expectedPacketInfo.dataFrame = expectedResponse;

                                            // A chunk counts as delivered only when the reply
                                            // equals the expected acknowledgement. Anything else
                                            // ends the send as unsuccessful, and the verdict check
                                            // is skipped.
                                            CommunicationInfo communicationInfo1 = processMeterData.getValidResponse(new PacketInfo[]{expectedPacketInfo}, false);

                                            if (!communicationInfo1.isValidResponseReceived) {
                                                final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                                break;
                                            }
                                        }
                                        if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL)  // Check the meter response only if all chunks were sent
                                        {
                                            try {

                                                // Verdict patterns. The first marks acceptance. The
                                                // second marks rejection and does not compare bytes
                                                // 1 and 2, so byte 1 can carry the reason code. The
                                                // hex strings in displayPacket are candidate reason
                                                // texts passed to the response reader.
                                                PacketInfo[] packetInfos1 = new PacketInfo[2];
                                                packetInfos1[0] = new PacketInfo();
                                                packetInfos1[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                                packetInfos1[0].checkByte = new Boolean[]{true, true, false, true, true};
                                                packetInfos1[1] = new PacketInfo();
                                                packetInfos1[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                                packetInfos1[1].checkByte = new Boolean[]{true, false, false, true, true};
                                                packetInfos1[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                                CommunicationInfo communicationInfo1 = processMeterData.getValidResponse(packetInfos1, true);

                                                if (communicationInfo1.isValidResponseReceived) {

                                                    if (matchSpecificBytes(packetInfos1[0], communicationInfo1.dataFrame)) {
                                                        tokenState = Enums.ResultState.ACCEPTED;
                                                    }
                                                    if (matchSpecificBytes(packetInfos1[1], communicationInfo1.dataFrame)) {
                                                        tokenState = Enums.ResultState.REJECTED;
                                                        // Second byte of the frame. 255 takes the reason
                                                        // from the text in displayPacket, and 101 to 114 and
                                                        // 121 take it from the rejection table. Other codes
                                                        // set no reason text, so the report shows noComms
                                                        // unless an older reason is still set.
                                                        E5ReasonCode = hexToDecimal(communicationInfo1.dataFrame.substring(2, 4));
                                                        if (E5ReasonCode == 255) {
                                                            E5ReasonString = returnReasonString(communicationInfo1.displayPacket, globalContext);
                                                            utrnRejectionReason = returnRejectionReason(communicationInfo1.displayPacket);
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

                                            // tokenState is read even when neither pattern matched
                                            // on this pass; it is reset to NO_RESULT at the start
                                            // of each part.
                                            if (tokenState == Enums.ResultState.REJECTED) {
                                                // A rejection ends the outer loop at once. An
                                                // acceptance lets the remaining passes run with
                                                // their bodies skipped.
                                                final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                                break;

                                            } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                                final_status = Enums.ResultState.TOKEN_SUCCESSFUL;

                                            }
                                        }
                                    }
                                }
                            }

                            cnt = cnt + 1;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after an exception, so the callback always runs and decides from
                // final_status.
                mHandler.post(sendMultipleResultCallback);
            }

        }.start();
    }

    /**
     * Sends a whole token in 10-digit chunks on a worker thread and writes the verdict to the
     * database on that same thread; sendSingleTokenResult then reports it. The wire exchange
     * matches sendPartOfMultipleToken: a readiness query, chunks each checked against their
     * expected acknowledgement, and then the accept or reject reply.
     */
    private void sendSingleToken(String token, Context context) {

        Timber.v("sendSingleToken : %s", token);
        this.globalContext = context;
        readWriteOperation = new FileOperation(context);
        try {

            mProgressDlg.show();
            // Kept so that sendSingleTokenResult can look up the amount by this exact token
            // string.
            commfailToken = token;
            final_status = Enums.ResultState.NO_RESULT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                try {
                        /* Opens a connection pipe per instance */
                    try {

                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket); // and connect it
                        meterCommunication.execute();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    try {
                        LegacyMeterCommunication.mQueue = "";  //Empty queue for receiver

                        int tempCrc = 0;
                        int noOfPacket = 0;
                        int cnt = 0;
                        int chunk = 0;

                        String sendMsg = token.replace(" ", "");
                        sendMsg = sendMsg.replace("\n", "");
                        int numberOfChunk = sendMsg.length() / 10;
                        final_status = Enums.ResultState.NO_RESULT;
                        LegacyMeterCommunication.mBrokenPipe = false;
                        CommunicationInfo communicationInfo = new CommunicationInfo();

                        /* Read response from meter */

                        while (cnt < 3) {

                            if (!communicationInfo.isValidResponseReceived) {

                                LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200); // Tx: Get Variable Information, uint Meter
                                ProcessMeterData processMeterData = new ProcessMeterData();

                                PacketInfo[] packetInfos = new PacketInfo[2];

                                packetInfos[0] = new PacketInfo();
                                packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                                packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                                packetInfos[1] = new PacketInfo();
                                packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};

                                communicationInfo = processMeterData.getValidResponse(packetInfos, true);

                                if (communicationInfo.isValidResponseReceived  && matchSpecificBytes(packetInfos[1], communicationInfo.dataFrame)) {
                                    final_status = Enums.ResultState.WAIT;
                                } else if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                                    final_status = Enums.ResultState.COMMS_FAIL;
                                } else {
                                    if (communicationInfo.isValidResponseReceived) {
                                        LegacyMeterCommunication.clearBuffer();

                                        processMeterData = new ProcessMeterData();
                                        noOfPacket = (numberOfChunk - 1);

                                        // chunk advances only after an acknowledged send, so after
                                        // a failure it still points at the chunk that failed.
                                        while (chunk < numberOfChunk) {

                                            final_status = Enums.ResultState.NO_RESULT;

                                            int a = chunk * 10;
                                             /* This will give the 10 digit part of the total token chunk */
                                            String partOfToken10Digit = sendMsg.substring(a, a + 10);
                                            // Same countdown header as in sendPartOfMultipleToken:
                                            // 30 plus the number of chunks still to follow.
                                            StringBuilder msgStr = new StringBuilder("C8" + String.format("%s", noOfPacket + 30));
                                            for (int k = 0, j1 = 0; k < 5; k++, j1 += 2) {
                                                msgStr.append(partOfToken10Digit.substring(j1 + 1, j1 + 2)).append(partOfToken10Digit.substring(j1, j1 + 1));
                                            }
                                            String expectedResponse = getExpectedResponseOfMeter(msgStr.toString(), tempCrc);

                                            tempCrc = GenerateChecksumCRC16(msgStr.toString(), tempCrc);
                                            msgStr.append(String.format("%02X", (tempCrc & 0xFF)));

                                            LegacyMeterCommunication.sendMessage(bluetoothSocket, msgStr.toString());
                                            noOfPacket = noOfPacket - 1;

                                            PacketInfo expectedPacketInfo = new PacketInfo();
                                            expectedPacketInfo.dataFrame = expectedResponse;

                                            CommunicationInfo communicationInfo1 = processMeterData.getValidResponse(new PacketInfo[]{expectedPacketInfo}, false);

                                            if (!communicationInfo1.isValidResponseReceived) {
                                                final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                                break;
                                            }
                                            chunk++;
                                        }
                                        if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL)  // Check the meter response only if all chunks were sent
                                        {
                                            try {

                                                PacketInfo[] packetInfos1 = new PacketInfo[2];
                                                packetInfos1[0] = new PacketInfo();
                                                packetInfos1[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                                packetInfos1[0].checkByte = new Boolean[]{true, true, false, true, true};
                                                packetInfos1[1] = new PacketInfo();
                                                packetInfos1[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                                packetInfos1[1].checkByte = new Boolean[]{true, false, false, true, true};
                                                packetInfos1[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                                CommunicationInfo responseInfo = processMeterData.getValidResponse(packetInfos1, true);

                                                if (responseInfo.isValidResponseReceived) {

                                                    if (matchSpecificBytes(packetInfos1[0], responseInfo.dataFrame)) {
                                                        tokenState = Enums.ResultState.ACCEPTED;
                                                    }
                                                    if (matchSpecificBytes(packetInfos1[1], responseInfo.dataFrame)) {
                                                        tokenState = Enums.ResultState.REJECTED;
                                                        E5ReasonCode = hexToDecimal(responseInfo.dataFrame.substring(2, 4));
                                                        if (E5ReasonCode == 255) {
                                                            E5ReasonString = returnReasonString(responseInfo.displayPacket, globalContext);
                                                            utrnRejectionReason = returnRejectionReason(responseInfo.displayPacket);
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

                                            // The rejection is recorded here on the worker thread,
                                            // before the report. For a reissue, the pending row
                                            // holding the reissued token is updated; other tasks
                                            // update rechargeInfoTableItem.
                                            if (tokenState == Enums.ResultState.REJECTED) {
                                                final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                                /* Update DB with the rejection result */

                                                if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                    RechargeInfoTable rechargeItem = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());

                                                    if (rechargeItem == null) {

                                                        rechargeItem = new RechargeInfoTable();
                                                        rechargeItem.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                                    }
                                                    rechargeItem.setToken(reissueTable.getReissuedToken());
                                                    rechargeItem.setTokenSentDateTime(Utils.getDate());
                                                    rechargeItem.setTransactionID(reissueTable.getTransactionID());
                                                    rechargeItem.setAmount(reissueTable.getAmount());
                                                    rechargeItem.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                                    rechargeItem.setStatus(E5ReasonString);
                                                    rechargeItem.setTokenReceiveDateTime(reissueTable.getDateTime());
                                                    //When Reject the reissue token
                                                    if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                                        rechargeItem.setModeOfSendingToken("Online");
                                                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                        rechargeItem.setModeOfSendingToken("Reissue");
                                                    } else {
                                                        rechargeItem.setModeOfSendingToken("Offline");
                                                    }
                                                    if (utrnRejectionReason != null) {
                                                        rechargeItem.setApiRejectCode(utrnRejectionReason.getValue());
                                                    }
                                                    AppController.UpdateRechargeInfo(rechargeItem);
                                                } else {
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
                                                    if (utrnRejectionReason != null) {
                                                        rechargeInfoTableItem.setApiRejectCode(utrnRejectionReason.getValue());
                                                    }
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }
                                            } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                                // Acceptance marks the row Accepted and saves the
                                                // transaction id, which accountBalanceResults uses
                                                // to store the new balance against that transaction.
                                                final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                                if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

                                                    RechargeInfoTable rechargeItem = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());

                                                    if (rechargeItem == null) {

                                                        rechargeItem = new RechargeInfoTable();
                                                        rechargeItem.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                                    }

                                                    mTransactionId = reissueTable.getTransactionID();

                                                    rechargeItem.setToken(reissueTable.getReissuedToken());
                                                    rechargeItem.setTokenSentDateTime(Utils.getDate());
                                                    rechargeItem.setTransactionID(reissueTable.getTransactionID());
                                                    rechargeItem.setAmount(reissueTable.getAmount());
                                                    rechargeItem.setTokenReceiveDateTime(reissueTable.getDateTime());
                                                    rechargeItem.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                                    rechargeItem.setStatus(context.getString(R.string.tokenAcceptMsg));
                                                    //When Accept the reissue token
                                                    if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                                        Timber.v("Current Task is online");
                                                        rechargeItem.setModeOfSendingToken("Online");
                                                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                        Timber.v("Current Task is Reissue");

                                                        rechargeItem.setModeOfSendingToken("Reissue");
                                                    } else {
                                                        Timber.v("Current Task is Offline");
                                                        rechargeItem.setModeOfSendingToken("Offline");
                                                    }
                                                    AppController.UpdateRechargeInfo(rechargeItem);

                                                } else {

                                                    // For tasks other than Reissue,
                                                    // rechargeInfoTableItem is the row that gets
                                                    // updated.
                                                    mTransactionId = rechargeInfoTableItem.getTransactionID();
                                                    rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
                                                    rechargeInfoTableItem.setStatus(context.getString(R.string.tokenAcceptMsg));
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
                            }
                            cnt = cnt + 1;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(sendSingleTokenResult);
            }
        }.start();
    }

    /**
     * Splits on a 30-dash line when one is present, otherwise on ';'. String.split drops trailing
     * empty parts, so "A;B;" has two parts. The start index comes from the stored counter, so with
     * "A;B;C" and a counter of 1 the first part sent is "B". For a reissue a new row is built to
     * collect the outcome; otherwise rechargeInfoTable3 is the same object as
     * rechargeInfoTableItem, so changes to either show in both.
     */
    private void splitAndSendMultipleTokens(String token, Context context) {

        Timber.v("splitAndSendMultipleTokens : %s", token);
        if (token.contains("------------------------------")) {
            multipleToken1 = token.split("------------------------------");
        } else {
            multipleToken1 = token.split(";");
        }


        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReIssue();
            rechargeInfoTable3 = new RechargeInfoTable();
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionID(reissueTable.getTransactionID());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());
        } else {
            /* Take the table in object for updating the result of sending token */
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();
            rechargeInfoTable3 = rechargeInfoTableItem;
        }
        // Newlines inside a part are removed before it is sent.
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
    }

    /**
     * Polls once a second and gives up after 11 sleeps, about 11 seconds, returning without any
     * signal. The caller connects regardless, and connectDeviceResult reports an adapter that is
     * still disabled.
     */
    private void waitForBluetoothAdapterToBeEnabled() {

        Timber.v("Waiting for bluetooth ON");
        int i = 0;

        while (!bluetoothAdapter.isEnabled()) {

            i++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (i > 10) {
                break;
            }
        }
    }

    /**
     * When isDisconnectFreedom is set, it waits 2 seconds on the calling thread, sends the message
     * logged as bringing the device out of transparent mode, closes both streams and the socket,
     * and turns Bluetooth off if the app turned it on. In every case the socket is closed at the
     * end.
     */
    public void disconnectFreedom() {
        Timber.v("in disconnectFreedom isDisconnectFreedom value is==" + isDisconnectFreedom);
        if (isDisconnectFreedom) {
            try {
                Thread.sleep(2000);
                Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");

                InputStream inputStream = bluetoothSocket.getInputStream();
                OutputStream outputStream = bluetoothSocket.getOutputStream();
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (bluetoothSocket != null)
                    bluetoothSocket.close();

                Timber.v("appSwitchedOnBluetooth status==" + appSwitchedOnBluetooth);

                if (appSwitchedOnBluetooth) {
                    disableChannel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                // An IOException here reaches the caller as a RuntimeException, while the errors
                // above are only logged.
                throw new RuntimeException(e);
            }
        }


    }

    /**
     * Reads this month's main code (mainAuxABC true) or aux code on a worker thread. The reply can
     * span several packets: each must start with the expected prefix, is checked against a CRC
     * chained across packets, adds its five data bytes and is acknowledged. The first good packet
     * gives the total count, and the read counts only when every packet has arrived. Main results
     * go to getABCResult; aux results first record DG support on the consumer if it is not yet
     * known, then go to getDGABCResult.
     */
    public void getABC(Context context, int toDoFlagValue, boolean mainAuxABC) {

        toDoFlag = toDoFlagValue;
        this.globalContext = context;
        Timber.v("Reading ABC");
        if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            // Only the ConnectDevice task relabels and shows the dialog; other tasks keep their
            // current message.
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }

        LegacyMeterCommunication.mBrokenPipe = false; // Reset the flag
        isForMain = mainAuxABC;

        new Thread() {
            @Override
            public void run() {
                try {

                    LegacyMeterCommunication.clearBuffer();

                    //Get ABC for Main And Aux
                    String sendMsg = "E5FF40CD0D";
                    // Prefix the reply frame must start with: "C84" for main and "C88" for aux.
                    String expectedFrame = "C84";

                    if (!mainAuxABC) {
                        sendMsg = "E5FF80CD0D";
                        expectedFrame = "C88";
                    }

                    int noOfPacket = -1;
                    int chunk = 0;
                    int tempCrc = 0;
                    int cnt = 0;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    /* Read response from meter */

                    while (cnt < 3 && !communicationInfo.isValidResponseReceived && noOfPacket != chunk) {

                        // Cleared for each attempt, so bytes from a failed attempt are not joined
                        // to the next one.
                        ABCCode = "";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, sendMsg, 200); // Tx: Get ABC
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo expectedPacketInfo = new PacketInfo();
                        expectedPacketInfo.dataFrame = expectedFrame;
                        chunk = 0;
                        tempCrc = 0;
                        // Only the first good packet of an attempt sets the expected total.
                        boolean isFirstRead = true;
                        do {
                            communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{expectedPacketInfo}, false);

                            if (communicationInfo.isValidResponseReceived) {
                                /* Check the CRC before moving on */
                                tempCrc = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), tempCrc);
                                String crcHex = String.format("%04X", tempCrc & 0xFFFF);
                                // The low byte of the chained CRC over the first seven bytes must
                                // equal the eighth byte. With a chained CRC of 0x3C5A the eighth
                                // byte must be "5A", and the acknowledgement is built from "3C5A".
                                // A packet that fails this check is neither acknowledged nor
                                // counted.
                                if (crcHex.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16)))
                                {
                                    String ACK_Msg = JSFProtocol.generateE5Packet(crcHex);

                                    // Characters 4 to 14 are the packet's five data bytes.
                                    ABCCode = String.format("%s%s", ABCCode, communicationInfo.dataFrame.substring(4, 14));

                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(bluetoothSocket, ACK_Msg, 200); // Acknowledge
                                    chunk++;
                                    if (isFirstRead) {
                                        if (!mainAuxABC) {
                                            // Any good aux packet marks aux codes as supported.
                                            auxABCSupported = true;
                                        }
                                        // If the first packet reports 2 remaining, 3 packets are
                                        // expected, and the outer loop stops once chunk reaches 3.
                                        noOfPacket = communicationInfo.numberOfPacketRemaining + 1;
                                        isFirstRead = false;
                                    }
                                }
                            }
                        } while (communicationInfo.numberOfPacketRemaining > 0);
                        cnt++;
                    }

                    // Incomplete reads and all-zero codes both end as the no-code text. Only a
                    // complete, non-zero code is reversed and kept.
                    if (noOfPacket == chunk) {

                        if (ABCCode.trim().matches(allZerosRegex)) {
                            finalCode = "No ABC generated for this month.";
                        } else {
                            finalCode = ReverseByteWise(ABCCode); // Declared separate method for reverse
                        }
                    } else {
                        finalCode = "No ABC generated for this month.";
                    }
                } catch (Exception ex) {
                    // After an exception, finalCode keeps its previous value, and the result
                    // Runnable is still posted.
                    ex.printStackTrace();
                }
                if (mainAuxABC) {

                    mHandler.post(getABCResult);

                } else {

                    // The consumer record is reloaded before the support flag is checked.
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                    // Written only while support is still unknown, so the first aux read decides
                    // it and later reads leave it alone.
                    if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue()) {
                        customerInfoTable.setIsDGSupport((auxABCSupported ? Enums.DgSupport.SUPPORTED : Enums.DgSupport.NOT_SUPPORTED).getValue());
                        DBHelper.UpdateConsumerInfoTable(customerInfoTable); // to check if this is the first run.
                    }
                    DG_FinalCode = finalCode;
                    mHandler.post(getDGABCResult);
                }
            }
        }.start();
    }

    /**
     * Reads the balance on a worker thread with up to three requests, stopping at the first valid
     * reply. The reply is one packet starting "C87"; its CRC starts from 0 rather than being
     * chained, and its four data bytes are the balance in hex. accountBalanceResults is posted
     * whatever happens.
     */
    public void getAccountBalance(Context context, int toDoFlagValue) {
        Timber.v("In getAccountBalance");

        toDoFlag = toDoFlagValue;
        this.globalContext = context;
        readWriteOperation = new FileOperation(globalContext);
        LegacyMeterCommunication.mBrokenPipe = false; // Reset the flag
        if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {

            mProgressDlg.setMessage(context.getString(R.string.readingBalance));
            mProgressDlg.show();
        }
        meterAccountBalance = "";

        new Thread() {
            @Override
            public void run() {
                try {
                    LegacyMeterCommunication.clearBuffer();

                    try {

                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket); // and connect it
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int cnt = 0;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    // The loop stops at the first reply the reader accepts as valid, or after
                    // three requests.
                    while (cnt < 3 && !communicationInfo.isValidResponseReceived) {

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", 200); // Tx: Get Account balance to meter
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo expectedPacketInfo = new PacketInfo();
                        expectedPacketInfo.dataFrame = "C87";

                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{expectedPacketInfo}, false);

                        if (communicationInfo.isValidResponseReceived) {
                            /* Check the CRC before moving on */
                            String crcHex = String.format("%04X", GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), 0) & 0xFFFF);
                            if (crcHex.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {
                                String ACK_Msg = JSFProtocol.generateE5Packet(crcHex);

                                // Characters 6 to 14 hold four bytes, that is eight hex digits.
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, communicationInfo.dataFrame.substring(6, 14));

                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, ACK_Msg, 200); // Acknowledge
                            }
                        }
                        cnt++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(accountBalanceResults);
            }
        }.start();
    }

    /**
     * Reads the serial synchronously on the calling thread, entering transparent mode first unless
     * alreadyInTransMode is set. It uses the same multi-packet, chained-CRC read as getABC, with
     * prefix "C81" and four data bytes per packet. A complete, non-zero read is converted to
     * letters and digits, saved on the last-connected meter record and returned; otherwise the hex
     * as read is returned.
     */
    public String getMeterSerialNo(boolean alreadyInTransMode) {
        Timber.v("getMeterSerialNo");

        String meterNo = "";
        LegacyMeterCommunication.mBrokenPipe = false; // Reset the flag
        try {
            LegacyMeterCommunication.clearBuffer();

            if (!alreadyInTransMode) {
                // The transparent-mode result is not checked; a failed handshake shows up as a
                // failed read.
                sendFreedomInTransparentMode();
            }
            int noOfPacket = -1;
            int chunk = 0;
            int tempCrc = 0;
            String serialNo = "";
            CommunicationInfo communicationInfo = new CommunicationInfo();
            int cnt = 0;

            while (cnt < 3 && !communicationInfo.isValidResponseReceived && noOfPacket != chunk) {

                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", 200);

                ProcessMeterData processMeterData = new ProcessMeterData();
                PacketInfo expectedPacketInfo = new PacketInfo();
                expectedPacketInfo.dataFrame = "C81";
                chunk = 0;
                tempCrc = 0;
                meterNo = "";
                boolean isFirstRead = true;

                do {
                    communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{expectedPacketInfo}, false);

                    if (communicationInfo.isValidResponseReceived) {

                        tempCrc = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), tempCrc);
                        String crcHex = String.format("%04X", tempCrc & 0xFFFF);
                        if (crcHex.substring(2, 4).equals(communicationInfo.dataFrame.substring(14, 16))) {
                            String ACK_Msg = JSFProtocol.generateE5Packet(crcHex);
                            meterNo = String.format("%s%s", meterNo, communicationInfo.dataFrame.substring(6, 14));
                            LegacyMeterCommunication.clearBuffer();
                            LegacyMeterCommunication.sendMessage(bluetoothSocket, ACK_Msg, 200); // Acknowledge
                            chunk++;
                            if (isFirstRead) {
                                noOfPacket = communicationInfo.numberOfPacketRemaining + 1;
                                isFirstRead = false;
                            }
                        }
                    }
                } while (communicationInfo.numberOfPacketRemaining > 0);
                cnt++;
                // Keeps this attempt's hex and clears the builder, so the next attempt starts
                // empty.
                serialNo = meterNo;
                meterNo = "";
            }

            /* Incomplete or all-zero data is returned as read */
            if (noOfPacket != chunk || serialNo.trim().matches(allZerosRegex)) {
                // An incomplete read returns whatever hex the last attempt collected, which may be
                // empty; getMeterNumberResult treats an empty serial as not found.
                return serialNo;
            }
            try {
                meterNo = hexToAscii(serialNo);
            } catch (Exception ex) {
                ex.printStackTrace();
                return serialNo;
            }
            // The last connected record is reused if there is one. Otherwise a new one is built
            // from the current device, with the name encrypted and the MAC address stored as it
            // is.
            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();

            if (pairConnectInfoTable == null) {
                pairConnectInfoTable = new MeterConnectionInfoTable();
                encryption = new Encryption();
                pairConnectInfoTable.setDeviceName(encryption.encrypt(bluetoothDevice.getName()));
                pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());

            }
            pairConnectInfoTable.setMeterSerialNumber(meterNo);
            Timber.v("Update Last Connected Meter Information");
            DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After an exception in the database step the ASCII serial is still returned; after an
        // earlier exception, whatever meterNo held is returned.
        return meterNo;
    }

    /**
     * Probes for aux code support with up to two aux requests, stopping early when one is valid.
     * COMMS_FAIL leaves the answer unknown, any other invalid reply marks it not supported, and
     * the second probe's answer replaces the first. The answer is written to the consumer record
     * even after an exception.
     */
    public void isDGABCSupport(boolean alreadyInTransMode) {
        int flag = Enums.DgSupport.NO_RESULT.getValue();

        try {

            if (!alreadyInTransMode) {
                sendFreedomInTransparentMode();
            }
            encryption = new Encryption();
            for (int i = 0; i < 2; i++) {
                if (flag == Enums.DgSupport.SUPPORTED.getValue()) {
                    break;
                }
                LegacyMeterCommunication.clearBuffer();

                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF80CD0D", 200); // Tx: Get Aux ABC, uint Meter
                ProcessMeterData processData = new ProcessMeterData();
                PacketInfo pkt = new PacketInfo();
                pkt.dataFrame = "C88";

                CommunicationInfo communicationInfo = processData.getValidResponse(new PacketInfo[]{pkt}, false, 4);

                if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                    flag = Enums.DgSupport.NO_RESULT.getValue();

                } else {

                    if (communicationInfo.isValidResponseReceived) {
                        flag = Enums.DgSupport.SUPPORTED.getValue();
                    } else {
                        flag = Enums.DgSupport.NOT_SUPPORTED.getValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
        customerInfoTable.setIsDGSupport(flag);

        DBHelper.UpdateConsumerInfoTable(customerInfoTable);

    }

    /**
     * Shorthand with no callback, with the full disconnect and socket opening turned on, so
     * results appear as dialogs.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, String selectedDeviceId, Context context, int flag, String mess) {
        makeConnection(rechargeInfoTableItem, reissueTable, selectedDeviceId, context, flag, mess, null, true, true);
    }


    /**
     * Runs on the Handler thread after sendSingleToken. COMMS_FAIL closes the socket and reports a
     * disconnect. A rejection reports its reason and ends the session. An acceptance reads the
     * balance, whose result builds the success message, and WAIT reports meter-not-ready. Any
     * other state restarts the whole session as a retry when mQueue holds "55CC0232"; otherwise it
     * reports that the token could not be sent.
     */
    private final Runnable sendSingleTokenResult = new Runnable() {
        public void run() {
            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();

                } else {

                    Timber.v("In else part of sendSingleTokenResult");
                /* When a token is rejected */

                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        if (E5ReasonString.equals("")) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
                        } else {

                            // A known reason is reported with isContinue true, which tells a
                            // callback the session may go on.
                            executeFreedomCallback(true, true, E5ReasonString);
                        }
                        try {
                            disconnectFreedom();
                            mProgressDlg.dismiss();
                            // A retry rejected with the reason101 or reason102 text removes the
                            // sent tokens from the entry screen, but only when the token is not a
                            // reissue.
                            if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {

                                if ((E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) && reissueTable == null) {

                                    ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                }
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
                        // Cleared after reporting, so the next send starts without a stale reason.
                        tokenState = Enums.ResultState.NO_RESULT;
                        E5ReasonCode = 0;
                        E5ReasonString = "";
                        utrnRejectionReason = null;
                    }
                    // Not an else-if, but final_status holds one value, so only one of these
                    // branches acts.
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

                        customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                        encryption = new Encryption();
                        tokenState = Enums.ResultState.NO_RESULT;

                        try {
                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                                // Offline tokens are removed from the entry screen once accepted.
                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                            }

                        /* Get the amount for which token is sent */
                            RechargeInfoTable rechargeInfoTable = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.Token.eq(commfailToken)).limit(1).build().unique();
                            // Amount of the row holding this exact token, used in the success
                            // message.
                            tokenBeingSentAmount = rechargeInfoTable.getAmount();

                            // Waits 3 seconds on this thread before asking for the balance.
                            Thread.sleep(3000);
                            // Flag 10 tells accountBalanceResults to report the accepted token
                            // with its amount instead of showing only the balance.
                            getAccountBalance(globalContext, 10);
                        } catch (Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }
                    }
                    if (final_status == Enums.ResultState.WAIT) {

                        mProgressDlg.dismiss();
                        tokenState = Enums.ResultState.NO_RESULT;
                        executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));

                    } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        // With this reply in the receive queue, the session is rebuilt and the
                        // token resent as a RetryToken task; without it, the send is reported as
                        // failed.
                        if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {

                            disconnectFreedom();

                            try {

                                // Saved so the retry takes the token from the same record as the
                                // failed send.
                                modeOfSendingToken = toDoFlag;
                                mProgressDlg.dismiss();
                                pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                                makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            mProgressDlg.dismiss();
                            tokenState = Enums.ResultState.NO_RESULT;
                            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                        }
                    }
                }
            } catch (Exception e) {
                mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the Handler thread after connectDevice. An adapter that is off, or a socket that did
     * not connect, ends with a message. Otherwise a worker thread enters transparent mode and
     * reads the serial, then posts getMeterNumberResult, which checks the serial, reads any
     * missing month codes and dispatches the task.
     */
    private final Runnable connectDeviceResult = new Runnable() {
        public void run() {

            try {

                if (bluetoothAdapter.isEnabled()) {
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                    customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
                    if (bluetoothSocket.isConnected()) {
                        // Set on the worker thread below, which may wait up to three attempts of
                        // about 20 seconds each.
                        final boolean[] isTransParentOn = new boolean[1];

                        Runnable getMeterNumberResult = new Runnable() {
                            public void run() {
                                // Registered sessions need a serial; an OfflineConsumer can go on
                                // without one.
                                if ((!meterSerialNo.isEmpty()) || BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
                                    encryption = new Encryption();

                                    // For any user other than OfflineConsumer, the serial read
                                    // must equal the session's meter number. A null session meter
                                    // number counts as a mismatch.
                                    if (BaseSessionActivity.getAppUserType() != Enums.AppUserType.OfflineConsumer && (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer || consumerAppDTO.meterNo == null || !consumerAppDTO.meterNo.equals(meterSerialNo))) {
                                        if (!meterSerialNo.isEmpty()) {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatched));
                                            mProgressDlg.dismiss();
                                            disableChannel();
                                        } else {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                            mProgressDlg.dismiss();
                                            disableChannel();
                                        }
                                    } else {

                                        // Builds the month lists of stored codes. The aux list is
                                        // built unless DG support is known to be absent, so an
                                        // unknown state is treated like support.
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);
                                        abcMonthYear = getABCDBDateString();

                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {

                                            MeterReadingTable mainDBitem = meterReadingCodeDataList.get(i);
                                            String yyyymmdd = mainDBitem.getMonth();
                                            monthList.add(retriveMonthYearFromABCMonth(yyyymmdd));
                                        }

                                        if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                            List<MeterReadingTable> auxMeterReadingList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Aux);
                                            for (int i = 0; i < auxMeterReadingList.size(); i++) {

                                                MeterReadingTable auxDBitem = auxMeterReadingList.get(i);
                                                String yyyymmdd = auxDBitem.getMonth();
                                                DG_monthList.add(retriveMonthYearFromABCMonth(yyyymmdd));
                                            }
                                        }

                                        // Nothing runs unless the transparent-mode handshake
                                        // succeeded.
                                        if (isTransParentOn[0]) {
                                            LegacyMeterCommunication.mBrokenPipe = false;

                                            boolean shouldBeProcess = true;

                                            // For a nonzero flag, this month's missing codes are
                                            // read first, aux before main when aux is possible.
                                            // The read's result Runnable then carries on with the
                                            // task, and shouldBeProcess keeps the dispatch below
                                            // from also running it. A flag of 0 goes straight to
                                            // the dispatch.
                                            if (toDoFlag != 0) {
                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {

                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;

                                                        shouldBeProcess = false;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else {
                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            shouldBeProcess = false;
                                                            getABC(globalContext, toDoFlag, true);
                                                        }
                                                    }
                                                } else if (!monthList.contains(abcMonthYear)) {
                                                    isMainABCCodeFound = true;
                                                    shouldBeProcess = false;
                                                    getABC(globalContext, toDoFlag, true);
                                                }
                                            }

                                            if (shouldBeProcess) {

                                                Timber.v("shouldBeProcess : %s", shouldBeProcess);
                                                Timber.v("flag :  : %s", toDoFlag);

                                                // A GetABC task reads whichever code is missing, aux
                                                // first. With both months already stored it has
                                                // nothing to read and ends the session.
                                                if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                                                    if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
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
                                                } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {

                                                    getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                                                } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                                                    if (!meterSerialNo.isEmpty()) {
                                                        if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                            if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                                splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                            } else {
                                                                sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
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
                                                    if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                        splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

                                                    if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                                                        splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    } else {
                                                        sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    }
                                                } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {

                                                    String tokenToSend = "";

                                                    if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {

                                                        tokenToSend = rechargeInfoTableItem.getToken();

                                                    } else {

                                                        tokenToSend = reissueTable.getReissuedToken();
                                                    }

                                                    if (tokenToSend.contains("------------------------------") || tokenToSend.contains(";")) {

                                                        splitAndSendMultipleTokens(tokenToSend, globalContext);

                                                    } else {
                                                        sendSingleToken(tokenToSend, globalContext);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without transparent mode the session is reported as
                                            // not ready. On a retry the socket is left open;
                                            // otherwise the streams and the socket are closed.
                                            try {

                                                if (appSwitchedOnBluetooth) {
                                                    disableChannel();
                                                }
                                                executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotReady));

                                                if (toDoFlag != Enums.CurrentTask.RetryToken.ordinal()) {
                                                    InputStream inputStream = bluetoothSocket.getInputStream();
                                                    OutputStream outputStream = bluetoothSocket.getOutputStream();
                                                    if (inputStream != null)
                                                        inputStream.close();
                                                    if (outputStream != null)
                                                        outputStream.close();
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
                                } else {

                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                    mProgressDlg.dismiss();
                                    disableChannel();
                                }
                            }
                        };

                        // The handshake and the serial read run off the Handler thread because
                        // both block on sleeps and socket reads.
                        Thread numberThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isTransParentOn[0] = sendFreedomInTransparentMode();
                                Timber.v("Final result : isTransMode : %s", isTransParentOn[0]);
                                // Only these user types, or an Offline task, read the serial;
                                // otherwise meterSerialNo keeps its earlier value.
                                if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer || toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                    meterSerialNo = getMeterSerialNo(true);
                                    Timber.v("Meter serial number : %s", meterSerialNo);
                                }
                                mHandler.post(getMeterNumberResult);
                            }
                        });
                        numberThread.start();
                    } else {
                        disableChannel();
                        executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotInRange));
                        mProgressDlg.dismiss();
                    }
                } else {
                    if (appSwitchedOnBluetooth) {
                        disableChannel();
                    }
                    mProgressDlg.dismiss();
                    executeFreedomCallback(false, true, globalContext.getString(R.string.enableBluetooth));
                }
            } catch (Exception e) {

                // Any exception here reports a generic error and then turns the adapter off if
                // the app switched it on.
                executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));

                // Calls disable() directly; this path does not go through disableChannel.
                if (appSwitchedOnBluetooth) {
                    bluetoothAdapter.disable();
                }
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Runs on the Handler thread after getAccountBalance. A broken pipe closes the socket and is
     * reported. Otherwise the hex balance is divided by the decrypted currency multiplier and
     * stored encrypted with the update time; "000003E8" with a multiplier of 100 gives 1000 / 100,
     * or "10.0". The balance is also written against any accepted transaction, a message is shown,
     * and the session ends on a background thread.
     */
    private final Runnable accountBalanceResults = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {

            try {
                Timber.v("In accountBalanceResults");
                if (LegacyMeterCommunication.mBrokenPipe) {
                    Timber.v("In if part of accountBalanceResults");
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    Timber.v("In else part of accountBalanceResults");
                    try {
                        String accountBalance = "";
                        customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                        encryption = new Encryption();

                        if (!meterAccountBalance.trim().equals("")) {

                            int baseAmount = Long.valueOf(meterAccountBalance, 16).intValue();
                            float currencyMultiplier = Float.parseFloat(encryption.decrypt(customerInfoTable.getCurrencyMultiplier()));

                            // Float division, so the multiplier sets the decimal scale of the
                            // stored value.
                            accountBalance = String.valueOf(baseAmount / currencyMultiplier);

                            customerInfoTable.setAccountBalance(encryption.encrypt(accountBalance));
                            customerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(Utils.getCurrentDate()));
                            DBHelper.UpdateConsumerInfoTable(customerInfoTable);

                        } else {
                            // With no balance from the meter, the stored value is used as it is.
                            accountBalance = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());
                            if (accountBalance == null) {
                                accountBalance = "";
                            }
                        }

                        // Only an accepted token leaves a transaction to update. Resetting it to 0
                        // keeps a later plain balance read from writing to that transaction.
                        if (!Shared.isNullOrEmpty(accountBalance) && mTransactionId > 0) {
                            AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, accountBalance);
                        }
                        mTransactionId = 0;

                        // After a token, the message includes the amount, the currency symbol and
                        // the balance to two decimals, so "10.0" shows as "10.00".
                        if (toDoFlag == 10) {
                            Timber.v("To fo flage is 10");
                            if (!accountBalance.trim().equals("")) {

                                executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(accountBalance)));
                            } else {

                                executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + tokenBeingSentAmount + " successfully.");
                            }
                        } else {
                            // Other tasks get a short toast with the balance.
                            if (!accountBalance.trim().equals("")) {
                                toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " " + Float.valueOf(accountBalance), globalContext);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The UI work is queued to the activity's main thread, while
                    // disconnectFreedom, with its 2-second sleep, runs on this background thread.
                    // globalContext must be an Activity for the cast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ((Activity) globalContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mProgressDlg.dismiss();

                                    // The ConnectDevice task opens the home screen instead of
                                    // calling back. Other tasks call back with isContinue true and
                                    // no message.
                                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                                        ConsumerConnectDeviceFragment.getInstance().callHomeScreenFragment();
                                    } else {

                                        executeFreedomCallback(true, false, null);
                                    }
                                }
                            });
                            disconnectFreedom();
                        }
                    }).start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private final Runnable getABCResult = new Runnable() {

        @SuppressLint("SimpleDateFormat")
        public void run() {

            try {
                if (LegacyMeterCommunication.mBrokenPipe) {

                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {

                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                    if (finalCode.equals("") || finalCode.equals("No ABC generated for this month.")) {

                        if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                            // With aux support, a GetABC task reports no code only when neither
                            // code was found or requested in this session.
                            if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {

                                if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                                }
                            } else {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                            }
                        }
                    } else {

                        isMainABCCodeFound = true;
                        abcMonthYear = getABCDBDateString();
                        meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);
                        meterReadingCodeTable = new MeterReadingTable();

                        // First main code stored for this registration.
                        if (meterReadingCodeDataList.isEmpty()) {
/* Setting the variables value */
                            meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                            meterReadingCodeTable.setABCToken(finalCode);
                            meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                            meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());

                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                            }
                            DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                        } else {

                            // The new code is saved once, and only when no stored row holds it:
                            // saving it over a stored row with that code would mark it unsent.
                            boolean alreadyStored = false;
                            for (int i = 0; i < meterReadingCodeDataList.size(); i++) {

                                MeterReadingTable mainDBitem = meterReadingCodeDataList.get(i);
                                if (mainDBitem.getABCToken().equals(finalCode)) {
                                    alreadyStored = true;
                                    // A match that is already synced tells a GetABC user that the
                                    // code was already sent.
                                    if (mainDBitem.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                    }
                                }
                            }
                            if (!alreadyStored) {
                                meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                                meterReadingCodeTable.setABCToken(finalCode);
                                meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                                meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                                meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                                meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
                                if (!meterSerialNo.isEmpty()) {
                                    meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                                }
                                Timber.v("Insert new data in meter reading table.");
                                Timber.v("ABC Code :- %s", finalCode);
                                Timber.v("App registration id :- %s", DBHelper.GetActiveAppRegistrationID());
                                try {
                                    DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                                } catch (Exception ex) {
                                    Timber.v("Exception :- %s", ex.getMessage());
                                }
                            }
                        }
                        Timber.v("Event call from Get ABC.");
                        // Posts a bare Object, so it reaches EventBus subscribers declared for
                        // Object.
                        EventBus.getDefault().post(new Object());
                    }
                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                        disconnectFreedom();
                        mProgressDlg.dismiss();
                    } else if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                        if (!meterSerialNo.isEmpty()) {

                            if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) { /* Check Serial For Token */

                                if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {

                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                } else {

                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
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

                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs after an aux code read. It saves a real aux code the same way getABCResult saves a main
     * one, and ends by calling getMainABC, which reads the main code or runs the task.
     */
    private final Runnable getDGABCResult = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        public void run() {

            try {
                if (DG_FinalCode.equals("") || DG_FinalCode.equals("No ABC generated for this month.")) {

                    /* Case if there is no DG ABC while reading ABC */

                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

                        // The GetABC no-code check in getABCResult then depends on the main code
                        // only.
                        isAuxABCCodeFound = false;
                    }
                } else {

                    isAuxABCCodeFound = true;
                    abcMonthYear = getABCDBDateString();
                    meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Aux);
                    meterReadingCodeTable = new MeterReadingTable();
                    if (meterReadingCodeDataList.isEmpty()) {

                        meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                        meterReadingCodeTable.setABCToken(DG_FinalCode);
                        meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                        meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                        meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                        meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());

                        if (!meterSerialNo.isEmpty()) {
                            meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                        }
                        DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                    } else {

                        boolean alreadyStored = false;
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            MeterReadingTable auxDBitem = meterReadingCodeDataList.get(i);

                            if (auxDBitem.getABCToken().equals(DG_FinalCode)) {
                                alreadyStored = true;
                                if (auxDBitem.getSyncStatus().equals(Enums.SyncStatus.Sync.toString()) && toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                }
                            }
                        }
                        if (!alreadyStored) {
                            meterReadingCodeTable.setAppRegistrationId(DBHelper.GetActiveAppRegistrationID());
                            meterReadingCodeTable.setABCToken(DG_FinalCode);
                            meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
                            meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
                            meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                            meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());

                            if (!meterSerialNo.isEmpty()) {
                                meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
                            }
                            DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                        }
                    }

                    Timber.v("Event call from Get DGABC.");
                    EventBus.getDefault().post(new Object());
                }

                // Refreshes the cached consumer record, which getABC may just have updated with
                // the DG support flag.
                if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {

                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Outside the try, so the chain goes on even after a database error.
            getMainABC();
        }
    };

    /**
     * Runs after each part. COMMS_FAIL closes the socket and stops. A rejection carrying the
     * reason101 or reason102 text skips to the next part, and a second such rejection, or running
     * out of parts, ends the send as rejected; any other rejection ends it at once. An accepted
     * part moves on to the next one, and after the last part the row is marked accepted and the
     * balance read. With three parts: a duplicate on part 0 moves to part 1, an accepted part 1
     * resets the count, and an accepted part 2 gives index 3 and completes.
     */
    private final Runnable sendMultipleResultCallback = new Runnable() {
        public void run() {

            try {

                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                    return;
                } else if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                    // Cleared first, so the next part starts without a verdict.
                    tokenState = Enums.ResultState.NO_RESULT;
                    try {
                        // Switches on the raw task values 3, 4, 5 and 7.
                        switch (toDoFlag) {

                            case 3:

                                {   if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                    // Counts a duplicate-type rejection; the second one ends the
                                    // send. In case 3, ending this way also removes the sent
                                    // tokens from the entry screen.
                                    duplicateRejectedFlag++;
                                    if (duplicateRejectedFlag == 2) {

                                        ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    } else {

                                        // Skips the rejected part. When no part is left, the send
                                        // ends as rejected.
                                        tokenArrayIndex1++;

                                        if (tokenArrayIndex1 == multipleToken1.length) {

                                            ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            toastMessage(E5ReasonString, globalContext);

                                            if (reissueTable != null) {

                                                // The stored counter is advanced, so a later resume
                                                // starts after this part.
                                                reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                                            } else {
                                                rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                            }

                                            // A short pause on this thread before the next part.
                                            Thread.sleep(300);
                                            sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                        }
                                    }
                                } else {

                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                }
                            }
                            break;

                            // Same as case 3, except that a second duplicate ends the send without
                            // removing tokens.
                            case 4:
                            case 5: {
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {

                                duplicateRejectedFlag++;
                                if (duplicateRejectedFlag == 2) {

                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                } else {

                                    tokenArrayIndex1++;

                                    if (tokenArrayIndex1 == multipleToken1.length) {

                                        ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    } else {
                                        toastMessage(E5ReasonString, globalContext);

                                        if (reissueTable != null) {

                                            reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                            DBHelper.InsertReIssueTokenInfo(reissueTable);
                                        } else {
                                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                            AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                        }

                                        Thread.sleep(300);
                                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                    }
                                }
                            } else {

                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                            }
                        }
                        break;
                        case 7:
                        {
                            if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
                                duplicateRejectedFlag++;

                                if (duplicateRejectedFlag == 2) {

                                    // In case 7, tokens are removed only when the send is not a
                                    // reissue.
                                    if (reissueTable == null) {
                                        try {
                                            ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);

                                } else {
                                    tokenArrayIndex1++;
                                    if (tokenArrayIndex1 == multipleToken1.length) {

                                        ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);

                                    } else {
                                        toastMessage(E5ReasonString, globalContext);

                                        if (reissueTable != null) {

                                            reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                            DBHelper.InsertReIssueTokenInfo(reissueTable);
                                        } else {
                                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                            AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                        }

                                        Thread.sleep(300);
                                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                    }
                                }

                            } else {
                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                            }
                        }break;
                        }
                    }catch (Exception ex) {
                        mProgressDlg.dismiss();
                        ex.printStackTrace();
                    }
                }

                if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

                    tokenState = Enums.ResultState.NO_RESULT;
                    // Advancing the index and clearing the duplicate count marks this part as
                    // done.
                    tokenArrayIndex1 = tokenArrayIndex1 + 1;
                    duplicateRejectedFlag = 0;

                    // The last part was accepted, so the whole token is recorded as accepted and
                    // its counter reset to 0.
                    if (tokenArrayIndex1 == multipleToken1.length) {

                        try {

                            customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                            encryption = new Encryption();

                        /* Update in database accepted status and amount transferred */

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

                            // The last clause adds nothing once either of the first two holds, so
                            // this branch covers Offline and RetryToken.
                            if ((toDoFlag == Enums.CurrentTask.Offline.ordinal() || toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) && (toDoFlag != Enums.CurrentTask.Online.ordinal())) {

                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

                                reissueTable.setTokenCounterReIssue(0);
                                DBHelper.InsertReIssueTokenInfo(reissueTable);
                            } else {

                                rechargeInfoTableItem.setTokenCounter(0);
                                DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
                            }

                            /* Get the amount for which token is sent */
                            tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                            // A pause, then the balance read with flag 10, which builds the
                            // success message with the amount.
                            Thread.sleep(3000);
                            getAccountBalance(globalContext, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A middle part was accepted: a toast is shown, the stored counter moves
                        // one further so an interrupted send resumes at the next part, and the
                        // next part is sent.
                        toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);

                        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                            reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                            DBHelper.InsertReIssueTokenInfo(reissueTable);
                        } else {
                            rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                            AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                        }

                        Thread.sleep(300);
                        // sendPartOfMultipleToken starts its own thread, so this call returns at
                        // once.
                        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                    }
                }
                // WAIT reports meter-not-ready and then ends the session.
                if (final_status == Enums.ResultState.WAIT) {

                    mProgressDlg.dismiss();
                    tokenState = Enums.ResultState.NO_RESULT;
                    executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                    disconnectFreedom();
                } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                    // Same retry rule as for a single token.
                    if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {

                        try {
                            disconnectFreedom();
                            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                            modeOfSendingToken = toDoFlag;
                            mProgressDlg.dismiss();

                            makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText)
                                    , freedomCallback, isDisconnectFreedom, initBle);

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
     * Uses the application context, so the toast does not depend on the calling activity.
     */
    public void toastMessage(String message, Context context) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * English month names keep the stored and compared month strings independent of the device
     * language.
     */
    private static String getABCDBDateString(Date date) {
        SimpleDateFormat dateFormat_DB = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        return dateFormat_DB.format(date);
    }

    /**
     * Splits the received frame into two-character bytes and compares only the positions flagged
     * in checkByte, stopping at the first mismatch. Pattern E5 FF 04 02 0D with flags {true,
     * false, true, true, true} matches "E50704020D", because byte 1 is not compared. If no
     * position is flagged, the result is false. The received frame needs at least as many bytes as
     * the last flagged position, or the lookup throws.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String parsedMsg, boolean isToMatchCaseSensitive) {
        boolean isMatch = false;  // packet bytes matched ; bytes are split into 2 char pieces
        String[] rxMessage = Iterables.toArray(Splitter.fixedLength(2).split(parsedMsg), String.class);
        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {
                if (isToMatchCaseSensitive) {
                    isMatch = packetInfo.bytes[i].equals(rxMessage[i]);
                } else {
                    isMatch = packetInfo.bytes[i].equalsIgnoreCase(rxMessage[i]);
                }
                if (!isMatch) {
                    break;
                }
            }
        }

        return isMatch;
    }

    /**
     * Stores the request (task flag, records, callback and flags) and notes whether the adapter
     * was off. With the adapter on, it shows the progress dialog, picks the bonded device by
     * address and connects on a worker thread. With the adapter off, below API level TIRAMISU it
     * turns the adapter on and, after 3.5 seconds, picks the device and connects; from TIRAMISU on
     * it hands the whole request to the activity's enableDeviceBluetooth. An empty address asks
     * the user to choose a device instead.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, String selectedDeviceId, Context context, int flag, String mess,
                               IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback, boolean isDisconnectFreedom, boolean initBle) {
        try {

            Timber.v("Bluetooth connection is used to get ABC code.");
            Timber.v("TODO flag : %s", flag);
            Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);

            toDoFlag = flag;
            this.globalContext = context;
            this.freedomCallback = freedomCallback;
            this.isDisconnectFreedom = isDisconnectFreedom;
            this.initBle = initBle;
            this.rechargeInfoTableItem = rechargeInfoTableItem;
            this.reissueTable = reissueTable;

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                // True only when the adapter was off here, so the app is the one turning it on.
                // disconnectFreedom and the not-ready path read it to decide whether to turn
                // Bluetooth off.
                appSwitchedOnBluetooth = !bluetoothAdapter.isEnabled();
                if (bluetoothAdapter.isEnabled()) {
                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(mess);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    // fetch the device using device ID
                    this.bluetoothDeviceAddr = selectedDeviceId;
                    if (bluetoothDeviceAddr.equals("")) {  // no device selected
                        Shared.showAlertDialogWithConnectDevice(context, 0);

                    } else {
                        getBluetoothDeviceFromAddress();
                        new Thread(new Runnable() {
                            public void run() {
                                waitForBluetoothAdapterToBeEnabled();
                                connectDevice(context);
                            }
                        }).start();

                    }
                } else {
                    // Below TIRAMISU the app turns the adapter on itself and sets the
                    // application-wide flag recording that it did.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        SumoProgram.AppSwitchedOnBluetooth = true; // SET FLAG
                        Timber.v("Switching ON bluetooth");
                        bluetoothAdapter.enable();

                        mProgressDlg = new ProgressDialog(context);
                        mProgressDlg.setMessage(mess);
                        mProgressDlg.setCancelable(false);
                        mProgressDlg.show();
                        // This delayed Runnable runs on the handler of the calling thread, so in
                        // this branch the wait and the blocking connect happen on that thread
                        // rather than on a new one.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // set the device address for connection
                                bluetoothDeviceAddr = selectedDeviceId;
                                if (bluetoothDeviceAddr.equals("")) {  // no device selected
                                    Shared.showAlertDialogWithConnectDevice(context, 0);

                                } else {
                                    getBluetoothDeviceFromAddress();
                                    waitForBluetoothAdapterToBeEnabled();
                                    connectDevice(context);
                                }
                            }
                        }, 3500);
                    } else {

                        ((BaseSessionActivity) context).enableDeviceBluetooth(rechargeInfoTableItem, reissueTable, selectedDeviceId, context, flag, mess, freedomCallback, isDisconnectFreedom, initBle, 0, false);
                    }
                }

            }

        } catch (Exception ex) {

            // Any exception reports a connection failure, dismisses the dialog if it exists and
            // turns the adapter off.
            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToConnect));
            ex.printStackTrace();
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
            }
            bluetoothAdapter.disable();
        }
    }

    /**
     * Decodes the reason text the same way as returnRejectionReason. "duplicate" maps to
     * reason102, "CREDIT HI" to reason107 and empty text to the generic rejection. Other text is
     * wrapped in the generic reason, so a decoded "XYZ" gives the reasonGeneric string followed by
     * " xyz token.".
     */
    private String returnReasonString(String token, Context context) {

        token = Utils.reverseString(Utils.HexToString(token)).trim();
        Timber.v("Reject reason : %s", token);

        if(token.equalsIgnoreCase("duplicate"))
        {
            return context.getString(R.string.reason102);
        }
        else if(token.equalsIgnoreCase("CREDIT HI"))
        {
            return context.getString(R.string.reason107);
        }
        else if(token.isEmpty())
        {
            return context.getString(R.string.rejectedReasonGeneric);
        }

        return context.getString(R.string.reasonGeneric) + " " + token.toLowerCase() + " token.";
    }

}
