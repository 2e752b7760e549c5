/*
 * Shows the consumer's vend token history in up to six month panels, each a child
 * ConsumerTokenHistoryByMonthFragment, above a strip of incomplete payments, and lets the user
 * push stored tokens to the meter. Month data comes from the vending-history API, is written to
 * the local database and is then read back per month, while TokenMonthInfoTable rows record which
 * months were already fetched so older months are requested only once. Server callbacks and user
 * actions end in refreshRecyclerView, which rebuilds the rows for the month at indexClicked and
 * hands them to that month's panel. Tokens go out one at a time from pendingTokenList:
 * sendAllPendingTokens advances pendingTokenListCounter and starts a Bluetooth or BLE send, and
 * each transfer's completion callback calls it again until the queue is used up. Payment rows can
 * be re-queried, cancelled (optionally force-cancelled) or deleted, and each of these also ends in
 * a refresh.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerTokenHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.model.MonthModel;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequestNew;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerTokenHistoryFragment extends Fragment implements ConsumerTokenHistoryByMonthFragment.MonthRowListener, ConsumerTokenHistoryByMonthFragment.OnButtonClickListener {

    /**
     * Decides the button and refresh-icon styling in setColor; onCreate replaces it with the
     * session's supply type, falling back to Electricity when that string is empty.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;

    private Button buttonCheck;
    /**
     * Month name and year of the panel last chosen; refreshRecyclerView filters rows by month only
     * when both are set, and onPause puts currentYear back to 0 so successCallback skips its
     * refresh until a month is chosen again.
     */
    private String currentMonth;
    private int currentYear;
    /**
     * Cached token rows for the session's meter, or for all consumer tokens when there is no meter
     * number; filled by refreshTokenInfoArray and handed out by getConsumerTokenInfoList.
     */
    private List<TokenInfoTable> tokenInfoTableList;
    private ConsumerAppDTO consumerSession;
    private TextView tvRefreshIssuedTokenList;
    private ImageView ivRefreshIssuedTokenList;
    private LinearLayout emptyLayout;
    /**
     * Connection produced by the BLE handshake and stored by submitToken, so the later tokens of
     * one batch reuse it instead of starting another scan.
     */
    private CommunicationHelper bleCommunicationHelper;
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private BLEInitializer bleInitializer = null;
    /**
     * Queue of tokens for the current send, either one token from a panel button or the whole list
     * loaded by Send All.
     */
    private List<TokenInfoTable> pendingTokenList;
    /**
     * Transaction numbers already flagged for force send during this fragment's life, so
     * markPreviouslyFailedTokensAsAllowForceSend writes each of them to the database at most once.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Index of the token now being sent; -1 means none yet, and sendAllPendingTokens increments
     * before reading, so its first call sends index 0.
     */
    private int pendingTokenListCounter = -1;
    /**
     * Static, so the value is shared by every instance of this fragment: the payment being
     * cancelled, reused by the force-cancel retry in cancelVendRequestSuccessCallback.
     */
    private static PaymentTransactionTable paymentTransactionTable;
    /**
     * Static token now being sent; submitToken reads its transaction number and token string, and
     * the success path uses its number to unlock earlier failed tokens.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * Static recharge record for the token in flight: created in sendToken and filled by the BLE
     * success callback with status text, transaction status, reject code and balance before it is
     * saved.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * Checked before each token of a batch; when true the batch ends with a refresh instead of
     * sending more. Send All sets it back to false.
     */
    private boolean stopSendingTokens = false;
    private RelativeLayout relativeIncompleteView;
    private RecyclerView pendingRechargeRecyclerView;
    private RelativeLayout pendingRechargeLayout;
    private Button btnSendAllTokens;
    /**
     * Taken from the last BLE scan result and passed on to SendToken.
     */
    private boolean isIHD = false;
    /**
     * Gate for the Send All button; sendAllPendingTokens sets it to true at every step.
     */
    private boolean is_connect_button_enable = true;
    /**
     * Lets the cancel button of a BLE progress dialog act only once; each send action sets it back
     * to true.
     */
    private boolean is_cancel_button_enable = true;
    /**
     * One reissue record reused for every Bluetooth send; sendToken overwrites each field it sets
     * before handing it to the helper.
     */
    ReissueTokenInfoTable reissueTokenInfo = new ReissueTokenInfoTable();
    /**
     * Meter address read by connectBluetoothRunnable.
     */
    String deviceAddress = "";
    /**
     * Index into monthList and consumerTokenHistoryByMonthFragmentArray of the panel that
     * refreshRecyclerView fills; 0 is the newest month.
     */
    private int indexClicked = 0;
    /**
     * Next free slot in consumerTokenHistoryByMonthFragmentArray while panels are created; onPause
     * sets it back to 0 so a rebuilt view fills the slots from the start.
     */
    private int counterFragment = 0;
    private ArrayList<MonthModel> monthList = null;
    /**
     * Pattern with a fixed US locale, used both to format request dates for the vending-history
     * API and to parse payment last-updated dates, so month and AM/PM text stay English whatever
     * the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US);
    /**
     * Number of month panels; starts at 6 and onCreate may lower it to the months since
     * installation but never raises it.
     */
    private int totalNumberOfMonths = 6;
    /**
     * Month indexes that refreshRecyclerView has already shown; once it holds totalNumberOfMonths
     * entries, both the token and the payment caches are returned without reloading.
     */
    private HashSet<Integer> distinctIndexSet = new HashSet<Integer>();
    private List<Enums.AppMenu> appMenu;
    /**
     * Formats a token issue date as full month name, a dash and the four-digit year in the default
     * locale, for comparison with a panel's month-year key in checkDataInTokenInfoList.
     */
    private SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM-yyyy");
    /**
     * Set by successCallback after new server rows were stored, so the next
     * getConsumerTokenInfoList reloads from the database once and then clears it.
     */
    private boolean isRefreshCalled = false;
    /**
     * Cached incomplete payments, refreshed by refreshPaymentTransactionArray and handed out by
     * getIncompletePaymentTransactionHistory.
     */
    private List<PaymentTransactionTable> paymentTransactionTableList;


    /**
     * Set once a PaymentRequestInitiated payment has been listed in the pending group; later
     * refreshes then leave such payments out of that group. Cleared in onPause and when a cancel
     * result dialog is closed.
     */
    boolean pendingPaymentDisplayed = false;

    /**
     * Completion callback for each Bluetooth token transfer. isContinue moves the batch on to the
     * next token, passing !isErrorMessage as the success flag for the final prompt; otherwise the
     * batch stops here and the message, if any, is shown as an error or a success prompt.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback dto) {
            if (dto != null) {
                try {
                    if (dto.isContinue) {
                        if (!Shared.isNullOrEmpty(dto.message))
                            Shared.showToastMsg(getContext(), dto.message);
                        // The transfer's message is toasted and also carried forward, so the final
                        // refresh of the batch can show it as the result.
                        sendAllPendingTokens(true, dto.message, !dto.isErrorMessage);
                    } else {
                        if (!Shared.isNullOrEmpty(dto.message)) {
                            MeterConnectionInfoTable obj = AppController.GetLastConnectedMeterInformation();
                            // A meter was connected before, yet BluetoothCommunicationHelper holds
                            // no device, so the user is asked to connect one instead of seeing the
                            // transfer message.
                            if (obj != null && obj.getDeviceMacID() != null && BluetoothCommunicationHelper.bluetoothDevice == null) {
                                Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                            } else {
                                if (dto.isErrorMessage) {
                                    Shared.displayErrorPrompt(getContext(), dto.message);
                                } else {
                                    Shared.displaySuccessPrompt(getContext(), dto.message);
                                }
                            }
                        } else {
                            // No message at all: close the progress dialog and redraw the list
                            // from the database.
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
     * Receives the outcome of Common.GetBleConnection: progress or alert text through OnNotify,
     * and the open CommunicationHelper through OnResponseReceived, which hands the queued token to
     * submitToken.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean is_in_progress) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    Shared.showProgressMessage(getContext(), message, is_in_progress);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
                // refreshRecyclerView touches views, so it is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecyclerView(false, null);
                    }
                });
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            if (result != null) {
                // The connection arrives for the token at pendingTokenListCounter, and submitToken
                // is told whether it is the last one. Example: with three queued tokens and the
                // counter at 2, isLastToken is true; pendingTokenList must be set by then.
                boolean isLastToken = (pendingTokenListCounter == pendingTokenList.size() - 1);
                submitToken((CommunicationHelper) result, isLastToken, true);
            }
        }
    };

    /**
     * Receives BLE scan progress and the found device. Progress dialogs get a cancel button:
     * during authentication it clears the GATT flag and shows a retry message, during the scan it
     * stops scanning.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean is_in_progress) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // The authentication step is recognised by the exact text of its string
                    // resource, which decides which cancel behaviour is attached.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {

                                if (is_cancel_button_enable) {
                                    is_cancel_button_enable = false;
                                    Shared.dismissProgressMessage(getContext());
                                    // Clears the shared Common.is_Gatt_connected flag and swaps
                                    // the authentication message for the retry one.
                                    Common.is_Gatt_connected = false;
                                    Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);

                                }
                            }
                        }, null, false);
                    } else {
                        // A cancel button is offered only while the step is still in progress;
                        // otherwise the dialog has none.
                        String button_text = (is_in_progress == true) ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(), message, null, button_text, false, null, new Runnable() {
                            @Override
                            public void run() {
                                if (is_cancel_button_enable) {
                                    is_cancel_button_enable = false;
                                    Shared.dismissProgressMessage(getContext());
                                    // Stops the scan only when one was started; bleInitializer is
                                    // created by sendToken for the first token of a batch.
                                    if (bleInitializer != null)
                                        bleInitializer.forceStopScan();

                                }
                            }
                        }, false);
                    }
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                // The result must be a BLEScanResponse; any other type throws ClassCastException,
                // which is caught below and shown as a try-again alert.
                BLEScanResponse obj = (BLEScanResponse) result;
                isIHD = obj.isIHD;
                // Opens the BLE session with the app request id, encrypted BLE key and protocol
                // from the consumer session; the resulting helper returns through
                // bleConnectionCallback.
                Common.GetBleConnection(obj.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, getActivity(), bleConnectionCallback, obj.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Handles a vending-history response for the month at indexClicked: stores each returned log
     * as a reissued token, updates incomplete payments that now have a token, and records the
     * month as fetched in TokenMonthInfoTable.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse response) {
            try {
                // Logs are stored only when the response reports records and the array is
                // non-empty; the month row below is written even for an empty month, so that month
                // is not requested again.
                if (response != null && response.TotalRecords > 0 && response.VendHistoryLogs != null && response.VendHistoryLogs.length > 0) {

                    long appRegistrationID;
                    String vendCurrencyDescription;

                    // Without a session the registration id and the currency symbol come from the
                    // active registration instead.
                    if (consumerSession == null) {
                        appRegistrationID = AppController.GetActiveAppRegistrationID();
                        vendCurrencyDescription = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
                    } else {
                        appRegistrationID = consumerSession.appRegistrationId;
                        vendCurrencyDescription = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
                    }
                    // Read before the inserts so updatePaymentTransactionStatus can match payments
                    // whose tokens have just arrived.
                    List<PaymentTransactionTable> paymentTransactionTableDbList = AppController.GetIncompletePaymentTransactionHistory();
                    for (int i = 0; i < response.VendHistoryLogs.length; i++) {
                        Shared.InsertTokenInfo(response.VendHistoryLogs[i], appRegistrationID, vendCurrencyDescription, Enums.TokenSource.Reissue, null);

                    }
                    if (paymentTransactionTableDbList != null)
                        updatePaymentTransactionStatus(paymentTransactionTableDbList);
                }

                // Key format is meterNo_MonthName-Year for the clicked panel; it must match the
                // key monthRowListener looks up, or fetched months would be requested again.
                TokenMonthInfoTable obj = AppController.GetTokenMonthInfoTable(consumerSession.meterNo + "_" + monthList.get(indexClicked).getMonthName() + "-" + monthList.get(indexClicked).getYear());
                if (obj == null) {
                    TokenMonthInfoTable tokenMonthInfoTable = new TokenMonthInfoTable();
                    tokenMonthInfoTable.setAppRegistrationId(consumerSession.appRegistrationId);
                    tokenMonthInfoTable.setMeterNumber(consumerSession.meterNo);
                    tokenMonthInfoTable.setServerRequested(true);
                    tokenMonthInfoTable.setMonth(monthList.get(indexClicked).getMonthName());
                    tokenMonthInfoTable.setYear(monthList.get(indexClicked).getYear());
                    tokenMonthInfoTable.setKey(consumerSession.meterNo + "_" + monthList.get(indexClicked).getMonthName() + "-" + monthList.get(indexClicked).getYear());

                    tokenMonthInfoTable.setIsServerRequested(true);

                    // The newest month (index 0) is stored as incomplete because more vends can
                    // still arrive in it; older months are closed, and monthRowListener then
                    // serves them from the database only.
                    if (indexClicked == 0)
                        tokenMonthInfoTable.setCompleteData(false);
                    else
                        tokenMonthInfoTable.setCompleteData(true);

                    AppController.InsertTokenMonthInfoTable(tokenMonthInfoTable);
                } else {
                    // An existing row for an older month is upgraded to complete; the newest
                    // month's row is left unchanged.
                    if (indexClicked != 0) {
                        if (!obj.getIsCompleteData()) {
                            obj.setCompleteData(true);
                            AppController.InsertTokenMonthInfoTable(obj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Forces the next getConsumerTokenInfoList to reload the token table from the
            // database.
            isRefreshCalled = true;

            // currentYear is 0 until a month is chosen and again after onPause; then only the flag
            // is left for the next refresh.
            if (currentYear != 0) {
                refreshRecyclerView(false, null);
            }
            // Runs on both the data and the empty path, so the progress dialog never stays open
            // after a response.
            Shared.dismissProgressMessage(getContext());

            return null;
        }
    };

    /**
     * Vending-history failure: redraw the local data and close the progress dialog, even if the
     * refresh throws.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    /**
     * Used after a new-vend request reports an incomplete transaction; its result is not shown,
     * only the list is refreshed, and the failure runnable below does the same.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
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
     * Result of the Check button: maps the return code to a message and refreshes the list when
     * the dialog is closed, or at once when there is no return code.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {
            try {
                if (response != null && response.getReturnCode() != null) {
                    final Runnable refreshAction = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, "");
                        }
                    };
                    switch (response.getReturnCode()) {
                        case Success: {
                            if (response.getLastIncompleteVendInfo() != null) {
                                // Vends finished through Web, BatchVend or RnspVend are reported
                                // as completed and the list is refreshed at once; a
                                // ConsumerMobileApp vend in a status not listed below shows
                                // nothing and is not refreshed.
                                switch (response.getLastIncompleteVendInfo().VendSource) {
                                    case Web:
                                    case BatchVend:
                                    case RnspVend:
                                        Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
                                        refreshRecyclerView(false, "");
                                        break;
                                    case ConsumerMobileApp:
                                        switch (response.getLastIncompleteVendInfo().Status) {
                                            case Success:
                                            case Success_AutoRetry:
                                                Shared.showAlertDialog(getContext(), getString(R.string.vend_generated), refreshAction);
                                                break;
                                            case PaymentConfirmationPending:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmation_pending), refreshAction);
                                                break;
                                            case Success_PaymentConfirmed:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmed), refreshAction);
                                                break;
                                            case Cancelled:
                                                Shared.showAlertDialog(getContext(), getString(R.string.trans_cancelled), refreshAction);
                                                break;
                                        }
                                        break;
                                }
                            }
                            break;
                        }
                        case TXN_Vend_No_Incomplete_Transaction_Found: {
                            Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans), refreshAction);
                            break;
                        }
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                        case TXN_Status_Unknown_In_MSE: {
                            Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), refreshAction);
                            break;
                        }
                        case TXN_Vend_Request_Completed_No_UtrnCode: {
                            Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn), refreshAction);
                            break;
                        }
                        // Any other return code is turned into text through the response's
                        // XStatusCode.
                        default: {
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode), refreshAction);
                            break;
                        }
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

    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView(false, "");
        }
    };

    /**
     * Result of re-querying a payment: an incomplete transaction triggers the incomplete check,
     * otherwise the status text is shown and, on Success, the returned vend is stored as an online
     * token.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse response) {
            try {
                Shared.dismissProgressMessage(getContext());
                if (response != null) {
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
                        AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallbackAfterGetNewVend, checkIncompleteTransactionFailureCallbackAfterGetNewVend, false);
                    } else {
                        // The generic status text is replaced by the vend-generated message when
                        // the code is Success.
                        String msg = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            msg = getString(R.string.vend_generated);
                            insertTokenInfo(response.VendResponse);
                        }
                        // Closing this dialog does nothing; the list is refreshed from
                        // insertTokenInfo instead, and only when the insert reports a change.
                        final Runnable refreshAction = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };
                        Shared.showAlertDialog(getContext(), msg, refreshAction);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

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
     * Result of a cancel request: the payment's stored status is updated, and a vend that is
     * already in process offers a force cancel.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse response) {
            if (response != null) {
                int xStatusCode;

                // Prefers the enum return code's value and falls back to the raw XStatusCode when
                // no enum was mapped.
                if (response.getReturnCode() != null) {
                    xStatusCode = response.getReturnCode().getValue();
                } else {
                    xStatusCode = response.XStatusCode;
                }

                // Store the latest status against the merchant transaction
                if (!Shared.isNullOrEmpty(response.MerchantTransId)) {
                    // Without a vend response the text "--NA--" is stored as the UTRN.
                    String utrn = response.VendResponse != null ? response.VendResponse.UtrnCode : "--NA--";
                    AppController.UpdatePaymentTransactionHistory(response.MerchantTransId, utrn, xStatusCode);
                }

                String msg = Shared.getDescriptionByXStatusCode(getContext(), xStatusCode);
                if (xStatusCode == ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue()) {
                    msg = msg + Constants.LINE_SEPARATOR + getString(R.string.confirm_force_cancel);
                    // Yes repeats the cancel with forceCancel set, using the static
                    // paymentTransactionTable stored by cancelTransactionOnServer; No only redraws
                    // the list.
                    Shared.showAlertDialog(getContext(), msg, getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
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
                    Shared.showAlertDialog(getContext(), msg, new Runnable() {
                        @Override
                        public void run() {
                            // Closing the result hides the pending-payment strip and lets the next
                            // refresh list PaymentRequestInitiated payments again.
                            pendingPaymentDisplayed = false;
                            pendingRechargeLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
            return null;
        }
    };

    private final Runnable cancelVendRequestFailureCallback = new Runnable() {
        @Override
        public void run() {

        }
    };

    private OnFragmentInteractionListener mListener;

    /**
     * Connects to the device at deviceAddress as an IHD: records it as the last connected meter,
     * waits, then feeds it to bleScanCallback as if a scan had found it. Returns at once when
     * there is no Bluetooth adapter or it is off.
     */
    final Runnable connectBluetoothRunnable = new Runnable() {
        public void run() {
            try {
                if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                MeterConnectionInfoTable meterConnectionInfoTable = new MeterConnectionInfoTable();
                BluetoothDevice bluetoothDevice = Shared.getBluetoothDeviceFromAddress(deviceAddress);
                try {
                    Encryption encryptionProvider = new Encryption();
                    meterConnectionInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                    meterConnectionInfoTable.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
                    meterConnectionInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
                    // The device name is stored encrypted as the device name and in plain text as
                    // the meter serial number.
                    meterConnectionInfoTable.setDeviceName(encryptionProvider.encrypt(bluetoothDevice.getName()));
                    meterConnectionInfoTable.setMeterSerialNumber(bluetoothDevice.getName());
                    AppController.UpdateLastConnectedMeterInformation(meterConnectionInfoTable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BLEScanResponse bleResponse = new BLEScanResponse();
                bleResponse.device = bluetoothDevice;
                bleResponse.isIHD = true;

                try {
                    // Blocks the thread running this runnable for 500 ms before the connection
                    // step; an interruption is only logged.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bleScanCallback.OnResponseReceived(bleResponse);
            } catch (Exception e) {
                // Any failure in the connection step is shown as an alert with the exception's
                // message.
                Shared.showAlertDialog(getContext(), e.getMessage());
            }
        }

    };
    /**
     * Sized from totalNumberOfMonths while it still holds its initial 6, before onCreate can lower
     * it, so it always has six slots and every month index fits.
     */
    private ConsumerTokenHistoryByMonthFragment [] consumerTokenHistoryByMonthFragmentArray = new ConsumerTokenHistoryByMonthFragment[totalNumberOfMonths];

    /**
     * First fetch when the view is created. Without a synced token, or when the latest one falls
     * in the newest month for this meter, it asks for the current month from its first day to now;
     * otherwise it asks from the date derived from the latest token up to now, so the whole gap is
     * covered in one request.
     */
    private void byDefaultTokenHistoryAPICall() {


        TokenInfoTable latestTokenInfoTable;

        if(consumerSession!=null && !Shared.isNullOrEmpty(consumerSession.meterNo))
        {
            latestTokenInfoTable = AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerSession.meterNo);
        }else{
             latestTokenInfoTable = AppController.GetConsumerLatestSyncedToken();
        }

        if (latestTokenInfoTable == null) {
            Date date = DateUtil.returnFirstDayOfMonth();
            getVendHistoryFromServerByMonth(dateFormat.format((date)), dateFormat.format(DateUtil.getCurrentDate()));
        } else {

            Date fromDate = Shared.GetFromDateForVendingHistory(latestTokenInfoTable.getTokenIssueDate());

            // Compares the derived start date's zero-based Date.getMonth and its year with the
            // values of the newest panel, and the session's meter number with the token's.
            if (fromDate.getMonth() == monthList.get(0).setMonth() && DateUtil.fetchYearFromDate(fromDate) == monthList.get(0).getYear() && consumerSession.meterNo.equals(latestTokenInfoTable.getMeterSerialNo())) {
                Date date = DateUtil.returnFirstDayOfMonth();
                getVendHistoryFromServerByMonth(dateFormat.format((date)), dateFormat.format(DateUtil.getCurrentDate()));
            } else {
                getVendHistoryFromServerByMonth(dateFormat.format((fromDate)), dateFormat.format(DateUtil.getCurrentDate()));
            }
        }
    }

    /**
     * Does nothing when no user is logged in, because getCancelTransactionRequest then returns
     * null.
     */
    private void callCancelTransaction(PaymentTransactionTable tbl, boolean forceCancel) {
        CancelAppVendRequest requestObject = getCancelTransactionRequest(tbl, forceCancel);
        if (requestObject != null) {
            AppController.CancelRegisterVendRequest(getActivity(), requestObject, cancelVendRequestSuccessCallback, cancelVendRequestFailureCallback, false);
        }
    }

    /**
     * Creates one month panel in the given container, stores it in slot counterFragment, tells it
     * that slot index, its month and year, and registers this fragment as its row and button
     * listener; then advances the counter.
     */
    private void callTokenHistoryByMonth(int layoutId, MonthModel monthModel) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ConsumerTokenHistoryByMonthFragment consumerTokenHistoryByMonthFragment = new ConsumerTokenHistoryByMonthFragment();
        consumerTokenHistoryByMonthFragmentArray[counterFragment] = consumerTokenHistoryByMonthFragment;
        //setting index and month name to instance variable
        consumerTokenHistoryByMonthFragment.setIndexMonthYearData(counterFragment, monthModel.getMonthName(), monthModel.getYear());
        consumerTokenHistoryByMonthFragment.setMonthRowAndButtonListener(this, this);
        fragmentTransaction.replace(layoutId, consumerTokenHistoryByMonthFragment);
        // commit() schedules the transaction instead of running it at once, so the panel's own
        // views appear later.
        fragmentTransaction.commit();
        counterFragment++;

    }

    /**
     * Stores the payment in the static field first, so the force-cancel retry in
     * cancelVendRequestSuccessCallback can reach it; a force cancel asks for confirmation before
     * the request is sent, a normal cancel is sent at once.
     */
    private void cancelTransactionOnServer(PaymentTransactionTable tbl, boolean forceCancel) {
        paymentTransactionTable = tbl;
        Runnable rnb = new Runnable() {
            @Override
            public void run() {
                callCancelTransaction(tbl, forceCancel);
            }
        };
        if (forceCancel)
            Shared.showAlertDialog(getContext(), getString(R.string.confirm_force_cancel), getString(R.string.yes), getString(R.string.no), true, false, rnb, null);
        else
            rnb.run();
    }

    /**
     * True when the cached token list already holds a token issued in the clicked month; needs a
     * chosen month and year. Example: a panel for June of year Y matches tokens whose issue date
     * formats as "June-Y", compared ignoring case.
     */
    private boolean checkDataInTokenInfoList() {
        if (tokenInfoTableList != null && currentYear > 0 && currentMonth != null && currentMonth.trim().length() > 0) {
            return tokenInfoTableList.stream().anyMatch(
                    p -> monthYearFormat.format(p.getTokenIssueDate()).equalsIgnoreCase(monthList.get(indexClicked).getMonthName() + "-" + monthList.get(indexClicked).getYear())); // Check if the specified months is already fetched
        }
        return false;
    }

    /**
     * Builds the cancel request from the payment's merchant id and request date plus the default
     * session's service point, supply type, registration id and phone number. The supply type must
     * name an ApiEnums.SupplyType constant, or valueOf throws IllegalArgumentException.
     */
    private CancelAppVendRequest getCancelTransactionRequest(PaymentTransactionTable tbl, boolean forceCancel) {
        AppUserDTO appUserDto = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDto != null) {
            ConsumerAppDTO consumerSession = appUserDto.getDefaultConsumerSession();
            CancelAppVendRequest cancelVendRequest = new CancelAppVendRequest();
            cancelVendRequest.setMerchantTransId(tbl.getMerchantTransId());
            cancelVendRequest.setPaymentRegistrationDate(tbl.getRequestDate());
            cancelVendRequest.setServicePointNo(consumerSession.servicePointNumber);
            cancelVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            cancelVendRequest.setForceCancel(forceCancel);
            cancelVendRequest.setAppRegistrationID(consumerSession.appRegistrationId);
            cancelVendRequest.setPhoneNo(consumerSession.phoneNo);
            return cancelVendRequest;
        }
        return null;
    }



    /**
     * Returns the token list with caching: after new server data it reloads once; otherwise the
     * cache is kept when every month panel has been shown or the clicked month already has tokens,
     * and reloaded from the database in any other case.
     */
    private List<TokenInfoTable> getConsumerTokenInfoList() {
        // Check if the new data present
        // If so, reload the data from db and reset the flag
        if (isRefreshCalled == true) {
            refreshTokenInfoArray();
            isRefreshCalled = false;
        } else {
            //  Check if data in the tokenInfoTableList is not null and has data for all months
            if (tokenInfoTableList != null && distinctIndexSet != null && distinctIndexSet.size() == totalNumberOfMonths || checkDataInTokenInfoList()) {
                return tokenInfoTableList;
            }
            // Fetch the data from the db
            refreshTokenInfoArray();
        }
        return tokenInfoTableList;
    }

    /**
     * Payment rows are reloaded on every call until all month panels have been shown, after which
     * the cached list is returned.
     */
    private List<PaymentTransactionTable> getIncompletePaymentTransactionHistory() {

        if(distinctIndexSet !=null && distinctIndexSet.size() == totalNumberOfMonths)
            return paymentTransactionTableList;

        refreshPaymentTransactionArray();
        return paymentTransactionTableList;

    }

    /**
     * Fetches the newest month's date range when the network is up and months exist; otherwise
     * shows the no-internet alert unless called in the background.
     */
    private void getVendHistory(boolean inBackground) {
        if(consumerSession!=null && !Shared.isNullOrEmpty(consumerSession.meterNo))
        {
            AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerSession.meterNo);
        }else{
            AppController.GetConsumerLatestSyncedToken();
        }

        if (Utils.isNetworkAvailable(getActivity()) && monthList != null && monthList.size() > 0) {
            getVendHistoryFromServerByMonth(monthList.get(0).getFromDate(), monthList.get(0).getToDate());
        } else {
            if (!inBackground) Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
        }
    }

    /**
     * Asks the older history endpoint for everything from the date derived from the latest token;
     * with no token, or when that date is null, FromDate is left unset. isForcePurge is passed
     * through to the controller.
     */
    private void getVendHistoryFromServer(TokenInfoTable latestTokenInfoTable, boolean isForcePurge) {
        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (loggedInUserInfo != null) {
            consumerSession = loggedInUserInfo.getDefaultConsumerSession();
            if (consumerSession != null) {
                AppVendingHistoryRequest request = new AppVendingHistoryRequest();
                request.SupplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
                request.ServicePointNo = consumerSession.servicePointNumber;
                if (latestTokenInfoTable != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestTokenInfoTable.getTokenIssueDate());
                    if (fromDate != null) {
                        request.FromDate = fromDate;
                    }
                }
                AppController.GetConsumerVendingHistory(getActivity(), request, successCallback, failureCallback, isForcePurge);
            }
        }
    }

    /**
     * Requests history between two dateFormat-formatted dates for the default consumer session,
     * which also replaces consumerSession. Results go to successCallback and failureCallback;
     * nothing is sent without a logged-in user or session.
     */
    private void getVendHistoryFromServerByMonth(String fromDate, String toDate) {

        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (loggedInUserInfo != null) {
            consumerSession = loggedInUserInfo.getDefaultConsumerSession();
            if (consumerSession != null) {
                AppVendingHistoryRequestNew avh = new AppVendingHistoryRequestNew();
                avh.SupplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
                avh.ServicePointNo = consumerSession.servicePointNumber;
                avh.ToDate = toDate;
                avh.FromDate = fromDate;
                AppController.GetConsumerVendingHistoryNew(getActivity(), avh, successCallback, failureCallback, false);
            }
        }
    }

    /**
     * Re-queries a stored payment by rebuilding a vend request from its merchant id, gateway,
     * payment mode and amount; the request date is stored as a UTC string in yyyyMMddHHmmssSSS
     * form and parsed back here.
     */
    private void getVendRequestStatus(PaymentTransactionTable tbl) {
        MobileAppVendRequest requestObject = new MobileAppVendRequest();
        AppUserDTO appUserDto = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDto != null) {
            ConsumerAppDTO consumerSession = appUserDto.getDefaultConsumerSession();
            requestObject.setMerchantTransId(tbl.getMerchantTransId());
            requestObject.setPaymentGatewayId(tbl.getPaymentGatewayId());
            requestObject.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(tbl.getPaymentMode()));
            requestObject.setServicePointNo(consumerSession.servicePointNumber);
            requestObject.setSupplyType(ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            requestObject.setVendAmount(tbl.getVendAmount());
            requestObject.setPaymentRegistrationDate(DateUtil.utcStringToDate(tbl.getRequestDate(), "yyyyMMddHHmmssSSS"));
            Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
            AppController.GetNewVend(getActivity(), requestObject, getNewVendSuccessCallback, getNewVendFailureCallback, getContext().getString(R.string.progress_vend_status), false);
        }
    }

    /**
     * Turns stored push notifications of the installation-finished and vend types into tokens, so
     * tokens that arrived by notification appear in the history. Each timestamp is formatted with
     * the same pattern as dateFormat.
     */
    private void getVendsFromNotificationTable() {
        List<NotificationTable> notificationTableList = AppController.GetNotificationsByType(
                new ArrayList<>(Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(),
                        ApiEnums.PushNotificationReasonType.Vend.toString()
                )));
        if (notificationTableList != null && notificationTableList.size() > 0) {
            for (NotificationTable not : notificationTableList) {
                String timeStamp = Utils.formatDateTime(not.getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                insertPushNotificationToken(not.getMessage(), timeStamp);
            }
        }
    }

    /**
     * Parses the notification text into a token and inserts it only when no token with the same
     * transaction id or raw token exists, so running this on every view creation does not insert
     * the same notification twice. Parse or database errors are logged and that notification is
     * skipped.
     */
    private void insertPushNotificationToken(String message, String timeStamp) {
        try {
            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(message);
            if (parsedTokenDTO != null) {
                ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
                if (consumerInfoTable != null) {
                    TokenInfoTable tokenInfo = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedTokenDTO.TransactionId, parsedTokenDTO.RawToken);
                    if (tokenInfo == null) {
                        Shared.InsertTokenInfoFromParsedTokenDto(parsedTokenDTO, consumerInfoTable.getAppRegistrationID(), Enums.TokenSource.PushNotification, timeStamp, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a vend returned by the new-vend call as an online token and refreshes only when
     * InsertTokenInfo reports a change.
     */
    private void insertTokenInfo(VendingHistoryLog vendingLog) {
        boolean isRefreshNeeded = false;
        if (vendingLog != null) {
            long appRegistrationID = AppController.GetActiveAppRegistrationID();
            String vendCurrencyDescription = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
            isRefreshNeeded = Shared.InsertTokenInfo(vendingLog, appRegistrationID, vendCurrencyDescription, Enums.TokenSource.Online, null);
            if (isRefreshNeeded) {
                refreshRecyclerView(false, null);
            }
        }
    }

    /**
     * After a token is accepted, earlier tokens in the queue (lower transaction numbers) that were
     * rejected or partially accepted for authentication failure, or for a reason Shared allows to
     * re-enable, are flagged allowSingleSend and saved. Example: token 105 accepted and token 103
     * rejected with Authentication_Failure, so 103 is flagged while 107 is left alone.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long currentToken) {
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            for (TokenInfoTable tkn : pendingTokenList) {
                if (tkn.getTransactionNumber() < currentToken && !allowForceSendTokenList.contains(tkn.getTransactionNumber())) {
                    if ((tkn.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || tkn.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                            && (tkn.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue() || Shared.IsRejectedTokenAllowedForReEnable(tkn.getApiRejectCode()))) {
                        tkn.setAllowSingleSend(true);
                        Timber.v("Marking txn id %s as allow force send", tkn.getTransactionNumber());
                        AppController.UpdateTokenInfo(tkn);
                        allowForceSendTokenList.add(tkn.getTransactionNumber());
                    }
                }
            }
        }
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment ConsumerTokenHistoryFragment.
     */
    public static ConsumerTokenHistoryFragment newInstance() {
        ConsumerTokenHistoryFragment fragment = new ConsumerTokenHistoryFragment();
        return fragment;
    }

    /**
     * Shared by the month panels and the pending-payment adapter, so both cancel paths behave the
     * same.
     */
    private void onCancelButtonClickEvent(PaymentTransactionTable tbl, boolean forceCancel) {
        cancelTransactionOnServer(tbl, forceCancel);
    }


    /**
     * Deletes a payment row by merchant id; on success both caches are reloaded before the list is
     * redrawn, since the cached lists would still hold the deleted row.
     */
    private void onItemDeleteEvent(String MerchantTransId) {
        try {
            boolean operationResult = AppController.DeletePaymentHistoryByMerchantTransId(MerchantTransId);
            if (operationResult) {
                Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success), new Runnable() {
                    @Override
                    public void run() {
                        refreshPaymentTransactionArray();
                        refreshTokenInfoArray();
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


    private void onRefreshButtonClickEvent(PaymentTransactionTable tbl) {
        getVendRequestStatus(tbl);
    }

    /**
     * Sends a single token: the queue is replaced by just this token and the clicked panel is
     * flagged. Gas meters are checked first, and when Common.getNextReadingTime returns a time the
     * send is refused and that time is shown with the message resource named in the pair.
     */
    private void onSendButtonClickEvent(TokenInfoTable tbl) {
        try {
            is_cancel_button_enable = true;
            consumerTokenHistoryByMonthFragmentArray[indexClicked].setFlag(true);
            prepareForSingleTokenSend(tbl);

            if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                FavSessionResponse data = AppController.GetLastMeterReading(consumerSession.appRegistrationId);
                if (data != null) {
                    Pair<Date, Integer> dateBooleanPair = Common.getNextReadingTime(data.LastUpdatedOn, consumerSession.appRegistrationId);
                    if (dateBooleanPair == null) {
                        sendAllPendingTokens(false, null, true);
                    } else {
                        // The time is shown in 24-hour HH:mm:ss form between the pair's message
                        // and the hours text.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        Shared.showAlertDialog(getContext(), getString(dateBooleanPair.second) + sdf.format(dateBooleanPair.first) + getString(R.string.text_hours));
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

    /**
     * Binds the pending-payment strip and draws the list once; it needs the month panels in place,
     * since the refresh writes into the panel at indexClicked.
     */
    private void pendingPaymentLayout(View view) {
        //reference of pending recharge layout
        pendingRechargeLayout = (RelativeLayout) view.findViewById(R.id.pending_payment_layout);
        //reference of recycler view of pending recharge layout
        pendingRechargeRecyclerView = (RecyclerView) view.findViewById(R.id.pending_payment_recycler_view);
        //set layout manager of recycler view
        pendingRechargeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //refresh recycler view of pending payment log
        refreshRecyclerView(false, null);

    }

    /**
     * Resets the queue to one token with the counter at -1, so the next sendAllPendingTokens call
     * sends index 0 both as the first token and with disconnect after it.
     */
    private void prepareForSingleTokenSend(TokenInfoTable tbl) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(tbl);
    }

    private void refreshPaymentTransactionArray() {
        paymentTransactionTableList =  AppController.GetIncompletePaymentTransactionHistory();
    }

    private void refreshRecyclerView(boolean showResult, String msg) {
        refreshRecyclerView(showResult, msg, true);
    }

    /**
     * Loads tokens for the session's meter number, or all consumer tokens when there is no session
     * or meter number.
     */
    private void refreshTokenInfoArray()
    {
        if(consumerSession!=null && !Shared.isNullOrEmpty(consumerSession.meterNo))
        {
            tokenInfoTableList =  AppController.GetConsumerTokenListByMeterNumber(consumerSession.meterNo);
        }else{
            tokenInfoTableList = AppController.GetConsumerTokenList();
        }
    }

    /**
     * Advances the queue by one and sends the next token; returns false when a send was started
     * and true when the batch is over (stopped, used up or empty), which the BLE success path uses
     * to close the link. Example with three tokens: calls move the counter to 0, 1 and 2 and send
     * each, the first with isFirstToken and the third with disconnect; the fourth finds 3 not
     * below size 3, refreshes with the final message and returns true.
     */
    private boolean sendAllPendingTokens(boolean showResult, String msg, boolean isSuccess) {
        is_connect_button_enable = true;
        pendingTokenListCounter++;
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            // When stopped, the collected message is shown through the refresh and no further
            // token is sent.
            if (stopSendingTokens) {
                refreshRecyclerView(showResult, msg, isSuccess);
                return true;
            }

            if (pendingTokenList.size() > pendingTokenListCounter) {
                Timber.v("Initial pending token size : " + pendingTokenList.size());
                Timber.v("Sending token counter : " + pendingTokenListCounter);
                tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
                if (!Shared.isNullOrEmpty(msg)) Shared.showToastMsg(getContext(), msg);
                boolean disconnectBleAfterSendToken = (pendingTokenListCounter == pendingTokenList.size() - 1) ? true : false;
                Timber.v("sendAllPendingTokens : disconnectBleAfterSendToken :" + disconnectBleAfterSendToken);
                sendToken(tokenInfoTable, (pendingTokenListCounter == 0) ? true : false, disconnectBleAfterSendToken);
            } else {
                refreshRecyclerView(showResult, msg, isSuccess);
                return true;
            }
        } else {
            // A missing or empty queue shows the no-records alert and counts as finished.
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            return true;
        }
        return false;
    }

    /**
     * Sends one token over the configured channel after marking it as not yet synced to the
     * server. Bluetooth uses the last connected meter's address and reports through
     * tokenTransferCallback; BLE, for registered or secondary consumers only, scans for the meter
     * on the first token and reuses the open connection afterwards. Any other combination sends
     * nothing.
     */
    private void sendToken(TokenInfoTable table, boolean isFirstToken, boolean disconnectBleAfterSendToken) {
        Encryption encryptionProvider = new Encryption();
        AppController.UpdateIsTokenStatusSyncedToServer(table.getTransactionNumber(), false);

        try {
            if (consumerSession != null) {
                // Bluetooth
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {

                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

                    MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation();

                    // Without a known meter address the user is asked to connect a device and the
                    // batch stops here.
                    if (meterConnectionInfo != null && !meterConnectionInfo.getDeviceMacID().isEmpty()) {
                        rechargeInfoTable = new RechargeInfoTable();
                        reissueTokenInfo.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        reissueTokenInfo.setAmount(table.getAmount());
                        reissueTokenInfo.setMeterSerialNo(table.getMeterSerialNo());
                        reissueTokenInfo.setCurrencyDescription(table.getCurrencyDescription());
                        reissueTokenInfo.setTransactionID(table.getTransactionNumber());
                        reissueTokenInfo.setDateTime(table.getTokenReceiveDateTime());
                        reissueTokenInfo.setReissuedToken(table.getTokenString());
                        reissueTokenInfo.setSupplyType(table.getSupplyType());
                        // The service point number is encrypted before it goes into the reissue
                        // record.
                        reissueTokenInfo.setServicePointNo(encryptionProvider.encrypt(table.getServicePointNumber()));

                        if (bleCommunicationHelper == null)
                            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // Passes the reissue task type, a progress text carrying the transaction
                        // number, the callback, and whether to disconnect afterwards and whether
                        // this is the first token.
                        bluetoothCommunicationHelper.makeConnection(null, reissueTokenInfo, meterConnectionInfo.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Reissue.ordinal(), getString(R.string.pl_sendToken, table.getTransactionNumber()), tokenTransferCallback, disconnectBleAfterSendToken, isFirstToken);

                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    this.tokenInfoTable = table;

                    rechargeInfoTable = new RechargeInfoTable();

                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(table.getAmount());
                    rechargeInfoTable.setMeterSerialNumber(table.getMeterSerialNo());
                    rechargeInfoTable.setCurrencyDescription(table.getCurrencyDescription());
                    rechargeInfoTable.setTransactionID(table.getTransactionNumber());
                    rechargeInfoTable.setTokenReceiveDateTime(table.getTokenReceiveDateTime());
                    rechargeInfoTable.setToken(table.getTokenString());
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    // Only the first token starts a scan, and the chain runs BLEInitializer,
                    // bleScanCallback, Common.GetBleConnection, bleConnectionCallback and then
                    // submitToken; later tokens go straight to submitToken with the kept
                    // connection.
                    if (isFirstToken) {
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                        bleInitializer.init();
                    } else {
                        submitToken(bleCommunicationHelper, disconnectBleAfterSendToken, false);
                    }

                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Styles the buttons and refresh label for electricity or gas; other supply types keep the
     * layout's defaults.
     */
    private void setColor() {
        switch (mSupplyType) {
            case Electricity:
                buttonCheck.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_e));
                btnSendAllTokens.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_e));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
                break;
            case Gas:
                buttonCheck.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_g));
                btnSendAllTokens.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_g));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
                break;
        }
    }

    /**
     * Creates one panel per month, newest first, in the six fixed containers; monthList must hold
     * at least totalNumberOfMonths entries.
     */
    private void setMonthLayout(View view) {
        for (int i = 0; i < totalNumberOfMonths; i++)
            callTokenHistoryByMonth(i == 0 ? R.id.frame_layout_1st : i == 1 ? R.id.frame_layout_2nd : i == 2 ? R.id.frame_layout_3rd : i == 3 ? R.id.frame_layout_4th : i == 4 ? R.id.frame_layout_5th : i == 5 ? R.id.frame_layout_6th : 0, monthList.get(i));

    }


    /**
     * Prepares the connection for the current token and sends its token string. The success
     * callback turns the meter's transfer status into the recharge record (status text,
     * transaction status, reject code, balance), saves it and moves the batch on; an error
     * refreshes the list and shows the error, which ends the batch.
     */
    private void submitToken(CommunicationHelper bleCommunicationHelper, boolean isLastToken, boolean isConnectionCallback) {
        if (bleCommunicationHelper != null) {
            // InitConfiguration returns the helper to keep; it is stored so the next token of the
            // batch can reuse it.
            this.bleCommunicationHelper = bleCommunicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber(), bleCommunicationHelper, isLastToken, isConnectionCallback);

            this.bleCommunicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {

                @Override
                public void log(String message) {
                    Timber.v(message);
                    Shared.showProgressMessage(getContext(), message);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes code, String message) {
                    refreshRecyclerView(false, null);
                    String error = Shared.getCommunicationErrorMessage(getContext(), code, message);
                    Shared.showAlertDialog(getContext(), error);
                }

                @Override
                public void onSuccess(Object object) {
                    if (object != null) {

                        Timber.v("ICommunicationCallback->onSuccess");

                        StringBuilder status = new StringBuilder();
                        SendTokenStatus tokenStatus;
                        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;

                        // The sent time is recorded before the result is read.
                        rechargeInfoTable.setTokenSentDateTime(Utils.getDate());

                        String balance = "";
                        // Gas meters return a raw result that Common converts into a status DTO
                        // carrying the new account balance; other supply types already deliver a
                        // MultipleTokenSendStatusDTO.
                        if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                            multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(object, consumerSession.appRegistrationId, consumerSession.meterNo);
                            if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null)
                                balance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        } else {
                            multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) object;
                        }

                        // IHD data, when present, is saved and the balance it returns replaces the
                        // one taken from the status.
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.IHDData != null)
                            balance = Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData, consumerSession.appRegistrationId, consumerSession.appUserType, 0, consumerSession.meterNo);
                        rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                        boolean isTokenSendFailure = false;
                        // No status at all is a comms error, with the pending sequence appended
                        // when the DTO exists, e.g. " [2]".
                        if (multipleTokenSendStatusDTO == null || multipleTokenSendStatusDTO.SendTokenStatus == null) {
                            status.append(getString(R.string.comms_error)).append(multipleTokenSendStatusDTO == null ? "" : MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                            rechargeInfoTable.setStatus(status.toString());
                            isTokenSendFailure = true;
                        } else {
                            tokenStatus = multipleTokenSendStatusDTO.SendTokenStatus;

                            // Save TokenTransaction status code in the DB
                            if(tokenStatus.TokenTransactionStatusCode!=null)
                            {
                                // The raw status code is stored even when later steps mark the
                                // transfer as failed.
                                rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                            }

                            // Save bit mask description in the DB
                            if (tokenStatus.StatusDescriptionList != null && tokenStatus.StatusDescriptionList.size() > 0) {
                                for (TokenTransferBitMask tokenTransferBitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    if (tokenTransferBitMask == TokenTransferBitMask.Authentication_Fail) {
                                        status.append(getString(R.string.auth_fail_message));
                                    } else {
                                        status.append(tokenTransferBitMask.toString());
                                    }

                                    ApiEnums.UtrnRejectionReason tokenRejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                    if (tokenRejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(tokenRejectionReason.getValue());
                                    }
                                }
                                // All tokens attempted with Transaction_Successful means Accepted.
                                // Attempted without it means Rejected at pending sequence 1,
                                // Accepted when Shared.AllowNextToken allows, else
                                // Partially_Accepted with " [n]". Not all attempted means Rejected
                                // at sequence 1, else Partially_Accepted with " [n]". Only the
                                // first case clears the failure flag.
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        Timber.v("checkAndSyncTokenAcceptanceStatusWithServer from submit token");
                                        // Syncs acceptance with the server at once and reloads the
                                        // session so the balance line uses the current
                                        // meter-balance currency.
                                        Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
                                        rechargeInfoTable.setStatus(status.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        try {
                                            AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
                                            consumerSession = loggedInUser.getDefaultConsumerSession();
                                            if (!Shared.isNullOrEmpty(balance)) {
                                                rechargeInfoTable.setUpdatedAccountBalance(balance);
                                                status.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance)).append(" ").append(Utils.getValueForDisplay(balance));
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                        // A successful send unlocks earlier failed tokens for
                                        // force send.
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                    } else {
                                        isTokenSendFailure = true;
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        } else {
                                            if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                            } else {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                                status.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            }
                                        }
                                        rechargeInfoTable.setStatus(status.toString());
                                    }
                                } else {

                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        status.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    }
                                    rechargeInfoTable.setStatus(status.toString());
                                    isTokenSendFailure = true;
                                }
                            } else {
                                // No status bits: the meter's error text, or the comms error when
                                // there is none, is shown with the sequence and the token stays
                                // Pending.
                                if (!Shared.isNullOrEmpty(tokenStatus.ErrorMessage)) {
                                    status.append(tokenStatus.ErrorMessage);
                                    status.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(status.toString());
                                } else {
                                    status.append(getString(R.string.comms_error));
                                    status.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(status.toString());
                                }
                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                isTokenSendFailure = true;
                            }
                            // A background task is started after every transfer that returned a
                            // status.
                            ConsumerBackgroundTask bgTask = new ConsumerBackgroundTask();
                            bgTask.execute();
                        }

                        Timber.v("Token transfer status : %s", status.toString());
                        // The record is saved before the batch moves on to the next token.
                        AppController.UpdateRechargeInfo(rechargeInfoTable);
                        // True means the batch is over, so the BLE link is closed; false means the
                        // next token is already being sent over the same link.
                        if (sendAllPendingTokens(true, status.toString(), !isTokenSendFailure)) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            bleCommunicationHelper.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }
                    } else {
                        // A null result is treated as acceptance without a status: the progress
                        // dialog closes, the list is redrawn and the background task started, and
                        // the batch is not advanced.
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView(false, "Token accepted.");
                        ConsumerBackgroundTask bgTask = new ConsumerBackgroundTask();
                        bgTask.execute();
                    }
                }
            }, isIHD);
        } else {
            // With no connection the transfer is reported as a comms error.
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * For each incomplete payment for which the database now holds a token, stores that token's
     * string as the UTRN with status code 0.
     */
    private void updatePaymentTransactionStatus(List<PaymentTransactionTable> list) {
        for (PaymentTransactionTable tbl : list) {
            TokenInfoTable tknInfo = AppController.CheckPaymentTransactionStatus(tbl.getAppRegistrationId(), tbl.getMerchantTransId());
            if (tknInfo != null) {
                AppController.UpdatePaymentTransactionHistory(tknInfo.getMerchantTransId(), tknInfo.getTokenString(), 0);
            }
        }
    }



    /**
     * Inclusive at both ends: a date equal to fromDate or toDate counts. Example: with a month
     * running from its first instant to its last, a token issued exactly at the first instant is
     * included. queryDate must not be null, since equals is called on it.
     */
    public boolean isDateInRange(Date queryDate, Date fromDate, Date toDate) {
        return queryDate.equals(fromDate) || queryDate.equals(toDate) ||
                (queryDate.after(fromDate) && queryDate.before(toDate));
    }


    /**
     * Called when a month panel is chosen. A month whose TokenMonthInfoTable row is complete, or
     * the newest month once it has any row, is drawn from the database; other months are fetched
     * from the server for their own range, and successCallback then draws them.
     */
    @Override
    public void monthRowListener(int index, String month, int year) {
        // Get All data of selected Month and Year
        indexClicked = index;   //update global variable
        currentMonth = month;
        currentYear = year;
        TokenMonthInfoTable obj = AppController.GetTokenMonthInfoTable(consumerSession.meterNo + "_" + monthList.get(indexClicked).getMonthName() + "-" + monthList.get(indexClicked).getYear());
        if (obj != null && (obj.isCompleteData() || index == 0)) {
            // Only refresh
            refreshRecyclerView(false,null);
        } else {
            // Fetch the data from API
            getVendHistoryFromServerByMonth(monthList.get(indexClicked).getFromDate(), monthList.get(indexClicked).getToDate());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards to the host activity; ignored after detach, when mListener is null.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCancelButtonClick(PaymentTransactionTable tbl, boolean forceCancel) {
        onCancelButtonClickEvent(tbl, forceCancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // monthList is rebuilt below in every case; this only ensures it is non-null beforehand.
        if (monthList == null)
            monthList = new ArrayList<>();

        consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        if (consumerSession.installationDate != null) {
            Date currentDate = consumerSession.installationDate;
            Instant instant = currentDate.toInstant();
            ZonedDateTime zoneddatetime = instant.atZone(ZoneId.systemDefault());
            LocalDate localDate = zoneddatetime.toLocalDate();
            // Panel count is the month difference since installation, kept within 1 to 5; any
            // other result, including 0 or 6 and above, gives 6. Example: a difference of 3 gives
            // three panels, 0 gives six.
            totalNumberOfMonths = DateUtil.getMonthDifferenceBetweenTwoDates(LocalDate.now(), localDate);
            if (totalNumberOfMonths >= 6 || totalNumberOfMonths <= 0)
                totalNumberOfMonths = 6;
        }

        // DateUtil has separate month-list builders for API 26 and newer and for older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            monthList = DateUtil.getMonthAndYearList(totalNumberOfMonths);
        } else {
            monthList = DateUtil.getMonthAndYearListBelowApi26(totalNumberOfMonths);
        }

        setHasOptionsMenu(true);
        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();
        // Offline consumers always get the Bluetooth helper; registered and secondary consumers
        // get it only when Bluetooth is the chosen mode; other user types get none here.
        switch (appUserType) {
            case OfflineConsumer:
                bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                // Check which communication mode is selected from settings
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                }
                break;
        }
        String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
        // An empty supply type defaults to Electricity; an unknown non-empty name makes valueOf
        // throw.
        mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle svedInstanceChange) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_consumer_token_history, container, false);

        emptyLayout = v.findViewById(R.id.empty_layout);
        ivRefreshIssuedTokenList = v.findViewById(R.id.iv_refresh_issued_token);

        tvRefreshIssuedTokenList = v.findViewById(R.id.tv_refresh_history);


        RelativeLayout headerIssuedToken = v.findViewById(R.id.header_issued_token);
        // Tapping the header selects the newest month and fetches it again from the server.
        headerIssuedToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // update the chosen index always to  index of first month
                // So only first month data will be updated

                if (monthList != null && monthList.size() > 0) {


                    // Only when the panel at the current index exists does the selection move to
                    // index 0 and that panel get setRowState(true); getVendHistory runs either
                    // way.
                    if (monthList != null && monthList.size() > 0 && consumerTokenHistoryByMonthFragmentArray[indexClicked] != null) {
                        indexClicked = 0;   //update global variable
                        currentMonth = monthList.get(indexClicked).getMonthName();
                        currentYear = monthList.get(indexClicked).getYear();
                        consumerTokenHistoryByMonthFragmentArray[indexClicked].setRowState(true);
                    }
                }
                // Refresh the UI
                getVendHistory(false);
            }
        });

        relativeIncompleteView = v.findViewById(R.id.relative_incomplete);
        buttonCheck = v.findViewById(R.id.btn_check);
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server about the last incomplete vend; the resulting dialogs come from
                // checkIncompleteTransactionSuccessCallback.
                AppController.CheckIncompleteVendTransaction(getActivity(),
                        checkIncompleteTransactionSuccessCallback,
                        checkIncompleteTransactionFailureCallback,
                        false);
            }
        });

        btnSendAllTokens = v.findViewById(R.id.btn_send_all);

        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                is_cancel_button_enable = true;
                if (is_connect_button_enable == true) {

                    // The send starts after 1.5 s on a Handler while the progress dialog is
                    // already showing; the queue is then reloaded from the database for this
                    // registration and meter with the counter at -1, so its first token starts a
                    // new connection.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSendingTokens = false;
                            pendingTokenListCounter = -1;
                            pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(consumerSession.appRegistrationId, consumerSession.meterNo);
                            sendAllPendingTokens(false, null,true);
                        }
                    }, 1500);
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

                }

            }
        });

        // For Set Color
        setColor();
        return v;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemDelete(String MerchantTransId) {
        onItemDeleteEvent(MerchantTransId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so a rebuilt view creates its panels from slot 0 and successCallback waits for a
        // new month choice before refreshing.
        counterFragment = 0;
        pendingPaymentDisplayed = false;
        currentYear = 0;
    }

    @Override
    public void onRefreshButtonClick(PaymentTransactionTable tbl) {
        onRefreshButtonClickEvent(tbl);
    }


    @Override
    public void onSendButtonClick(TokenInfoTable tbl) {
        onSendButtonClickEvent(tbl);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: notification tokens are stored first, the panels are created before
        // pendingPaymentLayout refreshes into the panel at indexClicked, and the default history
        // request goes out last.
        getVendsFromNotificationTable();
        setMonthLayout(view);

        pendingPaymentLayout(view);
        // Fetch the data from backend while opening the app Token History
        byDefaultTokenHistoryAPICall();
    }




    /**
     * Rebuilds the rows for the month at indexClicked: pending payments first, then tokens issued
     * within that month's range, and passes them to that panel, or marks the panel empty. The
     * pending strip is filled too when any payment is still in progress. With showResult and a
     * message it syncs token status with the server and shows the message as a success or an
     * error.
     */
    private void refreshRecyclerView(boolean showResult, String msg, boolean isSuccess) {
        List<ConsumerTokenHistoryDTO> dtoList = null;
        List<PaymentTransactionTable> pendingPaymentTransactionArrayList = null;
        List<TokenInfoTable> tokenInfoTableArrayList = null;
        // The app menu is read once and then cached.
        if (appMenu == null)
            appMenu = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();

        // Payments are listed only when mobile vending is in the app menu and no incomplete
        // transaction exists; otherwise no payments are listed and the incomplete banner is shown
        // only when such a transaction exists.
        if (appMenu != null && appMenu.contains(Enums.AppMenu.VendingOnMobileApp)) {
            if (!AppController.IsIncompleteTransactionAvailable()) {
                relativeIncompleteView.setVisibility(View.GONE);
                relativeIncompleteView.setVisibility(View.GONE);
                pendingPaymentTransactionArrayList = getIncompletePaymentTransactionHistory();
            } else {
                relativeIncompleteView.setVisibility(View.VISIBLE);
                pendingPaymentTransactionArrayList = null;
            }
        } else {
            relativeIncompleteView.setVisibility(View.GONE);
            pendingPaymentTransactionArrayList = null;

        }
        tokenInfoTableArrayList = getConsumerTokenInfoList();
        boolean hasPendingPaymentRecords = false;

        if (distinctIndexSet != null) {
            // The clicked month counts as shown from here on, which is what eventually lets both
            // caches stop reloading.
            distinctIndexSet.add(indexClicked);   // set of the month indexes already shown, without duplicates
        }

        if (pendingPaymentTransactionArrayList != null && pendingPaymentTransactionArrayList.size() > 0) {
            ConsumerTokenHistoryDTO consumerTokenHistoryDTO;
            if (dtoList == null)
                dtoList = new ArrayList<>();
            for (PaymentTransactionTable payment : pendingPaymentTransactionArrayList) {
                try {
                    // A date that dateFormat cannot parse throws ParseException, and the empty
                    // catch below skips that payment.
                    Date paymetDate = dateFormat.parse(payment.getLastUpdatedDate());
                    // && binds tighter than ||, so !pendingPaymentDisplayed applies only to
                    // PaymentRequestInitiated; payments in the other five statuses are always
                    // listed as pending, whatever their date.
                    if (payment.getStatus() == ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue() ||
                            payment.getStatus() == ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue() ||
                            payment.getStatus() == ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue() ||
                            payment.getStatus() == ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue() ||
                            payment.getStatus() == ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue() ||
                            payment.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue() && !pendingPaymentDisplayed) {
                        hasPendingPaymentRecords = true;
                        consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();

                        pendingPaymentDisplayed = true;
                    } else if (monthList != null && monthList.size() > 0 && currentMonth != null && currentMonth.trim().length() > 0 && currentYear > 0 && monthList.get(0).getMonthName().equalsIgnoreCase(currentMonth) && monthList.get(0).getYear() == currentYear) {
                        if (isDateInRange(paymetDate, monthList.get(0).getFromDateNotFormatted(), monthList.get(0).getToDateNotFormatted()) &&
                                payment.getStatus() != ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue()
                                && payment.getStatus() != ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue()
                                && payment.getStatus() != ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue()
                                && payment.getStatus() != ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue()
                                && payment.getStatus() != ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue()
                                && payment.getStatus() != ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {
                            consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();
                        } else {
                            consumerTokenHistoryDTO = null;
                        }
                    } else if (monthList != null && monthList.size() > 0 && currentMonth!=null && currentMonth.trim().length() > 0 && isDateInRange(paymetDate, monthList.get(indexClicked).getFromDateNotFormatted(), monthList.get(indexClicked).getToDateNotFormatted())) {
                        consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();
                    } else {
                        consumerTokenHistoryDTO = null;
                    }
                    if (consumerTokenHistoryDTO != null) {

                        consumerTokenHistoryDTO.isPendingPaymentRecord = true;
                        consumerTokenHistoryDTO.paymentTransactionTable = payment;
                        dtoList.add(consumerTokenHistoryDTO);
                    }
                } catch (Exception e) {

                }

            }
        }

        if (tokenInfoTableArrayList != null && tokenInfoTableArrayList.size() > 0) {

            // Gen1 and Gen2 meter protocols hide Send All; it is also hidden when there are no
            // tokens at all.
            if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen2Meter || BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen1Meter)
                btnSendAllTokens.setVisibility(View.GONE);
            else
                btnSendAllTokens.setVisibility(View.VISIBLE);

            if (dtoList == null)
                dtoList = new ArrayList<>();
            for (TokenInfoTable token : tokenInfoTableArrayList) {

                // Tokens are listed only once a month and year are chosen, and only when issued
                // inside the clicked month's range, bounds included.
                if (currentYear>0 && currentMonth!=null && currentMonth.trim().length() > 0 && isDateInRange(token.getTokenIssueDate(), monthList.get(indexClicked).getFromDateNotFormatted(), monthList.get(indexClicked).getToDateNotFormatted())) {
                    ConsumerTokenHistoryDTO consumerTokenHistoryDTO = new ConsumerTokenHistoryDTO();
                    consumerTokenHistoryDTO.isPendingPaymentRecord = false;
                    consumerTokenHistoryDTO.tokenInfoTable = token;
                    dtoList.add(consumerTokenHistoryDTO);
                }


            }
        } else {
            btnSendAllTokens.setVisibility(View.GONE);
        }

        if (dtoList != null && dtoList.size() > 0) {


            // Formats and currency labels come from the session; without one the default pattern
            // is used and the currencies stay null.
            String vendTimeFormat = consumerSession==null?null:consumerSession.supplierDateTimeFormat;
            String vendCurrencyDescription = consumerSession==null?null:consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
            String meterBalanceCurrencyDescription = consumerSession==null?null:consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance);
            String incompleteEventCurrencyDescription = consumerSession==null?null:consumerSession.getCurrencyFor(Enums.AmountType.Default);
            String dateTimeFormat = consumerSession==null?"dd MMM yyyy hh:mm:ss a":vendTimeFormat;

            consumerTokenHistoryByMonthFragmentArray[indexClicked].refreshUi(dtoList, dateTimeFormat, vendCurrencyDescription, incompleteEventCurrencyDescription, meterBalanceCurrencyDescription);
            consumerTokenHistoryByMonthFragmentArray[indexClicked].setNoDataAvailable(false);

            // The strip gets the whole row list, tokens included, in its own adapter, whose
            // buttons go to the same handlers as the panels' buttons.
            if (hasPendingPaymentRecords) {

                pendingRechargeLayout.setVisibility(View.VISIBLE);
                pendingRechargeRecyclerView.setVisibility(View.VISIBLE);
                ConsumerTokenHistoryAdapter consumerTokenHistoryAdapter = new ConsumerTokenHistoryAdapter(getContext(), dtoList, dateTimeFormat, vendCurrencyDescription, incompleteEventCurrencyDescription, meterBalanceCurrencyDescription);
                pendingRechargeRecyclerView.setAdapter(consumerTokenHistoryAdapter);
                consumerTokenHistoryAdapter.setListener(new ConsumerTokenHistoryAdapter.OnButtonClickListener() {
                    @Override
                    public void onCancelButtonClick(PaymentTransactionTable tbl, boolean forceCancel) {
                        onCancelButtonClickEvent(tbl, forceCancel);
                    }

                    @Override
                    public void onItemDelete(String MerchantTransId) {
                        onItemDeleteEvent(MerchantTransId);
                    }

                    @Override
                    public void onRefreshButtonClick(PaymentTransactionTable tbl) {
                        onRefreshButtonClickEvent(tbl);
                    }

                    @Override
                    public void onSendButtonClick(TokenInfoTable tbl) {
                        onSendButtonClickEvent(tbl);
                    }
                });
            }
        } else {
            // If the indexed is selected and no data is there in that month then indicate label to show no rows
            if (indexClicked >= 0)
                consumerTokenHistoryByMonthFragmentArray[indexClicked].setNoDataAvailable(true);

        }

        // The final message is shown only with showResult: Transaction_Successful text in the
        // message, or isSuccess, picks the success prompt.
        if (showResult && msg != null && !msg.isEmpty()) {
            Timber.v("checkAndSyncTokenAcceptanceStatusWithServer from refreshrecyclerview");
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            if (msg.contains(TokenTransferBitMask.Transaction_Successful.toString()) || isSuccess) {
                Shared.displaySuccessPrompt(getContext(), msg);
            } else {
                Shared.displayErrorPrompt(getContext(), msg);
            }
        }

    }


    /**
     * Host activities implement this to receive the strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
