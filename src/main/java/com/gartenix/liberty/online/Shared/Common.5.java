package com.gartenix.liberty.online.Shared;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;
import com.gartenix.liberty.online.Activity.DateTimeChangeActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import java.util.ArrayList;
import java.util.Arrays;

public class Common {

    /**
     * Token and Communication Related Functions -- Start
     */


    public boolean matchSpecificBytes(PacketInfo packetInfo, String responseString) {
        return matchSpecificBytes(packetInfo, responseString, false);
    }

    private String[] multipleToken1;

    /**
     * Splits the batch on the dashed separator line and resumes at the saved token counter. The
     * counter must be less than the number of tokens, or the index is out of bounds.
     */
    public void splitAndSendMultipleTokens(String multipleTokens, Context context) {
        fileNames = new FileNames();
        multipleToken1 = multipleTokens.split("------------------------------");
        // For a reissue, a fresh recharge record is built from the reissue entry. Otherwise the
        // pending recharge item itself is used.
        if (toDoFlag == CurrentTask.Reissue.ordinal()) {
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
        // Newlines are removed from the chosen token before it is sent.
        sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
    }

    public void showAlertDialog(String alertDialogString, Context context) {
        showAlertDialog(alertDialogString, context, null);
    }

    private String commfailToken;

    public void toastMessage(String toastString, Context context) {
        Toast.makeText(context.getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so the resume index is shared by every Common instance.
     */
    private static int tokenArrayIndex1;

    private String E5ReasonString = "";
    private static int E5ReasonCode;
    /**
     * Shows the progress dialog, then runs the whole token exchange on a background thread and
     * returns at once. The outcome is left in final_status and tokenState. completionCallback
     * dismisses the dialog when the thread ends.
     */
    public void sendSingleToken(String token, final Context context) {
        this.globalContext = context;
        // If showing the dialog throws, the error is logged and the send still goes ahead.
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
                    meterCommunication = new MeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    // Clears the shared static receive state so replies from an earlier exchange
                    // are not read as replies to this one.
                    MeterCommunication.queue = "";
                    // Only digits count toward the part count, e.g. "1234 5678 90" becomes 10
                    // characters.
                    String tokenValue = token.replace(" ", "").replace("\n", "");
                    // Integer division gives one part per 10 digits. A 20-digit token gives 2
                    // parts, and trailing digits that do not fill a whole part are never sent.
                    int packetLength = tokenValue.length() / 10;
                    final_status = ResultState.NO_RESULT;
                    MeterCommunication.brokenPipe = false;

                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    //region GFAADD data
                    for (int commLoop = 0; commLoop < 3; commLoop++) {
                        if (communicationInfo.isValidResponseReceived == true) {
                            break;
                        }
                        MeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo[] packetInfos = new PacketInfo[2];
                        packetInfos[0] = new PacketInfo();
                        // Each pattern is split into two-character bytes. checkByte holds one flag
                        // per byte, so both arrays must stay 5 long.
                        packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                        packetInfos[1] = new PacketInfo();
                        packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfos[1].checkByte = new Boolean[]{true, false, true, true, true};
                        communicationInfo = processMeterData.getValidResponse(packetInfos, true);
                        if (communicationInfo.isValidResponseReceived == true && matchSpecificBytes(packetInfos[1], communicationInfo.dataFrame)) {
                            final_status = ResultState.WAIT;
                        } else if (communicationInfo.state == ResultState.COMMS_FAIL) {
                            final_status = ResultState.COMMS_FAIL;
                        } else if (communicationInfo.isValidResponseReceived == true) {
                            // Clears whatever is left from the handshake so it is not matched
                            // against the per-part replies.
                            MeterCommunication.clearBuffer();
                            //region process GFAADD data for this loop
                            ProcessMeterData processToken = new ProcessMeterData();
                            String meterResponse = "";
                            String mainTokenPart = "";
                            int responseIndex = 0;
                            int tokenPartCounter = 0;
                            for (int loop = 0; loop < packetLength; loop++, tokenPartCounter++) {
                                // Reset for each part, so a failed part is the only thing that
                                // leaves TOKEN_NOT_SUCCESSFUL set.
                                final_status = ResultState.NO_RESULT;
                                mainTokenPart = tokenValue.substring(tokenPartCounter * 10, (tokenPartCounter * 10) + 10);

                                // Part header: "C8" followed by the number of remaining parts plus 30
                                StringBuilder tokenPartToBeSent = new StringBuilder("C8" + (packetLength - 1 - tokenPartCounter + 30));
                                // Swaps the two digits of each pair, e.g. "1234567890" becomes
                                // "2143658709".
                                for (int loop1 = 0, index = 0; loop1 < 5; loop1++, index += 2) {
                                    tokenPartToBeSent.append(mainTokenPart.substring(index + 1, index + 2));
                                    tokenPartToBeSent.append(mainTokenPart.substring(index, index + 1));
                                }
                                // The expected reply is built from the frame before the checksum
                                // byte is appended.
                                meterResponse = getExpectedResponseOfMeter(tokenPartToBeSent.toString(), responseIndex);
                                // The checksum is seeded with the value from the previous part, so
                                // each part's checksum depends on every part sent before it.
                                responseIndex = GenerateChecksumCRC16(tokenPartToBeSent.toString(), responseIndex);
                                // Only the low byte is appended, as two uppercase hex digits, e.g.
                                // 0x1A2B gives "2B".
                                tokenPartToBeSent.append((String.format("%02X", responseIndex & 0xFF)));
                                MeterCommunication.sendMessage(bluetoothSocket, tokenPartToBeSent.toString());
                                PacketInfo packetInfoSingle = new PacketInfo();
                                packetInfoSingle.dataFrame = meterResponse;
                                if (processToken.getValidResponse(new PacketInfo[]{packetInfoSingle}, false).isValidResponseReceived == false) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                            }
                            // The meter's final verdict is read only when every part was
                            // acknowledged.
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
                                        // Both patterns are tested. If both match, the later
                                        // REJECTED assignment wins.
                                        if (matchSpecificBytes(tokenPacketInfo[0], communicationInfoToken.dataFrame)) {
                                            tokenState = ResultState.ACCEPTED;

                                        }
                                        if (matchSpecificBytes(tokenPacketInfo[1], communicationInfoToken.dataFrame)) {
                                            tokenState = ResultState.REJECTED;
                                            // The reason code is the second byte of the frame,
                                            // e.g. a frame starting "E5FF" gives 0xFF.
                                            E5ReasonCode = Common.hexToDecimal(communicationInfoToken.dataFrame.substring(2, 4));
                                            // 0xFF takes the reason text from the display packets.
                                            // 0x65 to 0x72 and 0x79 are looked up in the database.
                                            // Any other code leaves E5ReasonString as it was,
                                            // since it is a field kept between calls.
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
                                // A record is written only when a verdict of ACCEPTED or REJECTED
                                // is held.
                                if (tokenState == ResultState.REJECTED) {
                                    final_status = ResultState.TOKEN_NOT_SUCCESSFUL;
                                    if (toDoFlag == CurrentTask.Reissue.ordinal()) {
                                        // Reuses the stored pending row for the reissued token
                                        // when one exists; otherwise a new record is filled from
                                        // the reissue entry.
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
                // Posted on every path, including failures, so the dialog is always dismissed on
                // the handler's thread.
                mainHandler.post(completionCallback);
            }
        }.start();
    }

    public static BluetoothSocket bluetoothSocket;

    /**
     * Bound to the looper of the thread that first loads this class. Because completionCallback
     * touches the dialog, that thread has to be the main thread.
     */
    static final Handler mainHandler = new Handler();

    final Runnable appLaunchRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    final Runnable completionCallback = new Runnable() {
        @Override
        public void run()
        {
            mProgressDlg.dismiss();
        }
    };
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    public ProgressDialog mProgressDlg;

    private int toDoFlag;

    public void sendABCToBackEnd(String abc, Context context2, int toDoFlag) {
        sendABCToBackEnd(abc, context2, toDoFlag, false, 0);
    }

    private IxriniaReissueTable reissueTable;

    public String returnReasonString(int E5Code) {
        return DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(E5Code).getRejectionReason();
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread. There are up to 3
     * attempts, and each polls every 500 ms up to 40 times (about 20 s), for about 60 s in total.
     * Returns false if the socket is not connected, or if any error is thrown before a match.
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
                        meterCommunication = new MeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                        MeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
                        MeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);
                        int Freedomloop2 = 0;

                        // Waits for this exact reply; any other response string keeps polling
                        // until the limit.
                        while (!MeterCommunication.responseString.equals("55CC0133")) {
                            Thread.sleep(500);
                            if (++Freedomloop2 >= 40) break;
                        }
                        if (MeterCommunication.responseString.equals("55CC0133")) {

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
     * Returns dataFrame unchanged when it is a recognised rejection text; otherwise it returns "".
     * A null frame is caught and also gives "".
     */
    public String returnReasonStringFromBufferValue(String dataFrame) {
        String E5ReasonCode = "";
        try {
            String lowercaseResponseString = dataFrame.toLowerCase();
            // "incorrect" and "duplicate" must match the whole frame ignoring case. The other two
            // only need to appear somewhere in it.
            if (lowercaseResponseString.equalsIgnoreCase("incorrect") || lowercaseResponseString.contains("wrong tar") || lowercaseResponseString.equalsIgnoreCase("duplicate") || lowercaseResponseString.contains("credit hi")) {
                E5ReasonCode = dataFrame;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return E5ReasonCode;
    }

    private IxriniaRechargeInfoTable rechargeInfoTableItem;

    private IxriniaRechargeInfoTable rechargeInfoTable3;

    /**
     * Token and Communication Related Functions -- End
     */


    /***************************************************************************************************/

    /**
     * Date Time Related Functions -- Start
     */

    public long returnServiceTimer(String serviceType) {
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
                // 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647, so
                // it needs a long literal.
                serviceTimer = 2592000000l;
                break;
            case "Fortnightly":
                // 14 days.
                serviceTimer = 1296000000;
                break;
            default:
                serviceTimer = 0;
        }
        return serviceTimer;
    }


    /**
     * Also replaces globalContext with the given context.
     */
    public void showTimeChangeErrorPage(Context context) {
        try {
            globalContext = context;
            Intent intent = new Intent(globalContext, DateTimeChangeActivity.class);
            // Required when starting an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Context globalContext;
    /**
     * Date Time Related Functions -- End
     */

    /***************************************************************************************************/


    private MeterCommunication meterCommunication;

    private ResultState final_status;

    private ResultState tokenState;

    FileNames fileNames;

}
