/*
 * Shows the first supply control token stored locally for one installer consumer, pulls newer
 * supply control logs from the server into the local database, and lets the user resend that token
 * to the meter over BLE. On view creation the list is drawn from the database and, when online, a
 * server fetch runs whose callbacks store each log and redraw the list. Tapping send stores the
 * chosen token in mTokenInfoTable and asks for confirmation based on its operation type and mode.
 * Confirming starts a BLE scan, the scan callback builds a CommunicationHelper, and submitToken
 * sends the token and turns the meter's reply into a saved token status, a prompt, and the static
 * status and message fields on BaseSessionActivity. Because every later step reads the token from
 * mTokenInfoTable rather than from a parameter, that field must be set before the confirmation is
 * shown and left unchanged until the reply is handled.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.SupplyControlTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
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
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * {@link Fragment} for displaying the latest supply control token and resending it to the meter over BLE
 */
public class InstallerSupplyControlFragment extends Fragment {
    /**
     * Consumer whose tokens are listed; loaded in onCreateView from mLocalId and reloaded lazily
     * by refreshRecyclerView when null. Most methods return early or show the empty layout while
     * it is null.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private AppUserDTO mAppUserDTO;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Local database id of the consumer, read from the "local_id" argument; stays 0 when the
     * fragment has no arguments.
     */
    private long mLocalId;
    /**
     * Set each time a BLE send starts so the cancel button on the scan progress dialog can stop
     * the scan it belongs to.
     */
    private BLEInitializer bleInitializer = null;

    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private RelativeLayout rlHeader;

    /**
     * Token picked in the list; read by the confirmation callback, the scan callback,
     * saveTokenStatus and submitToken, so it carries one send from click to result.
     */
    private SupplyControlTokenInfoTable mTokenInfoTable;
    /**
     * Server success handler: stores every returned log under the active registration, then
     * redraws the list from the database rather than from the response.
     */
    private final IAnonymousCallback<Void, SupplyControlHistoryResponse> successCallback = new IAnonymousCallback<Void, SupplyControlHistoryResponse>() {
        @Override
        public Void execute(SupplyControlHistoryResponse response) {
            try {
                if (response != null) {
                    // Logs are stored only when the server reports a positive total and also sends
                    // a non-empty list; a count without a list, or a list with a zero total,
                    // stores nothing.
                    if (response.TotalRecords > 0 && response.SupplyControlLogs != null && response.SupplyControlLogs.size() > 0) {
                        long mRegistrationId = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < response.SupplyControlLogs.size(); i++) {
                            SupplyControlLog info = response.SupplyControlLogs.get(i);
                            insertTokenInfo(info, mRegistrationId);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs after the try block, so the list redraws from the database even when the
            // response is null, empty, or storing a log throws.
            refreshRecyclerView();
            return null;
        }
    };
    /**
     * Server failure handler; it has no error text of its own and only redraws the list from what
     * is already stored locally.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
    /**
     * Shared by both confirmation dialogs; it sends whatever token is in mTokenInfoTable at the
     * moment the user confirms.
     */
    private final IAnonymousCallback<Void, Void> userConfirmedToSendTokenCallback = new IAnonymousCallback<Void, Void>() {
        @Override
        public Void execute(Void emptyArg) {
            sendSupplyControlToken(mTokenInfoTable);
            return null;
        }
    };
    /**
     * Host activity, set in onAttach and cleared in onDetach; null checks guard calls made outside
     * that window.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The returned fragment carries no arguments, so mLocalId stays 0 unless a caller adds a
     * "local_id" long to its arguments before onCreate.
     */
    public static InstallerSupplyControlFragment newInstance() {
        return new InstallerSupplyControlFragment();
    }

    /**
     * Prompts for confirmation for connection mode operation
     */
    private void askConnectConfirmation() {
        // Connect and force-connect share this prompt; it differs from the disconnect prompt only
        // in its message text.
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.arm_mode_supply_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Prompts for confirm on disconection of supply
     */
    private void askDisconnectConfirmation() {
        // Uses the same confirmation callback as the connect prompt, so the action sent is decided
        // by the token's own mode, not by which dialog was shown.
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.supply_disconnect_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Gets vend history from the server
     *
     * @param isPageLoading Specifies whether it is loading a page
     */
    private void getVendHistoryFromServer(boolean isPageLoading) {

        // Without a logged-in user or a loaded consumer there is nothing to request, so no call is
        // made and no message is shown.
        if (mAppUserDTO == null || mConsumerInfoTable == null)
            return;

        // The newest local token is used only to narrow the request's start date, so logs already
        // stored need not be fetched again.
        SupplyControlTokenInfoTable MaxTokenInfo = AppController.GetLatestSupplyControlToken(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());

        if (Utils.isNetworkAvailable(getActivity())) {
            AppTransHistoryRequest vendingRequest = new AppTransHistoryRequest();
            // Enum valueOf throws IllegalArgumentException when the stored supply type matches no
            // constant.
            vendingRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            // The service point number is stored encrypted and must be decrypted before it goes
            // into the request.
            vendingRequest.ServicePointNo = new Encryption().decrypt(mConsumerInfoTable.getServicePointNumber());
            vendingRequest.MeterNo = mConsumerInfoTable.getMeterNo();

            // With no local token, or when no start date can be derived from its issue date,
            // FromDate keeps whatever value AppTransHistoryRequest starts with.
            if (MaxTokenInfo != null) {
                Date fromDate = Shared.GetFromDateForVendingHistory(MaxTokenInfo.getIssueDate());
                if (fromDate != null)
                    vendingRequest.FromDate = fromDate;
            }

            // Results come back through successCallback or failureCallback; isPageLoading is
            // passed through unchanged.
            AppController.GetSupplyControlTokenHistory(getActivity(), vendingRequest, successCallback, failureCallback, isPageLoading);
        } else {
            // An automatic fetch on page load stays silent when offline; only the manual refresh
            // (isPageLoading false) warns about the missing connection.
            if (!isPageLoading)
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
        }

    }


    /**
     * Stores a supply control log received from the server
     *
     * @param info           Supply control log
     * @param registrationId Active app registration id
     */
    private void insertTokenInfo(SupplyControlLog info, long registrationId) {
        // Rows are keyed by the active registration id and by this fragment's mLocalId, not by any
        // consumer id carried in the log.
        Shared.InsertSupplyControlTokenInfo(info, registrationId, mLocalId);
    }


    /**
     * Refreshes the recycler view
     */
    private void refreshRecyclerView() {
        // Covers callbacks that arrive before onCreateView has loaded the consumer, or after a
        // lookup that found none.
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }
        if (mConsumerInfoTable != null) {
            // Tokens are read fresh from the database on each refresh, so rows saved by the server
            // callbacks or by saveTokenStatus appear here.
            List<SupplyControlTokenInfoTable> tokenInfoTables = AppController.GetSupplyControlTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());

            if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Only the first entry of the database list is shown, wrapped in a one-item list;
                // other stored tokens are not displayed. The adapter formats dates with the
                // installer session's supplier date-time format.
                SupplyControlTokenRecyclerViewAdapter adapter = new SupplyControlTokenRecyclerViewAdapter(getContext(), Collections.singletonList(tokenInfoTables.get(0)),
                        mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                // A new adapter and listener are built on each refresh, replacing any previous
                // adapter on the RecyclerView.
                adapter.setListener(new SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(SupplyControlTokenInfoTable tokenInfoTable) {
                        // Stored before sendToken because the confirmation, scan and send steps
                        // read the field, not the parameter.
                        mTokenInfoTable = tokenInfoTable;
                        sendToken(mTokenInfoTable);
                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                // An empty token list and a missing consumer both show the same empty layout.
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);

            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves token status of the current token
     *
     * @param status Token transaction status
     * @param reason Token rejection reason
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO reason) {
        // Without a current token or a status there is no row to update.
        if (mTokenInfoTable == null || status == null) {
            return;
        }
        mTokenInfoTable.setTransactionStatus(status.getValue());
        // The rejection code is written only when a reason with a non-null value is given; for
        // Accepted it passes null, so any earlier rejection code stays on the row.
        if (reason != null) {
            if (reason.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(reason.UtrnRejectionReason.getValue());
            }
        }

        // Only a final status (anything other than Pending) stamps the sent-to-meter date with the
        // current date.
        if (status != Enums.TokenTransactionStatus.Pending) {
            mTokenInfoTable.setSentToMeterDate(Utils.getDate());
        }
        // Persists the change to the shared token object, so the list shows the new status on its
        // next refresh.
        AppController.InsertUpdateSupplyControlTokenInfo(mTokenInfoTable);
    }

    /**
     * Instantiates Communication objects to submit tokens in BLE mode
     *
     * @param tokenInfoTable Token Info object to extract necessary details for initialization of comms object
     */
    private void sendSupplyControlToken(SupplyControlTokenInfoTable tokenInfoTable) {

        // Nothing is sent while the consumer is unknown, because its communication type and BLE
        // key come from it.
        if (mConsumerInfoTable == null) {
            return;
        }

        try {
            long localId = mConsumerInfoTable.getLocalId();

            // The transport is chosen per consumer; of the known types only BLE is handled, and
            // classic Bluetooth and anything else get the same not-supported prompt.
            Enums.CommunicationType communicationType = AppController.GetInstallerCommunicationType(localId);
            if (communicationType == Enums.CommunicationType.Bluetooth) {
                Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                return;
            } else if (communicationType == Enums.CommunicationType.BLE) {
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                // Scans for the meter number on the token with IHD advertising; results and
                // progress arrive through bleScanCallback, which is a field set during
                // construction and so is ready here.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, tokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(tokenInfoTable.getSupplyType()));
                bleInitializer.init();
                return;
            } else {
                Timber.v("Unknown meter/bluetooth protocol");
                Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                return;
            }


        } catch (Exception ex) {
            // Exceptions are only logged; the progress message shown above is not dismissed on
            // this path.
            Timber.e(ex);
        }
    }

    /**
     * Chooses the confirmation prompt from the token's operation type and, for ConnectDisconnect,
     * from its mode; nothing is sent until the user confirms.
     */
    private void sendToken(SupplyControlTokenInfoTable tokenInfoTable) {
        try {

            // An unknown operation type or mode string makes valueOf throw, which the catch below
            // turns into a generic error prompt.
            switch (ApiEnums.SupplyControlOperationType.valueOf(tokenInfoTable.getOperationType())) {
                case ConnectDisconnect:
                    switch (ApiEnums.SupplyControlMode.valueOf(tokenInfoTable.getMode())) {
                        case Connect:
                            askConnectConfirmation();
                            break;
                        case Disconnect:
                            askDisconnectConfirmation();
                            break;
                        default:
                            // Dismisses any open progress message before showing the error, so the
                            // two dialogs do not stack.
                            Shared.dismissProgressMessage(getContext());
                            Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_mode_not_supported));
                            break;
                    }
                    break;
                case ForceConnect:
                    // Force-connect has no mode check and reuses the connect prompt.
                    askConnectConfirmation();
                    break;
                default:
                    Shared.dismissProgressMessage(getContext());
                    Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_operation_type_not_supported));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.displayErrorPrompt(getContext(), getString(R.string.somethingWrong));
        }
    }


    /**
     * Callback on response of searching ble device
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // Progress text with inProgress set is shown as a progress dialog; any other non-empty
        // text is shown as an alert. Empty messages are ignored.
        @Override
        public void OnNotify(String message, boolean inProgress, boolean showCancelBtn) {
            if (!Shared.isNullOrEmpty(message)) {
                if (inProgress) {
                    // The cancel label is given only when the scanner asks for a cancel button.
                    String cancelBtnText = showCancelBtn ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelBtnText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Hide progress message
                            Shared.dismissProgressMessage(getContext());

                            // Stop ble scan
                            if (bleInitializer != null) {
                                // Stops the scan started by the latest BLE send, so a cancelled
                                // scan does not report a device later.
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    // Final scan messages, such as failures, appear as a dismissable alert instead
                    // of a progress dialog.
                    Shared.showAlertDialog(getContext(), message);
                }

            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // The scan reports its result as a BLEScanResponse holding the found device and
                // whether it advertised as IHD.
                final BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Opens a session to the found device with the app request id, the decrypted BLE
                // key, the consumer's Bluetooth protocol and the token's transaction id. The inner
                // callback receives progress and then the ready CommunicationHelper.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, new Encryption().decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean inProgress, boolean showCancelBtn) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (inProgress) {
                                Shared.showProgressMessage(getContext(), message, showCancelBtn);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        // A null response means no helper was produced, so no token is sent.
                        if (response != null) {
                            submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                        }
                    }
                }, bleScanResponse.isIHD);
            } catch (Exception e) {
                // Covers a failed cast or missing consumer, token or session data; the user gets a
                // generic retry alert.
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sets color theme based on supply type
     *
     * @param supplyType SupplyType
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        // Only Electricity and Gas change the header colour; other supply types leave the layout's
        // own background.
        try {
            switch (supplyType) {
                case Electricity:
                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    break;
                case Gas:
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Initiates token submission process
     */
    private void submitToken(CommunicationHelper communicationHelper, String meterToken) {
        // Initiate Token Post Process
        communicationHelper.SendToken(meterToken, new ICommunicationCallback() {

            @Override
            public void log(String message) {
                // Each comms log line is written to Timber and also replaces the text of the
                // progress dialog.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Maps the error code to user-facing text, which is also published as the status
                // message on BaseSessionActivity.
                errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                // The token status and message are kept in static fields on BaseSessionActivity,
                // so they outlast this fragment; each result path below sets both.
                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                BaseSessionActivity.gMessage = errorMessage;
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response) {
                // A null reply ends handling with no prompt, no saved status and no change to the
                // static fields.
                if (response == null)    // Safety check
                {
                    return;
                }

                MultipleTokenSendStatusDTO status;
                // SMAP responses need converting
                if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                    // For SMAP the raw reply is converted into a MultipleTokenSendStatusDTO using
                    // the consumer's registration id and meter number; other protocols return that
                    // type directly.
                    status = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                } else {
                    status = (MultipleTokenSendStatusDTO) response;
                }

                // Stays empty unless IHD data arrived and was saved; an empty value leaves the
                // balance line out of the success text.
                String ihdData = "";
                // Update IHD data.
                // Save IHD data to DB.
                if (status != null && status.IHDData != null) {
                    // Stores the meter's IHD data for this consumer and returns the value later
                    // shown as the updated balance.
                    ihdData = Shared.saveIHDData(
                            status.IHDData,
                            mConsumerInfoTable.getAppRegistrationId(),
                            mAppUserDTO.appUserType,
                            mConsumerInfoTable.getLocalId(),
                            mConsumerInfoTable.getMeterNo()
                    );
                }

                // Collects the text for the final prompt and for BaseSessionActivity.gMessage.
                StringBuilder sbTokenStatus = new StringBuilder();
                try {
                    // Picks the success or error prompt at the end; it starts true, and each
                    // rejection or comms-error path sets it false.
                    boolean isSuccess = true;
                    if (status != null && status.SendTokenStatus != null) {
                        if (status.SendTokenStatus.TokenTransactionStatusCode != null) {
                            // A non-empty list of status flags means the meter judged the token;
                            // an empty or missing list falls to the error-message branch below.
                            if (status.SendTokenStatus.StatusDescriptionList != null && status.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();

                                // Flag names are appended with no separator, and the rejection
                                // reason is overwritten on each pass. For flags [A, B] the text is
                                // "AB" and the saved reason comes from B.
                                for (TokenTransferBitMask error : status.SendTokenStatus.StatusDescriptionList) {
                                    sbTokenStatus.append(error.toString());
                                    utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(error);
                                }

                                // When every token in the send has been attempted, success depends
                                // on whether the meter reported Transaction_Successful.
                                if (status.AreAllTokensAttempted) // All tokens have been attempted to send.
                                {
                                    // Acceptance is decided by the flag being anywhere in the
                                    // list, even when other flags are present too.
                                    if (status.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        try {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                            String currency = "";
                                            if (!Shared.isNullOrEmpty(ihdData)) {
                                                // Uses the meter's own currency when set, otherwise
                                                // the installer session's high currency symbol, and
                                                // then converts it to its universal symbol form.
                                                currency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                                                currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currency);

                                                // Appended only when IHD data gave a balance; the
                                                // label, currency and display value form a new line
                                                // after the flag text.
                                                sbTokenStatus.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currency).append(" ").append(Utils.getValueForDisplay(ihdData));
                                            }

                                            // Adds the operation-specific accepted text chosen
                                            // from the token's operation type and mode, when there
                                            // is one.
                                            String acceptedStatus = Shared.GetSupplyControlTokenAcceptedString(getContext(), mTokenInfoTable.getOperationType(), mTokenInfoTable.getMode());
                                            if (!Shared.isNullOrEmpty(acceptedStatus)) {
                                                sbTokenStatus.append(Constants.LINE_SEPARATOR).append(acceptedStatus);
                                            }
                                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                            BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                    } else {
                                        //Every token is attempted and this token has failed,
                                        //either as the first token or after earlier ones
                                        if ((status.CurrentPendingTokenSequence == 1)) {
                                            // The failing token was the first in the sequence, so
                                            // it is recorded and reported as Rejected.
                                            isSuccess = false;
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                            BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                        } else if (Shared.AllowNextToken(status.SendTokenStatus)) {
                                            // A later token failed, but the status allows moving
                                            // on, so this token is recorded as Accepted and the
                                            // message is replaced with Transaction_Successful. The
                                            // flag text built above still goes into the prompt.
                                            saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                            BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                        } else {
                                            // A later token failed and moving on is not allowed:
                                            // the row is saved as Rejected while the published
                                            // status is CommunicationError.
                                            isSuccess = false;
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            // Tags the text with the pending sequence number; for
                                            // sequence 3 MessageFormat appends " [3]".
                                            sbTokenStatus.append(MessageFormat.format(" [{0}]", status.CurrentPendingTokenSequence));
                                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                        }
                                    }
                                } else {
                                    // Not all tokens were attempted, so this send counts as failed
                                    // whatever flags came back.
                                    isSuccess = false;
                                    ExternalAppEnums.TokenSendToMeterStatus tokenSendToMeterStatus;
                                    // Both branches save Rejected; sequence 1 publishes Rejected,
                                    // while a later sequence publishes CommunicationError and adds
                                    // the sequence number to the text.
                                    if (status.CurrentPendingTokenSequence == 1) {
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        tokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                    } else {
                                        sbTokenStatus.append(MessageFormat.format(" [{0}]", status.CurrentPendingTokenSequence));
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        tokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    }
                                    BaseSessionActivity.gSupplyControlTokenStatus = tokenSendToMeterStatus;
                                    BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                }
                            } else {
                                // With a status code but no flags, a device error message is
                                // preferred; otherwise the generic comms error text is used. Both
                                // add the sequence number.
                                if (!Shared.isNullOrEmpty(status.SendTokenStatus.ErrorMessage)) {
                                    isSuccess = false;
                                    sbTokenStatus.append(status.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", status.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                } else {
                                    isSuccess = false;
                                    sbTokenStatus.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", status.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = sbTokenStatus.toString();
                                }
                            }
                        } else {
                            // A status without a transaction status code is treated as a comms
                            // error; no token status is saved.
                            isSuccess = false;
                            sbTokenStatus.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", status.CurrentPendingTokenSequence));
                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                            BaseSessionActivity.gMessage = sbTokenStatus.toString();
                        }

                        // Either prompt redraws the list when dismissed, so any saved status
                        // change becomes visible.
                        if (isSuccess) {
                            Shared.displaySuccessPrompt(getContext(), sbTokenStatus.toString(), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView();
                                }
                            });
                        } else {
                            Shared.displayErrorPrompt(getContext(), sbTokenStatus.toString(), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView();
                                }
                            });
                        }
                    } else {
                        // Reached when the converted status or its SendTokenStatus is null;
                        // nothing is saved to the token row.
                        sbTokenStatus.append(getString(R.string.comms_error));
                        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                        BaseSessionActivity.gMessage = sbTokenStatus.toString();
                        // Only this branch posts its prompt to the UI thread. If the fragment has
                        // no activity, requireNonNull throws and the catch below only prints the
                        // trace.
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Shared.displayErrorPrompt(getContext(), sbTokenStatus.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other host fails right away
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Passes a title to the host when attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in user is read once here; without it no server fetch is made and
        // mInstallerAppDto is not set.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (getArguments() != null) {
            // getLong returns 0 when "local_id" is absent from a non-null arguments bundle.
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_supply_control_history, container, false);
        if (mListener != null) {
            // Tells the host to show the supply control title each time the view is created.
            mListener.onFragmentInteraction(getString(R.string.title_supply_control));
        }
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }

        // Loaded on every view creation, so returning to the fragment picks up the current
        // consumer record.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null) {
            // Holds the supplier date-time format and currency symbol used by the list and the
            // success text.
            mInstallerAppDto = this.mAppUserDTO.getDefaultInstallerSession();
        }
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        rlHeader = rootView.findViewById(R.id.header_vend_list);
        ImageView imgviewRefreshTransactionList = rootView.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = rootView.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        imgviewRefreshTransactionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh passes false, so an offline tap shows the no-internet alert.
                getVendHistoryFromServer(false);
            }
        });

        if (mConsumerInfoTable != null) {
            // The header colour follows the consumer's supply type; an unknown type string throws
            // from valueOf here.
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed and later callbacks do not reach a detached host.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both paths draw stored tokens first; only when online is a silent server fetch started,
        // which redraws the list when it finishes.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen title this fragment wants the host to show.
         */
        void onFragmentInteraction(String title);
    }

}
