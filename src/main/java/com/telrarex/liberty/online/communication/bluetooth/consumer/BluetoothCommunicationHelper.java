package com.telrarex.liberty.online.communication.bluetooth.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.FileOperation;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.communication.bluetooth.CommunicationInfo;
import com.telrarex.liberty.online.communication.bluetooth.JSFProtocol;
import com.telrarex.liberty.online.communication.bluetooth.PacketInfo;
import com.telrarex.liberty.online.communication.bluetooth.ProcessMeterData;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenRejectionReasonTable;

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

import timber.log.Timber;

/**
 * Instances keep per-task state, but the adapter, device, socket, handler, multi-token index and
 * reason code are static and so shared by all instances.
 */
@SuppressWarnings("unused")
public class BluetoothCommunicationHelper {

    private static final String TAG = "Common : ";
    /**
     * Default adapter, refreshed by makeConnection and doCommonOnBluetooth; the enable, disable
     * and wait helpers all poll it, so it has to be set before they run.
     */
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * Device the socket is opened to; set by getBluetoothDeviceFromAddress and kept from the
     * previous session when no bonded address matches.
     */
    public static BluetoothDevice bluetoothDevice;
    /**
     * Socket shared by every exchange; connectDevice replaces it only when initBle is true,
     * otherwise the socket from an earlier session is reused. Result runnables close its streams
     * and the socket itself on a broken pipe or a communication failure.
     */
    public static BluetoothSocket bluetoothSocket;
    /**
     * Created by makeConnection; getABC, getAccountBalance and the token senders call show,
     * setMessage and dismiss on it, so makeConnection has to run first on the instance.
     */
    public ProgressDialog mProgressDlg;
    /**
     * Serial text from getMeterSerialNo, or raw hex when that read was incomplete or all zeros;
     * empty means no serial was read. It is checked against the session's meterNo and the token
     * record's serial, and written to stored readings and rejected tokens.
     */
    public String meterSerialNo = "";
    /**
     * Used with matches(), so it accepts only strings made entirely of '0' characters, such as
     * 00000000; an empty string does not match.
     */
    private static final String allZerosRegex = "[0]+";
    /**
     * Built at class load without a Looper argument, so it posts to the Looper of the thread that
     * first loads the class; every result Runnable runs there.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Index of the token part being sent in multipleToken1; seeded from the stored token counter,
     * so a resumed run starts at the first unsent part.
     */
    private static int tokenArrayIndex1;
    /**
     * Reason byte of the last rejection, converted from two hex digits; 255 sends the lookup to
     * the text packets, while 101 to 114 and 121 go to the rejection table.
     */
    private static int E5ReasonCode;
    /**
     * Message for the last rejection; it stays empty when the reason code falls outside the
     * handled ranges, and the result runnables then report noComms. It is cleared after each
     * reported rejection.
     */
    private String E5ReasonString = "";
    /**
     * Hex digits of the balance gathered by getAccountBalance; cleared before each read, so an
     * empty value after the read means no frame passed the CRC check.
     */
    private String meterAccountBalance = "";
    private Context globalContext;
    private String bluetoothDeviceAddr = "";
    private MeterConnectionInfoTable pairConnectInfoTable;
    /**
     * Outcome of the last token send, written by the worker thread and read by
     * sendSingleTokenResult or sendMultipleResultCallback; NO_RESULT after the handshake attempts
     * means no usable answer arrived.
     */
    private Enums.ResultState final_status = Enums.ResultState.NO_RESULT;
    private LegacyMeterCommunication meterCommunication;
    /**
     * Transaction of the last accepted single token; while above zero, each balance read also
     * updates that transaction's recharge and token records.
     */
    private long mTransactionId = 0;
    /**
     * Aux ABC result copied from finalCode by the Aux branch of getABC, then stored by
     * getDGABCResult.
     */
    private String DG_FinalCode = "";
    private String lineReached = "";
    /**
     * Hex payload collected from ABC packets of the current attempt; reset at the start of each
     * attempt so a retry does not mix packets from two attempts.
     */
    private String ABCCode = "";
    /**
     * Result of the last ABC read: the pair-swapped code, or the marker text when the read was
     * incomplete or all zeros. getABCResult and getDGABCResult skip storage for the marker or an
     * empty value.
     */
    private String finalCode = "";
    /**
     * Current month as MMM-yyyy, compared with monthList and DG_monthList to decide whether this
     * month's code still has to be read.
     */
    private String abcMonthYear = "";
    /**
     * Amount of the accepted token, copied from its record and placed in the success message built
     * after the balance read.
     */
    private String tokenBeingSentAmount = "";
    /**
     * Text of the token or part last sent; sendSingleTokenResult looks its record up by this exact
     * string to find the amount.
     */
    private String commfailToken;
    /**
     * Count of duplicate-type rejections in the current multi-token run; it goes back to zero on
     * each accepted part, and at 2 the run ends as rejected.
     */
    private int duplicateRejectedFlag = 0;
    /**
     * Months that already have a stored Main reading, in MMM-yyyy form; filled in
     * connectDeviceResult by appending, so entries gather across connections on one instance.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    /**
     * Same as monthList for Aux readings; filled only when the stored DG support is not
     * NOT_SUPPORTED.
     */
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    /**
     * Parts of a multi-token string, split on the run of hyphens or on ';'.
     */
    private String[] multipleToken1;
    private List<MeterReadingTable> meterReadingCodeDataList;
    private MeterReadingTable meterReadingCodeTable;
    /**
     * Set when a Main code is requested or stored this session; getABCResult uses it with
     * isAuxABCCodeFound to decide whether GetABC reports that no code was generated.
     */
    private boolean isMainABCCodeFound = false;
    private boolean isAuxABCCodeFound = false;

    /**
     * Accept or reject decision parsed from the meter's final answer to a token; reset to
     * NO_RESULT after each outcome is handled.
     */
    private Enums.ResultState tokenState = Enums.ResultState.NO_RESULT;
    /**
     * Token being reissued, or null for a normal recharge; several branches test it for null to
     * choose which record gets counter and status updates.
     */
    private ReissueTokenInfoTable reissueTable;
    private int modeOfSendingToken = -1;

    /**
     * Whether this class should turn the adapter off again; decided in makeConnection and read by
     * the failure paths and disconnectFreedom.
     */
    private static boolean appSwitchedOnBluetooth;
    private FileOperation readWriteOperation;
    private Encryption encryption;
    /**
     * Set once an Aux ABC packet passes its CRC; when the stored DG support is still NO_RESULT, it
     * decides between SUPPORTED and NOT_SUPPORTED.
     */
    private boolean auxABCSupported = false;
    /**
     * rechargeInfoTable3 is the record finalStatusUpdate and the last accepted part write: a new
     * row built from reissueTable for Reissue, otherwise the same object as rechargeInfoTableItem.
     */
    private RechargeInfoTable rechargeInfoTable3, rechargeInfoTableItem;
    private ConsumerInfoTable customerInfoTable;
    /**
     * Which ABC read ran last; getMainABC acts only after an Aux read, when this is false.
     */
    private boolean isForMain = false;
    /**
     * Optional receiver of results; when null, executeFreedomCallback shows prompts itself and
     * never disconnects.
     */
    private IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
    /**
     * When false, disconnectFreedom does nothing and the socket stays open; executeFreedomCallback
     * sets it to true before reporting any result that does not continue.
     */
    private boolean isDisconnectFreedom;
    /**
     * When false, connectDevice opens no new socket and the existing static one is used.
     */
    private boolean initBle;
    /**
     * Result of sendFreedomInTransparentMode, written on the worker thread before the processing
     * Runnable is posted.
     */
    private boolean isTransMode;

    /**
     * Rejection reason mapped for the API; null when the reason could not be classified, and reset
     * after each reported rejection.
     */
    private ApiEnums.UtrnRejectionReason utrnRejectionReason;
    /**
     * Logged-in consumer session; its meterNo has to equal the read serial for users who are not
     * offline consumers.
     */
    private ConsumerAppDTO consumerAppDTO;

    /**
     * Holds no setup; makeConnection fills the task fields, creates the dialog and starts the
     * connection.
     */
    public BluetoothCommunicationHelper() {

    }

    /**
     * CRC-16 over the bytes of a hex string with polynomial 0x1021, most significant bit first and
     * no final XOR, seeded with checksum so a multi-packet read chains packets by passing the
     * previous result. Bits above 15 are not masked inside the loop; they never reach the tested
     * bit 15 and the final mask drops them. Example: data 01 with seed 0 stays 0 through seven
     * zero bits, then the set last bit gives 0x1021.
     */
    private static int GenerateChecksumCRC16(String arr, int checksum) {
        boolean flag;
        boolean ss;

        byte[] data = hexStringToByteArray(arr);

        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                flag = (((b >> (7 - i)) & 1) == 1);
                ss = (((checksum >> 15) & 1) == 1);
                checksum <<= 1;
                // The polynomial is applied when the incoming data bit differs from the bit
                // shifted out of position 15.
                if ((ss ^ flag)) checksum ^= 0x1021;
            }
        }
        return ((checksum) & 0xFFFF);
    }

    /**
     * Swaps the two characters inside each pair, for example 1A2B becomes A1B2; a trailing odd
     * character is dropped, since the loop stops when fewer than two remain.
     */
    private static String ReverseByteWise(String code) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i <= code.length() - 2; i = i + 2) {
            String temp = code.substring(i, i + 2);
            StringBuilder sb = new StringBuilder(temp);
            sb.reverse();
            result.append(sb);
        }
        return result.toString();
    }

    /**
     * Package-level entry to the private month conversion.
     */
    static String getMonthYearFromABCMonth(String month) {
        return retriveMonthYearFromABCMonth(month);
    }

    /**
     * Package-level entry to disableChannel for other classes in this package.
     */
    static void disableBluetoothChannel() {
        disableChannel();
    }

    /**
     * Opens the RFCOMM socket to bluetoothDevice and posts connectDeviceResult whatever happens;
     * connection errors are only printed, and connectDeviceResult then finds the socket
     * unconnected. It blocks on connect, so callers run it on a worker thread or inside the
     * delayed Runnable of makeConnection.
     */
    private void connectDevice(Context globalContext) {
        this.globalContext = globalContext;
        try {

            // With initBle false the previous static socket is kept, so connectDeviceResult checks
            // that socket's state instead.
            if (initBle) {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);

                Timber.v("Connecting device");
                bluetoothSocket.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even after a failure so the user always gets a result message.
        mHandler.post(connectDeviceResult);
    }

    /**
     * Turns the adapter off, waits one second, then re-checks isEnabled up to 10001 times with no
     * pause between checks, so the wait is bounded by a count rather than by time; all errors are
     * printed and dropped.
     */
    private static void disableChannel() {

        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int m = 0;
                while (bluetoothAdapter.isEnabled() && m <= 10000) {
                    m++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the default adapter and, when it is off, records in SumoProgram that the app switched
     * it on, requests enable and re-checks isEnabled up to 10001 times with no pause. Nothing is
     * done when the device has no adapter or it is already on.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int m;
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            SumoProgram.AppSwitchedOnBluetooth = true;
            bluetoothAdapter.enable();
            m = 0;
            try {
                while (!bluetoothAdapter.isEnabled() && m <= 10000) {
                    m++;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Turns each two hex digits into one byte, for example 0AFF gives 0x0A and 0xFF, the second
     * held as -1 in a Java byte. An odd final digit is ignored, and any non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String strings) {
        int len = strings.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(strings.substring(index, index + 2), 16);
            data[i] = (byte) j;
        }
        return data;
    }

    /**
     * Reads each hex pair as a character code, then removes non-ASCII characters and finally
     * everything that is not a letter or decimal digit. Example: 412031 gives the characters A,
     * space and 1, which reduce to A1. An odd-length input throws on the last substring.
     */
    private static String hexToAscii(String strings) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < strings.length(); i += 2) {
            String str = strings.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        String str = output.toString();
        str = str.replaceAll("[^\\x00-\\x7F]", "");
        str = str.replaceAll("[^\\p{L}\\p{Nd}]+", "");
        return str;
    }

    /**
     * Callers pass two hex digits, so the loop runs once: FF gives 16*15+15 = 255 and 65 gives
     * 16*6+5 = 101. Character.digit returns -1 for a non-hex digit, which feeds -1 into the sum
     * rather than throwing.
     */
    private static int hexToDecimal(String str) {
        char[] chars = str.toCharArray();
        int sum = 0;
        for (int i = 0; i < chars.length - 1; i += 2) {
            sum = 16 * Character.digit(chars[i], 16) + Character.digit(chars[i + 1], 16);
        }
        return sum;
    }

    /**
     * Converts a stored reading month from yyyy-MM-dd HH:mm:ss to the MMM-yyyy form of
     * abcMonthYear, so months compare as equal strings. Parsing is lenient, so out-of-range fields
     * roll over into the next unit; text that fails to parse is returned unchanged and matches
     * only an identical month string.
     */
    private static String retriveMonthYearFromABCMonth(String month) {
        try {
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
            inputFormat.setLenient(true);
            Date date = inputFormat.parse(month);
            return getABCDBDateString(date);
        } catch (Exception e) {

        }
        return month;
    }

    /**
     * Current month as MMM-yyyy, the key compared with monthList and DG_monthList.
     */
    @SuppressWarnings("ConstantConditions")
    private static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * Formats with the English locale so month abbreviations match stored strings whatever the
     * device language is.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getABCDBDateString(Date date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        return outputFormat.format(date);
    }

    /**
     * Fetches the default adapter once and reuses it; stays null on a device without Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Reports a step result. With a callback, a result that does not continue first forces
     * isDisconnectFreedom on and closes the link, then hands isContinue, isErrorMessage and the
     * possibly null message to the callback. Without a callback, isContinue is ignored, the shared
     * progress message is dismissed and a non-empty message is shown as an error or success
     * prompt; nothing is disconnected.
     */
    private void executeFreedomCallback(boolean isContinue, boolean isErrorMessage, String message) {
        if (freedomCallback != null) {

            if (!isContinue) {
                // Forced on so disconnectFreedom runs even when the caller asked to keep the link.
                isDisconnectFreedom = true;
                disconnectFreedom();
            }

            FreedomTokenResponseCallback freedomTokenResponseCallback = new FreedomTokenResponseCallback();
            freedomTokenResponseCallback.isContinue = isContinue;
            freedomTokenResponseCallback.isErrorMessage = isErrorMessage;
            freedomTokenResponseCallback.message = message;

            freedomCallback.execute(freedomTokenResponseCallback);
        } else {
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
     * Closes the meter link only when isDisconnectFreedom is set: it waits two seconds, sends
     * 55BB0243, the same first command sendFreedomInTransparentMode sends, closes the socket's
     * streams and the socket, and turns the adapter off when appSwitchedOnBluetooth is set. It
     * sleeps on the calling thread, and any exception skips the remaining steps, the adapter
     * shutdown included.
     */
    public void disconnectFreedom() {

        if (isDisconnectFreedom) {
            try {

                Thread.sleep(2000);

                Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");

                LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");

                InputStream inputStream = bluetoothSocket.getInputStream();
                OutputStream outputStream = bluetoothSocket.getOutputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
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
     * Builds the echo the meter should return for one token segment. The CRC of the command,
     * seeded with the running checksum, is written low byte first after E5D0, then the low byte of
     * a fresh CRC over those four bytes is appended. Example: a CRC of 0x1234 gives E5D03412 plus
     * two check digits, ten hex characters in all.
     */
    private String getExpectedResponseOfMeter(String command, int checksum) {

        int crc = GenerateChecksumCRC16(command, checksum);
        String cal_crc = String.format("%04X", (crc));
        String first_packet_without_crc = String.format("%s%s%s", "E5D0", cal_crc.substring(2, 4), cal_crc.substring(0, 2));
        int crc1 = GenerateChecksumCRC16(first_packet_without_crc, 0);
        crc1 = crc1 & 0x00FF;
        String expectedResponse = String.format("%s%s", first_packet_without_crc, String.format("%02X", (crc1)));
        return expectedResponse;
    }

    /**
     * Polls once a second and gives up after eleven sleeps, about eleven seconds; the caller goes
     * on to connect whether or not the adapter came on.
     */
    private void waitForBluetoothAdapterToBeEnabled() {
        int i = 0;
        Timber.v("Waiting for bluetooth ON");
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
     * Reads the balance: clears the reader buffer, starts a LegacyMeterCommunication on the
     * socket, then makes up to three requests on a worker thread and posts accountBalanceResults
     * at the end whatever happened. The flag is stored first because accountBalanceResults picks
     * its message from it; 10 is the value used after an accepted token.
     */
    public void getAccountBalance(final Context context, final int toDoFlag) {
        this.toDoFlag = toDoFlag;
        this.globalContext = context;
        readWriteOperation = new FileOperation(globalContext);
        // Cleared so accountBalanceResults sees only a broken pipe raised during this read.
        LegacyMeterCommunication.mBrokenPipe = false;
        // The dialog is shown here only for the connect task; other flags leave it as it is.
        if (this.toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingBalance));
            mProgressDlg.show();
        }
        meterAccountBalance = "";
        new Thread() {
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
                    // Stops after three tries or at the first valid frame; a valid frame whose CRC
                    // byte does not match also ends the loop, leaving the balance empty so the
                    // stored balance is used.
                    for (int i = 0; i < 3 && !communicationInfo.isValidResponseReceived; i++) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF70CD0D", 200);

                        ProcessMeterData processMeterData = new ProcessMeterData();
                        PacketInfo packetInfo0 = new PacketInfo();
                        packetInfo0.dataFrame = "C87";
                        communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo0}, false);
                        if (communicationInfo.isValidResponseReceived) {
                            // The frame is eight bytes in hex: the CRC over the first seven bytes,
                            // 14 digits, must have a low byte equal to the eighth byte.
                            int crc = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), 0);
                            String crc_string = String.format("%04X", (crc & 0xFFFF));
                            if (crc_string.substring(2, 4).equals((communicationInfo.dataFrame.substring(14, 16)))) {
                                // The reply is built from the computed CRC string by JSFProtocol
                                // and sent back to the meter after the buffer is cleared.
                                String crc_bytes_reversed_string = JSFProtocol.generateE5Packet(crc_string);
                                // Digits 6 to 13 hold four bytes, used as the balance in the order
                                // received.
                                String balance_reversed = communicationInfo.dataFrame.substring(6, 14);
                                meterAccountBalance = String.format("%s%s", meterAccountBalance, balance_reversed);
                                LegacyMeterCommunication.clearBuffer();
                                LegacyMeterCommunication.sendMessage(bluetoothSocket, crc_bytes_reversed_string, 200);
                            }
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
                mHandler.post(accountBalanceResults);
            }
        }.start();
    }

    /**
     * Runs on mHandler after a balance read. A broken pipe closes the socket and stops; otherwise
     * the hex balance is divided by the consumer's currency multiplier, saved encrypted with a
     * timestamp and shown, and the dialog is closed before moving to the home screen or the
     * callback and a disconnect.
     */
    @SuppressLint("SimpleDateFormat")
    private final Runnable accountBalanceResults = new Runnable() {
        public void run() {

            try {
                // Streams are closed before the socket; an IOException on either is printed and
                // the failure is still reported.
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                    return;
                }
                try {
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                    encryption = new Encryption();

                    String accountBalanceString = "";

                    if (!meterAccountBalance.trim().equals("")) {
                        // Hex to number: 000003E8 is 1000, and with a decrypted multiplier of 100
                        // the stored balance text is 10.0. The long is cut to int, so eight-digit
                        // values above Integer.MAX_VALUE wrap to negative numbers.
                        int accountBalance = Long.valueOf(meterAccountBalance, 16).intValue();
                        accountBalanceString = String.valueOf(accountBalance / Float.parseFloat(encryption.decrypt(customerInfoTable.getCurrencyMultiplier())));
                        customerInfoTable.setAccountBalance(encryption.encrypt(accountBalanceString));
                        customerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(Utils.getCurrentDate()));
                        DBHelper.UpdateConsumerInfoTable(customerInfoTable);
                    } else {
                        // No frame passed the check, so the balance already held on the consumer
                        // record is used, or empty text when there is none.
                        accountBalanceString = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());

                        if (accountBalanceString == null) {
                            accountBalanceString = "";
                        }
                    }

                    // Only after an accepted token has set mTransactionId is the new balance also
                    // written to that transaction's records.
                    if (!Shared.isNullOrEmpty(accountBalanceString) && mTransactionId > 0) {
                        AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, accountBalanceString);
                    }

                    // 10: balance read right after a token was accepted
                    if (toDoFlag == 10) {
                        if (!accountBalanceString.trim().equals("")) {
                            // The balance is formatted with two decimals, so 10.0 shows as 10.00.
                            executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " "
                                    + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " "
                                    + String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(accountBalanceString)));
                        } else {
                            executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " "
                                    + tokenBeingSentAmount + " successfully.");
                        }
                    } else {
                        // For any other flag the balance appears only as a short toast, and only
                        // when one is known.
                        if (!accountBalanceString.trim().equals("")) {
                            toastMessage(globalContext.getString(R.string.balanceToast) + " " + encryption.decrypt(customerInfoTable.getHighCurrencySymbol()) + " "
                                    + Float.valueOf(accountBalanceString), globalContext);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A helper thread posts dismissal and navigation to the UI thread, then runs
                    // disconnectFreedom itself, so the two-second wait stays off the UI thread;
                    // globalContext has to be an Activity for the cast.
                    new Thread(new Runnable() {
                        public void run() {

                            ((Activity) globalContext).runOnUiThread(new Runnable() {
                                public void run() {

                                    mProgressDlg.dismiss();
                                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {

                                        // After the connect task the fragment moves to the home
                                        // screen; other flags report continuation with no message.
                                        ConsumerConnectDeviceFragment.getInstance().callHomeScreenFragment();
                                    } else {

                                        executeFreedomCallback(true, false, null);
                                    }

                                }
                            });
                            disconnectFreedom();

                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Current task as an Enums.CurrentTask ordinal, or 10 for the balance read that follows an
     * accepted token; set by makeConnection, getABC and getAccountBalance, and read by every
     * result Runnable to choose the next step.
     */
    private int toDoFlag = 100;
    /**
     * Runs on mHandler's thread after connectDevice. The transparent-mode step, which can take
     * about a minute (see sendFreedomInTransparentMode), and the serial read run on a worker
     * thread and post runnableProcessWhenCommunicationIsDone back.
     */
    private final Runnable connectDeviceResult = new Runnable() {

        public void run() {

            try {
                // With the adapter off, the app's own enable is undone and enableBluetooth is
                // reported.
                if (bluetoothAdapter.isEnabled()) {

                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                    customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());

                    // If connect failed the socket is not connected and the user gets
                    // freedomNotInRange; a null socket throws and ends in somethingWrong.
                    if (bluetoothSocket.isConnected()) {

                        // Decides, from the serial and isTransMode set on the worker thread,
                        // whether to read ABC codes, send a token or read the balance; each
                        // failure path reports through executeFreedomCallback.
                        Runnable runnableProcessWhenCommunicationIsDone = new Runnable() {
                            @Override
                            public void run() {

                                // Offline consumers continue without a serial; others need a
                                // non-empty serial equal to the session's meterNo.
                                if (!meterSerialNo.isEmpty() || BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {

                                    encryption = new Encryption();

                                    //noinspection ConstantConditions
                                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer
                                            //noinspection ConstantConditions
                                            || (BaseSessionActivity.getAppUserType() != Enums.AppUserType.OfflineConsumer
                                            && consumerAppDTO.meterNo != null && consumerAppDTO.meterNo.equals(meterSerialNo))) {

                                        // Months already stored for Main readings; the current
                                        // month missing from this list means its code is still to
                                        // be read.
                                        meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);

                                        abcMonthYear = getABCDBDateString();

                                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                                            final MeterReadingTable item = meterReadingCodeDataList.get(i);
                                            monthList.add(retriveMonthYearFromABCMonth(item.getMonth()));
                                        }

                                        // Aux months are loaded while DG support is SUPPORTED or
                                        // still NO_RESULT.
                                        if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                            final List<MeterReadingTable> meterReadingCodeDGDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Aux);
                                            for (int i = 0; i < meterReadingCodeDGDataList.size(); i++) {
                                                final MeterReadingTable item = meterReadingCodeDGDataList.get(i);
                                                DG_monthList.add(retriveMonthYearFromABCMonth(item.getMonth()));
                                            }
                                        }

                                        if (isTransMode) {
                                            // Cleared before the ABC or token exchanges that
                                            // follow, so their result runnables see only new
                                            // failures.
                                            LegacyMeterCommunication.mBrokenPipe = false;
                                            boolean shouldBeProcess = true;
                                            // ABC gate for any flag but 0: the Aux code is read
                                            // first when DG support is not ruled out and its month
                                            // is missing, otherwise the Main code when its month
                                            // is missing. getABC's result Runnable resumes the
                                            // task, Aux going through getMainABC so a missing Main
                                            // code is read next. Example: Aux month stored but
                                            // Main month missing starts a Main read only.
                                            if (toDoFlag != 0) {
                                                shouldBeProcess = false;

                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                    } else {
                                                        if (!monthList.contains(abcMonthYear)) {
                                                            isMainABCCodeFound = true;
                                                            getABC(globalContext, toDoFlag, true);
                                                        } else {
                                                            shouldBeProcess = true;
                                                        }
                                                    }

                                                } else {
                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                    } else {
                                                        shouldBeProcess = true;
                                                    }
                                                }
                                            }

                                            // An ABC read was started and will continue the task,
                                            // so this Runnable stops here.
                                            if (!shouldBeProcess) return;

                                            Timber.v("shouldBeProcess : %s", shouldBeProcess);
                                            Timber.v("flag :  : %s", toDoFlag);

                                            // Reached only when both months are stored or the flag
                                            // is 0; with nothing missing the link is closed
                                            // without a message.
                                            if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                                if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                                                    if (!DG_monthList.contains(abcMonthYear)) {
                                                        isAuxABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, false);
                                                        return;
                                                    } else if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                        return;
                                                    }
                                                } else {
                                                    if (!monthList.contains(abcMonthYear)) {
                                                        isMainABCCodeFound = true;
                                                        getABC(globalContext, toDoFlag, true);
                                                        return;
                                                    }
                                                }

                                                disconnectFreedom();
                                                mProgressDlg.dismiss();

                                                return;
                                            } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                                                // Balance read with the same flag, so
                                                // accountBalanceResults shows only a toast.
                                                getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                                                return;
                                            } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                                // An offline token is sent only when the meter's
                                                // serial matches the serial recorded on the token.
                                                if (meterSerialNo.isEmpty()) {
                                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                                } else if (!rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                                                } else if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    return;
                                                } else {
                                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    return;
                                                }
                                            } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                                if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                                                    splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                                                    return;
                                                } else {
                                                    sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                                                    return;
                                                }
                                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                                if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                                                    splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                                                    return;
                                                } else {
                                                    sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                                                    return;
                                                }
                                            } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                                                // modeOfSendingToken, saved before the reconnect,
                                                // decides whether the recharge or the reissued token
                                                // is resent.
                                                String token = "";
                                                if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                                                    token = rechargeInfoTableItem.getToken();
                                                } else {
                                                    token = reissueTable.getReissuedToken();
                                                }
                                                if (token.contains("------------------------------") || token.contains(";")) {
                                                    splitAndSendMultipleTokens(token, globalContext);
                                                    return;
                                                } else {
                                                    sendSingleToken(token, globalContext);
                                                    return;
                                                }
                                            } else {
                                                // Any other flag stops here with no further
                                                // exchange.
                                                return;
                                            }
                                        } else {
                                            // Transparent mode was not reached: the app's own
                                            // enable is undone and freedomNotReady is reported;
                                            // the socket is closed here except during RetryToken,
                                            // and the dialog is dismissed in finally whatever
                                            // happens.
                                            try {
                                                if (appSwitchedOnBluetooth) {
                                                    disableBluetoothChannel();
                                                }
                                                executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotReady));
                                                if (toDoFlag != Enums.CurrentTask.RetryToken.ordinal()) {

                                                    try {

                                                        InputStream inputStream = bluetoothSocket.getInputStream();
                                                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                                                        if (inputStream != null) {
                                                            inputStream.close();
                                                        }
                                                        if (outputStream != null) {
                                                            outputStream.close();
                                                        }
                                                        if (bluetoothSocket != null) {
                                                            bluetoothSocket.close();
                                                        }

                                                    } catch (IOException e) {
                                                        e.printStackTrace();

                                                    }
                                                }
                                            } finally {
                                                mProgressDlg.dismiss();
                                            }
                                            return;
                                        }
                                    } else {
                                        // A serial was read but differs from the session's
                                        // meterNo; an empty serial means the read failed.
                                        if (!meterSerialNo.isEmpty()) {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatched));
                                        } else {
                                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                        }
                                    }

                                } else {
                                    executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                                }

                                // Reached after any serial error; the adapter is turned off here
                                // regardless of appSwitchedOnBluetooth.
                                mProgressDlg.dismiss();
                                disableBluetoothChannel();
                            }
                        };

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // isTransMode is written on this thread and read only after the
                                // post, on the handler thread.
                                isTransMode = sendFreedomInTransparentMode();

                                Timber.v("Final result : isTransMode : %s", isTransMode);

                                //noinspection ConstantConditions
                                if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                                        //noinspection ConstantConditions
                                        || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer || toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                    // The serial is read only for registered and secondary
                                    // consumers or the offline task; otherwise meterSerialNo keeps
                                    // its earlier value.
                                    meterSerialNo = getMeterSerialNo(true);

                                    Timber.v("Meter serial number : %s", meterSerialNo);
                                }

                                mHandler.post(runnableProcessWhenCommunicationIsDone);
                            }
                        }).start();
                    } else {

                        // The socket is not connected: the adapter is turned off and
                        // freedomNotInRange reported.
                        disableBluetoothChannel();
                        executeFreedomCallback(false, true, globalContext.getString(R.string.freedomNotInRange));
                        mProgressDlg.dismiss();
                    }
                } else {

                    if (appSwitchedOnBluetooth) {
                        disableBluetoothChannel();
                    }
                    mProgressDlg.dismiss();
                    executeFreedomCallback(false, true, globalContext.getString(R.string.enableBluetooth));
                }
            } catch (Exception e) {
                executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));
                // Any exception here disables the adapter if the app switched it on.
                if (appSwitchedOnBluetooth) {
                    bluetoothAdapter.disable();
                }
                e.printStackTrace();
                mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Case-insensitive form of the byte match.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String responseString) {
        return matchSpecificBytes(packetInfo, responseString, false);
    }

    /**
     * Splits the response into two-character bytes and compares only the positions flagged in
     * checkByte, stopping at the first mismatch. The result is that of the last compared position,
     * so a pattern with no flagged position gives false. ignoreSeries selects case-sensitive
     * equals; otherwise case is ignored. Example: pattern E5 FF 14 AA 0D with the third position
     * unflagged matches E5FF99AA0D. A response shorter than a flagged position throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String responseString, boolean ignoreSeries) {

        String dummy[] = Iterables.toArray(Splitter.fixedLength(2).split(responseString), String.class);
        boolean rVal = false;
        for (int i = 0; i < packetInfo.bytes.length; i++) {
            if (packetInfo.checkByte[i]) {

                if (ignoreSeries) {
                    rVal = packetInfo.bytes[i].equals((dummy[i]));
                } else {
                    rVal = packetInfo.bytes[i].equalsIgnoreCase((dummy[i]));
                }
                if (!rVal) {
                    return rVal;
                }
            }
        }
        return rVal;
    }

    /**
     * Reads this month's ABC code on a worker thread: isMain selects the Main command and frame,
     * otherwise the Aux ones. The result lands in finalCode; a Main read posts getABCResult, while
     * an Aux read records DG support and posts getDGABCResult, which goes on to getMainABC. The
     * flag is stored first because the result runnables act on it.
     */
    public void getABC(final Context context, final int toDoFlag, final boolean isMain) {

        this.toDoFlag = toDoFlag;
        globalContext = context;
        Timber.v("Reading ABC");
        // The dialog is shown here only for the connect task.
        if (this.toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
            mProgressDlg.setMessage(context.getString(R.string.readingABC));
            mProgressDlg.show();
        }
        LegacyMeterCommunication.mBrokenPipe = false;
        isForMain = isMain;
        new Thread() {
            public void run() {
                try {

                    LegacyMeterCommunication.clearBuffer();
                    String command;
                    String frame;

                    if (isMain) {

                        command = "E5FF40CD0D";
                        frame = "C84";
                    } else {

                        command = "E5FF80CD0D";
                        frame = "C88";
                    }

                    CommunicationInfo communicationInfo = new CommunicationInfo();
                    int i = 0;
                    int expectedPacket = -1;
                    int packetCounter = 0;
                    // Up to three attempts, ending early once an attempt ends on a valid response
                    // or the packet count matches; expectedPacket starts at -1 so the first check
                    // always passes.
                    while (i < 3 && !communicationInfo.isValidResponseReceived && expectedPacket != packetCounter) {
                        // Reset per attempt so packets from a failed attempt are not kept.
                        ABCCode = "";
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, command, 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo packetInfo0 = new PacketInfo();
                        packetInfo0.dataFrame = frame;

                        packetCounter = 0;
                        boolean firstPacketCheck = true;
                        // The CRC is chained across the packets of one attempt: each packet's
                        // check uses the previous packet's CRC as its seed.
                        int crc = 0;

                        // Reads packets until the last response, valid or not, reports none
                        // remaining.
                        do {
                            communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo0}, false);

                            if (communicationInfo.isValidResponseReceived) {

                                crc = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), crc);

                                String crc_string = String.format("%04X", (crc & 0xFFFF));
                                if (crc_string.substring(2, 4).equals((communicationInfo.dataFrame.substring(14, 16)))) {
                                    String crc_bytes_reversed_string = JSFProtocol.generateE5Packet(crc_string);

                                    // Digits 4 to 13 hold five bytes of code per packet.
                                    ABCCode = String.format("%s%s", ABCCode, communicationInfo.dataFrame.substring(4, 14));
                                    LegacyMeterCommunication.clearBuffer();
                                    LegacyMeterCommunication.sendMessage(bluetoothSocket, crc_bytes_reversed_string, 200);
                                    packetCounter++;

                                    if (firstPacketCheck) {
                                        if (!isMain) {
                                            // Any accepted Aux packet marks Aux ABC as supported
                                            // for the DG decision below.
                                            auxABCSupported = true;
                                        }
                                        // The first accepted packet fixes the total: with 2
                                        // remaining, three packets are expected, and the read is
                                        // complete only when three pass their CRC.
                                        expectedPacket = communicationInfo.numberOfPacketRemaining + 1;
                                        firstPacketCheck = false;
                                    }
                                }
                            }
                        } while (communicationInfo.numberOfPacketRemaining > 0);
                        i++;
                    }

                    // Complete and not all zeros: the pair swap gives the stored code, for example
                    // 1A2B becomes A1B2. Otherwise the marker text is set, which the result
                    // runnables do not store.
                    if (expectedPacket == packetCounter) {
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
                if (isMain) {
                    mHandler.post(getABCResult);
                } else {

                    // The database is read and written on this worker thread before the Aux result
                    // is posted.
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                    // Only a still-undecided DG support is replaced, using whether any Aux packet
                    // passed its CRC.
                    if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue()) {

                        Enums.DgSupport dgSupport;
                        if (auxABCSupported) {
                            dgSupport = Enums.DgSupport.SUPPORTED;
                        } else {
                            dgSupport = Enums.DgSupport.NOT_SUPPORTED;
                        }

                        customerInfoTable.setIsDGSupport(dgSupport.getValue());
                        DBHelper.UpdateConsumerInfoTable(customerInfoTable);
                    }
                    DG_FinalCode = finalCode;
                    mHandler.post(getDGABCResult);
                }
            }

        }.start();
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

                        // Offline tokens need the read serial to match the token's serial; a
                        // failure turns the adapter off regardless of appSwitchedOnBluetooth.
                        if (meterSerialNo.isEmpty()) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableChannel();
                            return;
                        }

                        if (!rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                            mProgressDlg.dismiss();
                            disableChannel();
                            return;
                        }

                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        }

                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                            return;
                        }
                    } else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        disconnectFreedom();
                        mProgressDlg.dismiss();

                        return;
                    } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                        String token = "";
                        if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
                            token = rechargeInfoTableItem.getToken();
                        } else {
                            token = reissueTable.getReissuedToken();
                        }
                        if (token.contains("------------------------------") || token.contains(";")) {
                            splitAndSendMultipleTokens(token, globalContext);
                            return;
                        } else {
                            sendSingleToken(token, globalContext);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only GetABC closes the link after an error; other tasks leave it open.
            e.printStackTrace();
            if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private final Runnable getABCResult = new Runnable() {
        public void run() {

            try {
                if (LegacyMeterCommunication.mBrokenPipe) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                    return;
                }
                // Reloaded so the DG support written by an earlier Aux read is seen.
                customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                // Stores a real code, i.e. not empty and not the marker. With no Main rows, a new
                // NotSync row is inserted. Otherwise the new code is written as NotSync once, only
                // when no row holds it. A row with the same code that is already Sync is reported
                // as alreadySentABC, but only for GetABC.
                if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {

                    isMainABCCodeFound = true;

                    abcMonthYear = getABCDBDateString();
                    meterReadingCodeDataList = DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main);
                    meterReadingCodeTable = new MeterReadingTable();
                    if (meterReadingCodeDataList.isEmpty()) {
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
                        boolean alreadyStored = false;
                        for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
                            final MeterReadingTable item = meterReadingCodeDataList.get(i);

                            // Several rows may hold the same code; each synced one reports
                            // alreadySentABC again under GetABC.
                            if (item.getABCToken().equals(finalCode)) {
                                alreadyStored = true;
                                if (item.getSyncStatus().equals(Enums.SyncStatus.Sync.toString())) {
                                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                    }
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
                            DBHelper.InsertUpdateMeterReadInformation(meterReadingCodeTable);
                        }
                    }
                } else {
                    // GetABC with no Main code: with DG supported, noABCGenerated is shown only
                    // when no Aux code was found either; otherwise it is always shown.
                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {
                            if (!isMainABCCodeFound && !isAuxABCCodeFound) {
                                executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                            }
                        } else {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
                        }
                    }
                }

                // Tasks other than GetABC go on to the balance read or the token send;
                // ConnectDevice and GetAccountBalance pass their own flag, which decides the
                // dialog and the message.
                if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
                    if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
                        getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
                    } else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {

                        if (meterSerialNo.isEmpty()) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
                            mProgressDlg.dismiss();
                            disableChannel();
                            return;
                        }

                        if (!rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
                            mProgressDlg.dismiss();
                            disableChannel();
                            return;
                        }

                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        }

                    } else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                        if (rechargeInfoTableItem.getToken().contains("------------------------------") || rechargeInfoTableItem.getToken().contains(";")) {
                            splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
                            return;
                        }
                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                        if (reissueTable.getReissuedToken().contains("------------------------------") || reissueTable.getReissuedToken().contains(";")) {
                            splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
                            return;
                        } else {
                            sendSingleToken(reissueTable.getReissuedToken(), globalContext);
                            return;
                        }
                    }
                } else {
                    disconnectFreedom();
                    mProgressDlg.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on mHandler after an Aux read: stores a real Aux code as NotSync unless a row already
     * holds it, reporting alreadySentABC for a synced duplicate under GetABC, then always calls
     * getMainABC, even after an exception.
     */
    @SuppressLint("SimpleDateFormat")
    private final Runnable getDGABCResult = new Runnable() {
        public void run() {

            try {
                if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {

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
                            final MeterReadingTable item = meterReadingCodeDataList.get(i);
                            if (item.getABCToken().equals(DG_FinalCode)) {
                                alreadyStored = true;
                                if (item.getSyncStatus().equals(Enums.SyncStatus.Sync.toString())) {
                                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                                        executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
                                    }
                                }
                            }
                        }
                        // A new row is written as NotSync only when no stored Aux row holds this
                        // code.
                        if (!alreadyStored) {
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
                } else {
                    // Cleared under GetABC so getABCResult can report that neither code exists.
                    if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
                        isAuxABCCodeFound = false;
                    }
                }
                // Reloaded for the following token or balance step, which may read the DG support
                // written by the Aux read.
                if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            getMainABC();
        }
    };

    /**
     * Puts the link in transparent mode: up to three attempts, each starting a new
     * LegacyMeterCommunication on the socket, sending two commands and polling mResponseString
     * every 500 ms up to 40 times for 55CC0133. The worst case is 3 × 40 × 0.5 s, about a minute
     * of sleeping, so it must not run on the UI thread. It returns true once that response is
     * seen; an unconnected socket gives false at once.
     */
    private boolean sendFreedomInTransparentMode() {

        boolean checkTransMode = false;
        try {

            if (bluetoothSocket.isConnected()) {
                for (int meterCount = 0; meterCount < 3 && !checkTransMode; meterCount++) {

                    try {
                        meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                        meterCommunication.execute();

                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);

                        Timber.v("Bringing freedom in transparent mode");

                        int cnt1 = 0;
                        while (!LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
                            Thread.sleep(500);
                            cnt1 = cnt1 + 1;
                            if (cnt1 >= 40) {
                                break;
                            }
                        }

                        Timber.v("BC : LegacyMeterCommunication.mResponseString : %s", LegacyMeterCommunication.mResponseString);

                        if (LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
                            checkTransMode = true;
                        } else {
                            checkTransMode = false;
                        }
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return checkTransMode;
    }

    /**
     * Reads the meter serial with up to three attempts of a multi-packet read, each packet giving
     * four bytes from digits 6 to 13, with the CRC chained as in getABC. A complete non-zero
     * reading is turned into text with hexToAscii and saved on the last connected meter record.
     * With onlyReading false the link is first switched to transparent mode.
     */
    public String getMeterSerialNo(boolean onlyReading) {

        String serial = "";
        Timber.v("getMeterSerialNo");
        // Cleared so callers see only a broken pipe raised by this read.
        LegacyMeterCommunication.mBrokenPipe = false;
        try {
            LegacyMeterCommunication.clearBuffer();
            if (!onlyReading) {
                sendFreedomInTransparentMode();
            }

            CommunicationInfo communicationInfo = new CommunicationInfo();
            int i = 0;
            int expectedPacket = -1;
            int packetCounter = 0;
            String serialNumType = "";
            while (i < 3 && !communicationInfo.isValidResponseReceived && expectedPacket != packetCounter) {
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF10CD0D", 200);
                ProcessMeterData processMeterData = new ProcessMeterData();

                PacketInfo packetInfo0 = new PacketInfo();
                packetInfo0.dataFrame = "C81";

                packetCounter = 0;
                serial = "";
                boolean firstPacketCheck = true;
                int crc = 0;

                do {
                    communicationInfo = processMeterData.getValidResponse(new PacketInfo[]{packetInfo0}, false);

                    if (communicationInfo.isValidResponseReceived) {

                        crc = GenerateChecksumCRC16(communicationInfo.dataFrame.substring(0, 14), crc);

                        String crc_string = String.format("%04X", (crc & 0xFFFF));
                        if (crc_string.substring(2, 4).equals((communicationInfo.dataFrame.substring(14, 16)))) {
                            String crc_bytes_reversed_string = JSFProtocol.generateE5Packet(crc_string);

                            String meterSerialNumType = communicationInfo.dataFrame.substring(6, 14);
                            serial = String.format("%s%s", serial, meterSerialNumType);
                            LegacyMeterCommunication.clearBuffer();
                            LegacyMeterCommunication.sendMessage(bluetoothSocket, crc_bytes_reversed_string, 200);
                            packetCounter++;

                            if (firstPacketCheck) {
                                expectedPacket = communicationInfo.numberOfPacketRemaining + 1;
                                firstPacketCheck = false;
                            }
                        }
                    }
                } while (communicationInfo.numberOfPacketRemaining > 0);
                i++;
                // Each attempt's digits are saved and serial is cleared, so after the loop
                // serialNumType holds the last attempt only.
                serialNumType = serial;
                serial = "";
            }

            // an incomplete or all-zero reading is handed back unconverted
            serial = serialNumType;
            if (expectedPacket != packetCounter || serialNumType.trim().matches(allZerosRegex)) {
                return serialNumType;
            }
            serial = hexToAscii(serialNumType);

            // The serial is saved against the device; a missing record is created from
            // bluetoothDevice's name and address.
            pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
            if (pairConnectInfoTable == null) {
                pairConnectInfoTable = new MeterConnectionInfoTable();
                pairConnectInfoTable.setDeviceName(bluetoothDevice.getName());
                pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
            }
            pairConnectInfoTable.setMeterSerialNumber(serial);
            Timber.v("Update Last Connected Meter Information");
            DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);
            return serial;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // After an exception the last assigned value is returned, which may be empty or the raw
        // digits.
        return serial;
    }

    /**
     * Probes Aux ABC support with up to two requests, stopping at the first valid answer.
     * COMMS_FAIL gives NO_RESULT, a valid response SUPPORTED, anything else NOT_SUPPORTED; the
     * last value is saved on the consumer record even when the probe threw, NO_RESULT if nothing
     * was set.
     */
    public void isDGABCSupport(boolean onlyReading) {

        Enums.DgSupport dgSupport = Enums.DgSupport.NO_RESULT;
        try {
            if (!onlyReading) {
                sendFreedomInTransparentMode();
            }

            encryption = new Encryption();
            for (int i = 0; i < 2 && dgSupport.getValue() != Enums.DgSupport.SUPPORTED.getValue(); i++) {
                LegacyMeterCommunication.clearBuffer();
                LegacyMeterCommunication.sendMessage(bluetoothSocket, "E5FF80CD0D", 200);
                PacketInfo packetInfo1 = new PacketInfo();
                packetInfo1.dataFrame = "C88";
                CommunicationInfo communicationInfo = new ProcessMeterData().getValidResponse(new PacketInfo[]{packetInfo1}, false, 4);
                if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                    dgSupport = Enums.DgSupport.NO_RESULT;
                } else if (communicationInfo.isValidResponseReceived) {
                    dgSupport = Enums.DgSupport.SUPPORTED;
                } else {
                    dgSupport = Enums.DgSupport.NOT_SUPPORTED;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        customerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
        customerInfoTable.setIsDGSupport(dgSupport.getValue());
        DBHelper.UpdateConsumerInfoTable(customerInfoTable);
    }

    /**
     * Looks the numeric reason up in the rejection table; an unknown code gives empty text, which
     * the result runnables report as noComms.
     */
    private String returnReasonString(int reasonCode) {
        TokenRejectionReasonTable reasonTable = DBHelper.GetRejectionReason(reasonCode);
        return reasonTable != null ? reasonTable.getRejectionReason() : "";
    }

    /**
     * Converts the text reason with Utils.HexToString and reverses it; only duplicate and CREDIT
     * HI, ignoring case, map to specific reasons, and anything else gives Unknown.
     */
    private ApiEnums.UtrnRejectionReason returnRejectionReason(String str) {
        String reason = Utils.reverseString(Utils.HexToString(str)).trim();

        Timber.v("Reject reason : %s", reason);
        if (reason.equalsIgnoreCase("duplicate")) {
            return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
        } else if (reason.equalsIgnoreCase("CREDIT HI")) {
            return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
        } else {
            return ApiEnums.UtrnRejectionReason.Unknown;
        }
    }

    /**
     * Turns the text reason into a message: duplicate and CREDIT HI use fixed strings, other text
     * becomes the generic prefix plus the lower-cased reason and the word token, and empty text
     * the generic rejection. Example: reason ABC gives the prefix followed by abc token.
     */
    private String returnReasonString(String str, Context context) {
        String reason = Utils.reverseString(Utils.HexToString(str)).trim();
        Timber.v("Reject reason : %s", reason);
        if (reason.equalsIgnoreCase("duplicate")) {
            return context.getString(R.string.reason102);
        } else if (reason.equalsIgnoreCase("CREDIT HI")) {
            return context.getString(R.string.reason107);
        } else if (!reason.isEmpty()) {
            return context.getString(R.string.reasonGeneric) + " " + reason.toLowerCase() + " token.";
        } else {
            return context.getString(R.string.rejectedReasonGeneric);
        }
    }

    /**
     * Sends one token on a worker thread. A handshake of up to three tries decides between not
     * ready (WAIT), COMMS_FAIL or ready; when ready the token goes out in five-byte segments, each
     * answered by an expected echo, then the meter's final answer decides accept or reject. The
     * outcome is stored on the recharge or reissue record and left in final_status for
     * sendSingleTokenResult.
     */
    private void sendSingleToken(final String token, Context context) {
        Timber.v("sendSingleToken : %s", token);
        globalContext = context;
        readWriteOperation = new FileOperation(globalContext);
        try {

            mProgressDlg.show();
            // Kept so the result Runnable can find the token's record and amount.
            commfailToken = token;
            final_status = Enums.ResultState.NO_RESULT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            @SuppressLint("SimpleDateFormat")
            public void run() {

                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The reader queue is emptied so the later check for 55CC0232 sees only this
                    // send.
                    LegacyMeterCommunication.mQueue = "";
                    String cleanToken = token.replace(" ", "").replace("\n", "");
                    // Ten hex digits per segment; digits beyond a multiple of ten are dropped.
                    // Example: 20 digits give two segments, with residualSegment starting at 1.
                    int expectedSegment = cleanToken.length() / 10;
                    int residualSegment = expectedSegment - 1;
                    final_status = Enums.ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;

                    CommunicationInfo communicationInfo = new CommunicationInfo();

                    for (int i = 0; i < 3 && !communicationInfo.isValidResponseReceived; i++) {

                        // The ready handshake; the second pattern, compared on four of its five
                        // bytes, marks the meter as not ready, later reported as meterNotReady.
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo[] packetInfoList = new PacketInfo[2];
                        packetInfoList[0] = new PacketInfo();
                        packetInfoList[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfoList[0].checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfoList[1] = new PacketInfo();
                        packetInfoList[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfoList[1].checkByte = new Boolean[]{true, false, true, true, true};
                        communicationInfo = processMeterData.getValidResponse(packetInfoList, true);

                        // A valid answer matching the second pattern gives WAIT; any other valid
                        // answer is taken as ready.
                        if (communicationInfo.isValidResponseReceived && matchSpecificBytes(packetInfoList[1], communicationInfo.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (communicationInfo.isValidResponseReceived) {

                            LegacyMeterCommunication.clearBuffer();
                            processMeterData = new ProcessMeterData();

                            int crc = 0;
                            for (int j = 0; j < expectedSegment; j++) {
                                final_status = Enums.ResultState.NO_RESULT;
                                String token_n_bytes = cleanToken.substring(j * 10, j * 10 + 10);
                                // The header carries the count of segments still to follow as
                                // decimal text: with two segments the first is sent as C831 and
                                // the last as C830.
                                StringBuilder sb = new StringBuilder("C8" + (residualSegment + 30));

                                int tempCounter = 0;
                                // Swaps the two digits inside each byte: segment 0123456789 is
                                // sent as 1032547698.
                                for (int k = 0; k < 5; k++) {
                                    sb.append(token_n_bytes.substring(tempCounter + 1, tempCounter + 2));
                                    sb.append(token_n_bytes.substring(tempCounter, tempCounter + 1));
                                    tempCounter += 2;
                                }

                                // The expected echo and the running CRC use the same seed, so the
                                // echo carries this segment's CRC; the CRC's low byte then closes
                                // the frame, sixteen digits in all.
                                String expectedMeterResponse = getExpectedResponseOfMeter(sb.toString(), crc);
                                crc = GenerateChecksumCRC16(sb.toString(), crc);

                                sb.append(String.format("%02X", (crc & 0x00FF)));

                                LegacyMeterCommunication.sendMessage(bluetoothSocket, sb.toString());
                                PacketInfo response = new PacketInfo();
                                response.dataFrame = expectedMeterResponse;

                                // A segment without the expected echo ends the send as
                                // unsuccessful and skips the final answer.
                                if (!processMeterData.getValidResponse(new PacketInfo[]{response}, false).isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }
                                residualSegment = residualSegment - 1;
                            }

                            // Final answer: the first pattern means accepted, the second means
                            // rejected with the reason in digits 2 and 3; displayPacket lists the
                            // text packets handed to ProcessMeterData with the reject pattern.
                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetInfoList = new PacketInfo[2];
                                    packetInfoList[0] = new PacketInfo();
                                    packetInfoList[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfoList[0].checkByte = new Boolean[]{true, true, false, true, true};

                                    packetInfoList[1] = new PacketInfo();
                                    packetInfoList[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfoList[1].checkByte = new Boolean[]{true, false, false, true, true};

                                    packetInfoList[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                    CommunicationInfo validResponse = processMeterData.getValidResponse(packetInfoList, true);

                                    if (validResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetInfoList[0], validResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }

                                        // Checked after the accept pattern, so a response matching
                                        // both ends as rejected.
                                        if (matchSpecificBytes(packetInfoList[1], validResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(validResponse.dataFrame.substring(2, 4));

                                            // 255 takes the reason from the text packets; 101 to
                                            // 114 and 121 go to the table. Other codes leave the
                                            // reason text and the API reason as they were.
                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(validResponse.displayPacket, globalContext);
                                                utrnRejectionReason = returnRejectionReason(validResponse.displayPacket);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }
                                            // Any match of the reject pattern ends as
                                            // unsuccessful, whatever the reason code.
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                // Rejected under Reissue: the pending recharge row for the
                                // reissued token, or a new one, is filled from reissueTable and
                                // marked Rejected with the reason; within this branch the mode
                                // written is always Reissue.
                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        RechargeInfoTable pendingToken = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());

                                        if (pendingToken == null) {
                                            pendingToken = new RechargeInfoTable();
                                            pendingToken.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
                                        }

                                        pendingToken.setToken(reissueTable.getReissuedToken());
                                        pendingToken.setTokenSentDateTime(Utils.getDate());
                                        pendingToken.setTransactionID(reissueTable.getTransactionID());
                                        pendingToken.setAmount(reissueTable.getAmount());
                                        pendingToken.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        pendingToken.setStatus(E5ReasonString);
                                        pendingToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            pendingToken.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            pendingToken.setModeOfSendingToken("Reissue");
                                        } else {
                                            pendingToken.setModeOfSendingToken("Offline");
                                        }

                                        if (utrnRejectionReason != null) {
                                            pendingToken.setApiRejectCode(utrnRejectionReason.getValue());
                                        }

                                        AppController.UpdateRechargeInfo(pendingToken);

                                    } else {
                                        // Other tasks update rechargeInfoTableItem; a RetryToken
                                        // task is written with mode Offline, as it is neither
                                        // Online nor Reissue.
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
                                    // Accepted: mTransactionId is set so the following balance
                                    // read also updates this transaction.
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                    if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        RechargeInfoTable pendingToken = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
                                        if (pendingToken == null) {
                                            pendingToken = new RechargeInfoTable();
                                        }
                                        mTransactionId = reissueTable.getTransactionID();
                                        pendingToken.setToken(reissueTable.getReissuedToken());
                                        pendingToken.setTokenSentDateTime(Utils.getDate());
                                        pendingToken.setTransactionID(reissueTable.getTransactionID());
                                        pendingToken.setAmount(reissueTable.getAmount());
                                        pendingToken.setTokenReceiveDateTime(reissueTable.getDateTime());
                                        pendingToken.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        pendingToken.setStatus(context.getString(R.string.tokenAcceptMsg));
                                        if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
                                            pendingToken.setModeOfSendingToken("Online");
                                        } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                            pendingToken.setModeOfSendingToken("Reissue");
                                        } else {
                                            pendingToken.setModeOfSendingToken("Offline");
                                        }
                                        AppController.UpdateRechargeInfo(pendingToken);
                                    } else {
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
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                mHandler.post(sendSingleTokenResult);
            }
        }.start();
    }

    /**
     * Runs on mHandler after a single send. COMMS_FAIL closes the socket; a rejection reports the
     * reason and closes the link; an acceptance reads the balance with flag 10; WAIT reports
     * meterNotReady; any other result reconnects for a retry when the reader queue holds 55CC0232,
     * otherwise reports unableToSend.
     */
    private final Runnable sendSingleTokenResult = new Runnable() {
        public void run() {

            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

                        // An empty reason, from a failed segment or an unhandled code, is reported
                        // as noComms and stops; a known reason continues without the callback path
                        // disconnecting.
                        if (E5ReasonString.equals("")) {
                            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
                        } else {
                            executeFreedomCallback(true, true, E5ReasonString);
                        }

                        try {

                            // Closed here because a continuing callback does not disconnect.
                            disconnectFreedom();

                            mProgressDlg.dismiss();

                            // Offline with a duplicate-type or generic reason sends the reason to
                            // the callback a second time; RetryToken clears the typed tokens for a
                            // recharge token; Reissue reports the reason or a plain continuation.
                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext
                                        .getString(R.string.reason101)) || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {

                                    executeFreedomCallback(true, true, E5ReasonString);
                                }
                            } else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {

                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext
                                        .getString(R.string.reason101))) {
                                    if (reissueTable == null) {
                                        ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                    }
                                }
                            } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString.equals(globalContext
                                        .getString(R.string.reason101)) || E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {

                                    executeFreedomCallback(true, true, E5ReasonString);
                                } else {

                                    executeFreedomCallback(true, false, null);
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
                        // Rejection state is cleared so the next send starts without the old
                        // reason.
                        tokenState = Enums.ResultState.NO_RESULT;
                        E5ReasonCode = 0;
                        E5ReasonString = "";
                        utrnRejectionReason = null;
                    }
                    if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

                        customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                        encryption = new Encryption();

                        tokenState = Enums.ResultState.NO_RESULT;

                        try {
                            if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
                                // An accepted offline token is removed from the entry screen.
                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                            }

                            // Looks up the record by the exact token text sent; no match throws on
                            // getAmount, and the error path only dismisses the dialog.
                            final RechargeInfoTable rechargeInfoTable = (RechargeInfoTable) SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
                                    .queryBuilder().where(RechargeInfoTableDao.Properties.Token.eq(commfailToken))
                                    .limit(1).build().unique();

                            tokenBeingSentAmount = rechargeInfoTable.getAmount();
                            // Sleeps three seconds on the handler thread before reading the new
                            // balance; flag 10 makes accountBalanceResults report the accepted
                            // amount with that balance.
                            Thread.sleep(3000);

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
                        if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {

                            disconnectFreedom();
                            try {
                                modeOfSendingToken = toDoFlag;
                                mProgressDlg.dismiss();
                                pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
                                makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext
                                        .getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle);
                            } catch (Exception e3) {
                                e3.printStackTrace();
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
     * Splits a multi-token string and starts at the stored counter, the index of the first unsent
     * part. Example: A;B;C with a counter of 1 sends B, shown as 2 / 3. For Reissue a new record
     * is built from reissueTable; otherwise rechargeInfoTableItem itself is used.
     */
    private void splitAndSendMultipleTokens(String allTokens, Context context) {
        Timber.v("splitAndSendMultipleTokens : %s", allTokens);

        // The hyphen separator is checked first, so a string containing both separators is split
        // only on the hyphens.
        if (allTokens.contains("------------------------------")) {
            multipleToken1 = allTokens.split("------------------------------");
        } else {
            multipleToken1 = allTokens.split(";");
        }

        if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
            tokenArrayIndex1 = reissueTable.getTokenCounterReIssue();

            rechargeInfoTable3 = new RechargeInfoTable();
            rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
            rechargeInfoTable3.setAmount(reissueTable.getAmount());
            rechargeInfoTable3.setTransactionID(reissueTable.getTransactionID());
            rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());

        } else {
            tokenArrayIndex1 = rechargeInfoTableItem.getTokenCounter();

            rechargeInfoTable3 = rechargeInfoTableItem;
        }

        String token = multipleToken1[tokenArrayIndex1].replace("\n", "");
        sendPartOfMultipleToken(token, context);
    }

    /**
     * Sends one part with the same handshake, segment and final-answer exchange as
     * sendSingleToken, but writes nothing to the database; the outcome goes to final_status for
     * sendMultipleResultCallback, which stores the result of the whole run.
     */
    private void sendPartOfMultipleToken(String ptoken, Context context) {
        try {

            Timber.v("sendPartOfMultipleToken : %s", ptoken);
            globalContext = context;

            commfailToken = ptoken;

            // Progress reads as the part number out of the total, for example 2 / 3 for the second
            // of three.
            mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", globalContext.getString(R.string.sendMultipleToken), (tokenArrayIndex1 + 1),
                    multipleToken1.length));
            mProgressDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {

                try {
                    meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
                    meterCommunication.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommunicationInfo communicationInfo;
                try {
                    LegacyMeterCommunication.mQueue = "";

                    String cleanToken = ptoken.replace(" ", "").replace("\n", "");
                    int expectedSegment = cleanToken.length() / 10;

                    int residualSegment = expectedSegment - 1;
                    final_status = Enums.ResultState.NO_RESULT;
                    LegacyMeterCommunication.mBrokenPipe = false;
                    // Reset per part so a decision from the previous part cannot carry over.
                    tokenState = Enums.ResultState.NO_RESULT;

                    communicationInfo = new CommunicationInfo();

                    for (int i = 0; i < 3 && !communicationInfo.isValidResponseReceived; i++) {
                        LegacyMeterCommunication.sendMessage(bluetoothSocket, "C23A", 200);
                        ProcessMeterData processMeterData = new ProcessMeterData();

                        PacketInfo[] packetInfoList = new PacketInfo[2];
                        packetInfoList[0] = new PacketInfo();
                        packetInfoList[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
                        packetInfoList[0].checkByte = new Boolean[]{true, true, false, true, true};

                        packetInfoList[1] = new PacketInfo();
                        packetInfoList[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                        packetInfoList[1].checkByte = new Boolean[]{true, false, true, true, true};
                        communicationInfo = processMeterData.getValidResponse(packetInfoList, true);

                        if (communicationInfo.isValidResponseReceived && matchSpecificBytes(packetInfoList[1], communicationInfo.dataFrame)) {
                            final_status = Enums.ResultState.WAIT;
                        } else if (communicationInfo.state == Enums.ResultState.COMMS_FAIL) {
                            final_status = Enums.ResultState.COMMS_FAIL;
                        } else if (communicationInfo.isValidResponseReceived) {

                            LegacyMeterCommunication.clearBuffer();

                            processMeterData = new ProcessMeterData();

                            int crc = 0;
                            for (int j = 0; j < expectedSegment; j++) {
                                final_status = Enums.ResultState.NO_RESULT;
                                String token_n_bytes = cleanToken.substring(j * 10, j * 10 + 10);
                                StringBuilder sb = new StringBuilder("C8" + (residualSegment + 30));

                                int tempCounter = 0;
                                for (int k = 0; k < 5; k++) {
                                    sb.append(token_n_bytes.substring(tempCounter + 1, tempCounter + 2));
                                    sb.append(token_n_bytes.substring(tempCounter, tempCounter + 1));
                                    tempCounter += 2;
                                }

                                String expectedMeterResponse = getExpectedResponseOfMeter(sb.toString(), crc);
                                crc = GenerateChecksumCRC16(sb.toString(), crc);
                                sb.append(String.format("%02X", (crc & 0x00FF)));

                                LegacyMeterCommunication.sendMessage(bluetoothSocket, sb.toString());
                                PacketInfo response = new PacketInfo();
                                response.dataFrame = expectedMeterResponse;

                                if (!processMeterData.getValidResponse(new PacketInfo[]{response}, false).isValidResponseReceived) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                    break;
                                }

                                residualSegment = residualSegment - 1;
                            }

                            if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                                try {
                                    packetInfoList = new PacketInfo[2];
                                    packetInfoList[0] = new PacketInfo();
                                    packetInfoList[0].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
                                    packetInfoList[0].checkByte = new Boolean[]{true, true, false, true, true};

                                    packetInfoList[1] = new PacketInfo();
                                    packetInfoList[1].bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
                                    packetInfoList[1].checkByte = new Boolean[]{true, false, false, true, true};

                                    packetInfoList[1].displayPacket = new ArrayList<>(Arrays.asList("45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"));

                                    CommunicationInfo validResponse = processMeterData.getValidResponse(packetInfoList, true);

                                    if (validResponse.isValidResponseReceived) {
                                        if (matchSpecificBytes(packetInfoList[0], validResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.ACCEPTED;
                                        }

                                        if (matchSpecificBytes(packetInfoList[1], validResponse.dataFrame)) {
                                            tokenState = Enums.ResultState.REJECTED;
                                            E5ReasonCode = hexToDecimal(validResponse.dataFrame.substring(2, 4));

                                            if (E5ReasonCode == 255) {
                                                E5ReasonString = returnReasonString(validResponse.displayPacket, globalContext);
                                                utrnRejectionReason = returnRejectionReason(validResponse.displayPacket);
                                            } else if ((E5ReasonCode >= 101 && E5ReasonCode <= 114) || E5ReasonCode == 121) {
                                                E5ReasonString = returnReasonString(E5ReasonCode);
                                                utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
                                            }
                                            final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                        }
                                    }
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }

                                if (tokenState == Enums.ResultState.REJECTED) {
                                    final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
                                } else if (tokenState == Enums.ResultState.ACCEPTED) {
                                    final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
                                }
                            }
                        }
                    }
                } catch (Exception e52) {
                    e52.printStackTrace();
                }
                mHandler.post(sendMultipleResultCallback);
            }
        }.start();
    }

    /**
     * Runs on mHandler after each part and decides whether to send the next part, end the run as
     * rejected, finish it as accepted or reconnect for a retry.
     */
    @SuppressLint("SimpleDateFormat")
    private final Runnable sendMultipleResultCallback = new Runnable() {

        public void run() {

            try {
                if (final_status == Enums.ResultState.COMMS_FAIL) {
                    try {

                        InputStream inputStream = bluetoothSocket.getInputStream();
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
                    mProgressDlg.dismiss();
                } else {
                    if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                        try {
                            // Rejections are handled only for flags 3, 4, 5 and 7; others leave
                            // the result unreported here. In each case a duplicate-type reason
                            // skips to the next part, and a second such rejection or running out
                            // of parts ends the run as rejected; any other reason ends it at once.
                            switch (toDoFlag) {
                                case 3:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString
                                            .equals(globalContext.getString(R.string.reason101))) {

                                        // Example: two parts both rejected as duplicates bring
                                        // this to 2 and end the run; a duplicate followed by an
                                        // accepted part resets the count to 0.
                                        duplicateRejectedFlag++;

                                        if (duplicateRejectedFlag == 2) {

                                            ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                            finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                        } else {
                                            tokenArrayIndex1++;
                                            if (tokenArrayIndex1 == multipleToken1.length) {
                                                ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                                finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                            } else {
                                                toastMessage(E5ReasonString, globalContext);

                                                // The skip is stored on the reissue or recharge
                                                // record so a later run resumes at the next part.
                                                if (reissueTable != null) {
                                                    reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
                                                    DBHelper.InsertReIssueTokenInfo(reissueTable);
                                                } else {
                                                    rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
                                                    AppController.UpdateRechargeInfo(rechargeInfoTableItem);
                                                }

                                                // Sleeps 300 ms on the handler thread before sending
                                                // the next part.
                                                Thread.sleep(300);
                                                sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), globalContext);
                                            }
                                        }
                                    } else {
                                        finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);
                                    }
                                    break;
                                // Same as the previous case, but a second duplicate ends the run
                                // without clearing the entry screen.
                                case 4:
                                case 5:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString
                                            .equals(globalContext.getString(R.string.reason101))) {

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
                                    break;
                                // As above, but on a second duplicate the entry screen is cleared
                                // only when no reissue is involved, and a failure there does not
                                // stop the rejection.
                                case 7:
                                    if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) || E5ReasonString
                                            .equals(globalContext.getString(R.string.reason101))) {

                                        duplicateRejectedFlag++;
                                        if (duplicateRejectedFlag == 2) {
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
                                    break;
                                default:
                                    break;
                            }
                        } catch (final Exception e) {
                            mProgressDlg.dismiss();
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Accepted part: the index moves on and the duplicate count resets. After
                        // the last part the run record is marked accepted, counters go back to 0
                        // and the balance is read with flag 10; otherwise the advanced counter is
                        // saved and the next part is sent.
                        if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
                            tokenState = Enums.ResultState.NO_RESULT;
                            tokenArrayIndex1++;
                            duplicateRejectedFlag = 0;
                            if (tokenArrayIndex1 == multipleToken1.length) {
                                try {

                                    customerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());

                                    encryption = new Encryption();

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

                                    // Offline and RetryToken clear the entered tokens, Reissue
                                    // resets its counter, and other tasks save the recharge row
                                    // with a zero counter.
                                    if (toDoFlag == Enums.CurrentTask.Offline.ordinal() || toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
                                        ConsumerEnterTokenFragment.getInstance().removeSentTokens();
                                    } else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
                                        reissueTable.setTokenCounterReIssue(0);
                                        DBHelper.InsertReIssueTokenInfo(reissueTable);
                                    } else {
                                        rechargeInfoTableItem.setTokenCounter(0);

                                        DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
                                    }

                                    // Amount for the success message after the balance read.
                                    tokenBeingSentAmount = rechargeInfoTable3.getAmount();
                                    Thread.sleep(3000);

                                    getAccountBalance(globalContext, 10);
                                } catch (Exception e22) {
                                    e22.printStackTrace();
                                }
                            } else {
                                toastMessage(globalContext.getString(R.string.tokenAcceptMsg), globalContext);

                                if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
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
                        // Not ready: the user is told and the link closed.
                        if (final_status == Enums.ResultState.WAIT) {
                            mProgressDlg.dismiss();
                            tokenState = Enums.ResultState.NO_RESULT;
                            executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
                            disconnectFreedom();
                        } else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
                            if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
                                try {
                                    disconnectFreedom();

                                    pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();

                                    modeOfSendingToken = toDoFlag;
                                    mProgressDlg.dismiss();
                                    makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext, Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string
                                            .tokenRetryText), freedomCallback, isDisconnectFreedom, initBle);
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            } else {
                                mProgressDlg.dismiss();
                                tokenState = Enums.ResultState.NO_RESULT;
                                executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
                                disconnectFreedom();
                                return;
                            }
                        }
                    } catch (Exception e4) {
                        mProgressDlg.dismiss();
                        e4.printStackTrace();
                    }
                }
            } catch (Exception e5) {
                mProgressDlg.dismiss();
                e5.printStackTrace();
            }
        }
    };

    /**
     * Ends a multi-token run with the given status, which every caller passes as Rejected. The
     * message is noComms when no reason was found, the API reason's description when one was
     * mapped, or the reason text; a failed description lookup reports the reason and stops. The
     * run record gets status, serial, time, reason and mode, then the rejection state is cleared
     * and the link closed.
     */
    private void finalStatusUpdate(Enums.TokenTransactionStatus rejected) {

        tokenState = Enums.ResultState.NO_RESULT;
        if (E5ReasonString.equals("")) {
            executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
        } else {

            if (utrnRejectionReason == null) {
                executeFreedomCallback(true, true, E5ReasonString);
            } else {
                try {
                    String message = Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionReason.name());

                    executeFreedomCallback(true, true, message);
                } catch (Exception e) {
                    executeFreedomCallback(false, true, E5ReasonString);
                }
            }
        }

        rechargeInfoTable3.setTransactionStatus(rejected.getValue());
        rechargeInfoTable3.setMeterSerialNumber(meterSerialNo);
        rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
        rechargeInfoTable3.setStatus(E5ReasonString);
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

        // With a reissue, the record keeps the reissue part counter, so a later run resumes from
        // it.
        if (reissueTable != null)
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReIssue());
        DBHelper.InsertRechargeInfo(rechargeInfoTable3);

        E5ReasonCode = 0;
        E5ReasonString = "";
        utrnRejectionReason = null;
        mProgressDlg.dismiss();
        disconnectFreedom();
    }

    /**
     * Finds the bonded device whose address matches bluetoothDeviceAddr, ignoring case; the last
     * match wins, and with no match bluetoothDevice keeps its previous value.
     */
    private void getBluetoothDeviceFromAddress() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
                    bluetoothDevice = device;
                }
            }
        }
    }

    /**
     * Short form with no callback, a disconnect after the task, and a new socket opened.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTable, ReissueTokenInfoTable reissueTable, String bluetoothDeviceAddress, final Context context, int todoFlag, String msg) {

        makeConnection(rechargeInfoTable, reissueTable, bluetoothDeviceAddress, context, todoFlag, msg, null, true, true);
    }

    /**
     * Starts a task: stores the task fields, creates and shows the progress dialog with msg, then
     * resolves the device and connects. When the adapter is off it is enabled and the rest runs
     * after 3.5 seconds on a Handler bound to the calling thread, where the wait and connect block
     * that thread; when on, they run on a new thread. An empty address shows the connect-device
     * prompt instead. Without an adapter nothing happens.
     */
    public void makeConnection(RechargeInfoTable rechargeInfoTable, ReissueTokenInfoTable reissueTable, final String bluetoothDeviceAddress, final Context context, final int toDoFlag, final String msg,
                               IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback, boolean isDisconnectFreedom, boolean initBle) {
        try {

            Timber.v("TODO flag : %s", toDoFlag);
            Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);

            this.toDoFlag = toDoFlag;
            this.freedomCallback = freedomCallback;
            this.isDisconnectFreedom = isDisconnectFreedom;
            this.initBle = initBle;

            this.rechargeInfoTableItem = rechargeInfoTable;
            this.reissueTable = reissueTable;

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // Set when the adapter is off here, or kept for a RetryToken reconnect.
                // disconnectFreedom and the failure paths then disable the adapter.
                appSwitchedOnBluetooth = !bluetoothAdapter.isEnabled() || (toDoFlag == Enums.CurrentTask.RetryToken.ordinal() && appSwitchedOnBluetooth);
                if (!bluetoothAdapter.isEnabled()) {

                    SumoProgram.AppSwitchedOnBluetooth = true;
                    Timber.v("Switching ON bluetooth");
                    // The adapter takes time to come up, so the rest waits 3.5 seconds and then
                    // polls again before connecting.
                    bluetoothAdapter.enable();
                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {

                            // The address is stored inside the delayed Runnable, so
                            // getBluetoothDeviceFromAddress reads it only after the wait.
                            bluetoothDeviceAddr = bluetoothDeviceAddress;
                            if (bluetoothDeviceAddr.equals("")) {

                                Shared.showAlertDialogWithConnectDevice(context, 0L);
                            } else {
                                getBluetoothDeviceFromAddress();

                                waitForBluetoothAdapterToBeEnabled();

                                connectDevice(context);
                            }
                        }
                    }, 3500);
                } else {
                    mProgressDlg = new ProgressDialog(context);
                    mProgressDlg.setMessage(msg);
                    mProgressDlg.setCancelable(false);
                    mProgressDlg.show();
                    bluetoothDeviceAddr = bluetoothDeviceAddress;

                    if (bluetoothDeviceAddr.equals("")) {

                        Shared.showAlertDialogWithConnectDevice(context, 0L);
                    } else {
                        getBluetoothDeviceFromAddress();

                        new Thread(new Runnable() {
                            public void run() {
                                waitForBluetoothAdapterToBeEnabled();

                                connectDevice(context);
                            }
                        }).start();
                    }
                }
            }
        } catch (Exception e) {
            // Any setup error reports unableToConnect and turns the adapter off without checking
            // appSwitchedOnBluetooth.
            globalContext = context;
            executeFreedomCallback(false, true, globalContext.getString(R.string.unableToConnect));
            e.printStackTrace();
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
            }
            bluetoothAdapter.disable();
        }
    }

    /**
     * Shows a short toast through the application context of the given context.
     */
    public void toastMessage(String message, Context context) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
