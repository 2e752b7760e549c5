/*
 * Shows the consumer's most recent locally stored supply control token, fetches newer tokens from
 * the server, and sends the chosen token to the meter over BLE. When the view is created, the list
 * is filled from the local database and, if the device is online, the server history is requested
 * from the issue date of the newest stored token; the success callback stores each returned log
 * and redraws the list. Tapping send on the row stores the token in mTokenInfoTable, asks the user
 * to confirm connect or disconnect, starts a BLE scan, and passes the resulting
 * CommunicationHelper to submitToken. submitToken reads the meter's reply, saves the token's
 * status and shows a prompt that redraws the list. Every step after the tap reads the shared
 * mTokenInfoTable rather than a parameter, and isIHD carries the scan result's device kind into
 * submitToken.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.SupplyControlTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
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
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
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
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, otherwise onAttach throws and
 * the fragment cannot be attached.
 */
public class ConsumerSupplyControlTransactionFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Captured once in onCreate; the success handler in submitToken reads its appUserType when
     * saving IHD data.
     */
    private AppUserDTO mAppUserDTO;
    /**
     * Default consumer session; may be null if no user was logged in at onCreateView, in which
     * case refreshRecyclerView tries to fill it again.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private RelativeLayout rlHeader;
    /**
     * Token chosen through the row's send button; the confirmation callback, the BLE scan
     * callback, submitToken and saveTokenStatus all read it, so it must be set before the
     * confirmation dialog is shown.
     */
    private SupplyControlTokenInfoTable mTokenInfoTable;
    /**
     * Copied from the latest BLE scan response and later read by submitToken, both for progress
     * handling and as the last argument of SendToken.
     */
    private boolean isIHD = false;

    public ConsumerSupplyControlTransactionFragment() {
    }

    public static ConsumerSupplyControlTransactionFragment newInstance() {
        return new ConsumerSupplyControlTransactionFragment();
    }

    /**
     * When bShowServerErrors is false (the refresh icon), an offline device gets a no-internet
     * alert; onViewCreated passes true and only calls this when online, so that path never shows
     * the alert.
     */
    private void getVendHistoryFromServer(boolean bShowServerErrors) {
        if (mConsumerAppDto != null) {
            // The newest stored token is used to ask only for entries from its issue date onward;
            // with no stored token, FromDate is left unset.
            SupplyControlTokenInfoTable latestTokenInsertedInDB =
                    AppController.GetLatestSupplyControlToken(mConsumerAppDto.appRegistrationId, 0);
            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest appTransHistoryRequest = new AppTransHistoryRequest();
                appTransHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                appTransHistoryRequest.ServicePointNo = mConsumerAppDto.servicePointNumber;
                appTransHistoryRequest.MeterNo = mConsumerAppDto.meterNo;
                if (latestTokenInsertedInDB != null) {
                    // A null derived date also leaves FromDate unset instead of failing the
                    // request.
                    Date latestTokenReceivedAt = Shared.GetFromDateForVendingHistory(latestTokenInsertedInDB.getIssueDate());
                    if (latestTokenReceivedAt != null) {
                        appTransHistoryRequest.FromDate = latestTokenReceivedAt;
                    }
                }
                // Either callback ends by calling refreshRecyclerView, so the list is redrawn
                // whether or not the server call succeeds.
                AppController.GetSupplyControlTokenHistory(getActivity(), appTransHistoryRequest,
                        successCallback, failureCallback, bShowServerErrors);
            } else {
                if (!bShowServerErrors) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }

    /**
     * Handles a history response by storing every returned log against the active registration id,
     * then redrawing the list from the database.
     */
    private final IAnonymousCallback<Void, SupplyControlHistoryResponse> successCallback = new IAnonymousCallback<Void, SupplyControlHistoryResponse>() {
        @Override
        public Void execute(SupplyControlHistoryResponse supplyControlHistoryResponse) {
            try {
                // A null response or zero TotalRecords skips insertion, but the list is still
                // redrawn below.
                if (supplyControlHistoryResponse != null && supplyControlHistoryResponse.TotalRecords > 0) {
                    List<SupplyControlLog> SupplyControlLogs = supplyControlHistoryResponse.SupplyControlLogs;
                    if (SupplyControlLogs != null && SupplyControlLogs.size() > 0) {
                        long regId = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < supplyControlHistoryResponse.SupplyControlLogs.size(); i++) {
                            insertTokenInfo(supplyControlHistoryResponse.SupplyControlLogs.get(i), regId);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Placed after the try block so the list is redrawn even when an insert throws partway
            // through; logs inserted before the failure are then shown.
            refreshRecyclerView();
            return null;
        }
    };

    private void insertTokenInfo(SupplyControlLog supplyControlLog, long regId) {
        Shared.InsertSupplyControlTokenInfo(supplyControlLog, regId, -1L);
    }

    /**
     * On a failed server call, only the locally stored tokens are shown again.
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
     * Reloads the list from the locally stored supply control tokens, showing only the latest one.
     */
    private void refreshRecyclerView() {
        // Falls back to the logged-in user's default session when mConsumerAppDto was not set in
        // onCreateView.
        if (mConsumerAppDto == null) {
            AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
            if (loggedInUser != null) {
                mConsumerAppDto = loggedInUser.getDefaultConsumerSession();
            }
        }
        if (mConsumerAppDto != null) {
            // Element 0 of the returned list is the only token handed to the adapter, as a
            // one-item list, so any send tap always refers to that element.
            List<SupplyControlTokenInfoTable> tokenInfoList = AppController.GetSupplyControlTokenList(mConsumerAppDto.appRegistrationId, 0);
            if (tokenInfoList != null && tokenInfoList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                SupplyControlTokenRecyclerViewAdapter tokenAdapter = new SupplyControlTokenRecyclerViewAdapter(getContext(), Collections.singletonList(tokenInfoList.get(0)), mConsumerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
                // The selected token is stored in mTokenInfoTable before sendToken, because the
                // confirmation and BLE callbacks read the field rather than receiving the token.
                tokenAdapter.setListener(new SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(SupplyControlTokenInfoTable selectedToken) {
                        mTokenInfoTable = selectedToken;
                        sendToken(selectedToken);
                    }
                });
                vendHistoryRecyclerView.setAdapter(tokenAdapter);
            } else {
                // An empty or null list and a missing session both end in the same empty state:
                // the placeholder text is shown and the list is hidden.
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Persists the outcome of a send for mTokenInfoTable and does nothing if no token was
     * selected. The rejection code is written only when a reason is supplied, so saving Accepted
     * with null keeps any code already stored. The sent-to-meter date is stamped for every status
     * except Pending.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO rejectionDTO) {
        if (mTokenInfoTable != null) {
            mTokenInfoTable.setTransactionStatus(status.getValue());
            if (rejectionDTO != null && rejectionDTO.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(rejectionDTO.UtrnRejectionReason.getValue());
            }
            if (status != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateSupplyControlTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Kept in a field so the cancel action of the scan progress dialog can stop the running scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Receives progress text and the scan result from BLEInitializer; the result opens the meter
     * connection that leads to submitToken.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean isProgress, boolean showCancelButton) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // During authentication the cancel button dismisses the dialog, sets
                    // Common.is_Gatt_connected to false and shows a retry message. It does not
                    // stop the scan.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(),
                                message,
                                getString(R.string.cancel),
                                null,
                                false,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.dismissProgressMessage(getContext());
                                        Common.is_Gatt_connected = false;
                                        Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                                    }
                                }, null, false);

                    } else {
                        // For other progress messages, a cancel label is passed only when
                        // showCancelButton is true, and its action stops the BLE scan.
                        Shared.showProgressMessage(getContext(), message, null, showCancelButton ? getString(R.string.cancel) : null, false, null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.dismissProgressMessage(getContext());
                                        if (bleInitializer != null) {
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
        public void OnResponseReceived(Object response) {
            try {
                // A wrong response type, or a null mTokenInfoTable or mConsumerAppDto, throws here
                // and is caught below, showing a generic try-again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Stored before the connection is built so submitToken later sees the device kind
                // of this scan.
                isIHD = bleScanResponse.isIHD;
                // The connection is set up from the session's request id, encrypted BLE key and
                // protocol plus the selected token's transaction id; the inner callback receives
                // the ready CommunicationHelper.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(),
                        mConsumerAppDto.appRequestId, mConsumerAppDto.encryptedBleKey,
                        mConsumerAppDto.bluetoothProtocol, mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {

                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean showCancelButton) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress) {
                                        Shared.showProgressMessage(getContext(), message, showCancelButton);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                // A null helper means no connection, and the token is not sent.
                                if (response != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper) response;
                                    submitToken(communicationHelper, mTokenInfoTable.getToken());
                                }
                            }
                        }, bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Only the BLE communication type goes on to scan for the meter; classic Bluetooth and any
     * other type show the not-supported prompt. Exceptions here are only logged.
     */
    private void sendSupplyControlToken(SupplyControlTokenInfoTable tokenToSend) {
        if (mConsumerAppDto != null) {
            try {
                Enums.CommunicationType regCommunicationType = AppController.GetCommunicationType(mConsumerAppDto.appRegistrationId);
                if (regCommunicationType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (regCommunicationType == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // The scan always uses the IHD advertising type, with the meter number and
                    // supply type taken from the token being sent.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, tokenToSend.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(tokenToSend.getSupplyType()));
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
     * Chooses the confirmation dialog from the token's operation type and mode. For example,
     * ConnectDisconnect with mode Disconnect asks for disconnect confirmation, while ForceConnect
     * asks for connect confirmation without looking at the mode. Unknown values, or any exception
     * while parsing them, close the progress dialog and show an error prompt.
     */
    private void sendToken(SupplyControlTokenInfoTable tokenToSend) {
        try {
            ApiEnums.SupplyControlOperationType operationType = ApiEnums.SupplyControlOperationType.valueOf(tokenToSend.getOperationType());
            switch (operationType) {
                case ConnectDisconnect:
                    ApiEnums.SupplyControlMode operatingMode = ApiEnums.SupplyControlMode.valueOf(tokenToSend.getMode());
                    switch (operatingMode) {
                        case Disconnect:
                            askDisconnectConfirmation();
                            break;
                        case Connect:
                            askConnectConfirmation();
                            break;
                        default:
                            Shared.dismissProgressMessage(getContext());
                            Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_mode_not_supported));
                            break;
                    }
                    break;
                case ForceConnect:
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
     * Both confirmations share one callback and differ only in the message shown, so the send path
     * is the same for connect and disconnect.
     */
    private void askConnectConfirmation() {
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.arm_mode_supply_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Runs after the user confirms and sends whatever mTokenInfoTable currently holds.
     */
    private final IAnonymousCallback<Void, Void> userConfirmedToSendTokenCallback = new IAnonymousCallback<Void, Void>() {
        @Override
        public Void execute(Void nullParameter) {
            sendSupplyControlToken(mTokenInfoTable);
            return null;
        }
    };

    private void askDisconnectConfirmation() {
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.supply_disconnect_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Colours the header for electricity and gas; any other supply type keeps the layout's default
     * background. Exceptions are ignored.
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
                default:
                    break;
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement the listener
     * interface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the string to the host only while it is attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once here; onCreateView derives the consumer session from it.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment manager adds the view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_supply_control_history, container, false);
        if (mAppUserDTO != null) {
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        rlHeader = rootView.findViewById(R.id.header_vend_list);
        ImageView ivRefreshList = rootView.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = rootView.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ivRefreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh passes false, so an offline device gets a no-internet alert.
                getVendHistoryFromServer(false);
            }
        });

        if (mConsumerAppDto != null) {
            // The theme is applied only when a session exists, because the supply type comes from
            // it.
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            // Both branches show the local tokens first; when online, a server fetch follows and
            // redraws the list again once it completes.
            if (Utils.isNetworkAvailable(getContext())) {
                refreshRecyclerView();
                getVendHistoryFromServer(true);
            } else {
                refreshRecyclerView();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    /**
     * Contract the host activity must implement to receive string messages from this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String uri);
    }

    /**
     * Sends the token string over the opened connection. Progress text comes through log, failures
     * through onError, and the meter's reply through onSuccess, which saves the token status and
     * shows a result prompt.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token) {
        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                // Matched by exact text, ignoring case. For an IHD link, the progress dialog is
                // closed and a toast is shown; otherwise the text stays as progress.
                if (message.equalsIgnoreCase("Token(s) accepted by Meter. Retrieving balance")) {
                    if (isIHD) {
                        Shared.dismissProgressMessage(getContext());
                        Toast.makeText(getContext(), "Token(s) accepted by meter.", Toast.LENGTH_LONG).show();
                    } else {
                        Shared.showProgressMessage(getContext(), message);
                    }
                } else {
                    Shared.showProgressMessage(getContext(), message);
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Converts the error code and raw message into display text through Shared.
                String errorString = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.showAlertDialog(getContext(), errorString);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    MultipleTokenSendStatusDTO sendStatusDTO;
                    // For the SMAP protocol, the raw reply is converted with the session's
                    // registration id and meter number; for other protocols, the reply is cast
                    // directly to MultipleTokenSendStatusDTO.
                    if (mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        sendStatusDTO = Common.createMultiSendTokenStatusDTO(response, mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo);
                    } else {
                        sendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    }
                    // IHD data, when present, is saved, and the returned string is later shown as
                    // the updated balance; it stays empty otherwise.
                    IHDMasterMeterData ihdMasterMeterData = sendStatusDTO == null ? null : sendStatusDTO.IHDData;
                    String ihdToken = "";
                    if (ihdMasterMeterData != null) {
                        ihdToken = Shared.saveIHDData(ihdMasterMeterData, mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType, 0, mConsumerAppDto.meterNo);
                    }

                    StringBuilder statusMessages = new StringBuilder();
                    try {
                        boolean rejected = false;
                        // Main decision tree: a status code with a non-empty description list
                        // decides accepted or rejected; a missing status code or an empty list is
                        // reported as a communication failure without saving a status.
                        if (sendStatusDTO != null && sendStatusDTO.SendTokenStatus != null) {
                            if (sendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                if (sendStatusDTO.SendTokenStatus.StatusDescriptionList != null && sendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO rejectionDto = new UtrnRejectionDTO();
                                    for (TokenTransferBitMask bitMask : sendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                        statusMessages.append(bitMask.toString());
                                        // The reason is overwritten on each pass, so the last
                                        // bitmask in the list supplies it, while all bitmask names
                                        // are appended with no separator between them.
                                        rejectionDto.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                    }
                                    // Only a completed attempt whose descriptions include
                                    // Transaction_Successful counts as accepted. The balance line
                                    // is added only when IHD data produced a value.
                                    if (sendStatusDTO.AreAllTokensAttempted) {
                                        if (sendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {//token accepted
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                if (!Shared.isNullOrEmpty(ihdToken)) {
                                                    String currencyCode = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);
                                                    statusMessages.append(Constants.LINE_SEPARATOR);
                                                    statusMessages.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    statusMessages.append(currencyCode);
                                                    statusMessages.append(" ");
                                                    statusMessages.append(Utils.getValueForDisplay(ihdToken));
                                                }
                                                String successMessage = Shared.GetSupplyControlTokenAcceptedString(getContext(), mTokenInfoTable.getOperationType(), mTokenInfoTable.getMode());
                                                if (!Shared.isNullOrEmpty(successMessage)) {
                                                    statusMessages.append(Constants.LINE_SEPARATOR).append(successMessage);
                                                }
                                                // The outcome and the built message are also
                                                // recorded in the static fields
                                                // gInitTokenSendToMeterStatus and gMessage of
                                                // BaseSessionActivity.
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = statusMessages.toString();
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                        } else {
                                            // Without success, a pending sequence of 1 is a plain
                                            // rejection. A later sequence that
                                            // Shared.AllowNextToken permits is saved as Accepted
                                            // and reported through the success prompt. Otherwise
                                            // it is rejected with the sequence appended, for
                                            // example " [2]".
                                            if (sendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                                rejected = true;
                                            } else if (Shared.AllowNextToken(sendStatusDTO.SendTokenStatus)) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted,null);
                                            } else {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                                statusMessages.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                                rejected = true;
                                            }
                                        }
                                    } else {//token rejected while attempting to send
                                        // The attempt stopped before all tokens were tried; the
                                        // sequence number is appended only when it is not 1, and
                                        // the token is saved as Rejected.
                                        if (sendStatusDTO.CurrentPendingTokenSequence != 1) {
                                            statusMessages.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                        }
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDto);
                                        rejected = true;
                                    }
                                } else {
                                    // An empty description list shows the reply's error message,
                                    // or the generic communication error, followed by the pending
                                    // sequence; no status is saved for the token.
                                    if (!Shared.isNullOrEmpty(sendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                        statusMessages.append(sendStatusDTO.SendTokenStatus.ErrorMessage);
                                        statusMessages.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                    } else {
                                        statusMessages.append(getString(R.string.comms_error));
                                        statusMessages.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                    }
                                    rejected = true;
                                }
                            } else {
                                // A missing status code is treated the same way: a communication
                                // error with the sequence appended, and no saved status.
                                statusMessages.append(getString(R.string.comms_error));
                                statusMessages.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));
                                rejected = true;
                            }
                            // Both prompts redraw the list when dismissed, so the row shows the
                            // status just saved.
                            if (rejected) {
                                Shared.displayErrorPrompt(getContext(), statusMessages.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                // The refund-code hint is appended directly after the collected
                                // status text.
                                Shared.displaySuccessPrompt(getContext(), statusMessages.append(getString(R.string.hint_check_for_refund_code)).toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // When the reply has no SendTokenStatus, only a communication error is
                            // shown; it is posted to the UI thread through the activity, which
                            // must still be attached at this point.
                            statusMessages.append(getString(R.string.comms_error));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), statusMessages.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while the reply is interpreted is only printed, and no
                        // prompt is shown for it.
                        e.printStackTrace();
                    }
                }
            }
        }, isIHD);
    }
}
