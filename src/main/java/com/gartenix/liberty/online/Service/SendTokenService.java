/*
 * Runs a repeating background cycle. It imports recharge tokens from inbox SMS messages containing
 * "#vend" into the database as pending records, then delivers pending tokens to a paired meter
 * over Bluetooth RFCOMM. Each Bluetooth step blocks, so it runs on its own worker thread and then
 * posts the next step to postHandler: connectDevice, onConnectedTask,
 * sendMultipleTokens/sendToken, tokenResultTask, getAccountBalance, balanceResultTask, and back to
 * sendMultipleTokens until the queue is empty. The runnables share the static pendingTokens queue,
 * whose head is always the token in progress, plus final_status, multipleToken1/multiTokenIndex
 * and the socket, adapter and device held statically in Common. getBluetoothDeviceFromAddress must
 * run before connectDevice, because the connect thread reads the device it selects.
 */
package com.gartenix.liberty.online.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.ixrinia.liberty.online.common.Enums.ResultState;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.ixrinia.liberty.online.common.Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
import static com.ixrinia.liberty.online.common.Enums.ResultState.TOKEN_SUCCESSFUL;
import static com.gartenix.liberty.online.Shared.Common.bluetoothAdapter;
import static com.gartenix.liberty.online.Shared.Common.bluetoothDevice;
import static com.gartenix.liberty.online.Shared.Common.bluetoothSocket;
import static com.gartenix.liberty.online.Shared.Constants.IS_DEV_MODE;

/**
 * Started service only; onStartCommand schedules the first cycle and onBind returns null, so all
 * work is driven by bluetoothRepeatTask rescheduling itself.
 */
public class SendTokenService extends Service {
    IxriniaSettingsTable settingsRecord;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaCustomerInfoTable customerInfo;
    Common common;
    FileOperation fileOperation;
    Encryption encryption;
    LegacyMeterCommunication meterCommunication;
    List<IxriniaRechargeInfoTable> rechargeInfoList;
    IxriniaRechargeInfoTable rechargeInfo;
    List<IxriniaTokenDateTimeTable> tokenDateTimeList;
    IxriniaTokenDateTimeTable tokenDateTimeRecord;
    final String logTag = "TOKEN_SEND_SERVICE : ";
    /**
     * Of these flags, isSendingTokens gates sendMultipleTokens in onConnectedTask.
     * isBluetoothEnabledByApp records that this cycle switched the adapter on, so every exit path
     * turns it off again only in that case.
     */
    boolean isConnectPending = false, isSendingTokens = false, isRetryPending = false, isTokenAccepted = false,isBluetoothEnabledByApp = false,isMeterResponding = false,isSmsProcessing = false;
    Thread connectThread;
    /**
     * E5ReasonString carries a rejection reason from the send thread to tokenResultTask, which
     * stores it as the token status. meterAccountBalance collects hex digits read from the meter.
     * lastAccountBalance is stored in the form "balance#date".
     */
    public String bluetoothDeviceAddr = "", E5ReqString = "", E5RespCode = "", E5PacketEnd = "", C23AReasonCode = "", temporary = "", E5ReasonString = "", tokenToSave = "", currencyMultiplier = "", meterAccountBalance = "", reqString = "", lastAccountBalance = "", lineReached = "";
    int reasonCode;
    // The default Hourly interval (Constants.TOKEN_SERVICE_TIMER) plus 3 minutes, until a cycle
    // reads the saved interval.
    long serviceTimer = 3600000 + 3 * 60 * 1000;
    /**
     * Parts of a pending token that holds several tokens separated by a dashed line; null when the
     * token is a single one.
     */
    public String [] multipleToken1;
    String[] smsDetails;
    String[] requiredPermissions = new String[]{"android.permission.READ_SMS"};
    /**
     * Written on the send worker thread and read on postHandler's thread after the worker posts
     * tokenResultTask; tokenState is the meter's accept/reject verdict and final_status the
     * overall outcome.
     */
    private ResultState tokenState = ResultState.NO_RESULT;
    private ResultState final_status = ResultState.NO_RESULT;
    IxriniaRechargeInfoTable currentRechargeInfo;
    static Date currentDate;
    FileNames fileNames = new FileNames();
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = Constants.GENERAL_DATE_FORMATER;
    List<String> smsMessages = new ArrayList<>();
    List<String> smsDateTimes = new ArrayList<>();
    /**
     * smsIndex starts at -1 because getSMSDetails increments before reading, so its first call
     * returns message 0; multiTokenIndex selects the current part of multipleToken1.
     */
    int smsIndex = -1, attemptCount = 0, multiTokenIndex = 0, decimalDigits = 0;
    /**
     * Snapshots of stored token strings and SMS receive times, refreshed each cycle and used to
     * avoid saving the same SMS twice.
     */
    ArrayList<String> tokenValues = new ArrayList<>();
    ArrayList<String> tokenDateTimes = new ArrayList<>();
    /**
     * Queue of tokens waiting to be sent; index 0 is always the one being sent, and it is removed
     * only once the meter accepts or rejects it.
     */
    static List<IxriniaRechargeInfoTable> pendingTokens;
    /**
     * Both handlers are bound to the looper of the thread that built the service, so the result
     * runnables and the repeat task run there rather than on the worker threads.
     */
    final Handler postHandler = new Handler();
    Handler handler = new Handler();
    static int tokenSendIndex = 0;
    /**
     * One full cycle: import SMS tokens, load pending tokens, make sure Bluetooth is on, and start
     * the connect chain. The finally block reschedules it, so an exception never stops the timer.
     */
    private final Runnable bluetoothRepeatTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                // When Common.isTimeAutomatic returns false the whole cycle is skipped, yet the
                // finally block still reschedules it.
                if (Common.isTimeAutomatic(SendTokenService.this)) {
                    smsIndex = -1;
                    common = new Common(SendTokenService.this);
                    fileOperation = new FileOperation(SendTokenService.this);
                    multiTokenIndex = 0;
                    encryption = new Encryption();
                    rechargeInfo = new IxriniaRechargeInfoTable();
                    pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                    settingsRecord = DBHelper.GetSettingsModel();
                    customerInfo = DBHelper.GetDBCostumerModel();
                    // Interval comes from the saved setting plus a 3 minute margin; for example, a
                    // returned 3600000 ms gives a next run 3780000 ms later.
                    serviceTimer = common.returnServiceTimer(settingsRecord.getTokenServiceTimer());
                    serviceTimer += 3 * 60 * 1000;
                    if (IS_DEV_MODE) {
                        // Dev mode replaces the whole interval with 240000 ms, with no extra
                        // margin added.
                        serviceTimer = 4 * 60 * 1000;
                        try {
                            lineReached = logTag + " bluetoothServiceTimer " + serviceTimer + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Without a saved device address nothing is imported or sent this cycle.
                    if (pairConnectInfo != null && pairConnectInfo.getBluetoothDeviceAddress() != null) {
                        // Decrypted each cycle because getAllTokens uses its decimal places to
                        // format amounts.
                        currencyMultiplier = encryption.decrypt(customerInfo.getCurrencyMultiplier());
                        bluetoothDeviceAddr = pairConnectInfo.getBluetoothDeviceAddress();
                        tokenDateTimeList = DBHelper.GetTokenDateTimeModel();
                        tokenDateTimes.clear();
                        for (int i = 0; i < tokenDateTimeList.size(); i++) {
                            tokenDateTimeRecord = tokenDateTimeList.get(i);
                            tokenDateTimes.add(tokenDateTimeRecord.getRechargeTokenDateTime());
                        }
                        tokenValues.clear();
                        rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
                        for (int i = 0; i < rechargeInfoList.size(); i++) {
                            rechargeInfo = rechargeInfoList.get(i);
                            tokenValues.add(rechargeInfo.getToken());
                        }
                        smsMessages.clear();
                        smsDateTimes.clear();
                        // Without READ_SMS the message lists stay empty, so only tokens already
                        // stored can be sent.
                        if (Common.hasPermissions(SendTokenService.this, requiredPermissions)) readSMSFromInbox();
                        if (IS_DEV_MODE) {
                            try {
                                lineReached = logTag + " sms size" + smsMessages.size() + "\n";
                                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // getSMSDetails reads its own smsIndex rather than i; the two stay in step
                        // because smsIndex is reset to -1 each cycle and every iteration calls it
                        // exactly once.
                        for (int i = 0; i < smsMessages.size(); i++) {
                            try {
                                rechargeInfo = new IxriniaRechargeInfoTable();
                                smsDetails = getSMSDetails();
                                if (!tokenValues.isEmpty()) {
                                    // A message is imported only when its formatted token is not
                                    // already stored and its receive time is not already recorded.
                                    if (!tokenValues.contains(Common.FormatTokenStr(smsDetails[3]))) {
                                        getAllTokens(smsDetails);
                                        if (!tokenDateTimes.contains(smsDateTimes.get(i))) {
                                            rechargeInfo.setTokenReceiveDateTime(smsDateTimes.get(i));
                                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                                            tokenDateTimeRecord = new IxriniaTokenDateTimeTable();
                                            tokenDateTimeRecord.setRechargeTokenDateTime(smsDateTimes.get(i));
                                            DBHelper.SaveTokenDateTimeModel(tokenDateTimeRecord);
                                        }
                                    }
                                }
                                else {
                                    // With no stored tokens at all, the receive-time check is the
                                    // only filter.
                                    getAllTokens(smsDetails);
                                    if (!tokenDateTimes.contains(smsDateTimes.get(i))) {
                                        rechargeInfo.setTokenReceiveDateTime(smsDateTimes.get(i));
                                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                                        tokenDateTimeRecord = new IxriniaTokenDateTimeTable();
                                        tokenDateTimeRecord.setRechargeTokenDateTime(smsDateTimes.get(i));
                                        DBHelper.SaveTokenDateTimeModel(tokenDateTimeRecord);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A null adapter means the device has no Bluetooth, so pending tokens wait
                        // for a later cycle.
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null) {
                            pendingTokens = common.getPendingTokensModel(SendTokenService.this);
                            if (IS_DEV_MODE) {
                                try {
                                    lineReached = logTag + " unsentTokenList size" + pendingTokens.size() + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            isBluetoothEnabledByApp = false;
                            // If the adapter is off and the auto setting is not exactly "On",
                            // nothing is sent this cycle.
                            if (!bluetoothAdapter.isEnabled()) {
                                if (settingsRecord.getAutoBluetoothState().equals("On")) {
                                    isBluetoothEnabledByApp = true;
                                    bluetoothAdapter.enable();
                                    // enable() returns before the radio is up, so the queue check
                                    // and the connection wait 3000 ms.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (IS_DEV_MODE) {
                                                try {
                                                    lineReached = logTag + " unsentTokenList size" + pendingTokens.size() + "\n";
                                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Same start sequence as the already-enabled branch:
                                            // reset the send state, pick the bonded device, then
                                            // connect.
                                            if (!pendingTokens.isEmpty()) {
                                                isSendingTokens = true;
                                                tokenSendIndex = 0;
                                                getBluetoothDeviceFromAddress();
                                                connectDevice();
                                            } else if (isBluetoothEnabledByApp) bluetoothAdapter.disable();
                                        }
                                    }, 3000);
                                }
                            } else if (!pendingTokens.isEmpty()) {
                                isSendingTokens = true;
                                tokenSendIndex = 0;
                                getBluetoothDeviceFromAddress();
                                connectDevice();
                            } else if (isBluetoothEnabledByApp) bluetoothAdapter.disable();
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    lineReached = logTag + " exception " + e.getMessage() + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            } finally {
                try {
                    lineReached = logTag + " Again token send service timer set " + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logTag + " Again token send service timer set " + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every path, including the skipped and failed ones, so the cycle keeps
                // repeating until onDestroy removes it.
                handler.postDelayed(this, serviceTimer);
            }
        }
    };
    /**
     * Opens the RFCOMM socket on a new thread because connect() blocks. onConnectedTask is posted
     * whether or not the connection succeeded, and it decides what to do by checking
     * isConnected().
     */
    public void connectDevice() {
        connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    try {
                        bluetoothSocket.connect();
                    } catch (IOException connectError) {
                        // Closing before rethrowing releases the failed socket; the outer catch
                        // only logs.
                        bluetoothSocket.close();
                        throw connectError;
                    }
                } catch (IOException e) {
                    if (IS_DEV_MODE) {
                        try {
                            lineReached = logTag + " exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.d("BLUETOOTH_CLIENT", e.getMessage());
                } catch (Exception e) {
                    if (IS_DEV_MODE) {
                        try {
                            lineReached = logTag + " exception " + e.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
                postHandler.post(onConnectedTask);
            }
        };
        connectThread.start();
    }
    /**
     * On a live socket, proceeds only if common.sendFreedomInTransparentMode() returns true;
     * otherwise it closes the streams and socket. When the socket is not connected, it turns off
     * an adapter this cycle enabled.
     */
    final Runnable onConnectedTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (bluetoothSocket.isConnected()) {
                    if (common.sendFreedomInTransparentMode()) {
                        // Cleared so a broken pipe left over from an earlier session does not end
                        // this one at once.
                        LegacyMeterCommunication.mBrokenPipe = false;
                        try {
                            if (IS_DEV_MODE) {
                                try {
                                    lineReached = logTag + " sendToken " + isSendingTokens + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isSendingTokens) sendMultipleTokens();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            InputStream is = bluetoothSocket.getInputStream();
                            OutputStream os = bluetoothSocket.getOutputStream();
                            if (is != null) is.close();
                            if (os != null) os.close();
                            if (bluetoothSocket != null) bluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isBluetoothEnabledByApp) bluetoothAdapter.disable();
            } catch (Exception e) {
                if (isBluetoothEnabledByApp) bluetoothAdapter.disable();
                e.printStackTrace();
            }
        }
    };
    /**
     * Always sends the queue head. A token string containing the 30-dash separator is split into
     * parts, and the first part is sent with newlines removed; for example "1111\n-…-\n2222" gives
     * parts "1111" and "2222". tokenResultTask sends the rest one by one.
     */
    public void sendMultipleTokens() {
        currentRechargeInfo = pendingTokens.get(0);
        multiTokenIndex = 0;
        multipleToken1 = null;
        if (currentRechargeInfo.getToken().contains("------------------------------")) {
            tokenToSave = currentRechargeInfo.getToken();
            multipleToken1 = currentRechargeInfo.getToken().split("------------------------------");
            sendToken(multipleToken1[multiTokenIndex].replace("\n", ""));
        } else {
            tokenToSave = currentRechargeInfo.getToken();
            sendToken(currentRechargeInfo.getToken());
        }
    }
    /**
     * Sends one token to the meter on a worker thread. It first makes up to 3 handshake attempts
     * with "C23A". Then it sends each 10-digit group as its own numbered, checksummed frame.
     * Finally it waits for an accept or reject reply. The outcome is left in final_status, and
     * tokenResultTask is posted whatever happens.
     */
    public void sendToken(final String token) {
        Thread sendTokenThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Starts the reader for this socket, which the sendMessage/getValidResponse
                    // exchanges below depend on.
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    LegacyMeterCommunication.mQueue = "";
                    int i = 0, length = 0;
                    String packet;
                    int parts, fixBytes1;
                    String currentNum;
                    String numPacket;
                    final_status = ResultState.NO_RESULT;
                    tokenState = ResultState.NO_RESULT;
                    // Spaces and newlines removed; parts is the number of whole 10-digit groups,
                    // so a 20-digit token gives 2, and trailing digits beyond a full group are not
                    // sent.
                    String stoken = token.replace(" ", "").replace("\n", "");
                    parts = (stoken.length() / 10);
                    LegacyMeterCommunication.mBrokenPipe = false;
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    StringBuilder frame;
                    // Retries the handshake at most 3 times, stopping once any valid response
                    // arrives.
                    while (!communicationInfo.isValidResponseReceived && i < 3) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A");
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfo = new PacketInfo[2];
                        packetInfo[0] = new PacketInfo();
                        packetInfo[0].bytes =
                                Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfo[0].checkByte = new Boolean[]{true, true, false, true,true};
                        packetInfo[1] = new PacketInfo();
                        packetInfo[1].bytes =
                                Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfo[1].checkByte = new Boolean[]{true, false, true, true,true};
                        communicationInfo = processMeterData.getValidResponse(packetInfo, true);
                        // A reply matching the second pattern sets WAIT and nothing is sent.
                        // Because the response was valid, the loop ends, and tokenResultTask then
                        // treats WAIT as neither success nor failure.
                        if (communicationInfo.isValidResponseReceived && common.matchSpecificBytes(packetInfo[1], communicationInfo.dataFrame))
                            final_status = ResultState.WAIT;
                        else if (communicationInfo.state == ResultState.COMMS_FAIL)
                            final_status = ResultState.COMMS_FAIL;
                        else if (communicationInfo.isValidResponseReceived) {
                            LegacyMeterCommunication.clearBuffer();
                            // running CRC seed carried from one token part to the next
                            fixBytes1 = 0;
                            processMeterData = new ProcessMeterData();
                            // Decremented once before the loop so the first frame carries the
                            // count of parts still to follow. For 20 digits, the first frame
                            // starts "C8" + (1 + 0x1E) = "C831" and the last starts "C830". The
                            // sum is appended as a decimal number.
                            parts = parts - 1;
                            for (int n = 0; n < stoken.length() / 10; n++) {
                                length = n * 10;
                                final_status = ResultState.NO_RESULT;
                                currentNum = stoken.substring(length, length + 10);
                                numPacket = "C8" + (parts + 0x1E);
                                int l = 0;
                                // Swaps each pair of digits, so "1234567890" becomes "2143658709".
                                for (int s = 0; s < 5; s++) {
                                    numPacket += (currentNum.substring(l + 1, l + 2));
                                    numPacket += (currentNum.substring(l, l + 1));
                                    l = l + 2;
                                }
                                // The expected reply is computed from the current CRC seed, before
                                // the seed is updated on the next line.
                                packet = common.getExpectedResponseOfMeter(numPacket, fixBytes1);
                                // Each part's CRC is seeded with the previous part's value, so
                                // parts must go out in order and a restart must reset fixBytes1 to
                                // 0.
                                fixBytes1 = Common.GenerateChecksumCRC16(numPacket, fixBytes1);
                                frame = new StringBuilder(numPacket);
                                // Only the low byte is appended, as two hex digits; a CRC of
                                // 0x1A2B adds "2B".
                                frame.append(String.format("%02X", fixBytes1 & 0xFF));
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, frame.toString());
                                PacketInfo packetInfo1 = new PacketInfo();
                                packetInfo1.dataFrame = packet;
                                CommunicationInfo validResponse = processMeterData.getValidResponse(new PacketInfo[]{packetInfo1}, false);
                                // A missing or wrong echo marks the token as failed and stops
                                // sending the remaining parts.
                                if (!validResponse.isValidResponseReceived) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                parts = parts - 1;
                            }
                            // After every part is echoed, waits for the verdict. The first pattern
                            // means accepted, and the second means rejected, with an optional set
                            // of display patterns.
                            if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    PacketInfo[] packetInfoReq = new PacketInfo[2];
                                    packetInfoReq[0] = new PacketInfo();
                                    packetInfoReq[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfoReq[0].checkByte = new Boolean[]{true, true, false, true, true};
                                    packetInfoReq[1] = new PacketInfo();
                                    packetInfoReq[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfoReq[1].checkByte = new Boolean[]{true, false, false, true, true};
                                    packetInfoReq[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));
                                    communicationInfo = processMeterData.getValidResponse(packetInfoReq, true);
                                    if (communicationInfo.isValidResponseReceived) {
                                        if (common.matchSpecificBytes(packetInfoReq[0], communicationInfo.dataFrame))
                                            tokenState = ResultState.ACCEPTED;
                                        if (common.matchSpecificBytes(packetInfoReq[1], communicationInfo.dataFrame)) {
                                            tokenState = ResultState.REJECTED;
                                            // Reason code is the second byte of the frame; for
                                            // example "6A" gives 106. Codes 101–114 or 121 map to
                                            // fixed text, 255 takes text from the display packet,
                                            // and any other code leaves E5ReasonString unchanged.
                                            reasonCode = Common.hexToDecimal(communicationInfo.dataFrame.substring(2, 4));
                                            if (reasonCode == 255)
                                                E5ReasonString = common.returnReasonString(communicationInfo.displayPacket,
                                                        SendTokenService.this);
                                            else if ((reasonCode >= 101 && reasonCode <= 114) || reasonCode == 121)
                                                E5ReasonString = common.returnReasonString(reasonCode);
                                            final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (tokenState == ResultState.REJECTED)
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                else if (tokenState == ResultState.ACCEPTED)
                                    final_status = ResultState.TOKEN_SUCCESSFUL;
                                // Ends the handshake loop once the verdict stage has run; with no
                                // verdict, final_status stays NO_RESULT.
                                break;
                            }
                        }
                        i++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted on every path, so tokenResultTask always runs after a send attempt.
                postHandler.post(tokenResultTask);
            }
        };
        sendTokenThread.start();
    }
    /**
     * Acts on the send outcome. A broken pipe closes the socket and leaves the queue as it is. A
     * rejection stores the reason and moves on. An accepted part either sends the next part or,
     * once the last part is done, records acceptance and reads the balance. Any other status sends
     * "55BB0243" and closes the connection.
     */
    final Runnable tokenResultTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream is = bluetoothSocket.getInputStream();
                        OutputStream os = bluetoothSocket.getOutputStream();
                        if (is != null)
                            is.close();
                        if (os != null)
                            os.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A rejected token is saved with its reason and time, then dropped from the
                    // queue, so it is not resent within this session.
                    if (final_status == TOKEN_NOT_SUCCESSFUL) {
                        currentRechargeInfo.setTokenSentDateTime(Common.getDBDateString());
                        currentRechargeInfo.setStatus(E5ReasonString);
                        currentRechargeInfo.setModeOfSendingToken("Offline");
                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                        // Reset so the next token's rejection reason starts empty.
                        attemptCount = 0;
                        reasonCode = 0;
                        E5ReqString = "";
                        E5RespCode = "";
                        E5ReasonString = "";
                        E5PacketEnd = "";
                        pendingTokens.remove(0);
                        if (pendingTokens.size() != 0)
                            sendMultipleTokens();
                        else {
                            common.disconnectFreedom();
                            if (isBluetoothEnabledByApp)
                                bluetoothAdapter.disable();
                        }
                    }
                    if (final_status == TOKEN_SUCCESSFUL) {
                        // Counts accepted parts; the token is done only when the count reaches the
                        // number of parts.
                        multiTokenIndex++;
                        if (multipleToken1 != null) {
                            if (multiTokenIndex == multipleToken1.length || multipleToken1.length == 0) {
                                try {
                                    pendingTokens.remove(0);
                                    currentRechargeInfo.setTokenSentDateTime(Common.getDBDateString());
                                    currentRechargeInfo.setStatus(getString(R.string.tokenAcceptMsg));
                                    currentRechargeInfo.setModeOfSendingToken("Offline");
                                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                                    getAccountBalance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Blocks postHandler's thread for 300 ms before sending the next
                                // part.
                                Thread.sleep(300);
                                sendToken(multipleToken1[multiTokenIndex].replace("\n", ""));
                            }
                        } else {
                            try {
                                pendingTokens.remove(0);
                                currentRechargeInfo.setTokenSentDateTime(Common.getDBDateString());
                                currentRechargeInfo.setStatus(getString(R.string.tokenAcceptMsg));
                                currentRechargeInfo.setModeOfSendingToken("Offline");
                                DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                                getAccountBalance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (IS_DEV_MODE) {
                                try {
                                    lineReached = logTag + " appSwitchedOnBluetoothBS " + isBluetoothEnabledByApp + "\n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (final_status != TOKEN_SUCCESSFUL && final_status != TOKEN_NOT_SUCCESSFUL) {
                        // Covers NO_RESULT, WAIT and COMMS_FAIL. The token stays at the queue head
                        // and its database record is not changed.
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");
                        try {
                            InputStream is = bluetoothSocket.getInputStream();
                            OutputStream os = bluetoothSocket.getOutputStream();
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                            if (bluetoothSocket != null)
                                bluetoothSocket.close();
                            if (isBluetoothEnabledByApp)
                                bluetoothAdapter.disable();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                if (IS_DEV_MODE) {
                    try {
                        lineReached = logTag + " exception " + e.getMessage() + "\n";
                        fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Reads the meter balance after an accepted token, then posts balanceResultTask on every path.
     * meterAccountBalance is reset first because the loop appends to it.
     */
    public void getAccountBalance() {
        LegacyMeterCommunication.mBrokenPipe = false;
        meterAccountBalance = "";
        new Thread() {
            @Override
            public void run() {
                try {
                    LegacyMeterCommunication.clearBuffer();
                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    // At most 3 requests; the loop stops at the first valid response, even if its
                    // checksum then fails, in which case the balance stays empty.
                    for (int i = 0; i < 3 && !communicationInfo.isValidResponseReceived; i++) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo packetInfo = new PacketInfo();
                        packetInfo.dataFrame = "C87";
                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);
                        if (communicationInfo.isValidResponseReceived) {
                            // Checks the reply by computing CRC16 over its first 14 hex chars with
                            // seed 0 and comparing the low byte with chars 14–16. For example, a
                            // CRC of 0x3F9A must match "9A".
                            int crcHex = Common.GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), 0);
                            String formatCrcHex = String.format("%04X", crcHex & 0xFFFF);
                            String d = formatCrcHex.substring(2, 4);
                            if (d.equals(communicationInfo.dataFrame.substring(14, 16))) {
                                String resp = JSFProtocol.generateE5Packet(formatCrcHex);
                                // Hex chars 6–14 (4 bytes) hold the raw balance; an
                                // acknowledgement built from the CRC is then sent back.
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, communicationInfo.dataFrame.substring(6, 14));
                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, resp, 200);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postHandler.post(balanceResultTask);
            }
        }.start();
    }
    /**
     * Converts and stores the balance, then continues with the next queued token or disconnects
     * when the queue is empty.
     */
    final Runnable balanceResultTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream is = bluetoothSocket.getInputStream();
                        OutputStream os = bluetoothSocket.getOutputStream();
                        if (is != null)
                            is.close();
                        if (os != null)
                            os.close();
                        if (bluetoothSocket != null)
                            bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        lastAccountBalance = "";
                        customerInfo = DBHelper.GetDBCostumerModel();
                        encryption = new Encryption();
                        // Parses the hex balance and divides it by the decrypted multiplier;
                        // "000003E8" with multiplier "100" gives 10.0. intValue() keeps only 32
                        // bits. An empty balance throws here, the stored balance is left
                        // unchanged, and sending still continues.
                        float convertBalIntoFloat = (float) Long.valueOf(meterAccountBalance, 16).intValue() / Float.valueOf(encryption.decrypt(customerInfo.getCurrencyMultiplier()));
                        // Stored as value and date joined by "#", for example "10.0#<date>".
                        lastAccountBalance = convertBalIntoFloat + "#" + Common.getDBDateString();
                        customerInfo.setAccountBalance(lastAccountBalance);
                        DBHelper.SaveCustomerInfo(customerInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pendingTokens.size() != 0) sendMultipleTokens();
                    else {
                        common.disconnectFreedom();
                        if (isBluetoothEnabledByApp) bluetoothAdapter.disable();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Collects inbox messages containing "#vend" that are at most 31 whole days old. Bodies and
     * converted dates go into two parallel lists, so the same index refers to the same message.
     */
    public void readSMSFromInbox() {
        Cursor cur;
        Uri uri = Uri.parse("content://sms/inbox");
        cur = getContentResolver().query(uri, null, null, null, null);
        if (cur != null) {
            try {
                // The format/parse round trip truncates "now" to dateFormat's precision, and each
                // message date gets the same treatment, so ages compare like for like.
                currentDate = dateFormat.parse(dateFormat.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                while (cur.moveToNext()) {
                    long milliSecond = Long.parseLong(cur.getString(cur.getColumnIndexOrThrow("date")));
                    Date createdDate = dateFormat.parse(dateFormat.format(new Date(milliSecond)));
                    String sms = cur.getString(cur.getColumnIndexOrThrow("body"));
                    long dateDifference = currentDate.getTime() - createdDate.getTime();
                    // Whole days by integer division of milliseconds by 86400000; a message 31.9
                    // days old counts as 31 and is kept.
                    long physicalPhNo = (dateDifference / (1000 * 60 * 60 * 24));
                    if (physicalPhNo <= 31 && sms.contains("#vend")) {
                        smsMessages.add(cur.getString(cur.getColumnIndexOrThrow("body")));
                        smsDateTimes.add(common.convertJSONDateToDatetime(cur.getString(cur.getColumnIndexOrThrow("date"))));
                    }
                }
                cur.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
        }
    }
    /**
     * Moves to the next collected message and returns the comma-separated fields between "#vend"
     * and "vend#"; for example "x#vendA,B,C,D,Evend#y" gives A to E. Field 0 is the transaction
     * id, 3 the token and 4 the amount. It returns null past the end.
     */
    public String[] getSMSDetails() {
        smsIndex++;
        if (smsIndex < smsMessages.size() && smsMessages.get(smsIndex) != null)
            return smsMessages.get(smsIndex).split("#vend")[1].split("vend#")[0].split(",");
        else return null;
    }
    /**
     * Fills the rechargeInfo field, which the caller must replace with a fresh record first. The
     * amount gets 2 decimals when the multiplier has 2, otherwise 3, so "12.5" becomes "12.50" or
     * "12.500". Brackets and newlines are stripped from the token, and the record is marked
     * "Pending".
     */
    public void getAllTokens(String[] splittedString) {
        decimalDigits = common.digitsAfterDecimal(currencyMultiplier);
        if (decimalDigits == 2)
            rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(splittedString[4])));
        else
            rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(splittedString[4])));
        String tokenValue = splittedString[3]
                .replace("{", "").replace("}", "")
                .replace("[", "").replace("]", "")
                .replace("(", "").replace(")", "")
                .replace("\n", "")
                .trim();
        if (IS_DEV_MODE) {
            try {
                lineReached = logTag + " Token " + tokenValue + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rechargeInfo.setToken(Common.FormatTokenStr(tokenValue));
        rechargeInfo.setTransactionId(splittedString[0]);
        rechargeInfo.setStatus("Pending");
    }
    /**
     * Picks the bonded device whose address matches, ignoring case. If none matches, the shared
     * bluetoothDevice keeps whatever value it had before.
     */
    public void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> bonded_devices = bluetoothAdapter.getBondedDevices();
        if (bonded_devices != null && bonded_devices.size() > 0) {
            for (BluetoothDevice foundDVC : bonded_devices)
                if (foundDVC.getAddress().equalsIgnoreCase(bluetoothDeviceAddr))
                    bluetoothDevice = foundDVC;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command schedules a first cycle 3 minutes later.
        handler.postDelayed(bluetoothRepeatTask, 3 * 60 * 1000);
        return START_STICKY;  // restart the service if it is killed
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (IS_DEV_MODE) {
            try {
                lineReached = logTag + " Destroy token send service " + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logTag + " Destroy token send service " + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancels only the pending repeat cycle; worker threads already running and tasks already
        // posted to postHandler still finish.
        handler.removeCallbacks(bluetoothRepeatTask);
    }
    /**
     * Only writes log lines and prints the trace; it does not stop or restart the service itself.
     */
    public Thread.UncaughtExceptionHandler onForceCloseError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                Log.v("Service stopped", "Service  stopped after force close error ...");
                lineReached = logTag + " Token send Service stopped : Service  stopped after force close error ... " + "\n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logTag + " Token send Service stopped : Service  stopped after force close error ... " + "\n");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            try {
                Log.v("Service started", "Service  started after force close error ...");
                lineReached = logTag + " Token send Service exception : " + e.getMessage() + " \n";
                fileOperation.saveStringData(fileNames.STORE_LOG, lineReached);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
