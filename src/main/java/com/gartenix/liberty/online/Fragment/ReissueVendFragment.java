/*
 * Shows the history of reissued vend tokens, merging tokens fetched from the server into the local
 * reissue table and listing whatever that table holds. onCreate must run first: it loads the
 * customer record and decrypts the connection number, currency multiplier and description that the
 * request and amount formatting use. Half a second after the view exists, an online device posts a
 * request to the GetVendCodeHistory endpoint on a background thread, and responseRunnable parses
 * the reply through the handler. An offline device lists stored rows and registers a connectivity
 * receiver that swaps in a fresh instance once connected. The thread and runnable share state only
 * through instance fields such as responseText, connection and responseJson.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Adapter.ReissueVendAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reissue Vend History Fragment
 */
public class ReissueVendFragment extends Fragment {

    /**
     * Static, so the value decrypted by the latest onCreate is copied into every row saved from
     * then on.
     */
    public static String currencyDesc = "" ;
    public static ListView reissuedTokenList;
    public static ReissueVendAdapter reissueVendAdapter;

    /**
     * Static and overwritten by each onCreate, so every instance sends the connection number of
     * the most recently created one.
     */
    static String connectionNumber = "", userMobileNumber = "",paymentCardId ="" ;
    static boolean networkAvailable;
    /**
     * Assigned in onCreate, so getInstance returns the most recently created fragment, or null
     * before any has been created.
     */
    static ReissueVendFragment instance;
    static Thread fetchThread;
    /**
     * Built without a looper argument, so it is bound to the thread that initialises the class;
     * responseRunnable is posted through it.
     */
    static final Handler handler = new Handler();

    public Common commonClassObject ;
    public IxriniaPairConnectInfoTable pairConnectInfoTable;
    TextView connectedDeviceView;
    /**
     * Written by the fetch thread and read later by responseRunnable to disconnect after a
     * successful parse.
     */
    HttpURLConnection connection;
    /**
     * Filled by the fetch thread; left empty when nothing was read, which responseRunnable reports
     * as the server not responding.
     */
    String responseText = "";
    Encryption encryption;
    JSONObject requestJson,responseJson;
    JSONArray dataArray ;
    /**
     * Kept as a decrypted string; parsed with Integer.valueOf and used as the divisor for raw
     * amounts.
     */
    String currencyMultiplier = "" ;
    int tokenCount = 0, decimalDigits =0 ;
    List<IxriniaReissueTable> reissueTableList, reissueModelList;
    IxriniaReissueTable reissueTable ;
    IxriniaCustomerInfoTable customerInfoTable;
    /**
     * Formatted tokens already stored locally, used to skip duplicates in the server reply.
     */
    ArrayList<String> reissuedTokens = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    public ReissueVendFragment() {

    }

    /**
     * Returns the shared static reference rather than creating a fragment.
     */
    public static ReissueVendFragment getInstance() {
        return instance;
    }

    /**
     * Takes no arguments because all inputs are read from the database in onCreate.
     */
    public static ReissueVendFragment newInstance() {
        ReissueVendFragment fragment = new ReissueVendFragment();
        return fragment;
    }

    /**
     * Fetch all Reissue tokens from Server
     */
    public void fetchReissueTokens() {
    // Any failure to show the dialog is only logged, so the fetch still goes ahead.
    try {
        commonClassObject.mProgressDlg.setMessage(getString(R.string.fetchTokens));
        commonClassObject.mProgressDlg.show();
    }catch (Exception e){
        e.printStackTrace();
    }
    // Cleared so text from an earlier fetch is not appended to the new reply.
    responseText = "";
    requestJson = new JSONObject();
    try {
        requestJson.put("ConnectionNo", connectionNumber);
        requestJson.put("AppId", MainActivity.decryptedAppID);
        requestJson.put("AppVersion", customerInfoTable.getAppVersion());
        requestJson.put("DeviceType", "1");
    } catch (JSONException e) {
        e.printStackTrace();
    }
    // The request runs off the handler's thread; the reply is handed back only through
    // responseRunnable.
    fetchThread = new Thread() {
        @Override
        public void run() {
            InputStream responseStream = null;
            try {
                try {
                    connection = (HttpURLConnection) Common.makeRequest("POST", MainActivity.decryptedServerUrl + "/GetVendCodeHistory", MainActivity.base64EncodedCredentials, "application/json", requestJson);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A non-OK status still reads the error stream, so the server's error body can
                // reach the ReturnCode handling.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseStream = connection.getInputStream();
                } else {
                    responseStream = connection.getErrorStream();
                }
                BufferedReader Answer = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                String responseLine = "";
                // Lines are joined without separators, which leaves a JSON body intact.
                while ((responseLine = Answer.readLine()) != null) {
                    responseText += responseLine;
                }
                Answer.close();
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted whether or not the request succeeded, so responseRunnable always runs and
            // handles an empty reply.
            handler.post(responseRunnable);
        }
    };
    fetchThread.start();
}

    final Runnable responseRunnable = new Runnable() {

    @Override
    public void run() {
        try {
            // Starts as an empty object so that optString gives an empty ReturnCode when the reply
            // is not valid JSON.
            responseJson = new JSONObject();
            try {
                responseJson = new JSONObject(responseText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String returnCode = responseJson.optString("ReturnCode");

                // Checked before any success code; when it returns true, the stored rows are
                // listed and no server data is merged.
                if(Shared.checkMigrationStatus(returnCode, commonClassObject,getContext()))
                    {
                        setupList();
                        return;
                    }
                else if (responseJson.optString("ReturnCode").equals("0")) {

                    // The Data field holds the token records as a JSON array string.
                    dataArray = new JSONArray(responseJson.optString("Data"));
                    tokenCount = dataArray.length();

                    //Delete reissued tokens with token counter 0 from Database
                    DBHelper.DeleteReissueTableInfoByTokenCounter(0);

                    //Collect tokens already stored in Database
                    reissueTableList = DBHelper.GetReissueModelList();
                    // Cleared because the list field lives as long as the fragment and is reused
                    // on every fetch.
                    reissuedTokens.clear();
                    for (int k= 0; k<reissueTableList.size(); k++) {
                        reissueTable = reissueTableList.get(k);
                        reissuedTokens.add(reissueTable.getReissuedToken());
                    }

                    //Keep only tokens issued within the last 31 days
                    Calendar cal1 = Calendar.getInstance();
                    // Moves the cutoff back 31 days from now; records issued before it are not
                    // saved.
                    cal1.add(Calendar.DATE, -31);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                    // The format/parse round trip drops milliseconds, so the cutoff is a whole
                    // second in the same form used for issue dates.
                    Date dateBeforeThirtyDays = dateFormat.parse(dateFormat.format(cal1.getTime()));

                    for (int i = 0 ;i< tokenCount;i++) {
                        reissueTable = new IxriniaReissueTable();
                        // responseJson is reused for each record and again for its PaymentDetails,
                        // so the whole reply object is gone after this loop starts.
                        responseJson = new JSONObject(dataArray.getString(i));
                        // Comparison uses the formatted token, the same form stored by
                        // setReissuedToken, so one token in different raw forms counts once.
                        if (!reissuedTokens.contains(Common.FormatTokenStr(responseJson.optString("Token")))) {

                            // The converted date must match the dd MMM yyyy hh:mm:ss a pattern; a
                            // ParseException leaves the loop and jumps to the outer catch, so
                            // later records are not saved.
                            Date issueDate = dateFormat.parse(commonClassObject.convertJSONDateToDatetime(responseJson.optString("IssueDate")));
                            // compareTo returning zero or more keeps records issued exactly at or
                            // after the cutoff.
                            if (issueDate.compareTo(dateBeforeThirtyDays)>= 0) {

                                //Save reissued token in database
                                reissueTable.setReissuedToken(Common.FormatTokenStr(responseJson.optString("Token")));
                                reissueTable.setTransactionId(responseJson.optString("EncServerTransNo"));
                                reissueTable.setDateTime(commonClassObject.convertJSONDateToDatetime(responseJson.optString("IssueDate")));
                                reissueTable.setMeterSerialNumber(responseJson.optString("MeterNo"));

                                responseJson = new JSONObject(responseJson.optString("PaymentDetails"));

                                // The number of decimals picks the format below, e.g. Amount 12345
                                // with multiplier 100 and two digits gives 123.45; any other digit
                                // count formats with three decimals.
                                decimalDigits = commonClassObject.digitsAfterDecimal(currencyMultiplier);

                                if (decimalDigits == 2) {
                                    reissueTable.setAmount(String.format("%1.2f", Float.valueOf(responseJson.optString("Amount")) / Integer.valueOf(currencyMultiplier)));
                                } else {
                                    reissueTable.setAmount(String.format("%1.3f", Float.valueOf(responseJson.optString("Amount")) / Integer.valueOf(currencyMultiplier)));
                                }
                                reissueTable.setStatus(commonClassObject.getStatus(responseJson.optString("PaymentMode")));
                                reissueTable.setCurrencyDescription(currencyDesc);
                                // Rows saved with counter 0 are the ones removed at the start of
                                // the next successful fetch, so only rows whose counter was
                                // changed later persist and keep blocking the same token.
                                reissueTable.setTokenCounterReissue(0);
                                DBHelper.SaveReissueTableInfo(reissueTable);
                            }
                        }
                    }

                    // Reached only on the success path; other return codes leave the connection as
                    // it is.
                    connection.disconnect();

                    // Lists from the database, so rows stored before this fetch appear alongside
                    // the new ones.
                    setupList();
                    commonClassObject.mProgressDlg.dismiss();
                }
                else
                {
                    // Either of these codes dismisses the dialog, shows the deregister message and
                    // sends the user back to registration.
                    if (responseJson.optString("ReturnCode").equals("133") || responseJson.optString("ReturnCode").equals("8"))
                    {
                        commonClassObject.mProgressDlg.dismiss();
                        commonClassObject.toastMessage(getString(R.string.deregisterMsg), getActivity());
                        MainActivity.getInstance().callUserRegistrationOnDeregister();
                    }
                    else {
                        commonClassObject.mProgressDlg.dismiss();
                        // An empty reply means nothing was read at all; otherwise the ReturnCode
                        // is turned into a message by Common.errorMeaning.
                        if (responseText.equals("")) {
                            commonClassObject.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                        } else {
                            commonClassObject.showAlertDialog(Common.errorMeaning(responseJson.optString("ReturnCode"), getActivity()), getActivity());
                        }
                    }
                }
            }catch (Exception e)
            {
                // Dismissing here keeps the non-cancelable dialog from staying on screen after a
                // parse or database failure.
                commonClassObject.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
};

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        Bundle extras = intent.getExtras();
        // Reads the NetworkInfo carried by the connectivity broadcast; a missing extra throws and
        // is only logged.
        NetworkInfo info = (NetworkInfo) extras.getParcelable("networkInfo");
        NetworkInfo.State state = info.getState();

        if (state == NetworkInfo.State.CONNECTED) {
                // Replacing with a new instance reruns onCreate and the delayed load, now taking
                // the online path.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = newInstance();
                ft.replace(R.id.container, fragment);
                // Allows state loss because the broadcast can arrive after the activity has saved
                // its state.
                ft.commitAllowingStateLoss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
};

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassObject = new Common();
        // Non-cancelable, so the user cannot dismiss it during a fetch; each response path
        // dismisses it.
        commonClassObject.mProgressDlg = new ProgressDialog(getActivity());
        commonClassObject.mProgressDlg.setCancelable(false);
        instance = this;
        encryption = new Encryption();
        pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        // These decrypted values feed the request body, the amount divisor and every saved row's
        // currency description.
        connectionNumber = encryption.decrypt(customerInfoTable.getConnectionNumber());
        userMobileNumber = encryption.decrypt(customerInfoTable.getUserMobileNumber());
        currencyMultiplier = encryption.decrypt(customerInfoTable.getCurrencyMultiplier());
        paymentCardId = encryption.decrypt(customerInfoTable.getPaymentcardId());
        currencyDesc = encryption.decrypt(customerInfoTable.getCurrencyDescription());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reissue_vend, container, false);

        reissuedTokenList = (ListView) v.findViewById(R.id.reissuevendlistView);
        connectedDeviceView = (TextView) v.findViewById(R.id.connectedDevice);

        // Read later by the delayed runnable in onViewCreated; onResume refreshes it.
        networkAvailable = commonClassObject.isNetworkAvailable(getActivity());

        connectedDeviceView.setText(DBManager.getLastConnectedDevice(getActivity()));

        return v;
    }

    @Override
    public void onDetach() {
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver is registered only when the screen opened offline.
        }
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
        networkAvailable = commonClassObject.isNetworkAvailable(getActivity());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Runs 500 ms after the view is created, on the thread that calls onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within the delay: nothing to load then.
                if (getActivity() == null) {
                    return;
                }
                if (networkAvailable) {
                    try {
                        // Unregisters a receiver left over from an offline start; an unregistered
                        // receiver throws and is only logged.
                        if( networkReceiver != null)
                        {
                            getActivity().unregisterReceiver(networkReceiver);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    fetchReissueTokens();
                } else {
                    // Offline, the stored rows are shown at once, then the alert, then the
                    // receiver waits for a connection.
                    setupList();
                    commonClassObject.showAlertDialog(getString(R.string.noInternet), getActivity());
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    getActivity().registerReceiver(networkReceiver,intentFilter);
                }
            }
        }, 500);
    }

    /**
     * Setup Reissued Token List
     */
    public void setupList() {

        // Builds a new adapter on each call and needs reissuedTokenList from onCreateView, so it
        // must not run before the view exists.
        reissueModelList = DBHelper.GetReissueModelList();
        reissueVendAdapter = new ReissueVendAdapter(reissueModelList, getActivity(), ReissueVendFragment.this);
        reissuedTokenList.setAdapter(reissueVendAdapter);
    }

    /**
     * Callback for passing a uri to the host; it is only called from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
