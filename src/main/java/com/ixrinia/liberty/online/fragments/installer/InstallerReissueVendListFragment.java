/*
 * Lists a consumer's stored meter tokens for an installer, refreshes that list from the server's
 * vending history, and resends tokens to the meter over classic Bluetooth or BLE. On view creation
 * the list is drawn from the local database, then a silent server fetch inserts newer records as
 * Reissue tokens and draws the list again. A send run walks pendingTokenList with
 * pendingTokenListCounter: sendAllPendingTokens advances the counter, sendToken picks the channel,
 * and each transfer result (tokenTransferCallback for Bluetooth, the ICommunicationCallback in
 * submitToken for BLE) calls sendAllPendingTokens again until the list is used up, which ends the
 * run with refreshRecyclerView. When meter info was never fetched, sendToken fetches it first and
 * updateSuccessCallback retries the same token. Results are also published through the static
 * BaseSessionActivity.gMessage and gInitTokenSendToMeterStatus fields.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerReissueVendRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerReissueVendListFragment extends Fragment {

    /**
     * Local id of the consumer row, read from the "local_id" argument; it selects the consumer
     * record and tags every inserted token record.
     */
    private long mLocalId;
    /**
     * Default installer session of the logged-in user; it supplies the registration id, date
     * format and fallback currency symbol used throughout.
     */
    private InstallerAppDTO mInstallerAppDto;
    private AppUserDTO mAppUserDTO;
    /**
     * Cached consumer row; it is reloaded after a successful meter info update, and
     * refreshRecyclerView reloads it when it is null.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private OnFragmentInteractionListener mListener;
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private Button btnSendAllTokens;
    /**
     * Helper returned by InitConfiguration on the first BLE submit of a run; later tokens of the
     * same run reuse it instead of scanning again.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Created only for the first token of a BLE run and kept so that the cancel action of the scan
     * progress dialog can stop the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Transaction numbers already flagged for single send, so each token is updated in the
     * database at most once per fragment instance.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Token currently being sent; the connection and result callbacks read its transaction number
     * and token string, so it must be set before they fire.
     */
    private TokenInfoTable tokenInfoTable;
    /**
     * Tokens of the current run, either the full send-all list or a one-element list for a single
     * row send.
     */
    private List<TokenInfoTable> pendingTokenList;
    /**
     * Index of the token in flight; it starts at -1 because sendAllPendingTokens increments before
     * reading, so with three tokens the calls use indices 0, 1 and 2 and the fourth call sees 3,
     * which is not below the size, and ends the run.
     */
    private int pendingTokenListCounter = -1;
    private InstallerBluetoothCommunicationHelper installerBluetoothCommunicationHelper;
    /**
     * When true, the next sendAllPendingTokens call only refreshes the list instead of sending;
     * the send-all button resets it to false.
     */
    private boolean stopSendingTokens = false;
    private RelativeLayout rlHeader;
    /**
     * Server history success path: each vend log is inserted as a Reissue token, then acceptance
     * status is synced and the list redrawn with the no-pending flag set. Insert errors are caught
     * so the sync and redraw still run. It returns null because the callback's result type is
     * Void.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = response ->
    {
        try {
            // Needs both a positive TotalRecords and a non-empty log array; if either is missing
            // nothing is inserted, but the sync and redraw below still happen.
            if (response != null && response.TotalRecords > 0
                    && response.VendHistoryLogs != null && response.VendHistoryLogs.length > 0) {
                long registrationId = AppController.GetActiveAppRegistrationID();
                // The display currency symbol is looked up once per response and reused for every
                // inserted log.
                String currcySymbol = Shared.getDisplayVendCurrencySymbol(registrationId);

                for (int i = 0; i < response.VendHistoryLogs.length; i++) {
                    insertTokenInfo(response.VendHistoryLogs[i], registrationId, currcySymbol);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when no record was inserted, so statuses already stored locally are still
        // offered to the server.
        Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), mConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);

        refreshRecyclerView(false, null, false, true);

        return null;
    };
    /**
     * Server history failure path: the list is redrawn from local data only, without publishing
     * the no-pending status.
     */
    private final Runnable failureCallback = () -> {
        try {
            refreshRecyclerView(false, null, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    /**
     * Result of a classic Bluetooth transfer. With isContinue the message is shown as a toast and
     * the run moves to the next token, treating the message as a success unless isErrorMessage is
     * set. Otherwise the run stops: progress is dismissed and the list redrawn, with the message
     * as a success or error prompt when there is one. A null response is ignored.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = response -> {

        if (response != null) {

            try {

                Timber.v("tokenTransferCallback : ");
                Timber.v("is continue : %s", response.isContinue);
                Timber.v("is error : %s", response.isErrorMessage);
                Timber.v("message : %s", response.message);

                if (response.isContinue)    // Keep the send, its a continuous message start
                {
                    if (!Shared.isNullOrEmpty(response.message)) {
                        Shared.showToastMsg(getContext(), response.message);
                    }

                    // The message is passed along so that, if this was the last token, the final
                    // refresh shows it as a prompt.
                    sendAllPendingTokens(true, response.message, !response.isErrorMessage);
                } else // Stop and display the error
                {
                    Shared.dismissProgressMessage(getContext());

                    if (!Shared.isNullOrEmpty(response.message)) {
                        refreshRecyclerView(true, response.message, !response.isErrorMessage, false);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView(false, null, false, false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    };

    /**
     * Drives the BLE scan step: scan notices become progress or alert dialogs, and a found device
     * is connected with the consumer's decrypted BLE key and Bluetooth protocol, handing the
     * connected helper to bleConnectionCallback.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        Encryption encryption = new Encryption();
        @Override
        public void OnNotify(String message, boolean isProgressMessage, boolean showCancel) {

            if (!Shared.isNullOrEmpty(message)) {
                if (isProgressMessage) {
                    String cancelText = null;
                    // The cancel button label is only supplied when the scanner asks for one.
                    if (showCancel) {
                        cancelText = getString(R.string.cancel);
                    }

                    // The cancel action dismisses the dialog and force-stops the scan when an
                    // initializer exists.
                    Shared.showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    },false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object object) {
            try {

                // An object of any other type throws ClassCastException, which the catch below
                // turns into the error_try_again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) object;

                // Found the device
                Common.GetBleConnection(bleScanResponse.device, getContext(),
                        mInstallerAppDto.appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey())
                        , ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        getActivity(),
                        bleConnectionCallback, bleScanResponse.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();

                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };
    /**
     * Connection step of a BLE run: once connected, the current tokenInfoTable is submitted
     * through the helper it receives. A null result sends nothing.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgressMessage, boolean isDismissButtonVisible) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgressMessage) {
                    Shared.showProgressMessage(getContext(), message, isDismissButtonVisible);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object object) {
            if (object != null) {

                // First and last are derived from the counter; for a list of three, counter 2
                // gives last true and first false, while a one-element list at counter 0 is both
                // first and last.
                boolean isLastTokenSend = pendingTokenListCounter == pendingTokenList.size() - 1;
                boolean isFirstToken = pendingTokenListCounter == 0;

                submitToken((CommunicationHelper) object, tokenInfoTable.getTokenString(),
                        isLastTokenSend, isFirstToken);

            }
        }
    };

    /**
     * Handles the basic meter info fetch started by sendToken. On success a consumer record is
     * built from the meter fields, with service point number and BLE keys encrypted before storage
     * and the meter info flag set. After a successful update the consumer is reloaded and the run
     * resumes on the same token.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        Encryption encryption = new Encryption();
        @Override
        public Void execute(AppMeterInfoResponse response) {

            try {
                if (response != null && response.getReturnCode() != null) {
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                        InstallerConsumerInfoTable updateConsumerDTO = new InstallerConsumerInfoTable();
                        updateConsumerDTO.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        updateConsumerDTO.setMeterNo(response.MeterNo);
                        updateConsumerDTO.setMeterProtocol(response.MeterProtocol.getValue());
                        updateConsumerDTO.setSupplyType(response.SupplyType.getValue());
                        // Encrypted here because sendToken and the scan callback decrypt these
                        // fields before use.
                        updateConsumerDTO.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                        updateConsumerDTO.setBleKey(encryption.encrypt(response.BLEKeys));
                        // A missing Bluetooth protocol is stored as None instead of being left
                        // unset.
                        if (response.BluetoothProtocol != null) {
                            updateConsumerDTO.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                        } else {
                            updateConsumerDTO.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                        }
                        updateConsumerDTO.setIsMeterInfoCalled(true);
                        updateConsumerDTO.setLocalId(mLocalId);

                        // Balance fields are copied from the cached record so the written row
                        // carries the existing balance.
                        updateConsumerDTO.setAccountBalance(mConsumerInfoTable.getAccountBalance());
                        updateConsumerDTO.setAccountBalanceUpdatedOn(mConsumerInfoTable.getAccountBalanceUpdatedOn());

                        if (AppController.UpdateInstallerConsumerInfo(updateConsumerDTO)) {
                            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(),
                                    mLocalId);
                            // Decrementing before sendAllPendingTokens cancels its increment, so
                            // the token that triggered the fetch is sent again; counter 0 becomes
                            // -1 and then 0.
                            pendingTokenListCounter--;
                            sendAllPendingTokens(false, null, false);
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                    }
                } else if (response != null) {
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    };
    /**
     * Meter info fetch failure shows an alert and ends the run, since nothing advances the counter
     * afterwards.
     */
    private final Runnable updateFailureCallback = () -> {

        try {
            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    public InstallerReissueVendListFragment() {
    }

    /**
     * Builds a vending history request from the consumer's supply type, decrypted service point
     * number and meter number. Nothing happens when the user or consumer is null. A silent call
     * suppresses the no-internet alert, and the results reach successCallback or failureCallback.
     */
    private void getVendHistoryFromServer(boolean isSilentCall) {

        Encryption encryption = new Encryption();

        if (mAppUserDTO != null && mConsumerInfoTable != null) {

            // Latest locally stored vend for this meter and supply type; it bounds the requested
            // history range below.
            TokenInfoTable LatestVendDTO = AppController.GetInstallerConsumerLatestVend(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (Utils.isNetworkAvailable(getActivity())) {
                // Get vending history from server and insert the records in DB
                InstallerAppVendHistoryRequest vendHistoryPram = new InstallerAppVendHistoryRequest();
                vendHistoryPram.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                vendHistoryPram.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
                vendHistoryPram.MeterNo = mConsumerInfoTable.getMeterNo();
                if (LatestVendDTO != null) {
                    // FromDate stays unset when there is no local vend or the helper returns null.
                    final Date fromDate = Shared.GetFromDateForVendingHistory(LatestVendDTO.getTokenIssueDate());
                    if (fromDate != null)
                        vendHistoryPram.FromDate = fromDate;
                }

                AppController.GetInstallerVendingHistory(getActivity(), vendHistoryPram, successCallback, failureCallback, isSilentCall);
            } else {
                if (!isSilentCall)
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Every server record inserted here is tagged as a Reissue token and linked to this consumer's
     * local id.
     */
    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog, long appRegistrationID, String currencySymbol) {
        Shared.InsertTokenInfo(vendingHistoryLog, appRegistrationID, currencySymbol, Enums.TokenSource.Reissue, mLocalId);
    }

    /**
     * After a token is accepted, older pending tokens are flagged for single send when they are
     * Rejected or Partially_Accepted with an Authentication_Failure code, or when their reject
     * code is re-enableable whatever their status. Because && binds tighter than ||, the re-enable
     * test stands on its own but still needs the older and not-yet-flagged checks. Example:
     * accepting transaction 7 flags a Rejected transaction 5 with Authentication_Failure, but not
     * transaction 9.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long newlyAcceptedTransactionNumber) {
        //  Mark failed tokens older than this newly accepted token, rejected for authentication or with a re-enableable rejection, as allowed to be sent again
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : pendingTokenList) {
                if (tokenInfoTable.getTransactionNumber() < newlyAcceptedTransactionNumber && !allowForceSendTokenList.contains(tokenInfoTable.getTransactionNumber())
                        && ((tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                        && tokenInfoTable.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()

                        || Shared.IsRejectedTokenAllowedForReEnable(tokenInfoTable.getApiRejectCode()))) {
                    // The flag is written to the database immediately and the number remembered so
                    // it is not written again.
                    tokenInfoTable.setAllowSingleSend(true);
                    Timber.v("Marking txn id %s as allow force send", tokenInfoTable.getTransactionNumber());
                    AppController.UpdateTokenInfo(tokenInfoTable);
                    allowForceSendTokenList.add(tokenInfoTable.getTransactionNumber());
                }
            }
        }
    }

    /**
     * No arguments are attached, so mLocalId stays 0 unless the caller sets a "local_id" argument.
     */
    public static InstallerReissueVendListFragment newInstance() {
        return new InstallerReissueVendListFragment();
    }

    /**
     * Replaces the run with just this token and resets the counter, so the next
     * sendAllPendingTokens sends index 0 as both first and last.
     */
    private void prepareForSingleTokenSend(TokenInfoTable pTokenInfoTable) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(pTokenInfoTable);
    }

    /**
     * Reloads the consumer's tokens from the database, switches between the empty view and the
     * list, rebuilds the adapter with a per-row send action, reloads the pending list and finally
     * shows an optional prompt. It ends every send run, so the redrawn rows show the statuses just
     * written.
     */
    private void refreshRecyclerView(boolean displayMessage, String message, boolean isSuccessMessage, boolean displayNoPendingMessage) {

        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(),
                    mLocalId);
        }

        if (mConsumerInfoTable != null) {
            List<TokenInfoTable> vendList = AppController.GetInstallerVendList(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (vendList != null && vendList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Gen1 and Gen2 meters only get per-row sending; the send-all button is hidden for
                // them.
                if (mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen2Meter.getValue() || mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen1Meter.getValue()) {
                    btnSendAllTokens.setVisibility(View.GONE);
                } else {
                    btnSendAllTokens.setVisibility(View.VISIBLE);
                }

                // Uses the meter's own currency when present, otherwise the installer session's
                // high currency symbol, then converts it for display.
                String currencyDisplayValue = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                currencyDisplayValue = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencyDisplayValue);
                InstallerReissueVendRecyclerViewAdapter vendHistoryRecyclerViewAdapter = new InstallerReissueVendRecyclerViewAdapter(
                        getContext(), vendList,
                        mInstallerAppDto.supplierDateTimeFormat,
                        ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()),
                        mInstallerAppDto.getDefaultDisplayCurrencySymbol(),
                        currencyDisplayValue,
                        AppController.GetInstallerCommunicationType(mConsumerInfoTable.getLocalId()));

                // A row send starts a one-token run for that row's token.
                vendHistoryRecyclerViewAdapter.setListener(createdTokenInfoDto -> {
                    prepareForSingleTokenSend(createdTokenInfoDto);
                    tokenInfoTable = createdTokenInfoDto;
                    sendAllPendingTokens(false, null, false);
                });

                vendHistoryRecyclerView.setAdapter(vendHistoryRecyclerViewAdapter);

                // Reload the pending tokens; record when none are left
                pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(mInstallerAppDto.appRegistrationId, mConsumerInfoTable.getMeterNo());

                // With no pending tokens left, the no-pending message and NotFound status are
                // published.
                if (pendingTokenList == null || pendingTokenList.size() == 0) {
                    BaseSessionActivity.gMessage = getString(R.string.nopendingTokens);
                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.NotFound;
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                btnSendAllTokens.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.GONE);

                // An empty token list publishes the no-pending status only when the caller asks
                // for it, which the server success path does.
                if (displayNoPendingMessage) {
                    BaseSessionActivity.gMessage = getString(R.string.nopendingTokens);
                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.NotFound;
                }
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            btnSendAllTokens.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }

        // The success prompt is used when the message contains the Transaction_Successful text or
        // the caller marked it as a success; any other non-empty message becomes an error prompt.
        if (displayMessage && message != null && !message.isEmpty()) {
            if (message.contains(TokenTransferBitMask.Transaction_Successful.toString()) || isSuccessMessage) {
                Shared.displaySuccessPrompt(getContext(), message);
            } else {
                Shared.displayErrorPrompt(getContext(), message);
            }
        }
    }

    /**
     * Advances the counter and either starts sending the token at that index and returns false,
     * because its result will call back here, or ends the run with a redraw and returns true. An
     * empty or null list shows an alert and also returns true. submitToken uses a true result to
     * drop the BLE connection.
     */
    private boolean sendAllPendingTokens(boolean displayMessage, String message, boolean isSuccessMessage) {

        pendingTokenListCounter++;

        if (pendingTokenList != null && pendingTokenList.size() > 0) {

            Timber.v("Pending records : " + pendingTokenList.size() + " Counter : " + pendingTokenListCounter);

            // A set stop flag ends the run here without sending the remaining tokens.
            if (stopSendingTokens)  // Means of silent pre-emption if any.
            {
                refreshRecyclerView(displayMessage, message, isSuccessMessage, false);
            } else {
                // Example: with two tokens, counters 0 and 1 send, and counter 2 falls through to
                // the final redraw.
                if (pendingTokenList.size() > pendingTokenListCounter) {
                    // Keep in record the last sent token
                    tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);

                    boolean isLastTokenSend = (pendingTokenListCounter == (pendingTokenList.size() - 1));
                    // The token is first when the counter is 0 and last when it reaches size minus
                    // one; the toast shows the previous token's message after the send starts.
                    sendToken(tokenInfoTable, pendingTokenListCounter == 0, isLastTokenSend); // Send; the send result continues with the next token
                    if (!Shared.isNullOrEmpty(message)) {
                        Shared.showToastMsg(getContext(), message);
                    }
                    return false;
                } else {
                    refreshRecyclerView(displayMessage, message, isSuccessMessage, false);
                }
            }
        } else {
            // The counter has already been incremented here; the next run resets it before use.
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
        }
        return true;
    }

    /**
     * Sends one token over the consumer's channel. The token's server-sync flag is cleared first.
     * Without fetched meter info it requests basic meter info instead, and updateSuccessCallback
     * retries. Exceptions are logged and end the attempt with no further callback.
     */
    private void sendToken(TokenInfoTable tokenInfoTable, boolean isFirstsend, boolean isLastTokenSend) {

        Encryption encryption = new Encryption();
        // Cleared before every attempt, whatever the outcome of the send.
        AppController.UpdateIsTokenStatusSyncedToServer(tokenInfoTable.getTransactionNumber(), false);

        if (mConsumerInfoTable != null) {
            try {
                if (mConsumerInfoTable.getIsMeterInfoCalled()) {
                    long localId = mConsumerInfoTable.getLocalId();
                    if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                        // Classic Bluetooth needs a stored connected device address; without one
                        // the user is offered to connect a device for this consumer.
                        if (mConsumerInfoTable != null && mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                            // The reissue record carries the token's amount, meter serial,
                            // currency, transaction id, date, token string, supply type and
                            // decrypted service point number to the Bluetooth helper.
                            ReissueTokenInfoTable reissueTokenInfoTable = new ReissueTokenInfoTable();
                            reissueTokenInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                            reissueTokenInfoTable.setAmount(tokenInfoTable.getAmount());
                            reissueTokenInfoTable.setMeterSerialNo(tokenInfoTable.getMeterSerialNo());
                            reissueTokenInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                            reissueTokenInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                            reissueTokenInfoTable.setDateTime(tokenInfoTable.getTokenReceiveDateTime());
                            reissueTokenInfoTable.setReissuedToken(tokenInfoTable.getTokenString());
                            reissueTokenInfoTable.setSupplyType(tokenInfoTable.getSupplyType());
                            reissueTokenInfoTable.setServicePointNo(encryption.decrypt(tokenInfoTable.getServicePointNumber()));

                            // The Bluetooth helper is created once and kept across tokens.
                            if (installerBluetoothCommunicationHelper == null) {
                                installerBluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                            }

                            // A new non-cancelable progress dialog is attached for every token
                            // sent.
                            installerBluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                            installerBluetoothCommunicationHelper.mProgressDlg.setCancelable(false);

                            installerBluetoothCommunicationHelper.makeConnection(null,
                                    reissueTokenInfoTable,
                                    mConsumerInfoTable.getConnectedDeviceAddress(),
                                    getContext(),
                                    Enums.FreedomTaskType.Reissue.ordinal(),
                                    getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()),
                                    tokenTransferCallback,
                                    isLastTokenSend,
                                    isFirstsend,
                                    tokenInfoTable.getLocalId());
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                        }
                    } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                        // Stored so that bleConnectionCallback, which fires after scan and
                        // connect, submits this token.
                        this.tokenInfoTable = tokenInfoTable;
                        // Only the first token of a run scans and connects; later tokens reuse
                        // bleCommunicationHelper from the earlier submit.
                        if (isFirstsend) {
                            bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                    tokenInfoTable.getMeterSerialNo(),
                                    getContext(),
                                    this,
                                    bleScanCallback,
                                    ApiEnums.SupplyType.valueOf(tokenInfoTable.getSupplyType()));

                            bleInitializer.init();
                        } else {
                            // If no earlier BLE submit stored a helper, bleCommunicationHelper is
                            // null and submitToken shows the comms_error prompt.
                            submitToken(bleCommunicationHelper,
                                    tokenInfoTable.getTokenString(),
                                    isLastTokenSend,
                                    pendingTokenListCounter == 0);
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                    }
                } else {
                    // Meter info can only be fetched online; offline the run stops with an alert.
                    if (Utils.isNetworkAvailable(getContext())) {
                        AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                        appMeterInfoRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                        appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                        appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        // The phone number comes from the logged-in user's default installer
                        // session.
                        appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                        AppController.GetBasicMeterInfo(getActivity(),
                                appMeterInfoRequest,
                                updateSuccessCallback,
                                updateFailureCallback);
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));
                    }
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }


    /**
     * Colors the header and send-all button by supply type; other supply types keep the layout
     * defaults, and exceptions are ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:

                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    btnSendAllTokens.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_e));
                    break;

                case Gas:
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    btnSendAllTokens.setBackground(getActivity().getDrawable(R.drawable.style_rounded_button_g));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Configures the BLE helper for the current transaction and sends one token. Per the log
     * labels, isLastTokenSend asks the helper to disconnect afterwards and isFirstsend asks it to
     * wait before communicating. The result callback records the meter's verdict in the database,
     * publishes it through the BaseSessionActivity fields, then continues the run.
     */
    private void submitToken(CommunicationHelper communicationHelper,
                             String tokenToSend,
                             boolean isLastTokenSend,
                             boolean isFirstsend) {

        Timber.v("submitToken : ");
        Timber.v("disconnectBlePostOperation : %s", isLastTokenSend);
        Timber.v("waitBeforeComms : %s", isFirstsend);

        if (communicationHelper != null) {
            // The configured helper replaces the stored one and is reused by later tokens of this
            // run.
            bleCommunicationHelper = communicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber()
                    , communicationHelper
                    , isLastTokenSend
                    , isFirstsend);

            bleCommunicationHelper.SendToken(tokenToSend, new ICommunicationCallback() {
                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String errorDescription) {
                    String message = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorDescription);
                    Shared.displayErrorPrompt(getContext(), message, () -> {
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView(false, null, false, false);
                    });
                }

                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        MultipleTokenSendStatusDTO tokenSendStatusDTO;
                        // SMAP responses are converted to the status DTO with the consumer's
                        // registration and meter; other protocols already return that DTO.
                        if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                            tokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                        } else {
                            tokenSendStatusDTO = (MultipleTokenSendStatusDTO) response;
                        }
                        // Balance comes from IHD data when present, which Shared.saveIHDData also
                        // stores, otherwise from the status's new account balance, otherwise it
                        // stays empty.
                        String tempBalance = "";
                        if (tokenSendStatusDTO != null && tokenSendStatusDTO.IHDData != null) {
                            tempBalance = Shared.saveIHDData(tokenSendStatusDTO.IHDData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                        } else if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                            tempBalance = tokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        StringBuilder msgSb = new StringBuilder();
                        try {
                            if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                                boolean isTokenSuccess = false;
                                if (tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {

                                    // The message joins the text of every bitmask, while
                                    // rejectionDTO keeps the reason of the last one; for [A, B]
                                    // the message is "AB" and the reason comes from B.
                                    if (tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                        UtrnRejectionDTO rejectionDTO = new UtrnRejectionDTO();
                                        for (TokenTransferBitMask bitmask : tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                            msgSb.append(bitmask.toString());
                                            rejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitmask);
                                        }

                                        String newAccountBalance = tempBalance;

                                        // When every token was attempted there are three outcomes:
                                        // a Transaction_Successful bitmask records Accepted with
                                        // the balance, sequence 1 records Rejected, and any other
                                        // sequence is decided by Shared.AllowNextToken.
                                        if (tokenSendStatusDTO.AreAllTokensAttempted) {
                                            if (tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful))  // All token attempted, token is success
                                            {
                                                try {

                                                    AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Accepted,
                                                            msgSb.toString(),
                                                            mLocalId,
                                                            tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                            newAccountBalance,
                                                            rejectionDTO);

                                                    // When a new balance is known it is appended on a
                                                    // new line with the meter currency.
                                                    if (!Shared.isNullOrEmpty(newAccountBalance)) {
                                                        String currencySymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                                                        currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);

                                                        msgSb.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currencySymbol).append(" ").append(Utils.getValueForDisplay(newAccountBalance));
                                                    }

                                                    // An accepted token publishes the Accepted status
                                                    // with the full message.
                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = msgSb.toString();

                                                    // Marking previous failed tokens as allowed for single send
                                                    markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());

                                                } catch (Exception e) {
                                                    Timber.e(e);
                                                }

                                                // Set after the inner try, so a failure while
                                                // recording still counts the token as a success for
                                                // the prompt.
                                                isTokenSuccess = true;
                                            } else if (tokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Rejected,
                                                        msgSb.toString(),
                                                        mLocalId,
                                                        tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                        "",
                                                        rejectionDTO);

                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = msgSb.toString();

                                            } else {

                                                // When the next token is not allowed the token is
                                                // recorded as Partially_Accepted and the sequence
                                                // number is appended, e.g. " [2]".
                                                if (!Shared.AllowNextToken(tokenSendStatusDTO.SendTokenStatus)) {
                                                    AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Partially_Accepted,
                                                            msgSb.toString(),
                                                            mLocalId,
                                                            tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                            "",
                                                            rejectionDTO);

                                                    msgSb.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));

                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                    BaseSessionActivity.gMessage = msgSb.toString();
                                                } else {
                                                    // Otherwise the token is recorded as Accepted with
                                                    // the new balance, but nothing is appended to the
                                                    // prompt message.
                                                    AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Accepted,
                                                            msgSb.toString(),
                                                            mLocalId,
                                                            tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                            newAccountBalance,
                                                            rejectionDTO);

                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    // The published message is the
                                                    // Transaction_Successful text itself, not the built
                                                    // message.
                                                    BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                                    isTokenSuccess = true;
                                                }
                                            }
                                            // Acceptance status is synced after every fully
                                            // attempted outcome, whatever the verdict.
                                            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), mConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);
                                        } else {
                                            // Not every token was attempted: sequence 1 records
                                            // Rejected, otherwise the token is recorded as
                                            // Partially_Accepted with the sequence appended.
                                            if (tokenSendStatusDTO.CurrentPendingTokenSequence == 1)  // Means first itself is rejected
                                            {
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Rejected,
                                                        msgSb.toString(),
                                                        mLocalId,
                                                        tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                        "",
                                                        rejectionDTO);
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                            } else {
                                                msgSb.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Partially_Accepted,
                                                        msgSb.toString(),
                                                        mLocalId, tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                        "",
                                                        rejectionDTO);
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            }
                                            // Both not-attempted cases publish the built message.
                                            BaseSessionActivity.gMessage = msgSb.toString();
                                        }
                                    } else if (!Shared.isNullOrEmpty(tokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                        msgSb.append(tokenSendStatusDTO.SendTokenStatus.ErrorMessage);

                                        msgSb.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = msgSb.toString();
                                    } else {
                                        msgSb.append(getString(R.string.comms_error));
                                        msgSb.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = msgSb.toString();
                                    }
                                } else {
                                    // A null transaction status code is treated as a communication
                                    // error, with the pending sequence appended.
                                    msgSb.append(getString(R.string.comms_error));
                                    msgSb.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = msgSb.toString();
                                }

                                // The run moves to the next token whatever the verdict; a true
                                // result means the run ended, so the BLE connection is dropped.
                                if (sendAllPendingTokens(true, msgSb.toString(), isTokenSuccess)) {
                                    bleCommunicationHelper.DisconnectBleConnection();
                                }
                            } else {
                                // A null DTO or send status stops the run: the error prompt is
                                // shown on the UI thread and the list redrawn once it closes,
                                // without advancing the counter.
                                msgSb.append(getString(R.string.comms_error));
                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = msgSb.toString();
                                Activity activity = getActivity();
                                // A detached fragment throws NullPointerException here, which the
                                // surrounding catch prints.
                                Objects.requireNonNull(activity);
                                activity.runOnUiThread(() -> {
                                    Shared.dismissProgressMessage(getContext());
                                    Shared.displayErrorPrompt(getContext(), msgSb.toString(),
                                            () -> refreshRecyclerView(false, null, false, false));
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void log(String message) {
                    Timber.v(message);
                    Shared.showProgressMessage(getContext(), message);
                }
            });
        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * Forwards the uri to the interaction listener when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Captures the logged-in user and the consumer local id from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_reissue_vend_list, container, false);

        if (getArguments() != null) {
            // Read again here as well, so the id is set before the consumer lookup below.
            mLocalId = getArguments().getLong("local_id");
        }

        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(),
                mLocalId);

        // With no logged-in user mInstallerAppDto stays null.
        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }

        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        rlHeader = (RelativeLayout) view.findViewById(R.id.header_vend_list);


        ImageView iv_refresh_list = (ImageView) view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        iv_refresh_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistoryFromServer(false);
            }
        });
        btnSendAllTokens = view.findViewById(R.id.btn_send_all);

        // Progress is shown at once; 1500 ms later the stop flag and counter are reset, the
        // pending list is reloaded and the run starts. The Handler uses the looper of the thread
        // that creates it, here the UI thread.
        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSendingTokens = false;
                        pendingTokenListCounter = -1;
                        pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(mInstallerAppDto.appRegistrationId, mConsumerInfoTable.getMeterNo());
                        sendAllPendingTokens(false, null, false);
                    }
                }, 1500);

                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            }
        });

        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Drops the listener so no interaction is forwarded after detach.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView(false, null, false, false);
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView(false, null, false, false);
        }
    }

    /**
     * Contract for passing a uri from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
