/*
 * Screen for a prepaid consumer's pending meter tokens. It gathers tokens into the local database
 * from typed input, QR scans, stored push notifications, SMS lists and server vend history, and
 * shows the pending ones in a list. It also offers online purchase by quick amount or typed
 * amount, and sends tokens to the meter over Bluetooth or BLE. Each ingest path ends in
 * refreshRecyclerView, which reloads the list from the database. Sending moves a cursor through
 * pendingTokenList: sendAllPendingTokens advances pendingTokenListCounter and calls sendToken, and
 * each meter reply calls sendAllPendingTokens again until it returns true. Static fields share the
 * live instance, the current token, the recharge record and the amount with callbacks.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerEnterTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ConsumerEnterTokenFragment extends Fragment {

    /**
     * Latest instance, assigned in onCreate and returned by getInstance. It is handed to the list
     * adapter and to BLEInitializer, and sendToken reaches the Bluetooth helper through it, so
     * these callers always act on the most recently created fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConsumerEnterTokenFragment consumerEnterTokenFragment;
    /**
     * Token currently being sent. sendAllPendingTokens and sendToken set it, and submitToken reads
     * its transaction number and token string, so it must be set before a BLE send starts.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * Parallel to smsDate: the entry at index i of smsDate is the receive time passed with message
     * i. backboneFunc reads both lists only when permissionGranted is true.
     */
    private final List<String> sms = new ArrayList<>();
    private final List<String> smsDate = new ArrayList<>();
    /**
     * Transaction numbers already flagged for single send, so that
     * markPreviouslyFailedTokensAsAllowForceSend updates each token at most once while this
     * fragment lives.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private ConsumerEnterTokenRecyclerViewAdapter adapter;
    private RecyclerView tokenListRecyclerView;
    private TextView headerText;
    private TextView label_currency;
    private TextView linkViewPendingTransaction;
    private Button payButton;
    /**
     * Stored row that matches a scanned or parsed token. parseQRScanResult and processParsedToken
     * set it just before calling processExistingToken, which reads it without checking for null.
     */
    private TokenInfoTable pendingToken;
    private Button addButton;
    private EditText textAmount;
    private ImageButton deleteAllImageButton;
    private ImageButton qrCodeScanImageButton;
    private ImageView reissueImageButton;
    private RelativeLayout rlBuyToken;
    private RelativeLayout rlEnterTokenHeader;
    private RelativeLayout rlEnterTokenBody;
    private RelativeLayout rlBuyTokenHeader;
    private RelativeLayout rlBuyTokenBody;
    private RelativeLayout cardViewPendingTransaction;
    private ImageView ivVendLimitInfo;
    private ImageView ivEnterTokenExpandableToggle;
    private ImageView ivBuyTokenExpandableToggle;
    private SumoEditText manualVendEditText;
    /**
     * Replaced on each backboneFunc pass by getVendsFromNotificationTable.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    /**
     * Send queue, built either by the send-all button from the database or by
     * prepareForSingleTokenSend with a single row. pendingTokenListCounter indexes into it.
     */
    private List<TokenInfoTable> pendingTokenList;
    /**
     * Set by the SMS permission result (request code 0). It gates the SMS loop in backboneFunc.
     */
    private boolean permissionGranted = false;
    /**
     * The two section flags are kept exclusive by the toggle methods: opening one section
     * collapses the other.
     */
    private boolean isEnterTokenExpanded = false;
    private boolean isBuyTokenExpanded = false;
    /**
     * Zero means onCreate matched no supply type, either because the user is not a consumer type
     * or because the type is neither Electricity nor Gas. displayOptions skips colouring when the
     * value is zero.
     */
    private int colorId = 0;
    private int colorIdLight = 0;
    private Drawable btnDrawable = null;

    private ConsumerAppDTO consumerAppDTO;

    /**
     * Defaults to Electricity and is overwritten in onCreate from the session's supply type.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;
    /**
     * Last amount chosen by the pay button or a quick-recharge button. showPaymentOptions passes
     * it as RECHARGE_AMOUNT, so it must be set before that call.
     */
    private static String rechargeAmount;

    private Button btnSendAllTokens;
    private Button quickRecharge1Button;
    private Button quickRecharge2Button;
    private Button quickRecharge3Button;
    private Button quickRecharge4Button;
    private Button quickRecharge5Button;
    private Button quickRecharge6Button;
    /**
     * Pending tokens currently displayed, reloaded on every refreshRecyclerView.
     * deletePendingTokens and removeSentTokens work on this list.
     */
    private List<TokenInfoTable> tokenInfoTableList;

    /**
     * Index of the token being sent, -1 before the first send. sendAllPendingTokens increments it
     * before use. With three queued tokens the calls send indexes 0, 1 and 2, and the fourth call
     * sees 3 and reports that the queue is done.
     */
    private int pendingTokenListCounter=-1;

    /**
     * Record of the current send. sendToken builds it from the token, and the meter reply in
     * submitToken fills in status and balance before AppController.UpdateRechargeInfo stores it.
     */
    private static RechargeInfoTable rechargeInfoTable;

    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private BLEInitializer bleInitializer = null;
    /**
     * Configured helper kept after the first BLE token. Later tokens in the same queue call
     * submitToken with it instead of scanning again.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Taken from the BLE scan response and passed to SendToken.
     */
    private boolean isIHD=false;
    /**
     * Blocks repeated taps on send-all. The click handler clears it, and each sendAllPendingTokens
     * call sets it back to true.
     */
    private boolean is_connect_button_enable= true;


    /**
     * Runs backboneFunc after 100 ms on a Handler bound to the calling thread's looper. Any
     * exception thrown there dismisses the progress message, so no spinner is left on screen.
     */
    private void SMSReadOperation(boolean refreshAfter) {
        try {
            new Handler().postDelayed(() -> {
                try {
                    backboneFunc(refreshAfter);
                } catch (Exception e) {
                    Shared.dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }, 100);
        } catch (Exception e) {
            Shared.dismissProgressMessage(getContext());
            e.printStackTrace();
        }
    }

    /**
     * Waits 500 ms and then calls SMSReadOperation with refreshAfter true. The import therefore
     * starts about 600 ms after the view is created and ends with a list refresh.
     */
    private void SMSReadOperationWrapper() {
        new Handler().postDelayed(() -> {
            try {
                SMSReadOperation(true);
            } catch (Exception e) {
                Shared.dismissProgressMessage(getContext());
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * No-argument form used by the SMS permission result. It does not refresh the list at the end.
     */
    private void backboneFunc() {
        backboneFunc(false);
    }

    /**
     * Soft delete: each shown row is flagged markedToBeDeleted and saved, not removed. Scanning
     * the same token again lets processExistingToken offer to re-enable it. An empty or null list
     * does nothing, with no refresh.
     */
    private void deletePendingTokens() {
        if (this.tokenInfoTableList != null && this.tokenInfoTableList.size() > 0) {
            for (TokenInfoTable token : this.tokenInfoTableList) {
                token.setMarkedToBeDeleted(true);
                AppController.UpdateTokenInfo(token);
            }
            refreshRecyclerView(false, false, null, true);
        }
    }

    /**
     * Needs both a logged-in user and consumerAppDTO; without either, views keep their layout
     * state. The VendingOnMobileApp menu entry shows the buy section and wires quick amounts, the
     * pay button and the pending-transaction link. ReissueVendTokenConsumerApp shows the reissue
     * button. Supply colours are applied last.
     */
    private void displayOptions() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null && consumerAppDTO != null) {
            List<Enums.AppMenu> appMenuOptions = appUserDTO.getAppMenu();
            if (appMenuOptions != null && appMenuOptions.size() > 0) {
                if (appMenuOptions.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    rlBuyToken.setVisibility(View.VISIBLE);
                    // The info icon is shown only when the session carries vend amount limits.
                    // Tapping it shows those limits as a numeric range prompt.
                    if (consumerAppDTO != null && consumerAppDTO.appVendAmountInfoDTO != null) {
                        ivVendLimitInfo.setVisibility(View.VISIBLE);
                        ivVendLimitInfo.setOnClickListener(v -> Shared.displayNumericRangeInfoPrompt(getContext(), consumerAppDTO.appVendAmountInfoDTO));
                    } else {
                        ivVendLimitInfo.setVisibility(View.GONE);
                    }
                    label_currency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    setQuickRechargeOptions();
                    setQuickRechargeListeners();
                    // An empty amount puts an error on the field and stops. Otherwise the amount
                    // is stored in rechargeAmount before the network check, because
                    // showPaymentOptions reads it from there.
                    payButton.setOnClickListener(view -> {
                        if (!textAmount.getText().toString().isEmpty()) {
                            textAmount.setError(null);
                            rechargeAmount = textAmount.getText().toString();
                            if (Utils.isNetworkAvailable(getContext())) {
                                Timber.v("Button pay clicked with amount.");
                                showPaymentOptions();
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                            }
                        } else {
                            textAmount.requestFocus();
                            textAmount.setError(getString(R.string.emptyAmount));
                        }
                    });

                    linkViewPendingTransaction.setOnClickListener(view -> {
                        try {
                            Shared.RedirectToTokenHistoryFragment(getActivity(), ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    });

                    // The pending-online-transaction card is shown only while the controller
                    // reports an unfinished online payment for this registration.
                    if (AppController.IsPendingOnlineTransactionForSpecificSession(consumerAppDTO.appRegistrationId)) {
                        if (cardViewPendingTransaction != null) {
                            cardViewPendingTransaction.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cardViewPendingTransaction != null) {
                            cardViewPendingTransaction.setVisibility(View.GONE);
                        }
                    }
                } else {
                    rlBuyToken.setVisibility(View.GONE);
                }
                if (appMenuOptions.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
                    reissueImageButton.setVisibility(View.VISIBLE);
                    // Only Gas and Electricity have refresh icons. Any other supply type keeps the
                    // drawable from the layout.
                    switch (mSupplyType) {
                        case Gas:
                            reissueImageButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
                            break;
                        case Electricity:
                            reissueImageButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
                            break;
                    }
                } else {
                    reissueImageButton.setVisibility(View.GONE);
                }
            }

            // Colours and the button drawable are applied only when onCreate resolved them.
            // Non-zero values mean Electricity or Gas was matched.
            if(this.colorIdLight != 0){
                rlBuyTokenHeader.setBackgroundColor(this.colorIdLight);
                rlEnterTokenHeader.setBackgroundColor(this.colorIdLight);
            }
            if(this.colorId != 0) {
                payButton.setBackgroundColor(this.colorId);
                ivVendLimitInfo.setColorFilter(this.colorId, PorterDuff.Mode.SRC_IN);
            }
            if(btnDrawable != null){
                btnSendAllTokens.setBackground(btnDrawable);
            }
        }
    }

    /**
     * May return null before any instance has run onCreate. After that it returns the latest
     * created instance, not necessarily the one on screen.
     */
    public static ConsumerEnterTokenFragment getInstance() {
        return consumerEnterTokenFragment;
    }

    /**
     * The latest synced token, chosen per meter when the session has a meter number, sets the
     * history start date. Online, history is fetched from the server. Offline, a background call
     * (isServiceCallRequired true) only refreshes the list on the UI thread, while a
     * user-initiated call shows the no-internet alert.
     */
    private void getVendHistory(boolean isServiceCallRequired) {
        TokenInfoTable t = null;
        if (consumerAppDTO != null && !Shared.isNullOrEmpty(consumerAppDTO.meterNo)) {
            t = AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerAppDTO.meterNo);
        } else {
            t = AppController.GetConsumerLatestSyncedToken();
        }
        if (Utils.isNetworkAvailable(getActivity())) {
            getVendHistoryFromServer(t, isServiceCallRequired);
        } else if (isServiceCallRequired) {
            getActivity().runOnUiThread(() -> refreshRecyclerView(false, false, null, true));
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
        }
    }
    /**
     * FromDate is set only when an earlier synced token exists and Shared derives a date from its
     * issue date; otherwise the request is left without a start date. Results arrive in
     * successCallback or failureCallback.
     */
    private void getVendHistoryFromServer(TokenInfoTable token, boolean isServiceCallRequired) {

        if (consumerAppDTO != null) {
            AppVendingHistoryRequest appVendingHistoryRequest = new AppVendingHistoryRequest();
            appVendingHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            appVendingHistoryRequest.ServicePointNo = consumerAppDTO.servicePointNumber;

            if (token != null) {
                Date fromDate = Shared.GetFromDateForVendingHistory(token.getTokenIssueDate());
                if (fromDate != null) {
                    appVendingHistoryRequest.FromDate = fromDate;
                }
            }

            AppController.GetConsumerVendingHistory(getActivity(), appVendingHistoryRequest, successCallback, failureCallback, isServiceCallRequired);
        }
    }
    /**
     * Loads stored notifications of the two reason types that carry vend tokens,
     * InstallationFinished_Prepay and Vend. The result replaces the previous list.
     */
    private void getVendsFromNotificationTable() {
        vendFromNotificationTableList = AppController.GetNotificationsByType(new ArrayList<>(
                Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(),
                        ApiEnums.PushNotificationReasonType.Vend.toString())));
    }

    /**
     * Runs on its own thread, so callers return at once and several entries may be processed at
     * the same time. A structured parse is tried first; if it yields null, the text is tried as a
     * plain numeric token. Alerts for failed input are shown only for user-driven sources; SMS and
     * PushNotification entries are fed in bulk by backboneFunc.
     */
    private void manualEntry(String rawToken, Enums.TokenSource tokenSource, String tokenReceiveDateTime) {
        Thread manualEntryThread = new Thread(() -> {
            try {
                // SMS entries run without a progress message. Push and user entries show the
                // parsing message.
                if (tokenSource != Enums.TokenSource.SMS) {
                    Shared.showProgressMessage(getContext(), getString(R.string.parsingTokens));
                }

                ParsedTokenDTO parsedTokenDTO = Utils.parseToken(rawToken);
                if(parsedTokenDTO!=null){
                    processParsedToken(tokenSource, tokenReceiveDateTime, parsedTokenDTO);
                }
                else if (Utils.isValidNumericToken(rawToken)) {
                    // Example: a typed all-digit string that parseToken cannot read but
                    // isValidNumericToken accepts is inserted directly against the session's
                    // registration and meter. Success then shows a toast and refreshes the list.
                    Enums.TokenParseStatus status = Shared.InsertManualToken(consumerAppDTO.appRegistrationId, rawToken, consumerAppDTO.meterNo);
                    if (status == Enums.TokenParseStatus.DuplicateToken) {
                        Shared.showAlertDialog(getContext(), getString(R.string.duplicateEntry));
                    } else if (status == Enums.TokenParseStatus.MarkDeleted) {
                        Shared.showAlertDialog(getContext(), getString(R.string.deleteEntry));
                    } else if (status == Enums.TokenParseStatus.Success) {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                        // The list must be rebuilt on the UI thread because this code runs on the
                        // worker thread.
                        getActivity().runOnUiThread(() -> refreshRecyclerView(false, false, null, true));
                    } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                        Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                    }
                } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                    Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                }
            } catch (Exception e) {
                // Exceptions are logged through Utils as well. The retry alert is shown only for
                // user-driven sources.
                e.printStackTrace();
                if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                    Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
                }
                Utils.LogException(e);
            }
        });

        manualEntryThread.start();
    }

    /**
     * Pending tokens older than the given transaction that were rejected (or partially accepted)
     * for a re-enableable reason are marked to allow single send and tracked in a temp list.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long syncedTransactionId) {
        // Called after a token is accepted, with that token's transaction number. Example: after
        // 105 is accepted, a queued token 103 rejected for authentication failure is flagged and
        // saved, while 107 is left alone because it is not older. Only tokens in the current send
        // queue are examined.
        if (pendingTokenList != null && pendingTokenList.size() > 0) {

            for (TokenInfoTable token : pendingTokenList) {

                // token transaction number is before the given transaction and is not yet marked to allow single send
                if (token.getTransactionNumber() < syncedTransactionId && !allowForceSendTokenList.contains(token.getTransactionNumber()))
                {
                    // Qualifies when the status is Rejected or Partially_Accepted and the reject
                    // code is authentication failure or a code Shared allows to be re-enabled.
                    if ((token.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || token.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                            && (token.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue() || Shared.IsRejectedTokenAllowedForReEnable(token.getApiRejectCode()))

                    ) {
                        token.setAllowSingleSend(true);
                        Timber.v("Marking txn id %s as allow force send", token.getTransactionNumber());
                        AppController.UpdateTokenInfo(token);
                        allowForceSendTokenList.add(token.getTransactionNumber());
                    }
                }
            }
        }
    }
    /**
     * The new instance becomes the static instance only when its onCreate runs.
     */
    public static ConsumerEnterTokenFragment newInstance() {
        return new ConsumerEnterTokenFragment();
    }

    /**
     * Dispatches a scanned QR payload by part count. Zero parts is invalid, one part goes through
     * manualEntry on a worker thread, and several parts are either matched to a stored transaction
     * or assembled part by part in the multi-part table. Any exception ends in the same
     * unreadable-token alert.
     */
    private void parseQRScanResult(String barcodeData) {
        try {
            // One timestamp is taken up front so that every branch records the same receive time.
            String receiveTimeStamp = Utils.getCurrentDate();

            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(barcodeData);

            if (parsedTokenDTO != null) {

                if (parsedTokenDTO.TotalCount < 1) {
                    Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                } else if (parsedTokenDTO.TotalCount == 1) {

                    // For single side token
                    manualEntry(barcodeData, Enums.TokenSource.Scan, receiveTimeStamp);

                } else if ((pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedTokenDTO.TransactionId, null)) == null) {
                    // This part's transaction is not yet stored, so the part is saved in the
                    // multi-part table under the session's registration. The controller reports
                    // whether every part for this transaction is now present.
                    MultiQRScanTokenTable multiQRScanTokenTable = new MultiQRScanTokenTable();
                    multiQRScanTokenTable.setTransactionNumber(parsedTokenDTO.TransactionId);
                    multiQRScanTokenTable.setTotalCount(parsedTokenDTO.TotalCount);
                    multiQRScanTokenTable.setTokenIndex(parsedTokenDTO.TokenIndex);
                    multiQRScanTokenTable.setToken(parsedTokenDTO.RawToken);
                    multiQRScanTokenTable.setAppRegId(consumerAppDTO.appRegistrationId);
                    AddQRCodeTokenResponse addQRCodeTokenResponse = AppController.CheckAndInsertMultiPartQRToken(multiQRScanTokenTable);
                    if (addQRCodeTokenResponse.allTokenAdded) {
                        // Once all parts are stored, the assembled token replaces this part's raw
                        // text. The DTO is then handled like a single-part token, but on the
                        // current thread.
                        parsedTokenDTO.RawToken = addQRCodeTokenResponse.completeToken;

                        // For double side token
                        processParsedToken(Enums.TokenSource.Scan, receiveTimeStamp, parsedTokenDTO);

                    } else {
                        // Scan reopens the scanner for the next part. Reset deletes every stored
                        // part for this transaction, so assembly starts over.
                        Runnable scanButtonAction = () -> startQRScanActivity();

                        Runnable resetButtonAction = () -> {
                            boolean deleteStatus = AppController.DeleteMultiQRToken(consumerAppDTO.appRegistrationId,parsedTokenDTO.TransactionId);
                            if (deleteStatus) {
                                Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success));
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                            }
                        };
                        // When the controller returns no message, no dialog is shown, and the
                        // stored part just waits for the rest.
                        if (!Shared.isNullOrEmpty(addQRCodeTokenResponse.displayMessage)) {
                            Shared.showAlertDialog(getContext(),
                                    addQRCodeTokenResponse.displayMessage,
                                    "Scan",
                                    "Reset",
                                    true,
                                    false,
                                    scanButtonAction,
                                    resetButtonAction,
                                    true,
                                    "Cancel");
                        }
                    }
                } else {
                    // The condition above assigned pendingToken to the stored row for this
                    // transaction, and processExistingToken works on that field.
                    processExistingToken(Enums.TokenSource.Scan, receiveTimeStamp);
                }
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
            }
        } catch (Exception e) {
            Timber.e(e);
            Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }
    }

    /**
     * Builds a queue of one and resets the cursor. The next sendAllPendingTokens call sends index
     * 0 as both first (new connection) and last token.
     */
    private void prepareForSingleTokenSend(TokenInfoTable pendingToken) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(pendingToken);
    }

    /**
     * Handles a token that is already stored, for user-driven sources only; SMS and push repeats
     * are silently ignored. The receive time is updated first. Then, in order: a deleted row whose
     * status shows neither acceptance nor the two listed reasons is offered re-enabling; an
     * authentication failure is offered a reset to Pending; another re-enableable reject code gets
     * the same reset; anything else is reported as a duplicate.
     */
    private void processExistingToken(Enums.TokenSource tokenSource, String tokenReceiveDateTime) {
        if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
            // The receive time is rewritten and saved even when the outcome is the duplicate
            // alert.
            pendingToken.setTokenReceiveDateTime(tokenReceiveDateTime);
            AppController.UpdateTokenInfo(pendingToken);
            // Keeps the current row for the dialog actions, because the pendingToken field can be
            // replaced by another scan before the user answers.
            final TokenInfoTable existingToken = pendingToken;
            // This branch only clears the deleted flag. A deleted row that also failed
            // authentication is caught here and keeps its old status.
            if (pendingToken.getMarkedToBeDeleted() && !pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg)) && !pendingToken.getStatus().contains(getString(R.string.reason102)) && !pendingToken.getStatus().contains(getString(R.string.reason103))) {
                Shared.showAlertDialog(getContext(), getString(R.string.reEnable), getString(R.string.yes), getString(R.string.no), true, false, () -> {
                    existingToken.setMarkedToBeDeleted(false);
                    AppController.UpdateTokenInfo(existingToken);
                    Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                    refreshRecyclerView(false, false, null, true);
                }, null);
            }
            else if (pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString()) || pendingToken.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()) {
                Shared.showAlertDialog(getContext(), getString(R.string.reEnableAuthFailToken), getString(R.string.yes), getString(R.string.no), true, false, () -> {
                    existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                    existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                    existingToken.setMarkedToBeDeleted(false);
                    AppController.UpdateTokenInfo(existingToken);
                    refreshRecyclerView(false, false, null, true);
                }, null);
            }
            else if (Shared.IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                Shared.showAlertDialog(getContext(), getString(R.string.reEnableOtherRejectedReasonToken), getString(R.string.yes), getString(R.string.no), true, false, () -> {
                    existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                    existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                    existingToken.setMarkedToBeDeleted(false);
                    AppController.UpdateTokenInfo(existingToken);
                    refreshRecyclerView(false, false, null, true);
                }, null);
            }
            else {
                Shared.showAlertDialog(getContext(), getString(R.string.duplicateEntry));
            }
        }
    }

    /**
     * For BLE or Bluetooth sessions that have a meter number, the token's meter must match; a
     * mismatch alerts, except for push sources. Otherwise a consumer record for the active
     * registration is required. The token is looked up by transaction number or raw text, and it
     * is inserted when new or passed to processExistingToken when already stored.
     */
    private void processParsedToken(Enums.TokenSource tokenSource, String tokenReceiveDateTime, ParsedTokenDTO parsedTokenDTO) {

        ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());

        // If current session communication mode is BLE or Bluetooth, verify if meter number in parsed token
        // is same as meter number of current session
        if (consumerAppDTO != null &&
                ((AppController.GetCommunicationType() == Enums.CommunicationType.BLE || AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth))
                && !Shared.isNullOrEmpty(consumerAppDTO.meterNo) && !consumerAppDTO.meterNo.equals(parsedTokenDTO.MeterNo)) {
            if (tokenSource != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(this.getContext(), getString(R.string.token_not_matched_for_ble_meter));
            }
        } else if (consumerInfoTable != null) {
            // Sets the field that processExistingToken reads below.
            pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedTokenDTO.TransactionId, parsedTokenDTO.RawToken);
            if (pendingToken == null) {
                if (Shared.InsertTokenInfoFromParsedTokenDto(parsedTokenDTO, consumerInfoTable.getAppRegistrationID(), tokenSource, tokenReceiveDateTime, null)) {
                    if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                        // Called from manualEntry's worker thread, so the UI work is posted. The
                        // input box is cleared here only after a successful insert from a
                        // user-driven source.
                        getActivity().runOnUiThread(() -> {
                            manualVendEditText.setText("");
                            Shared.dismissProgressMessage(getContext());
                            Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
                            refreshRecyclerView(true, false, null, true);
                        });
                    }
                } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                    Shared.showAlertDialog(getContext(), getString(R.string.tokenNotSave));
                }
            } else {
                processExistingToken(tokenSource, tokenReceiveDateTime);
            }
        } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
            // The alert names the parsed meter number to show which meter had no local details.
            Shared.showAlertDialog(getContext(), getString(R.string.meter_no_message) + parsedTokenDTO.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
        }
    }


    /**
     * Reloads pending tokens for the session from the database and builds a new adapter and
     * listener each time. The header shows the count, or the no-pending text with the list and
     * delete-all hidden. With showPrompt, acceptance status is synced with the server and the
     * message is shown as success when it contains the Transaction_Successful text or isSuccess is
     * true, otherwise as an error.
     */
    private void refreshRecyclerView(boolean showProgress, boolean showPrompt, String message, boolean isSuccess) {

        try {
            if (showProgress) {
                Shared.showProgressMessage(getContext(), getString(R.string.fetchTokens));
            }

            // Without a session, the controller is called with a null registration id and an empty
            // meter number.
            tokenInfoTableList = AppController.GetPendingTokenListForCurrentSession(consumerAppDTO == null ? null : consumerAppDTO.appRegistrationId,
                    consumerAppDTO == null ? "" : consumerAppDTO.meterNo);

            if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
                tokenListRecyclerView.setVisibility(View.VISIBLE);
                deleteAllImageButton.setVisibility(View.VISIBLE);
                // Example: three rows give "3" followed by the pending-token label.
                headerText.setText(String.format("%s %s", tokenInfoTableList.size(), getString(R.string.pending_token)));
                // The adapter gets the static instance, so its calls back into the fragment reach
                // the latest one.
                adapter = new ConsumerEnterTokenRecyclerViewAdapter(getContext(), tokenInfoTableList, consumerEnterTokenFragment);

                adapter.setListener(new ConsumerEnterTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onItemDelete(long count) {
                        // count is the number of rows left after the delete. At zero the list and
                        // delete-all button are hidden, just as when nothing was loaded.
                        if (count > 0) {
                            headerText.setText(String.format("%s %s", count, getString(R.string.pending_token)));
                        } else {
                            headerText.setText(R.string.no_pending_token);
                            tokenListRecyclerView.setVisibility(View.GONE);
                            deleteAllImageButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemUndoDelete(long count) {
                        tokenListRecyclerView.setVisibility(View.VISIBLE);
                        deleteAllImageButton.setVisibility(View.VISIBLE);
                        headerText.setText(String.format("%s %s", count, getString(R.string.pending_token)));
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
                        adapter.setFlag(true);
                        prepareForSingleTokenSend(tokenInfoTable);

                            if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                                FavSessionResponse favSessionResponse = AppController.GetLastMeterReading(consumerAppDTO.appRegistrationId);
                                if (favSessionResponse != null) {
                                    Date lastReadingTime = favSessionResponse.LastUpdatedOn;
                                    Pair<Date, Integer> nextReadingTimeInfo = Common.getNextReadingTime(lastReadingTime, consumerAppDTO.appRegistrationId);
                                    if (nextReadingTimeInfo == null) {
                                        sendAllPendingTokens(null);
                                    } else {
                                        int resourceId = nextReadingTimeInfo.second;
                                        // The pair's second value is a string resource id, and its
                                        // first value is the next reading time.
                                        Shared.showAlertDialog(getContext(), getString(resourceId) + new SimpleDateFormat("HH:mm:ss").format(nextReadingTimeInfo.first) + getString(R.string.text_hours));
                                    }
                                } else {
                                    sendAllPendingTokens(null);
                                }
                            } else {
                                sendAllPendingTokens(null);
                            }

                    }
                });

                tokenListRecyclerView.setAdapter(adapter);

            } else {
                headerText.setText(R.string.no_pending_token);
                tokenListRecyclerView.setVisibility(View.GONE);
                deleteAllImageButton.setVisibility(View.GONE);
            }

            if (showProgress) {
                Shared.dismissProgressMessage(getContext());
            }

            if (showPrompt) {

                // Acceptance status is synced before the prompt, so the server sees the latest
                // results.
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId,consumerAppDTO.phoneNo, true);
                if (!Shared.isNullOrEmpty(message)) {
                    if (message.contains(TokenTransferBitMask.Transaction_Successful.toString()) || isSuccess) {
                        Shared.displaySuccessPrompt(getContext(), message);
                    } else {
                        Shared.displayErrorPrompt(getContext(), message);
                    }
                } else {
                    // Nothing to show, so only the progress message is closed.
                    Timber.v("Empty message");
                    Shared.dismissProgressMessage(getContext());
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Advances the cursor and sends the next queued token. It returns false when a send was
     * started, and true when the queue is exhausted, empty or null, which tells the caller to
     * finish. Example with two tokens: first call sends index 0 as first, second sends index 1 as
     * last, third returns true.
     */
    private boolean sendAllPendingTokens(String message) {
        is_connect_button_enable=true;
        pendingTokenListCounter++;

        Timber.v("In Send all PandingToken==");

        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            Timber.v("Pending Token List Size : %s",pendingTokenList.size());
            Timber.v("pending Token list counter===%s",pendingTokenListCounter);
            if(pendingTokenList.size()>pendingTokenListCounter) {
               tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
               // message carries the previous token's outcome, shown as a toast before the next
               // send.
               if (!Shared.isNullOrEmpty(message)) {
                   Shared.showToastMsg(getContext(), message);
               }

                boolean isLast = (pendingTokenListCounter == pendingTokenList.size() - 1);
                // The second argument is true only for the first token. sendToken uses it to open
                // a new BLE connection instead of reusing one.
                sendToken(tokenInfoTable, (pendingTokenListCounter==0), isLast);
                return false;
            }
            else
                return true;
        } else {
            // An empty queue alerts and also counts as finished.
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            return true;
        }
    }

    /**
     * Bluetooth: needs the last connected meter's MAC; builds the recharge record and lets
     * BluetoothCommunicationHelper connect and send, with the outcome arriving at
     * tokenTransferCallback. BLE (registered or secondary consumers only): the first token starts
     * a scan, and later tokens reuse the kept helper. Other types and other user types send
     * nothing. Exceptions show a generic error.
     */
    private void sendToken(TokenInfoTable tokenInfo,boolean isConnected,boolean isLast){
        try {
            Timber.v("send token counter : %s",pendingTokenListCounter);
            if (consumerAppDTO != null) {
                if ((AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth)) {
                    MeterConnectionInfoTable connectedMeterInfo = AppController.GetLastConnectedMeterInformation();
                    // With no known meter, the user is asked to connect a device first.
                    if (connectedMeterInfo != null && !connectedMeterInfo.getDeviceMacID().isEmpty()) {
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfo.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfo.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfo.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfo.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfo.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfo.getTokenString());
                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        // Each Bluetooth token gets a new helper with its own progress dialog that
                        // the user cannot dismiss.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // The progress label includes the token's transaction number. isLast and
                        // isConnected are passed on to the helper.
                        consumerEnterTokenFragment.bluetoothCommunicationHelper.makeConnection(
                                rechargeInfoTable,
                                null,
                                connectedMeterInfo.getDeviceMacID(), getContext(),
                                Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, tokenInfo.getTransactionNumber()),
                                tokenTransferCallback, isLast, isConnected);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    ConsumerEnterTokenFragment.tokenInfoTable = tokenInfo;
                    rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(tokenInfo.getAmount());
                    rechargeInfoTable.setMeterSerialNumber(tokenInfo.getMeterSerialNo());
                    rechargeInfoTable.setCurrencyDescription(tokenInfo.getCurrencyDescription());
                    rechargeInfoTable.setTransactionID(tokenInfo.getTransactionNumber());
                    rechargeInfoTable.setTokenReceiveDateTime(tokenInfo.getTokenReceiveDateTime());
                    rechargeInfoTable.setToken(tokenInfo.getTokenString());

                    // The scan for the session's meter reports to bleScanCallback, which connects
                    // and leads to bleConnectionCallback and then submitToken.
                    if(isConnected){
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                consumerAppDTO.meterNo,
                                getContext(), consumerEnterTokenFragment,
                                bleScanCallback,
                                ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));

                        bleInitializer.init();
                    }
                    else {
                        // Later tokens go straight to submitToken using the helper kept from the
                        // first token of this queue.
                        submitToken(bleCommunicationHelper, isLast, false);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Receives BLE scan results. A found device records isIHD and opens the session's
     * authenticated connection, which answers through bleConnectionCallback. OnNotify turns
     * progress text into progress messages: the authentication stage gets a cancel action that
     * clears Common.is_Gatt_connected and shows a retry message, and other stages can stop the
     * scan. Non-progress text becomes an alert.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnResponseReceived(Object responseObject) {
            try {
                BLEScanResponse bleScanResponse= (BLEScanResponse) responseObject;
                isIHD = bleScanResponse.isIHD;
                Common.GetBleConnection(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    if(message.equals(getString(R.string.progress_authenticating_ble_meter))){
                        Shared.showProgressMessage(getContext(),message,getString(R.string.cancel),null,false,()->{

                            Shared.dismissProgressMessage(getContext());
                            Common.is_Gatt_connected = false;

                            Shared.showProgressMessage(getContext(),getString(R.string.progress_authenticating_ble_meter_retry),false);

                        },null,false);
                    }
                    else {
                        // The cancel label is null when the notice is not cancellable.
                        String cancelLabel=(isCancellable?getString(R.string.cancel): null);
                        Shared.showProgressMessage(getContext(), message, null,cancelLabel, false, null,()->{

                            Shared.dismissProgressMessage(getContext());
                            if(bleInitializer!=null)
                                bleInitializer.forceStopScan();

                        },false);
                    }

                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }
    };

    /**
     * Receives the connected helper. A null response is ignored. Otherwise the current token is
     * submitted, and isLast is worked out from the cursor because this callback has no queue
     * context of its own.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnResponseReceived(Object responseObject) {
            if(responseObject!=null) {
                boolean isLast= (pendingTokenListCounter==pendingTokenList.size()-1);
                submitToken((CommunicationHelper) responseObject,isLast,true);
            }
        }

        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    Shared.showProgressMessage(getContext(), message, isCancellable);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }
    };

    /**
     * Does nothing when the registration has no quick-recharge settings. Each button stores its
     * configured amount in rechargeAmount and then opens payment options. Buttons disabled by
     * setQuickRechargeOptions do not deliver clicks.
     */
    private void setQuickRechargeListeners() {
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        if (consumerQuickRechargeSettings == null) {
            return;
        }

        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount1();
                showPaymentOptions();
            });
        }

        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount2();
                showPaymentOptions();
            });
        }

        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount3();
                showPaymentOptions();
            });
        }

        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount4();
                showPaymentOptions();
            });
        }

        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount5();
                showPaymentOptions();
            });
        }

        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(view -> {
                rechargeAmount = consumerQuickRechargeSettings.getAmount6();
                showPaymentOptions();
            });
        }
    }

    /**
     * Labels each of the six buttons as currency then amount, for example "$ 50" from "50". A
     * missing, empty or "0" amount disables the button. This method only disables buttons and
     * never enables one, and with no settings the buttons are left unchanged.
     */
    private void setQuickRechargeOptions() {

        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        String currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
        if (consumerQuickRechargeSettings != null) {
            if (consumerQuickRechargeSettings.getAmount1() != null && !consumerQuickRechargeSettings.getAmount1().isEmpty()) {
                quickRecharge1Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount1()));
                if (consumerQuickRechargeSettings.getAmount1().equalsIgnoreCase("0")) {
                    quickRecharge1Button.setEnabled(false);
                }
            } else {
                quickRecharge1Button.setEnabled(false);
            }
            if (consumerQuickRechargeSettings.getAmount2() != null && !consumerQuickRechargeSettings.getAmount2().isEmpty()) {
                quickRecharge2Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount2()));
                if (consumerQuickRechargeSettings.getAmount2().equalsIgnoreCase("0")) {
                    quickRecharge2Button.setEnabled(false);
                }
            } else {
                quickRecharge2Button.setEnabled(false);
            }
            if (consumerQuickRechargeSettings.getAmount3() != null && !consumerQuickRechargeSettings.getAmount3().isEmpty()) {
                quickRecharge3Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount3()));
                if (consumerQuickRechargeSettings.getAmount3().equalsIgnoreCase("0")) {
                    quickRecharge3Button.setEnabled(false);
                }
            } else {
                quickRecharge3Button.setEnabled(false);
            }
            if (consumerQuickRechargeSettings.getAmount4() != null && !consumerQuickRechargeSettings.getAmount4().isEmpty()) {
                quickRecharge4Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount4()));
                if (consumerQuickRechargeSettings.getAmount4().equalsIgnoreCase("0")) {
                    quickRecharge4Button.setEnabled(false);
                }
            } else {
                quickRecharge4Button.setEnabled(false);
            }
            if (consumerQuickRechargeSettings.getAmount5() != null && !consumerQuickRechargeSettings.getAmount5().isEmpty()) {
                quickRecharge5Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount5()));
                if (consumerQuickRechargeSettings.getAmount5().equalsIgnoreCase("0")) {
                    quickRecharge5Button.setEnabled(false);
                }
            } else {
                quickRecharge5Button.setEnabled(false);
            }
            if (consumerQuickRechargeSettings.getAmount6() != null && !consumerQuickRechargeSettings.getAmount6().isEmpty()) {
                quickRecharge6Button.setText(String.format("%s %s", currency, consumerQuickRechargeSettings.getAmount6()));
                if (consumerQuickRechargeSettings.getAmount6().equalsIgnoreCase("0")) {
                    quickRecharge6Button.setEnabled(false);
                }
            } else {
                quickRecharge6Button.setEnabled(false);
            }
        }
    }

    /**
     * Reloads consumerAppDTO from the logged-in user. A gateway counts as configured when
     * paymentGatewayDetails parses with Gson into a non-empty PaymentGatewayInfo list. With a
     * gateway and network, the online container is replaced by SumoPaymentOptionsFragment carrying
     * RECHARGE_AMOUNT. Otherwise one of two alerts is shown.
     */
    private void showPaymentOptions() {
        boolean isPaymentGateway = false;
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (consumerAppDTO.paymentGatewayDetails != null) {

                Gson gson = new Gson();
                List<PaymentGatewayInfo> gatewayInfoList = gson.fromJson(consumerAppDTO.paymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>() {
                }.getType());
                if (gatewayInfoList != null && gatewayInfoList.size() > 0) {
                    isPaymentGateway = true;
                }
            }
        }

        if (isPaymentGateway) {
            if (Utils.isNetworkAvailable(getContext())) {
                Fragment paymentOptionsFragment = new SumoPaymentOptionsFragment();

                Bundle bundle = new Bundle();
                bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
                paymentOptionsFragment.setArguments(bundle);
                Timber.v("Move to SumoPaymentOptionFragment.");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, paymentOptionsFragment, "dialog").commit();
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.no_payment_gateway_configured));
        }
    }

    /**
     * Builds a ZXing scan intent with a prompt, a 1000 by 1000 scan area and locked orientation.
     * Started from the fragment, it returns to this fragment's onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void startQRScanActivity() {
        try {
            Intent intentIntegrator = new IntentIntegrator(getActivity()).createScanIntent();
            intentIntegrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
            intentIntegrator.putExtra("SCAN_WIDTH", 1000);
            intentIntegrator.putExtra("SCAN_HEIGHT", 1000);
            intentIntegrator.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intentIntegrator, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Sends the current tokenInfoTable over BLE. InitConfiguration's result is kept in the field
     * for later queued tokens, while SendToken runs on the helper passed in. A null helper shows a
     * comms error and the queue stops. The reply sets the recharge record's status and transaction
     * status, saves it, and either sends the next token or finishes with a prompt and a
     * disconnect.
     */
    private void submitToken(CommunicationHelper bleCommunicationHelper,boolean isLast,boolean isFromInitConnectApi){

        if(bleCommunicationHelper!=null) {
            this.bleCommunicationHelper = bleCommunicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber(), bleCommunicationHelper, isLast,isFromInitConnectApi);
            bleCommunicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
                @Override
                public void log(String message) {
                    Timber.v(message);
                    // Each log line from the link is also shown as progress text.
                    Shared.showProgressMessage(getContext(),message);
                }
                @Override
                public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String errorMessage) {

                    // On a link error the list is refreshed and the error is shown. The cursor is
                    // not advanced, so the rest of the queue is not sent.
                    refreshRecyclerView(false, false, null, true);

                    String msg = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, errorMessage);
                    if (!Shared.isNullOrEmpty(msg)) {
                        Shared.displayErrorPrompt(getContext(), msg);
                    }
                }

                @Override
                public void onSuccess(Object responseObject) {
                    StringBuilder status = new StringBuilder();

                    // The sent time is stamped before the reply is checked. A null reply saves
                    // nothing and does not advance the queue.
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    if (responseObject != null) {

                        MultipleTokenSendStatusDTO tokenSendStatusDTO = null;
                        // Gas replies are converted into the multi-send status form for this
                        // registration and meter. Electricity replies already arrive in that form.
                        if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                            tokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(responseObject, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                        } else {
                            tokenSendStatusDTO = (MultipleTokenSendStatusDTO) responseObject;
                        }

                        String newAccountBalance = "";
                        // IHD data, when present, is saved, and the balance comes from it.
                        // Otherwise the balance is read from the send status.
                        if (tokenSendStatusDTO != null && tokenSendStatusDTO.IHDData != null) {
                            newAccountBalance = Shared.saveIHDData(tokenSendStatusDTO.IHDData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                        } else if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                            newAccountBalance = tokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        boolean isTokenSuccess = false;
                        if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                            if (tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                rechargeInfoTable.setBLETokenTransStatusCode(tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                            }
                            if (tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                // Each status bit is appended to the text. When several bits map
                                // to rejection reasons, the last mapped code is the one kept.
                                for (TokenTransferBitMask tokenTransferBitMask : tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    status.append(tokenTransferBitMask.toString());

                                    ApiEnums.UtrnRejectionReason utrnRejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                    if (utrnRejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(utrnRejectionReason.getValue());
                                    }
                                }
                                if (tokenSendStatusDTO.AreAllTokensAttempted) {
                                    // Success needs every token attempted and the
                                    // Transaction_Successful bit. The balance line is then
                                    // appended and older failed queued tokens are flagged for
                                    // resend.
                                    if(tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)){

                                        rechargeInfoTable.setStatus(status.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        isTokenSuccess = true;

                                        try {
                                            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                            if (!Shared.isNullOrEmpty(newAccountBalance)) {
                                                rechargeInfoTable.setUpdatedAccountBalance(newAccountBalance);
                                                status.append(Constants.LINE_SEPARATOR);
                                                status.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                status.append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                                                status.append(" ");
                                                status.append(Utils.getValueForDisplay(newAccountBalance));
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                        // mark earlier rejected tokens as allowed for resend
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                    }
                                    else {

                                        // The sequence counts tokens already sent plus one, so 1
                                        // means none got through and the transaction is Rejected.
                                        // For higher values, Shared decides between Accepted and
                                        // Partially_Accepted, and the sequence is appended as "
                                        // [n]".
                                        if(tokenSendStatusDTO.CurrentPendingTokenSequence==1){
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        }
                                        else{
                                            if(Shared.AllowNextToken(tokenSendStatusDTO.SendTokenStatus)){
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                            }
                                            else {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            }
                                            status.append(MessageFormat.format(" [{0}]",tokenSendStatusDTO.CurrentPendingTokenSequence));
                                        }

                                        rechargeInfoTable.setStatus(status.toString());
                                    }

                                }
                                else {

                                    // Not every token was attempted: no progress is Rejected, and
                                    // partial progress is Partially_Accepted with the sequence
                                    // shown.
                                    if(tokenSendStatusDTO.CurrentPendingTokenSequence==1){
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    }
                                    else{
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        status.append(MessageFormat.format(" [{0}]",tokenSendStatusDTO.CurrentPendingTokenSequence));
                                    }

                                    rechargeInfoTable.setStatus(status.toString());

                                }
                            }
                            // No status descriptions returned
                            else {
                                // With no status bits the transaction stays Pending. Example:
                                // sequence 3 of 4 with no error text gives "2/4 token(s) sent
                                // successfully. Please retry to send the remaining token(s)."
                                if (!Shared.isNullOrEmpty(tokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    status.append(tokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    status.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(status.toString());
                                }
                                else {
                                    status.append(MessageFormat.format("{0}/{1} token(s) sent successfully. Please retry to send the remaining token(s).", tokenSendStatusDTO.CurrentPendingTokenSequence -1, tokenSendStatusDTO.TotalTokenCount));
                                    rechargeInfoTable.setStatus(status.toString());
                                }
                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            }
                        } else {
                            // With no send status the text reports a comms error, and the
                            // transaction status is left as it was.
                            status.append(getString(R.string.comms_error));
                            if (tokenSendStatusDTO != null) {
                                status.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                            }
                            rechargeInfoTable.setStatus(status.toString());
                        }

                        Timber.v("Token transfer status : %s", status.toString());
                        AppController.UpdateRechargeInfo(rechargeInfoTable);

                        // true means the queue is finished, so the final prompt is shown and the
                        // link is closed. false means the next token was already started over the
                        // same connection.
                        if (sendAllPendingTokens(status.toString())) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            refreshRecyclerView(false, true, status.toString(), isTokenSuccess);
                            bleCommunicationHelper.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }

                        // The background task runs after every recorded reply, whether or not the
                        // queue is finished.
                        ConsumerBackgroundTask consumerBackgroundTask = new ConsumerBackgroundTask();
                        consumerBackgroundTask.execute();
                    }
                }
            },isIHD);

        }
        else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * Outcome of each Bluetooth send. isContinue moves to the next token, passing the message on.
     * Otherwise the queue ends: a message is shown as an error or success prompt, and with no
     * message the progress is closed and the list refreshed. A null parameter is ignored.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback param) {
            if(param!=null) {
                try {
                    if (param.isContinue) {

                        if (!Shared.isNullOrEmpty(param.message)) {
                            Shared.showToastMsg(getContext(), param.message);
                        }

                        sendAllPendingTokens(param.message);
                    } else {
                        if (!Shared.isNullOrEmpty(param.message)) {
                            if (param.isErrorMessage) {
                                Shared.displayErrorPrompt(getContext(), param.message);
                            } else {
                                Shared.displaySuccessPrompt(getContext(), param.message);
                            }
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            refreshRecyclerView(false, false, null, !param.isErrorMessage);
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
     * Stores each returned vend history log as a Reissue token. The currency comes from the
     * session, or from the active registration when there is no session. Acceptance sync and a
     * list refresh follow every time, also for empty responses or when an insert throws.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse response) {
            try {
                if (response != null && response.TotalRecords > 0) {
                    if (response.VendHistoryLogs != null && response.VendHistoryLogs.length > 0) {
                        String symbol;
                        long appRegistrationId;
                        if (consumerAppDTO == null) {
                            appRegistrationId = AppController.GetActiveAppRegistrationID();
                            symbol = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
                        } else {
                            appRegistrationId = consumerAppDTO.appRegistrationId;
                            symbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
                        }
                        for (int i = 0; i < response.VendHistoryLogs.length; i++) {
                            Shared.InsertTokenInfo(response.VendHistoryLogs[i], appRegistrationId, symbol, Enums.TokenSource.Reissue, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId,consumerAppDTO.phoneNo, true);
            refreshRecyclerView(false, false, null, true);
            return null;
        }
    };

    /**
     * On a failed history call the list is still refreshed from the local database.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, false, null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only scans whose contents contain the marker "#vend" are parsed as tokens. Other contents
     * get the invalid-QR alert, and an exception shows its own message followed by the invalid-QR
     * toast.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanningResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult.getContents() != null) {
            try {
                String barcodeData = scanningResult.getContents();
                Timber.v(barcodeData);
                if (barcodeData.contains("#vend")) {
                    parseQRScanResult(barcodeData);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.invalidQR));
                }
            } catch (Exception e) {
                Shared.showToastMsg(getActivity(),e.getMessage());
                Shared.showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, otherwise attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Registers this as the static instance. For offline, registered and secondary consumers it
     * loads the default session and resolves the supply type, using Electricity when empty; an
     * unknown name makes valueOf throw. It then picks the colours and button drawable for
     * Electricity or Gas. Other user types leave consumerAppDTO null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        consumerEnterTokenFragment = this;

        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

            String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
            mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);

            switch (mSupplyType) {
                case Electricity:
                    colorId = ContextCompat.getColor(getContext(), R.color.ux_e);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_e_light);
                    btnDrawable = getActivity().getDrawable(R.drawable.style_rounded_button_e);
                    break;
                case Gas:
                    colorId = ContextCompat.getColor(getContext(), R.color.ux_g);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                    btnDrawable = getActivity().getDrawable(R.drawable.style_rounded_button_g);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, wires every control and applies displayOptions. The listeners after the try
        // block still run when binding fails part way.
        View view = inflater.inflate(R.layout.fragment_consumer_enter_token, container, false);
        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(getString(R.string.title_recharge));
            }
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
            label_currency = view.findViewById(R.id.label_currency);
            textAmount = view.findViewById(R.id.input_amount);
            payButton = view.findViewById(R.id.btn_online_pay);
            linkViewPendingTransaction = view.findViewById(R.id.link_view_pending_transaction);
            ivVendLimitInfo = view.findViewById(R.id.iv_vend_limit_info);
            quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
            quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
            quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
            quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
            quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
            quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);
            tokenListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            btnSendAllTokens=(Button) view.findViewById(R.id.btn_send_all);
            btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the channel progress at once and blocks further taps. After 1.5 s it
                    // loads the send-all queue for this session's registration and meter and
                    // starts at index 0.
                    if(is_connect_button_enable) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                    pendingTokenListCounter=-1;
                                    pendingTokenList=AppController.GetSendAllTokenListForCurrentSession(consumerAppDTO.appRegistrationId,consumerAppDTO.meterNo);
                                    sendAllPendingTokens(null);

                            }
                        }, 1500);
                        Shared.showProgressMessage(getActivity(),getString(R.string.progress_initialize_channel));
                        is_connect_button_enable=false;
                    }
                }
            });

            // Send-all is hidden for Gen1 and Gen2 meter protocols.
            if(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen2Meter  || BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen1Meter){
                btnSendAllTokens.setVisibility(View.GONE);
            }
            else{
                btnSendAllTokens.setVisibility(View.VISIBLE);
            }
            displayOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rlEnterTokenHeader.setOnClickListener(view1 -> toggleEnterTokenSection());

        rlBuyTokenHeader.setOnClickListener(view1 -> toggleBuyTokenSection());

        deleteAllImageButton.setOnClickListener(view1 -> {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.clearPendingList), getString(R.string.yes), getString(R.string.no), true, false, ConsumerEnterTokenFragment.this::deletePendingTokens, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        qrCodeScanImageButton.setOnClickListener(view12 -> {
            try {
                // Request code 1 is handled as the camera case in onRequestPermissionsResult,
                // which opens the scanner once permission is granted.
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    // request code 1: camera permission
                    requestPermissions(permissions, 1);
                } else {

                    startQRScanActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // A user-initiated history fetch, so an offline device shows the no-internet alert instead
        // of refreshing silently.
        reissueImageButton.setOnClickListener(view13 -> getVendHistory(false));

        manualVendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Add is enabled only once the text reaches the minTokenLength integer resource.
                // It is then tinted with the supply colour, and greyed otherwise.
                if (manualVendEditText.getText().length() >= getResources().getInteger(R.integer.minTokenLength)) {
                    addButton.setEnabled(true);
                    addButton.setBackgroundColor(colorId);
                } else {
                    addButton.setEnabled(false);
                    addButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_overlay));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        addButton.setOnClickListener(view14 -> {
            try {
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Typed tokens are trimmed and recorded as Copy source with the current time.
                if (!manualVendEditText.getText().toString().equals("")) {
                    manualEntry(manualVendEditText.getText().toString().trim(), Enums.TokenSource.Copy, Utils.getCurrentDate());
                } else {
                    manualVendEditText.setError(getString(R.string.errorEnterToken));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return view;
    }

    /**
     * Dropping the listener avoids calls into a detached host. Any open progress message is
     * closed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Shared.dismissProgressMessage(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 is the SMS permission: granted sets permissionGranted after 200 ms and runs the
        // import without a final refresh, denied refreshes with progress. Code 1 is the camera:
        // granted opens the scanner, denied alerts.
        switch (requestCode) {
            case 0: // SMS permission
                boolean permissionAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (permissionAllowed) {
                    new Handler().postDelayed(() -> {
                        permissionGranted = true;
                        backboneFunc();
                    }, 200);
                } else {
                    Shared.dismissProgressMessage(getContext());
                    refreshRecyclerView(true, false, null, true);
                    permissionGranted = false;
                }
                break;
            case 1: // camera permission
                permissionAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionAllowed) {

                    startQRScanActivity();
                } else {
                    Shared.dismissProgressMessage(getContext());
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the delayed background import once the views exist.
        SMSReadOperationWrapper();
    }
    /**
     * Removes the row at the adapter's static tokenPosition from the latest instance's list, then
     * rebuilds from the database. Exceptions, such as a position outside the list, are only
     * printed.
     */
    public void removeSentTokens() {
        try {
            ConsumerEnterTokenFragment.getInstance().tokenInfoTableList.remove(ConsumerEnterTokenRecyclerViewAdapter.tokenPosition);
            adapter.notifyDataSetChanged();
            refreshRecyclerView(false, false, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreateView passes the screen title through this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Shows progress, then on a worker thread waits 500 ms and feeds permitted SMS entries and
     * notification vends to manualEntry. Notification times are formatted "dd MMM yyyy hh:mm:ss
     * a". It then fetches vend history in background mode, pauses one second, and refreshes if
     * asked. The manualEntry threads are not joined, so the pause is all that separates them from
     * the refresh.
     */
    private void backboneFunc(boolean refreshAfter) {
        Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
        new Thread(() -> {
            try {
                Thread.sleep(500);

                if (permissionGranted) {
                    for (int i = 0; i < sms.size(); i++) {
                        try {
                            String message = sms.get(i);

                            manualEntry(message, Enums.TokenSource.SMS, smsDate.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                //check if some of the vends happened from push notification
                getVendsFromNotificationTable();
                for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                    try {
                        String pushNotificationDatByFormat = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                        manualEntry(vendFromNotificationTableList.get(i).getMessage(), Enums.TokenSource.PushNotification, pushNotificationDatByFormat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                getVendHistory(true);

                Thread.sleep(1000);

                if (refreshAfter) {
                    getActivity().runOnUiThread(() -> refreshRecyclerView(true, false, null, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Shared.dismissProgressMessage(getContext());
            }
        }).start();
    }


    /**
     * Accordion behaviour: toggling the enter section also collapses the buy section.
     */
    private void toggleEnterTokenSection() {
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
     * Mirror of toggleEnterTokenSection: opening or closing buy always collapses enter.
     */
    private void toggleBuyTokenSection() {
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
}
