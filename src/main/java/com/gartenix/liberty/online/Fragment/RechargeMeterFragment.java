/*
 * Shows an online recharge screen for the customer's connection and takes them from an amount to a
 * payment-gateway choice. onCreate decrypts customer and settings values from the local database
 * models, and onCreateView hides the detail views, colours the pay button by theme, then either
 * runs a customer search or waits for connectivity. The search and the amount check each run on a
 * background thread that POSTs JSON and appends the reply to the shared responseBody field. The
 * thread then posts a runnable to mainHandler, which parses the reply and updates the views. A
 * successful amount check calls ShowPaymentOptions.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.gartenix.liberty.online.Utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields response, responseBody, requestBody and connection are reused by both requests, so a
 * reply handler always reads whatever the most recent thread left there.
 */
public class RechargeMeterFragment extends Fragment
{
    TextView displayMeterNo;
    TextView connectedDeviceText;
    TextView connectionNoLabel;
    TextView meterNumberLabel;
    TextView customerNameText;
    JSONObject response;
    JSONObject connectionData;
    JSONObject requestBody;
    JSONArray dataArray;
    ScrollView detailsScroller;
    Encryption encryption;
    View rootView;
    FileOperation fileOperation;
    FileNames fileNames;
    Common common;
    IxriniaCustomerInfoTable customerInfoTable;
    IxriniaSettingsTable settingsTable;
    IxriniaRechargeInfoTable rechargeInfoTable;
    IxriniaPairConnectInfoTable pairConnectInfoTable;
    public String connectionNo;
    EditText amountEditText;
    Button payButton;
    public String rechargeAmount;
    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that initialises
     * the class. The result runnables are posted through it so that their view updates run on that
     * thread rather than on the request thread.
     */
    static final Handler mainHandler = new Handler();
    HttpURLConnection connection;
    /**
     * Reassigned by each request; the previous thread reference is simply overwritten.
     */
    static Thread requestThread;
    /**
     * Set only in onCreateView from the connectivity check; false leads to the broadcast-receiver
     * path instead of a search.
     */
    static boolean networkAvailable;
    TextView connectionNoDisplay;
    /**
     * Defaults are empty strings, so concatenation and request building never see null before
     * onCreate fills the decrypted values.
     */
    public String decryptedKNo = "", meterNoString = "", decryptedSiteId = "", decryptedMobileNo = "", decryptedPGDetails = ""
            ,decryptedKNUmberTextOnline = "";
    int pendingCounter = 0;
    String spareText1 = "", responseBody ="", userEmail = "", currencyMultiplier = "", currencyDescription ="", spareText2 ="",
            spareText3 ="", spareText4 = "", spareText5 = "", mpan = "", meterNo = "", firstName = "", lastName = ""
            , title = "", fullName = "";
    float spareAmount1 = 0, spareAmount2 = 0, spareAmount3 = 0;
    /**
     * Assigned in onCreate and again when the network receiver creates a replacement fragment.
     */
    static RechargeMeterFragment instance;

    /**
     * Returns the last assigned fragment, or null if no instance has run onCreate yet.
     */
    public static RechargeMeterFragment getInstance()
    {
        return instance;
    }

    public RechargeMeterFragment()
    {

    }

    public static RechargeMeterFragment newInstance()
    {
        return new RechargeMeterFragment();
    }

    /**
     * Collects the decrypted customer values into a bundle and parses the stored gateway JSON. It
     * then opens the payment options either inside this screen or as a separate activity.
     */
    public void ShowPaymentOptions()
    {
        Bundle bundle = new Bundle();
        bundle.putString("decryptedPGDetails", decryptedPGDetails);
        bundle.putString("decryptedKNo", decryptedKNo);
        bundle.putString("userEmailID", userEmail);
        bundle.putString("decryptedMobileNo", decryptedMobileNo);
        bundle.putString("rechargeAmount", rechargeAmount);
        bundle.putString("appVersion", customerInfoTable.getAppVersion());
        bundle.putString("currencyMultiplier", currencyMultiplier);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("currencyDesc", currencyDescription);
        bundle.putString("userName", encryption.decrypt(customerInfoTable.getUserName()));
        bundle.putString("connectedDeviceName", DBManager.getLastConnectedDevice(getActivity()));
        // Keyed by each gateway's Type; entries whose Type is null or blank are skipped, and a
        // repeated Type keeps the last gateway with that key.
        Map<String,PaymentGateway> paymentGatewayDisctionary = new HashMap<String,PaymentGateway>();
        PaymentOptionsActivity.getInstance((AppCompatActivity)getActivity());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<PaymentGateway> type at runtime,
        // so Gson builds PaymentGateway elements rather than generic maps.
        Type listType = new TypeToken<List<PaymentGateway>>() {
        }.getType();
        // A null result, for example when the decrypted details are null, goes to the alert branch
        // below.
        List<PaymentGateway> paymentGateways = gson.fromJson(decryptedPGDetails, listType);
        if (paymentGateways != null)
        {
            for (int i = 0; i < paymentGateways.size(); i++)
                if (!Utility.nullToReplaceString(paymentGateways.get(i).Type).trim().isEmpty())
                    paymentGatewayDisctionary.put(paymentGateways.get(i).Type, paymentGateways.get(i));
            // The choice uses the parsed list size, not the map size. A single gateway with a
            // blank Type still takes this branch with an empty map, while "[]" parses to size 0
            // and goes to the activity branch.
            if (paymentGateways.size() == 1)
            {
                PaymentOptionsFragment paymentOptionFragment = new PaymentOptionsFragment();
                paymentOptionFragment.setPaymentGatewayDisctionary(paymentGatewayDisctionary);
                paymentOptionFragment.setArguments(bundle);
                // Replaces whatever sits in paymentOptionsContainer, tagging the new fragment
                // "dialog".
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.paymentOptionsContainer, paymentOptionFragment, "dialog").commit();
            } else
            {
                // The map is handed over through static state before the activity starts; the
                // intent carries only the bundle strings.
                PaymentOptionsActivity.setPaymentGatewayDisctionary(paymentGatewayDisctionary);
                Intent intent = new Intent(getActivity(), PaymentOptionsActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        } else
            {
            // Shown when no gateway list could be parsed from the stored details.
            com.ixrinia.liberty.online.common.Shared.showAlertDialog(getActivity(), getString(R.string.utilityDidntOpt));
        }
    }

    /**
     * Handles the /CustomerSearch reply on the handler thread. It fills and reveals the
     * connection, meter and name views, and disables payment when no meter is linked.
     */
    final Runnable customerSearchResultRunnable = new Runnable()
    {
        public void run()
        {
            // If responseBody is not valid JSON, for instance empty after a failed request,
            // response stays an empty object and ReturnCode reads as "".
            response = new JSONObject();
            try
            {
                response = new JSONObject(responseBody);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            try
            {
                String validateSession = response.optString("ReturnCode");
                // A true result returns at once, before the progress dialog is dismissed and
                // before the connection is disconnected below.
                if (Shared.checkMigrationStatus(validateSession, common, getContext())) return;
                if (response.optString("ReturnCode").equals("0"))
                {
                    // Data arrives as a JSON array in string form and only element 0 is used. An
                    // empty array makes getString(0) throw, which the outer catch handles by
                    // dismissing the dialog.
                    dataArray = new JSONArray(response.optString("Data"));
                    response = new JSONObject(dataArray.getString(0));
                    connectionNoLabel.setVisibility(View.VISIBLE);
                    meterNumberLabel.setVisibility(View.VISIBLE);
                    amountEditText.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    connectionNo = response.optString("ConnectionNo");
                    connectionNoDisplay.setVisibility(View.VISIBLE);
                    connectionNoDisplay.setText(connectionNo);
                    // For example, a connection description of "Account" gives the label "Account
                    // :".
                    connectionNoLabel.setText(MessageFormat.format("{0} :", decryptedKNUmberTextOnline));
                    mpan = response.optString("MPAN");
                    meterNo = response.optString("MeterNo");
                    displayMeterNo.setVisibility(View.VISIBLE);
                    displayMeterNo.setText(meterNo);
                    // Copied so that validateAmount can send the meter number found by this
                    // search.
                    meterNoString = meterNo;
                    firstName = response.optString("FirstName");
                    lastName = response.optString("LastName");
                    title = response.optString("Title");
                    // optString yields "" for missing keys, so an absent title produces a leading
                    // space, e.g. " A B".
                    fullName = title + " " + firstName + " " + lastName;
                    customerNameText.setVisibility(View.VISIBLE);
                    customerNameText.setText(Common.titleCase(fullName));
                    common.mProgressDlg.dismiss();
                    detailsScroller.setVisibility(View.VISIBLE);
                    // With no meter number the amount field and pay button stay visible but
                    // disabled, and the button is greyed.
                    if (meterNo.equals(""))
                    {
                        payButton.setEnabled(false);
                        payButton.setBackgroundColor(Color.parseColor("#a9a9a9"));
                        amountEditText.setEnabled(false);
                        common.showAlertDialog(getString(R.string.meternotlinked), getActivity());
                    }
                } else if ((response.optString("ReturnCode").equals("133")) || (response.optString("ReturnCode").equals("8")))
                {
                    common.mProgressDlg.dismiss();
                    common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                } else
                {
                    common.mProgressDlg.dismiss();
                    // An empty body means nothing was read from the server; any other body is
                    // mapped to a message by its ReturnCode.
                    if (responseBody.equals(""))
                        common.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                    else
                        common.showAlertDialog(Common.errorMeaning(response.optString("ReturnCode"), getActivity()), getActivity());
                }
                // Reached only when no earlier statement throws. If connection is null, this call
                // throws and the catch dismisses the dialog.
                connection.disconnect();
            } catch (Exception e)
            {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the /VerifyTransactionAmount reply; a zero ReturnCode leads to the payment options.
     */
    final Runnable verifyAmountResultRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                response = new JSONObject();
                try
                {
                    response = new JSONObject(responseBody);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                try
                {

                    String validateSession = response.optString("ReturnCode");
                    if (Shared.checkMigrationStatus(validateSession, common, getContext())) return;
                    if (response.optString("ReturnCode").equals("0"))
                    {
                        // Kept in its own try so that a failure while hiding the keyboard still
                        // lets ShowPaymentOptions run.
                        try {
                            common.mProgressDlg.dismiss();
                            amountEditText.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        ShowPaymentOptions();
                    } else if (response.optString("ReturnCode").equals("133") || (response.optString("ReturnCode").equals("8")))
                    {
                        common.mProgressDlg.dismiss();
                        common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                        MainActivity.getInstance().callUserRegistrationOnDeregister();
                    } else
                    {
                        common.mProgressDlg.dismiss();
                        if (responseBody.equals(""))
                            common.showAlertDialog(getString(R.string.serverNotResponding), getActivity());
                        else
                            common.showAlertDialog(Common.errorMeaning(response.optString("ReturnCode"), getActivity()), getActivity());
                        // Here the connection is disconnected only on the error branch; the
                        // success and deregistration branches leave it as is.
                        connection.disconnect();
                    }
                }
                catch (Exception e)
                {
                    common.mProgressDlg.dismiss();
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                common.mProgressDlg.dismiss();
                e.printStackTrace();
            }
        }
    };

    // Looks up the consumer details for the connection number held in decryptedKNo
    public void fetchConsumerdetails()
    {
        try
        {
            // Guarded separately so that a dialog failure does not stop the request from being
            // built and sent.
            common.mProgressDlg.setMessage(getString(R.string.fetchConsumerDetails));
            common.mProgressDlg.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared first because the request thread appends every line it reads to this field.
        responseBody ="";
        try
        {
            connectionData = new JSONObject();
            connectionData.put("ConnectionNo", decryptedKNo);
            requestBody = new JSONObject();
            // The numeric search and operation codes are sent as the server expects; only
            // ConnectionNo goes inside Data.
            requestBody.put("CustomerSearchType",0);
            requestBody.put("Data",connectionData);
            requestBody.put("RequestID",1);
            requestBody.put("OperationType", 0);
            requestBody.put("DeviceType", "1");
            requestBody.put("AppId", MainActivity.decryptedAppID);
            requestBody.put("AppVersion", customerInfoTable.getAppVersion());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        requestThread = new Thread(){
            public void run(){
                try
                {
                    try
                    {
                        // If this throws, connection keeps its previous value or null. A null
                        // value fails at getResponseCode, the outer catch handles it, and the
                        // result runnable still runs with an empty body.
                        connection = (HttpURLConnection) Common.makeRequest("POST", MainActivity.decryptedServerUrl + "/CustomerSearch"
                                , MainActivity.base64EncodedCredentials
                                , "application/json", requestBody);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    InputStream stream = null;
                    // Non-200 replies are read from the error stream so that server error bodies
                    // still reach the ReturnCode handling.
                    if(connection.getResponseCode() == 200){ // 200 = HTTP_OK
                        stream = connection.getInputStream();
                    }
                    else{
                        stream = connection.getErrorStream();
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators, which is harmless for JSON but
                        // drops newlines from the text.
                        responseBody = responseBody + line;
                    }
                    br.close();
                    if(stream != null){
                        stream.close();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Posted whether or not the request succeeded, so the result handler always runs
                // and dismisses the progress dialog.
                mainHandler.post(customerSearchResultRunnable);
            }
        };
        requestThread.start();
    }

    /**
     * Reads the customer and settings models and decrypts the values this screen needs. This must
     * run before onCreateView, which uses currencyDescription and settingsTable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        encryption = new Encryption();
        fileOperation = new FileOperation(getActivity());
        fileNames = new FileNames();
        common = new Common();
        rechargeInfoTable = new IxriniaRechargeInfoTable();
        customerInfoTable = DBHelper.GetDBCostumerModel();
        settingsTable = DBHelper.GetSettingsModel();
        decryptedKNo = encryption.decrypt(customerInfoTable.getConnectionNumber());
        currencyDescription = encryption.decrypt(customerInfoTable.getCurrencyDescription());
        decryptedPGDetails = encryption.decrypt(customerInfoTable.getPgDetails());
        decryptedSiteId = encryption.decrypt(customerInfoTable.getSiteId());
        decryptedKNUmberTextOnline = encryption.decrypt(customerInfoTable.getConnectionDesc());
        instance = this;
        try {
            // Non-cancelable, so the user cannot dismiss the dialog while a request is running;
            // both requests reuse it.
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setCancelable(false);
        }
        catch (Exception e)
        {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }
        currencyMultiplier = encryption.decrypt(customerInfoTable.getCurrencyMultiplier());
        decryptedMobileNo = encryption.decrypt(customerInfoTable.getUserMobileNumber());
        pairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
    }
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_rechargemeter, container, false);
        try
        {
            amountEditText = (EditText) rootView.findViewById(R.id.amount_editText);
            payButton = (Button) rootView.findViewById(R.id.pay_button);
            connectedDeviceText = (TextView) rootView.findViewById(R.id.connectedDevice);
            detailsScroller = (ScrollView) rootView.findViewById(R.id.textAreaScroller3);
            connectionNoDisplay = (TextView) rootView.findViewById(R.id.displayConnNo_textbox);
            displayMeterNo = (TextView) rootView.findViewById(R.id.displayMeterNo_textbox);
            connectionNoLabel = (TextView) rootView.findViewById(R.id.connectionNo_textbox);
            meterNumberLabel =  (TextView) rootView.findViewById(R.id.meterNumber_textbox);
            customerNameText = (TextView) rootView.findViewById(R.id.onlineRechName_textbox);
            // Every detail view starts hidden and is revealed only by a successful customer
            // search.
            customerNameText.setVisibility(View.GONE);
            detailsScroller.setVisibility(View.GONE);
            connectionNoDisplay.setVisibility(View.GONE);
            displayMeterNo.setVisibility(View.GONE);
            connectionNoLabel.setVisibility(View.GONE);
            meterNumberLabel.setVisibility(View.GONE);
            amountEditText.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);

            String themeId = settingsTable.getTheme();
            // Default colour, kept when the theme is outside 0 to 8. A non-numeric theme makes
            // Integer.valueOf throw, and the outer catch then skips the listener setup and the
            // search below.
            payButton.setBackgroundColor(Color.parseColor("#5e9a8e"));

            if (Integer.valueOf(themeId) == 0)
            {
                payButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(themeId) == 1)
            {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(themeId) == 2)
            {
                payButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(themeId) == 3)
            {
                payButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(themeId) == 4)
            {
                payButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            }
            else if (Integer.valueOf(themeId) == 5)
            {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            }
            else if (Integer.valueOf(themeId) == 6)
            {
                payButton.setBackgroundColor(Color.parseColor("#D10429"));
            }
            else if (Integer.valueOf(themeId) == 7)
            {
                payButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            }
            else if (Integer.valueOf(themeId) == 8)
            {
                payButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }
            // display details of connected device
            connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));

            // For example, a currency description of "X" gives the hint "Amount (X)".
            amountEditText.setHint("Amount (" + currencyDescription + ")");

            try {
                // A quick-pay amount from the home screen pre-fills the field; onDetach resets it
                // so later visits start empty. A null value throws and is caught here.
                if (!HomescreenFragment.quickPayAmount.equals("")) {
                    amountEditText.setText(HomescreenFragment.quickPayAmount);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only emptiness is checked here; a non-numeric amount fails inside
                    // validateAmount, which dismisses the dialog.
                    if (!amountEditText.getText().toString().isEmpty())
                    {
                        rechargeAmount = amountEditText.getText().toString();
                        userEmail = customerInfoTable.getUserEmailId();
                        validateAmount();
                    }
                    else
                    {
                        common.toastMessage(getString(R.string.emptyAmount),getActivity());
                    }
                }
            });
            // When offline, no search is made. The receiver below is registered instead, and it
            // rebuilds the screen once connectivity returns.
            networkAvailable = common.isNetworkAvailable(getActivity());
            if (networkAvailable)
            {
                fetchConsumerdetails();
            } else
            {
                common.showAlertDialog(getString(R.string.noInternet), getActivity());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getActivity().registerReceiver(networkChangeReceiver, intentFilter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * On a CONNECTED network state, swaps this screen for a fresh instance in R.id.container. That
     * reruns onCreate and onCreateView and so repeats the search. commitAllowingStateLoss lets the
     * swap go through even after the activity has saved its state.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NetworkInfo networkInfo =
                        intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // Replacing this fragment detaches it, and onDetach then unregisters this
                    // receiver.
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    RechargeMeterFragment fragment = RechargeMeterFragment.newInstance();
                    instance = fragment;
                    transaction.replace(R.id.container, fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDetach()
    {
        try
        {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is expected when the screen opened online.
            getActivity().unregisterReceiver(networkChangeReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // The receiver is registered only when the screen opened offline.
        }
        super.onDetach();
        HomescreenFragment.quickPayAmount="";
    }

    /**
     * Sends the entered amount, scaled into the server's units, together with the connection,
     * meter and site to /VerifyTransactionAmount on a background thread. The result goes to
     * verifyAmountResultRunnable.
     */
    public void validateAmount()
    {
        try
        {
            common.mProgressDlg.setMessage(getString(R.string.validateAmount));
            common.mProgressDlg.show();
            // Reset because the request thread appends to this field.
            responseBody="";
            requestBody = new JSONObject();
            requestBody.put("ConnectionNo", decryptedKNo);
            requestBody.put("MeterNo", meterNoString);
            requestBody.put("SiteId", decryptedSiteId);
            requestBody.put("DeviceType", "1");
            requestBody.put("AppId", MainActivity.decryptedAppID);
            // The amount is multiplied by the currency multiplier: "12.5" with a multiplier of
            // "100" sends "1250.0". Non-numeric input throws NumberFormatException and the catch
            // dismisses the dialog.
            requestBody.put("Amount", String.valueOf(Float.valueOf(rechargeAmount) * Integer.valueOf(currencyMultiplier)));
            requestBody.put("AppVersion", customerInfoTable.getAppVersion());
            requestThread = new Thread(){
                public void run(){
                    try
                    {
                        try
                        {
                            // As in the search, a failure here leaves connection stale or null,
                            // and the posted runnable still handles the empty body.
                            connection = (HttpURLConnection) Common.makeRequest("POST", MainActivity.decryptedServerUrl + "/VerifyTransactionAmount"
                                    , MainActivity.base64EncodedCredentials
                                    , "application/json", requestBody);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        InputStream stream = null;
                        if(connection.getResponseCode() == 200){ // 200 = HTTP_OK
                            stream = connection.getInputStream();
                        }
                        else{
                            stream = connection.getErrorStream();
                        }
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            responseBody = responseBody + line;
                        }
                        br.close();
                        if(stream != null){
                            stream.close();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Always posted, even after a failed read, so that the reply handler can
                    // dismiss the dialog and report the outcome.
                    mainHandler.post(verifyAmountResultRunnable);
                }
            };
            requestThread.start();
        }
        catch (Exception e)
        {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }
    }
}
