/*
 * Shows the active consumer's supply control token and sends it to the meter over BLE. Stored
 * tokens are read from the local database, and server history is merged into that database, after
 * which the list is redrawn. Tapping send records the chosen token in mTokenInfoTable, asks the
 * user to confirm, scans for the device, builds a CommunicationHelper and submits the token
 * string. The meter's reply is saved back onto that same record, and the result is shown in a
 * prompt that redraws the list when dismissed. mTokenInfoTable, isIHD and bleInitializer carry
 * state between these asynchronous steps, so each must be set before the step that reads it.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.SupplyControlTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.SupplyControlLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, or onAttach throws. Most work
 * depends on a default consumer session being available from the logged-in user.
 */
public class ConsumerSupplyControlTransactionFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards nothing while the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    private RelativeLayout rlHeader;
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    /**
     * Resolved from the logged-in user's default consumer session in onCreateView, or lazily in
     * refreshRecyclerView. While it is null, history fetches and sends do nothing and the empty
     * layout is shown.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private AppUserDTO mAppUserDTO;
    /**
     * The token the user tapped Send on. The confirmation callback, the BLE scan response and
     * saveTokenStatus all read this field rather than taking it as an argument, so it must be
     * assigned before the confirmation dialog is shown.
     */
    private SupplyControlTokenInfoTable mTokenInfoTable;
    /**
     * Kept as a field so that the Cancel button on the scan progress dialog can stop the scan. A
     * new instance is created for each send.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Copied from the BLE scan response. It is later read by submitToken, both for SendToken and
     * to decide how the acceptance log message is displayed.
     */
    private boolean isIHD = false;


    /**
     * Handles a successful history download by storing each returned log under the active
     * registration id from AppController, then redrawing from the local database.
     */
    private final IAnonymousCallback<Void, SupplyControlHistoryResponse> successCallback = new IAnonymousCallback<Void, SupplyControlHistoryResponse>() {
        @Override
        public Void execute(SupplyControlHistoryResponse response) {
            try {
                // Inserts only when the response reports at least one record and carries a
                // non-empty log list. Otherwise nothing is stored, but the list is still
                // refreshed.
                if (response != null && response.TotalRecords > 0 && response.SupplyControlLogs != null && response.SupplyControlLogs.size() > 0) {
                    long RegistrationId = AppController.GetActiveAppRegistrationID();
                    for (int index = 0; index < response.SupplyControlLogs.size(); index++) {
                        insertTokenInfo(response.SupplyControlLogs.get(index), RegistrationId);
                    }
                }
            } catch (Exception ex) {
                // If an insert throws, the logs after it are skipped, while the ones already
                // stored remain.
                ex.printStackTrace();
            }

            // Runs outside the try block, so the view is redrawn from whatever the database holds
            // even when the response was empty or an insert failed.
            refreshRecyclerView();
            return null;
        }
    };


    /**
     * On a failed download, only the locally stored tokens are shown again. Nothing is inserted.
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
     * Connect and force-connect share this prompt. Confirming runs the same send callback as
     * disconnect, because the operation itself is carried by mTokenInfoTable.
     */
    private void askConnectConfirmation() {
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.arm_mode_supply_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Only the message differs from the connect prompt. Both dialogs lead to
     * sendSupplyControlToken with the selected token.
     */
    private void askDisconnectConfirmation() {
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.supply_disconnect_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * silent suppresses the no-internet alert and is also passed on to the history request. With
     * no network and silent set, the method returns without doing anything. If there is no
     * consumer session, nothing happens at all.
     */
    private void getVendHistoryFromServer(boolean silent) {
        if (mConsumerAppDto != null) {
            // The newest stored token sets the start of the request window. When there is none, or
            // the derived date is null, FromDate stays unset on the request.
            SupplyControlTokenInfoTable latestSupplyControlToken = AppController.GetLatestSupplyControlToken(this.mConsumerAppDto.appRegistrationId, 0);
            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest req = new AppTransHistoryRequest();
                req.SupplyType = ApiEnums.SupplyType.valueOf(this.mConsumerAppDto.supplyType);
                req.ServicePointNo = mConsumerAppDto.servicePointNumber;
                req.MeterNo = mConsumerAppDto.meterNo;

                if (latestSupplyControlToken != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestSupplyControlToken.getIssueDate());
                    if (fromDate != null) {
                        req.FromDate = fromDate;
                    }
                }
                // The result arrives later in successCallback or failureCallback, and both of them
                // redraw the list.
                AppController.GetSupplyControlTokenHistory(getActivity(), req, successCallback, failureCallback, silent);
            } else if (!silent) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Converts one server log into a local token row through Shared, linked to the given
     * registration id.
     */
    private void insertTokenInfo(SupplyControlLog obj, long registrationId) {
        Shared.InsertSupplyControlTokenInfo(obj, registrationId, -1);
    }

    public static ConsumerSupplyControlTransactionFragment newInstance() {
        return new ConsumerSupplyControlTransactionFragment();
    }

    /**
     * Rebuilds the list from the local database. It shows a single row, the first element of the
     * stored list: with three stored tokens, the adapter receives only element 0. The empty layout
     * is shown when there is no session or no tokens.
     */
    private void refreshRecyclerView() {
        SupplyControlTokenRecyclerViewAdapter adapter;
        if (mConsumerAppDto == null) {
            // Fallback for calls made before onCreateView has resolved the session, such as
            // callbacks that arrive early.
            AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
            if (loggedInUser != null) {
                mConsumerAppDto = loggedInUser.getDefaultConsumerSession();
            }
        }

        if (this.mConsumerAppDto != null) {
            List<SupplyControlTokenInfoTable> installedChargeTokens = AppController.GetSupplyControlTokenList(this.mConsumerAppDto.appRegistrationId, 0);
            if (installedChargeTokens != null && installedChargeTokens.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                adapter = new SupplyControlTokenRecyclerViewAdapter(getContext(), Collections.singletonList(installedChargeTokens.get(0)), this.mConsumerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(this.mConsumerAppDto.supplyType));
                // A new adapter and listener are created on each refresh, so the listener always
                // refers to the row currently shown.
                adapter.setListener(new SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(SupplyControlTokenInfoTable tokenInfo) {
                        // Stored before sendToken because the confirmation callback reads the
                        // field, not the tapped object.
                        mTokenInfoTable = tokenInfo;
                        sendToken(tokenInfo);
                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
                // Returning here keeps the code below from hiding the list that was just filled.
                return;
            }
        }
        emptyLayout.setVisibility(View.VISIBLE);
        vendHistoryRecyclerView.setVisibility(View.GONE);
    }


    /**
     * Writes the meter outcome onto the selected token and upserts it. Nothing happens if no token
     * has been selected. A rejection code is set only when a reason is present, and the
     * sent-to-meter date is stamped for every status other than Pending.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus transactionStatus, UtrnRejectionDTO rejectionDto) {
        if (mTokenInfoTable != null) {
            mTokenInfoTable.setTransactionStatus(transactionStatus.getValue());
            if (rejectionDto != null && rejectionDto.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(rejectionDto.UtrnRejectionReason.getValue());
            }

            if (transactionStatus != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }

            AppController.InsertUpdateSupplyControlTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Invoked when the user confirms either prompt. It sends whichever token was last assigned to
     * mTokenInfoTable.
     */
    private final IAnonymousCallback<Void, Void> userConfirmedToSendTokenCallback = new IAnonymousCallback<Void, Void>() {
        @Override
        public Void execute(Void arg) {
            sendSupplyControlToken(mTokenInfoTable);
            return null;
        }
    };

    /**
     * Only BLE is handled. Classic Bluetooth and every other type show a not-supported error. For
     * BLE, a scan for an IHD advertiser with the token's meter number starts, and its result is
     * delivered to bleScanCallback. Exceptions are only logged, so the progress message may remain
     * visible.
     */
    private void sendSupplyControlToken(SupplyControlTokenInfoTable supplyControlTokenInfo) {
        if (mConsumerAppDto != null) {
            try {
                Enums.CommunicationType communicationType = AppController.GetCommunicationType(this.mConsumerAppDto.appRegistrationId);
                if (communicationType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (communicationType == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, supplyControlTokenInfo.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(supplyControlTokenInfo.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Maps the token's operation type and mode to a prompt. ConnectDisconnect with Disconnect asks
     * for disconnect confirmation. ConnectDisconnect with Connect, and ForceConnect, ask for
     * connect confirmation. Any other combination dismisses progress and shows a specific error,
     * and an exception from valueOf reaches the catch block, which shows a generic error.
     */
    private void sendToken(SupplyControlTokenInfoTable supplyControlTokenInfo) {
        try {
            ApiEnums.SupplyControlOperationType operationType = ApiEnums.SupplyControlOperationType.valueOf(supplyControlTokenInfo.getOperationType());
            switch (operationType) {
                case ConnectDisconnect:
                    ApiEnums.SupplyControlMode Mode = ApiEnums.SupplyControlMode.valueOf(supplyControlTokenInfo.getMode());
                    switch (Mode) {
                        case Disconnect:
                            askDisconnectConfirmation();
                            break;
                        case Connect:
                            askConnectConfirmation();
                            break;
                        default:
                            Shared.dismissProgressMessage(getContext());
                            Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_mode_not_supported));
                    }
                    break;
                case ForceConnect:
                    askConnectConfirmation();
                    break;
                default:
                    Shared.dismissProgressMessage(getContext());
                    Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_operation_type_not_supported));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.displayErrorPrompt(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Receives the outcome of the BLE scan started in sendSupplyControlToken. Empty messages are
     * ignored. Progress messages are shown with a Cancel button only when allowCancel is set, and
     * other messages become alerts.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean allowCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    String cancelText = null;

                    if (allowCancel)
                        cancelText = getString(R.string.cancel);

                    // Pressing Cancel dismisses the dialog and stops the scan if an initializer
                    // exists.
                    Shared.showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // User has clicked Cancel button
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
        public void OnResponseReceived(Object result) {

            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) result;
                // Recorded before the helper is built, because submitToken later reads the field.
                isIHD = bleScanResponse.isIHD;
                // Builds a CommunicationHelper for the found device from the session's request id,
                // encrypted BLE key and protocol, plus the selected token's transaction id. The
                // helper arrives in the inner callback.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(),
                        mConsumerAppDto.appRequestId,
                        mConsumerAppDto.encryptedBleKey,
                        mConsumerAppDto.bluetoothProtocol,
                        mTokenInfoTable.getTransactionId(),
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean allowCancel) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress)
                                        Shared.showProgressMessage(getContext(), message, allowCancel);
                                    else
                                        Shared.showAlertDialog(getContext(), message);
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object result) {
                                // Sends only when a helper was produced; a null result stops the
                                // flow silently.
                                if (result != null)
                                    submitToken((CommunicationHelper) result, mTokenInfoTable.getToken());
                            }
                        }, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed cast, a missing session or a missing token all end here with a retry
                // alert.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };


    /**
     * Only Electricity and Gas recolor the header. Other supply types keep the layout's own
     * background, and any exception is ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:
                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    break;
                case Gas:
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    break;
            }
        } catch (Exception e) {
            // Crash while setting color
        }
    }

    /**
     * Sends one token string through the helper and turns the reply into a saved status and a
     * prompt. log shows each step as progress, except on IHD, where the acceptance line dismisses
     * progress and shows a toast instead. onError maps the code to a message through Shared.
     */
    private void submitToken(final CommunicationHelper communicationHelper, final String token) {
        ICommunicationCallback callback = new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                // Compared case-insensitively against this exact text. Any other wording falls
                // through to the progress display.
                if (message.equalsIgnoreCase("Token(s) accepted by Meter. Retrieving balance") && isIHD) {
                    Shared.dismissProgressMessage(getContext());
                    Toast.makeText(getContext(), "Token(s) accepted by meter.", Toast.LENGTH_LONG).show();
                } else
                    Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                String finalMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.showAlertDialog(getContext(), finalMessage);
            }

            @Override
            public void onSuccess(final Object result) {

                if (result != null) {
                    MultipleTokenSendStatusDTO sendStatusDTO;

                    // For SMAP, the raw reply is converted through Common with the registration id
                    // and meter number. For other protocols, the reply is already a
                    // MultipleTokenSendStatusDTO.
                    if (mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        sendStatusDTO = Common.createMultiSendTokenStatusDTO(result, mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo);
                    } else {
                        sendStatusDTO = (MultipleTokenSendStatusDTO) result;
                    }

                    String balance = "";
                    // balance stays empty when the reply carries no IHD data, which later skips
                    // the balance line.
                    IHDMasterMeterData ihdMasterMeterData = sendStatusDTO.IHDData;
                    if (ihdMasterMeterData != null) {
                        balance = Shared.saveIHDData(ihdMasterMeterData, mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType, 0, mConsumerAppDto.meterNo);
                    }

                    final StringBuilder builder = new StringBuilder();
                    boolean isSuccess = false;
                    try {

                        if (sendStatusDTO.SendTokenStatus != null) {
                            // Status code

                            if (sendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {

                                // Each bit mask's text is appended with no separator. Because the
                                // rejection reason is overwritten on each pass, it ends as the
                                // mapping of the last mask: for [A, B], the builder holds "AB" and
                                // the reason comes from B.
                                if (sendStatusDTO.SendTokenStatus.StatusDescriptionList != null && sendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO rejectionDto = new UtrnRejectionDTO();

                                    for (TokenTransferBitMask bitMask : sendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                        builder.append(bitMask.toString());

                                        rejectionDto.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                    }

                                    // Once every token has been attempted, Transaction_Successful
                                    // anywhere in the list means Accepted. Otherwise, a pending
                                    // sequence of 1 means Rejected, and for later sequences
                                    // Shared.AllowNextToken decides.
                                    if (sendStatusDTO.AreAllTokensAttempted) {
                                        if (sendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            isSuccess = true;

                                            // Save send token status
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                if (!Shared.isNullOrEmpty(balance)) {
                                                    String balanceLabel = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);

                                                    builder.append(Constants.LINE_SEPARATOR);
                                                    builder.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    builder.append(balanceLabel);
                                                    builder.append(" ");
                                                    builder.append(Utils.getValueForDisplay(balance));
                                                }

                                                String message = Shared.GetSupplyControlTokenAcceptedString(getContext(), mTokenInfoTable.getOperationType(), mTokenInfoTable.getMode());
                                                if (!Shared.isNullOrEmpty(message)) {
                                                    builder.append(Constants.LINE_SEPARATOR);
                                                    builder.append(message);
                                                }

                                                // These static fields expose the outcome and message
                                                // outside this fragment.
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = builder.toString();
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }

                                        } else if (sendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                        } else {
                                            if (Shared.AllowNextToken(sendStatusDTO.SendTokenStatus)) {
                                                isSuccess = true;
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                            } else {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                                // Appends the pending sequence number, for example "
                                                // [2]", to identify the failing token.
                                                builder.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                            }
                                        }
                                    } else {
                                        // Not all tokens were attempted, so the status is always
                                        // Rejected. The sequence is shown only when it is not 1.
                                        if (sendStatusDTO.CurrentPendingTokenSequence != 1) {
                                            builder.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                        }
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                    }

                                } else if (!Shared.isNullOrEmpty(sendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    builder.append(sendStatusDTO.SendTokenStatus.ErrorMessage);
                                    builder.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                } else {
                                    builder.append(getString(R.string.comms_error));
                                    builder.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                }
                            } else {
                                builder.append(getString(R.string.comms_error));
                                builder.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                            }

                            // Success adds the refund-code hint and shows a success prompt; every
                            // other outcome shows an error prompt. Both redraw the list when
                            // dismissed.
                            final boolean finalResult = isSuccess;

                            if (finalResult) {
                                builder.append(getString(R.string.hint_check_for_refund_code));
                                Shared.displaySuccessPrompt(getContext(), builder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });

                            } else {
                                Shared.displayErrorPrompt(getContext(), builder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            builder.append(getString(R.string.comms_error));
                            // When SendTokenStatus is null, the error prompt is posted to the UI
                            // thread. This throws if the fragment has no activity, and the outer
                            // catch only prints the exception.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), builder.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // isIHD here is the value recorded from the scan response.
        communicationHelper.SendToken(token, callback, isIHD);
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * OnFragmentInteractionListener.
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
     * Forwards the uri to the host only while attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Captures the logged-in user once. Its default session is used in onCreateView, and its user
     * type is needed when IHD data is saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }


    /**
     * Inflates the view, resolves the consumer session and sets the header theme. The refresh icon
     * triggers a non-silent fetch, so the user is alerted when offline.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supply_control_history, container, false);
        if (this.mAppUserDTO != null) {
            mConsumerAppDto = this.mAppUserDTO.getDefaultConsumerSession();
        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        rlHeader = view.findViewById(R.id.header_vend_list);
        ImageView refreshList = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistoryFromServer(false);
            }
        });
        if (mConsumerAppDto != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Local tokens are drawn first in both branches. When online, a silent server fetch follows
     * and redraws again through its callbacks. When offline, only local data is shown.
     */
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

    /**
     * Implemented by the hosting activity; receives the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
