/*
 * Lets the user pick one of the payment gateways handed to the fragment, asks the server for a
 * transaction id and a signed request for that gateway, and launches the matching checkout
 * activity. setPaymentGatewayDisctionary supplies the gateway map and must run before
 * onCreateView, which builds one radio button per entry. The pay button calls GetTransIDandHash,
 * whose worker thread fills responseText and posts one of the response Runnables to mainHandler;
 * these tasks share responseText, responseJson and merchantTxnId. A successful outcome builds a
 * PaymentParameters object and replaces the container with PaymentStatusFragment. A failed outcome
 * goes through moveToPreviousFragmentForFailed.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.PaymentOptions;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.PaymentGateway.BillDeskCallback;
import com.gartenix.liberty.online.PaymentGateway.IPGInterface.BillDeskDataListener;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.PaymentGateway.PaymentParameters;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.ServiceUtility;
import com.gartenix.liberty.online.Utils.Utility;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields below are static, so their values are shared by every instance of this fragment
 * and outlive any single view.
 */
public class PaymentOptionsFragment extends Fragment {

    RadioGroup radioGroup;
    Button payButton;

    Common common;

    String pgDetails, kNumber, userEmail, rechargeAmount;
    String userMobile, appVersion, authHeader, firstName, lastName, currencyDesc, userName;
    /**
     * Created without a Looper, so it binds to the looper of the thread that first loads this
     * class. The worker thread in GetTransIDandHash posts the response tasks through it so that
     * they run on that thread and not on the network thread.
     */
    static final Handler mainHandler = new Handler();
    static String logTag = "PaymentOptionsFragment ";

    /**
     * Keys must be PaymentGatewayType constant names, because ShowAvailablePaymentType calls
     * valueOf on each key. They must also equal the name strings below, which the pay button and
     * the CCAvenue task use for lookups.
     */
    Map<String,PaymentGateway> paymentGateways;

    /**
     * responseJson is first the request body built in GetTransIDandHash and is then replaced by
     * the parsed server reply in each response task.
     */
    HttpURLConnection httpConnection;
    JSONObject responseJson;
    /**
     * paymentDone becomes true once a success handler moves on to PaymentStatusFragment.
     * exceptionOccurred becomes true when onActivityResult catches an exception.
     */
    Boolean paymentDone = false, exceptionOccurred = false;
    /**
     * Set by the radio group listener. It is read both by the pay button and by the worker thread
     * after the request ends.
     */
    public static PaymentGatewayType SelectedPaymtGateway;
    /**
     * Holds the last arguments given to setBundle so that getBundle can return them without an
     * instance.
     */
    static Bundle bundleArguments;
    /**
     * Reset to empty before each request and appended to by the worker thread. An empty value
     * after a failed request makes the tasks show the server-not-responding message.
     */
    String responseText = "";
    String merchantTxnId;
    String paymentMode = "";
    String connectedDeviceName = "";
    /**
     * Id of the gateway used for the last request. Success handlers parse it with
     * Integer.parseInt, so it must be a numeric string.
     */
    static String gatewayId = "";
    String currencyMultiplier = "";
    /**
     * Set in onCreateView. Every launch, dialog and fragment transaction in this class goes
     * through this reference.
     */
    static Thread transactionThread;
    static AppCompatActivity activity;
    /**
     * Bundle key under which PaymentStatusFragment receives the PaymentParameters object.
     */
    private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";
    /**
     * The gateway names that follow are used as keys into paymentGateways, so each must match a
     * map key exactly.
     */
    String citrusGateway = "Citrus";
    String payUGateway = "PayU";
    String billDeskGateway = "BillDesk";
    String techProcessGateway = "TechProcess";
    String ccAvenueGateway = "CCAvenue";
    String atomGateway = "Atom";

    IxriniaSettingsTable settingsTable;
    ScrollView scrollView;

    /**
     * Created only so that its getClass can serve as the target of the checkout Intent in
     * billDeskResponseTask.
     */
    public static PaymentOptions st_PaymentOptions;

    //Techprocess response
    Boolean techProcessSuccess = false;
    /**
     * Filled by TechProcessPaymentStatus when the returned status is 0300, then read on the UI
     * thread to decide between success and failure.
     */
    String techProcessTxnId = "", techProcessAmount="", techProcessBankCode = "";

    /**
     * Runs on mainHandler after the worker thread has read the server reply. It turns a ReturnCode
     * of "0" into a launch of CCAvneueViewActivity carrying the merchant data from the reply.
     */
    final Runnable ccAvenueResponseTask = new Runnable() {
        @Override
        public void run() {

            // Starts from an empty object, so a JSON parse failure still leaves a non-null object.
            // Every optString call then returns "", and control reaches the error branch below.
            responseJson = new JSONObject();
            try
            {
                responseJson = new JSONObject(responseText);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // traverse the response and try the sections to refelct the response details on UI
            try
            {
                // Closes the dialog opened in GetTransIDandHash before any branch, so that it
                // never stays on screen.
                common.mProgressDlg.dismiss();

                // When checkMigrationStatus returns true, handling stops here and no launch or
                // error dialog follows.
                if (Shared.checkMigrationStatus(responseJson.optString("ReturnCode"), common, getContext()))
                    return;

                // "0" is the only code that starts checkout. "133" and "8" are handled as
                // deregistration, and any other code becomes an error dialog.
                if (responseJson.optString("ReturnCode").equals("0"))
                {
                    String merchantAccessCode = responseJson.optString("merchantAccessKey");
                    String EmailID = userEmail;
                    String OrderID = responseJson.optString("merchantTxnId");
                    merchantTxnId = OrderID;
                    // The recharge amount from the arguments is used, not the amount in the reply.
                    // For example "150" parses to 150.0 and is formatted below as "150.00".
                    Double dblAmount = Double.parseDouble(rechargeAmount);
                    // A reply without an "amount" object makes optJSONObject return null. The call
                    // then throws, and the outer catch shows the generic toast.
                    String Currency = responseJson.optJSONObject("amount").optString("currency");
                    Intent intent = new Intent(activity, CCAvneueViewActivity.class);

                    // Each value is trimmed before it is put in the Intent. Both redirect_url and
                    // cancel_url take the same returnUrl from the reply.
                    intent.putExtra("access_code", ServiceUtility.chkNull((responseJson.optString("merchantAccessKey"))).toString().trim());
                    intent.putExtra("merchant_id", ServiceUtility.chkNull(responseJson.optString("merchantID")).toString().trim());
                    intent.putExtra("order_id", ServiceUtility.chkNull(merchantTxnId).toString().trim());
                    intent.putExtra("currency", ServiceUtility.chkNull(Currency).toString().trim());
                    intent.putExtra("amount", ServiceUtility.chkNull(String.format("%.2f", dblAmount)).toString().trim());
                    intent.putExtra("redirect_url", ServiceUtility.chkNull(responseJson.optString("returnUrl")).toString().trim());
                    intent.putExtra("cancel_url", ServiceUtility.chkNull(responseJson.optString("returnUrl")).toString().trim());
                    intent.putExtra("enc_val", ServiceUtility.chkNull(responseJson.optString("requestSignature")).toString().trim());
                    // The bill URL comes from the gateway map entry stored under the CCAvenue
                    // name, not from the server reply.
                    intent.putExtra("BillUrl", ServiceUtility.chkNull(paymentGateways.get(ccAvenueGateway).BillUrl).toString().trim());
                    // Started from the activity, so the result arrives at the activity's
                    // onActivityResult. This fragment's handler sees CCAVENUE_REQUEST_CODE only if
                    // the activity passes the result on.
                    activity.startActivityForResult(intent, Constants.CCAVENUE_REQUEST_CODE);
                }
                else if (responseJson.optString("ReturnCode").equals("133") || responseJson.optString("ReturnCode").equals("8"))
                {
                    // Deregistration path: shows a toast, then asks MainActivity to start user
                    // registration again.
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                }
                else
                {
                    // An empty body means nothing was read from the connection. Otherwise the
                    // ReturnCode, possibly "", is mapped to a message by Common.errorMeaning.
                    if (responseText.equals(""))
                    {
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    }
                    else
                    {
                        common.showAlertDialog(Common.errorMeaning(responseJson.optString("ReturnCode"), activity), activity);
                    }
                }
            }

            catch(Exception e)
            {
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };



    /**
     * Runs on mainHandler after a BillDesk request. With ReturnCode "0" and a non-empty
     * requestSignature it opens the PaymentOptions activity. With "0" and an empty signature,
     * nothing happens beyond closing the dialog.
     */
    final  Runnable billDeskResponseTask = new Runnable() {
        @Override
        public void run() {

            responseJson = new JSONObject();
            try
            {
                responseJson = new JSONObject(responseText);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // traverse the response and try the sections to refelct the response details on UI
            try
            {
                common.mProgressDlg.dismiss();
                if (Shared.checkMigrationStatus(responseJson.optString("ReturnCode"), common, getContext()))
                    return;

                if (responseJson.optString("ReturnCode").equals("0"))
                {
                    String requestSignature = responseJson.optString("requestSignature");
                     if (!requestSignature.equals(""))
                    {
                        merchantTxnId = responseJson.optString("merchantTxnId");
                        String userCardsHash    = responseJson.optString("userCardsHash");
                        // The callback travels inside the Intent. The listener set on it below
                        // forwards the status string it reports to ProcessBillDeskResponse.
                        BillDeskCallback callBack = new BillDeskCallback();

                            st_PaymentOptions = new PaymentOptions();
                            Intent intent = new Intent(activity, st_PaymentOptions.getClass());
                            intent.putExtra("msg", requestSignature);
                            // The saved-cards token is added only when the reply carries a
                            // non-empty userCardsHash.
                            if(!Utility.nullToReplaceString(userCardsHash).isEmpty()) {
                                intent.putExtra("token", userCardsHash);
                            }
                            intent.putExtra("user-email", userEmail);
                            intent.putExtra("user-mobile", userMobile);
                            intent.putExtra("orientation", 1);
                            intent.putExtra("callback", callBack);

                             callBack.setCustomObjectListener(new BillDeskDataListener() {
                                @Override
                                public void onDataLoaded(String status) {
                                    Log.d("status",status);
                                    // Same handling as a status delivered through onActivityResult
                                    // or through the BILLDESK_PAYMENT_RESPONSE argument.
                                    ProcessBillDeskResponse(status);
                                }
                            });

                         // Launched with BILLDESK_REQUEST_CODE, which onActivityResult routes to
                         // ProcessBillDeskResponse.
                         activity.startActivityForResult(intent, Constants.BILLDESK_REQUEST_CODE);

                           // When hosted by PaymentOptionsActivity, the host finishes right after
                           // the launch. The outcome then reaches this code only through the
                           // callback listener, or through onCreateView when a fragment is created
                           // with a BILLDESK_PAYMENT_RESPONSE argument.
                           if(activity instanceof PaymentOptionsActivity)
                              activity.finish();
                    }
                }
                else if (responseJson.optString("ReturnCode").equals("133") || responseJson.optString("ReturnCode").equals("8"))
                {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                }
                else
                {
                    if (responseText.equals(""))
                    {
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    }
                    else
                    {
                        common.showAlertDialog(Common.errorMeaning(responseJson.optString("ReturnCode"), activity), activity);
                    }
                }
            }

            catch(Exception e)
            {
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }

        }
    };

    /**
     * Runs on mainHandler after a TechProcess request. It copies merchant, transaction and
     * consumer data from the reply into a Checkout object and opens PaymentModesActivity with it.
     */
    final Runnable techProcessResponseTask = new Runnable() {
        @Override
        public void run() {

            responseJson = new JSONObject();
            try
            {
                responseJson = new JSONObject(responseText);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // traverse the response and try the sections to reflect the response details on UI
            try
            {
                common.mProgressDlg.dismiss();

                if (Shared.checkMigrationStatus(responseJson.optString("ReturnCode"), common, getContext()))
                    return;

                if (responseJson.optString("ReturnCode").equals("0"))
                {
                    merchantTxnId = responseJson.optString("merchantTxnId");
                    // getJSONObject throws when "amount" is missing. The catch below then shows
                    // the generic toast instead of starting checkout.
                    JSONObject jsonObject =  responseJson.getJSONObject("amount");

                    Checkout checkout =  new Checkout();
                    checkout.setMerchantIdentifier(responseJson.optString("merchantID"));
                    // The same merchantTxnId serves as both transaction identifier and transaction
                    // reference.
                    checkout.setTransactionIdentifier(merchantTxnId);
                    checkout.setTransactionReference(merchantTxnId);
                    checkout.setTransactionType("SALE");
                    checkout.setTransactionSubType("DEBIT");
                    checkout.setTransactionCurrency(jsonObject.optString("currency"));
                    checkout.setTransactionAmount(jsonObject.optString("value"));
                    checkout.setTransactionDateTime(responseJson.optString("txndate"));
                    // requestSignature is stored both as the cart description and as the merchant
                    // response.
                    checkout.setCartDescription(responseJson.optString("requestSignature"));
                    checkout.setConsumerIdentifier(userMobile);
                    checkout.setConsumerEmailID(userEmail);
                    checkout.setConsumerMobileNumber(userMobile);
                    checkout.setMerchantResponse(responseJson.optString("requestSignature"));

                    String name, value, price,  quantity, renewalFrequency,  registrationType,  devicesRequested,  devicesRequired;
                    name =  responseJson.optString("schemecode");
                    // One cart item is built: the scheme code as name, the amount value as value,
                    // "0.0" for price and quantity, empty strings for the three middle fields, and
                    // proreference as the last field.
                    value= jsonObject.optString("value");price= "0.0";  quantity = "0.0";  renewalFrequency= "";  registrationType= "";  devicesRequested= "";  devicesRequired=           responseJson.optString("proreference");

                    checkout.addCartItem(name, value, price, quantity, renewalFrequency, registrationType, devicesRequested, devicesRequired);


                    Intent intent = new Intent(activity, PaymentModesActivity.class);
                    intent.putExtra("checkoutData", checkout);
                    intent.putExtra("paynimo.payment.requestedPaymentMode", "All");
                    // Request code 7281 is the value that onActivityResult and
                    // TechProcessPaymentStatus check for this checkout.
                    activity.startActivityForResult(intent , 7281);

                }
                else if (responseJson.optString("ReturnCode").equals("133") || responseJson.optString("ReturnCode").equals("8"))
                {
                    common.toastMessage(getStringWrapper(R.string.deregisterMsg), activity);
                    MainActivity.getInstance().callUserRegistrationOnDeregister();
                }
                else
                {
                    if (responseText.equals(""))
                    {
                        common.showAlertDialog(getStringWrapper(R.string.serverNotResponding), activity);
                    }
                    else
                    {
                        common.showAlertDialog(Common.errorMeaning(responseJson.optString("ReturnCode"), activity), activity);
                    }
                }
            }

            catch(Exception e)
            {
                e.printStackTrace();
                common.toastMessage(getStringWrapper(R.string.someThnigProblem), activity);
            }
        }
    };


    /**
     * Adds one radio button per gateway and pre-selects the first. With exactly one gateway it
     * presses pay at once instead of showing the chooser. For example, a map with the single key
     * "TechProcess" gives one checked button, the listener sets SelectedPaymtGateway from its id,
     * and performClick starts GetTransIDandHash with no user action.
     */
    private void ShowAvailablePaymentType(String PGDetails) {
        if (paymentGateways != null && paymentGateways.keySet() != null && paymentGateways.keySet().size() > 0) {

            for (String key : paymentGateways.keySet()) {
                try{
                    PaymentGateway temp;
                    temp = paymentGateways.get(key);
                    // A key that is not a PaymentGatewayType name makes valueOf throw. The per-key
                    // catch logs it and the remaining gateways are still listed. Each button's id
                    // is getValue of the type, and the checked-change listener only recognises ids
                    // 1 to 6.
                    if (temp != null)
                        radioGroup.addView(addPaymentRadioButton(temp.DisplayText, PaymentGatewayType.valueOf(key).getValue()));
                }catch (Exception d){
                    Utility.LogException(activity,d);
                }
            }
            // Checking the first button fires the listener that onCreateView installs before
            // calling this method. That is what sets SelectedPaymtGateway before any pay click.
            if (radioGroup.getChildCount() > 0 && radioGroup.getChildAt(0) != null) {
                RadioButton firstButton = (RadioButton) radioGroup.getChildAt(0);
                firstButton.setChecked(true);
            }

            // With a single gateway the scroll view stays hidden, as set in onCreateView. PayU
            // only gets a toast, and every other type triggers the pay button.
            if (paymentGateways.keySet().size() == 1) {
                if (SelectedPaymtGateway==PaymentGatewayType.PayU){
                    Toast.makeText(getContext(),"Payment Gateway not Supported.", Toast.LENGTH_SHORT).show();
                }else {

                    payButton.performClick();
                }
            }else
            {
                // Two or more gateways: the chooser is revealed and the user presses pay.
                scrollView.setVisibility(View.VISIBLE);
            }

        } else {
            // Reached when the map is null or empty, so no buttons are created.
            com.ixrinia.liberty.online.common.Shared.showAlertDialog(getActivity(), getStringWrapper(R.string.utilityDidntOpt));
        }
    }

    /**
     * The id set here is the value the checked-change listener switches on to choose the gateway
     * type.
     */
    private RadioButton addPaymentRadioButton(String payMode, int id) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(id);
        radioButton.setText(payMode);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return radioButton;
    }

    /**
     * Id 1 is the id the checked-change listener maps to Citrus.
     */
    private RadioButton AddCitrusRadioButton(String payMode) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(1);
        radioButton.setText(payMode);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return radioButton;
    }

    /**
     * Id 2 is the id the checked-change listener maps to PayU.
     */
    private RadioButton AddPayUMoneyRadioButton(String payMode) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(2);
        radioButton.setText(payMode);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return radioButton;
    }

    /**
     * Id 3 is the id the checked-change listener maps to BillDesk.
     */
    private RadioButton AddBillDeskRadioButton(String payMode) {
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(3);
        radioButton.setText(payMode);
        radioButton.setTextSize(16);
        radioButton.setPadding(30, 0, 0, 0);
        return radioButton;
    }

    /**
     * Reads the Checkout returned by PaymentModesActivity. Only a payment transaction status of
     * "0300" counts as success, and then the transaction id, amount and bank selection code are
     * kept. Every other outcome leaves techProcessSuccess unchanged.
     */
    private void TechProcessPaymentStatus(int requestCode, int resultCode, Intent data){
        if ( requestCode == 7281) {
            // -1 is the value of Activity.RESULT_OK.
            if ( resultCode == -1) {
                Log.d(logTag, "Result Code :-1");
                if  (data != null ) {
                    try{
                        Checkout checkout = (Checkout) data.getSerializableExtra("checkoutData");
                        // Any null along this chain of getters throws into the catch below.
                        // techProcessSuccess stays as it was, so a first payment ends in the
                        // failure dialog.
                        if(checkout.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")){
                            techProcessTxnId = checkout.getMerchantResponsePayload().getMerchantTransactionIdentifier();
                            techProcessAmount = checkout.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount();
                            techProcessBankCode = checkout.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode();
                            techProcessSuccess = true;
                            Log.i("Success Result ",  "onActivityResult: SUCCESS");
                        }

                    }catch (Exception ex1){
                        ex1.printStackTrace();
                    }
                }

            } else if ( resultCode == -2) {
                // Result code -2 is only logged, with the error code and description when both
                // extras are present.
                Log.d(logTag, "got an error");

                if ( data.hasExtra("error_code") && data.hasExtra("error_description")) {

                    String errorCode = data.getStringExtra("error_code");
                    String errorDesc = data.getStringExtra("error_description");
                    Log.d(logTag+ " Code=>", errorCode);

                    Log.d(logTag+ " Desc=>", errorDesc);
                }
            } else if (resultCode == 0) {
                // 0 is the value of Activity.RESULT_CANCELED.
                Log.d(logTag, "User pressed back button");
            }
        }
        // Called from onActivityResult, which already runs on the UI thread, so runOnUiThread runs
        // this at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (techProcessSuccess) {
                    OnPayamentSuccess(techProcessTxnId,techProcessAmount,techProcessBankCode);
                }
                else
                {
                    moveToPreviousFragmentForFailed(true);
                }
            }
        });
    }

    /**
     * Returns the arguments most recently given to setBundle by any instance, or null if none were
     * given.
     */
    public static Bundle getBundle() {
        return bundleArguments;
    }

    /**
     * Finishes the host only when it is PaymentOptionsActivity; any other host stays where it is.
     * With showDialog the finish runs through the Runnable given to the alert helper, otherwise it
     * runs at once.
     */
    private void moveToPreviousFragmentForFailed(boolean showDialog) {
        Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PaymentOptionsActivity) {
                    activity.finish();
                }
            }
        };
        if (showDialog) {
            com.ixrinia.liberty.online.common.Shared.showAlertDialog(activity, "Payment failed", finishTask);
        }else{
            finishTask.run();
        }
    }

    /**
     * Builds the parameters for PaymentStatusFragment from the TechProcess result. The amount must
     * parse as a double and gatewayId as an int, or this throws before the fragment is replaced.
     */
    private void OnPayamentSuccess(String TxnID, String Amount, String paymentCode) {
        Shared.commonActivityHeaderEvent(activity, getStringWrapper(R.string.fetchingToken));
        PaymentParameters paymentParameters = new PaymentParameters();
        scrollView.setVisibility(View.GONE);
        paymentDone = true;
        // The bank selection code returned by TechProcess is what getPaymentMode turns into the
        // payment mode.
        paymentMode = common.getPaymentMode(paymentCode);
        paymentParameters.setPaymentMode(paymentMode);
        paymentParameters.setTransactionID(TxnID);
        paymentParameters.setTransactionAmount(Double.parseDouble(Amount));
        paymentParameters.setCurrencyDesc(currencyDesc);
        paymentParameters.setCurrencyMultiplier(currencyMultiplier);
        paymentParameters.setPgID(Integer.parseInt(gatewayId));
        paymentParameters.setKNumber(kNumber);
        paymentParameters.setAppVersion(appVersion);
        paymentParameters.setConnectedDeviceName(connectedDeviceName);
        Fragment fragment = new PaymentStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, which can happen when this runs from an activity result.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows a non-cancelable progress dialog, builds the request body from the arguments, and
     * POSTs it to /BillTransaction on a new thread. When the reply has been read, it posts the
     * response task matching SelectedPaymtGateway to mainHandler, and that task closes the dialog.
     */
    private void GetTransIDandHash(PaymentGateway pg) {

        try
        {
            common.mProgressDlg.setMessage(getStringWrapper(R.string.fetchTransIDandHash));
            common.mProgressDlg.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Cleared because the read loop below appends to it. Without this, a second request would
        // join its body onto the first reply.
        responseText = "";
        // Saved so the success handlers can later set the PgID from the gateway that made the
        // request.
        gatewayId = pg.Id;
        authHeader = MainActivity.base64EncodedCredentials;

        try
        {
            // A JSONException from put is only printed, so the request can go out with fewer
            // fields.
            responseJson = new JSONObject();
            responseJson.put("PgId", pg.Id);
            responseJson.put("Amount", rechargeAmount);
            responseJson.put("AppId", MainActivity.decryptedAppID);
            responseJson.put("AppVersion", appVersion);
            responseJson.put("AuthorizationHeader", authHeader);
            responseJson.put("ConnectionNo", kNumber);
            responseJson.put("FirstName",firstName);
            responseJson.put("LastName",lastName);
            responseJson.put("Email",userEmail);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        //Create a new Thread to make the GET_TRANS_ID and GET_HASH call
        transactionThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    try {
                        // Make service request for GET_TRANS_ID and GET_HASH
                        httpConnection = (HttpURLConnection) Common.makeRequest("POST", MainActivity.decryptedServerUrl + "/BillTransaction", MainActivity.base64EncodedCredentials, "application/json", responseJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    InputStream inputStream;
                    // Reading the error stream on a non-200 status still yields a body whose
                    // ReturnCode the response tasks can show.
                    if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        inputStream = httpConnection.getInputStream();
                    }
                    else
                    {
                        inputStream = httpConnection.getErrorStream();
                    }

                    BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    try
                    {
                        String bufferedStrChunk = null;
                        // readLine drops line breaks, so the lines are joined with no separator.
                        // This still gives valid JSON for a JSON reply.
                        while((bufferedStrChunk = buffReader.readLine()) != null)
                        {
                            responseText += bufferedStrChunk;
                        }
                    }
                    finally
                    {
                        // Closed in finally so the stream is released even when reading throws.
                        buffReader.close();

                        if(inputStream != null)
                            inputStream.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The connection is released whether the request succeeded or threw.
                    if (httpConnection != null)
                        httpConnection.disconnect();
                }

                // The selection is read when the request finishes, not when pay was pressed. A
                // change of radio button during the request therefore picks the other task.
                if (SelectedPaymtGateway == PaymentGatewayType.BillDesk)
                    mainHandler.post(billDeskResponseTask);
                else if (SelectedPaymtGateway == PaymentGatewayType.PayU){
                    Toast.makeText(getContext(),"Payment Gateway not Supported.", Toast.LENGTH_SHORT).show();
                }
                else if (SelectedPaymtGateway == PaymentGatewayType.TechProcess)
                    mainHandler.post(techProcessResponseTask);
                else if (SelectedPaymtGateway == PaymentGatewayType.CCAvenue)
                    mainHandler.post(ccAvenueResponseTask);

            }
        };
        transactionThread.start();
    }

    private void InitiateCitrusProcess() {

    }

    /**
     * Routes checkout results by request code. Null data or an unknown request code closes the
     * host with no dialog. A non-OK result shows the failure dialog first. An exception while
     * processing an OK result closes the host quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 7281 || requestCode == Constants.BILLDESK_REQUEST_CODE || requestCode == Constants.CCAVENUE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        PaymentParameters paymentResponse = new PaymentParameters();
                        switch (requestCode) {

                            case Constants.BILLDESK_REQUEST_CODE:
                                ProcessBillDeskResponse(data.getStringExtra("INTENT_BILLDESK_STATUS_RESPONSE"));
                                break;

                            case Constants.CCAVENUE_REQUEST_CODE:
                                // The CCAvenue result carries a status string, the order id and
                                // the payment mode code as separate extras.
                                ProcessCCAvenueResponse(data.getStringExtra("INTENT_CCAVENUE_STATUS_RESPONSE"), data.getStringExtra("order_id"), data.getStringExtra("payment_mode"));
                                break;

                            case 7281:
                                // resultCode is always RESULT_OK here, because this branch is only
                                // entered for that value.
                                TechProcessPaymentStatus(requestCode, resultCode, data);
                                break;
                        }

                    } catch (Exception e) {
                        exceptionOccurred = true;
                        moveToPreviousFragmentForFailed(false);
                        Log.d("onActivityResult: ", e.getMessage().toString());
                    }
                } else {
                    moveToPreviousFragmentForFailed(true);
                }
            } else {
                moveToPreviousFragmentForFailed(false);
            }
        }else{
            moveToPreviousFragmentForFailed(false);
        }
    }

    //processing response for CCAvenue after fetching hash and transactionID
    public void ProcessCCAvenueResponse(String strResponse, String orderNo, String paymentCode){
        // Only the exact, case-sensitive string "Success" counts as paid. The amount comes from
        // rechargeAmount and the transaction id from the returned order number.
        if (strResponse.equals("Success")) {

                Shared.commonActivityHeaderEvent(activity, getStringWrapper(R.string.fetchingToken));
                scrollView.setVisibility(View.GONE);
                paymentDone = true;
                //moving to next fragment -> PaymentStatusFragment
                PaymentParameters paymentParameters = new PaymentParameters();
                // The returned payment mode code is converted through common.getPaymentMode before
                // it is stored.
                paymentParameters.setPaymentMode(common.getPaymentMode(paymentCode));
                paymentParameters.setCurrencyMultiplier(currencyMultiplier);
                paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
                paymentParameters.setCurrencyDesc(currencyDesc);
                paymentParameters.setTransactionID(orderNo);
                paymentParameters.setPgID(Integer.parseInt(gatewayId));
                paymentParameters.setKNumber(kNumber);
                paymentParameters.setAppVersion(appVersion);
                paymentParameters.setConnectedDeviceName(connectedDeviceName);
                Fragment fragment = new PaymentStatusFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commitAllowingStateLoss();

        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    //processing response for BillDesk after fetching hash and transactionID
    public void ProcessBillDeskResponse(String strResponse){
        //check for the status
        int index = strResponse.lastIndexOf('|');
        // The status is a pipe-separated string, and the pipe is escaped because split takes a
        // regex. Success needs at least one '|' and field 14 (the fifteenth) equal to "0300";
        // field 1 becomes the transaction id. For example, sixteen fields with field 14 "0300"
        // succeed. A string with fewer than fifteen fields throws on the index.
        String[] strResponseArray = strResponse.split("\\|");
        if (index != -1 && strResponseArray[14].equalsIgnoreCase("0300")) {

                Shared.commonActivityHeaderEvent(activity, getStringWrapper(R.string.fetchingToken));
                scrollView.setVisibility(View.GONE);
                paymentDone = true;
                //moving to next fragment -> PaymentStatusFragment
                PaymentParameters paymentParameters = new PaymentParameters();
                // getPaymentMode is given an empty code because this path takes no payment mode
                // from the status string.
                paymentMode = common.getPaymentMode("");
                paymentParameters.setPaymentMode(paymentMode);
                paymentParameters.setCurrencyMultiplier(currencyMultiplier);
                paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
                paymentParameters.setCurrencyDesc(currencyDesc);
                paymentParameters.setTransactionID(strResponseArray[1]);
                paymentParameters.setPgID(Integer.parseInt(gatewayId));
                paymentParameters.setKNumber(kNumber);
                paymentParameters.setAppVersion(appVersion);
                paymentParameters.setConnectedDeviceName(connectedDeviceName);
                Fragment fragment = new PaymentStatusFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commitAllowingStateLoss();

        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    //Processing response for atom after fetching hash and transactionID
    public void ProcessAtomPaymentResponse(String strResponse, String transDate, String paymentCode) {
        // Same flow as ProcessCCAvenueResponse, except that the transDate argument is stored as
        // the transaction id.
        if (strResponse.equals("Success")) {

                Shared.commonActivityHeaderEvent(activity, getStringWrapper(R.string.fetchingToken));
                scrollView.setVisibility(View.GONE);
                paymentDone = true;
                //moving to next fragment -> PaymentStatusFragment
                PaymentParameters paymentParameters = new PaymentParameters();
                // The payment mode code passed in is converted through common.getPaymentMode.
                paymentParameters.setPaymentMode(common.getPaymentMode(paymentCode));
                paymentParameters.setCurrencyMultiplier(currencyMultiplier);
                paymentParameters.setTransactionAmount(Double.parseDouble(rechargeAmount));
                paymentParameters.setCurrencyDesc(currencyDesc);
                paymentParameters.setTransactionID(transDate);
                paymentParameters.setPgID(Integer.parseInt(gatewayId));
                paymentParameters.setKNumber(kNumber);
                paymentParameters.setAppVersion(appVersion);
                paymentParameters.setConnectedDeviceName(connectedDeviceName);
                Fragment fragment = new PaymentStatusFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commitAllowingStateLoss();

        } else {
            moveToPreviousFragmentForFailed(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = (AppCompatActivity) getActivity();
        // Inflates the layout and gets the radio group, pay button and scroll view the other
        // methods use.
        View returnView = inflater.inflate(R.layout.fragment_payment_options, container, false);
        radioGroup = (RadioGroup) returnView.findViewById(R.id.rdgPgType);
        payButton = (Button) returnView.findViewById(R.id.btnPay);
        scrollView =(ScrollView) returnView.findViewById(R.id.paymetOptionsScroll);
        // Hidden until ShowAvailablePaymentType finds more than one gateway.
        scrollView.setVisibility(View.GONE);
        settingsTable = DBHelper.GetSettingsModel();
        // The theme is stored as a string and parsed with Integer.valueOf below, so a non-numeric
        // value throws while the view is being created.
        String theme = settingsTable.getTheme();
        Bundle bundle = getArguments();
        // Copies the arguments into fields before any of them is read below or in later requests.
        setBundle(bundle);

        common = new Common();

        try {
            // Not cancelable, so the user cannot dismiss it while a request runs. The response
            // tasks dismiss it.
            common.mProgressDlg = new ProgressDialog(activity);
            common.mProgressDlg.setCancelable(false);
        } catch (Exception e) {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }

        // A BILLDESK_PAYMENT_RESPONSE argument means the fragment was opened only to finish a
        // BillDesk payment. The chooser, button colour and listeners are then never set up.
        if (bundle != null && bundle.getString("BILLDESK_PAYMENT_RESPONSE") != null)
        {
                ProcessBillDeskResponse(bundle.getString("BILLDESK_PAYMENT_RESPONSE"));
        }
        else
        {
            // Default colour for themes outside 0 to 8. Each known theme number replaces it with
            // its own colour.
            payButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            if (Integer.valueOf(theme) == 0) {
                payButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(theme) == 1) {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 2) {
                payButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(theme) == 3) {
                payButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(theme) == 4) {
                payButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            } else if (Integer.valueOf(theme) == 5) {
                payButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 6) {
                payButton.setBackgroundColor(Color.parseColor("#D10429"));
            } else if (Integer.valueOf(theme) == 7) {
                payButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            } else if (Integer.valueOf(theme) == 8) {
                payButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }

            // Chooses the gateway entry by name from paymentGateways. The entry must exist,
            // because GetTransIDandHash reads pg.Id right after showing the progress dialog.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelectedPaymtGateway == PaymentGatewayType.Citrus)
                        InitiateCitrusProcess();
                    else if (SelectedPaymtGateway == PaymentGatewayType.BillDesk)
                        GetTransIDandHash(paymentGateways.get(billDeskGateway));
                    else if (SelectedPaymtGateway == PaymentGatewayType.PayU){
                        Toast.makeText(getContext(),"Payment Gateway not Supported.", Toast.LENGTH_SHORT).show();
                    }
                    else if (SelectedPaymtGateway == PaymentGatewayType.TechProcess)
                        GetTransIDandHash(paymentGateways.get(techProcessGateway));
                    else if (SelectedPaymtGateway == PaymentGatewayType.CCAvenue)
                        GetTransIDandHash(paymentGateways.get(ccAvenueGateway));
                    else if (SelectedPaymtGateway == PaymentGatewayType.Atom){
                        GetTransIDandHash(paymentGateways.get(atomGateway));
                    }
                }
            });

            // Installed before ShowAvailablePaymentType checks the first button, so the initial
            // check already sets SelectedPaymtGateway. Ids outside 1 to 6 leave the previous
            // selection in place.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = radioGroup.findViewById(checkedId);
                    switch (radioButton.getId()) {
                        case 1:
                            SelectedPaymtGateway = PaymentGatewayType.Citrus;
                            break;

                        case 2:
                            SelectedPaymtGateway = PaymentGatewayType.PayU;
                            break;

                        case 3:
                            SelectedPaymtGateway = PaymentGatewayType.BillDesk;
                            break;

                        case 4:
                            SelectedPaymtGateway = PaymentGatewayType.TechProcess;
                            break;
                        case 5:
                            SelectedPaymtGateway = PaymentGatewayType.CCAvenue;
                            break;
                        case 6:
                            SelectedPaymtGateway = PaymentGatewayType.Atom;
                            break;

                    }
                }
            });

            // Show available payment mode
            ShowAvailablePaymentType(pgDetails);
        }
        return returnView;
    }

    /**
     * Resolves strings through the stored activity, so it works from the worker and callback paths
     * as long as that activity is set.
     */
    public String getStringWrapper(int id){
        return activity.getString(id);
    }

    /**
     * Keeps the arguments in the static field for getBundle, then copies their values into
     * instance fields.
     */
    public void setBundle(Bundle bundle){
        bundleArguments = bundle;
        setBundleValue(bundle);
    }

    /**
     * Each missing key sets its field to null. A null bundle leaves all fields as they were.
     */
    public void setBundleValue(Bundle bundle){
        if(bundle!=null){
            pgDetails = bundle.getString("decryptedPGDetails");
            kNumber = bundle.getString("decryptedKNo");
            userEmail = bundle.getString("userEmailID");
            userMobile = bundle.getString("decryptedMobileNo");
            rechargeAmount = bundle.getString("rechargeAmount");
            appVersion = bundle.getString("appVersion");
            currencyMultiplier = bundle.getString("currencyMultiplier");
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            currencyDesc = bundle.getString("currencyDesc");
            userName = bundle.getString("userName");
            connectedDeviceName = bundle.getString("connectedDeviceName");
        }
    }

    /**
     * Stores the map without copying it. It must be called before onCreateView, or
     * ShowAvailablePaymentType finds no gateways and shows the alert.
     */
    public void setPaymentGatewayDisctionary(Map<String,PaymentGateway> dic){
        this.paymentGateways = dic;
    }

}
