/*
 * Lets a consumer collect prepaid meter tokens into a pending list and send them to the meter, and
 * also start an online token purchase. Tokens come from typed text, QR scans (including multi-part
 * codes), stored push notifications, SMS and the server's vend history, and all are stored through
 * AppController before the list is reloaded from the database. Sending is a queue:
 * pendingTokenList and pendingTokenListCounter pick the next token, sendToken opens a classic
 * Bluetooth or BLE channel, and each result callback calls sendAllPendingTokens again until the
 * queue is used up. onCreate must run before onCreateView, because it loads consumerAppDTO and the
 * theme colours that displayOptions and the listeners rely on.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerEnterTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Enums.AppMenu;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.services.ConsumerBackgroundTask;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.MeterProtocol;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.UtrnRejectionReason;
import com.telrarex.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.telrarex.liberty.online.common.Enums.TokenSource.SMS;

/**
 * Consumer Token Redemption and Recharge fragment for connected / registered account
 */

public class ConsumerEnterTokenFragment extends Fragment {

    /**
     * Points to the most recently created instance; onCreate sets it, getInstance returns it, and
     * each new list adapter receives it so it can call back into this fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConsumerEnterTokenFragment consumerEnterTokenFragment;
    /**
     * The token currently being sent. sendAllPendingTokens and the BLE branch of sendToken set it,
     * and submitToken and its success callback read its transaction number and token string, so it
     * must be assigned before any submitToken call. Being static, it is shared by every instance.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * The record for the token in flight. sendToken builds a new one for each token, the success
     * callback in submitToken fills in the outcome (status, reject code, balance, sent time) and
     * then saves it through UpdateRechargeInfo.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * The purchase amount chosen through the pay button or a quick-recharge button;
     * showPaymentOptions passes it to the payment fragment under the key RECHARGE_AMOUNT.
     */
    private static String rechargeAmount;

    private ImageView ivEnterTokenExpandableToggle, ivBuyTokenExpandableToggle, ivVendLimitInfo;
    private ImageView reissueImageButton;
    private RelativeLayout rlBuyToken, rlEnterTokenHeader, rlEnterTokenBody, rlBuyTokenHeader, rlBuyTokenBody, cardViewPendingTransaction;

    private TextView label_currency, linkViewPendingTransaction;
    private EditText textAmount;
    private Button payButton;
    private Button quickRecharge1Button, quickRecharge2Button, quickRecharge3Button, quickRecharge4Button, quickRecharge5Button, quickRecharge6Button;
    private OnFragmentInteractionListener mListener;
    /**
     * Becomes true only when the SMS permission result (request code 0) is granted, and
     * backboneFunc reads SMS tokens only while it is true.
     */
    private boolean permissionGranted = false;
    private final List<String> sms = new ArrayList<>();
    private final List<String> smsDate = new ArrayList<>();
    /**
     * Callback given to the classic Bluetooth helper for each token. isContinue means the token
     * was handled and the queue may advance. Otherwise, a message is shown as an error or success
     * prompt according to isErrorMessage, and with no message the list is just reloaded. A null
     * result is ignored.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback freedomTiParser) {
            if (freedomTiParser != null) {
                try {
                    if (freedomTiParser.isContinue) {
                        if (!Shared.isNullOrEmpty(freedomTiParser.message))
                            Shared.showToastMsg(getContext(), freedomTiParser.message);
                        // The queue counter advances inside sendAllPendingTokens, so this call
                        // sends the next token on a new connection, or returns true when none are
                        // left.
                        sendAllPendingTokens(freedomTiParser.message);
                    } else {
                        if (!Shared.isNullOrEmpty(freedomTiParser.message)) {
                            if (freedomTiParser.isErrorMessage)
                                Shared.displayErrorPrompt(getContext(), freedomTiParser.message);
                            else Shared.displaySuccessPrompt(getContext(), freedomTiParser.message);
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            // showMsg is false, so this only reloads the list from the database;
                            // the status argument has an effect only when a message is shown.
                            refreshRecyclerView(false, false, null, !freedomTiParser.isErrorMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    private RecyclerView tokenListRecyclerView;
    private ImageButton qrCodeScanImageButton, deleteAllImageButton;
    private TextView headerText;
    private Button btnSendAllTokens;
    private Button addButton;
    private SumoEditText manualVendEditText;
    /**
     * The stored token that matches a token just parsed or scanned. parseQRScanResult and
     * processParsedToken assign it right before calling processExistingToken, which reads it
     * instead of taking a parameter.
     */
    private TokenInfoTable pendingToken;
    /**
     * The rows the RecyclerView shows. refreshRecyclerView reloads it from the database, and
     * deletePendingTokens and removeSentTokens work on it.
     */
    private List<TokenInfoTable> tokenInfoTableList;
    /**
     * The send queue. It holds either the full send-all list loaded by the send-all button or the
     * single token set up by prepareForSingleTokenSend.
     */
    private List<TokenInfoTable> pendingTokenList;
    private ConsumerEnterTokenRecyclerViewAdapter adapter;
    /**
     * The BLE helper returned by InitConfiguration in submitToken. sendToken reuses it for every
     * token after the first, so later tokens go over the open connection without a new scan.
     */
    private CommunicationHelper bleCommContextHandler;
    /**
     * Replaced as a whole by getVendsFromNotificationTable; backboneFunc then parses the message
     * of each entry as a token.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    /**
     * The two expand flags work as a pair: opening one section through its toggle method always
     * collapses the other, so at most one body is visible.
     */
    private boolean isEnterTokenExpanded = false;
    private boolean isBuyTokenExpanded = false;
    /**
     * Theme colour for the supply type, set in onCreate. It stays 0 for non-consumer users, and
     * displayOptions then leaves the layout colours as they are.
     */
    private int colorId = 0;
    private int colorIdLight = 0;
    /**
     * Rounded button background for the supply type. It stays null when onCreate picks no theme,
     * and the send-all button then keeps its layout background.
     */
    private Drawable btnDrawable = null;
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Electricity until onCreate reads the session's supply type; it chooses the colours and the
     * reissue icon.
     */
    private SupplyType mSupplyType = SupplyType.Electricity;
    /**
     * Transaction numbers already flagged by markPreviouslyFailedTokensAsAllowForceSend, so the
     * same token is not updated twice while this fragment lives.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Index of the token in flight within pendingTokenList. It starts at -1 because
     * sendAllPendingTokens increments before reading: for a three-token queue the calls see 0, 1
     * and 2, and the fourth call sees 3 and reports the queue finished.
     */
    private int pendingTokenListCounter = -1;
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    /**
     * Created only for the first BLE token of a queue; it is kept so the Cancel button of the scan
     * progress can stop the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Set from the BLE scan response and passed to SendToken, so the send uses the device kind the
     * scan found.
     */
    private boolean isIHD = false;

    /**
     * Helper function to read tokens from SMS and notifications and display appropriate action
     *
     * @param request_type True to refresh the token list once done
     */

    private void SMSReadOperation(final boolean request_type) {
        try {
            // A Handler built without a looper binds to the calling thread; this is reached from
            // the main thread through SMSReadOperationWrapper. backboneFunc itself shows the
            // progress dialog and moves the reading to a worker thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        backboneFunc(request_type);
                    } catch (Exception exception) {
                        Shared.dismissProgressMessage(getContext());
                        exception.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception exception) {
            Shared.dismissProgressMessage(getContext());
            exception.printStackTrace();
        }
    }

    /**
     * Called from onViewCreated. After 500 ms it calls SMSReadOperation(true), which waits 100 ms
     * more, so reading starts about 600 ms after the view exists and finishes with a list refresh.
     */
    private void SMSReadOperationWrapper() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSReadOperation(true);
                } catch (Exception exception) {
                    Shared.dismissProgressMessage(getContext());
                    exception.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Used after SMS permission is granted. It passes false, so the thread does no final refresh
     * of its own, and the list is reloaded only through the vend-history callbacks or the offline
     * branch of getVendHistory.
     */
    private void backboneFunc() {
        backboneFunc(false);
    }

    /**
     * Shows progress, then works on a worker thread in a fixed order. It reads SMS tokens (only
     * once SMS permission was granted), then tokens from stored push notifications, then vend
     * history. sms and smsDate are parallel lists: the date for sms.get(i) is smsDate.get(i), so
     * smsDate must be at least as long as sms. Each manualEntry posts its work to the main thread and returns
     * at once, so the one-second sleep is the only wait before the list refresh. Entries still
     * being parsed at that point may be missing from that refresh.
     */
    private void backboneFunc(boolean request_type) {
        Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Half a second on the worker thread before reading starts; the UI thread
                    // stays free meanwhile.
                    Thread.sleep(500);
                    if (permissionGranted) {
                        for (int i = 0; i < sms.size(); i++) {
                            try {
                                manualEntry(sms.get(i), Enums.TokenSource.SMS, smsDate.get(i));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                    // Runs on the worker thread and replaces the list field with stored
                    // notifications of the vend types.
                    getVendsFromNotificationTable();
                    for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                        try {
                            // The notification time becomes a 12-hour text with an AM/PM marker
                            // and is stored as the token's receive time.
                            String timestamp = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                            manualEntry(vendFromNotificationTableList.get(i).getMessage(), Enums.TokenSource.PushNotification, timestamp);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    // showError true: if the device is offline, the list is reloaded on the UI
                    // thread with no alert. If online, the server callbacks do the reload.
                    getVendHistory(true);
                    Thread.sleep(1000);
                    // Only the path from onViewCreated asks for this extra refresh, which shows
                    // and then dismisses the fetch progress.
                    if (request_type) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView(true, false, null, true);
                            }
                        });
                    }
                } catch (Exception exception) {
                    // The progress dialog is dismissed only on failure here; on success it is
                    // closed by whichever later refresh passes showDialog true.
                    exception.printStackTrace();
                    Shared.dismissProgressMessage(getContext());
                }
            }
        }).start();
    }

    /**
     * Flags every visible token as deleted instead of removing it, so a later scan or entry of the
     * same token can offer to re-enable it. With an empty list nothing is refreshed.
     */
    private void deletePendingTokens() {
        if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : tokenInfoTableList) {
                tokenInfoTable.setMarkedToBeDeleted(true);
                AppController.UpdateTokenInfo(tokenInfoTable);
            }
            refreshRecyclerView(false, false, null, true);
        }
    }

    /**
     * Does nothing, not even colouring, unless a user is logged in and onCreate loaded
     * consumerAppDTO. The buy section appears only with the VendingOnMobileApp menu and the
     * reissue button only with ReissueVendTokenConsumerApp. A null or empty menu list leaves both
     * at their layout visibility.
     */
    private void displayOptions() {
        AppUserDTO loginUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (loginUserInfo != null && consumerAppDTO != null) {
            List<AppMenu> appMenus = loginUserInfo.getAppMenu();
            if (appMenus != null && appMenus.size() > 0) {
                if (appMenus.contains(AppMenu.VendingOnMobileApp)) {
                    rlBuyToken.setVisibility(View.VISIBLE);
                    if (consumerAppDTO != null && consumerAppDTO.appVendAmountInfoDTO != null) {
                        // The info icon appears only when vend amount limits exist; tapping it
                        // shows their range.
                        ivVendLimitInfo.setVisibility(View.VISIBLE);
                        ivVendLimitInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Shared.displayNumericRangeInfoPrompt(getContext(), consumerAppDTO.appVendAmountInfoDTO);
                            }
                        });
                    } else {
                        ivVendLimitInfo.setVisibility(View.GONE);
                    }
                    // The currency uses the VendUtrn amount type, the same one
                    // setQuickRechargeOptions puts on the quick-recharge buttons.
                    label_currency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    setQuickRechargeOptions();
                    setQuickRechargeListeners();
                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only emptiness is checked here; the text is passed on as typed, and
                            // the network is checked again inside showPaymentOptions.
                            if (!textAmount.getText().toString().isEmpty()) {
                                textAmount.setError(null);
                                rechargeAmount = textAmount.getText().toString();
                                if (Utils.isNetworkAvailable(getContext())) {
                                    showPaymentOptions();
                                } else
                                    Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                            } else
                                textAmount.setError(getString(R.string.emptyAmount));
                        }
                    });
                    linkViewPendingTransaction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // valueOf throws for a supply type string that is null or not an
                                // enum name; the catch only logs it, so the tap does nothing.
                                Shared.RedirectToTokenHistoryFragment(getActivity(), SupplyType.valueOf(consumerAppDTO.supplyType));
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    });
                    // The pending-transaction card is null-checked before each use and shows only
                    // when an online payment for this registration is still pending.
                    if (AppController.IsPendingOnlineTransactionForSpecificSession(consumerAppDTO.appRegistrationId)) {
                        if (cardViewPendingTransaction != null)
                            cardViewPendingTransaction.setVisibility(View.VISIBLE);
                    } else {
                        if (cardViewPendingTransaction != null)
                            cardViewPendingTransaction.setVisibility(View.GONE);
                    }
                } else {
                    rlBuyToken.setVisibility(View.GONE);
                }
                if (appMenus.contains(AppMenu.ReissueVendTokenConsumerApp)) {
                    reissueImageButton.setVisibility(View.VISIBLE);
                    // Only Electricity and Gas have icons; any other supply type keeps the
                    // layout's image.
                    switch (mSupplyType) {
                        case Electricity:
                            reissueImageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_refresh_e));
                            break;
                        case Gas:
                            reissueImageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_refresh_g));
                            break;
                    }
                } else {
                    reissueImageButton.setVisibility(View.GONE);
                }
            }
            // A value of 0 means onCreate chose no theme, so the headers keep their layout colour.
            if (colorIdLight != 0) {
                rlBuyTokenHeader.setBackgroundColor(colorIdLight);
                rlEnterTokenHeader.setBackgroundColor(colorIdLight);
            }
            if (colorId != 0) {
                payButton.setBackgroundColor(colorId);
                ivVendLimitInfo.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            }
            if (btnDrawable != null) {
                btnSendAllTokens.setBackground(btnDrawable);
            }
        }
    }

    /**
     * Returns the instance last set in onCreate, or null before any onCreate; removeSentTokens
     * reads its list through this.
     */
    public static ConsumerEnterTokenFragment getInstance() {
        return consumerEnterTokenFragment;
    }

    /**
     * Starts from the latest synced token (for this meter when a meter number is known, else for
     * any meter) so the server request can begin at that token's issue date. Offline, showError
     * true quietly reloads the list, while false, used by the reissue button, shows a no-internet
     * alert.
     */
    private void getVendHistory(boolean showError) {
        TokenInfoTable tokenInfoTable;
        if (consumerAppDTO != null && !Shared.isNullOrEmpty(consumerAppDTO.meterNo)) {
            String meterNo = consumerAppDTO.meterNo;
            tokenInfoTable = AppController.GetConsumerLatestSyncedTokenByMeterNumber(meterNo);
        } else {
            tokenInfoTable = AppController.GetConsumerLatestSyncedToken();
        }
        if (Utils.isNetworkAvailable(getActivity()))
            getVendHistoryFromServer(tokenInfoTable, showError);
        else if (showError)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRecyclerView(false, false, null, true);
                }
            });
        else
            Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
    }

    /**
     * Does nothing without consumerAppDTO, and then no callback reloads the list. With no synced
     * token, or when GetFromDateForVendingHistory returns null, FromDate keeps the request's
     * default. Results arrive in successCallback or failureCallback.
     */
    private void getVendHistoryFromServer(TokenInfoTable tokenInfoTable, boolean isErrorFetch) {
        if (consumerAppDTO != null) {
            AppVendingHistoryRequest appVendingHistoryRequest = new AppVendingHistoryRequest();
            appVendingHistoryRequest.SupplyType = SupplyType.valueOf(consumerAppDTO.supplyType);
            appVendingHistoryRequest.ServicePointNo = consumerAppDTO.servicePointNumber;
            if (tokenInfoTable != null) {
                Date fromDate = Shared.GetFromDateForVendingHistory(tokenInfoTable.getTokenIssueDate());
                if (fromDate != null) {
                    appVendingHistoryRequest.FromDate = fromDate;
                }
            }
            AppController.GetConsumerVendingHistory(getActivity(), appVendingHistoryRequest, successCallback, failureCallback, isErrorFetch);
        }
    }

    /**
     * Only notifications of the InstallationFinished_Prepay and Vend reason types are loaded,
     * since their messages may carry tokens.
     */
    private void getVendsFromNotificationTable() {
        vendFromNotificationTableList = AppController.GetNotificationsByType(new ArrayList<>(Arrays.asList(
                ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(),
                ApiEnums.PushNotificationReasonType.Vend.toString())));
    }

    /**
     * Posts to the main looper, so backboneFunc's worker thread can call this; it returns before
     * parsing, and the order of the posts keeps the order of the calls.
     */
    private void manualEntry(String token, Enums.TokenSource tokenSource, String receiveDate) {
        new Handler(Looper.getMainLooper()).post(() -> manualEntryThread(token, tokenSource, receiveDate));
    }

    /**
     * Parses one token and stores it. Structured tokens go through processParsedToken; otherwise a
     * plain numeric token is stored via InsertManualToken. Failures for tokens from SMS and push
     * notifications stay silent, so scanning those messages raises no alert for text that is not a
     * token. Duplicate and deleted results still alert for every source. This method runs on the
     * main thread, posted by manualEntry.
     */
    final void manualEntryThread(String token, Enums.TokenSource tokenSource, String receiveDate) {
        try {
            // No parsing progress is shown for tokens read from SMS.
            if (tokenSource != SMS)
                Shared.showProgressMessage(getContext(), getString(R.string.parsingTokens));

            // A null result means the text is not a structured token, and the code falls back to a
            // plain numeric check.
            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(token);
            if (parsedTokenDTO != null) {
                processParsedToken(tokenSource, receiveDate, parsedTokenDTO);
            } else {
                Context context = null;
                String displayMessage = null;

                if (Utils.isValidNumericToken(token)) {
                    // Insert using manual methods
                    Enums.TokenParseStatus tokenSaveStatus = Shared.InsertManualToken(consumerAppDTO.appRegistrationId, token, consumerAppDTO.meterNo);
                    if (tokenSaveStatus == Enums.TokenParseStatus.DuplicateToken) {
                        context = getContext();
                        displayMessage = getString(R.string.duplicateEntry);
                    } else if (tokenSaveStatus == Enums.TokenParseStatus.MarkDeleted) {
                        context = getContext();
                        displayMessage = getString(R.string.deleteEntry);
                    } else if (tokenSaveStatus == Enums.TokenParseStatus.Success) {
                        // Success returns early so the shared alert at the end is skipped.
                        Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                        refreshRecyclerView(false, false, null, true);
                        return;
                    } else {
                        if (tokenSource == SMS || tokenSource == Enums.TokenSource.PushNotification)
                            return;
                        else {
                            context = getContext();
                            displayMessage = getString(R.string.pasteTokenMsg);
                        }
                    }
                } else {
                    if (tokenSource == SMS || tokenSource == Enums.TokenSource.PushNotification)
                        return;
                    else {
                        context = getContext();
                        displayMessage = getString(R.string.pasteTokenMsg);
                    }
                }

                // Every path that reaches here has set both the context and the message.
                Shared.showAlertDialog(context, displayMessage);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (tokenSource != SMS && tokenSource != Enums.TokenSource.PushNotification)
                Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
            Utils.LogException(exception);
        }
    }

    /**
     * After a token is accepted, earlier tokens in the current queue are re-flagged for single
     * send, but only tokens with a lower transaction number whose status is Rejected or
     * Partially_Accepted for an authentication failure or a re-enable-able reason. Example: queue
     * 101 rejected for authentication failure, then 102 accepted; 101 gets allowSingleSend and its
     * id is recorded so it is not flagged again.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long transactionId) {
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : pendingTokenList) {
                if (tokenInfoTable.getTransactionNumber() < transactionId &&
                        !allowForceSendTokenList.contains(tokenInfoTable.getTransactionNumber()) &&
                        (tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() ||
                                tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) &&
                        (tokenInfoTable.getApiRejectCode() == UtrnRejectionReason.Authentication_Failure.getValue() ||
                                Shared.IsRejectedTokenAllowedForReEnable(tokenInfoTable.getApiRejectCode()))) {
                    tokenInfoTable.setAllowSingleSend(true);
                    Timber.v("Marking txn id %s as allow force send", tokenInfoTable.getTransactionNumber());
                    AppController.UpdateTokenInfo(tokenInfoTable);
                    allowForceSendTokenList.add(tokenInfoTable.getTransactionNumber());
                }
            }
        }
    }

    /**
     * Does not set the static instance; that happens in onCreate once the system creates the
     * fragment.
     */
    public static ConsumerEnterTokenFragment newInstance() {
        return new ConsumerEnterTokenFragment();
    }

    /**
     * Receives scanner text that already contains "#vend". A single-part code goes through
     * manualEntry, which parses it again. A code with several parts is stored part by part until
     * CheckAndInsertMultiPartQRToken reports all parts present, and is then processed as one
     * token. A null parse or a TotalCount below 1 ends at the invalid-token alert. Example: part 2
     * of 3 scanned first is stored, and the prompt offers Scan for the next part.
     */
    private void parseQRScanResult(String str) {
        try {
            String receiveDate = Utils.getCurrentDate();

            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(str);
            if (parsedTokenDTO != null) {
                if (parsedTokenDTO.TotalCount >= 1) {
                    if (parsedTokenDTO.TotalCount == 1) {
                        // Only add token to pending list if it doesn't exist already
                        manualEntry(str, Enums.TokenSource.Scan, receiveDate);
                    } else {
                        // This is a multi part QR Token
                        pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedTokenDTO.TransactionId, null);
                        if (pendingToken == null) {
                            // The token doesn't exist, check if we are scanning all parts
                            MultiQRScanTokenTable tokenDbModel = new MultiQRScanTokenTable();
                            tokenDbModel.setTransactionNumber(parsedTokenDTO.TransactionId);
                            tokenDbModel.setTotalCount(parsedTokenDTO.TotalCount);
                            tokenDbModel.setTokenIndex(parsedTokenDTO.TokenIndex);
                            tokenDbModel.setToken(parsedTokenDTO.RawToken);
                            tokenDbModel.setAppRegId(consumerAppDTO.appRegistrationId);

                            AddQRCodeTokenResponse addQRCodeTokenResponse = AppController.CheckAndInsertMultiPartQRToken(tokenDbModel);
                            if (addQRCodeTokenResponse.allTokenAdded) {
                                // The assembled token replaces the single part, so
                                // processParsedToken stores and checks the full token.
                                parsedTokenDTO.RawToken = addQRCodeTokenResponse.completeToken;
                                processParsedToken(Enums.TokenSource.Scan, receiveDate, parsedTokenDTO);
                            } else {
                                // Scan reopens the scanner, and its result comes back through
                                // onActivityResult into this method for the next part.
                                final Runnable yesAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        startQRScanActivity();
                                    }
                                };
                                Runnable resetAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset drops every stored part of this transaction for
                                        // this registration, so scanning starts over from nothing.
                                        boolean isDeleted = AppController.DeleteMultiQRToken(consumerAppDTO.appRegistrationId, parsedTokenDTO.TransactionId);
                                        Shared.showAlertDialog(getContext(), isDeleted ?
                                                getString(R.string.payment_history_item_delete_success) :
                                                getString(R.string.payment_history_item_delete_failure));
                                    }
                                };
                                // With an empty message no prompt is shown, and the scanned part
                                // stays stored without any feedback.
                                if (!Shared.isNullOrEmpty(addQRCodeTokenResponse.displayMessage)) {
                                    Shared.showAlertDialog(getContext(), addQRCodeTokenResponse.displayMessage,
                                            "Scan", "Reset", true, false, yesAction, resetAction, true, "Cancel");
                                }
                            }
                        } else {
                            // pendingToken was set by the lookup above, and processExistingToken
                            // reads that field.
                            processExistingToken(Enums.TokenSource.Scan, receiveDate);
                        }
                    }
                    // Skips the invalid-token alert below for every recognised QR code.
                    return;
                }
            }
            Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        } catch (Exception e) {
            Timber.e(e);
            Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }
    }

    /**
     * Builds a one-token queue and resets the counter, so the next sendAllPendingTokens sends this
     * token with both first and last true (counter 0 equals size-1 = 0).
     */
    private void prepareForSingleTokenSend(TokenInfoTable tokenInfoTable) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(tokenInfoTable);
    }

    /**
     * Needs pendingToken set by the caller. SMS and push tokens return silently, so re-reading
     * messages at startup never prompts about tokens already stored. For other sources the new
     * receive time is saved at once, whatever the user answers. The branches run in a fixed order:
     * a deleted token that was not accepted and not rejected for reason 102 or 103 is offered an
     * undelete; otherwise an authentication failure, then a re-enable-able reject code, is offered
     * a reset to Pending; anything else is a duplicate.
     */
    private void processExistingToken(Enums.TokenSource tokenSource, String receiveDate) {
        if (tokenSource == SMS || tokenSource == Enums.TokenSource.PushNotification)
            return;
        else {
            pendingToken.setTokenReceiveDateTime(receiveDate);
            AppController.UpdateTokenInfo(pendingToken);
            // Captured in a final local, because pendingToken may be reassigned by another parse
            // before the user answers the dialog.
            final TokenInfoTable existingToken = pendingToken;
            // Status is stored as text, so the checks look for string resources inside it instead
            // of comparing codes.
            if (pendingToken.getMarkedToBeDeleted() && !pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg)) &&
                    !pendingToken.getStatus().contains(getString(R.string.reason102)) &&
                    !pendingToken.getStatus().contains(getString(R.string.reason103)))
                Shared.showAlertDialog(getContext(), getString(R.string.reEnable), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        // Only the deleted flag is cleared here; status and reject code stay as
                        // they were.
                        existingToken.setMarkedToBeDeleted(false);
                        AppController.UpdateTokenInfo(existingToken);
                        Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                        refreshRecyclerView(false, false, null, true);
                    }
                }, null);
            else if (pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString()) ||
                    pendingToken.getApiRejectCode() == UtrnRejectionReason.Authentication_Failure.getValue())

                Shared.showAlertDialog(getContext(), getString(R.string.reEnableAuthFailToken), getString(R.string.yes), getString(R.string.no),
                        true, false, new Runnable() {
                            @Override
                            public void run() {
                                // Status text, status code and the deleted flag are reset
                                // together, so the token reappears as pending and can be sent
                                // again.
                                existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                                existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                existingToken.setMarkedToBeDeleted(false);
                                AppController.UpdateTokenInfo(existingToken);
                                refreshRecyclerView(false, false, null, true);
                            }
                        }, null);
            else if (Shared.IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                Shared.showAlertDialog(getContext(), getString(R.string.reEnableOtherRejectedReasonToken), getString(R.string.yes), getString(R.string.no),
                        true, false, new Runnable() {
                            @Override
                            public void run() {
                                existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                                existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                existingToken.setMarkedToBeDeleted(false);
                                AppController.UpdateTokenInfo(existingToken);
                                refreshRecyclerView(false, false, null, true);
                            }
                        }, null);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.duplicateEntry));
            }
        }
    }

    /**
     * Checks in order: the meter match for BLE and Bluetooth, whether a consumer record exists,
     * whether the token is already stored (by transaction number or raw text), and only then the
     * insert.
     */
    private void processParsedToken(Enums.TokenSource source, String receiveDate, ParsedTokenDTO parsedTokenDTO) {
        ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());

        // Token meter number validation for BLE Meter
        if (consumerAppDTO != null && (AppController.GetCommunicationType() == Enums.CommunicationType.BLE ||
                AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) &&
                !Shared.isNullOrEmpty(consumerAppDTO.meterNo)) {
            // Example: session meter "A" and a token for meter "B" are rejected. Only
            // push-notification tokens skip the alert here, so SMS tokens for another meter do
            // alert.
            if (!consumerAppDTO.meterNo.equals(parsedTokenDTO.MeterNo)) {
                if (source != Enums.TokenSource.PushNotification)
                    Shared.showAlertDialog(getContext(), getString(R.string.token_not_matched_for_ble_meter));
                return;
            }
        }

        // Without a consumer record for the active registration nothing is stored, and only
        // sources the user entered see the meter-not-found alert.
        if (consumerInfoTable == null) {
            if (source != SMS && source != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(getContext(), getString(R.string.meter_no_message) +
                        parsedTokenDTO.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
            }
        } else {
            // Assigned to the field because processExistingToken reads pendingToken rather than
            // taking a parameter.
            pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(
                    parsedTokenDTO.TransactionId, parsedTokenDTO.RawToken);
            if (pendingToken != null) {
                processExistingToken(source, receiveDate);
            } else {
                if (Shared.InsertTokenInfoFromParsedTokenDto(parsedTokenDTO, consumerInfoTable.getAppRegistrationID(), source, receiveDate, null)) {
                    if (source != SMS && source != Enums.TokenSource.PushNotification) {
                        // For sources the user entered, success clears the input and closes the
                        // parsing progress that manualEntryThread opened. Background sources
                        // instead rely on the refresh at the end of backboneFunc.
                        manualVendEditText.setText("");
                        Shared.dismissProgressMessage(getContext());
                        Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                        refreshRecyclerView(true, false, null, true);
                    }
                } else if (source != SMS && source != Enums.TokenSource.PushNotification) {
                    Shared.showAlertDialog(getContext(), getString(R.string.tokenNotSave));
                }
            }
        }
    }

    /**
     * Reloads the pending tokens for this registration and meter from the database and builds a
     * new adapter and listener each time. showDialog wraps the reload in a progress dialog.
     * showMsg also syncs acceptance status with the server and then shows msg: as success when it
     * contains Transaction_Successful or status is true, else as an error.
     */
    private void refreshRecyclerView(boolean showDialog, boolean showMsg, String msg, boolean status) {
        try {
            if (showDialog) Shared.showProgressMessage(getContext(), getString(R.string.fetchTokens));
            tokenInfoTableList = AppController.GetPendingTokenListForCurrentSession(consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);

            if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
                tokenListRecyclerView.setVisibility(View.VISIBLE);
                deleteAllImageButton.setVisibility(View.VISIBLE);
                // The header reads as the count followed by the pending-token text, for example "3
                // " plus that string.
                headerText.setText(String.format("%s %s", tokenInfoTableList.size(), getString(R.string.pending_token)));
                // The adapter gets the static instance, through which it can call
                // removeSentTokens.
                adapter = new ConsumerEnterTokenRecyclerViewAdapter(getContext(), tokenInfoTableList, consumerEnterTokenFragment);
                adapter.setListener(new ConsumerEnterTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onItemDelete(long totalRecords) {
                        // The adapter reports the remaining count; at zero the list and the
                        // delete-all button are hidden.
                        if (totalRecords > 0) {
                            headerText.setText(String.format("%s %s", totalRecords, getString(R.string.pending_token)));
                        } else {
                            headerText.setText(R.string.no_pending_token);
                            tokenListRecyclerView.setVisibility(View.GONE);
                            deleteAllImageButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemUndoDelete(long totalRecords) {
                        tokenListRecyclerView.setVisibility(View.VISIBLE);
                        deleteAllImageButton.setVisibility(View.VISIBLE);
                        headerText.setText(String.format("%s %s", totalRecords, getString(R.string.pending_token)));
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onSendButtonClick(TokenInfoTable token) {
                        prepareForSingleTokenSend(token);
                        if (SupplyType.valueOf(consumerAppDTO.supplyType) == SupplyType.Gas) {
                            FavSessionResponse lastMeterReading = AppController.GetLastMeterReading(consumerAppDTO.appRegistrationId);
                            if (lastMeterReading != null) {
                                Pair<Date, Integer> nextReadingTime = Common.getNextReadingTime(lastMeterReading.LastUpdatedOn, consumerAppDTO.appRegistrationId);
                                if (nextReadingTime != null) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                    String showtime = getString(nextReadingTime.second) + sdf.format(nextReadingTime.first) + getString(R.string.text_hours);
                                    Shared.showAlertDialog(getContext(), showtime);
                                    return;
                                }
                            }
                        }
                        // A null message means no toast before the first send.
                        sendAllPendingTokens(null);
                    }
                });
                tokenListRecyclerView.setAdapter(adapter);
            } else {
                headerText.setText(R.string.no_pending_token);
                tokenListRecyclerView.setVisibility(View.GONE);
                deleteAllImageButton.setVisibility(View.GONE);
            }

            if (showDialog) Shared.dismissProgressMessage(getContext());
            if (showMsg) {
                // Acceptance status is synced before the result prompt so the server hears of the
                // send outcome.
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
                if (!Shared.isNullOrEmpty(msg)) {
                    if (msg.contains(TokenTransferBitMask.Transaction_Successful.toString()) || status)
                        Shared.displaySuccessPrompt(getContext(), msg);
                    else Shared.displayErrorPrompt(getContext(), msg);
                } else {
                    Timber.v("Empty message");
                    // An empty message still closes any progress dialog left from sending.
                    Shared.dismissProgressMessage(getContext());
                }
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }
    }

    /**
     * Advances the counter and sends the token at the new index. It returns false when a send was
     * started and true when the queue is used up or empty, and an empty or null queue also raises
     * an alert. Example with two tokens: the first call sends index 0 (first true, last false),
     * the second sends index 1 (last true), and the third returns true.
     */
    private boolean sendAllPendingTokens(String message) {
        pendingTokenListCounter++;
        Timber.v("In Send all PandingToken==");
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            Timber.v("Pending Token List Size : %s", pendingTokenList.size());
            Timber.v("pending Token list counter===%s", pendingTokenListCounter);
            if (pendingTokenList.size() > pendingTokenListCounter) {
                // Sets the static token that submitToken and its callback read.
                tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
                if (!Shared.isNullOrEmpty(message))
                    Shared.showToastMsg(getContext(), message);
                // The first flag decides whether BLE scans for the meter or reuses the open
                // connection; the last flag tells the helper that this is the final token.
                sendToken(tokenInfoTable, pendingTokenListCounter == 0, pendingTokenListCounter == pendingTokenList.size() - 1);
                return false;
            } else
                return true;
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            return true;
        }
    }

    /**
     * Classic Bluetooth needs a last-connected meter with a non-empty MAC and builds a new helper
     * with a non-cancelable progress dialog for each token; its callback keeps the queue going.
     * BLE is used only for registered and secondary consumers. Any other combination of user and
     * channel sends nothing and shows nothing.
     */
    private void sendToken(TokenInfoTable tokenInfoTable, boolean firstToken, boolean lastToken) {
        try {
            Timber.v("send token counter : %s", pendingTokenListCounter);
            if (consumerAppDTO != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable connectedMeterInfo = AppController.GetLastConnectedMeterInformation();
                    if (connectedMeterInfo != null && !connectedMeterInfo.getDeviceMacID().isEmpty()) {
                        // The recharge record copies the token's fields so the send outcome can be
                        // stored against the same transaction.
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());

                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        consumerEnterTokenFragment.bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null, connectedMeterInfo.getDeviceMacID(), getContext(),
                                Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()), tokenTransferCallback, lastToken, firstToken);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        // With no known meter the user is asked to connect a device, and the queue
                        // stops here.
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    ConsumerEnterTokenFragment.tokenInfoTable = tokenInfoTable;
                    rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                    rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                    rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                    rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                    rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                    if (firstToken) {
                        /*
                         * Getting the address of the BLE Address for a particular device ble protocol
                         * */
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getContext(),
                                consumerEnterTokenFragment, bleScanCallback, SupplyType.valueOf(consumerAppDTO.supplyType));
                        bleInitializer.init();
                    } else {
                        // Later tokens reuse the helper saved by the previous submitToken; if it
                        // is null, submitToken shows a comms error.
                        submitToken(bleCommContextHandler, lastToken, false);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Reloads the settings and gives each button a listener that puts its slot's amount in
     * rechargeAmount and opens payment options. Nothing is attached when no settings are stored.
     * Unlike the pay button there is no network check here, though showPaymentOptions checks
     * before opening the payment screen.
     */
    private void setQuickRechargeListeners() {
        final ConsumerQuickRechargeSettings consumerQuickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        if (consumerQuickRechargeSettings == null) return;
        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount1();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount2();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount3();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount4();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount5();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = consumerQuickRechargeSettings.getAmount6();
                    showPaymentOptions();
                }
            });
        }
    }

    /**
     * Labels each button "symbol amount" (e.g. "$ 50"). A button is disabled when its amount is
     * null, empty or exactly the string "0"; the comparison is on text, so "0.00" stays enabled.
     * With no stored settings every button keeps its layout state.
     */
    private void setQuickRechargeOptions() {
        ConsumerQuickRechargeSettings quickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        String currencySymbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
        if (quickRechargeSettings != null) {
            if (quickRechargeSettings.getAmount1() != null && !quickRechargeSettings.getAmount1().isEmpty()) {
                quickRecharge1Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount1()));
                if (quickRechargeSettings.getAmount1().equalsIgnoreCase("0"))
                    quickRecharge1Button.setEnabled(false);
            } else quickRecharge1Button.setEnabled(false);

            if (quickRechargeSettings.getAmount2() != null && !quickRechargeSettings.getAmount2().isEmpty()) {
                quickRecharge2Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount2()));
                if (quickRechargeSettings.getAmount2().equalsIgnoreCase("0"))
                    quickRecharge2Button.setEnabled(false);
            } else quickRecharge2Button.setEnabled(false);

            if (quickRechargeSettings.getAmount3() != null && !quickRechargeSettings.getAmount3().isEmpty()) {
                quickRecharge3Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount3()));
                if (quickRechargeSettings.getAmount3().equalsIgnoreCase("0"))
                    quickRecharge3Button.setEnabled(false);
            } else quickRecharge3Button.setEnabled(false);

            if (quickRechargeSettings.getAmount4() != null && !quickRechargeSettings.getAmount4().isEmpty()) {
                quickRecharge4Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount4()));
                if (quickRechargeSettings.getAmount4().equalsIgnoreCase("0"))
                    quickRecharge4Button.setEnabled(false);
            } else quickRecharge4Button.setEnabled(false);

            if (quickRechargeSettings.getAmount5() != null && !quickRechargeSettings.getAmount5().isEmpty()) {
                quickRecharge5Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount5()));
                if (quickRechargeSettings.getAmount5().equalsIgnoreCase("0"))
                    quickRecharge5Button.setEnabled(false);
            } else quickRecharge5Button.setEnabled(false);

            if (quickRechargeSettings.getAmount6() != null && !quickRechargeSettings.getAmount6().isEmpty()) {
                quickRecharge6Button.setText(String.format("%s %s", currencySymbol, quickRechargeSettings.getAmount6()));
                if (quickRechargeSettings.getAmount6().equalsIgnoreCase("0"))
                    quickRecharge6Button.setEnabled(false);
            } else quickRecharge6Button.setEnabled(false);
        }
    }

    /**
     * Replaces consumerAppDTO with the current default session before reading its gateway JSON;
     * any non-empty gateway list allows payment. The payment fragment replaces the online
     * container's content with the tag "dialog" and no back-stack entry.
     */
    private void showPaymentOptions() {
        boolean showPaymentOption = false;
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            String paymentGatewayDetails = consumerAppDTO.paymentGatewayDetails;
            if (paymentGatewayDetails != null) {
                Gson gson = new Gson();
                List<PaymentGatewayInfo> gatewayList = gson.fromJson(paymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>() {
                }.getType());
                if (gatewayList != null && gatewayList.size() > 0)
                    showPaymentOption = true;
            }
        }
        if (showPaymentOption) {
            if (Utils.isNetworkAvailable(getContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
                Fragment paymentOptionsFragment = new SumoPaymentOptionsFragment();
                paymentOptionsFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, paymentOptionsFragment, "dialog").commit();
            } else Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
        } else
            Shared.showAlertDialog(getContext(), getString(R.string.no_payment_gateway_configured));
    }

    /**
     * Opens the barcode scanner with a prompt, a 1000 by 1000 scan box and locked orientation. It
     * is started from the fragment, so the result comes back to this fragment's onActivityResult.
     */
    private void startQRScanActivity() {
        try {
            Intent intent = IntentIntegrator.createScanIntent(getActivity());
            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 1000);
            intent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intent, 49374);
        } catch (Exception exception) {
            exception.printStackTrace();
            Utils.LogException(exception);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Needs the static tokenInfoTable set beforehand. InitConfiguration returns the helper that is
     * kept for later tokens, and SendToken reports progress through log, failure through onError
     * and the meter's answer through onSuccess. A null helper shows a comms error and stops the
     * queue.
     */
    private void submitToken(CommunicationHelper tokenCommunicationHelper, boolean lastToken, boolean isFirstToken) {
        if (tokenCommunicationHelper != null) {
            bleCommContextHandler = tokenCommunicationHelper.InitConfiguration(
                    tokenInfoTable.getTransactionNumber(), tokenCommunicationHelper, lastToken, isFirstToken);
            tokenCommunicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
                @Override
                public void log(String message) {
                    Timber.v(message);
                    Shared.showProgressMessage(getContext(), message);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String data) {
                    // The list is reloaded before the error prompt so rows show their stored
                    // state.
                    refreshRecyclerView(false, false, null, true);
                    String errorMessage = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, data);
                    if (!Shared.isNullOrEmpty(errorMessage))
                        Shared.displayErrorPrompt(getContext(), errorMessage);
                }

                @Override
                public void onSuccess(Object obj) {
                    /*
                     * Checks the current Token is last token in the list,
                     * if it is then disconnect the connection between the app and the meter
                     * */
                    StringBuilder sb = new StringBuilder();
                    // The sent time is stamped before the outcome is read, so it is saved whether
                    // the token was accepted or not.
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());

                    if (obj != null) {
                        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;

                        // Gas results come in another form and are converted; other supply types
                        // already deliver MultipleTokenSendStatusDTO.
                        if (SupplyType.valueOf(consumerAppDTO.supplyType) == SupplyType.Gas) {
                            multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(obj, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                        } else {
                            multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) obj;
                        }

                        String accBalance = "";
                        // A balance taken from in-home display data (which is also saved) takes
                        // priority over the status's NewAccountBalance.
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.IHDData != null) {
                            accBalance = Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData, consumerAppDTO.appRegistrationId,
                                    consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                        } else if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            accBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        boolean isClearAllFlow = false;
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                            }
                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                // The status text joins the names of every bit mask the meter
                                // reported; when several map to a rejection reason, the last one
                                // sets the API reject code.
                                for (TokenTransferBitMask tokenTransferBitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    sb.append(tokenTransferBitMask.toString());
                                    UtrnRejectionReason rejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                    if (rejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(rejectionReason.getValue());
                                    }
                                }
                                // Full success means all parts were attempted and one reported
                                // Transaction_Successful. The token becomes Accepted, any balance
                                // is added to the message, earlier failed tokens are flagged and
                                // isClearAllFlow makes the final prompt a success.
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        rechargeInfoTable.setStatus(sb.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        try {
                                            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                                            if (!Shared.isNullOrEmpty(accBalance)) {
                                                rechargeInfoTable.setUpdatedAccountBalance(accBalance);
                                                sb.append(Constants.LINE_SEPARATOR)
                                                        .append(String.format("%s ", getString(R.string.label_updated_acc_balance)))
                                                        .append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance)).append(" ")
                                                        .append(Utils.getValueForDisplay(accBalance));
                                            }
                                        } catch (Exception exception) {
                                            Timber.e(exception);
                                        }
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                        isClearAllFlow = true;
                                    } else {
                                        // A sequence of 1 means the first part failed, so the
                                        // token is Rejected. A higher sequence means some parts
                                        // went in: Accepted if AllowNextToken allows it, else
                                        // Partially_Accepted, with the sequence added, e.g. "
                                        // [3]".
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence != 1) {
                                            if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus))
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                            else
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            sb.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        } else {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        }
                                        rechargeInfoTable.setStatus(sb.toString());
                                    }
                                } else {
                                    // Not all parts were attempted, so any progress beyond the
                                    // first part counts only as Partially_Accepted.
                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence != 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        sb.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    } else {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    }
                                    rechargeInfoTable.setStatus(sb.toString());
                                }
                            } else {
                                // With no description list the token stays Pending. The text is
                                // the meter's error message with the sequence, or a count such as
                                // "2/4 token(s) sent..." for sequence 3 of 4.
                                if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage))
                                    sb.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                else
                                    sb.append(MessageFormat.format("{0}/{1} token(s) sent successfully. Please retry to send the remaining token(s).", multipleTokenSendStatusDTO.CurrentPendingTokenSequence - 1, multipleTokenSendStatusDTO.TotalTokenCount));
                                rechargeInfoTable.setStatus(sb.toString());
                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            }
                        } else {
                            // With no SendTokenStatus only the status text is set; the transaction
                            // status keeps its earlier value.
                            sb.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", Objects.requireNonNull(multipleTokenSendStatusDTO).CurrentPendingTokenSequence));
                            rechargeInfoTable.setStatus(sb.toString());
                        }
                        Timber.v("Token transfer status : %s", sb.toString());
                        AppController.UpdateRechargeInfo(rechargeInfoTable);
                        // true means the queue is used up, so the final list and prompt are shown
                        // and the link is closed. false means sendAllPendingTokens has already
                        // sent the next token over the same connection.
                        if (sendAllPendingTokens(sb.toString())) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            refreshRecyclerView(false, true, sb.toString(), isClearAllFlow);
                            tokenCommunicationHelper.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }
                        // The background task is started after every token result, not only the
                        // last.
                        new ConsumerBackgroundTask().execute();
                    }
                }
            }, isIHD);
        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * Helper function to toggle Buy Token drawer
     */

    private void toggleBuyTokenSection() {
        // Opening the buy section always collapses the enter section; collapsing it leaves the
        // other as it is.
        if (isBuyTokenExpanded) {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isBuyTokenExpanded = false;
            rlBuyTokenBody.setVisibility(View.GONE);
        } else {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_up);
            isBuyTokenExpanded = true;
            rlBuyTokenBody.setVisibility(View.VISIBLE);
        }
        if (isEnterTokenExpanded) {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isEnterTokenExpanded = false;
            rlEnterTokenBody.setVisibility(View.GONE);
        }
    }

    /**
     * Helper function to toggle Enter Token drawer
     */

    private void toggleEnterTokenSection() {
        // Mirror of toggleBuyTokenSection: opening the enter section collapses the buy section.
        if (isEnterTokenExpanded) {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isEnterTokenExpanded = false;
            rlEnterTokenBody.setVisibility(View.GONE);
        } else {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_up);
            isEnterTokenExpanded = true;
            rlEnterTokenBody.setVisibility(View.VISIBLE);
        }
        if (isBuyTokenExpanded) {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isBuyTokenExpanded = false;
            rlBuyTokenBody.setVisibility(View.GONE);
        }
    }

    /**
     * Stores each vend-history log as a Reissue-source token. When consumerAppDTO is null, the
     * active registration and its vend currency are used instead. Then status is synced and the
     * list reloaded, even when the response had no records or an insert threw.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse appVendHistoryResponse) {
            try {
                if (appVendHistoryResponse != null && appVendHistoryResponse.TotalRecords > 0) {
                    if (appVendHistoryResponse.VendHistoryLogs != null && appVendHistoryResponse.VendHistoryLogs.length > 0) {
                        long appRegId;
                        String currencySymbol;
                        if (consumerAppDTO == null) {
                            appRegId = AppController.GetActiveAppRegistrationID();
                            currencySymbol = Shared.getDisplayVendCurrencySymbol(appRegId);
                        } else {
                            appRegId = consumerAppDTO.appRegistrationId;
                            currencySymbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
                        }
                        for (int index = 0; index < appVendHistoryResponse.VendHistoryLogs.length; index++) {
                            Shared.InsertTokenInfo(appVendHistoryResponse.VendHistoryLogs[index], appRegId, currencySymbol, Enums.TokenSource.Reissue, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
            refreshRecyclerView(false, false, null, true);
            return null;
        }
    };

    /**
     * On a failed history request the list is reloaded from what is already stored locally.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, false, null, true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /*
     * Retrieve the meter address which will be used to start the ble connection
     * */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // Progress messages can carry a Cancel button that closes the dialog and stops the scan;
        // other messages become alerts. Empty messages are ignored.
        @Override
        public void OnNotify(String message, boolean isProgress, boolean showPositiveButton) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    final String buttonText = showPositiveButton ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, buttonText, false,
                            null, new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(@NonNull Object response) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                /*
                 * Connect to the bluetooth of the meter using its address
                 * */
                isIHD = bleScanResponse.isIHD;
                Common.GetBleConnection(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey,
                        consumerAppDTO.bluetoothProtocol, getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception exception) {
                exception.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /*
     * Handle the callback of the ble device connection for a particular protocol
     * */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean showPositiveButton) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress)
                    Shared.showProgressMessage(getContext(), message, showPositiveButton);
                else
                    Shared.showAlertDialog(getContext(), message);
            }
        }

        // This path only follows a fresh scan, so it always sends with isFirstToken true.
        // lastToken is true when the in-flight index is the queue's last; e.g. a one-token queue
        // has counter 0 equal to size-1 = 0.
        @Override
        public void OnResponseReceived(@NonNull Object response) {
            if (response != null) {
                CommunicationHelper communicationHelper = (CommunicationHelper) response;
                boolean lastToken = false;
                /*
                 * Check for the App wants to send the last token to the meter
                 * */
                if (pendingTokenListCounter == pendingTokenList.size() - 1) {
                    lastToken = true;
                }
                /*
                 * Sending the token to the meter
                 * */
                submitToken(communicationHelper, lastToken, true);
            }
        }
    };

    /**
     * Show the QR Scan intent and handle the result of the scan
     *
     * @param requestCode Scan Code
     * @param resultCode  Result of the scan
     * @param intent      Intent data
     */

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan has null contents and is ignored. Only text containing "#vend" is
        // treated as a token QR; anything else gets the invalid-QR alert.
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {
            try {
                final String str = result.getContents();
                Timber.v(str);
                if (str.contains("#vend")) {
                    parseQRScanResult(str);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.invalidQR));
                }
            } catch (Exception exception) {
                Shared.showToastMsg(getActivity(), exception.getMessage());
                Shared.showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Forwards a title to the host while attached; after onDetach the listener is null and nothing
     * is sent.
     */
    public void onButtonPressed(String title) {
        if (mListener != null)
            mListener.onFragmentInteraction(title);
    }

    /**
     * Records this instance in the static field and, for consumer user types only, loads the
     * default session and picks colours by supply type, with Electricity used when the type is
     * empty. Other users leave consumerAppDTO null, so displayOptions does nothing. valueOf throws
     * for a type name outside the enum.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        consumerEnterTokenFragment = this;
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
            mSupplyType = SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? SupplyType.Electricity.toString() : supplyType);
            switch (mSupplyType) {
                case Electricity:
                    colorId = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_e_light);
                    btnDrawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e);
                    break;
                case Gas:
                    colorId = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                    btnDrawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host is told the recharge title so it can update its header.
        final View view = inflater.inflate(R.layout.fragment_consumer_enter_token, container, false);
        try {
            // Two-way communication - Receive action
            if (mListener != null)
                mListener.onFragmentInteraction(getString(R.string.title_recharge));

            headerText = (TextView) view.findViewById(R.id.header_vend_list);
            qrCodeScanImageButton = (ImageButton) view.findViewById(R.id.button_qr_scan);
            reissueImageButton = (ImageView) view.findViewById(R.id.button_reissue);
            deleteAllImageButton = (ImageButton) view.findViewById(R.id.button_delete_all);
            addButton = (Button) view.findViewById(R.id.btn_add_vend);
            manualVendEditText = (SumoEditText) view.findViewById(R.id.input_vend);
            tokenListRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
            ivEnterTokenExpandableToggle = (ImageView) view.findViewById(R.id.ic_enter_token_toggle);
            ivBuyTokenExpandableToggle = (ImageView) view.findViewById(R.id.ic_buy_token_toggle);
            rlEnterTokenHeader = (RelativeLayout) view.findViewById(R.id.enter_token_header_layout);
            rlEnterTokenBody = (RelativeLayout) view.findViewById(R.id.enter_token_body_layout);
            rlBuyToken = (RelativeLayout) view.findViewById(R.id.rl_buy_token);
            rlBuyTokenHeader = (RelativeLayout) view.findViewById(R.id.buy_token_header_layout);
            rlBuyTokenBody = (RelativeLayout) view.findViewById(R.id.buy_token_body_layout);
            cardViewPendingTransaction = (RelativeLayout) view.findViewById(R.id.rl_pending_transaction);
            label_currency = (TextView) view.findViewById(R.id.label_currency);
            textAmount = (EditText) view.findViewById(R.id.input_amount);
            payButton = (Button) view.findViewById(R.id.btn_online_pay);
            linkViewPendingTransaction = (TextView) view.findViewById(R.id.link_view_pending_transaction);
            ivVendLimitInfo = (ImageView) view.findViewById(R.id.iv_vend_limit_info);
            quickRecharge1Button = (Button) view.findViewById(R.id.btn_recharge_1);
            quickRecharge2Button = (Button) view.findViewById(R.id.btn_recharge_2);
            quickRecharge3Button = (Button) view.findViewById(R.id.btn_recharge_3);
            quickRecharge4Button = (Button) view.findViewById(R.id.btn_recharge_4);
            quickRecharge5Button = (Button) view.findViewById(R.id.btn_recharge_5);
            quickRecharge6Button = (Button) view.findViewById(R.id.btn_recharge_6);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            tokenListRecyclerView.setLayoutManager(layoutManager);

            btnSendAllTokens = (Button) view.findViewById(R.id.btn_send_all);
            // The progress dialog shows at once, and 1.5 s later the send-all list is loaded from
            // the database, the counter reset and the queue started.
            btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingTokenListCounter = -1;
                            pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(
                                    consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                            sendAllPendingTokens(null);
                        }
                    }, 1500);
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                }
            });

            // Gen1 and Gen2 meters hide send-all, so their tokens go one at a time through each
            // row's send button.
            if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == MeterProtocol.Gen2Meter
                    || BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == MeterProtocol.Gen1Meter) {
                btnSendAllTokens.setVisibility(View.GONE);
            } else {
                btnSendAllTokens.setVisibility(View.VISIBLE);
            }
            // Runs only after every view is bound, since it sets listeners and colours on them.
            displayOptions();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        rlEnterTokenHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEnterTokenSection();
            }
        });
        rlBuyTokenHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBuyTokenSection();
            }
        });
        // Asks for confirmation before flagging every listed token as deleted.
        deleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    Shared.showAlertDialog(getContext(), getString(R.string.clearPendingList), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                        @Override
                        public void run() {
                            deletePendingTokens();
                        }
                    }, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        qrCodeScanImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From API 23 the camera needs a runtime grant. Request code 1 matches the
                    // camera case in onRequestPermissionsResult, which starts the scanner once
                    // granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (Objects.requireNonNull(getActivity()).checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            String[] permission = {"android.permission.CAMERA"};
                            requestPermissions(permission, 1);
                        } else {
                            startQRScanActivity();
                        }
                    } else {
                        startQRScanActivity();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        // showError false: offline, this gives a no-internet alert instead of a silent reload.
        reissueImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });

        manualVendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The add button enables once the text reaches the minTokenLength resource and
                // turns grey and disabled below it.
                if (Objects.requireNonNull(manualVendEditText.getText()).length() >= getResources().getInteger(R.integer.minTokenLength)) {
                    addButton.setEnabled(true);
                    addButton.setBackgroundColor(colorId);
                } else {
                    addButton.setEnabled(false);
                    addButton.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.grey_overlay));
                }
            }
        });
        final InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity() != null) {
                        View focus = getActivity().getCurrentFocus();
                        if (focus != null)
                            Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(Objects.requireNonNull(focus).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Typed tokens use the Copy source with the current date, so parse failures
                    // and duplicates alert the user.
                    if (!Objects.requireNonNull(manualVendEditText.getText()).toString().equals(""))
                        manualEntry(manualVendEditText.getText().toString().trim(), Enums.TokenSource.Copy, Utils.getCurrentDate());
                    else
                        manualVendEditText.setError(getString(R.string.errorEnterToken));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Clears the listener so onButtonPressed stops forwarding, and closes any progress dialog
     * still open.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Shared.dismissProgressMessage(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            // SMS permission request
            case 0:
                // Granted: after 200 ms the flag is set and reading restarts with SMS included.
                // Denied: the list is reloaded with progress and SMS stays excluded.
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionGranted = true;
                            backboneFunc();
                        }
                    }, 200);
                } else {
                    Shared.dismissProgressMessage(getContext());
                    refreshRecyclerView(true, false, null, true);
                    permissionGranted = false;
                }
                break;
            // Camera permission request
            case 1:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted)
                    startQRScanActivity();
                else {
                    Shared.dismissProgressMessage(getContext());
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the delayed read of SMS, notification and history tokens once the view exists.
        SMSReadOperationWrapper();
    }

    /**
     * Removes the row at the adapter's static tokenPosition from the static instance's list, then
     * reloads from the database anyway, so the shown list matches storage.
     */
    public void removeSentTokens() {
        try {
            getInstance().tokenInfoTableList.remove(ConsumerEnterTokenRecyclerViewAdapter.tokenPosition);
            adapter.notifyDataSetChanged();
            refreshRecyclerView(false, false, null, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The host receives title text from this fragment through this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
