/*
 * Shows the retain-credit token stored for one installer consumer, refreshes it from the web API,
 * and sends the shown token to the meter over BLE. The consumer is found through the "local_id"
 * argument. The view first draws the local database list, and when a network is present it then
 * fetches newer history in the background, writes each log to the database and redraws. Pressing
 * send on a row stores that row in mTokenInfoTable, starts a BLE scan, builds a communication
 * helper from the scan result and sends the token. The meter's reply decides whether the row is
 * saved as accepted or rejected, sets the shared status fields read when another app opened this
 * screen, and shows a prompt whose dismissal redraws the list.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RetainTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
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
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerRetainTokenFragment extends Fragment {

    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    /**
     * Listener used by onButtonPressed; set to null in onDetach so no call reaches a detached
     * host.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView ivRefresh;
    /**
     * Installer session of the logged-in user, taken in onCreateView; it supplies the date-time
     * format, the currency symbols and the request id used when showing and sending tokens.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Consumer's local id from the "local_id" argument; it stays 0 when no argument is given, and
     * that 0 is what the consumer lookup then receives.
     */
    private long mLocalId;
    private AppUserDTO mAppUserDTO;
    /**
     * Consumer row for this screen; it may be null when the lookup fails, and most methods then
     * return early or show the empty layout.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private TextView textRefreshHistory;
    /**
     * Row chosen with the send button; it must be set before the scan result arrives because the
     * transaction id, the token and the status save all read it.
     */
    private RetainTokenInfoTable mTokenInfoTable;

    /**
     * Kept as a field so the cancel button on the progress dialog can stop the scan that sendToken
     * started.
     */
    private BLEInitializer bleInitializer = null;

    public InstallerRetainTokenFragment() {
    }

    /**
     * Requests retain-credit history for the current consumer and returns without any call when
     * the user or the consumer is missing. isBackground true suppresses the no-internet alert, so
     * the automatic fetch from onViewCreated stays silent, while the refresh icon passes false.
     */
    private void getVendHistoryFromServer(boolean isBackground) {
        Encryption encryption = new Encryption();
        if (mAppUserDTO == null || mConsumerInfoTable == null) {
            return;
        }

        // The newest locally stored retain vend, if any, bounds the request so that only history
        // from a date derived from its issue date is asked for; with no stored entry, FromDate
        // stays unset.
        RetainTokenInfoTable tokenInfo = AppController.GetLatestRetainVendList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(),
                ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        if (Utils.isNetworkAvailable(getActivity())) {
            AppTransHistoryRequest appTransHistoryRequest = new AppTransHistoryRequest();

            appTransHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            // The service point number is stored encrypted and is decrypted before it goes into
            // the request.
            appTransHistoryRequest.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
            appTransHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();
            if (tokenInfo != null) {
                // A null derived date leaves FromDate unset, the same as having no stored entry.
                Date date = Shared.GetFromDateForVendingHistory(tokenInfo.getIssueDate());
                if (date != null) {
                    appTransHistoryRequest.FromDate = date;
                }
            }
            // Results arrive in successCallback or failureCallback, and both end by redrawing the
            // list from the database.
            AppController.GetRetainTokenHistory(getActivity(), appTransHistoryRequest, successCallback, failureCallback, isBackground);
        } else {
            if (!isBackground) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Writes every returned log to the database under the active registration id and this
     * fragment's local id, then redraws. A response with zero TotalRecords or an empty log list
     * writes nothing but still redraws. An exception while inserting is printed, and the redraw
     * still runs.
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = response -> {
        try {
            if (response != null && response.TotalRecords > 0L && response.RetainCreditLogs != null && response.RetainCreditLogs.size() > 0) {
                long activeAppRegistrationId = AppController.GetActiveAppRegistrationID();

                for (int i = 0; i < response.RetainCreditLogs.size(); i++) {
                    insertTokenInfo(response.RetainCreditLogs.get(i), activeAppRegistrationId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        refreshRecyclerView();
        return null;
    };

    /**
     * Passes mLocalId along with the log and the registration id to the shared insert, so each
     * stored row is tied to this consumer.
     */
    private void insertTokenInfo(RetainCreditLog log, long appRegistrationId) {
        Shared.InsertRetainTokenInfo(log, appRegistrationId, mLocalId);
    }

    /**
     * The failure path only redraws from what is already stored, so an API error still leaves the
     * local list visible.
     */
    private final Runnable failureCallback = () -> {
        try {
            refreshRecyclerView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    /**
     * Creates the fragment with no arguments, so mLocalId stays 0 unless the caller sets a
     * "local_id" argument afterwards.
     */
    public static InstallerRetainTokenFragment newInstance()
    {
        return new InstallerRetainTokenFragment();
    }

    /**
     * Loads the consumer again if it is not loaded yet, then reads the retain token list for its
     * meter number and supply type. Only the first entry of a non-empty list goes to the adapter,
     * so at most one row is shown. A null or empty list, or a missing consumer, shows the empty
     * layout instead.
     */
    private void refreshRecyclerView() {
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }
        if (mConsumerInfoTable != null) {
            List<RetainTokenInfoTable> tokenList = AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(),
                    ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (tokenList != null && tokenList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // mInstallerAppDto is set in onCreateView and is dereferenced here for the date
                // format and the currency symbol.
                RetainTokenRecyclerViewAdapter adapter = new RetainTokenRecyclerViewAdapter(getContext(), Collections.singletonList(tokenList.get(0)), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()), mInstallerAppDto.getDefaultDisplayCurrencySymbol());
                adapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RetainTokenInfoTable item) {
                        // Stored before sending so the BLE callbacks and saveTokenStatus act on
                        // this row.
                        mTokenInfoTable = item;
                        sendToken(item);
                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the refresh label and icon for Electricity and Gas. Any other supply type keeps the
     * layout defaults, and any exception here is swallowed, which also leaves the defaults.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the outcome to the selected row and saves it, and does nothing if no row is selected
     * or the status is null. The rejection code is set only when a reason is given, so otherwise
     * any earlier code stays on the row. The sent-to-meter date is stamped for every status except
     * Pending.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus tokenStatus, UtrnRejectionDTO statusDescription) {
        if (mTokenInfoTable == null || tokenStatus == null) {
            return;
        }
        mTokenInfoTable.setTransactionStatus(tokenStatus.getValue());
        if (statusDescription != null && statusDescription.UtrnRejectionReason != null) {
            mTokenInfoTable.setTokenRejectCode(statusDescription.UtrnRejectionReason.getValue());
        }
        if (tokenStatus != Enums.TokenTransactionStatus.Pending) {
            mTokenInfoTable.setSentToMeterDate(Utils.getDate());
        }

        AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
    }

    /**
     * Picks the transport configured for the consumer. Classic Bluetooth and unknown types show
     * the not-supported prompt. BLE starts a scan for the IHD advertiser of the token's meter, and
     * bleScanCallback receives the progress and the found device. Nothing happens when the
     * consumer is not loaded, and any exception is only logged.
     */
    private void sendToken(RetainTokenInfoTable retainTokenInfoTable) {
        if (mConsumerInfoTable != null) {
            try {
                // The consumer's local id is the value passed to the communication type lookup.
                long appRegistrationId = mConsumerInfoTable.getLocalId();

                Enums.CommunicationType applicableCommunicationType = AppController.GetInstallerCommunicationType(appRegistrationId);

                if (applicableCommunicationType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (applicableCommunicationType == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, retainTokenInfoTable.getMeterNo(), getContext(),
                            this, bleScanCallback, ApiEnums.SupplyType.valueOf(retainTokenInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Receives scan progress and the scan result; the anonymous class holds its own Encryption
     * instance, used to decrypt the consumer's BLE key.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean isProgress, boolean addCancelOption) {
            // Empty messages are ignored; progress messages replace the progress dialog, and all
            // other messages open an alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    String btnCancel = null;
                    if (addCancelOption) {
                        btnCancel = getString(R.string.cancel);
                    }
                    // The cancel button appears only when the scanner asks for it; pressing it
                    // closes the dialog and force-stops the running scan.
                    Shared.showProgressMessage(getContext(), message, null, btnCancel, false, null, new Runnable() {
                        @Override
                        public void run() {
                            //Cancel action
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
        public void OnResponseReceived(Object response) {
            try {
                // The response is cast to BLEScanResponse. A wrong type, a null response, or a
                // missing consumer or token row throws here and ends in the retry alert below.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Builds the protocol helper for the found device from the session request id, the
                // decrypted BLE key, the consumer's protocol and the selected row's transaction
                // id, and passes on the IHD flag from the scan.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(),
                    mInstallerAppDto.appRequestId, encryption.decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                        @Override
                        public void OnNotify(String message, boolean isProgress, boolean addCancelOption) {
                            if (!Shared.isNullOrEmpty(message)) {
                                if (isProgress) {
                                    Shared.showProgressMessage(getContext(), message, addCancelOption);
                                } else {
                                    Shared.showAlertDialog(getContext(), message);
                                }
                            }
                        }

                        @Override
                        public void OnResponseReceived(Object response) {
                            // A null helper ends the flow with no message; otherwise the selected
                            // row's token is sent through it.
                            if (response != null) {
                                submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                            }
                        }
                    }, bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends one token and turns the meter's answer into a saved status, a message and a prompt;
     * each log line from the helper replaces the progress message.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token) {

        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                // Stays empty unless IHD data came back, and only a non-empty value is appended to
                // the accepted message.
                String updatedBalance = "";

                if (response != null) {
                    MultipleTokenSendStatusDTO resp;

                    // SMAP replies are raw and are converted into MultipleTokenSendStatusDTO using
                    // the consumer's registration id and meter number; other protocols already
                    // return that type.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        resp = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        resp = (MultipleTokenSendStatusDTO) response;
                    }

                    if (resp != null && resp.IHDData != null) {
                        // Saves the in-home display data and returns the balance string that is
                        // shown later if the token is accepted.
                        updatedBalance = Shared.saveIHDData(resp.IHDData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    StringBuilder message = new StringBuilder();
                    boolean isSuccess = true;

                    try {
                        if (resp != null && resp.SendTokenStatus != null) {
                            // A missing status code means the exchange itself failed. The message
                            // is the comms error plus the pending sequence, for example " [2]",
                            // and the row is left unchanged.
                            if (resp.SendTokenStatus.TokenTransactionStatusCode == null) {
                                message.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                // The token status is not saved here.
                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                    // These static fields carry the result back when another app
                                    // opened this screen, and they are set only in that case.
                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = message.toString();
                                }
                                isSuccess = false;
                            } else if (resp.SendTokenStatus.StatusDescriptionList == null || resp.SendTokenStatus.StatusDescriptionList.size() <= 0) {
                                if (!Shared.isNullOrEmpty(resp.SendTokenStatus.ErrorMessage)) {
                                    message.append(resp.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                    isSuccess = false;

                                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                                        BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = message.toString();
                                    }
                                } else {
                                    message.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));

                                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                                        BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = message.toString();
                                    }
                                    isSuccess = false;
                                }
                            } else {
                                //Display alert details for transaction status code
                                UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                // Every bitmask name is appended with no separator, and the
                                // rejection reason is overwritten on each pass. For a list [A, B]
                                // the message reads "AB" and the reason is mapped from B only.
                                for (TokenTransferBitMask t : resp.SendTokenStatus.StatusDescriptionList) {
                                    message.append(t.toString());
                                    utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(t);
                                }
                                Shared.showToastMsg(getContext(), message.toString());

                                // When every token has been attempted, success needs
                                // Transaction_Successful in the list. Otherwise sequence 1 is a
                                // plain rejection, a status that AllowNextToken permits is saved
                                // as accepted, and anything else is rejected with the sequence
                                // appended.
                                if (resp.AreAllTokensAttempted) {
                                    //if this is last token
                                    if (resp.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        //and UTRN is accepted
                                        isSuccess = true;

                                        try {
                                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = "Retain token accepted by meter";
                                            }

                                            saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                            if (!Shared.isNullOrEmpty(updatedBalance)) {
                                                // The meter's own currency is preferred over the
                                                // session's high currency symbol when building the
                                                // balance line.
                                                String displayCurrencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(!Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mConsumerInfoTable.getMeterCurrency() : mInstallerAppDto.highCurrencySymbol);
                                                message.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(displayCurrencySymbol).append(" ");
                                                message.append(Utils.getValueForDisplay(updatedBalance));
                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                    } else if (resp.CurrentPendingTokenSequence == 1) {
                                        // A rejection of the first token in the sequence is
                                        // reported to a calling app as Rejected rather than
                                        // CommunicationError.
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                        isSuccess = false;
                                    } else if (Shared.AllowNextToken(resp.SendTokenStatus)) {
                                        //if next token to be allowed to process but pending
                                        saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                        isSuccess = true;

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                            BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                        }
                                    } else {
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        message.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                        isSuccess = false;

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    }
                                } else {
                                    // When not all tokens were attempted, the row is always saved
                                    // as rejected. The status sent to a calling app is Rejected
                                    // for sequence 1, and CommunicationError for a later sequence,
                                    // which is also appended to the message.
                                    if (resp.CurrentPendingTokenSequence == 1) {
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    } else {
                                        message.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    }
                                    isSuccess = false;
                                }
                            }

                            // Both prompts append the refund-code hint and redraw the list when
                            // dismissed, so the row's new status becomes visible.
                            if (isSuccess) {
                                message.append(Constants.LINE_SEPARATOR).append(getString(R.string.hint_check_for_refund_code));
                                Shared.displaySuccessPrompt(getContext(), message.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                message.append(Constants.LINE_SEPARATOR).append(getString(R.string.hint_check_for_refund_code));
                                Shared.displayErrorPrompt(getContext(), message.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // Reached when the conversion gave null or no SendTokenStatus came
                            // back; the generic comms error is shown, and the row is not saved.
                            message.append(getString(R.string.comms_error));
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                            }
                            // This branch posts its prompt to the UI thread explicitly; the other
                            // prompts are shown directly from the callback.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), message.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // An exception while building the result is only printed, so no prompt
                        // appears and the list is not redrawn.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Turns the error code into a message, reports it to a calling app as a
                // communication error and shows an alert; the row status is not changed and the
                // list is not redrawn.
                String nativeMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);

                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                    BaseSessionActivity.gMessage = nativeMessage;
                }

                Shared.showAlertDialog(getContext(), nativeMessage);
            }
        });
    }

    /**
     * Forwards to the host listener when one is set; after onDetach the call is ignored.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the logged-in user and the "local_id" argument; onCreateView reads the id again,
        // so a value set after creation still applies there.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_retain_token_history, container, false);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // Loads the consumer. A null result skips the theme below and makes refreshRecyclerView
        // show the empty layout.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        if (mAppUserDTO != null) {
            // mInstallerAppDto stays null when no user is logged in.
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }
        textRefreshHistory = v.findViewById(R.id.label_refresh_history);
        emptyLayout = v.findViewById(R.id.empty_layout);
        ivRefresh = v.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = v.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh passes false, so a missing network is reported to the user.
                getVendHistoryFromServer(false);
            }
        });

        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }
}
