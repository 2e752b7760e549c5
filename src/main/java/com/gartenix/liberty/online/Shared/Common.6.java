package com.gartenix.liberty.online.Shared;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Base64;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.Comms.Protocol.Pact.PacketInfo;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    public ProgressDialog mProgressDlg;
    /**
     * Created without a Looper, so it is bound to the looper of the thread that first loads this
     * class. Worker threads post their results through it so the result runnables run on that
     * thread.
     */
    static final Handler mainHandler = new Handler();
    public Context globalContext;
    Encryption encryption;
    IxriniaCustomerInfoTable customerInfoTable;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    private AlertDialog.Builder alertDialogBuilder;
    private String response;
    private JSONObject jsonObject4;
    private HttpURLConnection urlConnection;
    private String serverURL;
    private String ABCToSend;
    private boolean _isManualABC;
    private int toDoFlag;
    private String base64EncodedCredentials;
    FileNames fileNames;
    // Posted to the main thread once the ABC transaction request has finished.
    private final Runnable sendABCToBackendResult;

    public void updateService(Context context, int TodoFlag) {
        this.toDoFlag = TodoFlag;
        this.globalContext = context;

        try {
            IxriniaCustomerInfoTable ixriniaCustomerInfoTable = DBHelper.GetDBCostumerModel();
            Encryption encryption = new Encryption();
            fileNames = new FileNames();
            jsonObject4 = new JSONObject();
            // HTTP Basic header: "Basic " followed by base64 of "mobile:password". NO_WRAP keeps
            // the encoded value on one line, since a line break would split the header.
            if (ixriniaCustomerInfoTable.getPassword() == null)
                base64EncodedCredentials = "Basic " + Base64.encodeToString("0000000000:YOUR_DEFAULT_PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP);
            else
                base64EncodedCredentials = "Basic " + Base64.encodeToString((encryption.decrypt(ixriniaCustomerInfoTable.getUserMobileNumber()) +
                        ":" + encryption.decrypt(ixriniaCustomerInfoTable.getPassword())).getBytes("UTF-8"), Base64.NO_WRAP);

            if (ixriniaCustomerInfoTable.getAppId() != null)
                jsonObject4.put("AppId", encryption.decrypt(ixriniaCustomerInfoTable.getAppId()));

            jsonObject4.put("DeviceType", "1");
            jsonObject4.put("AppVersion", ixriniaCustomerInfoTable.getAppVersion());

            if (ixriniaCustomerInfoTable.getUserMobileNumber() != null)
                jsonObject4.put("MobileNo", encryption.decrypt(ixriniaCustomerInfoTable.getUserMobileNumber()));
            else
                jsonObject4.put("MobileNo", "0000000000");

            if (ixriniaCustomerInfoTable.getPassword() != null)
                jsonObject4.put("Password", encryption.decrypt(ixriniaCustomerInfoTable.getPassword()));
            else
                jsonObject4.put("Password", "YOUR_DEFAULT_PASSWORD");

            // This default is replaced only when the stored URL is non-blank. The stored value is
            // encrypted and must be decrypted before use.
            serverURL = "https://backend.example/service/AppService.svc";
            if (ixriniaCustomerInfoTable.getServerURL() != null && !ixriniaCustomerInfoTable.getServerURL().trim().equals(""))
                serverURL = encryption.decrypt(ixriniaCustomerInfoTable.getServerURL());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Network I/O runs on a worker thread because Android rejects it on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        urlConnection = (HttpURLConnection) makeRequest("POST",
                                serverURL + "/CheckMobileAppUpdate",
                                base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream stream;
                    // Non-200 replies are read from the error stream, so the server's body is
                    // captured either way.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stream = urlConnection.getInputStream();
                    } else {
                        stream = urlConnection.getErrorStream();
                    }

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    String line;

                    // Lines are joined with no separator, so line breaks in the body are dropped.
                    while ((line = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, line);
                    }

                    bufferedReader.close();
                    if(stream != null)
                        stream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Posted whether or not the request succeeded, because every exception above is
                // only logged.
                mainHandler.post(appLaunchRunnable);
            }
        };
        thread.start();
    }

    /**
     * Three-letter English month, a hyphen and a four-digit year. Locale.ENGLISH keeps the month
     * name independent of the device locale.
     */
    public static String getABCDBDateString(Date date) {
        return new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(date);
    }

    public static String getDBDateString() {
        return getDBDateString(new Date());
    }

    /**
     * Splits stringBytes into two-character pairs, so "0A1B" gives ["0A", "1B"]. Only the
     * positions flagged in checkByte are compared, and the first mismatch stops the loop. If no
     * position is flagged, the result is false. stringBytes must hold at least two characters per
     * entry of packetInfo.bytes, or the indexing throws.
     */
    private boolean matchSpecificBytes(PacketInfo packetInfo, String stringBytes, boolean isCaseSensitiveCompare) {
        boolean status = false;
        String[] bytes = Iterables.toArray(Splitter.fixedLength(2).split(stringBytes), String.class);

        for (int i = 0; i < packetInfo.bytes.length; i++)
            if (packetInfo.checkByte[i])
                if (isCaseSensitiveCompare) {
                    status = packetInfo.bytes[i].equals(bytes[i]);
                    if (!status)
                        break;
                } else {
                    status = packetInfo.bytes[i].equalsIgnoreCase(bytes[i]);
                    if (!status)
                        break;
                }

        return status;
    }

    public void sendABCToBackEnd(String ABCString, Context context, int todoFlag, boolean isManualABC, int connectionNumber) {
        this.toDoFlag = todoFlag;
        this._isManualABC = isManualABC;

        // The progress dialog is shown only for the GetABC task. It is not cancelable and is shown
        // before the worker starts, so it covers the whole request.
        if (todoFlag == CurrentTask.GetABC.ordinal()) {
            mProgressDlg = new ProgressDialog(context);
            mProgressDlg.setMessage(context.getString(R.string.sendingABC));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }

        this.globalContext = context;
        // Cleared so the new body is not appended to the previous call's response.
        response = "";
        jsonObject4 = new JSONObject();
        encryption = new Encryption();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        ABCToSend = ABCString;

        try {
            jsonObject4.put("ConnectionNo", encryption.decrypt(customerInfoTable.getConnectionNumber()));
            jsonObject4.put("Token", ABCString);
            jsonObject4.put("RequestID", 1);
            jsonObject4.put("OperationType", 1);
            jsonObject4.put("AppId", encryption.decrypt(customerInfoTable.getAppId()));
            jsonObject4.put("AppVersion", customerInfoTable.getAppVersion());
            jsonObject4.put("DeviceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        // Uses the URL and credentials held by MainActivity, not the values built
                        // in updateService.
                        urlConnection = (HttpURLConnection) makeRequest("POST",
                                MainActivity.decryptedServerUrl + "/ABCTransaction",
                                MainActivity.base64EncodedCredentials, "application/json", jsonObject4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream isr;
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        isr = urlConnection.getInputStream();
                    } else {
                        isr = urlConnection.getErrorStream();
                    }

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(isr, "UTF-8"));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        response = String.format("%s%s", response, line);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mainHandler.post(sendABCToBackendResult);
            }
        };
        thread.start();
    }

    /**
     * The dialog is not cancelable, so only the Ok button closes it. With no action the dialog is
     * cancelled. With an action, the action runs instead, and the button press still closes the
     * dialog. Exceptions while building or showing it are only logged.
     */
    public void showAlertDialog(String msg, Context context, @Nullable final Runnable dismissAction) {
        try {
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissAction != null) {
                        dismissAction.run();
                    } else {
                        dialog.cancel();
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * byte3 is hex. It is decoded to text, reversed and trimmed before matching, so text stored as
     * "etacilpud" matches "duplicate". Blank text gives the generic rejection. Any other text is
     * lowercased into the generic reason.
     */
    public String returnReasonString(String byte3 ,Context context){
        String returnReason;
        byte3 = reverseString(HexToString(byte3)).trim();

        if (byte3.equalsIgnoreCase("duplicate")) {
            returnReason = "Token(s) rejected due to duplicate token.";
        }
        else if (byte3.equalsIgnoreCase("CREDIT HI")) {
            returnReason = context.getString(R.string.reason107);
        }
        else if (byte3.isEmpty()) {
            returnReason = context.getString(R.string.rejectedReasonGeneric);
        }
        else
            returnReason = context.getString(R.string.reasonGeneric)
                    + " " + byte3.toLowerCase() + " token.";

        return returnReason;
    }

    // Posted to the main thread once the app update check has finished.
    final Runnable appLaunchRunnable;
}
