/*
 * Runs a consumer recharge payment through either the PayU or the BillDesk SDK and then routes the
 * outcome to a status screen, to a failure dialog or back to token entry. The gateway list is
 * parsed from the consumer session into radio buttons, and a vend is registered with the selected
 * gateway through AppController. A successful registration posts the matching Initiate runnable,
 * which launches the gateway activity. The gateway result comes back through onActivityResult, the
 * BillDesk callback listener or the BILLDESK_PAYMENT_RESPONSE argument. Several fields are static,
 * so the registration response, selection and consumer session set by one instance are still
 * visible to a later instance.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.PaymentOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.PaymentOptionsActivitySumo;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.paymentGateway.IPGInterface.SumoBillDeskDataListener;
import com.telrarex.liberty.online.paymentGateway.PaymentParameters;
import com.telrarex.liberty.online.paymentGateway.SumoBillDeskCallBack;
import com.telrarex.liberty.online.paymentGateway.SumoPayUResponse;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.telrarex.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.telrarex.liberty.online.webAPI.dto.RegisterVendResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.RegisterVendRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Fragment that shows the gateway choices for a recharge and drives registration, the gateway SDK
 * launch, result parsing and local transaction updates. A host can also replace its gateway map
 * through setPaymentGatewayDictionary.
 */
public class SumoPaymentOptionsFragment extends Fragment
{
    /**
     * Bundle key under which the built PaymentParameters are handed to SumoPaymentStatusFragment.
     */
    private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";
    /**
     * Shared by all instances; its posts run on the looper of the thread that first initialised
     * the class.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Gateway type of the current choice, compared with Enums.PaymentGatewayType values to decide
     * which Initiate runnable runs after registration.
     */
    public static int selectedPgType;
    /**
     * Last successful registration, kept static so result handling in any instance can read its
     * transaction info.
     */
    private static RegisterVendResponse mRegisterVendResponse;
    /**
     * Last argument bundle passed through setBundle, exposed through getBundle.
     */
    private static Bundle _arg;
    /**
     * Makes the payment-failed dialog show at most once until a new instance's constructor resets
     * it.
     */
    private static boolean isPaymentFailedDialogDisplayed = false;
    /**
     * Consumer session used for the request fields and for currency; set in onCreateView or
     * GetTransIdAndHash.
     */
    private static ConsumerAppDTO consumerAppDTO;
    /**
     * Gateway id of the current choice, equal to the id of its radio button and used as the key
     * into paymentGatewayDetailsDictionary.
     */
    private static int selectedPaymentGatewayId;
    private OnFragmentInteractionListener mListener;
    private RelativeLayout cvPreviousTrans;
    private RadioGroup radioGroupPG;
    private TextView textToken, textStatus, textMerchantTransId, textIssueDate, textMeterCreditAmount;
    private Button buttonPay;
    /**
     * Set only when a gateway reports success; MoveToPreviousFragment() reads it with isException
     * to decide whether to leave.
     */
    private Boolean isPaymentSuccessful = false;
    /**
     * Set when parsing a gateway result throws in onActivityResult.
     */
    private Boolean isException = false;
    /**
     * Gateways keyed by payment gateway id; the first entry read for an id wins. It stays null
     * until ShowAvailablePaymentType parses a non-empty list or a host sets it.
     */
    private Map<Integer, PaymentGatewayInfo> paymentGatewayDetailsDictionary;
    /**
     * Raw gateway list JSON taken from the consumer session.
     */
    private String decryptedPaymentGatewayDetails;
    private String rechargeAmount;
    /**
     * Copied into PaymentParameters for the status screen; setBundleValue may overwrite it with
     * null if the argument is missing.
     */
    private String connectedDeviceName = "";
    /**
     * Runs when vend registration succeeds; it saves the response and starts the SDK flow that
     * matches selectedPgType.
     */
    private final IAnonymousCallback<Void, RegisterVendResponse> registerVendSuccessCallback = new IAnonymousCallback<Void, RegisterVendResponse>()
    {
        @Override
        public Void execute(final RegisterVendResponse response)
        {
            try
            {
                // requireNonNull throws when the fragment has no activity; the catch below prints
                // the trace and no gateway is launched.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stored before posting, because both Initiate runnables read this static
                        // field rather than the callback argument.
                        mRegisterVendResponse = response;
                        // Any gateway type other than these two leaves the registration unused,
                        // and nothing is launched.
                        if (selectedPgType == Enums.PaymentGatewayType.BillDesk.getValue())
                        {
                            mHandler.post(InitiateBillDeskProcess);
                        }
                        else if (selectedPgType == Enums.PaymentGatewayType.PayU.getValue())
                        {
                            mHandler.post(InitiatePayUProcess);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * Handles a failed registration by return code; a non-null return code other than the two
     * handled here does nothing.
     */
    private final IAnonymousCallback<Void, RegisterVendResponse> registerVendFailureCallback = new IAnonymousCallback<Void, RegisterVendResponse>()
    {
        @Override
        public Void execute(final RegisterVendResponse response)
        {
            try
            {
                // A null response or a null return code takes the else branch, which leaves only
                // when there is exactly one gateway.
                if (response != null && response.getReturnCode() != null)
                {
                    // A pending earlier vend blocks this one, so the pay controls are hidden and
                    // the user chooses between checking it now and cancelling.
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found)
                    {
                        buttonPay.setVisibility(View.GONE);
                        radioGroupPG.setVisibility(View.GONE);
                        Shared.showAlertDialog(getContext(),
                                getString(R.string.incomplete_trans_found),
                                getString(R.string.check_now), getString(R.string.cancel),
                                true, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The outcome of the check arrives in
                                        // checkIncompleteTransactionSuccessCallback, and a failure
                                        // leaves through MoveToPreviousFragment.
                                        AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
                                    }
                                }, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Cancel();
                                    }
                                });
                    }
                    else if (response.getReturnCode() == ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress)
                    {
                        // Another request is already running, so "check now" records this
                        // registration locally and opens token history, rather than querying the
                        // server.
                        buttonPay.setVisibility(View.GONE);
                        radioGroupPG.setVisibility(View.GONE);
                        Shared.showAlertDialog(getContext(),
                                getString(R.string.incomplete_trans_found),
                                getString(R.string.check_now), getString(R.string.cancel),
                                true, false, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        checkPreviousVendStatus(response);
                                    }
                                }, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Cancel();
                                    }
                                });
                    }
                }
                else
                {
                    // Only has an effect when exactly one gateway is configured and the payment
                    // has not succeeded.
                    MoveToPreviousFragment();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * Builds the PayU parameters, config and hashes from the registration response and starts
     * PayUBaseActivity with request code 100, which onActivityResult handles.
     */
    private final Runnable InitiatePayUProcess = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (mRegisterVendResponse != null && consumerAppDTO != null)
                {
                    String userCredentials = mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey() + ":" + mRegisterVendResponse.getConsumerInfo().getEmailId();

                    // Sets the PayU singleton to the current activity before the SDK objects are
                    // built.
                    Payu.setInstance(getActivity());

                    mPaymentParams = new PaymentParams();
                    mPaymentParams.setKey(mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey());
                    mPaymentParams.setAmount(mRegisterVendResponse.getTransactionInfo().getGatewayVendAmount());
                    mPaymentParams.setProductInfo("NA");
                    mPaymentParams.setFirstName(mRegisterVendResponse.getConsumerInfo().getFirstName());
                    mPaymentParams.setEmail(mRegisterVendResponse.getConsumerInfo().getEmailId());
                    mPaymentParams.setPhone(consumerAppDTO.phoneNo);
                    mPaymentParams.setSurl(mRegisterVendResponse.getTransactionInfo().getSuccessUrl());
                    mPaymentParams.setFurl(mRegisterVendResponse.getTransactionInfo().getFailureUrl());
                    mPaymentParams.setNotifyURL(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
                    mPaymentParams.setUdf1(mRegisterVendResponse.getTransactionInfo().getUdf1());
                    mPaymentParams.setUdf2(mRegisterVendResponse.getTransactionInfo().getUdf2());
                    mPaymentParams.setUdf3(mRegisterVendResponse.getTransactionInfo().getUdf3());
                    mPaymentParams.setUdf4(mRegisterVendResponse.getTransactionInfo().getUdf4());
                    mPaymentParams.setUdf5(mRegisterVendResponse.getTransactionInfo().getUdf5());
                    mPaymentParams.setTxnId(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
                    mPaymentParams.setUserCredentials(userCredentials);
                    // One-click payment is switched off by passing 0.
                    mPaymentParams.setEnableOneClickPayment(0);

                    payuConfig = new PayuConfig();

                    // The selected gateway's environment picks the SDK environment value:
                    // "SANDBOX", in any case, gives 2 and anything else gives 0. A missing entry
                    // for the selected id throws here.
                    if (Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getEnvironment().equalsIgnoreCase("SANDBOX"))
                    {
                        payuConfig.setEnvironment(2);
                    }
                    else
                    {
                        payuConfig.setEnvironment(0);
                    }

                    // Every hash comes precomputed from the registration response; none is
                    // computed on the device.
                    payuHashes = new PayuHashes();

                    payuHashes.setPaymentHash(mRegisterVendResponse.getTransactionInfo().getRequestSignature());
                    payuHashes.setVasForMobileSdkHash(mRegisterVendResponse.getTransactionInfo().getVasMobileSdkHash());
                    payuHashes.setPaymentRelatedDetailsForMobileSdkHash(mRegisterVendResponse.getTransactionInfo().getPaymentDetailsForMobileSdkHash());
                    payuHashes.setDeleteCardHash(mRegisterVendResponse.getTransactionInfo().getDeleteUserCardHash());
                    payuHashes.setStoredCardsHash(mRegisterVendResponse.getTransactionInfo().getUserCardsHash());
                    payuHashes.setEditCardHash(mRegisterVendResponse.getTransactionInfo().getEditUserCardHash());
                    payuHashes.setSaveCardHash(mRegisterVendResponse.getTransactionInfo().getSaveUserCardHash());
                    payuHashes.setDeleteStoreCardCvv(mRegisterVendResponse.getTransactionInfo().getDeleteUserCardCVVHash());

                    // The extra keys "payuConfig", "payment_params" and "payu_hashes" are the
                    // names PayUBaseActivity reads.
                    Intent intent = new Intent(getActivity(), PayUBaseActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("payment_params", mPaymentParams);
                    intent.putExtra("payu_hashes", payuHashes);

                    // The result arrives in onActivityResult under request code 100.
                    startActivityForResult(intent, 100);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while building the launch takes the single-gateway exit.
                MoveToPreviousFragment();
            }
        }
    };
    /**
     * Starts BillDesk: in production with a bill URL it first fetches a user card token, and
     * otherwise it goes straight to the launch callback with an empty token.
     */
    private final Runnable InitiateBillDeskProcess = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (mRegisterVendResponse != null && consumerAppDTO != null)
                {
                    // The user cards hash comes from registration and is sent to AppController to
                    // obtain the BillDesk token.
                    final String userCardHash = mRegisterVendResponse.getTransactionInfo().getUserCardsHash();
                    final String billDeskUrl = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getBillUrl();

                    String accountEnvironment = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getEnvironment();

                    // Only a "production" environment, in any case, with a non-empty bill URL
                    // fetches a token. A null environment or URL throws here and is caught below.
                    if (accountEnvironment.toLowerCase().equals("production") && !billDeskUrl.isEmpty())
                    {
                        GetBillDeskUserCardHash(userCardHash, billDeskUrl);
                    }
                    else
                    {
                        // An empty token makes the launch callback leave out the "token" extra.
                        billDeskUserCardHashSuccessCallback.execute("");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Failures here take the single-gateway exit.
                MoveToPreviousFragment();
            }
        }
    };
    /**
     * Launches the BillDesk PaymentOptions activity with request code 1000, attaching the token
     * only when one was obtained.
     */
    private final IAnonymousCallback<Void, String> billDeskUserCardHashSuccessCallback = new IAnonymousCallback<Void, String>()
    {
        @Override
        public Void execute(final String token)
        {
            try
            {
                // This runs on the UI thread, because the token fetch may call back from
                // elsewhere.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The callback object goes to the SDK as an extra, and its listener feeds
                        // the result string into ProcessBillDeskResponse.
                        SumoBillDeskCallBack callback = new SumoBillDeskCallBack(SumoPaymentOptionsFragment.this);
                        PaymentOptions sdkPayments = new PaymentOptions();
                        Intent paymentIntent = new Intent(getContext(), sdkPayments.getClass());
                        // The request signature from registration is sent as the "msg" extra.
                        paymentIntent.putExtra("msg", mRegisterVendResponse.getTransactionInfo().getRequestSignature());

                        // A null token counts as empty here, so the token extra is skipped.
                        if (!Utils.nullToReplaceString(token).isEmpty())
                        {
                            paymentIntent.putExtra("token", token);
                        }

                        paymentIntent.putExtra("user-email", mRegisterVendResponse.getConsumerInfo().getEmailId());
                        paymentIntent.putExtra("user-mobile", consumerAppDTO.phoneNo);
                        paymentIntent.putExtra("orientation", 1);
                        paymentIntent.putExtra("callback", callback);
                        // This listener is a route to ProcessBillDeskResponse besides the 1000
                        // case in onActivityResult.
                        callback.setCustomObjectListener(new SumoBillDeskDataListener()
                        {
                            @Override
                            public void onDataLoaded(String strData)
                            {
                                ProcessBillDeskResponse(strData);
                            }
                        });

                        // Code 1000 is the request code that onActivityResult matches for
                        // BillDesk.
                        startActivityForResult(paymentIntent, 1000);

                        // The host is finished only when it is a PaymentOptionsActivitySumo; other
                        // hosts stay open.
                        if (getActivity() instanceof PaymentOptionsActivitySumo)
                        {
                            getActivity().finish();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * A failed token fetch still launches BillDesk, only without a token.
     */
    private final Runnable billDeskUserCardHashFailureCallback = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Timber.v("v");
                billDeskUserCardHashSuccessCallback.execute("");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the incomplete-vend check: it shows the earlier vend's details, re-enables paying or
     * registers again, according to the return code and the vend's source and status.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>()
    {
        @Override
        public Void execute(final CheckAppIncompleteVendResponse response)
        {
            try
            {
                if (response != null && response.getReturnCode() != null)
                {
                    // A null return code never gets here, because the outer check sends that case
                    // to MoveToPreviousFragment.
                    switch (response.getReturnCode())
                    {
                        case Success:
                        {
                            if (response.getLastIncompleteVendInfo() != null)
                            {
                                // A vend from web, batch or RNSP sources is reported as completed,
                                // and the pay controls return without a new registration.
                                switch (response.getLastIncompleteVendInfo().VendSource)
                                {
                                    case Web:
                                    case BatchVend:
                                    case RnspVend:
                                    {
                                        Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
                                        // Passing false only shows the pay button and the gateway
                                        // list again; the user must press pay.
                                        ContinueRegisterRequest(false);
                                        break;
                                    }
                                    case ConsumerMobileApp:
                                    {
                                        // Mobile-app vends show their details with a status label;
                                        // other statuses fall through silently.
                                        switch (response.getLastIncompleteVendInfo().Status)
                                        {
                                            case Success:
                                            case Success_AutoRetry:
                                            {
                                                ShowPreviousTransInfo(response, getString(R.string.success));
                                                break;
                                            }
                                            case Success_PaymentConfirmed:
                                            {
                                                ShowPreviousTransInfo(response, getString(R.string.payment_confirmed));
                                                break;
                                            }
                                            case Cancelled:
                                            {
                                                ShowPreviousTransInfo(response, getString(R.string.trans_cancelled));
                                                break;
                                            }
                                            case PaymentConfirmationPending:
                                            {
                                                ShowPreviousTransInfo(response, getString(R.string.payment_confirmation_pending));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // The earlier vend finished without a UTRN code, so a new registration
                        // starts at once with the selected gateway.
                        case TXN_Vend_Request_Completed_No_UtrnCode:
                        {
                            Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn));
                            ContinueRegisterRequest(true);
                            break;
                        }
                        // Nothing is pending, so registration starts straight away.
                        case TXN_Vend_No_Incomplete_Transaction_Found:
                        {
                            Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans));
                            ContinueRegisterRequest(true);
                            break;
                        }
                        // When the device cannot report the status, the dialog's action runs
                        // Cancel through moveToPreviousFragmentCallback.
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                        case TXN_Status_Unknown_In_MSE:
                        {
                            Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), moveToPreviousFragmentCallback);
                            break;
                        }
                        default:
                        {
                            // Any other code shows the text mapped from the response's
                            // XStatusCode.
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                            break;
                        }
                    }
                }
                else
                {
                    // A null response or a null return code takes the single-gateway exit.
                    MoveToPreviousFragment();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * A failed check request takes the single-gateway exit.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable()
    {
        @Override
        public void run()
        {
            MoveToPreviousFragment();
        }
    };
    /**
     * Dialog action that runs Cancel.
     */
    private final Runnable moveToPreviousFragmentCallback = new Runnable()
    {
        @Override
        public void run()
        {
            Cancel();
        }
    };
    /**
     * PayU objects built fresh on each InitiatePayUProcess run and passed to PayUBaseActivity.
     */
    private PayuConfig payuConfig;
    private PaymentParams mPaymentParams;
    private PayuHashes payuHashes;

    /**
     * Resets the static dialog flag so that each new instance can show the payment-failed dialog
     * once.
     */
    public SumoPaymentOptionsFragment()
    {
        isPaymentFailedDialogDisplayed = false;
    }

    /**
     * Builds a gateway radio button whose view id is the gateway id, so that the checked-change
     * listener can map it back to the dictionary.
     */
    private RadioButton AddPaymentGatewayRadioButton(String paymentGatewayText, int paymentGatewayId)
    {
        RadioButton radioButton = new RadioButton(getActivity());
        // Gateway ids double as view ids; two gateways with the same id would clash, which is why
        // ShowAvailablePaymentType skips repeats.
        radioButton.setId(paymentGatewayId);
        radioButton.setText(paymentGatewayText);
        radioButton.setTextSize(14);
        radioButton.setPadding(12, 0, 0, 0);
        return radioButton;
    }

    /**
     * Leaves payment selection: in the linking flow it finishes the host activity, and otherwise
     * it swaps in ConsumerEnterTokenFragment.
     */
    private void Cancel()
    {
        // The linking boolean argument defaults to false when it is absent.
        if (getArguments() != null && getArguments().getBoolean("Telrarex_linking", false))
        {
            getActivity().finish();
        }
        else
        {
            // The replace uses the tag "dialog" in R.id.online_container; requireNonNull throws
            // when the fragment is not attached.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = ConsumerEnterTokenFragment.newInstance();
            Objects.requireNonNull(fragmentManager).beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
        }
    }

    /**
     * Shows the pay controls again and, when asked, starts a new registration with the selected
     * gateway.
     */
    private void ContinueRegisterRequest(boolean registerRequest)
    {
        if (buttonPay != null)
        {
            buttonPay.setVisibility(View.VISIBLE);
        }

        if (radioGroupPG != null)
        {
            radioGroupPG.setVisibility(View.VISIBLE);
        }

        // With false, the user has to press pay to register.
        if (registerRequest)
        {
            // A null or empty dictionary skips registration; an id with no entry gives null, which
            // GetTransIdAndHash ignores.
            if (paymentGatewayDetailsDictionary != null && paymentGatewayDetailsDictionary.size() > 0)
            {
                GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
            }
        }
    }

    /**
     * Asks AppController for the BillDesk user card token, passing the selected gateway's secret
     * key; the result goes to one of the two token callbacks.
     */
    private void GetBillDeskUserCardHash(String userCardsHash, String billDeskUrl)
    {
        AppController.GetBillDeskUserCardHash(getActivity(),
                userCardsHash, billDeskUrl, Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getSecretkey(),
                billDeskUserCardHashSuccessCallback, billDeskUserCardHashFailureCallback);
    }

    /**
     * Resolves the consumer session and registers a vend for the given gateway; a null gateway
     * does nothing.
     */
    private void GetTransIdAndHash(PaymentGatewayInfo paymentGatewayDetails)
    {
        if (paymentGatewayDetails != null)
        {
            // Only the gateway id is updated here. selectedPgType keeps the value set by
            // ShowAvailablePaymentType or the radio listener, and the success callback routes on
            // it.
            selectedPaymentGatewayId = paymentGatewayDetails.getPaymentGatewayId();

            // In the linking flow the session comes from the meter number argument, not from the
            // default consumer.
            if (getArguments() != null && getArguments().getBoolean("Telrarex_linking", false))
            {
                // The registration id is looked up by the "METER_NUMBER_KEY" argument.
                long AppRegistrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(getArguments().getString("METER_NUMBER_KEY"));

                // App info is updated and the logged-in info cleared before consumerAppDTO is
                // read, so the lookup comes after both calls.
                AppController.UpdateAppInfo(Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(AppRegistrationId).getAppUserType()), AppRegistrationId);
                BaseSessionActivity.clearLoggedInUserInfo(true);

                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(AppRegistrationId);
            }
            else
            {
                // Outside linking, the default consumer session is used.
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            }

            RegisterVendRequest request = new RegisterVendRequest();
            // The amount string is parsed to a double: "250" becomes 250.0. A null or non-numeric
            // amount throws, and this method does not catch it.
            request.setVendAmount(Double.parseDouble(rechargeAmount));
            request.setPaymentGatewayId(paymentGatewayDetails.getPaymentGatewayId());
            // valueOf needs the session's supply type to match an enum name exactly; anything else
            // throws IllegalArgumentException.
            request.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
            request.setPhoneNo(consumerAppDTO.phoneNo);
            request.setMeterNo(consumerAppDTO.meterNo);
            request.setServicePointNo(consumerAppDTO.servicePointNumber);
            request.setAppRegistrationID(consumerAppDTO.appRegistrationId);

            // The outcome arrives in registerVendSuccessCallback or in
            // registerVendFailureCallback.
            AppController.RegisterVendRequest(getActivity(), request, registerVendSuccessCallback, registerVendFailureCallback);
        }
    }

    /**
     * Swaps in ConsumerEnterTokenFragment, but only when exactly one gateway is configured, since
     * with several the user can still pick another one here.
     */
    private void MoveToPreviousFragment()
    {
        // With two or more gateways, or a null map, this does nothing and the current screen
        // stays.
        if (paymentGatewayDetailsDictionary != null && paymentGatewayDetailsDictionary.size() == 1)
        {
            // After a success it still leaves if an exception was recorded.
            if (!isPaymentSuccessful || isException)
            {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = ConsumerEnterTokenFragment.newInstance();
                Objects.requireNonNull(fragmentManager).beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
            }
        }
    }

    /**
     * Ends the payment flow after a gateway result, with or without the failure dialog, by
     * finishing a PaymentOptionsActivitySumo host.
     */
    private void MoveToPreviousFragment(boolean showFailedDialog)
    {
        // Any other host is left running.
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() instanceof PaymentOptionsActivitySumo)
                {
                    getActivity().finish();
                }
            }
        };

        // Shows the dialog only on the first failure; later calls, or calls with false, finish at
        // once.
        if (showFailedDialog && !isPaymentFailedDialogDisplayed)
        {
            // The flag is set before the dialog shows, so a second failure in quick succession
            // does not stack another dialog.
            isPaymentFailedDialogDisplayed = true;

            Shared.showAlertDialog(getActivity(), getString(R.string.payment_failed), runnable);
        }
        else
        {
            // With no dialog, the host finishes at once.
            runnable.run();
        }
    }

    /**
     * Parses a pipe-delimited BillDesk result string and opens the status screen on success, or
     * records a rejection and shows the failure dialog.
     */
    private void ProcessBillDeskResponse(String payUResponse)
    {
        // A null or empty string is recorded as a payment failure before the dialog at the end.
        if (payUResponse != null && !payUResponse.isEmpty())
        {
            try
            {
                // Splitting on the escaped pipe gives fields by position: for example, "a|b|c"
                // gives tokens[0]="a", tokens[1]="b" and tokens[2]="c".
                int lastIndexOfDelim = payUResponse.lastIndexOf('|');
                String[] tokens = payUResponse.split("\\|");

                // Success needs at least one pipe and field 14 equal to "0300". A string with
                // fewer than 15 fields throws, and the catch below logs it and then shows the
                // failure dialog, without a local update.
                if (lastIndexOfDelim != -1 && tokens[14].equalsIgnoreCase("0300"))
                {
                    isPaymentSuccessful = true;
                    // This local PaymentParameters hides the PayU field of the same name, which is
                    // left untouched.
                    PaymentParameters mPaymentParams = new PaymentParameters();
                    mPaymentParams.setPaymentMode(Shared.getPaymentMode(""));
                    mPaymentParams.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
                    mPaymentParams.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    mPaymentParams.setOrderID(tokens[2]);
                    mPaymentParams.setBankRefNo((tokens[3]));
                    mPaymentParams.setTransactionID(tokens[1]);
                    mPaymentParams.setPgID(selectedPgType);
                    mPaymentParams.setPaymentGatewayId(selectedPaymentGatewayId);
                    mPaymentParams.setKNumber(consumerAppDTO.servicePointNumber);
                    mPaymentParams.setAppVersion(Shared.getAppVersionName());
                    mPaymentParams.setConnectedDeviceName(connectedDeviceName);
                    mPaymentParams.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());


                    Fragment fragment = new SumoPaymentStatusFragment();

                    Bundle arguments = new Bundle();

                    // The fragment's arguments must be present, or requireNonNull throws and the
                    // flow ends in the failure dialog.
                    arguments.putString("CONSUMER_NUMBER_KEY", Objects.requireNonNull(getArguments()).getString("CONSUMER_NUMBER_KEY"));
                    arguments.putSerializable(ARG_PAYMENT_PARAMETERS, mPaymentParams);
                    arguments.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());

                    // The raw gateway string is added only when the string of
                    // BuildFlavor.production differs, ignoring case, from "production".
                    if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString()))
                    {
                        arguments.putString("PG_RESPONSE", payUResponse);
                    }
                    fragment.setArguments(arguments);

                    FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.online_container, fragment);
                    // State loss is allowed because this can run as the fragment returns from
                    // another activity.
                    transaction.commitAllowingStateLoss();

                }
                else
                {
                    // A non-success code is recorded locally as Rejected_PaymentFailed before the
                    // dialog.
                    UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed);
                    MoveToPreviousFragment(true);
                }
                // Handled outcomes return here, so the final failure call below runs only for
                // empty input or a caught exception.
                return;
            }
            catch (Exception e)
            {
                // Exceptions are only logged; control falls to the failure dialog.
                Timber.e(e);
            }
        }
        else
        {
            // No status update is sent on exception, only in this empty branch.
            UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed);
        }

        // Shared failure exit for empty input and caught exceptions.
        MoveToPreviousFragment(true);
    }

    /**
     * Parses the gateway JSON list, builds the dictionary and the radio buttons, selects the first
     * gateway, and either registers at once or shows the choice.
     */
    private void ShowAvailablePaymentType(String paymentGatewayDetails)
    {
        // A null string makes Gson return null, and nothing is shown.
        List<PaymentGatewayInfo> models = new Gson().fromJson(paymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>()
        {
        }.getType());

        // An empty list leaves the dictionary unset and the controls hidden.
        if (models != null && models.size() > 0)
        {
            paymentGatewayDetailsDictionary = new HashMap<>();

            for (int i = 0; i < models.size(); i++)
            {
                // Repeated gateway ids are skipped, so the first entry for an id wins.
                if (!paymentGatewayDetailsDictionary.containsKey(models.get(i).getPaymentGatewayId()))
                {
                    paymentGatewayDetailsDictionary.put(models.get(i).getPaymentGatewayId(), models.get(i));
                    // The button text and id come from the dictionary entry just stored.
                    radioGroupPG.addView(AddPaymentGatewayRadioButton(Objects.requireNonNull(paymentGatewayDetailsDictionary.get(models.get(i).getPaymentGatewayId())).getDisplayText(), Objects.requireNonNull(paymentGatewayDetailsDictionary.get(models.get(i).getPaymentGatewayId())).getPaymentGatewayId()));
                    // The entry at index 0 always goes in, since the map is empty then, so it sets
                    // the default type and id.
                    if (i == 0)
                    {
                        selectedPgType = models.get(i).getType();
                        selectedPaymentGatewayId = models.get(i).getPaymentGatewayId();
                    }
                }
            }

            // Checking the first button here does not fire the checked-change listener, which
            // onCreateView attaches only after this method returns.
            if (radioGroupPG.getChildCount() > 0 && radioGroupPG.getChildAt(0) != null)
            {
                ((RadioButton) radioGroupPG.getChildAt(0)).setChecked(true);
            }

            // The count includes repeats: two entries with the same id give a size of 2 and one
            // button, so the pay button is shown and nothing registers at once.
            if (models.size() == 1)
            {
                GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
            }
            else
            {
                // With several gateways the user picks one and presses pay.
                radioGroupPG.setVisibility(View.VISIBLE);
                buttonPay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the earlier-vend card with token, status, transaction id, credit amount and date, then
     * shows the pay controls without registering.
     */
    private void ShowPreviousTransInfo(CheckAppIncompleteVendResponse response, String status)
    {
        cvPreviousTrans.setVisibility(View.VISIBLE);
        // Tokens that start with "XX" are shown as they are; others go through
        // Utils.getDisplayToken.
        textToken.setText(response.getLastIncompleteVendInfo().UtrnCode.startsWith("XX") ?
                response.getLastIncompleteVendInfo().UtrnCode : Utils.getDisplayToken(response.getLastIncompleteVendInfo().UtrnCode));
        textStatus.setText(status);

        if (response.getLastIncompleteVendInfo().MerchantTransId != null && !response.getLastIncompleteVendInfo().MerchantTransId.isEmpty())
        {
            textMerchantTransId.setText(response.getLastIncompleteVendInfo().MerchantTransId);
        }

        // Falls back to "Rupees" when the session or its high currency symbol is missing or empty.
        final String currency = consumerAppDTO != null && consumerAppDTO.highCurrencySymbol != null
                && !consumerAppDTO.highCurrencySymbol.isEmpty() ? consumerAppDTO.highCurrencySymbol : "Rupees";

        // toPlainString avoids exponent form: a credit of 1.0E7 shows as "(Rupees) 10000000".
        textMeterCreditAmount.setText(MessageFormat.format("({0}) {1}", currency,
                BigDecimal.valueOf(response.getLastIncompleteVendInfo().MeterCreditAmount.doubleValue()).toPlainString()));

        // The date is formatted as yyyy-MM-dd HH:mm:ss with the English locale and is left blank
        // when null.
        if (response.getLastIncompleteVendInfo().ProcessDate != null)
        {
            textIssueDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    .format(response.getLastIncompleteVendInfo().ProcessDate));
        }

        // The user reviews the earlier vend and then presses pay to start a new one.
        ContinueRegisterRequest(false);
    }

    /**
     * Records a new vend job state for the current merchant transaction in the local history.
     */
    private void UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState mobileAppVendJobState)
    {
        // Nothing is registered yet, so there is no transaction to update.
        if (mRegisterVendResponse != null)
        {
            Timber.v("Updating txn id : " + mRegisterVendResponse.getTransactionInfo().getMerchantTransId() + " status to : " + mobileAppVendJobState.toString());
            // The merchant transaction id must be numeric, since Long.valueOf throws otherwise;
            // the token is stored as "--NA--".
            AppController.UpdatePaymentTransactionHistory(Long.valueOf(mRegisterVendResponse.getTransactionInfo().getMerchantTransId()), "--NA--", mobileAppVendJobState,
                    ApiEnums.TransactionPaymentMode.Online_PaymentGateway);
        }
    }

    /**
     * Saves the blocked registration as a local payment row and opens token history for the
     * consumer's supply type.
     */
    private void checkPreviousVendStatus(RegisterVendResponse response)
    {
        //store trans in local db
        PaymentTransactionTable paymentRequest = new PaymentTransactionTable();
        // The row belongs to the active app registration, not to consumerAppDTO.
        paymentRequest.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
        paymentRequest.setToken("--NA--");
        String transDateTime = Utils.getCurrentDate();
        // The merchant transaction id must parse as a long, or this throws into the caller's
        // catch.
        paymentRequest.setMerchantTransId(Long.valueOf(response.getTransactionInfo().getMerchantTransId()));
        paymentRequest.setVendAmount(response.getTransactionInfo().getRequestVendAmount());
        // The status stored is the response's XStatusCode.
        paymentRequest.setStatus(response.XStatusCode);
        paymentRequest.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
        paymentRequest.setLastUpdatedDate(transDateTime);
        paymentRequest.setPaymentGatewayId(response.getTransactionInfo().getPaymentGatewayId());
        // The payment mode is stored only when the response carries one.
        if (response.getTransactionInfo().getPaymentMode() != null)
        {
            paymentRequest.setPaymentMode(response.getTransactionInfo().getPaymentMode().getValue());
        }
        // Insert-or-replace lets a repeat of the same row overwrite rather than fail.
        AppController.InsertOrReplacePaymentRequest(paymentRequest);


        // With no resolvable supply type the row is saved but no redirect happens.
        ApiEnums.SupplyType supplyType = getSupplyType();
        if (supplyType != null)
        {
            Shared.RedirectToTokenHistoryFragment(getActivity(), supplyType);
        }
    }

    /**
     * Returns the bundle last stored by any instance's setBundle, or null before the first one.
     */
    public static Bundle getBundle()
    {
        return _arg;
    }

    /**
     * Reads the default session's supply type as an enum and returns null when there is no
     * session, the value is empty, or valueOf throws.
     */
    private ApiEnums.SupplyType getSupplyType()
    {
        ApiEnums.SupplyType supplyType = null;
        try
        {
            if (BaseSessionActivity.getLoggedInUserInfo() != null &&
                    BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null)
            {
                String supplyTypeData = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;

                if (!Shared.isNullOrEmpty(supplyTypeData))
                {
                    supplyType = ApiEnums.SupplyType.valueOf(supplyTypeData);
                }
            }
        }
        catch (Exception ex)
        {
            // An unknown enum name lands here, and null is returned.
            ex.printStackTrace();
        }

        return supplyType;
    }

    /**
     * Creates the fragment without arguments; callers must set them, because onCreateView requires
     * arguments.
     */
    public static SumoPaymentOptionsFragment newInstance()
    {
        SumoPaymentOptionsFragment fragment = new SumoPaymentOptionsFragment();
        return fragment;
    }

    /**
     * Keeps the bundle in the static field and copies its amount and device name into this
     * instance.
     */
    private void setBundle(Bundle dataBundle)
    {
        _arg = dataBundle;
        setBundleValue(_arg);
    }

    private void setBundleValue(Bundle bundle)
    {
        if (bundle != null)
        {
            rechargeAmount = bundle.getString("RECHARGE_AMOUNT");
            // A missing key sets the device name to null, replacing the empty default.
            connectedDeviceName = bundle.getString("connectedDeviceName");
        }
    }

    /**
     * Handles results from PayU (code 100) and BillDesk (code 1000). Only a RESULT_OK result with
     * data is parsed, and every other path ends in MoveToPreviousFragment(false).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Timber.v("onActivityResult : result code : " + resultCode + " request code : " + requestCode);
        // RESULT_OK with null data skips parsing and any local update, so it just finishes.
        if (data != null && resultCode == Activity.RESULT_OK)
        {
            // Any other request code with OK data falls through to the plain exit at the end.
            if (requestCode == 1000 || requestCode == 100)
            {
                try
                {
                    PaymentParameters mPaymentParams = new PaymentParameters();
                    switch (requestCode)
                    {
                        case 100:
                        {
                            Gson gson1 = new Gson();
                            String payu_response = data.getStringExtra("payu_response");
                            // The PayU JSON is mapped to SumoPayUResponse; a null status throws
                            // below and takes the exception path.
                            SumoPayUResponse payUResponse = gson1.fromJson(payu_response, SumoPayUResponse.class);

                            // Any status other than "success", in any case, is recorded as
                            // Rejected_PaymentFailed and shows the failure dialog.
                            if (payUResponse.status.equalsIgnoreCase("success"))
                            {
                                isPaymentSuccessful = true;
                                mPaymentParams.setPaymentMode(Shared.getPaymentMode(payUResponse.mode));
                                mPaymentParams.setStatus(payUResponse.status);
                                mPaymentParams.setOrderID(Long.toString(payUResponse.id));
                                mPaymentParams.setBankRefNo((payUResponse.bank_ref_no));
                                mPaymentParams.setTransactionID(payUResponse.txnid);
                                mPaymentParams.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
                                mPaymentParams.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                                mPaymentParams.setPgID(selectedPgType);
                                mPaymentParams.setPaymentGatewayId(selectedPaymentGatewayId);
                                mPaymentParams.setKNumber(consumerAppDTO.servicePointNumber);
                                mPaymentParams.setAppVersion(Shared.getAppVersionName());
                                mPaymentParams.setConnectedDeviceName(connectedDeviceName);
                                mPaymentParams.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());

                                Fragment fragment = new SumoPaymentStatusFragment();

                                Bundle arguments = new Bundle();
                                arguments.putString("CONSUMER_NUMBER_KEY", Objects.requireNonNull(getArguments()).getString("CONSUMER_NUMBER_KEY"));
                                // The PayU path also passes the linking flag to the status screen,
                                // which the BillDesk path does not.
                                arguments.putBoolean("Telrarex_linking", getArguments().getBoolean("Telrarex_linking", false));

                                arguments.putSerializable(ARG_PAYMENT_PARAMETERS, mPaymentParams);
                                arguments.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());

                                // As in the BillDesk path, the raw response is attached only under
                                // this flavor check.
                                if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString()))
                                {
                                    arguments.putString("PG_RESPONSE", payu_response);
                                }

                                fragment.setArguments(arguments);

                                // requireNonNull throws when the activity is gone, and the catch
                                // then exits without the dialog.
                                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commitAllowingStateLoss();
                            }
                            else
                            {
                                // The failure is recorded locally before the failure dialog.
                                UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed);
                                MoveToPreviousFragment(true);
                            }
                            return;
                        }
                        // BillDesk hands back its result string under this extra, and
                        // ProcessBillDeskResponse does all of the handling.
                        case 1000:
                        {
                            String response = data.getStringExtra("INTENT_BILL_DESK_STATUS_RESPONSE");
                            ProcessBillDeskResponse(response);
                            return;
                        }
                    }
                }
                catch (Exception e)
                {
                    // The flag records that the flow failed even if isPaymentSuccessful was
                    // already set.
                    isException = true;
                    MoveToPreviousFragment(false);
                    Timber.e(e, "Get result from Payment Gateway");
                    return;
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // A user cancel is recorded as PaymentCancelledByUser, then the final exit runs
            // without a dialog.
            UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.PaymentCancelledByUser);
        }

        // Shared exit for cancels, unmatched codes and missing data: it finishes a
        // PaymentOptionsActivitySumo host without the dialog.
        MoveToPreviousFragment(false);
    }

    /**
     * Forwards a Uri to the listener when one is attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout and either processes a BillDesk result passed in the arguments or sets
     * up gateway choice for a new payment.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = null;

        view = inflater.inflate(R.layout.fragment_payment_options_sumo, container, false);

        TextView textCurrency = view.findViewById(R.id.tvCurrency);
        TextView textRechargeAmount = view.findViewById(R.id.tvAmount);
        TextView tvHeader = view.findViewById(R.id.text_header);
        cvPreviousTrans = view.findViewById(R.id.card_view_trans_info);
        radioGroupPG = view.findViewById(R.id.radioGroupPG);
        buttonPay = view.findViewById(R.id.btnPay);
        textToken = view.findViewById(R.id.text_token);
        textStatus = view.findViewById(R.id.text_status);
        textMerchantTransId = view.findViewById(R.id.text_txn_id);
        textIssueDate = view.findViewById(R.id.text_issue_date);
        textMeterCreditAmount = view.findViewById(R.id.text_meter_credit_amt);
        TextView textCancel = view.findViewById(R.id.link_cancel);

        // All payment controls start hidden; ShowAvailablePaymentType or the check callbacks
        // reveal them.
        radioGroupPG.setVisibility(View.GONE);
        buttonPay.setVisibility(View.GONE);
        cvPreviousTrans.setVisibility(View.GONE);

        // The fragment must have arguments, or requireNonNull throws; the amount is shown only
        // when non-empty.
        rechargeAmount = Objects.requireNonNull(getArguments()).getString("RECHARGE_AMOUNT");
        if (!Shared.isNullOrEmpty(rechargeAmount))
        {
            textRechargeAmount.setText(rechargeAmount);
        }

        // setBundle reads the amount again and also the connected device name.
        Bundle dataBundle = getArguments();
        setBundle(dataBundle);

        // When a BillDesk result is in the arguments, it is processed right away, and no gateway
        // list, pay click or radio listener is set up.
        if (dataBundle != null && dataBundle.getString("BILLDESK_PAYMENT_RESPONSE") != null)
        {
            ProcessBillDeskResponse(dataBundle.getString("BILLDESK_PAYMENT_RESPONSE"));
        }
        else
        {
            // With no logged-in info the gateway JSON stays null, and no choices appear.
            if (BaseSessionActivity.getLoggedInUserInfo() != null)
            {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                textCurrency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                // The gateway list comes from the session's payment gateway details.
                decryptedPaymentGatewayDetails = consumerAppDTO.paymentGatewayDetails;

                // An empty supply type counts as electricity; a non-empty value must match an enum
                // name.
                ApiEnums.SupplyType supplyType = Shared.isNullOrEmpty(consumerAppDTO.supplyType) ?
                        ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                // Only electricity and gas set colours; other supply types keep the layout
                // defaults.
                switch (supplyType)
                {
                    case Electricity:
                    {
                        buttonPay.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        tvHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_e));
                        break;
                    }
                    case Gas:
                    {
                        buttonPay.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        tvHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_g));
                        break;
                    }
                }
            }

            // When it runs with a single gateway, registration starts here, before the click
            // handlers below are attached.
            ShowAvailablePaymentType(decryptedPaymentGatewayDetails);

            // Pay registers a vend with the selected gateway; in mock mode it opens token history
            // instead.
            buttonPay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (Constants.IS_MOCK_API)
                    {
                        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.online_container, ConsumerTokenHistoryFragment.newInstance());
                        transaction.commit();
                    }
                    else
                    {
                        // With no dictionary this throws, and no registration is sent.
                        GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
                    }
                }
            });
            // The listener must follow ShowAvailablePaymentType, so the programmatic check of the
            // first button does not trigger it.
            radioGroupPG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i)
                {
                    // The checked id is the gateway id assigned in AddPaymentGatewayRadioButton.
                    RadioButton selectedGuestRadioButton = radioGroupPG.findViewById(i);
                    int rbId = selectedGuestRadioButton.getId();
                    selectedPaymentGatewayId = rbId;
                    // Both static selections are updated, so registration and the later SDK choice
                    // follow the user's pick.
                    selectedPgType = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(rbId)).getType();
                }
            });
        }
        // Cancel is attached in both branches, including the BillDesk result path.
        textCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Cancel();
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener makes onButtonPressed a no-op once detached.
        mListener = null;
    }

    /**
     * Replaces the gateway map used for lookups and for the single-gateway check in
     * MoveToPreviousFragment().
     */
    public void setPaymentGatewayDictionary(Map<Integer, PaymentGatewayInfo> paymentGatewayDetailsDictionary)
    {
        this.paymentGatewayDetailsDictionary = paymentGatewayDetailsDictionary;
    }

    /**
     * Contract for a host that wants Uri events from onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
