package com.gartenix.liberty.online.Shared;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.ResultState;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.R;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

public class Common {


    public static BluetoothAdapter bluetoothAdapter;
    private final ArrayList<String> monthList;
    public ProgressDialog mProgressDlg;
    IxriniaCustomerInfoTable customerInfoTable;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    public Context globalContext;
    public String meterSerialNo;
    private int modeOfSendingToken;
    private ResultState tokenState;
    private String abcMonthYear;
    private int toDoFlag;
    private IxriniaRechargeInfoTable rechargeInfoTableItem;
    private IxriniaReissueTable reissueTable;
    private boolean isForMain;
    private static int E5ReasonCode = 0;
    private String E5ReasonString = "";
    private IxriniaRechargeInfoTable rechargeInfoTable3;

    final Runnable appLaunchRunnable;


    /**
     * Closes a failed send. It shows the reason or the generic no-comms message, then stores the
     * attempt with its time and status.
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
        // The status is written before the reason is cleared, so the record keeps the reason even
        // if the next attempt succeeds.
        rechargeInfoTable3.setStatus(E5ReasonString);
        // Any task other than Online or Reissue, including a retry, is stored as "Offline".
        if (toDoFlag == CurrentTask.Online.ordinal())
            rechargeInfoTable3.setModeOfSendingToken("Online");
        else if (toDoFlag == CurrentTask.Reissue.ordinal())
            rechargeInfoTable3.setModeOfSendingToken("Reissue");
        else
            rechargeInfoTable3.setModeOfSendingToken("Offline");
        // The token counter is only recorded for a reissue attempt, where the reissue record is
        // present.
        if (reissueTable != null)
            rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReissue());
        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfoTable3);
        // E5ReasonCode is static, so resetting it here affects every instance.
        E5ReasonCode = 0;
        E5ReasonString = "";
        mProgressDlg.dismiss();
        // The channel is released only after the record is saved and the dialog is closed.
        disconnectFreedom();

    }

    /**
     * Returns the input unchanged if it already contains the dashed separator, so an already
     * formatted multi-token string survives a second call.
     */
    public static String FormatTokenStr(String IPToken) {
        StringBuilder stringBuilder = new StringBuilder();
        if (IPToken.contains("------------------------------"))
            return IPToken;
        // Remove spaces, then group each ';'-separated token in blocks of five characters.
        IPToken = IPToken.replace(" ", "");
        // Empty input, or input made only of spaces, returns "".
        if (IPToken.length() > 0) {
            // split drops trailing empty strings, so "A;" gives a single token. Empty middle
            // entries such as in "A;;B" are skipped but still counted in i.
            String tokenArray[] = IPToken.split(String.valueOf(';'));
            int arrayLength = tokenArray.length;
            int i = 0;
            for (String str : tokenArray) {
                int str_leng = str.length();
                if (str_leng > 0) {
                    String str1 = "";
                    int j = 5;
                    int n = 1;
                    // A 20-character token becomes "ABCDE FGHIJ KLMNO PQRST". Each break lands 6
                    // characters after the previous one, because the break before it added one
                    // character.
                    for (int k = str_leng / 5; n <= k; n++) {
                        str1 = (new StringBuilder(str)).insert(j, " ").toString();
                        // Every fourth break is a newline rather than a space, so long tokens wrap
                        // after four groups.
                        if (n % 4 == 0) {
                            str1 = (new StringBuilder(str)).insert(j, "\n").toString();
                        }
                        j += 6;
                        // When the length is a multiple of 5, the last break falls at the end of
                        // the string, and trim removes it.
                        str = str1.trim();
                    }
                    // The separator line goes only between tokens, never after the last one.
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
     * CRC-16 with polynomial 0x1021, fed most significant bit first, with no reflection and no
     * final XOR. The input is hex text, not raw characters. With seed 0xFFFF, the hex of
     * "123456789" ("313233343536373839") gives 0x29B1.
     */
    public static int GenerateChecksumCRC16(String string, int seed) {
        int crc = seed;
        for (byte c : hexStringToByteArray(string)) {
            for (int i = 0; i < 8; i++) {
                // The byte is signed, but sign extension only touches bits above 7, so the bits
                // read here are the raw byte bits.
                boolean bit = ((c >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // crc is an int, so bits above 15 pile up here. Only bit 15 is ever tested, and
                // the final mask discards the rest.
                crc <<= 1;
                if (c15 ^ bit) crc ^= 0x1021;
            }
        }

        // Always a value in 0..0xFFFF.
        return ((crc) & 0xffff);
    }

    /**
     * Odd-length input throws on its last character. "4142" gives "AB".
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
     * Swaps the two characters inside each pair and keeps the order of the pairs: "12AB" gives
     * "21BA". A trailing odd character is dropped.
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

    public static String abc_getDBDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date());
    }

    /**
     * Acts only once doCommonOnBluetooth has set the shared adapter. Errors are logged and
     * swallowed.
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
     * Stores the default adapter in the shared static field used by disableChannel. On a device
     * without Bluetooth the field stays null.
     */
    public static void doCommonOnBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                int waitingTime = 0;
                try {
                    while (!bluetoothAdapter.isEnabled() && (waitingTime <= 10 * 1000)) {
                        waitingTime++;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a device or server error code to a user message. Some codes share one message: 8 with
     * 133, 255 with 1543, and 655 with 1505. Unknown codes get the default message. A null code
     * throws, because switching on a null String does.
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

    public static String getABCDBDateString() {
        return getABCDBDateString(new Date());
    }

    /**
     * The English locale keeps month names and the AM/PM marker in English whatever the device
     * language.
     */
    public static String getDBDateString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Dispatches the current task once the ABC data is at hand. The path is skipped entirely when
     * isForMain is set.
     */
    private void getMainABC() {
        try {
            if (isForMain)
                return;
            // If the month is not yet in the list, ABC is fetched first, and this pass stops
            // without running the task.
            if (monthList != null && !monthList.contains(abcMonthYear)) {
                getABC(globalContext, toDoFlag, true);
                return;
            }
            if (toDoFlag == CurrentTask.ConnectDevice.ordinal()) {
                getAccountBalance(globalContext, CurrentTask.ConnectDevice.ordinal());
            } else if (toDoFlag == CurrentTask.GetAccountBalance.ordinal()) {
                getAccountBalance(globalContext, CurrentTask.GetAccountBalance.ordinal());
            } else if (toDoFlag == CurrentTask.Offline.ordinal()) {
                // An offline token is sent only if a serial number was read and it equals the
                // serial stored with the token.
                if (!meterSerialNo.isEmpty()) {
                    if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
                        // A token holding the dashed separator is a formatted group of several
                        // tokens and is sent piece by piece.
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
                // A retry of an Offline or Online send resends the recharge token. Any other mode
                // resends the reissued token.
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
            // Only the GetABC task is wound down on failure. Other tasks leave the dialog and
            // connection as they were.
            if (toDoFlag == CurrentTask.GetABC.ordinal()) {
                disconnectFreedom();
                mProgressDlg.dismiss();
                ABCFragment.getInstance().setupList();
            }
        }
    }

    /**
     * A null context or null permission array counts as granted, and so does an empty array.
     * Returns false at the first missing permission.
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
     * Reads two hex characters per byte. A trailing odd character is ignored, so "0A1" gives one
     * byte, 0x0A. Non-hex text throws NumberFormatException.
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
     * After decoding, non-ASCII characters are removed, then everything except letters and digits.
     * "412D42" decodes to "A-B" and returns "AB".
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
    }

    public static int hexToDecimal(String input) {
        char[] c = input.toCharArray();
        int d = 0;
        for (int i = 0; i < c.length - 1; i += 2) {
            d = Character.digit(c[i], 16) * 16 + Character.digit(c[i + 1], 16);
        }
        return d;
    }

    /**
     * A missing setting reads as 0, meaning not automatic.
     */
    public static boolean isTimeAutomatic(Context c) {
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Sends the JSON body and returns the connection without reading it, so the response is left
     * to the caller.
     */
    public static URLConnection makeRequest(String method, String a_url, String basicAuth, String content_type, JSONObject jsonObject)
            throws IOException {
        // The log call is guarded because jsonObject may be null. In that case the body written
        // below is the text "null".
        try {
            Log.v("Ixrinia Request", String.format("%s : %s", a_url, jsonObject.toString()));
        } catch (Exception ignored) {
        }
        URL url = new URL(a_url);
        HttpURLConnection urlConnection = null;

        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(!method.equals("GET"));
        urlConnection.setRequestMethod(method);
        urlConnection.setRequestProperty("Authorization", basicAuth);
        // The same 60-second limit applies to connecting and to reading.
        int timeout_length = 60 * 1000;
        urlConnection.setConnectTimeout(timeout_length);
        urlConnection.setReadTimeout(timeout_length);
        urlConnection.setRequestProperty("Content-Type", content_type);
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
     * Parsing is lenient. On any parse failure the input is returned unchanged.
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

}
