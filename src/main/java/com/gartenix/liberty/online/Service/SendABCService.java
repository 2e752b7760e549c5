/*
 * Runs as a started Android service that, on a repeating timer, uploads pending meter reading
 * codes to a backend over HTTP and reads new codes for the current month from a paired meter over
 * Bluetooth. Each cycle of abcServiceRepeatTask loads the customer, settings and pairing records,
 * decrypts the credentials, starts sending the first pending code (each successful reply sends the
 * next), and then calls ConnectAndGetABC. The reading path finds the bonded device, connects on a
 * worker thread, and then chains bluetoothCheckTask, getABC and finishTask on the main thread; a
 * type 1 read is followed by a type 0 read through callbackGetMainABC. Worker threads write their
 * results into fields or final locals and then post a task through mainHandler, and that task
 * reads them on the main thread.
 */
package com.gartenix.liberty.online.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.CommunicationInfo;
import com.ixrinia.liberty.online.communication.bluetooth.PacketInfo;
import com.ixrinia.liberty.online.communication.bluetooth.ProcessMeterData;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every start command runs one cycle at once, and each cycle posts the next one, so the service
 * keeps working for as long as it lives.
 */
public class SendABCService extends Service {

    /**
     * requestJson is replaced on every send, and responseJson holds the parsed reply of the upload
     * being handled.
     */
    JSONObject requestJson, responseJson;
    Thread worker;
    final String logPrefix = "ABC_SERVICE : ";
    /**
     * A Handler built without a Looper binds to the looper of the thread that initializes the
     * class. Services are created on the main thread, so the tasks posted here run there.
     */
    static final Handler mainHandler = new Handler();
    Common common;
    FileOperation fileOperation;
    HttpURLConnection connection;
    /**
     * These hold the month-year strings of the stored codes of each type. ConnectAndGetABC
     * rebuilds them, and they are compared with currentMonth to decide which reads are still
     * needed.
     */
    ArrayList<String>monthsOfType0 = new ArrayList<String>();
    ArrayList<String>monthsOfType1 = new ArrayList<String>();
    //IxriniaDB
    IxriniaCustomerInfoTable customerInfo;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaSettingsTable settings;
    IxriniaMeterReadingCodeTable meterReadingCode;
    Encryption encryption;
    int appVersion;

    /**
     * currentCodes is the backlog of codes with status 0, which are not yet accepted by the
     * backend. codesOfType0 and codesOfType1 are all stored codes of each type, used for the
     * duplicate check in finishTask.
     */
    List<IxriniaMeterReadingCodeTable>currentCodes;
    List<IxriniaMeterReadingCodeTable>codesOfType0;
    List<IxriniaMeterReadingCodeTable>codesOfType1;
    /**
     * responseBody, token and connection are filled by the main-thread handoff in sendABCToBackEnd
     * just before handleResponseTask reads them.
     */
    String responseBody = "";
    String connectionNo = "", appId = "", serverUrl = "", token = "", mobileNumber = "", password = "", authHeader;
    String currentMonth = "", placeholderNumberMbile1 = "", placeholderNumberMbile2 = "";
    String deviceAddress = "";

    /**
     * bluetoothEnabledByUs lets every exit path switch the adapter off only when this service
     * switched it on.
     */
    boolean placeholderFlag = false, placeholderToggle = false, bluetoothEnabledByUs = false;
    String finalAbcCode = "";
    /**
     * Matches a string made of one or more '0' characters and nothing else, such as "0000000000".
     */
    String zeroOnlyPattern = "^[0]+$";
    String logMessage = "";
    private final int NO_RESULT = 0;
    private final int SUPPORTED = 1;
    private final int NOT_SUPPORTED = 2;

    // save current reading code number
    int codeIndex = 0;
    // 86400000 ms, the default Daily interval (Constants.ABC_SERVICE_TIMER), until a cycle reads
    // the saved interval.
    long repeatDelay = 86400000;
    /**
     * Drives the repeating cycle. It is created with the service on the main thread, so each cycle
     * runs on the main looper.
     */
    Handler repeatHandler = new Handler();
    FileNames fileNames = new FileNames();
    /**
     * Records which code type the running read fetches. finishTask and callbackGetMainABC read it
     * after the worker ends.
     */
    boolean useTypeZero = true;
    /**
     * True only for backlog sends, so that only they advance currentCodes on success.
     */
    boolean resendFlag = true;
    /**
     * Set during a type 1 read once a packet passes the checksum check, and used to record whether
     * the meter supports that code type.
     */
    private boolean auxABCSupported = false;
    /**
     * Collects the data bytes of each accepted packet for the current read attempt, as hex text.
     */
    String accumulatedResponse = "";

    /**
     * One service cycle. It uploads the backlog, reads new codes when needed, and then reschedules
     * itself in finally.
     */
    private final Runnable abcServiceRepeatTask = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                // When the device clock is not set automatically, the whole cycle is skipped, but
                // finally still reschedules it.
                if (Common.isTimeAutomatic(SendABCService.this)) {
                    encryption = new Encryption();
                    customerInfo = DBHelper.GetDBCostumerModel();
                    settings = DBHelper.GetSettingsModel();
                    pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                    common = new Common(SendABCService.this);
                    fileOperation = new FileOperation(SendABCService.this);

                    // The saved timer setting is turned into milliseconds by
                    // common.returnServiceTimer. Zero stops the loop in finally.
                    String serviceTimer = settings.getAbcServiceTimer();
                    repeatDelay = common.returnServiceTimer(serviceTimer);

                    if (Constants.IS_DEV_MODE) {
                        // Dev mode overrides the saved interval with one minute so that cycles can
                        // be observed quickly.
                        repeatDelay = (long) 60000;
                        //Service Time
                        try {
                            logMessage = logPrefix + "abcServiceTimer " + repeatDelay + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Credentials are decrypted and the backlog is sent only when a connection
                    // number is stored. ConnectAndGetABC still runs after this block either way.
                    if (customerInfo.getConnectionNumber() != null) {

                        connectionNo = encryption.decrypt(customerInfo.getConnectionNumber());
                        appId = encryption.decrypt(customerInfo.getAppId());
                        // A non-numeric app version throws here. The outer catch then skips the
                        // rest of the cycle, including ConnectAndGetABC.
                        appVersion = Integer.parseInt(customerInfo.getAppVersion());
                        mobileNumber = encryption.decrypt(customerInfo.getUserMobileNumber());
                        password = encryption.decrypt(customerInfo.getPassword());
                        serverUrl = encryption.decrypt(customerInfo.getServerURL());
                        // HTTP Basic credentials are Base64 of "mobile:password" in UTF-8, and
                        // NO_WRAP keeps the header free of a newline. For example, "a:b" becomes
                        // "Basic YTpi".
                        authHeader = "Basic " + Base64.encodeToString((mobileNumber + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);

                        // Status 0 marks a code saved by finishTask but not yet accepted.
                        // handleResponseTask sets status 1 on success.
                        currentCodes = DBHelper.GetMeterReadingCodeModelByStatus(0);

                        // codeIndex stays 0, so the head of currentCodes is always the code in
                        // flight.
                        codeIndex = 0;

                        // Only the first pending code is sent here. handleResponseTask sends each
                        // following one after the previous send succeeds.
                        if (!currentCodes.isEmpty()) {
                            try {
                                IxriniaMeterReadingCodeTable meterReadingCodeTable = currentCodes.get(codeIndex);

                                boolean isNetworkAvailable = common.isNetworkAvailable(SendABCService.this);
                                // Uploads need a network, and they are turned off when the
                                // customer's feature flag is "0".
                                if (isNetworkAvailable && !customerInfo.getFeatureFlag().equals(("0"))) {
                                    if (Constants.IS_DEV_MODE) {
                                        try {
                                            logMessage = logPrefix + " Meter reading ABC token : " + meterReadingCodeTable.getAbcToken() + " will be send to backend for customer K.NO. : " + customerInfo.getConnectionNumber() + " \n";
                                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // true marks a backlog send, so a successful reply removes the
                                    // code from currentCodes and sends the next.
                                    sendABCToBackEnd(meterReadingCodeTable.getAbcToken(), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The Bluetooth read starts right away. The upload runs on its own thread, so
                    // both can be in progress at once.
                    ConnectAndGetABC();
                }
            } catch (Exception e) {
                try {
                    logMessage = logPrefix + "exception " + e.getMessage() + "\n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            } finally {
                try {
                    logMessage = logPrefix + "Again ABC service timer set \n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduling is in finally, so an exception, or a skipped cycle when time is not
                // automatic, does not end the loop. A "Never" timer (0) ends it.
                if (repeatDelay > 0) {
                    // postDelayed places the next run on the main looper after repeatDelay
                    // milliseconds.
                    repeatHandler.postDelayed(this, repeatDelay);
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            logMessage = logPrefix + "Destroy ABC service \n";
            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the pending next cycle. Worker threads that have already started are not
        // stopped.
        repeatHandler.removeCallbacks(abcServiceRepeatTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first cycle runs synchronously on the main thread. START_STICKY asks the system to
        // restart the service if its process is killed.
        abcServiceRepeatTask.run();
        return START_STICKY;
    }

    /*---THREAD TO SEND Last GENERATED ABC TO BACKEND---*/
    public void sendABCToBackEnd(final String token, final boolean abcStatus) {
        // Each request keeps its own body, connection and reply, so uploads in flight together
        // do not mix.
        requestJson = new JSONObject();
        try {
            // The body names the connection, the code token and the app identity. The RequestID,
            // OperationType and DeviceType values are fixed.
            requestJson.put("ConnectionNo", connectionNo);
            requestJson.put("Token", token);
            requestJson.put("RequestID", 1);
            requestJson.put("OperationType", 1);
            requestJson.put("AppId", appId);
            requestJson.put("AppVersion", appVersion);
            requestJson.put("DeviceType", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (Constants.IS_DEV_MODE) {
            try {
                logMessage = logPrefix + " JSON data : " + requestJson.toString() + " send to backend \n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The reference is captured now, because a later call replaces requestJson before this
        // thread might use it.
        final JSONObject request = requestJson;
        worker = new Thread() {
            public void run() {
                InputStream responseStream = null;
                HttpURLConnection connection = null;
                String responseBody = "";
                try {
                    try {

                        // Sends a POST to serverUrl + "/ABCTransaction" with the Basic header and
                        // the JSON body, through Common.makeRequest.
                        connection = (HttpURLConnection) Common.makeRequest("POST",
                                serverUrl + "/ABCTransaction",
                                authHeader,
                                "application/json",
                                request);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If makeRequest threw, connection is null. The call below then fails into
                    // the outer catch and the response task still runs.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // A non-200 reply is read from the error stream, so its body still reaches
                        // the handler, but its ReturnCode is unlikely to be "0".
                        responseStream = connection.getInputStream();
                    } else {
                        responseStream = connection.getErrorStream();
                    }

                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    String responseLine = "";
                    while ((responseLine = responseStreamReader.readLine()) != null) {
                        // Lines are joined without separators.
                        responseBody = responseBody + responseLine;
                    }
                    responseStreamReader.close();

                    if (responseStream != null){
                        responseStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finals let the main-thread task see this request's connection and body. An empty
                // body means that no reply was read.
                final HttpURLConnection sentConnection = connection;
                final String receivedBody = responseBody;
                // The result is handed to the main thread, so handleResponseTask and the fields it
                // reads are only touched there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // handleResponseTask reads this request's token, flag, reply and
                        // connection from the fields, set here on the main thread just before it
                        // runs.
                        SendABCService.this.token = token;
                        SendABCService.this.resendFlag = abcStatus;
                        SendABCService.this.responseBody = receivedBody;
                        SendABCService.this.connection = sentConnection;
                        handleResponseTask.run();
                    }
                });
            }

        };
        worker.start();
    }

    /*---ON RESPONSE---*/
    final Runnable handleResponseTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If the body fails to parse, the empty object stays in place. optString then
                // returns "", and nothing is marked as sent.
                responseJson = new JSONObject();
                try {
                    responseJson = new JSONObject(responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String returnCode = responseJson.optString("ReturnCode");

                // ReturnCode "0" is the only reply treated as success. Any other value leaves the
                // code pending for a later cycle.
                if (returnCode.equals("0")) {
                    // The stored record is found again by its token, marked as synced with status
                    // 1, and saved.
                    meterReadingCode = DBHelper.GetMeterReadingCodeModelByABCCode(token);
                    meterReadingCode.setReason(getString(R.string.abcSync));
                    meterReadingCode.setStatus(1);  // Code is send
                    DBHelper.SaveMeterReadingCodeInfo(meterReadingCode);
                    // Only a send of the pending list's head moves the list on; a newly read code
                    // is not in it.
                    try {
                        if (resendFlag && currentCodes != null) {
                            // For example, a backlog of [A, B, C] becomes [B, C] once A succeeds,
                            // and B is sent next. A failed send stops the chain until the next
                            // cycle.
                            currentCodes.remove(codeIndex); // Code is send
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (resendFlag && currentCodes != null && currentCodes.size() != 0) {
                        IxriniaMeterReadingCodeTable nextCode = currentCodes.get(codeIndex);
                        if (nextCode != null) {
                            sendABCToBackEnd(nextCode.getAbcToken(), resendFlag);
                        }
                    }
                }

                // A failed request leaves connection null, and the exception is caught below.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void ConnectAndGetABC() {

        // The lists are rebuilt from the database each time, so codes saved during earlier reads
        // are counted.
        monthsOfType0.clear();
        monthsOfType1.clear();
        codesOfType0 = DBHelper.GetMeterReadingCodeModelByCodeType(0);
        codesOfType1 = DBHelper.GetMeterReadingCodeModelByCodeType(1);

        for (int m = 0; m < codesOfType0.size(); m++) {
            IxriniaMeterReadingCodeTable meterReadingCodeTable = codesOfType0.get(m);
            // Stored months are converted to the same form as Common.getABCDBDateString so that
            // contains() can match them.
            monthsOfType0.add(Common.retriveMonthYearFromABCMonth(meterReadingCodeTable.getMonth()));
        }
        for (int m = 0; m < codesOfType1.size(); m++) {
            IxriniaMeterReadingCodeTable meterReadingCodeTable = codesOfType1.get(m);
            monthsOfType1.add(Common.retriveMonthYearFromABCMonth(meterReadingCodeTable.getMonth()));
        }
        // currentMonth is also read later by bluetoothCheckTask, callbackGetMainABC and
        // finishTask.
        currentMonth = Common.getABCDBDateString();
        // A read is skipped only when this month's type 0 code exists and the type 1 code exists
        // or is not supported (isDGSupport 2). For example, with type 0 stored, isDGSupport 1 and
        // no type 1 code, the read goes ahead.
        if (!(monthsOfType0.contains(currentMonth) && ((customerInfo.getIsDGSupport() == 2) || monthsOfType1.contains(currentMonth)))) {
            // check codes for current month if exist then stop else get ABC
            Common.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // The adapter is switched on only if it is off and the setting allows it. The flag,
            // cleared each cycle, ensures only an adapter turned on here is turned off later.
            bluetoothEnabledByUs = false;
            if (Common.bluetoothAdapter != null && !Common.bluetoothAdapter.isEnabled() && (settings.getAutoBluetoothState().equals("On"))) {
                bluetoothEnabledByUs = true;
                // enable() only starts switching on, so the sleep gives the adapter time to come
                // up. It blocks the calling thread, which is the main thread in the cycle.
                Common.bluetoothAdapter.enable();

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            if (Constants.IS_DEV_MODE) {
                try {
                    logMessage = logPrefix + " Get ABC token for month : " + currentMonth + " \n";
                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a pairing record there is no device to read, so an adapter that was switched
            // on here is switched off again.
            if (pairConnectInfo != null) {
                deviceAddress = pairConnectInfo.getBluetoothDeviceAddress();
                // getBluetoothDeviceFromAddress must run first, because connectDevice uses
                // Common.bluetoothDevice.
                getBluetoothDeviceFromAddress();
                connectDevice();

            } else if (bluetoothEnabledByUs && Common.bluetoothAdapter != null) {
                Common.bluetoothAdapter.disable();
            }

        }
    }

    /*---CREATE BLUETOOTH DEVICE OBJECT FROM DEVICE ADDRESS---*/
    public void getBluetoothDeviceFromAddress() {
        // Only bonded devices are searched, and the address match ignores case. When nothing
        // matches, Common.bluetoothDevice keeps its earlier value.
        Set<BluetoothDevice> bondedDevices = Common.bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equalsIgnoreCase(deviceAddress)) {
                    Common.bluetoothDevice = device;
                }
            }
        }
    }

    /*---CONNECT BLUETOOTH DEVICE---*/
    public void connectDevice() {
        worker = new Thread() {
            public void run() {

                try {
                    // Opens an RFCOMM socket to the service record Constants.CONNECTION_UUID.
                    // connect() blocks, which is why it runs on a worker thread. A null device
                    // fails into the generic catch.
                    Common.bluetoothSocket = Common.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                    Common.bluetoothSocket.connect();
                } catch (IOException connectException) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            logMessage = logPrefix + " exception " + connectException.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("BLUETOOTH_CLIENT", connectException.getMessage());
                } catch (Exception ex) {
                    if (Constants.IS_DEV_MODE) {
                        try {
                            logMessage = logPrefix + " exception " + ex.getMessage() + "\n";
                            fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ex.printStackTrace();
                }

                // The check task is always posted. It decides between reading, closing and
                // switching the adapter off by looking at whether the socket is connected.
                mainHandler.post(bluetoothCheckTask);
            }
        };

        worker.start();

    }


    final Runnable bluetoothCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A socket that never connected leads to the adapter being switched off below, or
                // to a caught exception if no socket was created.
                if (Common.bluetoothSocket.isConnected()) {
                    // Reading goes ahead only when the meter enters transparent mode. Otherwise
                    // both streams and the socket are closed.
                    if (common.sendFreedomInTransparentMode()) {
                        LegacyMeterCommunication.mBrokenPipe = false;
                        try {
                            // Unless type 1 codes are known to be unsupported, a missing type 1
                            // code is read first, and the type 0 read follows through finishTask.
                            // For example, isDGSupport 0 with neither code stored starts
                            // getABC(false).
                            if (customerInfo != null && (customerInfo.getIsDGSupport() != 2)) {
                                if (!monthsOfType1.contains(currentMonth)) {
                                    getABC(false);
                                } else if (!monthsOfType0.contains(currentMonth)) {
                                    getABC(true);
                                }
                            } else if (!monthsOfType0.contains(currentMonth)) {
                                getABC(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            InputStream mmInStream = Common.bluetoothSocket.getInputStream();
                            OutputStream mmOutStream = Common.bluetoothSocket.getOutputStream();
                            if (mmInStream != null) {
                                mmInStream.close();
                            }
                            if (mmOutStream != null) {
                                mmOutStream.close();
                            }
                            if (Common.bluetoothSocket != null) {
                                Common.bluetoothSocket.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The meter is not connected, so the adapter goes back to its earlier state
                    // when this service turned it on.
                    if (bluetoothEnabledByUs) {
                        Common.bluetoothAdapter.disable();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /********     Service to get ABC        ************/
    public void getABC(final boolean useTypeZero) {
        // The type is kept in a field because finishTask runs after the worker has ended and needs
        // to know what was read.
        this.useTypeZero = useTypeZero;
        finalAbcCode = "";
        auxABCSupported = false;
        // clearing variables
        accumulatedResponse = "";
        // The shared state of LegacyMeterCommunication is reset, so leftovers of an earlier
        // exchange do not mix into this read.
        LegacyMeterCommunication.mBrokenPipe = false;
        LegacyMeterCommunication.mQueue = "";
        LegacyMeterCommunication.mResponseString = "";

        worker = new Thread() {
            public void run() {
                try {
                    LegacyMeterCommunication.clearBuffer();
                    String msgToSend;
                    String expectedDataLength;
                    // The request message and the expected data frame differ by code type.
                    if (useTypeZero) {
                        msgToSend = "E5FF40CD0D";
                        expectedDataLength = "C84";
                    } else {
                        msgToSend = "E5FF80CD0D";
                        expectedDataLength = "C88";
                    }
                    CommunicationInfo info;
                    PacketInfo packetInfo;
                    ProcessMeterData processMeterData;
                    String e5;
                    int packetSequence = 1;
                    int numberOfPacket = -1;
                    int packetsProcessed = 0;
                    int count = 0;
                    int calculatedChecksum = 0x0000;


                    info = new CommunicationInfo();

                    // An attempt repeats the request until a valid response arrives, until three
                    // attempts have counted, or until every announced packet has been accepted.
                    // numberOfPacket starts at -1, so the first attempt always runs.
                    while (!(count >= 3 || info.isValidResponseReceived) && numberOfPacket != packetsProcessed) {

                        accumulatedResponse = "";
                        LegacyMeterCommunication.sendMessage(Common.bluetoothSocket, msgToSend, 200);
                        processMeterData = new ProcessMeterData();
                        packetInfo = new PacketInfo();
                        packetInfo.dataFrame = expectedDataLength;
                        // Each attempt restarts the sequence, the checksum and the packet count,
                        // so a partial earlier attempt leaves no trace.
                        packetSequence = 1;
                        calculatedChecksum = 0x0000;
                        packetsProcessed = 0;
                        do {

                            // Waits for a response from the meter that matches the expected frame
                            // described by packetInfo.
                            info = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);

                            if (info.isValidResponseReceived) {
                                // The CRC16 runs over the first 14 hex characters, or 7 bytes, of
                                // each frame. It carries over from packet to packet through
                                // calculatedChecksum.
                                calculatedChecksum = Common.GenerateChecksumCRC16(info.dataFrame.substring(0, 14), calculatedChecksum);

                                // For example, a checksum of 0x3A7 is formatted as "03A7".
                                String expectedCheckSum = String.format("%04X", calculatedChecksum & 0xffff); //Converting to HEX and prefixing with 0's
                                // Only the low byte, characters 2 to 4 (such as "A7" in "03A7"),
                                // is compared with characters 14 to 16 of the frame. A mismatch
                                // drops the packet without acknowledging it.
                                if (expectedCheckSum.substring(2, 4).equals(info.dataFrame.substring(14, 16))) {

                                    // Each accepted packet is acknowledged with a packet built
                                    // from the running checksum, after the receive buffer is
                                    // cleared.
                                    e5 = JSFProtocol.generateE5Packet(expectedCheckSum);
                                    // Characters 4 to 14, five data bytes, are kept from each
                                    // packet, and their hex text is appended in arrival order.
                                    accumulatedResponse = String.format("%s%s", accumulatedResponse, info.dataFrame.substring(4, 14));  //Removing packet info
                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(Common.bluetoothSocket, e5, 200);
                                    packetsProcessed++;


                                    // Any packet accepted during a type 1 read shows that the
                                    // meter supports that type.
                                    if (packetSequence != 0 && !useTypeZero) {
                                        auxABCSupported = true;
                                    }
                                    // The first accepted packet reports how many follow. For
                                    // example, 3 remaining gives numberOfPacket 4, and the read is
                                    // complete once packetsProcessed reaches 4.
                                    if (packetSequence != 0) {
                                        packetSequence = 0;
                                        numberOfPacket = info.numberOfPacketRemaining + 1;
                                    }
                                }

                            }
                            // A response reporting no remaining packets ends the attempt and
                            // counts it toward the limit of three.
                            if (info.numberOfPacketRemaining <= 0) {
                                count += 1;
                                break;
                            }


                        } while (true);
                    }

                    //To handle the all 0 ABC codes
                    if (numberOfPacket == packetsProcessed) {
                        if (accumulatedResponse.trim().matches(zeroOnlyPattern)) {
                            finalAbcCode = "No ABC generated for this month.";
                        } else {
                            // The collected hex passes through Common.ReverseByteWise to form the
                            // stored code.
                            finalAbcCode = Common.ReverseByteWise(accumulatedResponse);
                        }
                    } else {
                        finalAbcCode = "No ABC generated for this month.";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // After a type 1 read, an unknown support state (0) becomes 1 when a packet was
                // accepted and 2 otherwise. Cycles after a 2 stop asking for type 1 codes.
                if (!useTypeZero) {
                    IxriniaCustomerInfoTable customerInfoTable = DBHelper.GetDBCostumerModel();
                    int isDGSupport = customerInfoTable.getIsDGSupport();
                    if (isDGSupport == 0) {
                        customerInfoTable.setIsDGSupport(!auxABCSupported ? 2 : 1);
                        DBHelper.SaveCustomerInfo(customerInfoTable);
                    }
                }
                // finishTask runs on the main thread whether the read succeeded, failed or threw.
                mainHandler.post(finishTask);
            }
        };
        worker.start();
    }

    private void callbackGetMainABC() {
        try {
            // Runs only after a type 1 read when this month's type 0 code is still missing. The
            // meter must enter transparent mode again before the type 0 read.
            if (!useTypeZero && (monthsOfType0 != null) && !monthsOfType0.contains(currentMonth)) {
                if (common.sendFreedomInTransparentMode()) {
                    getABC(true);
                } else if (bluetoothEnabledByUs) {
                    Common.bluetoothAdapter.disable();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A broken pipe means the link failed, so the streams and socket are closed and
                // nothing read is stored.
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {
                        InputStream mmInStream = Common.bluetoothSocket.getInputStream();
                        OutputStream mmOutStream = Common.bluetoothSocket.getOutputStream();
                        if (mmInStream != null) {
                            mmInStream.close();
                        }
                        if (mmOutStream != null) {
                            mmOutStream.close();
                        }
                        if (Common.bluetoothSocket != null) {
                            Common.bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The meter session is ended after a type 0 read, or after a type 1 read when
                    // this month's type 0 code exists; otherwise a type 0 read follows through
                    // callbackGetMainABC, and the adapter stays on for that read too.
                    if (useTypeZero || monthsOfType0.contains(currentMonth)) {
                        // The meter session and the adapter are kept after a type 1 read while a
                        // type 0 read is still to follow.
                        common.disconnectFreedom();
                    }
                    if (bluetoothEnabledByUs && (useTypeZero || monthsOfType0.contains(currentMonth))) {
                        Common.bluetoothAdapter.disable();
                    }
                    // Empty text and the "No ABC generated" message both mean there is no code to
                    // store.
                    if (!(finalAbcCode.equals("") || finalAbcCode.equals("No ABC generated for this month."))) {
                        meterReadingCode = new IxriniaMeterReadingCodeTable();
                        // The new code is compared with the stored codes of its own type.
                        List<IxriniaMeterReadingCodeTable> storedCodes = useTypeZero ? codesOfType0 : codesOfType1;
                        if (storedCodes.isEmpty()) {
                            meterReadingCode.setAbcToken(finalAbcCode);
                            // The month stored with the code comes from
                            // Common.abc_getDBDateString, and ConnectAndGetABC later compares
                            // against it.
                            meterReadingCode.setMonth(Common.abc_getDBDateString());
                            meterReadingCode.setReason(getString(R.string.abcNotSync));
                            // Status 0 puts the new code in the pending backlog that later cycles
                            // upload.
                            meterReadingCode.setStatus(0);
                            if (useTypeZero) {
                                meterReadingCode.setCodeType(0);
                            } else {
                                meterReadingCode.setCodeType(1);
                            }
                            DBHelper.SaveMeterReadingCodeInfo(meterReadingCode);
                        } else {
                            // A code already stored is not saved again.
                            boolean alreadyStored = false;
                            // The duplicate check compares tokens exactly against every stored
                            // code of the same type.
                            for (int z = 0; z < storedCodes.size(); z++) {
                                String abcCode = storedCodes.get(z).getAbcToken();
                                if (abcCode.equals(finalAbcCode)) {
                                    alreadyStored = true;
                                }
                            }
                            if (!alreadyStored) {
                                meterReadingCode.setAbcToken(finalAbcCode);
                                meterReadingCode.setMonth(Common.abc_getDBDateString());
                                meterReadingCode.setReason(getString(R.string.abcNotSync));
                                meterReadingCode.setStatus(0);
                                if (useTypeZero) {
                                    meterReadingCode.setCodeType(0);
                                } else {
                                    meterReadingCode.setCodeType(1);
                                }
                                DBHelper.SaveMeterReadingCodeInfo(meterReadingCode);
                            }
                        }

                        // An upload is tried even when the code was already stored, provided the
                        // network is up and the feature flag is not "0".
                        boolean isNetworkAvailable = common.isNetworkAvailable(SendABCService.this);
                        //Update for Pending List
                        if (isNetworkAvailable && !customerInfo.getFeatureFlag().equals(("0"))
                                && !(finalAbcCode.equals("") || finalAbcCode.equals("No ABC generated for this month."))) {
                            if (Constants.IS_DEV_MODE) {
                                try {
                                    logMessage = logPrefix + " finalABCCode : " + finalAbcCode + " will send to backend server \n";
                                    fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // false marks this as a new code, so a successful reply updates its
                            // status without touching currentCodes.
                            sendABCToBackEnd(finalAbcCode, false);
                        }
                    }
                }
                // After a type 1 read, control passes to callbackGetMainABC, which may start the
                // type 0 read.
                if (!useTypeZero) {
                    callbackGetMainABC();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /*    ------Uncaught exception handler----------  */
    public Thread.UncaughtExceptionHandler onForceCloseError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {
            // Writes the stop message and the exception text to the stored log. Each write is
            // guarded, so a logging failure does not hide the other.
            try {
                Log.v("Service stopped", "Service  stopped after force close error ...");
                logMessage = logPrefix + "ABC Service stopped : Service  stopped after force close error ... \n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logPrefix + "ABC Service stopped : Service  stopped after force close error ... \n");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ex.printStackTrace();

            try {
                logMessage = logPrefix + "ABC Service exception : " + ex.getMessage() + " \n";
                fileOperation.saveStringData(fileNames.STORE_LOG, logMessage);
                Log.v("Service started", "Service  started after force close error ...");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
