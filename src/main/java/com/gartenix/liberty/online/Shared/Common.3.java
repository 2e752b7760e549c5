package com.gartenix.liberty.online.Shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.MeterCommunication;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CommunicationInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ProcessMeterData;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    static final Handler mainHandler = new Handler();

    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothDevice bluetoothDevice = null;
    public static BluetoothSocket bluetoothSocket;

    private static boolean showDeregMsg, appSwitchedOnBluetooth;

    /* true while the location access popup is showing */
    static Boolean falseValue = Boolean.FALSE;

    private HttpURLConnection urlConnection;
    private String response, base64EncodedCredentials;
    private String commfailToken;
    /* Multiple token collection*/
    private String[] multipleToken1;
    private JSONObject jsonObject4;
    public Context globalContext;
    private static int E5ReasonCode, tokenArrayIndex1;
    private String E5ReasonString = "";
    private MeterCommunication meterCommunication;
    private ResultState tokenState, final_status;

    public ProgressDialog mProgressDlg;

    FileNames fileNames;
    IxriniaCustomerInfoTable customerInfoTable;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    FileOperation fileOperation;

    /**
     * Polls once a second and gives up after 11 sleeps, about 11 seconds. The caller must still
     * check isEnabled().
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

    public void connectDevice(final Context context) {
        this.globalContext = context;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Connection errors are only logged, and bluetoothStartRunnable is posted
                    // whether or not connect() succeeded.
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    bluetoothSocket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted to the main thread so the runnable can touch views.
                mainHandler.post(bluetoothStartRunnable);
            }
        }.start();
    }

    final Runnable bluetoothStartRunnable;

    final Runnable appLaunchRunnable;

    /*
     * send multiple for openmode
     */
    private void sendPartOfMultipleToken(final String token, final Context context) {
        this.globalContext = context;
        this.commfailToken = token;

        try {
            // The shown index is one-based, so tokenArrayIndex1 of 0 with 3 tokens shows "1 / 3".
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
                        meterCommunication = new MeterCommunication(bluetoothSocket);
                        meterCommunication.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shared receive state is reset before the channel is opened for this token.
                    MeterCommunication.queue = "";
                    String tokenDigits = token.replace(" ", "").replace("\n", "");
                    // Tokens are sent in 10-digit blocks after spaces and newlines are removed, so
                    // 20 digits give 2 parts; digits past the last full block of 10 are not sent.
                    int numberOfTokenParts = tokenDigits.length() / 10;                                                        // calculate the no. of message packets required to send the token based on the 10-digit standard of dial-in

                    final_status = ResultState.NO_RESULT;
                    MeterCommunication.brokenPipe = false;
                    int tokenPart = 0;
                    // checksum of each frame seeds the next one
                    int crcChecksum = 0;
                    CommunicationInfo commInfo = new CommunicationInfo();
                    // set only once the channel is open and the token parts can be sent
                    ProcessMeterData processMeterData = null;
                    // open channel
                    while (tokenPart < 3 && !commInfo.isValidResponseReceived) {
                        MeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);

                        // check opening channel response
                        ProcessMeterData openChannelMeterData = new ProcessMeterData();
                        PacketInfo[] openmodePacketInfos = new PacketInfo[2];
                        openmodePacketInfos[0] = new PacketInfo();
                        openmodePacketInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        // One flag per byte of the pattern above. A false entry marks a byte
                        // position the match does not require.
                        openmodePacketInfos[0].checkByte = new Boolean[]{true, true, false, true, true};
                        openmodePacketInfos[1] = new PacketInfo();
                        openmodePacketInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        openmodePacketInfos[1].checkByte = new Boolean[]{true, false, true, true, true};
                        commInfo = openChannelMeterData.getValidResponse(openmodePacketInfos, true);
                        // if valid response received
                        if (commInfo.isValidResponseReceived) {
                            // A reply matching the second pattern ends with WAIT. processMeterData
                            // stays null, so no token blocks are sent.
                            if (matchSpecificBytes(openmodePacketInfos[1], commInfo.dataFrame)) {
                                final_status = ResultState.WAIT;
                                break;
                            }
                        }

                        if (commInfo.state == ResultState.COMMS_FAIL) {
                            final_status = ResultState.COMMS_FAIL;
                        } else if (commInfo.isValidResponseReceived) {
                            MeterCommunication.clearBuffer();
                            processMeterData = new ProcessMeterData();
                            break;
                        }
                        tokenPart++;
                    }

                    // Null here means the channel never opened. final_status keeps NO_RESULT, WAIT
                    // or COMMS_FAIL from the loop above.
                    if (processMeterData != null) {
                        int i, j;
                        for (i = 0, j = numberOfTokenParts - 1; i < numberOfTokenParts; i++, j--) {
                            String frame;
                            final_status = ResultState.NO_RESULT;
                            String tokenBlock = tokenDigits.substring(i * 10, (i * 10) + 10);
                            // The header counts down to "C830" for the last block: with 2 parts
                            // the frames start "C831" and then "C830".
                            frame = "C8" + (30 + j); // 30 + number of token parts still to send after this one
                            int k = 0;
                            // The digits of each pair are swapped before sending, so block
                            // "1234567890" goes out as "2143658709".
                            while (k < 5) {
                                frame += tokenBlock.substring(k * 2 + 1, (k * 2) + 2);
                                frame += tokenBlock.substring(k * 2, (k * 2) + 1);
                                k++;
                            }

                            // The expected reply is built from the frame and the previous
                            // checksum, so this must run before crcChecksum is updated below.
                            String responseFrame = getExpectedResponseOfMeter(frame, crcChecksum);

                            // The checksum chains across blocks, with each frame seeded by the
                            // previous frame's value. Only its low byte is appended, as two hex
                            // digits.
                            crcChecksum = GenerateChecksumCRC16(frame, crcChecksum);
                            frame += String.format("%02X", crcChecksum & 0xFF);


                            MeterCommunication.sendMessage(bluetoothSocket, frame);

                            PacketInfo packetInfo = new PacketInfo();
                            packetInfo.dataFrame = responseFrame;

                            PacketInfo[] packetInfos2 = new PacketInfo[]{packetInfo};
                            CommunicationInfo response = processMeterData.getValidResponse(packetInfos2, false);
                            // if valid response received
                            if (!response.isValidResponseReceived)
                                final_status = ResultState.TOKEN_NOT_SUCCESSFUL;

                            // Stops at the first block the meter does not answer as expected.
                            // Later blocks are not sent.
                            if (final_status == ResultState.TOKEN_NOT_SUCCESSFUL)
                                break;
                        }

                        if (final_status != ResultState.TOKEN_NOT_SUCCESSFUL) {
                            try {
                                // check token accepted / rejected response
                                PacketInfo[] packetInfos = new PacketInfo[2];
                                packetInfos[0] = new PacketInfo();
                                packetInfos[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                packetInfos[0].checkByte = new Boolean[]{true, true, false, true, true};

                                packetInfos[1] = new PacketInfo();
                                packetInfos[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                packetInfos[1].checkByte = new Boolean[]{true, false, false, true, true};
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


                                        // The reason code is the second byte of the reply frame,
                                        // for example "E56F..." gives 0x6F = 111.
                                        E5ReasonCode = hexToDecimal(commResponse.dataFrame.substring(2, 4));
                                        // Code 255 takes its text from the display packet. Codes
                                        // 101 to 114 and 121 have fixed texts. Any other code
                                        // leaves E5ReasonString as it was.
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
                            // The final result comes from tokenState, so an accepted or rejected
                            // reply overrides the status set inside the try.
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
                // Posted on every path, including after an exception, so the callback must handle
                // any final_status value.
                mainHandler.post(sendMultipleResultCallback);
            }
        }.start();
    }

    private final Runnable sendMultipleResultCallback;

    public static void showLocationAccessPopup(final Context context, Activity activity,
                                               ArrayList<BluetoothDevice> pairedArray) {
        // Keeps a second popup from stacking on one already showing. It is set after show() and
        // cleared by either button.
        if (!falseValue) {
            boolean gps_enabled = false;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // If the provider check throws, gps_enabled stays false and the popup may still
                // show.
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }
            try {
                if (pairedArray != null) {
                    // Asks for location only when no devices are paired and GPS is off. A null
                    // list shows nothing.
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

    public void deregisterApp(Context context, boolean isShowDeReg) {
        this.globalContext = context;
        showDeregMsg = isShowDeReg;

        try {
            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.deregistring));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
            // Only JSONException is caught here. Any other error from the dialog or the database
            // model stops the method before the request thread starts.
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

                    // A non-200 reply reads the error stream, so the server's error body is still
                    // collected into response.
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }

                    BufferedReader br =
                            new BufferedReader(
                                    new InputStreamReader(inputStream, "UTF-8"));

                    String line;

                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, appended to whatever response
                        // already holds.
                        response = String.format("%s%s", response, line);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted whether or not the request succeeded.
                mainHandler.post(deregisterResults);
            }
        }.start();
    }

    private final Runnable deregisterResults;

    // disconnect bluetooth
    public void disconnectFreedom() {
        try {
            Thread.sleep(2000);
            // The disconnect command is written while the socket is still open, before the streams
            // and socket are closed.
            MeterCommunication.sendMessage(bluetoothSocket, "55BB0243");
            InputStream inputStream = bluetoothSocket.getInputStream();
            OutputStream outputStream = bluetoothSocket.getOutputStream();
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            // Bluetooth is turned off only when the app was the one that switched it on.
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

        Calendar calendar = Calendar.getInstance();
        // "/Date(1500000000000)/" becomes 1500000000000 ms. A value with an offset, such as
        // "/Date(1500000000000+0530)/", throws NumberFormatException.
        calendar.setTimeInMillis(Long.valueOf(dateString.replace("/Date(", "")
                .replace(")/", "")));
        dateString = getDBDateString(calendar.getTime());

        return dateString;
    }

    // reverse String
    public static String reverseString(String s) {
        // Reversal is per UTF-8 byte, not per character: "abc" becomes "cba".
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

        // Reached only if decoding throws.
        return "";
    }

    // get count of digits after decimal
    public int digitsAfterDecimal(String num1) {

        char[] aCharacters = num1.toCharArray();

        int count = 0;

        // Counts every '0' in the string, wherever it is: "0.001" gives 3 and "100" gives 2.
        for (char aCharacter : aCharacters) {
            if (aCharacter == '0')
                count++;
        }
        return count;
    }

    public static String titleCase(String s) {

        // Runs of spaces give empty parts, and each adds a single space.
        String[] arr = s.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String anArr : arr) {
            if (anArr == null || anArr.isEmpty()) {
                sb.append(" ");
                continue;
            }
            // Every word gets a trailing space, so "hello WORLD" returns "Hello World ".
            sb.append(anArr.substring(0, 1).toUpperCase())
                    .append(anArr.substring(1).toLowerCase()).append(" ");
        }
        return sb.toString();
    }

}
