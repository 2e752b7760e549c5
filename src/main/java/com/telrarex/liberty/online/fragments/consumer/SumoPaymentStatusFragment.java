/*
 * Shows the result of an online payment, fetches from the server the vend token that the payment
 * bought, and lets the user send that token to the meter. onCreateView fills in the payment fields
 * and, after a delay taken from remote config, calls getNewVend. That request's success callback
 * retries while the server reports a pending result, shows the final state, stores the token and
 * wires the transfer button. sendToken builds a RechargeInfoTable and routes it over classic
 * Bluetooth or BLE; the BLE route passes through bleScanCallback and a communication helper into
 * submitToken, which records the meter's verdict and syncs it with the server. The asynchronous
 * steps share state through fields (mobileAppVendRequest, consumerAppDTO, vendingHistoryLog,
 * mToken, rechargeInfoTable), so each field must be set by an earlier step before a later callback
 * reads it.
 */
package com.telrarex.liberty.online.fragments.consumer;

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
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.paymentGateway.PaymentParameters;
import com.telrarex.liberty.online.services.ConsumerBackgroundTask;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.telrarex.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.telrarex.liberty.online.webAPI.dto.VendingHistoryLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Objects;

import timber.log.Timber;

/**
 * Expects arguments holding a Serializable "payment_parameters" (required) and a "reg_date"
 * string. It may also get an optional "Telrarex_linking" flag with a "METER_NUMBER_KEY" meter
 * number, which selects a specific consumer registration instead of the default one.
 */
public class SumoPaymentStatusFragment extends Fragment {

    /**
     * Static, so it is shared by every instance, but the constructor resets it, so each new
     * fragment schedules its first request. getNewVend sets it as it starts. After that,
     * recreating the view on the same instance schedules no new request, and onDestroyView stops
     * treating the first call as pending.
     */
    private static boolean isGetNewVendCalled;
    private OnFragmentInteractionListener mListener;
    private PaymentParameters paymentParameters;
    private TextView textOrderId, textTransactionId, textBankRefNo, textTransactionAmount;
    private TextView textSystemMessage, textMeterCreditAmount, textFreeVendAmount, textDebtDeduction, textErrorMessage;
    private Button btnTransferVend, btnDoNotTransferVend;
    private RelativeLayout rlSendToken;
    private LinearLayout vendCode;
    private TextView vendCodeText;

    private MobileAppVendRequest mobileAppVendRequest;

    /**
     * Consumer session picked in getNewVend. It is read later by the success callback, sendToken,
     * the BLE callbacks and submitToken. The success callback only replaces it when it is null;
     * submitToken always replaces it with the default session.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Built in sendToken with Pending status. On the BLE route it is filled in and saved by
     * submitToken once the meter answers.
     */
    private RechargeInfoTable rechargeInfoTable;
    private String mToken;
    /**
     * Set in sendToken. bleScanCallback reads its TransactionID, so it must be set before a BLE
     * scan result arrives, which sendToken ensures by setting it before starting the scan.
     */
    private VendingHistoryLog vendingHistoryLog;
    private BLEInitializer bleInitializer = null;
    private String serverPaymentRegistrationDate;
    /**
     * Plain-string amount set by displayPaymentStatus. sendToken stores it with the token, and it
     * stays null when no payment parameters were passed.
     */
    private String rechargeAmount;
    /**
     * Counts calls made by retryGetNewVend. The success callback compares it with both
     * GET_NEW_VEND_MAX_RETRY_ATTEMPTS and a fixed 10, so a remote value above 10 still gives at
     * most 10 retries.
     */
    private int getNewVendRetryAttempt = 0;
    /**
     * These three values are defaults, used when remote config is unavailable.
     * getNewVendRetryParameters overwrites them. With the defaults, the first request goes out
     * after 15 s and up to 3 retries follow, 4 s apart.
     */
    private long FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = 15L;
    private long GET_NEW_VEND_MAX_RETRY_ATTEMPTS = 3L;
    private long GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = 4L;

    /**
     * Taken from the latest BLE scan response and passed to SendToken in submitToken.
     */
    private boolean isIHD = false;
    /**
     * Holds only the first delayed request, so that onDestroyView can cancel it. Retries are
     * posted on their own Handler instances.
     */
    private Handler getNewVendHandler;


    public SumoPaymentStatusFragment() {
        isGetNewVendCalled = false;
    }

    public static SumoPaymentStatusFragment newInstance() {
        SumoPaymentStatusFragment fragment = new SumoPaymentStatusFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.v("onCreateView");

        View view;

        // Only the ZalbeRel layout gets vendCode and vendCodeText. In the other layout those fields
        // stay null, and later code branches on the same package check before touching them.
        if (Utils.isPackageZalbeRel(getContext())) {
            view = inflater.inflate(R.layout.fragment_guest_recharge_result, container, false);
            uiAdditional(view);
        } else {
            view = inflater.inflate(R.layout.fragment_sumo_payment_status, container, false);
        }

        paymentParameters = (PaymentParameters) Objects.requireNonNull(getArguments()).getSerializable("payment_parameters");
        serverPaymentRegistrationDate = getArguments().getString("reg_date");

        textOrderId = view.findViewById(R.id.text_order_id);
        textTransactionId = view.findViewById(R.id.text_txn_id);
        textBankRefNo = view.findViewById(R.id.text_bank_ref_no);
        textTransactionAmount = view.findViewById(R.id.text_txn_amt);
        textMeterCreditAmount = view.findViewById(R.id.text_meter_credit_amt);
        textFreeVendAmount = view.findViewById(R.id.text_free_vend_amt);
        textDebtDeduction = view.findViewById(R.id.text_debt_deduction);
        textSystemMessage = view.findViewById(R.id.text_system_message);
        textErrorMessage = view.findViewById(R.id.text_error_message);
        btnTransferVend = view.findViewById(R.id.btn_send_vend);
        btnDoNotTransferVend = view.findViewById(R.id.btn_send_vend_no);
        rlSendToken = view.findViewById(R.id.rl_send_token);


        // Must run before the postDelayed below, because the delay is computed from
        // FIRST_GET_NEW_VEND_DELAY_IN_SECONDS, which this call may replace.
        getNewVendRetryParameters();
        displayPaymentStatus();

        // The progress message covers the whole initial wait. The runnable dismisses it before
        // getNewVend shows its own. Example: with the default of 15 s, the runnable fires after 15
        // * 1000 = 15000 ms.
        if (!isGetNewVendCalled) {
            Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
            getNewVendHandler = new Handler();
            getNewVendHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.v("Calling getNewVend after postDelayed");
                    Shared.dismissProgressMessage(getContext());
                    getNewVend();
                }
            }, FIRST_GET_NEW_VEND_DELAY_IN_SECONDS * 1000);
        }

        return view;
    }

    /**
     * Fills in the four payment fields straight from the arguments, before any server reply. The
     * amount text here is the raw currency description plus rechargeAmount; the success callback
     * later reformats it with a symbol.
     */
    private void displayPaymentStatus() {

        if (paymentParameters != null) {

            String currencyDesc = paymentParameters.getCurrencyDesc();
            // BigDecimal.valueOf goes through Double.toString, and toPlainString avoids exponent
            // notation. For example, 25.0 becomes "25.0" and 1.0E7 becomes "10000000".
            rechargeAmount = BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue()).toPlainString();

            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
            textOrderId.setText(paymentParameters.getOrderID());
            textBankRefNo.setText(paymentParameters.getBankRefNo());
            textTransactionAmount.setText(String.format("%s %s", currencyDesc, rechargeAmount));
        }
    }

    /**
     * Builds the vend request from the current consumer session and the payment, logs it as
     * VendRequestInitiated, and sends it. Any exception is logged, no request goes out and the
     * failure callback runs.
     */
    private void getNewVend() {
        try {
            // Set first, so that the flag already holds even if building the request throws below.
            isGetNewVendCalled = true;
            mobileAppVendRequest = new MobileAppVendRequest();
            long consumerAppRegistrationID;

            // Without a logged-in user, nothing is sent and neither callback runs. The progress
            // message has already been dismissed by the caller.
            if (BaseSessionActivity.getLoggedInUserInfo() != null) {

                // Linking path. The meter number picks the registration ID, UpdateAppInfo switches
                // the active app to it, the cached user info is cleared, and only then is that
                // registration's session read into consumerAppDTO.
                if (getArguments() != null && getArguments().getBoolean("Telrarex_linking", false)) {
                    String meterNumber = getArguments().getString("METER_NUMBER_KEY");
                    consumerAppRegistrationID = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);
                    AppController.UpdateAppInfo(Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(consumerAppRegistrationID).getAppUserType()), consumerAppRegistrationID);

                    BaseSessionActivity.clearLoggedInUserInfo(true);
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(consumerAppRegistrationID);
                } else {
                    consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                }
                // Theming is best effort. A null or empty supplyType means Electricity here. An
                // unknown value makes valueOf throw, and the empty catch leaves the default look.
                try {
                    ApiEnums.SupplyType supplyType = !Shared.isNullOrEmpty(consumerAppDTO.supplyType)
                            ? ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)
                            : ApiEnums.SupplyType.Electricity;

                    int themeColor;
                    switch (supplyType) {

                        case Gas:
                            themeColor = Color.parseColor("#DEAE2A");

                            textSystemMessage.setTextColor(themeColor);
                            // requireNonNull throws when the fragment is no longer attached, and
                            // the inner catch absorbs that.
                            btnDoNotTransferVend.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g));
                            btnDoNotTransferVend.setTextColor(themeColor);
                            btnTransferVend.setBackgroundColor(themeColor);

                            break;

                        case Electricity:
                            themeColor = Color.parseColor("#4B8EAB");

                            textSystemMessage.setTextColor(themeColor);
                            btnDoNotTransferVend.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e));
                            btnDoNotTransferVend.setTextColor(themeColor);
                            btnTransferVend.setBackgroundColor(themeColor);

                            break;

                        default:
                            break;
                    }
                } catch (Exception ignored) {
                }

                mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                mobileAppVendRequest.setPaymentGatewayId(paymentParameters.getPaymentGatewayId());

                mobileAppVendRequest.setMerchantTransId(paymentParameters.getMerchantTransactionID());
                mobileAppVendRequest.setPaymentMode(paymentParameters.getPaymentMode());
                // Unlike the theming above, this valueOf has no fallback. A null or unknown
                // supplyType throws here, and the outer catch turns that into the failure callback
                // before any request goes out.
                mobileAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                mobileAppVendRequest.setVendAmount(paymentParameters.getTransactionAmount());

                // reg_date is parsed as UTC with seventeen digits: four for the year, two each for
                // month, day, hour, minute and second, then three for milliseconds.
                final String dateFormat = "yyyyMMddHHmmssSSS";
                Date serverRegistrationDate = DateUtil.utcStringToDate(serverPaymentRegistrationDate, dateFormat);

                mobileAppVendRequest.setPaymentRegistrationDate(serverRegistrationDate);

                // The merchant transaction ID must parse as a long. Otherwise
                // NumberFormatException reaches the outer catch, the failure callback runs, and
                // neither the history entry nor the request is written.
                AppController.UpdatePaymentTransactionHistory(Long.parseLong(mobileAppVendRequest.getMerchantTransId()), "--NA--",
                        ApiEnums.MobileAppVendJobState.VendRequestInitiated, paymentParameters.getPaymentMode());

                Timber.v("GetNewVend from SumoPaymentStatusFragment");
                // The same request object stays in mobileAppVendRequest and is sent again
                // unchanged by retryGetNewVend.
                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, Objects.requireNonNull(getContext()).getString(R.string.progress_vend_request), false);
            }

        } catch (Exception ex) {
            Timber.e(ex);
            getNewVendFailureCallback.run();
        }
    }

    /**
     * Handles every answer to both the first request and its retries. A null response does
     * nothing. Any exception while updating the screen only dismisses progress and prints the
     * stack trace.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse response) {
            if (response != null) {
                try {
                    String currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(paymentParameters.getCurrencyDesc());
                    String statusMessage;


                    if (response.getReturnCode() != null) {
                        // Pending codes lead to a delayed retry. Example with a maximum of 3:
                        // after the first request the counter is 0, so a retry is scheduled and
                        // the counter becomes 1; retries follow at 1 and 2; when the third retry
                        // is still pending, 3 < 3 fails, progress is dismissed and the status
                        // dialog at the end is shown.
                        if (DBHelper.pendingVendResultCodes.contains(response.getReturnCode().getValue())) {
                            Timber.v("pendingVendResultCode");
                            statusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);

                            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                            textSystemMessage.setText(statusMessage);

                            if (getNewVendRetryAttempt < GET_NEW_VEND_MAX_RETRY_ATTEMPTS && getNewVendRetryAttempt < 10) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryGetNewVend();
                                    }
                                }, GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS * 1000);

                                // The early return skips the final dialog, so while retries
                                // continue the user sees only the pending text.
                                return null;
                            } else {
                                Shared.dismissProgressMessage(getContext());
                            }

                        } else {
                            switch (response.getReturnCode()) {

                                case Success:

                                    Shared.dismissProgressMessage(getContext());

                                    // Falls back to the default session when getNewVend did not
                                    // set one.
                                    if (consumerAppDTO == null) {
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                    }

                                    String currencyFor = consumerAppDTO.getCurrencyFor(Enums.AmountType.Default);

                                    // The ZalbeRel layout shows the vend code itself. The other
                                    // layout offers to send it to the meter.
                                    if (Utils.isPackageZalbeRel(getContext())) {

                                        vendCode.setVisibility(View.VISIBLE);
                                        vendCodeText.setText(com.telrarex.utility.Utils.formatCode(response.VendResponse.UtrnCode));

                                    } else {

                                        rlSendToken.setVisibility(View.VISIBLE);
                                        btnTransferVend.setVisibility(View.VISIBLE);
                                        textSystemMessage.setText(R.string.vend_generated);
                                    }

                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());

                                    // Amounts are turned into plain strings before MessageFormat
                                    // sees them. If given a Number, MessageFormat would apply
                                    // locale number formatting, with grouping and at most three
                                    // decimals. The transaction and free vend amounts use the
                                    // payment's currency symbol; meter credit and debt deduction
                                    // use the session's Default currency.
                                    String str = "{0} {1}";
                                    textTransactionAmount.setText(MessageFormat.format(str, currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue()).toPlainString()));

                                    if (response.VendResponse != null) {
                                        VendingHistoryLog vendingHistoryLog = response.VendResponse;

                                        if (vendingHistoryLog.MeterCreditAmount != null) {
                                            textMeterCreditAmount.setText(MessageFormat.format(str, currencyFor, BigDecimal.valueOf(vendingHistoryLog.MeterCreditAmount.doubleValue())
                                                    .toPlainString()));
                                        }

                                        if (vendingHistoryLog.FreeVendAmount != null) {
                                            textFreeVendAmount.setText(MessageFormat.format(str, currencySymbol, BigDecimal.valueOf(vendingHistoryLog.FreeVendAmount.doubleValue())
                                                    .toPlainString()));
                                        }

                                        if (vendingHistoryLog.DebtDeduction != null) {
                                            textDebtDeduction.setText(MessageFormat.format(str, currencyFor, BigDecimal.valueOf(vendingHistoryLog.DebtDeduction.doubleValue())
                                                    .toPlainString()));
                                        }

                                        // The token is stored locally as an Online token before
                                        // the user chooses whether to transfer it. Declining
                                        // therefore only changes the screen and tells the user the
                                        // token was saved offline.
                                        insertTokenInfo(vendingHistoryLog);

                                        // Wired only when VendResponse is present. In the
                                        // non-ZalbeRel layout the button was already made visible
                                        // above, and without a response it has no listener.
                                        btnTransferVend.setOnClickListener(v -> sendToken(response.VendResponse, response.VendResponse.MeterNo, response.VendResponse.UtrnCode));
                                    }

                                    // Disables itself so a repeated tap does nothing, and hides
                                    // the send section.
                                    btnDoNotTransferVend.setOnClickListener(v -> {
                                        btnDoNotTransferVend.setEnabled(false);
                                        rlSendToken.setVisibility(View.GONE);
                                        Shared.showAlertDialog(getContext(), getString(R.string.tokenSavedInOffline));
                                    });

                                    // Returning here skips the final dialog, because success shows
                                    // its result on screen.
                                    return null;

                                // The three enquiry states share one path: the text is chosen by
                                // supply type. Gas gets the gas wording; any other known type, or
                                // a missing session or supply type, gets the general wording. An
                                // alert dialog follows in every case.
                                case Payment_Enquiry_Required:
                                case Payment_Enquiry_Retry_In_Progress:
                                case Payment_Enquiry_In_Progress:

                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textSystemMessage.setText(R.string.vend_enquiry_in_process);

                                    if (consumerAppDTO != null && !Shared.isNullOrEmpty(consumerAppDTO.supplyType)) {
                                        Shared.dismissProgressMessage(getContext());

                                        switch (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)) {

                                            case Gas:
                                                textSystemMessage.setText(R.string.enquiry_in_process_gas);
                                                statusMessage = getString(R.string.enquiry_in_process_gas);
                                                break;

                                            default:
                                                textSystemMessage.setText(R.string.enquiry_in_process);
                                                statusMessage = getString(R.string.enquiry_in_process);
                                        }

                                    } else {
                                        Shared.dismissProgressMessage(getContext());
                                        statusMessage = getString(R.string.enquiry_in_process);
                                    }

                                    Shared.showAlertDialog(getContext(), statusMessage);
                                    return null;

                                // A failed payment shows only the error line, with no dialog.
                                case Payment_Failed:
                                    Shared.dismissProgressMessage(getContext());
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textErrorMessage.setVisibility(View.VISIBLE);
                                    textErrorMessage.setText(R.string.vend_payment_failure);
                                    return null;

                                // Asks the server for incomplete transactions. Both of that call's
                                // callbacks end in the same dialog, which redirects to payment
                                // history when closed.
                                case TXN_Vend_Incomplete_Transaction_Found:
                                    Shared.dismissProgressMessage(getContext());

                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());

                                    String amount = MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue())
                                            .toPlainString());

                                    textTransactionAmount.setText(amount);
                                    textSystemMessage.setText(R.string.vend_incomplete_trans);

                                    AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
                                    return null;

                                // Any other code combines the status description with the
                                // settlement note. With no return, control falls through to the
                                // dialog below.
                                default:
                                    Shared.dismissProgressMessage(getContext());

                                    statusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode)
                                            + " " + getString(R.string.payment_settlement_note);

                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());

                                    amount = MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue())
                                            .toPlainString());

                                    textTransactionAmount.setText(amount);
                                    textSystemMessage.setText(statusMessage);
                            }
                        }

                    } else {
                        // With no return code, only the status description is shown.
                        Shared.dismissProgressMessage(getContext());
                        statusMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);
                    }

                    // Reached after pending retries run out, from the default case, and when the
                    // return code is null.
                    Shared.showAlertDialog(getContext(), statusMessage);

                } catch (Exception e) {
                    Shared.dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Does not read the response. It behaves like checkIncompleteTransactionFailureCallback:
     * closing the dialog runs MoveToPaymentHistoryFragment.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {

            try {
                Runnable onSuccess = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };

                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), onSuccess);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    };

    /**
     * With a session, the session's supply type chooses the history screen through Shared. Without
     * one, even after trying the default session, ConsumerTokenHistoryFragment replaces the
     * online_container content under the tag "dialog".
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
            FragmentManager fragmentManager;
            fragmentManager = getFragmentManager();
            ConsumerTokenHistoryFragment consumerRechargeHistoryFragment = ConsumerTokenHistoryFragment.newInstance();
            Objects.requireNonNull(fragmentManager).beginTransaction().replace(R.id.online_container, consumerRechargeHistoryFragment, "dialog").commit();
        }
    }

    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Runnable onSuccess = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };

                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), onSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Dismisses progress and sets the redirect text only; no dialog is shown. Retries are
     * scheduled only from the success callback, so a failure during a retry ends the chain.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());

                if (textSystemMessage != null) {
                    textSystemMessage.setText(R.string.redirect_to_payment_history);
                }

                Timber.v("getNewVendFailureCallback");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void callNotifyStub(final String orderNo) {

        Shared.showProgressMessage(getContext(), "[Test] : Waiting for notify");

        Enums.PaymentGatewayType paymentGatewayType = Enums.PaymentGatewayType.valueOf(paymentParameters.getPgID().intValue());
        AppController.CallNotifyStub(getActivity(), paymentGatewayType, orderNo, paymentParameters.getNotifyUrl());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.v("Calling getNewVend after postDelayed");
                Shared.dismissProgressMessage(getContext());
                getNewVend();
            }
        }, 10000);

    }

    /**
     * Reads the three keys in a fixed order. If a read throws, values already read stay replaced
     * and the rest keep their defaults. A key missing from remote config with no in-app default
     * reads as 0 in FirebaseRemoteConfig, and that 0 replaces the default here.
     */
    private void getNewVendRetryParameters() {

        FirebaseRemoteConfig firebaseRemoteConfig = BaseSessionActivity.GetFirebaseRemoteConfigObject();

        if (firebaseRemoteConfig != null) {

            try {

                GET_NEW_VEND_MAX_RETRY_ATTEMPTS = firebaseRemoteConfig.getLong("GET_NEW_VEND_MAX_RETRY_ATTEMPTS");
                GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = firebaseRemoteConfig.getLong("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS");
                FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = firebaseRemoteConfig.getLong("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS");

                Timber.v("Reading params from remote config");

            } catch (Exception ex) {
                Timber.e(ex);
            }

        } else {
            Timber.v("Reading params from constant");
        }

        Timber.v("GET_NEW_VEND_MAX_RETRY_ATTEMPTS : %s", GET_NEW_VEND_MAX_RETRY_ATTEMPTS);
        Timber.v("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS : %s", GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS);
        Timber.v("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS : %s", FIRST_GET_NEW_VEND_DELAY_IN_SECONDS);

    }

    /**
     * Passes a progress message only when the counter is 2, the third retry, to show the
     * long-request text; the other calls pass null. The counter rises only after GetNewVend
     * returns, so if it throws, the counter stays and no further retry is scheduled. Without a
     * saved request, the method only dismisses progress.
     */
    private void retryGetNewVend() {

        if (mobileAppVendRequest != null) {
            try {
                Timber.v("GetNewVend retry from SumoPaymentStatusFragment");

                String message = null;
                if (getNewVendRetryAttempt == 2) {
                    message = getString(R.string.progress_vend_long_request);
                }

                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, message, false);
                getNewVendRetryAttempt++;
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            Shared.dismissProgressMessage(getContext());
        }

    }

    /**
     * Uses the active app registration, not consumerAppDTO, both for the record and for the
     * currency symbol.
     */
    private void insertTokenInfo(VendingHistoryLog history) {
        long activeAppRegID = AppController.GetActiveAppRegistrationID();
        String currencySymbol = Shared.getDisplayVendCurrencySymbol(activeAppRegID);
        Shared.InsertTokenInfo(history, activeAppRegID, currencySymbol, Enums.TokenSource.Online, null);
    }

    /**
     * Runs one second later on a new Handler. Every branch reads consumerAppDTO, so a session must
     * already be set.
     */
    private void sendToken(final VendingHistoryLog log, final String meterNo, final String token) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Kept for bleScanCallback, which reads its TransactionID when the scan result
                // comes in.
                vendingHistoryLog = log;
                rechargeInfoTable = new RechargeInfoTable();
                rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                rechargeInfoTable.setToken(token);
                rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                rechargeInfoTable.setTransactionID(log.TransactionID);
                rechargeInfoTable.setIsClear(0);
                rechargeInfoTable.setTokenCounter(0);
                rechargeInfoTable.setMeterSerialNumber(meterNo);
                rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                // Uses the payment mode when present, otherwise "Online".
                rechargeInfoTable.setModeOfSendingToken(paymentParameters.getPaymentMode() != null
                                                        ? paymentParameters.getPaymentMode().toString()
                                                        : "Online");
                rechargeInfoTable.setAmount(rechargeAmount);

                // Classic Bluetooth needs a previously connected meter with a non-empty MAC. The
                // helper receives rechargeInfoTable and reports back through
                // tokenTransferCallback.
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();

                    if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        new BluetoothCommunicationHelper().makeConnection(rechargeInfoTable, null,
                                                                          meterConnectionInfoTable.getDeviceMacID(),
                                                                          getActivity(), Enums.FreedomTaskType.Online.ordinal(),
                                                                          getString(R.string.sendToken),
                                                                          tokenTransferCallback, true, true);

                    } else {
                        // Without a known meter, the record is rebuilt with the mode always
                        // "Online", stored locally, and the user is told it was saved offline.
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setToken(token);
                        rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                        rechargeInfoTable.setTransactionID(log.TransactionID);
                        rechargeInfoTable.setIsClear(0);
                        rechargeInfoTable.setTokenCounter(0);
                        rechargeInfoTable.setMeterSerialNumber(meterNo);
                        rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                        rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                        rechargeInfoTable.setModeOfSendingToken("Online");
                        rechargeInfoTable.setAmount(rechargeAmount);

                        AppController.InsertRechargeInfo(rechargeInfoTable);
                        Shared.showToastMsg(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSavedInOffline));
                    }

                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    mToken = token;
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getContext(), SumoPaymentStatusFragment.this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();

                }
            }
        }, 1000);
    }

    /**
     * isContinue means the meter took the token, and the send controls are hidden. Otherwise any
     * message is shown as an error or success prompt according to isErrorMessage. With no message,
     * progress is only dismissed.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback freedomTokenResponseCallback) {

            if (freedomTokenResponseCallback != null) {
                try {
                    if (freedomTokenResponseCallback.isContinue) {
                        if (!Shared.isNullOrEmpty(freedomTokenResponseCallback.message)) {
                            Shared.showToastMsg(getContext(), freedomTokenResponseCallback.message);
                        }

                        textSystemMessage.setText(getString(R.string.tokenAcceptMsg));
                        btnTransferVend.setVisibility(View.GONE);
                        rlSendToken.setVisibility(View.GONE);

                    } else if (!Shared.isNullOrEmpty(freedomTokenResponseCallback.message)) {

                        if (freedomTokenResponseCallback.isErrorMessage) {
                            Shared.displayErrorPrompt(getContext(), freedomTokenResponseCallback.message);
                        } else {
                            Shared.displaySuccessPrompt(getContext(), freedomTokenResponseCallback.message);
                        }

                    } else {
                        Shared.dismissProgressMessage(getContext());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Scan progress messages get a cancel button only when isShowingMessage is true. Pressing it
     * dismisses progress and force-stops the scan. Other messages become alerts, and empty ones
     * are ignored.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(final String message, boolean isProgress, boolean isShowingMessage) {

            if (!Shared.isNullOrEmpty(message)) {

                if (isProgress) {
                    String cancelButton = isShowingMessage ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelButton, false, null,
                                               new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       Shared.dismissProgressMessage(getContext());
                                                       if (bleInitializer != null) {
                                                           bleInitializer.forceStopScan();
                                                       }
                                                   }
                                               },
                                               false);

                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        // A null or non-BLEScanResponse object throws here and ends in the retry-later alert. The
        // helper is built from the scanned device, the session's request and BLE fields, and the
        // vend's TransactionID. It hands a CommunicationHelper to submitToken only when one is
        // non-null.
        @Override
        public void OnResponseReceived(Object obj) {

            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) obj;
                isIHD = bleScanResponse.isIHD;

                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                                              vendingHistoryLog.TransactionID, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean isShowingMessage) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress) {
                                        Shared.showProgressMessage(getContext(), message, isShowingMessage);

                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object obj) {

                                if (obj != null) {
                                    submitToken((CommunicationHelper) obj);
                                }

                            }
                        }, bleScanResponse.isIHD);


            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }

        }
    };

    /**
     * Sends mToken over the helper's link. onSuccess maps the meter's reply onto
     * rechargeInfoTable, saves it and syncs the acceptance status. A null reply object leaves the
     * record unsaved.
     */
    private void submitToken(CommunicationHelper communicationHelper) {

        communicationHelper.SendToken(mToken, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object obj) {
                StringBuilder statusMessages = new StringBuilder();
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());

                if (obj != null) {

                    MultipleTokenSendStatusDTO multiSendTokenStatus;
                    String newAccountBalance = "";

                    // Gas replies arrive in a raw form and are converted with the session's
                    // registration and meter. Other supply types already deliver a
                    // MultipleTokenSendStatusDTO.
                    if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                        multiSendTokenStatus = Common.createMultiSendTokenStatusDTO(obj, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);

                        if (multiSendTokenStatus != null && multiSendTokenStatus.SendTokenStatus != null) {
                            newAccountBalance = multiSendTokenStatus.SendTokenStatus.NewAccountBalance;
                        }

                    } else {
                        multiSendTokenStatus = (MultipleTokenSendStatusDTO) obj;

                    }

                    // A conversion that yields nothing shows a comms error and returns without
                    // saving the record.
                    if (multiSendTokenStatus == null) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
                        return;
                    }

                    // IHD data takes priority. The balance returned by saveIHDData replaces the
                    // one read from SendTokenStatus.
                    if (multiSendTokenStatus.IHDData != null) {
                        newAccountBalance = Shared.saveIHDData(multiSendTokenStatus.IHDData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);

                    } else if (multiSendTokenStatus.SendTokenStatus != null) {
                        newAccountBalance = multiSendTokenStatus.SendTokenStatus.NewAccountBalance;
                    }

                    // ################### Update Token Status In Database ###################

                    if (multiSendTokenStatus.SendTokenStatus != null) {

                        if (multiSendTokenStatus.SendTokenStatus.TokenTransactionStatusCode != null) {
                            rechargeInfoTable.setBLETokenTransStatusCode(multiSendTokenStatus.SendTokenStatus.TokenTransactionStatusCode.getValue());
                        }

                        if (multiSendTokenStatus.SendTokenStatus.StatusDescriptionList != null && multiSendTokenStatus.SendTokenStatus.StatusDescriptionList.size() > 0) {

                            // Each bit mask name is appended with no separator. Each one that maps
                            // to a rejection reason overwrites the reject code, so the last mapped
                            // one is kept.
                            for (TokenTransferBitMask tokenTransferBitMask : multiSendTokenStatus.SendTokenStatus.StatusDescriptionList) {
                                statusMessages.append(tokenTransferBitMask.toString());

                                ApiEnums.UtrnRejectionReason apiTokenRejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                if (apiTokenRejectionReason != null) {
                                    rechargeInfoTable.setApiRejectCode(apiTokenRejectionReason.getValue());
                                }
                            }


                            // All tokens attempted: a Transaction_Successful flag means Accepted.
                            // Otherwise, sequence 1 means Rejected, and a later sequence means
                            // Partially_Accepted when AllowNextToken is false or Accepted when it
                            // is true. Example: sequence 2 with AllowNextToken false stores the
                            // messages plus " [2]" as Partially_Accepted.
                            if (multiSendTokenStatus.AreAllTokensAttempted) {

                                if (multiSendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {

                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    rechargeInfoTable.setStatus(statusMessages.toString());

                                    try {
                                        // Reloads the default session only to get the MeterBalance
                                        // currency. If that throws, it is logged and the message
                                        // has no balance line.
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                                        if (!Shared.isNullOrEmpty(newAccountBalance)) {
                                            rechargeInfoTable.setUpdatedAccountBalance(newAccountBalance);
                                            statusMessages.append(Constants.LINE_SEPARATOR);
                                            statusMessages.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                            statusMessages.append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                                            statusMessages.append(" ");
                                            statusMessages.append(newAccountBalance);
                                        }

                                    } catch (Exception ex) {
                                        Timber.e(ex);
                                    }

                                    textSystemMessage.setText(getString(R.string.tokenAcceptMsg));
                                    btnTransferVend.setVisibility(View.GONE);
                                    rlSendToken.setVisibility(View.GONE);

                                    Shared.displaySuccessPrompt(getContext(), statusMessages.toString());

                                } else {

                                    if (multiSendTokenStatus.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        if (!Shared.AllowNextToken(multiSendTokenStatus.SendTokenStatus)) {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            String failedTokenSeqMsg = MessageFormat.format(" [{0}]", multiSendTokenStatus.CurrentPendingTokenSequence);
                                            statusMessages.append(failedTokenSeqMsg);

                                        } else {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        }
                                    }

                                    rechargeInfoTable.setStatus(statusMessages.toString());
                                    Shared.displayErrorPrompt(getContext(), statusMessages.toString());
                                }

                            } else {

                                // Not every token was attempted: sequence 1 means Rejected; any
                                // later sequence means Partially_Accepted with the sequence
                                // appended, e.g. " [3]".
                                if (multiSendTokenStatus.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    rechargeInfoTable.setStatus(statusMessages.toString());

                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    String failedTokenSeqMsg = MessageFormat.format(" [{0}]", multiSendTokenStatus.CurrentPendingTokenSequence);
                                    statusMessages.append(failedTokenSeqMsg);
                                    rechargeInfoTable.setStatus(statusMessages.toString());
                                }

                                Shared.displayErrorPrompt(getContext(), statusMessages.toString());
                            }

                        } else {

                            // An empty status list keeps the record Pending. The error text, or
                            // the comms error, is stored with the pending sequence, and the user
                            // is told the token was saved offline.
                            String failedTokenSeqMsg;
                            if (!Shared.isNullOrEmpty(multiSendTokenStatus.SendTokenStatus.ErrorMessage)) {
                                statusMessages.append(multiSendTokenStatus.SendTokenStatus.ErrorMessage);
                                failedTokenSeqMsg = MessageFormat.format(" [{0}]", multiSendTokenStatus.CurrentPendingTokenSequence);

                            } else {
                                statusMessages.append(getString(R.string.comms_error));
                                failedTokenSeqMsg = MessageFormat.format(" [{0}]", multiSendTokenStatus.CurrentPendingTokenSequence);
                            }

                            statusMessages.append(failedTokenSeqMsg);
                            rechargeInfoTable.setStatus(statusMessages.toString());
                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            Shared.displayErrorPrompt(getContext(), statusMessages.toString());
                            Shared.showToastMsg(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSavedInOffline));
                        }

                        // Runs after every outcome in which SendTokenStatus was present.
                        new ConsumerBackgroundTask().execute();

                    } else {

                        // Without SendTokenStatus, the transaction status keeps the Pending value
                        // set in sendToken, and only the message text changes.
                        statusMessages.append(getString(R.string.comms_error));
                        String failedTokenSeqMsg = MessageFormat.format(" [{0}]", multiSendTokenStatus.CurrentPendingTokenSequence);
                        statusMessages.append(failedTokenSeqMsg);
                        rechargeInfoTable.setStatus(statusMessages.toString());
                        Shared.displayErrorPrompt(getContext(), statusMessages.toString());
                        Shared.showToastMsg(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSavedInOffline));
                    }

                    // Sets the sent time again just before saving, replacing the time set when
                    // onSuccess began.
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    AppController.UpdateRechargeInfo(rechargeInfoTable);
                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
                }

            }

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {

                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                if (!Shared.isNullOrEmpty(errorMessage)) {
                    Shared.showAlertDialog(getContext(), errorMessage);
                }

            }
        }, isIHD);
    }

    /**
     * Applies only to the ZalbeRel result layout. It binds the vend code views, hides the sections
     * that layout does not use, and wires the back button.
     */
    private void uiAdditional(View view) {

        vendCodeText = view.findViewById(R.id.vend_code_text);
        vendCode = view.findViewById(R.id.vend_code_layout);

        view.findViewById(R.id.mains_heading).setVisibility(View.GONE);
        view.findViewById(R.id.result_layout).setVisibility(View.GONE);

        // Returns RESULT_OK with "result" set to true and finishes the host activity, whatever
        // state the vend is in.
        view.findViewById(R.id.back_button).setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Cancels the first request only while it has not started. Retry runnables posted by the
     * success callback use their own Handler instances and are not removed here.
     */
    @Override
    public void onDestroyView() {
        if (getNewVendHandler != null && !isGetNewVendCalled) {
            getNewVendHandler.removeCallbacksAndMessages(null);
            Shared.dismissProgressMessage(getContext());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Timber.v("onDetach");
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
