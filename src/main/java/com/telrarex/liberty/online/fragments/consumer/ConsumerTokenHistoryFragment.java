/*
 * Shows a consumer's vend history as one list that merges locally stored incomplete payment
 * records with stored tokens, and sends those tokens to the meter over classic Bluetooth or BLE.
 * When the view is created, it first imports vend tokens from stored push notifications and draws
 * the list from the database. It then silently asks the server for history newer than the latest
 * synced token, saves each result as a token, and redraws through refreshRecyclerView. Payment
 * rows offer status refresh, delete and cancel actions, each of which calls the server through
 * AppController; their callbacks show a prompt and redraw the list. Token sending is driven by
 * pendingTokenList and pendingTokenListCounter: sendAllPendingTokens advances the counter and
 * starts one send, and the transfer callbacks call it again until the counter passes the end of
 * the list. The static tokenInfoTable and rechargeInfoTable hold the token in flight and its
 * result record across those asynchronous callbacks.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerTokenHistoryAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.services.ConsumerBackgroundTask;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.telrarex.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.telrarex.liberty.online.webAPI.dto.VendingHistoryLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerTokenHistoryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerTokenHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerTokenHistoryFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance. cancelTransactionOnServer sets it, and
     * cancelVendRequestSuccessCallback reads it when the server reports the vend already in
     * process and the user chooses a forced cancel.
     */
    private static PaymentTransactionTable paymentTransactionTable;
    private ImageView ivRefreshIssuedTokenList;
    private TextView tvRefreshIssuedTokenList;
    private Button buttonCheck, btnSendAllTokens;
    private RecyclerView vendHistoryRecyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout relativeIncompleteView;
    private OnFragmentInteractionListener mListener;
    /**
     * Starts as Electricity and is overwritten in onCreate from the default session's supply type.
     * setColor reads it to pick the button and refresh-icon styles.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;
    /**
     * Created only when the first token of a BLE send run starts a scan. It is kept in a field so
     * the cancel action of the scan progress dialog can stop the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Holds the transaction numbers already marked as allowed for single send. It stops
     * markPreviouslyFailedTokensAsAllowForceSend from updating the same token twice while this
     * fragment instance lives.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Index of the token currently being sent. It starts at -1 because sendAllPendingTokens
     * increments before reading, so the first call sends index 0.
     */
    private int pendingTokenListCounter = -1;

    /**
     * Queue for the current send run. The send-all button replaces it with the session's sendable
     * tokens, and prepareForSingleTokenSend replaces it with a one-element list.
     */
    private List<TokenInfoTable> pendingTokenList;

    /**
     * Static token in flight on the BLE path. submitToken and its callbacks read it because the
     * connection that needs it only completes later, in the scan and connection callbacks.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * When true, the next sendAllPendingTokens call ends the run instead of sending. The send-all
     * button resets it to false before each run.
     */
    private boolean stopSendingTokens = false;

    public ConsumerTokenHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Result record for the token being sent. sendToken fills it on the BLE path, submitToken's
     * onSuccess adds the send time, status and codes, and then stores it through
     * UpdateRechargeInfo.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * BLE helper returned by InitConfiguration in submitToken. Later tokens in the same run reuse
     * it through sendToken, so only the first token scans and connects.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Chosen in onCreate. getVendHistoryFromServer and the accepted-token branch of submitToken
     * replace it with the logged-in user's default session.
     */
    private ConsumerAppDTO consumerSession;
    /**
     * Classic Bluetooth helper. onCreate creates it for offline consumers, and for registered or
     * secondary consumers when the communication type is Bluetooth; sendToken uses it to connect
     * and send.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerTokenHistoryFragment.
     */
    public static ConsumerTokenHistoryFragment newInstance() {
        // No arguments are set here, so the Telrarex_linking branch of onCreate does not run for
        // instances created by this method.
        return new ConsumerTokenHistoryFragment();
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException, so the fragment cannot live in any other activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the message to the host. After onDetach has cleared mListener, this does nothing.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * Picks the consumer session this screen works on, creates the Bluetooth helper when one is
     * needed, and sets the supply type that drives colouring.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Other user types leave consumerSession null, so later code falls back to the active
        // registration ID and to consumer-wide token queries.
        switch (BaseSessionActivity.getAppUserType()) {

            case RegisteredConsumer:
            case SecondaryConsumer:
                // With the Telrarex_linking flag set, the registration that owns the meter in
                // METER_NUMBER_KEY becomes active. Its consumer row supplies the user type for
                // UpdateAppInfo, the logged-in info is cleared, and then the session for that
                // registration is read from getLoggedInUserInfo.
                if (getArguments() != null
                        && getArguments().getBoolean("Telrarex_linking", false)) {
                    long appRegistrationID = BaseSessionActivity
                            .getLoggedInUserInfo()
                            .getAppRegistrationIdByMeterNumber(getArguments()
                                    .getString("METER_NUMBER_KEY"));

                    ConsumerInfoTable consumerInfoTable = AppController
                            .GetDBConsumerModel(appRegistrationID);
                    // The stored user type string must match an Enums.AppUserType name, because
                    // valueOf throws IllegalArgumentException for any other value.
                    AppController.UpdateAppInfo(Enums.AppUserType
                                    .valueOf(consumerInfoTable.getAppUserType()),
                            appRegistrationID);
                    BaseSessionActivity.clearLoggedInUserInfo(true);
                    consumerSession = BaseSessionActivity.getLoggedInUserInfo()
                            .getSpecificConsumerSession(appRegistrationID);
                } else {
                    consumerSession = BaseSessionActivity.getLoggedInUserInfo()
                            .getDefaultConsumerSession();
                }
                // For registered and secondary consumers, the classic helper is created only for
                // the Bluetooth communication type. Offline consumers always get one.
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                }
                break;
            case OfflineConsumer:
                bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                break;

            default:
                break;
        }
        // Read from the default session even when the linking branch picked a different session. A
        // null or empty value falls back to Electricity; any other string must be an exact
        // SupplyType name, or valueOf throws.
        String supplyType = BaseSessionActivity.getLoggedInUserInfo()
                .getDefaultConsumerSession().supplyType;
        mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity
                .toString() : supplyType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_token_history, container, false);

        // These lookups must come before setColor and before the first refreshRecyclerView call,
        // because both write to these views without checking for null.
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        ivRefreshIssuedTokenList = (ImageView) view.findViewById(R.id.iv_refresh_issued_token);
        tvRefreshIssuedTokenList = view.findViewById(R.id.tv_refresh_history);
        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_history_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both the refresh icon and its text start a non-silent fetch, so when no network is
        // available the user sees the no-internet alert instead of nothing.
        ivRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });
        tvRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });

        //View to display Incomplete transaction
        relativeIncompleteView = (RelativeLayout) view.findViewById(R.id.relative_incomplete);
        buttonCheck = view.findViewById(R.id.btn_check);
        // Asks the server about the last incomplete vend.
        // checkIncompleteTransactionSuccessCallback turns the answer into a prompt and a redraw.
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
            }
        });

        btnSendAllTokens = view.findViewById(R.id.btn_send_all);
        // Shows the progress message at once, then starts the run after 1500 ms on this thread's
        // handler. The run resets the stop flag, sets the counter to -1 and loads the tokens for
        // the session's registration ID and meter. For example, with three tokens the calls send
        // indexes 0, 1 and 2, and the fourth call finds the counter equal to the size and redraws.
        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSendingTokens = false;
                        pendingTokenListCounter = -1;
                        // consumerSession is read without a null check here, so this path relies
                        // on onCreate having chosen a session.
                        pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(consumerSession.appRegistrationId, consumerSession.meterNo);
                        sendAllPendingTokens(false, null, true);
                    }
                }, 1500);
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            }


        });
        // Runs after every view lookup, because setColor styles buttonCheck, btnSendAllTokens and
        // both refresh views.
        setColor();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The order matters. Notification tokens are imported first so the first draw includes them.
     * The list is then drawn from local data without waiting for the network, and the silent
     * server fetch redraws again when its callback arrives.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getVendsFromNotificationTable();
        refreshRecyclerView(false, null);
        getVendHistory(true);
    }

    /**
     * Uses the latest synced token as the starting point for the server query: the one for the
     * session's meter when a meter number is known, otherwise the consumer's latest. When offline,
     * a silent call does nothing and a user-started call shows an alert.
     */
    private void getVendHistory(boolean isSilent) {
        TokenInfoTable tokenInfoTable;
        if (consumerSession != null && !Shared.isNullOrEmpty(consumerSession.meterNo)) {
            tokenInfoTable = AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerSession.meterNo);
        } else {
            tokenInfoTable = AppController.GetConsumerLatestSyncedToken();
        }

        if (Utils.isNetworkAvailable(getActivity())) {
            getVendHistoryFromServer(tokenInfoTable, isSilent);
        } else {
            if (!isSilent) {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Reads stored notifications of the InstallationFinished_Prepay and Vend reason types and
     * tries to store each message as a token. Null or empty results add nothing.
     */
    private void getVendsFromNotificationTable() {
        List<String> requestedPushNotificationReasonTypes = new ArrayList<>(Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(), ApiEnums.PushNotificationReasonType.Vend.toString()));
        List<NotificationTable> notificationTables = AppController.GetNotificationsByType(requestedPushNotificationReasonTypes);
        if (notificationTables != null
                && notificationTables.size() > 0) {

            for (NotificationTable notificationTable : notificationTables) {
                // The timestamp is reformatted to the same pattern that refreshRecyclerView uses
                // as its fallback date format, before it is stored with the token.
                String formatedTimeStamp = Utils.formatDateTime(notificationTable.getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                insertPushNotificationToken(notificationTable.getMessage(), formatedTimeStamp);
            }
        }
    }

    /**
     * A token is stored only when the message parses, an active consumer row exists, and no stored
     * token matches its transaction ID or raw token. That is why rerunning this on every view
     * creation adds no duplicates.
     */
    private void insertPushNotificationToken(String message, String formatedTimeStamp) {
        try {
            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(message);
            if (parsedTokenDTO != null) {
                ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
                // Only insert tokens that are not already stored
                if (consumerInfoTable != null && AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedTokenDTO.TransactionId,
                        parsedTokenDTO.RawToken) == null) {
                    Shared.InsertTokenInfoFromParsedTokenDto(parsedTokenDTO, consumerInfoTable.getAppRegistrationID(),
                            Enums.TokenSource.PushNotification, formatedTimeStamp, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces consumerSession with the default session of the logged-in user, then builds the
     * request from its supply type and service point. When there is no user or no session, no
     * request is sent and no callback runs, so the list is not redrawn.
     */
    private void getVendHistoryFromServer(TokenInfoTable tokenInfoTable, boolean isSilent) {
        AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
        if (user != null) {
            consumerSession = user.getDefaultConsumerSession();
            if (consumerSession != null) {
                AppVendingHistoryRequest request = new AppVendingHistoryRequest();
                // The session's supplyType must be an exact SupplyType name here; unlike onCreate,
                // there is no fallback for null or empty values.
                request.SupplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
                request.ServicePointNo = consumerSession.servicePointNumber;
                if (tokenInfoTable != null) {
                    // FromDate is set only when a synced token exists and Shared derives a
                    // non-null date from its issue date. Otherwise the request keeps its default
                    // FromDate.
                    Date fromDate = Shared.GetFromDateForVendingHistory(tokenInfoTable.getTokenIssueDate());
                    if(fromDate != null) {
                        request.FromDate = fromDate;
                    }
                }
                AppController.GetConsumerVendingHistory(getActivity(), request, successCallback, failureCallback, isSilent);
            }
        }
    }

    /**
     * Stores every returned history log as a Reissue token. It uses the session's registration ID
     * and VendUtrn currency, or, with no session, the active registration ID and its display
     * currency.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse data) {
            try {
                // Records are stored only when TotalRecords is positive and the log array is
                // non-empty. A failure while storing is printed, and the loop stops at that
                // record.
                if (data != null && data.TotalRecords > 0
                        && data.VendHistoryLogs != null && data.VendHistoryLogs.length > 0) {
                    long appRegistrationID;
                    String currency;
                    if (consumerSession == null) {
                        appRegistrationID = AppController.GetActiveAppRegistrationID();
                        currency = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
                    } else {
                        appRegistrationID = consumerSession.appRegistrationId;
                        currency = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
                    }
                    for (int i = 0; i < data.VendHistoryLogs.length; i++) {
                        Shared.InsertTokenInfo(data.VendHistoryLogs[i], appRegistrationID, currency, Enums.TokenSource.Reissue, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the acceptance status is synced with the server and the
            // list is redrawn even when the response carried no records.
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            refreshRecyclerView(false, null);
            return null;
        }
    };

    /**
     * On a failed history request, only the local data is redrawn; no alert is shown from here.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the outcome of the incomplete vend check and refreshes the list.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback
            = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {
            try {
                if (response != null && response.getReturnCode() != null) {
                    ApiEnums.ReturnCodes returnCode = response.getReturnCode();
                    // Handed to showAlertDialog in most branches, so the list redraw is tied to
                    // the dialog rather than run straight away.
                    Runnable refresFragmentCallBack = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, "");
                        }
                    };
                    String promptMsg = "";


                    switch (returnCode) {

                        // A Success code with details branches on the vend source. A Success code
                        // with no incomplete-vend details shows nothing and does not redraw.
                        case Success:

                            if (response.getLastIncompleteVendInfo() != null) {
                                switch (response.getLastIncompleteVendInfo().VendSource) {
                                    // For app vends, each handled status maps to one message,
                                    // shown with the redraw callback.
                                    case ConsumerMobileApp:
                                        switch (response.getLastIncompleteVendInfo().Status) {
                                            case Success:
                                            case Success_AutoRetry:
                                                promptMsg = getString(R.string.vend_generated);
                                                break;

                                            case Cancelled:
                                                promptMsg = getString(R.string.trans_cancelled);
                                                break;

                                            case Success_PaymentConfirmed:
                                                promptMsg = getString(R.string.payment_confirmed);
                                                break;

                                            case PaymentConfirmationPending:
                                                promptMsg = getString(R.string.payment_confirmation_pending);
                                                break;

                                            // Any other status returns at once, skipping both the
                                            // dialog and the redraw.
                                            default:
                                                return null;
                                        }
                                        Shared.showAlertDialog(getContext(), promptMsg, refresFragmentCallBack);
                                        break;

                                    // Vends from these sources share one message. The alert
                                    // carries no callback, so the list is redrawn immediately
                                    // instead.
                                    case BatchVend:
                                    case RnspVend:
                                    case Web:
                                        promptMsg = getString(R.string.incomplete_trans_completed);
                                        Shared.showAlertDialog(getContext(), promptMsg);
                                        refreshRecyclerView(false, "");
                                        break;
                                    // Any other vend source shows nothing and does not redraw.
                                    default:

                                        break;
                                }
                            }
                            break;

                        case TXN_Vend_Request_Completed_No_UtrnCode:
                            promptMsg = getString(R.string.transaction_completed_no_utrn);
                            Shared.showAlertDialog(getContext(), promptMsg, refresFragmentCallBack);
                            break;
                        case TXN_Vend_No_Incomplete_Transaction_Found:
                            promptMsg = getString(R.string.no_incomplete_trans);
                            Shared.showAlertDialog(getContext(), promptMsg, refresFragmentCallBack);
                            break;

                        case TXN_Status_Unknown_In_MSE:
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                            promptMsg = getString(R.string.vend_status_unknown);
                            Shared.showAlertDialog(getContext(), promptMsg, refresFragmentCallBack);
                            break;

                        // Unlisted return codes show the description that Shared maps from the
                        // response's XStatusCode.
                        default:
                            String defaultPromptMsg = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);
                            Shared.showAlertDialog(getContext(), defaultPromptMsg, refresFragmentCallBack);
                            break;
                    }


                } else {
                    refreshRecyclerView(false, "");
                }
            } catch (Exception e) {
                e.printStackTrace();


            }
            return null;
        }
    };

    /**
     * The request failed, so only the local data is redrawn. An empty prompt string with
     * showPrompt false shows nothing.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView(false, "");
        }
    };

    /**
     * Used after GetNewVend reports an incomplete transaction. Unlike the Check button's callback,
     * it ignores the response and only redraws, so no dialog is stacked on the vend flow.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend
            = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    private final Runnable checkIncompleteTransactionFailureCallbackAfterGetNewVend = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView(false, null);
        }
    };

    /**
     * Asks the server for the vend that belongs to a stored payment row. The request takes the
     * merchant ID, gateway, mode, amount and registration date from the row, and the service point
     * and supply type from the default session. With no logged-in user, nothing is sent.
     */
    private void getVendRequestStatus(PaymentTransactionTable paymentTransactionTable) {
        MobileAppVendRequest getVendRequest = new MobileAppVendRequest();
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo()
                    .getDefaultConsumerSession();

            getVendRequest.setMerchantTransId(Long.toString(paymentTransactionTable
                    .getMerchantTransId()));
            getVendRequest.setPaymentGatewayId(paymentTransactionTable.getPaymentGatewayId());
            // The stored payment mode must be an exact TransactionPaymentMode name, or valueOf
            // throws.
            getVendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode
                    .valueOf(paymentTransactionTable.getPaymentMode()));
            getVendRequest.setServicePointNo(consumerSession.servicePointNumber);
            getVendRequest.setSupplyType(ApiEnums.SupplyType
                    .valueOf(consumerSession.supplyType));
            getVendRequest.setVendAmount(paymentTransactionTable.getVendAmount());
            // The stored request date is a string in the pattern yyyyMMddHHmmssSSS. It is
            // converted to a Date here, while getCancelTransactionRequest passes the same string
            // unchanged.
            getVendRequest.setPaymentRegistrationDate(DateUtil.utcStringToDate(paymentTransactionTable.getRequestDate(),
                    "yyyyMMddHHmmssSSS"));
            Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
            // The progress text comes from getContext; requireNonNull throws if the fragment is no
            // longer attached.
            AppController.GetNewVend(getActivity(), getVendRequest, getNewVendSuccessCallback,
                    getNewVendFailureCallback, Objects.requireNonNull(getContext()).getString(R.string.progress_vend_status),
                    false);
        }
    }

    /**
     * Dismisses the progress message first. An incomplete-transaction code starts a quiet recheck.
     * Any other code shows its description, replaced by the vend-generated text on Success, after
     * the returned vend has been stored. The list is redrawn when the dialog callback runs. Null
     * data only dismisses the progress message.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse data) {
            try {
                Shared.dismissProgressMessage(getContext());
                if (data != null) {
                    String promptMessage;
                    if (data.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
                        AppController.CheckIncompleteVendTransaction(getActivity(),
                                checkIncompleteTransactionSuccessCallbackAfterGetNewVend,
                                checkIncompleteTransactionFailureCallbackAfterGetNewVend,
                                false);
                    } else {

                        // getReturnCode is dereferenced here without a null check, so a response
                        // without a return code goes to the catch block and only prints.
                        promptMessage = Shared.getDescriptionByXStatusCode(getContext(), data.getReturnCode().getValue());
                        if (data.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            promptMessage = getString(R.string.vend_generated);
                            insertTokenInfo(data.VendResponse);
                        }
                        Shared.showAlertDialog(getContext(), promptMessage, new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView(false, null);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Stores a vend returned by the server as an Online token under the active registration ID,
     * with that registration's display currency. A null log is ignored, and the list is redrawn
     * only when InsertTokenInfo returns true.
     */
    private void insertTokenInfo(VendingHistoryLog info) {
        if (info != null) {
            long appRegistrationId = AppController.GetActiveAppRegistrationID();
            String currency = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
            if (Shared.InsertTokenInfo(info, appRegistrationId, currency, Enums.TokenSource.Online, null)) {
                refreshRecyclerView(false, null);
            }
        }
    }

    /**
     * A failed vend request is only logged; no dialog is shown and the list is not redrawn.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("getNewVendFailureCallback");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves the row in the static field so a later forced-cancel retry from
     * cancelVendRequestSuccessCallback uses the same row. With forceCancel, a yes/no confirmation
     * runs the request only on yes; otherwise it is sent at once.
     */
    private void cancelTransactionOnServer(PaymentTransactionTable paymentTransactionTable, boolean forceCancel) {
        ConsumerTokenHistoryFragment.paymentTransactionTable = paymentTransactionTable;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callCancelTransaction(paymentTransactionTable, forceCancel);
            }
        };
        if (forceCancel) {
            Shared.showAlertDialog(getContext(), getString(R.string.confirm_force_cancel),
                    getString(R.string.yes),getString(R.string.no),
                    true,false,runnable, null);
        } else {
            runnable.run();
        }
    }

    /**
     * getCancelTransactionRequest returns null when no user is logged in, and then no request is
     * sent and no callback runs.
     */
    private void callCancelTransaction(PaymentTransactionTable paymentTransactionTable, boolean forceCancel) {
        CancelAppVendRequest cancelVendRequest = getCancelTransactionRequest(paymentTransactionTable, forceCancel);
        if (cancelVendRequest != null) {
            AppController.CancelRegisterVendRequest(getActivity(), cancelVendRequest,
                    cancelVendRequestSuccessCallback, cancelVendRequestFailureCallback, false);
        }
    }

    /**
     * Uses the enum return code when present and the raw XStatusCode otherwise. It updates the
     * stored payment record and then either offers a forced cancel or shows the result before
     * redrawing. Null data does nothing.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse data) {
            if (data != null) {
                int returnCode;
                if(data.getReturnCode() != null) {
                    returnCode = data.getReturnCode().getValue();
                } else {
                    returnCode = data.XStatusCode;
                }

                // The stored payment is updated only when the response echoes a merchant ID. The
                // UTRN stays "--NA--" when no vend came back, and the ID string is parsed as a
                // long.
                if (!Shared.isNullOrEmpty(data.MerchantTransId)) {
                    String utrn = "--NA--";
                    if (data.VendResponse != null) {
                        utrn = data.VendResponse.UtrnCode;
                    }
                    long merchantTransId = Long.valueOf(data.MerchantTransId);
                    AppController.UpdatePaymentTransactionHistory(merchantTransId, utrn, returnCode);
                }


                String message = Shared.getDescriptionByXStatusCode(getContext(), returnCode);

                // When the vend is already in process, the confirm question is appended to the
                // description. Yes repeats the cancel with force for the row held in the static
                // field; No only redraws.
                if (returnCode == ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process
                        .getValue()) {
                    message += Constants.LINE_SEPARATOR + getString(R.string.confirm_force_cancel);
                    Shared.showAlertDialog(getContext(), message, getString(R.string.yes), getString(R.string.no),
                            true, false, new Runnable() {
                        @Override
                        public void run() {
                            callCancelTransaction(paymentTransactionTable, true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, null);
                        }
                    });
                } else {
                    Shared.showAlertDialog(getContext(), message, new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, null);
                        }
                    });
                }
            }
            return null;
        }
    };

    /**
     * A failed cancel request does nothing here: no alert is shown and no redraw happens.
     */
    private final Runnable cancelVendRequestFailureCallback = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Builds the cancel request from the payment row and the default session, with the force flag
     * as given. Returns null when no user is logged in.
     */
    private CancelAppVendRequest getCancelTransactionRequest(PaymentTransactionTable paymentTransactionTable, boolean isForceCancel) {
        CancelAppVendRequest request = null;
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo()
                    .getDefaultConsumerSession();

            request = new CancelAppVendRequest();
            request.setMerchantTransId(Long.toString(paymentTransactionTable
                    .getMerchantTransId()));
            // The stored request date string is sent unchanged, unlike getVendRequestStatus, which
            // parses it.
            request.setPaymentRegistrationDate(paymentTransactionTable
                    .getRequestDate());
            request.setServicePointNo(consumerSession.servicePointNumber);
            request.setSupplyType(ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            request.setForceCancel(isForceCancel);
            request.setAppRegistrationID(consumerSession.appRegistrationId);
            request.setPhoneNo(consumerSession.phoneNo);
        }
        return request;
    }

    /**
     * Treats the outcome as a success, so any prompt shown through this overload uses the success
     * style.
     */
    private void refreshRecyclerView(boolean showPrompt, String promptMessage) {
        refreshRecyclerView(showPrompt, promptMessage, true);
    }

    /**
     * Rebuilds the whole list from the database each time, with pending payment rows first and
     * tokens after them, and sets the empty view, banner and send-all button to match. It also
     * shows the outcome prompt when showPrompt asks for one.
     */
    private void refreshRecyclerView(boolean showPrompt, String promptMessage, boolean isSuccess) {
        List<PaymentTransactionTable> pendingPayments = null;
        // Payment rows are considered only when the app menu includes VendingOnMobileApp. A
        // flagged incomplete transaction shows the banner with the Check button instead of loading
        // the payment rows.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu() != null
                && BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(
                Enums.AppMenu.VendingOnMobileApp)) {
            if(!AppController.IsIncompleteTransactionAvailable()){
                relativeIncompleteView.setVisibility(View.GONE);
                relativeIncompleteView.setVisibility(View.GONE);
                // Pending payments are loaded only when no incomplete transaction is flagged; in
                // the other branches they stay null and only tokens are listed.
                pendingPayments = AppController.GetIncompletePaymentTransactionHistory();
            }
            else{
                relativeIncompleteView.setVisibility(View.VISIBLE);
            }
        } else {
            relativeIncompleteView.setVisibility(View.GONE);
        }

        List<TokenInfoTable> tokenInfoTables;
        // Uses the tokens for the session's meter when a meter number is known, and all consumer
        // tokens otherwise.
        if (consumerSession != null && !Shared.isNullOrEmpty(consumerSession.meterNo)) {
            tokenInfoTables = AppController.GetConsumerTokenListByMeterNumber(consumerSession.meterNo);
        }
        else {
            tokenInfoTables = AppController.GetConsumerTokenList();
        }

        List<ConsumerTokenHistoryDTO> recentTokens = null;
        ConsumerTokenHistoryDTO consumerTokenHistoryDTO;

        // Payment rows are added before the token rows, so they appear at the top of the list.
        if (pendingPayments != null && pendingPayments.size() > 0) {
            recentTokens = new ArrayList<>();
            for (PaymentTransactionTable tableInfo : pendingPayments) {
                consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();
                consumerTokenHistoryDTO.isPendingPaymentRecord = true;
                consumerTokenHistoryDTO.paymentTransactionTable = tableInfo;
                recentTokens.add(consumerTokenHistoryDTO);
            }
        }

        if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
            // Send-all is offered only when tokens exist and the default session's meter protocol
            // is neither Gen1Meter nor Gen2Meter.
            if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol != ApiEnums.MeterProtocol.Gen2Meter
                    && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol != ApiEnums.MeterProtocol.Gen1Meter) {
                btnSendAllTokens.setVisibility(View.VISIBLE);
            } else {
                btnSendAllTokens.setVisibility(View.GONE);
            }

            if (recentTokens == null) {
                recentTokens = new ArrayList<>();
            }
            for (TokenInfoTable tableInfo : tokenInfoTables) {
                consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();
                consumerTokenHistoryDTO.isPendingPaymentRecord = false;
                consumerTokenHistoryDTO.tokenInfoTable = tableInfo;
                recentTokens.add(consumerTokenHistoryDTO);
            }
        } else {
            btnSendAllTokens.setVisibility(View.GONE);
        }

        // A new adapter is built on every redraw. It takes the session's currencies and date
        // format; with no session, the currencies are null and a fixed date pattern is used.
        if (recentTokens != null && recentTokens.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.VISIBLE);
            ConsumerTokenHistoryAdapter consumerTokenHistoryAdapter;
            String vendUtrnCurr = consumerSession == null ? null : consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
            String meterBalCurr = consumerSession == null ? null : consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance);
            String defaultCurr = consumerSession == null ? null : consumerSession.getCurrencyFor(Enums.AmountType.Default);
            String dateFormat = consumerSession == null ? "dd MMM yyyy hh:mm:ss a" : consumerSession.supplierDateTimeFormat;
            consumerTokenHistoryAdapter = new ConsumerTokenHistoryAdapter(getContext(), recentTokens, dateFormat,
                    vendUtrnCurr, defaultCurr, meterBalCurr);
            consumerTokenHistoryAdapter.setListener(new ConsumerTokenHistoryAdapter.OnButtonClickListener() {
                @Override
                public void onRefreshButtonClick(PaymentTransactionTable table) {
                    // Asks the server for the vend that belongs to this payment row;
                    // getNewVendSuccessCallback handles the answer.
                    getVendRequestStatus(table);
                }

                @Override
                public void onItemDelete(long merchantTransactionId) {
                    try {
                        // Deletes the stored payment by merchant ID. Only a successful delete
                        // redraws, after its dialog.
                        if (AppController.DeletePaymentHistoryByMerchantTransId(merchantTransactionId)) {
                            Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView(false, null);
                                }
                            });
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
                    try {
                        // The one-token queue is set up before the gas check, so a blocked send
                        // still replaces any earlier queue.
                        prepareForSingleTokenSend(tokenInfoTable);
                        // For gas, if a last meter reading exists and Common.getNextReadingTime
                        // returns a pair, the send is refused with a message built from the pair's
                        // string resource, its time in HH:mm:ss and the hours text. Otherwise the
                        // token is sent.
                        if(ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                            FavSessionResponse favSessionResponse = AppController.GetLastMeterReading(consumerSession.appRegistrationId);
                            if (favSessionResponse != null) {
                                Pair<Date, Integer> pair = Common.getNextReadingTime(favSessionResponse.LastUpdatedOn, consumerSession.appRegistrationId);
                                if (pair != null) {
                                    Shared.showAlertDialog(getContext(), getString(pair.second) + new SimpleDateFormat("HH:mm:ss").format(pair.first) + getString(R.string.text_hours));
                                } else {
                                    sendAllPendingTokens(false, null, true);
                                }
                            } else {
                                sendAllPendingTokens(false, null, true);
                            }
                        } else {
                            sendAllPendingTokens(false, null, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelButtonClick(final PaymentTransactionTable paymentTransactionTable, boolean forceCancel) {
                    cancelTransactionOnServer(paymentTransactionTable, forceCancel);
                }
            });
            vendHistoryRecyclerView.setAdapter(consumerTokenHistoryAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
            btnSendAllTokens.setVisibility(View.GONE);
        }

        // The prompt appears only when showPrompt is set and the message is non-empty. The success
        // style is used when the message contains the Transaction_Successful name or isSuccess is
        // true. For example, isSuccess false with "X [2]" shows an error.
        if (showPrompt && promptMessage != null && !promptMessage.isEmpty()) {
            // Each shown prompt also syncs token acceptance with the server for the session's
            // registration and phone number.
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            if (promptMessage.contains(TokenTransferBitMask.Transaction_Successful.toString())
                    || isSuccess) {
                Shared.displaySuccessPrompt(getContext(), promptMessage);
            } else {
                Shared.displayErrorPrompt(getContext(), promptMessage);
            }
        }
    }


    /**
     * The counter is set to -1 so the next sendAllPendingTokens call sends index 0. As the only
     * item, that token is both first, which opens a new connection, and last, which disconnects
     * afterwards.
     */
    private void prepareForSingleTokenSend(TokenInfoTable tokenInfoTable) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(tokenInfoTable);
    }

    /**
     * This method is the exit method for the recursive call
     * 1. At end of every iteration, we try to decide if any more tokens are left to be sent to the meter
     * 2. Call refresh to let the fragment know only at the end of sending all tokens
     */
    private boolean sendAllPendingTokens(boolean showPrompt, String promptMessage, boolean isSuccessTransaction) {
        // The counter is incremented before anything else. The method returns true when there is
        // nothing more to send (finished, stopped or empty queue) and false when a send was
        // started. For two tokens: call one sends index 0 as first, call two sends index 1 and
        // disconnects, and call three redraws and returns true.
        pendingTokenListCounter++;
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            // Ending the run redraws with the last token's status, so the outcome prompt appears
            // once, at the end.
            if (stopSendingTokens || pendingTokenList.size() <= pendingTokenListCounter) {
                refreshRecyclerView(showPrompt, promptMessage, isSuccessTransaction);
                return true;
            }

            Timber.v("Initial pending token size : " + pendingTokenList.size());

            Timber.v("Sending token counter : " + pendingTokenListCounter);
            tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
            // Between sends, the previous token's status is shown as a toast; the first call
            // passes null and shows nothing.
            if (!Shared.isNullOrEmpty(promptMessage)) {
                Shared.showToastMsg(getContext(), promptMessage);
            }

            boolean disconnectBleAfterSendToken = false;
            // Only the last index asks the transport to disconnect after sending, so earlier
            // tokens keep the connection open for the next one.
            if (pendingTokenListCounter == pendingTokenList.size() - 1) {
                disconnectBleAfterSendToken = true;
            }
            Timber.v("sendAllPendingTokens : disconnectBleAfterSendToken :" + disconnectBleAfterSendToken);
            // Counter zero marks the first token, which on the BLE path starts a scan and new
            // connection instead of reusing bleCommunicationHelper.
            sendToken(tokenInfoTable, (pendingTokenListCounter == 0), disconnectBleAfterSendToken);
        } else {
            // A null or empty queue shows the no-records alert and returns true; the counter has
            // still been incremented.
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            return true;
        }
        return false;
    }

    /**
     * Sends one token over the transport set in AppController. Bluetooth connects to the last
     * connected meter's MAC, and tokenTransferCallback reports the result. BLE, only for
     * registered and secondary consumers, scans and connects for the first token and reuses the
     * connection afterwards. Nothing happens without a session.
     */
    private void sendToken(TokenInfoTable tokenInfoTable, boolean isFirstToken, boolean disconnectBleAfterSendToken) {

        try {
            if (consumerSession != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {

                    Shared.dismissProgressMessage(getContext());
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    // The Bluetooth path needs a stored meter with a non-empty MAC; otherwise the
                    // progress message is dismissed and the connect-device dialog is shown.
                    if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        // The token is copied into a reissue record, which makeConnection sends
                        // with the Reissue task type.
                        ReissueTokenInfoTable reissueTokenInfoTable = new ReissueTokenInfoTable();
                        rechargeInfoTable = new RechargeInfoTable();
                        reissueTokenInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        reissueTokenInfoTable.setAmount(tokenInfoTable.getAmount());
                        reissueTokenInfoTable.setMeterSerialNo(tokenInfoTable.getMeterSerialNo());
                        reissueTokenInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        reissueTokenInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        reissueTokenInfoTable.setDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        reissueTokenInfoTable.setReissuedToken(tokenInfoTable.getTokenString());
                        reissueTokenInfoTable.setSupplyType(tokenInfoTable.getSupplyType());
                        reissueTokenInfoTable.setServicePointNo(tokenInfoTable.getServicePointNumber());
                        if (bleCommunicationHelper == null) {
                            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        }
                        // The helper gets a new progress dialog that cannot be cancelled, so the
                        // user cannot dismiss it while the transfer runs.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, reissueTokenInfoTable, meterConnectionInfoTable.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Reissue.ordinal(), getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()), tokenTransferCallback, disconnectBleAfterSendToken, isFirstToken);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                    if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                        // Stored in the static field because submitToken, which may run later from
                        // bleConnectionCallback, reads the token from there.
                        ConsumerTokenHistoryFragment.tokenInfoTable = tokenInfoTable;
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());

                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                        // Only the first token scans, through BLEInitializer with bleScanCallback.
                        // Later tokens call submitToken directly with the helper kept from the
                        // previous send and isConnected false.
                        if (isFirstToken) {
                            bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                            bleInitializer.init();
                        } else {
                            submitToken(bleCommunicationHelper, disconnectBleAfterSendToken, false);
                        }


                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged; the queue does not advance and the list is not
            // redrawn.
            Timber.e(e);
        }
    }

    /**
     * Handles results from the classic Bluetooth path. Continue results toast the message and send
     * the next queued token. Final results show the message as a success or error prompt, or, when
     * there is no message, dismiss the progress and redraw. A null DTO is ignored.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback specificDTO) {
            if (specificDTO != null) {
                try {
                    if (specificDTO.isContinue) {

                        if (!Shared.isNullOrEmpty(specificDTO.message)) {
                            Shared.showToastMsg(getContext(), specificDTO.message);
                        }
                        // The success flag passed on is the inverse of isErrorMessage, and
                        // refreshRecyclerView uses it to choose the prompt style once the queue
                        // ends.
                        sendAllPendingTokens(true, specificDTO.message, !specificDTO.isErrorMessage);
                    } else {
                        if (!Shared.isNullOrEmpty(specificDTO.message)) {
                            if (!specificDTO.isErrorMessage) {
                                Shared.displaySuccessPrompt(getContext(), specificDTO.message);
                            } else {
                                Shared.displayErrorPrompt(getContext(), specificDTO.message);
                            }
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            refreshRecyclerView(false, null);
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
     * Configures the helper for the token's transaction number and keeps the returned helper in
     * bleCommunicationHelper for later tokens. It then sends the token string with the isIHD value
     * from the last scan response. A null helper shows the comms error.
     */
    private void submitToken(final CommunicationHelper communicationHelper, final boolean disconnectBleAfterSendToken, boolean
            isConnected) {
        if (communicationHelper != null) {
            bleCommunicationHelper = communicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber(), communicationHelper, disconnectBleAfterSendToken, isConnected);
            bleCommunicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    Timber.v("ICommunicationCallback->onSuccess");
                    String bleTokenTransmitStatus = "";
                    boolean isSuccessTransaction = true;
                    StringBuilder tokenTransmitStatus = new StringBuilder();
                    // The sent time is set before the response is examined, and set again below
                    // once the response has been parsed.
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    if (responseObject != null) {
                        MultipleTokenSendStatusDTO multiSendTokenStatusDTO;
                        // For gas, the raw response is converted by Common and the new account
                        // balance is taken from it. For other supply types, the response is used
                        // directly as a MultipleTokenSendStatusDTO.
                        if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                            multiSendTokenStatusDTO = Common.createMultiSendTokenStatusDTO(responseObject,
                                    consumerSession.appRegistrationId, consumerSession.meterNo);
                            if (multiSendTokenStatusDTO != null) {
                                if (multiSendTokenStatusDTO.SendTokenStatus != null) {
                                    bleTokenTransmitStatus = multiSendTokenStatusDTO.SendTokenStatus
                                            .NewAccountBalance;
                                }
                            }
                        } else {
                            multiSendTokenStatusDTO = ((MultipleTokenSendStatusDTO) responseObject);
                        }
                        IHDMasterMeterData ihdMasterMeterData = multiSendTokenStatusDTO != null ? multiSendTokenStatusDTO.IHDData : null;
                        // When the response carries IHD data, the value returned by saveIHDData
                        // replaces the balance string used in the status text.
                        if (ihdMasterMeterData != null) {
                            bleTokenTransmitStatus = Shared.saveIHDData(ihdMasterMeterData,
                                    consumerSession.appRegistrationId, consumerSession.appUserType,
                                    0L, consumerSession.meterNo);
                        }

                        rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                        // Sets the status for each case. All tokens attempted with
                        // Transaction_Successful gives Accepted. Otherwise, pending sequence 1
                        // gives Rejected. Any other sequence gives Partially_Accepted with " [n]"
                        // appended, except that when every token was attempted and AllowNextToken
                        // passes, the status is Accepted. An empty description list gives Pending.
                        if (multiSendTokenStatusDTO != null && multiSendTokenStatusDTO.SendTokenStatus != null) {
                            if (multiSendTokenStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                rechargeInfoTable
                                        .setBLETokenTransStatusCode(multiSendTokenStatusDTO.SendTokenStatus.TokenTransactionStatusCode
                                                .getValue());
                            }
                            if (multiSendTokenStatusDTO.SendTokenStatus.StatusDescriptionList != null
                                    && multiSendTokenStatusDTO.SendTokenStatus.StatusDescriptionList
                                    .size() > 0) {
                                // Every bit mask name is appended to the status text. When several
                                // masks map to a rejection reason, the last one mapped is the code
                                // stored.
                                for (TokenTransferBitMask bitMask : multiSendTokenStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    tokenTransmitStatus.append(bitMask.toString());
                                    ApiEnums.UtrnRejectionReason utrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                    if (utrnRejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(utrnRejectionReason.getValue());
                                    }
                                }

                                if (multiSendTokenStatusDTO.AreAllTokensAttempted) {
                                    if (multiSendTokenStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);

                                        rechargeInfoTable.setStatus(tokenTransmitStatus.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        try {
                                            // The session is read again here so the meter-balance
                                            // currency comes from the current default session.
                                            consumerSession = BaseSessionActivity.getLoggedInUserInfo()
                                                    .getDefaultConsumerSession();
                                            if (!Shared.isNullOrEmpty(bleTokenTransmitStatus)) {
                                                rechargeInfoTable.setUpdatedAccountBalance(bleTokenTransmitStatus);
                                                // The status text becomes the bit mask names, a line
                                                // separator, the updated-balance label, the currency
                                                // and the display value of the balance.
                                                tokenTransmitStatus.append(Constants.LINE_SEPARATOR);
                                                tokenTransmitStatus.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                tokenTransmitStatus.append(consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance));
                                                tokenTransmitStatus.append(" ");
                                                tokenTransmitStatus.append(Utils.getValueForDisplay(bleTokenTransmitStatus));
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                        // A successful token makes earlier failed tokens in this
                                        // queue eligible for single send, using this token's
                                        // transaction number as the limit.
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                    } else {
                                        isSuccessTransaction = false;

                                        if (multiSendTokenStatusDTO.CurrentPendingTokenSequence == 1) {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        } else {
                                            boolean isNextTokenAllowed = Shared.AllowNextToken(multiSendTokenStatusDTO.SendTokenStatus);
                                            if (!isNextTokenAllowed) {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                                // The pending sequence is appended in brackets; for
                                                // example, sequence 3 adds " [3]" to the status
                                                // text.
                                                tokenTransmitStatus
                                                        .append(MessageFormat.format(" [{0}]", multiSendTokenStatusDTO.CurrentPendingTokenSequence));
                                            } else {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                            }
                                        }
                                        rechargeInfoTable.setStatus(tokenTransmitStatus.toString());
                                    }
                                } else {
                                    if (multiSendTokenStatusDTO.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        tokenTransmitStatus
                                                .append(MessageFormat.format(" [{0}]", multiSendTokenStatusDTO.CurrentPendingTokenSequence));
                                    }
                                    isSuccessTransaction = false;
                                    rechargeInfoTable.setStatus(tokenTransmitStatus.toString());
                                }
                            } else {
                                // With no description list, the status text is the error message
                                // from the meter or the generic comms error, followed by the
                                // pending sequence in brackets.
                                if (!Shared.isNullOrEmpty(multiSendTokenStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    tokenTransmitStatus.append(multiSendTokenStatusDTO.SendTokenStatus.ErrorMessage);
                                    tokenTransmitStatus
                                            .append(MessageFormat.format(" [{0}]", multiSendTokenStatusDTO.CurrentPendingTokenSequence));
                                } else {
                                    tokenTransmitStatus.append(getString(R.string.comms_error));
                                    tokenTransmitStatus
                                            .append(MessageFormat.format(" [{0}]", multiSendTokenStatusDTO.CurrentPendingTokenSequence));
                                }

                                isSuccessTransaction = false;
                                rechargeInfoTable.setStatus(tokenTransmitStatus.toString());
                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            }
                            // The background task runs only when a send status was returned, not
                            // for the comms-error branch below.
                            new ConsumerBackgroundTask().execute();
                        } else {
                            // With no send status at all, the comms error is recorded, with the
                            // sequence in brackets only when a DTO exists.
                            tokenTransmitStatus.append(getString(R.string.comms_error));
                            if (multiSendTokenStatusDTO != null) {
                                tokenTransmitStatus
                                        .append(MessageFormat.format(" [{0}]", multiSendTokenStatusDTO.CurrentPendingTokenSequence));
                            }
                            isSuccessTransaction = false;
                            rechargeInfoTable.setStatus(tokenTransmitStatus.toString());
                        }

                        Timber.v("Token transfer status : %s", tokenTransmitStatus.toString());
                        // The result is saved before the queue advances, so each token's record is
                        // stored even if a later send fails.
                        AppController.UpdateRechargeInfo(rechargeInfoTable);
                        // True means the queue is done: the list is redrawn again and the BLE
                        // connection closed. False means the next token has already been started
                        // on the same connection. A null responseObject skips all of this, so
                        // nothing is recorded and the queue stops.
                        if (sendAllPendingTokens(true, tokenTransmitStatus.toString(), isSuccessTransaction)) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            refreshRecyclerView(false, null);

                            communicationHelper.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }
                    }
                }

                // A transport error redraws the list and shows the mapped message. The queue does
                // not advance, so later tokens in the run are not sent.
                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                    refreshRecyclerView(false, null);
                    String errMsg = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                    Shared.showAlertDialog(getContext(), errMsg);
                }

                // Transport log lines are written to the log and also shown as the progress
                // message.
                @Override
                public void log(String message) {
                    Timber.v(message);
                    Shared.showProgressMessage(getContext(), message);
                }
            }, isIHD);
        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }

    }

    /**
     * Receives connection events from Common.GetBleConnection. Notifications show progress or an
     * alert and then redraw on the UI thread. A connected helper triggers the send of the current
     * token.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String notifyMessage, boolean displayProgress, boolean canCancel) {
            if (!Shared.isNullOrEmpty(notifyMessage)) {
                if (displayProgress) {
                    Shared.showProgressMessage(getContext(), notifyMessage, canCancel);
                } else {
                    Shared.showAlertDialog(getContext(), notifyMessage);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecyclerView(false, null);
                    }
                });
            }
        }

        @Override
        public void OnResponseReceived(Object data) {
            if (data != null) {
                // The disconnect flag is recomputed from the counter because the connection
                // arrives asynchronously. It is true only when the current token is the last in
                // the queue.
                boolean disconnectBleAfterSendToken = (pendingTokenListCounter == pendingTokenList.size() - 1);
                // isConnected is true here, since this helper comes straight from a new
                // connection.
                submitToken((CommunicationHelper) data, disconnectBleAfterSendToken, true);
            }
        }
    };

    /**
     * Receives scan events from BLEInitializer. Progress notifications get a cancel button only
     * when canCancel is set, and pressing it dismisses the progress message and forces the scan to
     * stop.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String notifyMessage, boolean displayProgress, boolean canCancel) {
            if (!Shared.isNullOrEmpty(notifyMessage)) {
                if (displayProgress) {
                    String cancelText = null;
                    if (canCancel) {
                        cancelText = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(), notifyMessage, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), notifyMessage);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object data) {
            try {
                // The result must be a BLEScanResponse. Its isIHD value is kept for submitToken,
                // and the connection uses the session's request ID, encrypted BLE key and
                // Bluetooth protocol.
                BLEScanResponse bleScanResponse = (BLEScanResponse) data;
                isIHD = bleScanResponse.isIHD;
                Common.GetBleConnection(bleScanResponse.device,
                        getContext(),
                        consumerSession.appRequestId,
                        consumerSession.encryptedBleKey,
                        consumerSession.bluetoothProtocol, getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Set from each scan response and passed to SendToken. Later tokens in the same run, which
     * skip scanning, reuse the value from the first scan.
     */
    private boolean isIHD = false;

    /**
     * Makes earlier failed tokens in the current queue eligible for single send. A token qualifies
     * when its transaction number is lower than lastTransactionNo, it is Rejected or
     * Partially_Accepted, it is not already marked, and its reject code is Authentication_Failure
     * or allowed by Shared. For example, with 101 rejected for Authentication_Failure and 102
     * accepted, 101 is marked.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long lastTransactionNo) {
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : pendingTokenList) {
                if (tokenInfoTable.getTransactionNumber() < lastTransactionNo
                        && !allowForceSendTokenList.contains(tokenInfoTable.getTransactionNumber())
                        && (tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())) {

                    if (tokenInfoTable.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
                            || Shared.IsRejectedTokenAllowedForReEnable(tokenInfoTable.getApiRejectCode())) {
                        tokenInfoTable.setAllowSingleSend(true);
                        Timber.v("Marking txn id %s as allow force send", tokenInfoTable.getTransactionNumber());
                        AppController.UpdateTokenInfo(tokenInfoTable);
                        // Remembered so a later accepted token in the same run does not update
                        // this token again.
                        allowForceSendTokenList.add(tokenInfoTable.getTransactionNumber());
                    }
                }
            }
        }
    }


    /**
     * Styles the buttons and refresh views for Electricity or Gas; any other supply type keeps the
     * layout defaults. requireNonNull throws if the fragment is not attached, which holds when it
     * is called from onCreateView.
     */
    private void setColor() {
        switch (mSupplyType) {
            case Electricity:

                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
                break;

            case Gas:

                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
                break;

            default:
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the message passed to onButtonPressed.
         */
        void onFragmentInteraction(String parameter1);
    }
}
