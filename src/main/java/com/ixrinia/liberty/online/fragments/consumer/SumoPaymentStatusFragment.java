/*
 * Shows the result of an online payment, asks the backend for the vend (token) that the payment
 * bought, and lets the user send that token to a meter. onCreateView fills in the payment details
 * from the arguments and, after a configurable delay, getNewVend posts the request.
 * getNewVendSuccessCallback then either schedules retryGetNewVend while the result code is
 * pending, or branches on the final code to show the token, redirect to payment history or report
 * a failure. Tapping the send button leads to sendToken, which builds a pending RechargeInfoTable
 * record and hands it either to a Bluetooth helper (answered through tokenTransferCallback) or to
 * a BLE scan (bleScanCallback, then submitToken). Fields such as consumerAppDTO, rechargeAmount,
 * rechargeInfoTable, vendLog, mToken and isIHD carry state between these steps, so they must run
 * in that order.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalberel.utility.TelrarexUtils;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.paymentGateway.PaymentParameters;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * Needs an argument bundle holding a Serializable PaymentParameters under "payment_parameters" and
 * a registration date string under "reg_date" before its view is created. getNewVend also reads
 * "Telrarex_linking" and "METER_NUMBER_KEY" from the same bundle.
 */
public class SumoPaymentStatusFragment extends Fragment {

    /**
     * Cleared in onDetach; onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private TextView textOrderId,textTransactionId,textBankRefNo,textTransactionAmount,textMeterCreditAmount,textFreeVendAmount,textDebtDeduction,textSystemMessage,textErrorMessage;
    private PaymentParameters paymentParameters;
    private String serverPaymentRegistrationDate;
    private LinearLayout vendCode;
    private TextView vendCodeText;
    /**
     * Built once by getNewVend and reused unchanged by every retryGetNewVend. While it is null, a
     * retry only dismisses the progress message.
     */
    private MobileAppVendRequest mobileAppVendRequest;
    private Button  btnTransferVend,btnDoNotTransferVend;
    /**
     * Static, so it is shared by all instances of this fragment. It becomes true as soon as
     * getNewVend starts, which stops onCreateView from scheduling another first request and stops
     * onDestroyView from cancelling one.
     */
    private static boolean isGetNewVendCalled;
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Created in the BLE branch of sendToken; the scan cancel action in bleScanCallback stops its
     * scan when it exists.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Counts the retries already posted. The pending-code branch compares it with the limits, and
     * retryGetNewVend uses it to pick its progress text.
     */
    private int getNewVendRetryAttempt = 0;
    /**
     * These defaults hold only when remote config is unavailable; getNewVendRetryParameters may
     * replace all three. Delays are in seconds and are multiplied by 1000 for Handler.postDelayed,
     * so the default 15 becomes 15000 ms.
     */
    private long FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = 15;
    private long GET_NEW_VEND_MAX_RETRY_ATTEMPTS = 3;
    private long GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = 4;
    /**
     * Record of one token send: sendToken creates it, submitToken fills in the outcome and saves
     * it with UpdateRechargeInfo. A new one replaces it on each send.
     */
    private RechargeInfoTable rechargeInfoTable;
    /**
     * Vend response kept by sendToken. Its TransactionID goes into the record and into the BLE
     * helper built in bleScanCallback.
     */
    private VendingHistoryLog vendLog;
    private RelativeLayout rlSendToken;
    /**
     * Plain-string payment amount set by displayPaymentStatus and copied into each
     * RechargeInfoTable. It stays null when there were no payment parameters.
     */
    private String rechargeAmount;
    /**
     * Set from the BLE scan result and passed on to SendToken in submitToken.
     */
    private boolean isIHD = false;
    /**
     * Token kept for the BLE path, because submitToken runs from a later callback that does not
     * receive it.
     */
    private String mToken;
    /**
     * Starts true so that the first tap on the send button is accepted.
     */
    private boolean is_connect_button_enable = true;
    /**
     * Holds the delayed first request so that onDestroyView can cancel it.
     */
    private Handler getNewVendHandler;

    /**
     * Resetting the static flag here means any new instance, including one the framework recreates
     * through this no-arg constructor, schedules its own first request.
     */
    public SumoPaymentStatusFragment() {
        isGetNewVendCalled = false;
    }
    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SumoPaymentStatusFragment.
     */

    public static SumoPaymentStatusFragment newInstance() {
        // Sets no arguments. The caller must attach the bundle read in onCreateView before the
        // view is created, because getArguments() is dereferenced there without a check.
        SumoPaymentStatusFragment fragment = new SumoPaymentStatusFragment();
        return fragment;
    }

    /**
     * Forwards to the host listener only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Reads the bundle, binds the views, shows the payment details and, only if no request has
     * started yet, posts the first getNewVend after the configured delay, with a progress message
     * shown in the meantime.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.v("onCreateView");
        View v;
        // The two packages inflate different layouts. Only the ZalbeRel layout sets up the vend
        // code views.
        if (Utils.isPackageZalbeRel(getContext())) {
            v = inflater.inflate(R.layout.fragment_guest_recharge_result, container, false);
            uiAdditional(v);
        } else {
            v = inflater.inflate(R.layout.fragment_sumo_payment_status, container, false);
        }
        // A missing "payment_parameters" entry leaves paymentParameters null; displayPaymentStatus
        // and getNewVend check for that case.
        paymentParameters = (PaymentParameters) getArguments().getSerializable("payment_parameters");
        serverPaymentRegistrationDate  = getArguments().getString("reg_date");

        // Both layouts must define these ids. findViewById returns null for an id that is absent,
        // and the later setText calls need the views.
        this.textOrderId = v.findViewById(R.id.text_order_id);
        this.textTransactionId = v.findViewById(R.id.text_txn_id);
        this.textBankRefNo = v.findViewById(R.id.text_bank_ref_no);
        this.textTransactionAmount = v.findViewById(R.id.text_txn_amt);
        this.textMeterCreditAmount = v.findViewById(R.id.text_meter_credit_amt);
        this.textFreeVendAmount = v.findViewById(R.id.text_free_vend_amt);
        this.textDebtDeduction = v.findViewById(R.id.text_debt_deduction);
        this.textSystemMessage = v.findViewById(R.id.text_system_message);
        this.textErrorMessage = v.findViewById(R.id.text_error_message);
        this.btnTransferVend = v.findViewById(R.id.btn_send_vend);
        this.btnDoNotTransferVend = v.findViewById(R.id.btn_send_vend_no);
        this.rlSendToken = v.findViewById(R.id.rl_send_token);

        // The retry parameters are read before the delayed call is posted, so a remote
        // FIRST_GET_NEW_VEND_DELAY_IN_SECONDS already applies to this schedule.
        getNewVendRetryParameters();
        displayPaymentStatus();

        // If the same instance recreates its view after getNewVend has started, the stored details
        // are shown and no second request is posted.
        if (!isGetNewVendCalled) {
            Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
            getNewVendHandler = new Handler();
            // The progress message shown above stays until this runnable runs. With the default 15
            // seconds, the request starts 15000 ms after the view is created.
            getNewVendHandler.postDelayed(new Runnable() {
                public void run() {
                    Timber.v("Calling getNewVend after postDelayed");
                    Shared.dismissProgressMessage(getContext());
                    getNewVend();
                }
            }, FIRST_GET_NEW_VEND_DELAY_IN_SECONDS * 1000);
        }
        return v;
    }


    /**
     * Overrides the three timing fields from Firebase Remote Config when the config object exists.
     * Reads happen in the order max attempts, interval, first delay, so if one throws, the earlier
     * ones keep their remote values and the later ones keep their defaults; the exception is only
     * logged. When the object exists, whatever value getLong returns replaces the default.
     */
    private void getNewVendRetryParameters() {
       FirebaseRemoteConfig firebaseRemoteConfig = BaseSessionActivity.GetFirebaseRemoteConfigObject();
        if(firebaseRemoteConfig != null){
            try{
                GET_NEW_VEND_MAX_RETRY_ATTEMPTS = firebaseRemoteConfig.getLong("GET_NEW_VEND_MAX_RETRY_ATTEMPTS");
                GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = firebaseRemoteConfig.getLong("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS");
                FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = firebaseRemoteConfig.getLong("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS");
                Timber.v("Reading params from remote config");
            }catch (Exception ignored){
                Timber.e(ignored);
            }
        }else{
            Timber.v("Reading params from constant");
        }
        Timber.v("GET_NEW_VEND_MAX_RETRY_ATTEMPTS : %s",GET_NEW_VEND_MAX_RETRY_ATTEMPTS);
        Timber.v("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS : %s",GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS);
        Timber.v("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS : %s",FIRST_GET_NEW_VEND_DELAY_IN_SECONDS);
    }

    /**
     * Fills the payment rows from paymentParameters before any backend answer arrives, and records
     * rechargeAmount for later token records. BigDecimal.valueOf followed by toPlainString avoids
     * exponent notation: a double of 1.0E7 shows as 10000000, and 25.5 as 25.5.
     */
    private void displayPaymentStatus(){
        if(paymentParameters != null) {
            String currency = paymentParameters.getCurrencyDesc();
            rechargeAmount = BigDecimal.valueOf(paymentParameters.getTransactionAmount()).toPlainString();
            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
            textOrderId.setText(paymentParameters.getOrderID());
            textBankRefNo.setText(paymentParameters.getBankRefNo());
            // The currency description is printed as given here; the success branches later print
            // a symbol converted from it instead.
            textTransactionAmount.setText(String.format("%s %s", currency, rechargeAmount));
        }
    }

    /**
     * Cancels the first request only if it has not started yet, and removes the progress message
     * that onCreateView showed for it. Once getNewVend has run, the handler is left alone.
     */
    @Override
    public void onDestroyView() {
        if (getNewVendHandler != null && !isGetNewVendCalled) {
            // Passing null removes every runnable and message queued on this handler, which here
            // is only the delayed first request.
            getNewVendHandler.removeCallbacksAndMessages(null);
            Shared.dismissProgressMessage(getContext());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Timber.v("onDetach");
        super.onDetach();
        // Cleared after super.onDetach, so later onButtonPressed calls do nothing.
        mListener = null;
    }
    /**
     * Sets the static flag, picks the consumer session, styles the buttons for the supply type,
     * builds the request from paymentParameters and hands it to AppController.GetNewVend with the
     * success and failure callbacks. When no user is logged in, nothing is sent and no callback
     * runs. Any exception in the body runs getNewVendFailureCallback directly.
     */
    private void getNewVend() {
        try {
            // Set first so that onDestroyView and a recreated view no longer treat the first
            // request as pending, even if the rest of this method throws.
            isGetNewVendCalled = true;
            mobileAppVendRequest = new MobileAppVendRequest();

            if (BaseSessionActivity.getLoggedInUserInfo() != null) {
                // In the linking flow the session is chosen by the meter number from the arguments
                // instead of the default one. The app info is updated and the cached user info
                // cleared before getLoggedInUserInfo is called again, so the session is read from
                // the object obtained after the update.
                if (getArguments() !=null && getArguments().getBoolean("Telrarex_linking", false)){
                    long app_reg_id = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(getArguments().getString("METER_NUMBER_KEY"));
                    AppController.UpdateAppInfo(Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(app_reg_id).getAppUserType()), app_reg_id);
                    BaseSessionActivity.clearLoggedInUserInfo(true);
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(app_reg_id);
                } else {
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                }
                try {
                    // An empty supplyType falls back to Electricity. An unknown name makes valueOf
                    // throw, which the empty catch below absorbs, leaving the layout's own
                    // styling. Supply types other than these two cases also keep the layout
                    // styling.
                    ApiEnums.SupplyType supplyType = !Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) : ApiEnums.SupplyType.Electricity;
                    switch (supplyType){
                        case Electricity:
                            int electricityColor = Color.parseColor("#4B8EAB");
                            textSystemMessage.setTextColor(electricityColor);
                            btnDoNotTransferVend.setBackground(getActivity().getDrawable(R.drawable.style_no_fill_button_e));
                            btnDoNotTransferVend.setTextColor(electricityColor);
                            btnTransferVend.setBackgroundColor(electricityColor);
                            break;
                        case Gas:
                            int gasColor = Color.parseColor("#DEAE2A");
                            textSystemMessage.setTextColor(gasColor);
                            btnDoNotTransferVend.setBackground(getActivity().getDrawable(R.drawable.style_no_fill_button_g));
                            btnDoNotTransferVend.setTextColor(gasColor);
                            btnTransferVend.setBackgroundColor(gasColor);
                            break;
                    }
                }catch (Exception ignored){}


                // Without payment parameters the request stays empty, yet it is still recorded and
                // sent below.
                if (paymentParameters != null) {
                    mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                    mobileAppVendRequest.setPaymentGatewayId(paymentParameters.getPaymentGatewayId());
                    mobileAppVendRequest.setMerchantTransId(paymentParameters.getMerchantTransactionID());
                    mobileAppVendRequest.setPaymentMode(paymentParameters.getPaymentMode());
                    mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                    // Unlike the styling above, this valueOf has no fallback: an empty or unknown
                    // supplyType throws here, and the outer catch then runs
                    // getNewVendFailureCallback.
                    mobileAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    mobileAppVendRequest.setVendAmount(paymentParameters.getTransactionAmount());
                    // reg_date must follow the 17-digit pattern from a four-digit year down to
                    // milliseconds for this conversion.
                    Date date = DateUtil.utcStringToDate(serverPaymentRegistrationDate, "yyyyMMddHHmmssSSS");
                    mobileAppVendRequest.setPaymentRegistrationDate(date);
                }


                // The transaction history is marked VendRequestInitiated before the request
                // leaves. Without payment parameters, the merchant id comes from the empty request
                // and the mode falls back to Online_PaymentGateway.
                AppController.UpdatePaymentTransactionHistory(mobileAppVendRequest.getMerchantTransId(), "--NA--", ApiEnums.MobileAppVendJobState.VendRequestInitiated, (paymentParameters != null) ? paymentParameters.getPaymentMode() : ApiEnums.TransactionPaymentMode.Online_PaymentGateway);

                Timber.v("GetNewVend from SumoPaymentStatusFragment");
                // The first call passes the vend-request progress text; retryGetNewVend passes
                // null or the long-request text.
                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, getContext().getString(R.string.progress_vend_request), false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            getNewVendFailureCallback.run();
        }
    }

    /**
     * Handles every backend answer for the first request and all retries. A null response is
     * ignored and leaves any progress message in place. A null return code shows the XStatusCode
     * description. Codes in DBHelper.pendingVendResultCodes schedule another retry, and anything
     * else goes through the switch. Any exception dismisses the progress message and is only
     * printed.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse mobileAppVendResponse) {
            if (mobileAppVendResponse != null) {
                try {
                    // Symbol derived from the payment currency. It is used for the amounts that
                    // come from the payment (transaction and free vend); meter credit and debt use
                    // the session currency instead.
                    String currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(paymentParameters.getCurrencyDesc());
                    if (mobileAppVendResponse.getReturnCode() != null) {

                        // Pending codes are checked by value before the switch, so a code in that
                        // set never reaches the cases below, even if the switch names it.
                        if(DBHelper.pendingVendResultCodes.contains(mobileAppVendResponse.getReturnCode().getValue())){
                            Timber.v("pendingVendResultCode");
                            String message = Shared.getDescriptionByXStatusCode(getContext(), mobileAppVendResponse.XStatusCode);
                            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                            textSystemMessage.setText(message);
                            // Both limits apply, so a remote limit above 10 is still capped at 10.
                            // With the default limit of 3, a pending answer that finds the counter
                            // at 0, 1 or 2 posts another retry; at 3 the message is shown in a
                            // dialog instead. Each retry starts
                            // GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS later, 4000 ms by default.
                            if( getNewVendRetryAttempt <  GET_NEW_VEND_MAX_RETRY_ATTEMPTS && getNewVendRetryAttempt < 10){
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        retryGetNewVend();
                                    }
                                }, GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS * 1000);
                            }else{
                                Shared.dismissProgressMessage(getContext());
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                        else{
                            switch (mobileAppVendResponse.getReturnCode()) {
                                case Success:
                                    Shared.dismissProgressMessage(getContext());
                                    // The session is still null if getNewVend did not reach its
                                    // assignment, so the default session is used.
                                    if (consumerAppDTO == null) {
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                    }
                                    // Currency from the consumer session, used below for meter
                                    // credit and debt deduction.
                                    String currencySymbolSLE = consumerAppDTO.getCurrencyFor(Enums.AmountType.Default);
                                    // The ZalbeRel layout shows the formatted UtrnCode in the vend
                                    // code views. The other layout reveals the send panel instead,
                                    // so only that layout offers a transfer to a meter.
                                    if(Utils.isPackageZalbeRel(getContext())){
                                        // vendCode and vendCodeText are set only by uiAdditional,
                                        // which runs for the ZalbeRel layout. This branch must stay
                                        // tied to the same package check as onCreateView.
                                        vendCode.setVisibility(View.VISIBLE);
                                        vendCodeText.setText(TelrarexUtils.formatCode(mobileAppVendResponse.VendResponse.UtrnCode));
                                    } else {
                                        rlSendToken.setVisibility(View.VISIBLE);
                                        btnTransferVend.setVisibility(View.VISIBLE);
                                        textSystemMessage.setText(R.string.vend_generated);
                                    }
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    // The payment rows are written again from the same parameters,
                                    // now as the converted symbol, one space, then the plain
                                    // amount.
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount()).toPlainString()));
                                    // Meter credit, free vend and debt rows are filled only for
                                    // values present in the response; absent ones keep the layout
                                    // text.
                                    if (mobileAppVendResponse.VendResponse != null) {
                                        if (mobileAppVendResponse.VendResponse.MeterCreditAmount != null) {
                                            textMeterCreditAmount.setText(MessageFormat.format("{0} {1}", currencySymbolSLE, BigDecimal.valueOf(mobileAppVendResponse.VendResponse.MeterCreditAmount).toPlainString()));
                                        }
                                        if (mobileAppVendResponse.VendResponse.FreeVendAmount != null) {
                                            textFreeVendAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(mobileAppVendResponse.VendResponse.FreeVendAmount).toPlainString()));
                                        }
                                        if (mobileAppVendResponse.VendResponse.DebtDeduction != null) {
                                            textDebtDeduction.setText(MessageFormat.format("{0} {1}", currencySymbolSLE, BigDecimal.valueOf(mobileAppVendResponse.VendResponse.DebtDeduction).toPlainString()));
                                        }
                                        // The token is stored locally before any send is
                                        // attempted, which is why the do-not-transfer button can
                                        // report it as saved offline.
                                        insertTokenInfo(mobileAppVendResponse.VendResponse);
                                        // The send listener is attached only when the response
                                        // carries a VendResponse, since the record, meter number
                                        // and token all come from it.
                                        btnTransferVend.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The guard is cleared when the delayed send in
                                                // sendToken starts, so it blocks taps during that
                                                // delay.
                                                if (is_connect_button_enable) {
                                                    is_connect_button_enable = false;
                                                    sendToken(mobileAppVendResponse.VendResponse, mobileAppVendResponse.VendResponse.MeterNo, mobileAppVendResponse.VendResponse.UtrnCode);
                                                }
                                            }
                                        });
                                    }
                                    // Declining disables this button and hides the send panel; the
                                    // token stays in local storage from insertTokenInfo.
                                    btnDoNotTransferVend.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            btnDoNotTransferVend.setEnabled(false);
                                            rlSendToken.setVisibility(View.GONE);
                                            Shared.showAlertDialog(getContext(), getString(R.string.tokenSavedInOffline));
                                        }
                                    });


                                    break;

                                // An unfinished earlier vend blocks this one. The payment rows are
                                // refreshed and the backend is asked about the incomplete
                                // transaction; both of its callbacks end in the redirect dialog.
                                case TXN_Vend_Incomplete_Transaction_Found:
                                    Shared.dismissProgressMessage(getContext());
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount()).toPlainString()));
                                    textSystemMessage.setText(R.string.vend_incomplete_trans);
                                    AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
                                    break;

                                // The three enquiry states share one path. The message depends on
                                // the session supply type: Gas gets its own text and every other
                                // type the general one. A missing session or empty supplyType also
                                // shows the general text.
                                case Payment_Enquiry_In_Progress:
                                case Payment_Enquiry_Retry_In_Progress:
                                case Payment_Enquiry_Required:
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textSystemMessage.setText(R.string.vend_enquiry_in_process);
                                    if(consumerAppDTO != null && !Shared.isNullOrEmpty(consumerAppDTO.supplyType)){
                                        Shared.dismissProgressMessage(getContext());
                                        switch (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)) {
                                            case Gas:
                                                textSystemMessage.setText(R.string.enquiry_in_process_gas);
                                                Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process_gas));
                                                break;
                                            default:
                                                textSystemMessage.setText(R.string.enquiry_in_process);
                                                Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process));
                                        }
                                    }else{
                                        Shared.dismissProgressMessage(getContext());
                                        Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process));
                                    }
                                    break;
                                case Payment_Failed:
                                    Shared.dismissProgressMessage(getContext());
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    // The error message view is made visible only in this branch.
                                    textErrorMessage.setVisibility(View.VISIBLE);
                                    textErrorMessage.setText(R.string.vend_payment_failure);
                                    break;

                                // Any other code shows its XStatusCode description followed by the
                                // settlement note, both on screen and in a dialog.
                                default:
                                    Shared.dismissProgressMessage(getContext());
                                    String message = Shared.getDescriptionByXStatusCode(getContext(), mobileAppVendResponse.XStatusCode) + " " + SumoPaymentStatusFragment.this.getString(R.string.payment_settlement_note);
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount()).toPlainString()));
                                    textSystemMessage.setText(message);
                                    Shared.showAlertDialog(getContext(), message);
                                    break;
                            }

                        }
                    } else {
                        // Without a return code there is nothing to switch on, so only the
                        // XStatusCode description is shown.
                        Shared.dismissProgressMessage(getContext());
                        String message = Shared.getDescriptionByXStatusCode(getContext(), mobileAppVendResponse.XStatusCode);
                        Shared.showAlertDialog(getContext(), message);
                    }
                } catch (Exception e) {
                    Shared.dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Resends the stored request with the same success and failure callbacks, so each answer
     * returns to the pending check in getNewVendSuccessCallback. The counter is read before it is
     * incremented. A thrown exception is only logged and leaves the counter unchanged, since the
     * increment follows the call.
     */
    private void retryGetNewVend() {
        if (mobileAppVendRequest != null) {
            try {
                Timber.v("GetNewVend retry from SumoPaymentStatusFragment");
                //a longer-wait progress message replaces the current one only on the third retry
                String progressMessageOverrideFlag = (getNewVendRetryAttempt == 2) ? getString(R.string.progress_vend_long_request) : null;
                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, progressMessageOverrideFlag, false);
                getNewVendRetryAttempt++;
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            // With no request to resend, the progress message left by the pending branch is
            // removed.
            Shared.dismissProgressMessage(getContext());
        }
    }


    /**
     * The response content is not read. Any answer dismisses the progress message and offers the
     * redirect dialog, whose action opens the token history.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse checkAppIncompleteVendResponse) {
            try {

                final Runnable actionCallback = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };
                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), actionCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * Reacts to a failed incomplete-transaction check exactly as the success callback does, so the
     * user reaches the same redirect either way.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {

            try {

                final Runnable actionCallback = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };
                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), actionCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs when GetNewVend fails and when getNewVend itself throws. It dismisses progress and, if
     * the view exists, sets the redirect text; it does not navigate on its own.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());

                // textSystemMessage is null if the view was never created.
                if (textSystemMessage != null) {
                    textSystemMessage.setText(R.string.redirect_to_payment_history);
                }

                Timber.v("getNewVendFailureCallback");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the token history for the session's supply type through
     * Shared.RedirectToTokenHistoryFragment. When no session can be found, it replaces the
     * online_container content with a plain ConsumerTokenHistoryFragment tagged "dialog", which
     * needs the host layout to have that container id.
     */
    private void MoveToPaymentHistoryFragment() {
        if (consumerAppDTO == null) {
            try {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        if (consumerAppDTO != null) {
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            Shared.RedirectToTokenHistoryFragment(getActivity(), supplyType);
        } else {

            FragmentManager fm = getFragmentManager();
            ConsumerTokenHistoryFragment consumerTokenHistoryFragment = ConsumerTokenHistoryFragment.newInstance();
            fm.beginTransaction().replace(R.id.online_container, consumerTokenHistoryFragment, "dialog").commit();
        }
    }



    private void callNotifyStub(String notifyContent) {
        Shared.showProgressMessage(getContext(), "[Test] : Waiting for notify");
        Enums.PaymentGatewayType paymentGatewayType = Enums.PaymentGatewayType.valueOf(paymentParameters.getPgID());
        AppController.CallNotifyStub(getActivity(), paymentGatewayType, notifyContent, paymentParameters.getNotifyUrl());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Timber.v("Calling getNewVend after postDelayed");
                Shared.dismissProgressMessage(getContext());
                getNewVend();
            }
        }, 10000);
    }

    /**
     * Saves the vend as an Online token for the active app registration, with the currency symbol
     * looked up for that same registration; the last argument is null.
     */
    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog){
        long appRegId = AppController.GetActiveAppRegistrationID();
        Shared.InsertTokenInfo(vendingHistoryLog,appRegId , Shared.getDisplayVendCurrencySymbol(appRegId),
                Enums.TokenSource.Online, null);
    }

    /**
     * Only for the ZalbeRel layout. Back returns RESULT_OK with "result" set to true and finishes
     * the host activity.
     */
    private void uiAdditional(View v) {

        vendCodeText = v.findViewById(R.id.vend_code_text);
        vendCode = v.findViewById(R.id.vend_code_layout);
        // The heading and result sections of the shared layout are hidden for this package.
        v.findViewById(R.id.mains_heading).setVisibility(View.GONE);
        v.findViewById(R.id.result_layout).setVisibility(View.GONE);
        v.findViewById(R.id.back_button).setOnClickListener(v1 -> {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
    }


    /**
     * Waits one second, then builds a pending RechargeInfoTable for the token and dispatches it by
     * communication type. Bluetooth with a stored MAC connects and answers through
     * tokenTransferCallback. Bluetooth without one stores the record for a later send. BLE starts
     * an IHD scan whose result reaches submitToken. For any other type, only the record is built.
     */
    private void sendToken(final VendingHistoryLog vendingHistoryLog, final String SN, final String token) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                is_connect_button_enable = true;

                // vendLog and rechargeInfoTable are fields because bleScanCallback and submitToken
                // read them after this runnable returns.
                vendLog = vendingHistoryLog;
                rechargeInfoTable = new RechargeInfoTable();
                rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                rechargeInfoTable.setToken(token);
                rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                // The record starts as Pending with token counter 0; submitToken later overwrites
                // the status with the outcome.
                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                rechargeInfoTable.setTransactionID(vendLog.TransactionID);
                rechargeInfoTable.setIsClear(0);
                rechargeInfoTable.setTokenCounter(0);
                rechargeInfoTable.setMeterSerialNumber(SN);
                rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                // The sending mode is the payment mode's name, or "Online" when none is set.
                rechargeInfoTable.setModeOfSendingToken(paymentParameters.getPaymentMode() != null ? paymentParameters.getPaymentMode().toString() : "Online");
                rechargeInfoTable.setAmount(rechargeAmount);

                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable dbInfo =AppController.GetLastConnectedMeterInformation();
                    // Connecting needs a non-empty MAC for the last connected meter.
                    // makeConnection receives the record and answers through
                    // tokenTransferCallback.
                    if (dbInfo != null && !dbInfo.getDeviceMacID().isEmpty())    {
                        BluetoothCommunicationHelper communicationHelper = new BluetoothCommunicationHelper();
                        communicationHelper.makeConnection(rechargeInfoTable, null, dbInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.Online.ordinal(), getString(R.string.sendToken), tokenTransferCallback, true,true);
                    } else {

                        // Without a known device, the record is rebuilt with the same values
                        // except a fixed "Online" mode and inserted as a pending token. The send
                        // controls are then disabled and an offline notice is shown.
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setToken(token);
                        rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                        rechargeInfoTable.setTransactionID(vendLog.TransactionID);
                        rechargeInfoTable.setIsClear(0);
                        rechargeInfoTable.setTokenCounter(0);
                        rechargeInfoTable.setMeterSerialNumber(SN);
                        rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                        rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                        rechargeInfoTable.setModeOfSendingToken("Online");
                        rechargeInfoTable.setAmount(rechargeAmount);
                        AppController.InsertRechargeInfo(rechargeInfoTable);
                        btnDoNotTransferVend.setEnabled(false);
                        rlSendToken.setVisibility(View.GONE);
                        Shared.showAlertDialog(getContext(), getString(R.string.tokenSendInOffline));

                    }
                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    mToken = token;
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    // The scan looks for the session's meter number using IHD advertising and the
                    // session supply type; its results arrive in bleScanCallback.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getContext(), SumoPaymentStatusFragment.this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                }
            }
        }, 1000);
    }

    //send token via BLE
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // Progress messages replace the current progress dialog, other messages become alerts, and
        // empty ones are ignored. The authentication message gets a cancel action that marks the
        // GATT link as disconnected and shows the retry text. Other progress messages get a cancel
        // label only when isCancel is set, and that action stops the scan.
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancel ) {
            if (!Shared.isNullOrEmpty(message)) {
                if(isProgress){
                    if(message.equals(getString(R.string.progress_authenticating_ble_meter))){
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                            }
                        }, null, false);
                    }else {
                        String progressBtnCancelText = isCancel ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(), message, null, progressBtnCancelText, false, null, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null)
                                    bleInitializer.forceStopScan();
                            }
                        }, false);
                    }
                }else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        // Remembers whether the device is an IHD and asks Common.GetCommunicationHelper for a
        // helper built from the session's request id, encrypted BLE key, protocol and the vend
        // transaction id; a non-null helper goes to submitToken. vendLog must already be set,
        // which sendToken does before starting the scan. A wrong object type or any other
        // exception shows the generic retry error.
        @Override
        public void OnResponseReceived(Object object) {
            try {
                BLEScanResponse bleResponse = (BLEScanResponse) object;
                isIHD = bleResponse.isIHD;
                Common.GetCommunicationHelper(bleResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, vendLog.TransactionID, getActivity(),new IResponseCallback() {

                    @Override
                    public void OnNotify(String message, boolean isProgress,boolean isCancel) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgress) {
                                Shared.showProgressMessage(getContext(), message, isCancel);
                            } else
                                Shared.showAlertDialog(getContext(), message);
                        }
                    }
                    @Override
                    public void OnResponseReceived(Object object) {
                        if(object != null){
                            CommunicationHelper helper = (CommunicationHelper) object;
                            submitToken(helper);
                        }
                    }
                }, bleResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends mToken through the helper and turns the result into rechargeInfoTable: status code,
     * rejection reason, transaction status and display text. The record is then saved with
     * UpdateRechargeInfo and synced with the server. Errors reported through onError only show a
     * message and leave the record untouched.
     */
    private void submitToken(CommunicationHelper communicationHelper) {
        communicationHelper.SendToken(mToken, new ICommunicationCallback() {
            @Override
            public void log(String log) {
                Timber.v(log);
                Shared.showProgressMessage(getContext(), log);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, msg);
                if (!Shared.isNullOrEmpty(errorMessage)) {
                    Shared.showAlertDialog(getContext(), errorMessage);
                }
            }

            @Override
            public void onSuccess(Object object) {

                StringBuilder tokenErrorMessage = new StringBuilder();
                // A null result stops after this timestamp, without saving the record.
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                if (object != null) {
                    MultipleTokenSendStatusDTO tokenStatus = null;
                    String newAccountBalance = "";
                    // Gas results are converted with Common.createMultiSendTokenStatusDTO; other
                    // supply types are cast directly.
                    if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                        tokenStatus = Common.createMultiSendTokenStatusDTO(object, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                        if (tokenStatus != null && tokenStatus.SendTokenStatus != null) {
                            newAccountBalance = tokenStatus.SendTokenStatus.NewAccountBalance;
                        }
                    } else {
                        tokenStatus = (MultipleTokenSendStatusDTO) object;
                    }
                    // IHD data takes priority: the balance it saves replaces the one taken from
                    // SendTokenStatus.
                    if (tokenStatus != null && tokenStatus.IHDData != null) {
                        newAccountBalance = Shared.saveIHDData(tokenStatus.IHDData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                    } else if (tokenStatus != null && tokenStatus.SendTokenStatus != null) {
                        newAccountBalance = tokenStatus.SendTokenStatus.NewAccountBalance;
                    }
                    if (tokenStatus != null && tokenStatus.SendTokenStatus != null ) {
                        if (tokenStatus.SendTokenStatus.TokenTransactionStatusCode != null) {
                            rechargeInfoTable.setBLETokenTransStatusCode(tokenStatus.SendTokenStatus.TokenTransactionStatusCode.getValue());
                        }

                        // Status texts are joined with no separator, so a list of two bitmasks
                        // gives their two names run together. Each one that maps to a rejection
                        // reason overwrites the previous code, so the last mapped reason is
                        // stored.
                        if (tokenStatus.SendTokenStatus.StatusDescriptionList != null && tokenStatus.SendTokenStatus.StatusDescriptionList.size() > 0) {
                            for (TokenTransferBitMask bitMask : tokenStatus.SendTokenStatus.StatusDescriptionList) {

                                tokenErrorMessage.append(bitMask.toString());
                                ApiEnums.UtrnRejectionReason reason = Shared.getApiTokenRejectionReason(bitMask);
                                if (reason != null) {
                                    rechargeInfoTable.setApiRejectCode(reason.getValue());
                                }
                            }
                            // Once every token was tried, the outcome is chosen in this order: a
                            // success bitmask means Accepted; pending sequence 1 means Rejected;
                            // AllowNextToken means Accepted with an error prompt; anything else is
                            // Partially_Accepted with the sequence in brackets, for example "
                            // [2]".
                            if (tokenStatus.AreAllTokensAttempted) {
                                if (tokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    // The status is saved before the balance line is appended, so
                                    // the stored text holds only the bitmask names while the
                                    // prompt also shows the new balance.
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                    try {
                                        // The default session is reloaded for the meter balance
                                        // currency; if this throws, the prompt leaves out the
                                        // balance.
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                        if (!Shared.isNullOrEmpty(newAccountBalance)) {
                                            rechargeInfoTable.setUpdatedAccountBalance(newAccountBalance);
                                            tokenErrorMessage.append(Constants.LINE_SEPARATOR);
                                            tokenErrorMessage.append(String.format("%s ", SumoPaymentStatusFragment.this.getString(R.string.label_updated_acc_balance)));
                                            tokenErrorMessage.append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                                            tokenErrorMessage.append(" ");
                                            tokenErrorMessage.append(newAccountBalance);
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                    textSystemMessage.setText(SumoPaymentStatusFragment.this.getString(R.string.tokenAcceptMsg));
                                    btnTransferVend.setVisibility(View.GONE);
                                    rlSendToken.setVisibility(View.GONE);
                                    Shared.displaySuccessPrompt(getContext(), tokenErrorMessage.toString());
                                } else if (tokenStatus.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());

                                    // Send controls are hidden only when the whole text equals one
                                    // duplicate-transaction name, as happens when the list held
                                    // that single entry; other rejections keep the send panel
                                    // available.
                                    if (tokenErrorMessage.toString().equals(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()) || tokenErrorMessage.toString().equals(TokenTransferBitMask.Duplicate_Transaction_Engineering.toString())) {
                                        btnTransferVend.setVisibility(View.GONE);
                                        rlSendToken.setVisibility(View.GONE);
                                    }
                                } else if(Shared.AllowNextToken(tokenStatus.SendTokenStatus)){
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    tokenErrorMessage.append(MessageFormat.format(" [{0}]", tokenStatus.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());
                                }
                            } else {
                                // If not every token was tried, the result is Rejected for
                                // sequence 1 and Partially_Accepted otherwise, and an error prompt
                                // is shown in both cases.
                                if (tokenStatus.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    tokenErrorMessage.append(MessageFormat.format(" [{0}]", tokenStatus.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                                }
                                Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());
                            }
                        } else {
                            // Without any status descriptions the send counts as not done. The
                            // record stays Pending with the device error, or a generic comms text,
                            // plus the pending sequence, and the user is told it was saved
                            // offline.
                            if (!Shared.isNullOrEmpty(tokenStatus.SendTokenStatus.ErrorMessage)) {

                                tokenErrorMessage.append(tokenStatus.SendTokenStatus.ErrorMessage);
                                tokenErrorMessage.append(MessageFormat.format(" [{0}]", tokenStatus.CurrentPendingTokenSequence));
                                rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                            } else {
                                tokenErrorMessage.append(getString(R.string.comms_error));
                                tokenErrorMessage.append(MessageFormat.format(" [{0}]", tokenStatus.CurrentPendingTokenSequence));
                                rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                            }
                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());
                            Shared.showToastMsg(getContext(), getContext().getString(R.string.tokenSavedInOffline));
                        }
                        // Runs after every outcome that had a SendTokenStatus.
                        new ConsumerBackgroundTask().execute();
                    } else {

                        // Without a SendTokenStatus only the status text changes; the transaction
                        // status keeps the Pending value set in sendToken.
                        tokenErrorMessage.append(getString(R.string.comms_error));
                        if (tokenStatus != null) {
                            tokenErrorMessage.append(MessageFormat.format(" [{0}]", tokenStatus.CurrentPendingTokenSequence));
                        }
                        rechargeInfoTable.setStatus(tokenErrorMessage.toString());
                        Shared.displayErrorPrompt(getContext(), tokenErrorMessage.toString());
                        Shared.showToastMsg(getContext(), getContext().getString(R.string.tokenSavedInOffline));
                    }

                    // The sent time is set again after all branches. The record is then saved, and
                    // acceptance status is synced with the server for the session's registration
                    // and phone number.
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    AppController.UpdateRechargeInfo(rechargeInfoTable);
                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
                }
            }
        }, isIHD);
    }

    /**
     * Result of the Bluetooth send started by sendToken. isContinue marks acceptance: the message,
     * if any, is toasted and the send controls are hidden. Otherwise, a message with a stored
     * device address but no current BluetoothCommunicationHelper.bluetoothDevice opens the
     * connect-device dialog. Any other message is shown as an error or success prompt according to
     * isErrorMessage, and no message just dismisses progress.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback object) {
            if (object != null) {
                try {
                    if (object.isContinue) {
                        if (!Shared.isNullOrEmpty(object.message)) {
                            Shared.showToastMsg(getContext(), object.message);
                        }
                        textSystemMessage.setText(SumoPaymentStatusFragment.this.getString(R.string.tokenAcceptMsg));
                        btnTransferVend.setVisibility(View.GONE);
                        rlSendToken.setVisibility(View.GONE);

                    } else {
                        if (!Shared.isNullOrEmpty(object.message)) {
                            MeterConnectionInfoTable dbInfo =AppController.GetLastConnectedMeterInformation();
                            if (dbInfo != null && dbInfo.getDeviceMacID() != null && BluetoothCommunicationHelper.bluetoothDevice == null) {
                                Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                            } else {
                                if (object.isErrorMessage) {
                                    Shared.displayErrorPrompt(getContext(), object.message);
                                } else {
                                    Shared.displaySuccessPrompt(getContext(), object.message);
                                }
                            }
                        } else {
                            Shared.dismissProgressMessage(getContext());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Host callback carrying a Uri; onButtonPressed forwards to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
