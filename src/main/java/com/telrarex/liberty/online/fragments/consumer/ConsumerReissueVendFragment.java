/*
 * Lists a consumer's issued tokens and, when the user's menu allows mobile vending, their
 * incomplete mobile-app payments, and lets the user resend a stored token to the meter. Issued
 * tokens are fetched from the server, each returned log is stored locally as a Reissue token, and
 * the list is rebuilt from local storage by refreshRecyclerView. A send tap goes through
 * sendToken. On Bluetooth it hands a RechargeInfoTable to BluetoothCommunicationHelper; on BLE it
 * scans with BLEInitializer, bleScanCallback builds a CommunicationHelper, and submitToken turns
 * the meter's reply into a saved recharge status and a prompt. The session c, the static
 * rechargeInfoTable and tokenInfoTable, and isIHD are shared by these callbacks, so sendToken must
 * set them before the scan callback and submitToken read them.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.telrarex.liberty.online.adapter.consumer.ConsumerPaymentHistoryRecyclerViewAdapter;
import com.telrarex.liberty.online.adapter.consumer.ConsumerReissueVendRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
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
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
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
import com.telrarex.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, otherwise onAttach throws and
 * the fragment cannot be attached.
 */
public class ConsumerReissueVendFragment extends Fragment {

    /**
     * Active consumer session. onCreate sets it only for registered and secondary consumers, and
     * it is replaced in getVendHistoryFromServer and after a successful token send. While it is
     * null, refreshRecyclerView draws nothing and sendToken does nothing.
     */
    private ConsumerAppDTO c;

    /**
     * Chooses the colours in setColor. onCreate overwrites it from the session's supply type and
     * falls back to Electricity when that string is null or empty.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;

    /**
     * Created in onCreate for Bluetooth communication or offline consumers, and replaced by a
     * fresh instance on every Bluetooth send.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    /**
     * Static, so one record is shared by all instances. sendToken fills it from the chosen token
     * before connecting, and submitToken stamps send time, status and balance on it before saving
     * it through UpdateRechargeInfo.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * Static copy of the token chosen for a BLE send; only the BLE branch of sendToken sets it.
     * bleScanCallback reads its transaction number and submitToken reads its token string, so both
     * depend on that branch having run first.
     */
    private static TokenInfoTable tokenInfoTable;

    private LinearLayout emptyLayout;
    private RelativeLayout rlPaymentHistoryHeader, relativeIncompleteView;
    private ImageView ivRefreshIssuedTokenList;
    private TextView tvRefreshIssuedTokenList;
    private RecyclerView vendHistoryRecyclerView, paymentHistoryRecyclerView;
    private Button buttonCheck;
    /**
     * Copied from the last scan response and passed to SendToken in submitToken.
     */
    private boolean isIHD = false;
    /**
     * Kept so the cancel action of the scan progress dialog can stop a running scan; null until
     * the first BLE send.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Handles a successful vending-history request: stores each returned log as a Reissue-source
     * token, then asks the server for token acceptance status and redraws the token list from
     * local storage.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback =
            new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse appVendHistoryResponse) {
            try {
                // Logs are inserted only when TotalRecords is positive and the log array is
                // non-empty; otherwise no token is stored, but the sync and redraw below still
                // run.
                if (appVendHistoryResponse != null
                        && appVendHistoryResponse.TotalRecords > 0L
                        && appVendHistoryResponse.VendHistoryLogs != null
                        && appVendHistoryResponse.VendHistoryLogs.length > 0) {
                    long id;
                    String currency;
                    // Without a session, the registration id and display currency come from the
                    // active registration; with one, they come from the session using the VendUtrn
                    // currency.
                    if (c == null) {
                        id = AppController.GetActiveAppRegistrationID();
                        currency = Shared.getDisplayVendCurrencySymbol(id);
                    } else {
                        id = c.appRegistrationId;
                        currency = c.getCurrencyFor(Enums.AmountType.VendUtrn);
                    }
                    for (int i = 0; i < appVendHistoryResponse.VendHistoryLogs.length; i++) {
                        Shared.InsertTokenInfo(appVendHistoryResponse.VendHistoryLogs[i],
                                id,
                                currency,
                                Enums.TokenSource.Reissue,
                                null);
                    }
                }
            } catch (Exception e) {
                // A failed insert stops the remaining inserts, but execution continues to the sync
                // and redraw below.
                e.printStackTrace();
            }

            // Pull token acceptance status from server
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(
                    getActivity(), c.appRegistrationId, c.phoneNo,true);

            refreshRecyclerView(false, null);
            return null;
        }
    };

    /**
     * On a failed history request the list is redrawn from whatever tokens are already stored
     * locally.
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
     * Receives events from the BLE scan. OnNotify shows progress or an alert, and
     * OnResponseReceived turns the found device into a CommunicationHelper that is then used to
     * send the token.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showCancelButton) {
            if (!Shared.isNullOrEmpty(message)) {
                // A progress message gets a cancel button only when showCancelButton is set.
                // Pressing it dismisses the dialog and forces the scan to stop; with showProgress
                // false the message is shown as a plain alert instead.
                if (showProgress) {
                    String cancelText = null;
                    if (showCancelButton) {
                        cancelText = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(),
                            message, null, cancelText, false, null
                            , new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null)
                                    bleInitializer.forceStopScan();
                            }
                        }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object responseObject) {
            try {
                // A response that is not a BLEScanResponse throws ClassCastException, which the
                // catch below turns into the error_try_again alert.
                BLEScanResponse response = (BLEScanResponse) responseObject;

                isIHD = response.isIHD;

                final ConsumerAppDTO cDto = c;
                // The helper is built from the session's request id, encrypted BLE key and
                // protocol, plus the transaction number of the token picked in sendToken. The
                // inner OnResponseReceived hands the helper to submitToken and ignores a null
                // result.
                Common.GetCommunicationHelper(response.device, getContext(),
                        cDto.appRequestId, cDto.encryptedBleKey, cDto.bluetoothProtocol,
                        tokenInfoTable.getTransactionNumber(),
                        getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean showCancelButton) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        Shared.showProgressMessage(getContext(), message, showCancelButton);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object responseObject) {

                                if (responseObject != null) {
                                    submitToken((CommunicationHelper) responseObject);
                                }
                            }
                        }, response.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Handles the result of the check button's incomplete-transaction request. Each recognised
     * return code shows an alert whose dismissal either rebuilds the payment list or re-runs
     * setupPaymentHistoryUI. A null response or return code skips the alert and re-runs
     * setupPaymentHistoryUI directly.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback =
            new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {
            try {
                if (response != null
                        && response.getReturnCode() != null) {
                    // refreshPaymentRunnable only rebuilds the list from stored incomplete
                    // payments, while setupPaymentRunnable first re-checks the menu and the
                    // incomplete-transaction flag through setupPaymentHistoryUI.
                    Runnable refreshPaymentRunnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshPaymentHistoryRecyclerView();
                        }
                    };

                    Runnable setupPaymentRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setupPaymentHistoryUI();
                        }
                    };

                    switch (response.getReturnCode()) {
                        // Both this code and the completed-without-UTRN code rebuild the payment
                        // list once the alert is dismissed.
                        case TXN_Vend_No_Incomplete_Transaction_Found:
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.no_incomplete_trans),
                                    refreshPaymentRunnable);
                            break;
                        case TXN_Vend_Request_Completed_No_UtrnCode:
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.transaction_completed_no_utrn),
                                    refreshPaymentRunnable);
                            break;
                        // On Success the message depends on the source of the last incomplete vend
                        // and, for mobile-app vends, on its status. A null vend info shows nothing
                        // and changes nothing.
                        case Success:
                            if (response.getLastIncompleteVendInfo() != null) {
                                switch (response.getLastIncompleteVendInfo().VendSource) {
                                    // For Web, batch and RNSP sources the list is rebuilt
                                    // immediately, alongside the alert, rather than on its
                                    // dismissal.
                                    case Web:
                                    case BatchVend:
                                    case RnspVend:
                                        Shared.showAlertDialog(getContext(),
                                                getString(R.string.incomplete_trans_completed));
                                        refreshPaymentHistoryRecyclerView();
                                        break;
                                    case ConsumerMobileApp:
                                        switch (response.getLastIncompleteVendInfo().Status) {
                                            case PaymentConfirmationPending:
                                                Shared.showAlertDialog(getContext(),
                                                        getString(R.string.payment_confirmation_pending),
                                                        refreshPaymentRunnable);
                                                break;
                                            case Success:
                                                Shared.showAlertDialog(getContext(),
                                                        getString(R.string.vend_generated),
                                                        refreshPaymentRunnable);
                                                break;
                                            case Success_PaymentConfirmed:
                                                Shared.showAlertDialog(getContext(),
                                                        getString(R.string.payment_confirmed),
                                                        refreshPaymentRunnable);
                                                break;
                                            case Cancelled:
                                                Shared.showAlertDialog(getContext(),
                                                        getString(R.string.trans_cancelled),
                                                        refreshPaymentRunnable);
                                                break;
                                            case Success_AutoRetry:
                                                Shared.showAlertDialog(getContext(),
                                                        getString(R.string.vend_generated),
                                                        refreshPaymentRunnable);
                                                break;
                                            // Any other mobile-app status shows no dialog and
                                            // leaves the payment list as it is.
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // When the server cannot determine the vend status, the payment section is
                        // set up again after the alert.
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                        case TXN_Status_Unknown_In_MSE:
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.vend_status_unknown),
                                    setupPaymentRunnable);
                            break;
                        // Any other code is shown using the text looked up from the response's
                        // XStatusCode.
                        default:
                            Shared.showAlertDialog(getContext(),
                                    Shared.getDescriptionByXStatusCode(getContext(), (response.XStatusCode)),
                                    setupPaymentRunnable);
                    }
                } else {
                    setupPaymentHistoryUI();
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
    };

    /**
     * If the check request fails, the payment section is rebuilt from local state with no message.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            setupPaymentHistoryUI();
        }
    };

    /**
     * Handles GetNewVend, started from a payment row's refresh button. If the server reports an
     * incomplete transaction, a check request is started whose handlers redraw both lists.
     * Otherwise the return code's description is shown and the lists are refreshed when it is
     * dismissed. On Success the text becomes vend_generated and the returned token is stored
     * first.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback =
            new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse response) {
            if (response != null) {
                try {
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
                        AppController.CheckIncompleteVendTransaction(getActivity(),
                                checkIncompleteTransactionSuccessCallbackAfterGetNewVend,
                                checkIncompleteTransactionFailureCallbackAfterGetNewVend, false);
                    } else {
                        // The text is looked up before the Success test, so every non-success code
                        // keeps the server-derived description.
                        String message = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());

                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            message = getString(R.string.vend_generated);
                            insertTokenInfo(response.VendResponse);
                        }

                        Shared.showAlertDialog(
                                getContext(), message, new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshPaymentHistoryRecyclerView();
                                        // The token list is redrawn only on Success, since only
                                        // then was a new token stored.
                                        if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                                            refreshRecyclerView(false, null);
                                        }
                                    }
                                });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * A failed GetNewVend only logs; the screen is left unchanged.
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
     * Both handlers of this follow-up check ignore the response and redraw the payment section and
     * the token list.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend =
            new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse response) {
            try {
                setupPaymentHistoryUI();
                refreshRecyclerView(false, null);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
    };

    private final Runnable checkIncompleteTransactionFailureCallbackAfterGetNewVend = new Runnable() {
        @Override
        public void run() {
            setupPaymentHistoryUI();
            refreshRecyclerView(false, null);
        }
    };


    /**
     * Picks the latest synced token, by meter number when the session has one, so the request can
     * start from its issue date; with a network it fetches from the server. Offline,
     * displayMessage true only redraws the local list, while false, as passed by both refresh
     * controls, shows the no-internet alert.
     */
    private void getVendHistory(boolean displayMessage) {
        TokenInfoTable lastToken;

        if (c != null && !Shared.isNullOrEmpty(c.meterNo))
            lastToken = AppController.GetConsumerLatestSyncedTokenByMeterNumber(c.meterNo);
        else
            lastToken = AppController.GetConsumerLatestSyncedToken();

        if (Utils.isNetworkAvailable(getActivity())) {
            getVendHistoryFromServer(lastToken, displayMessage);
        } else {
            if (displayMessage) {
                refreshRecyclerView(false, null);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        }
    }

    private void getVendHistoryFromServer(TokenInfoTable lastToken, boolean displayMessage) {
        // The field c is reloaded from the logged-in user's default session. Without a user or a
        // session no request is sent and neither callback runs.
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (appUserDTO != null) {
            c = appUserDTO.getDefaultConsumerSession();
            if (c != null) {
                AppVendingHistoryRequest appVendingHistoryRequest = new AppVendingHistoryRequest();
                // An unknown supply-type name makes valueOf throw, and nothing here catches it.
                appVendingHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(c.supplyType);
                appVendingHistoryRequest.ServicePointNo = c.servicePointNumber;

                // FromDate is set only when a synced token exists and the derived date is
                // non-null; otherwise the request keeps its default.
                if (lastToken != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(lastToken.getTokenIssueDate());
                    if (fromDate != null) {
                        appVendingHistoryRequest.FromDate = fromDate;
                    }
                }

                AppController.GetConsumerVendingHistory(getActivity(), appVendingHistoryRequest, successCallback, failureCallback, displayMessage);
            }
        }
    }

    /**
     * Rebuilds a vend request from a stored payment record plus the session's service point and
     * supply type, and asks the server for that vend's outcome. The local c shadows the field, so
     * the field keeps its value.
     */
    private void getVendRequestStatus(PaymentTransactionTable record) {
        MobileAppVendRequest request = new MobileAppVendRequest();

        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO c = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

            request.setMerchantTransId(Long.toString(record.getMerchantTransId()));
            request.setPaymentGatewayId(record.getPaymentGatewayId());
            request.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(record.getPaymentMode()));
            request.setServicePointNo(c.servicePointNumber);
            request.setSupplyType(ApiEnums.SupplyType.valueOf(c.supplyType));
            request.setVendAmount(record.getVendAmount());
            // The stored request date is read with the pattern yyyyMMddHHmmssSSS: year, month,
            // day, hours, minutes, seconds and milliseconds with no separators.
            request.setPaymentRegistrationDate(DateUtil.utcStringToDate(record.getRequestDate(), "yyyyMMddHHmmssSSS"));

            Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
            // progress_vend_status is shown while waiting, and the result goes to
            // getNewVendSuccessCallback.
            AppController.GetNewVend(getActivity(), request, getNewVendSuccessCallback,
                    getNewVendFailureCallback, Objects.requireNonNull(getContext()).getString(R.string.progress_vend_status), false);
        }
    }

    /**
     * Stores a vend returned by GetNewVend as an Online-source token, using the active
     * registration and its currency symbol. The list is redrawn only when the insert reports
     * success, and a null log is ignored.
     */
    private void insertTokenInfo(VendingHistoryLog tokenInfo) {
        if (tokenInfo != null) {
            long id = AppController.GetActiveAppRegistrationID();
            String currency = Shared.getDisplayVendCurrencySymbol(id);

            boolean result = Shared.InsertTokenInfo(tokenInfo,
                    id,
                    currency,
                    Enums.TokenSource.Online,
                    null);

            if (result) {
                refreshRecyclerView(false, null);
            }
        }
    }

    public static ConsumerReissueVendFragment newInstance() {
        return new ConsumerReissueVendFragment();
    }

    /**
     * Reads incomplete payment transactions from local storage. A non-empty list hides the
     * incomplete banner and shows a freshly built adapter; a null or empty list hides the header,
     * the banner and the list. Needs c to be non-null, since the currency and date format come
     * from it.
     */
    private void refreshPaymentHistoryRecyclerView() {
        List<PaymentTransactionTable> transactionTables = AppController.GetIncompletePaymentTransactionHistory();
        if (transactionTables != null && transactionTables.size() > 0) {
            relativeIncompleteView.setVisibility(View.GONE);
            paymentHistoryRecyclerView.setVisibility(View.VISIBLE);

            String currency = c.getCurrencyFor(Enums.AmountType.VendUtrn);

            // Defaults to Electricity when the session's supply-type string is null or empty.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.Electricity;
            if (!Shared.isNullOrEmpty(c.supplyType)) {
                supplyType = ApiEnums.SupplyType.valueOf(c.supplyType);
            }

            ConsumerPaymentHistoryRecyclerViewAdapter consumerPaymentHistoryRecyclerViewAdapter =
                    new ConsumerPaymentHistoryRecyclerViewAdapter(getContext(),
                            transactionTables, currency, c.supplierDateTimeFormat, supplyType);
            // Stable ids let RecyclerView match rows to item ids across data changes.
            consumerPaymentHistoryRecyclerViewAdapter.setHasStableIds(true);
            consumerPaymentHistoryRecyclerViewAdapter.setListener(new ConsumerPaymentHistoryRecyclerViewAdapter.OnRefreshButtonClickListener() {
                @Override
                public void onItemDelete(long transactionTableId) {
                    // A non-positive id hides the whole payment section; a positive id leaves
                    // visibility unchanged.
                    if (transactionTableId <= 0) {
                        rlPaymentHistoryHeader.setVisibility(View.GONE);
                        relativeIncompleteView.setVisibility(View.GONE);
                        paymentHistoryRecyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRefreshButtonClick(PaymentTransactionTable record) {
                    // The row's refresh button asks the server for the current outcome of that
                    // payment.
                    getVendRequestStatus(record);
                }
            });
            paymentHistoryRecyclerView.setAdapter(consumerPaymentHistoryRecyclerViewAdapter);
        } else {
            rlPaymentHistoryHeader.setVisibility(View.GONE);
            relativeIncompleteView.setVisibility(View.GONE);
            paymentHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the token list with a new adapter on every call, filtered by meter number when the
     * session has one; an empty or null list shows the empty layout. When showMessage is true and
     * the message is non-empty, it also syncs acceptance status and shows a success or error
     * prompt. Does nothing while c is null.
     */
    private void refreshRecyclerView(boolean showMessage, String message) {
        if (c != null) {
            List<TokenInfoTable> list;

            if (!Shared.isNullOrEmpty(c.meterNo))
                list = AppController.GetConsumerTokenListByMeterNumber(c.meterNo);
            else
                list = AppController.GetConsumerTokenList();

            if (list != null && list.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);

                String dateTimeFormat;

                // Without a supplier format it uses day, abbreviated month, year and a 12-hour
                // time with an AM/PM marker.
                if (!Shared.isNullOrEmpty(c.supplierDateTimeFormat))
                    dateTimeFormat = c.supplierDateTimeFormat;
                else
                    dateTimeFormat = "dd MMM yyyy hh:mm:ss a";

                // Amounts use the Default currency and balances the MeterBalance currency.
                ConsumerReissueVendRecyclerViewAdapter consumerReissueVendRecyclerViewAdapter =
                        new ConsumerReissueVendRecyclerViewAdapter(getContext(),
                                list, dateTimeFormat, c.getCurrencyFor(Enums.AmountType.Default), c.getCurrencyFor(Enums.AmountType.MeterBalance));
                consumerReissueVendRecyclerViewAdapter.setListener(new ConsumerReissueVendRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
                        try {
                            // For gas, a stored last reading together with a non-null next-reading
                            // pair blocks the send. The alert then joins the pair's string
                            // resource, the time as HH:mm:ss and text_hours. Every other case
                            // sends. An unknown supply-type name throws, and the catch below only
                            // logs it, so nothing is sent.
                            if (ApiEnums.SupplyType.valueOf(c.supplyType) == ApiEnums.SupplyType.Gas) {
                                FavSessionResponse lastMeterReading = AppController.GetLastMeterReading(c.appRegistrationId);
                                if (lastMeterReading != null) {
                                    Pair<Date, Integer> pair = Common.getNextReadingTime(lastMeterReading.LastUpdatedOn, c.appRegistrationId);
                                    if (pair != null) {
                                        // Show the next reading time instead of sending the token
                                        Shared.showAlertDialog(
                                                getContext(),
                                                getString(pair.second) +
                                                        new SimpleDateFormat("HH:mm:ss").format(pair.first) +
                                                        getString(R.string.text_hours));
                                    } else {
                                        sendToken(tokenInfoTable);
                                    }
                                } else {
                                    sendToken(tokenInfoTable);
                                }
                            } else {
                                sendToken(tokenInfoTable);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                vendHistoryRecyclerView.setAdapter(consumerReissueVendRecyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }

            if (showMessage) {
                if (message != null && !message.isEmpty()) {
                    // Pull token acceptance status from server
                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(
                            getActivity(), c.appRegistrationId, c.phoneNo, true);

                    // The prompt type is chosen by a substring test: any message containing the
                    // Transaction_Successful mask name counts as a success.
                    if (message.contains(TokenTransferBitMask.Transaction_Successful.toString())) {
                        Shared.displaySuccessPrompt(getContext(), message);
                    } else {
                        Shared.displayErrorPrompt(getContext(), message);
                    }
                }
            }
        }
    }

    /**
     * Sends one stored token to the meter. With Bluetooth, it needs a last-connected meter with a
     * non-empty MAC; otherwise it dismisses progress and asks the user to connect a device. With
     * BLE, it runs only for registered or secondary consumers and starts a scan. Other
     * combinations do nothing, and exceptions are only logged.
     */
    private void sendToken(TokenInfoTable tokenInfoTable) {
        try {
            if (c != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    //check if connected
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    // A null MAC would throw on isEmpty and is only logged by the catch below. The
                    // Bluetooth branch leaves the static tokenInfoTable unchanged.
                    if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        // The connection's progress dialog cannot be cancelled by the user.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null,
                                meterConnectionInfoTable.getDeviceMacID(), getContext(),
                                Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.sendToken));
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(),
                                0L);
                    }
                } else {
                    if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                            || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
                            && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                        // Must be set before init, because the scan callback and submitToken read
                        // this static copy rather than the argument.
                        ConsumerReissueVendFragment.tokenInfoTable = tokenInfoTable;
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                        // Scans for the session's meter with IHD advertising; results arrive in
                        // bleScanCallback.
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                c.meterNo, getContext(), this, bleScanCallback,
                                ApiEnums.SupplyType.valueOf(c.supplyType));
                        bleInitializer.init();
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Applies the gas or electricity button, icon and text colours. Other supply types keep the
     * layout defaults. requireNonNull throws if there is no activity, so this needs an attached
     * fragment.
     */
    private void setColor() {
        switch (mSupplyType) {
            case Gas:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).
                        getDrawable(R.drawable.style_rounded_button_g));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().
                        getDrawable(R.drawable.ic_ux_refresh_g));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
                break;
            case Electricity:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).
                        getDrawable(R.drawable.style_rounded_button_e));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().
                        getDrawable(R.drawable.ic_ux_refresh_e));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout, binds the views and wires the controls: both refresh controls call
     * getVendHistory(false), and the check button starts the incomplete-transaction check. Data is
     * loaded later in onViewCreated, after these views are bound.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_reissue_vend, container, false);

        // The title is pushed only for sessions whose supply type equals Electricity, ignoring
        // case.
        if (mListener != null && BaseSessionActivity.getLoggedInUserInfo() != null && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType.equalsIgnoreCase(ApiEnums.SupplyType.Electricity.toString())) {
            mListener.onFragmentInteraction(getString(R.string.title_issued_token));
        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        ivRefreshIssuedTokenList = view.findViewById(R.id.iv_refresh_issued_token);
        tvRefreshIssuedTokenList = view.findViewById(R.id.tv_refresh_history);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_history_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVendHistory(false);
            }
        });

        tvRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVendHistory(false);
            }
        });

        rlPaymentHistoryHeader = view.findViewById(R.id.header_payment_history);
        relativeIncompleteView = view.findViewById(R.id.relative_incomplete);
        buttonCheck = view.findViewById(R.id.btn_check);
        paymentHistoryRecyclerView = view.findViewById(R.id.payment_history_recycler_view);
        paymentHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.CheckIncompleteVendTransaction(getActivity(),
                        checkIncompleteTransactionSuccessCallback,
                        checkIncompleteTransactionFailureCallback,
                        false);
            }
        });

        setColor();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both calls touch the bound views, so they must run after onCreateView has assigned them.
        setupPaymentHistoryUI();
        refreshRecyclerView(false, null);
    }

    /**
     * Set in onAttach and cleared in onDetach, so users of it check for null first.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Chooses the session and, for Bluetooth or offline consumers, a Bluetooth helper, then sets
     * mSupplyType. The supply type is read from the default session for every user type, so it
     * needs a logged-in user with a default session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        switch (BaseSessionActivity.getAppUserType()) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                c = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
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

        String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
        // For example, "Gas" gives Gas and an empty string gives Electricity; a name matching no
        // constant makes valueOf throw.
        mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener interface fails here with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Forwards the item to the host only while attached.
     */
    public void onButtonPressed(String item) {
        if (mListener != null) {
            mListener.onFragmentInteraction(item);
        }
    }

    /**
     * Lets the host receive a title string from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Shows the payment section only when the user's menu includes VendingOnMobileApp. If an
     * incomplete transaction is flagged, the banner replaces the list; otherwise the list is
     * rebuilt. Without that menu entry the header, banner and list are all hidden.
     */
    private void setupPaymentHistoryUI() {
        List<Enums.AppMenu> menuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        if (menuList != null && menuList.contains(Enums.AppMenu.VendingOnMobileApp)) {
            boolean isIncompleteAvailable = AppController.IsIncompleteTransactionAvailable();
            if (isIncompleteAvailable) {
                paymentHistoryRecyclerView.setVisibility(View.GONE);
                relativeIncompleteView.setVisibility(View.VISIBLE);
            } else {
                refreshPaymentHistoryRecyclerView();
            }
        } else {
            rlPaymentHistoryHeader.setVisibility(View.GONE);
            relativeIncompleteView.setVisibility(View.GONE);
            paymentHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the static token's string through the helper with the scan's IHD flag. log shows each
     * progress step, and onError shows a mapped message. onSuccess turns the meter reply into a
     * status text, a transaction status and a balance on rechargeInfoTable, saves it, redraws with
     * a prompt and starts background sync.
     */
    private void submitToken(CommunicationHelper communicationHelper) {
        communicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object data) {
                // The message collects mask names, an optional balance line and a " [n]" sequence
                // suffix; the same text becomes the saved status and the prompt.
                StringBuilder message = new StringBuilder();

                // When data is null nothing else happens: the record is not saved and the list is
                // not redrawn.
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                if (data != null) {
                    String balance = "";
                    MultipleTokenSendStatusDTO response = null;

                    // Gas replies are converted into a status object, with an early balance taken
                    // from it; other supply types are cast directly.
                    if (ApiEnums.SupplyType.valueOf(c.supplyType) == ApiEnums.SupplyType.Gas) {
                        MultipleTokenSendStatusDTO statusDTO = Common.createMultiSendTokenStatusDTO(data,
                                c.appRegistrationId, c.meterNo);

                        if (statusDTO != null) {
                            if (statusDTO.SendTokenStatus != null)
                                balance = statusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        response = statusDTO;
                    } else {
                        response = (MultipleTokenSendStatusDTO) data;
                    }

                    // A missing status saves comms_error as the status, redraws with an error
                    // prompt (the text lacks Transaction_Successful), runs background sync and
                    // stops.
                    if (response == null) {
                        message.append(getString(R.string.comms_error));
                        rechargeInfoTable.setStatus(message.toString());
                        AppController.UpdateRechargeInfo(rechargeInfoTable);
                        refreshRecyclerView(true, message.toString());
                        new ConsumerBackgroundTask().execute();
                        return;
                    }

                    IHDMasterMeterData ihdData = response.IHDData;

                    // IHD data, when present, supplies the balance through saveIHDData and
                    // replaces any balance taken above; otherwise the balance comes from
                    // SendTokenStatus.
                    if (ihdData != null) {
                        balance = Shared.saveIHDData(ihdData,
                                c.appRegistrationId,
                                c.appUserType,
                                0L,
                                c.meterNo);
                    } else {
                        SendTokenStatus sendTokenStatus = response.SendTokenStatus;
                        if (sendTokenStatus != null) {
                            balance = sendTokenStatus.NewAccountBalance;
                        }
                    }

                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());

                    //get the status of the token
                    if (response.SendTokenStatus != null) {
                        // The meter's status code is copied only when present.
                        if (response.SendTokenStatus.TokenTransactionStatusCode != null)
                            rechargeInfoTable.setBLETokenTransStatusCode(response.SendTokenStatus.TokenTransactionStatusCode.getValue());

                        if (response.SendTokenStatus.StatusDescriptionList != null &&
                                response.SendTokenStatus.StatusDescriptionList.size() > 0) {
                            // Mask names are appended back to back without a separator. Each mask
                            // that maps to a rejection reason overwrites the reject code, so the
                            // last mapped mask wins.
                            for (TokenTransferBitMask mask : response.SendTokenStatus.StatusDescriptionList) {
                                message.append(mask.toString());
                                ApiEnums.UtrnRejectionReason rejectionReason = Shared.getApiTokenRejectionReason(mask);
                                if (rejectionReason != null) {
                                    rechargeInfoTable.setApiRejectCode(rejectionReason.getValue());
                                }
                            }

                            // With every token attempted and Transaction_Successful in the list,
                            // the status is Accepted. The balance is then appended on a new line
                            // as the label, the currency symbol and the display value, for example
                            // the label, then a symbol, then the formatted balance.
                            if (response.AreAllTokensAttempted) {
                                if (response.SendTokenStatus.StatusDescriptionList.
                                        contains(TokenTransferBitMask.Transaction_Successful)) {
                                    // Pull token acceptance status from server
                                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(
                                            getActivity(),
                                            c.appRegistrationId,
                                            c.phoneNo,
                                            true);

                                    rechargeInfoTable.setStatus(message.toString());
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    try {
                                        // The session is reloaded before its currency is read; a
                                        // failure is logged and the message keeps just the status
                                        // text.
                                        c = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                        if (!Shared.isNullOrEmpty(balance)) {
                                            rechargeInfoTable.setUpdatedAccountBalance(balance);
                                            message.append(Constants.LINE_SEPARATOR);
                                            message.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                            message.append(c.getCurrencyFor(Enums.AmountType.MeterBalance));
                                            message.append(Utils.getValueForDisplay(balance));
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                } else {
                                    //If the first token is failure, means all tokens are failed
                                    if (response.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        // From the second pending token on, a disallowed next
                                        // token means Partially_Accepted with a sequence suffix;
                                        // for example, sequence 3 appends " [3]". An allowed next
                                        // token counts as Accepted.
                                        if (!Shared.AllowNextToken(response.SendTokenStatus)) {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            message.append(MessageFormat.format(" [{0}]", response.CurrentPendingTokenSequence));
                                        } else {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        }
                                    }
                                    rechargeInfoTable.setStatus(message.toString());
                                }
                            } else {
                                // When not all tokens were attempted, sequence 1 is Rejected and
                                // any later sequence is Partially_Accepted with its suffix.
                                if (response.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    message.append(MessageFormat.format(" [{0}]", response.CurrentPendingTokenSequence));
                                }
                                rechargeInfoTable.setStatus(message.toString());
                            }
                        } else {
                            // An empty mask list uses the reply's error text, or comms_error if it
                            // is empty, and marks the transaction Pending.
                            message.append(!Shared.isNullOrEmpty(response.SendTokenStatus.ErrorMessage) ? response.SendTokenStatus.ErrorMessage : getString(R.string.comms_error));
                            message.append(MessageFormat.format(" [{0}]", response.CurrentPendingTokenSequence));
                            rechargeInfoTable.setStatus(message.toString());
                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                        }
                    } else {
                        // Without a SendTokenStatus only the status text is set; the transaction
                        // status is left as it was.
                        message.append(getString(R.string.comms_error));
                        message.append(MessageFormat.format(" [{0}]", response.CurrentPendingTokenSequence));
                        rechargeInfoTable.setStatus(message.toString());
                    }

                    Timber.v("Token transfer status : %s", message.toString());

                    // Every path with a non-null reply ends here: save the record, redraw with a
                    // prompt, then start background sync.
                    AppController.UpdateRechargeInfo(rechargeInfoTable);
                    refreshRecyclerView(true, message.toString());

                    // Run the background sync
                    new ConsumerBackgroundTask().execute();
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes commError, String errorMessage) {
                String message = Shared.getCommunicationErrorMessage(getContext(),
                        commError, errorMessage);
                if(!Shared.isNullOrEmpty(message)) {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }, isIHD);
    }
}
