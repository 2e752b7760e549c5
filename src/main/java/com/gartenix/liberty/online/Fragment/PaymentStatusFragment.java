/*
 * Shows the result of an online recharge payment: it asks the server for a vend token and then
 * displays and stores the outcome. onCreate prepares the shared helper, the stored pairing info
 * and an empty recharge row. onCreateView then reads the PaymentParameters argument, binds and
 * hides every result view, and calls fetchTokens. fetchTokens builds a JSON request and starts a
 * background thread that POSTs it to the server's GetNewVendCode path and collects the reply in
 * responseText. The thread then posts responseRunnable through uiHandler, which parses the reply,
 * fills the views and saves the row. On success it either keeps the token for offline use or hands
 * it to common.makeConnection for the paired device address.
 */
package com.gartenix.liberty.online.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.PaymentGateway.PaymentParameters;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PaymentStatusFragment extends Fragment {
    /**
     * Result value views, bound and hidden in onCreateView; responseRunnable shows only those that
     * fit the outcome.
     */
    TextView tokenView;
    TextView transactionIdView;
    TextView rechargeAmountView;
    TextView meterCreditAmountView;
    TextView freeVendAmountView;
    TextView debtDeductionView;
    TextView customerMessageView;
    TextView systemMessageView;
    TextView errorMessageView;

    /**
     * Label views; responseRunnable adds the currency description to their text in parentheses.
     */
    TextView transactionAmountLabel;
    TextView transactionIdLabel;
    TextView meterCreditLabel;
    TextView freeVendLabel;
    TextView debtDeductionLabel;

    TextView orderNameView;
    TextView orderIdView;
    TextView connectedDeviceView;

    View rootView;

    /**
     * requestJson holds two things in turn: fetchTokens fills it with the request body, and
     * responseRunnable replaces it with the parsed server reply.
     */
    JSONObject paymentDetails;
    JSONObject requestJson;
    /**
     * Parsed form of the reply's "Data" string, used only on the success path.
     */
    JSONObject dataJson;

    /**
     * A value of 2 selects two decimal places for every amount shown or stored; any other value
     * selects three.
     */
    int decimalDigits = 0;
    String currencyMultiplier = "";
    /**
     * Filled line by line by the fetch thread and reset to "" at the start of each fetch. It stays
     * empty when nothing was read, which selects the "no response" message.
     */
    String responseText = "";

    String currencyDesc = "";
    String dataText = "";
    String systemMessage = "";
    String token = "";
    String serverTransactionNo = "";
    String customerMessage = "";
    String rawToken = "";
    /**
     * Stays empty when no pairing info exists, which routes a successful token to the offline-save
     * branch instead of makeConnection.
     */
    String bluetoothAddress = "";
    String transactionId = "";

    /**
     * Server amounts kept in raw units; they are divided by the currency multiplier only for
     * display.
     */
    float meterCreditAmount = (float) 0.0, freeVendAmount = (float) 0.0, debtDeductionAmount = (float) 0.0;

    IxriniaPairConnectInfoTable pairConnectInfo;

    PaymentParameters paymentParameters;
    IxriniaRechargeInfoTable rechargeInfo;
    /**
     * Set by the fetch thread and disconnected at the end of responseRunnable.
     */
    HttpURLConnection connection;
    Common common;
    String transactionAmount;

    /**
     * Static, so one handler and one thread reference are shared by all instances of this
     * fragment; each fetch replaces fetchThread.
     */
    static final Handler uiHandler = new Handler();
    static Thread fetchThread;

    /**
     * Argument key under which the Serializable PaymentParameters must be supplied; onCreateView
     * reads it unconditionally.
     */
    private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";

    /**
     * Runs on the UI thread after the fetch thread finishes. It renders the result and saves one
     * IxriniaRechargeInfoTable row per outcome, except on migration or deregistration.
     */
    final Runnable responseRunnable = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            // An exception other than JSONException here, such as NumberFormatException from
            // Float.valueOf, returns at once, so nothing is shown or saved.
            try {
                try {
                    currencyMultiplier = paymentParameters.getCurrencyMultiplier();
                    transactionAmount = paymentParameters.getTransactionAmount().toString();
                    currencyDesc = paymentParameters.getCurrencyDesc();
                    transactionId = paymentParameters.getTransactionID();//ChequeDDNo

                    // Only the decision "equals 2 or not" is used from this value.
                    decimalDigits = common.digitsAfterDecimal(currencyMultiplier);

                    // Empty fallback: if responseText is not valid JSON, the JSONException below
                    // is only logged and requestJson stays empty. ReturnCode then reads as "", so
                    // a non-empty reply that is not JSON ends in the refund-not-generated message.
                    requestJson = new JSONObject();

                    orderNameView.setVisibility(View.VISIBLE);
                    transactionAmountLabel.setVisibility(View.VISIBLE);
                    rechargeAmountView.setVisibility(View.VISIBLE);

                    // Example: transactionAmount "50.0" shows as "50.00" with two digits and
                    // "50.000" otherwise.
                    if (decimalDigits == 2) {
                        rechargeAmountView.setText(String.format("%1.2f", Float.valueOf(transactionAmount)));
                    } else {
                        rechargeAmountView.setText(String.format("%1.3f", Float.valueOf(transactionAmount)));
                    }

                    transactionAmountLabel.setText(MessageFormat.format("Transaction Amount ({0}): ", currencyDesc));
                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // turns out not to be JSON.
                    common.mProgressDlg.dismiss();

                    requestJson = new JSONObject(responseText);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // optString gives "" for a missing key, so a reply without ReturnCode falls to the
                // failure branches.
                String responseCode = requestJson.optString("ReturnCode");

                // When this returns true, the runnable ends here with no row saved and no token or
                // order views updated.
                if (Shared.checkMigrationStatus(responseCode, common, getContext())) {
                    return;
                }

                //Response Code=0(success)
                if (requestJson.optString("ReturnCode").equals("0")) {

                    transactionIdLabel.setVisibility(View.VISIBLE);
                    meterCreditLabel.setVisibility(View.VISIBLE);
                    meterCreditLabel.setText(MessageFormat.format("Meter Credit Amount ({0}): ", currencyDesc));
                    freeVendLabel.setVisibility(View.VISIBLE);
                    freeVendLabel.setText(MessageFormat.format("Free Vend Amount ({0}): ", currencyDesc));
                    debtDeductionLabel.setVisibility(View.VISIBLE);
                    debtDeductionLabel.setText(MessageFormat.format("Debt Deduction ({0}): ", currencyDesc));

                    // "Data" is a JSON object held as a string and parsed a second time. If it is
                    // not an object, the JSONException jumps to the catch at the end and nothing
                    // is saved.
                    dataText = requestJson.optString("Data");
                    dataJson = new JSONObject(dataText);

                    serverTransactionNo = dataJson.optString("EncServerTransNo");
                    transactionIdView.setVisibility(View.VISIBLE);
                    transactionIdView.setText(serverTransactionNo);

                    // A missing amount key gives "", and Float.valueOf("") throws. The outer catch
                    // then skips the messages, the token and the save.
                    meterCreditAmount = Float.valueOf(dataJson.optString("MeterCreditAmount"));
                    meterCreditAmountView.setVisibility(View.VISIBLE);

                    freeVendAmount = Float.valueOf(dataJson.optString("FreeVendAmount"));
                    freeVendAmountView.setVisibility(View.VISIBLE);

                    debtDeductionAmount = Float.valueOf(dataJson.optString("DebtDeduction"));
                    debtDeductionView.setVisibility(View.VISIBLE);

                    if (decimalDigits == 2) {
                        // Float divided by Integer is float division: MeterCreditAmount 5000 with
                        // multiplier "100" shows "50.00", or "50.000" with three digits.
                        meterCreditAmountView.setText(String.format("%1.2f", meterCreditAmount / Integer.valueOf(currencyMultiplier)));
                        freeVendAmountView.setText(String.format("%1.2f", freeVendAmount / Integer.valueOf(currencyMultiplier)));
                        debtDeductionView.setText(String.format("%1.2f", debtDeductionAmount / Integer.valueOf(currencyMultiplier)));
                    } else {
                        meterCreditAmountView.setText(String.format("%1.3f", meterCreditAmount / Integer.valueOf(currencyMultiplier)));
                        freeVendAmountView.setText(String.format("%1.3f", freeVendAmount / Integer.valueOf(currencyMultiplier)));
                        debtDeductionView.setText(String.format("%1.3f", debtDeductionAmount / Integer.valueOf(currencyMultiplier)));
                    }

                    customerMessage = dataJson.optString("CustomerMessage");
                    customerMessageView.setVisibility(View.VISIBLE);
                    customerMessageView.setText(customerMessage);

                    systemMessage = dataJson.optString("SystemMessage");
                    systemMessageView.setVisibility(View.VISIBLE);
                    systemMessageView.setText(systemMessage);

                    orderIdView.setText(transactionId);
                    orderIdView.setVisibility(View.VISIBLE);

                    rawToken = dataJson.optString("Token");
                    // The formatted form is what gets shown and saved; rawToken is kept only as
                    // read.
                    token = Common.FormatTokenStr(rawToken);

                    // pairConnectInfo is read once in onCreate, so pairing changes made while the
                    // fragment lives are not seen here.
                    if (pairConnectInfo != null) {
                        bluetoothAddress = pairConnectInfo.getBluetoothDeviceAddress();
                    }

                    String meterNo = dataJson.optString("MeterNo");

                    // Without a device address, a non-empty token is toasted and saved as Pending
                    // for later sending. An empty token saves no row at all.
                    if (bluetoothAddress.equals("")) {
                        if (!token.equals("")) {
                            common.toastMessage(getString(R.string.tokenSavedInOffline), getActivity());

                            rechargeInfo.setToken(token);
                            rechargeInfo.setStatus("Pending");
                            rechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());

                            if (decimalDigits == 2)
                                rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                            else
                                rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));

                            rechargeInfo.setModeOfSendingToken("Online");
                            rechargeInfo.setMeterSerialNumber(meterNo);
                            rechargeInfo.setTransactionId(transactionId);

                            DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                        }
                    } else {
                        // With a device address the row is saved as Pending before makeConnection
                        // is called, so it is already stored when sending starts.
                        rechargeInfo.setMeterSerialNumber(meterNo);
                        rechargeInfo.setToken(token);
                        rechargeInfo.setStatus("Pending");
                        rechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());

                        if (decimalDigits == 2)
                            rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                        else
                            rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));

                        rechargeInfo.setModeOfSendingToken("Online");
                        rechargeInfo.setTransactionId(transactionId);
                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                        common.makeConnection(rechargeInfo, null, bluetoothAddress, getActivity(), 4, getString(R.string.sendToken));
                    }

                } else {

                    // Codes "133" and "8" are handled as deregistration: a toast, then the
                    // activity's re-registration flow, with no recharge row saved.
                    if (requestJson.optString("ReturnCode").equals("133") || requestJson.optString("ReturnCode").equals("8")) {
                        common.toastMessage(getString(R.string.deregisterMsg), getActivity());
                        MainActivity.getInstance().callUserRegistrationOnDeregister();
                    } else {

                        // An empty responseText means the thread read nothing: the connection
                        // failed, the stream failed, or the body was empty.
                        if (responseText.equals("")) {
                            errorMessageView.setVisibility(View.VISIBLE);
                            String noResponseStr = getString(R.string.noRespFromService, getString(R.string.helpdesk_name));
                            errorMessageView.setText(noResponseStr);
                            rechargeInfo.setStatus(noResponseStr);

                        } else {
                            // RefundStatus "1" picks the refund-generated template, anything else
                            // the not-generated one. Both fill it with Common.errorMeaning of the
                            // lower-cased ReturnCode, and the same text becomes the row's status.
                            if (requestJson.optString("RefundStatus").equals("1")) {
                                errorMessageView.setVisibility(View.VISIBLE);
                                String errorStr = getString(R.string.refundGenerated, getString(R.string.helpdesk_name));
                                errorMessageView.setText(MessageFormat.format(errorStr, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));
                                rechargeInfo.setStatus(MessageFormat.format(errorStr, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));

                            } else {
                                errorMessageView.setVisibility(View.VISIBLE);
                                String errorStr = getString(R.string.refundNotGenerated, getString(R.string.helpdesk_name));
                                errorMessageView.setText(MessageFormat.format(errorStr, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));
                                rechargeInfo.setStatus(MessageFormat.format(errorStr, Common.errorMeaning(requestJson.optString("ReturnCode").toLowerCase(), getActivity())));
                            }
                        }

                        // Failure rows store placeholder token text and set the sent time rather
                        // than the receive time that success rows use.
                        rechargeInfo.setToken(getString(R.string.tokenNotGenerated));
                        rechargeInfo.setTokenSentDateTime(Common.getDBDateString());

                        if (decimalDigits == 2)
                            rechargeInfo.setAmount(String.format("%1.2f", Float.valueOf(transactionAmount)));
                        else
                            rechargeInfo.setAmount(String.format("%1.3f", Float.valueOf(transactionAmount)));

                        rechargeInfo.setTransactionId(transactionId);
                        rechargeInfo.setModeOfSendingToken("Online");
                        DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Separate try, so the order and token views update even if the main block threw. The
            // early returns above skip it, and token keeps whatever value it last held.
            try {
                orderIdView.setText(transactionId);
                orderIdView.setVisibility(View.VISIBLE);
                tokenView.setVisibility(View.VISIBLE);
                tokenView.setText(token);
                connection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the progress dialog, builds the GetNewVendCode request from paymentParameters and
     * starts the fetch thread, then returns at once. The result arrives later through
     * responseRunnable, so common and the views must already be set up.
     */
    public void fetchTokens() {
        try {
            common.mProgressDlg.setMessage(getString(R.string.fetchTokens));
            common.mProgressDlg.show();
            // The fetch thread appends to this field, so it must be cleared before each request.
            responseText = "";
            connectedDeviceView.setText(paymentParameters.getConnectedDeviceName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The same transaction id goes out as ChequeDDNo and is later written to the saved row
            // and the order view.
            transactionId = paymentParameters.getTransactionID(); //PaymentDetails-ChequeDDNo

            paymentDetails = new JSONObject();

            paymentDetails.put("PaymentMode", paymentParameters.getPaymentMode());
            // Amount goes out in minor units: the amount times the multiplier, rounded. For example,
            // 50 with multiplier "100" gives 5000.
            paymentDetails.put("Amount", Math.round(paymentParameters.getTransactionAmount().doubleValue() * Integer.valueOf(paymentParameters.getCurrencyMultiplier())));
            paymentDetails.put("ChequeDDNo", transactionId);

            requestJson = new JSONObject();

            // ConnectionNo comes from the K number, and the app id and server address come from
            // MainActivity's static decrypted values.
            requestJson.put("ConnectionNo", paymentParameters.getKNumber());
            requestJson.put("PaymentDetails", paymentDetails);
            requestJson.put("RequestID", 1);
            requestJson.put("OperationType", 1);
            requestJson.put("DeviceType", "1");
            requestJson.put("AppId", MainActivity.decryptedAppID);
            requestJson.put("PgId", paymentParameters.getPgID());
            requestJson.put("AppVersion", paymentParameters.getAppVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        fetchThread = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream responseStream;

                    try {
                        connection = (HttpURLConnection) Common.makeRequest(
                                "POST",
                                MainActivity.decryptedServerUrl + "/GetNewVendCode",
                                MainActivity.base64EncodedCredentials,
                                "application/json",
                                requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // For a non-200 status the error stream is read instead, so a server error
                    // body still reaches responseRunnable as JSON to parse.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseStream = connection.getInputStream();
                    } else {
                        responseStream = connection.getErrorStream();
                    }

                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                    String line;

                    try {
                        while ((line = responseStreamReader.readLine()) != null) {
                            // Lines are joined without separators, which leaves JSON content
                            // unchanged apart from line breaks.
                            responseText += line;
                        }
                    } finally {
                        responseStreamReader.close();

                        if (responseStream != null) {
                            responseStream.close();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted on both success and failure, so responseRunnable always runs and handles
                // an empty responseText itself.
                uiHandler.post(responseRunnable);
            }
        };

        fetchThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The recharge row starts empty here and is filled and saved by responseRunnable on
        // whichever outcome it reaches.
        common = new Common();
        pairConnectInfo = DBHelper.GetPairConnectInfoModel();
        rechargeInfo = new IxriniaRechargeInfoTable();

        common = new Common();
        try {
            // Not cancelable, so the user cannot dismiss the dialog while the token fetch is
            // running.
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setCancelable(false);

        } catch (Exception e) {
            common.mProgressDlg.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must have been created with arguments holding this key; the parameters
        // drive both the request and the display.
        paymentParameters = (PaymentParameters) getArguments().getSerializable(ARG_PAYMENT_PARAMETERS);

        rootView = inflater.inflate(R.layout.fragment_payment_status, container, false);
        connectedDeviceView = (TextView) rootView.findViewById(R.id.connectedDevice);
        tokenView = (TextView) rootView.findViewById(R.id.token_textView);
        transactionIdView = (TextView) rootView.findViewById(R.id.transactionID_textView);
        rechargeAmountView = (TextView) rootView.findViewById(R.id.rechargeAmount_textView);
        meterCreditAmountView = (TextView) rootView.findViewById(R.id.mcAmount);
        freeVendAmountView = (TextView) rootView.findViewById(R.id.fvAmount);
        debtDeductionView = (TextView) rootView.findViewById(R.id.debtDeduction);
        customerMessageView = (TextView) rootView.findViewById(R.id.custMsg);
        systemMessageView = (TextView) rootView.findViewById(R.id.sysMsg);

        transactionAmountLabel = (TextView) rootView.findViewById(R.id.TAmount);
        transactionIdLabel = (TextView) rootView.findViewById(R.id.TID);
        meterCreditLabel = (TextView) rootView.findViewById(R.id.MC_Amount);
        freeVendLabel = (TextView) rootView.findViewById(R.id.FV_Amount);
        debtDeductionLabel = (TextView) rootView.findViewById(R.id.DD);

        orderNameView = (TextView) rootView.findViewById(R.id.nameOrderId);
        orderIdView = (TextView) rootView.findViewById(R.id.orderId);
        errorMessageView = (TextView) rootView.findViewById(R.id.errorMsgtextView);

        // Every result view starts hidden, so only the ones matching the reply appear.
        tokenView.setVisibility(View.GONE);
        transactionIdView.setVisibility(View.GONE);
        rechargeAmountView.setVisibility(View.GONE);
        meterCreditAmountView.setVisibility(View.GONE);
        freeVendAmountView.setVisibility(View.GONE);
        debtDeductionView.setVisibility(View.GONE);
        customerMessageView.setVisibility(View.GONE);
        systemMessageView.setVisibility(View.GONE);
        transactionAmountLabel.setVisibility(View.GONE);
        transactionIdLabel.setVisibility(View.GONE);
        meterCreditLabel.setVisibility(View.GONE);
        freeVendLabel.setVisibility(View.GONE);
        debtDeductionLabel.setVisibility(View.GONE);
        orderNameView.setVisibility(View.GONE);
        orderIdView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.GONE);

        // Called after all views are bound, because responseRunnable writes to them when the reply
        // arrives.
        fetchTokens();
        return rootView;
    }
}
