/*
 * Shows the newest retained credit token stored locally for the logged-in user's default consumer
 * session, and lets the user send it to the meter over BLE. When the view is created, the list is
 * filled from the local database first. If a network is present, newer history is then fetched
 * silently, each returned log is stored, and the list is redrawn. Tapping send keeps the chosen
 * row in mTokenInfoTable, starts a BLE scan, builds a communication helper for the device found,
 * and sends the token. The Accepted or Rejected result is written back to the database before the
 * list is redrawn. The callbacks for these steps share mConsumerAppDto, mTokenInfoTable,
 * bleInitializer and isIHD.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.content.Context;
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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.RetainTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.RetainCreditLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws before any
 * view is built.
 */
public class ConsumerRetainHistoryFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards events only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView vendHistoryRecyclerView;
    /**
     * Its meter number and supply type key both the server request and the local query. It is
     * taken from mAppUserDTO in onCreateView, or later in refreshRecyclerView. While it is null,
     * no fetch happens and the empty layout is shown.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private AppUserDTO mAppUserDTO;
    /**
     * The token picked by the send button. It must be set before sendToken runs, because the scan
     * callback reads its transaction id and token, and saveTokenStatus writes its result into this
     * same object.
     */
    private RetainTokenInfoTable mTokenInfoTable;
    private TextView textRefreshHistory, emptyLayout;
    private ImageView ivRefresh;
    /**
     * Copied from each BLE scan response and passed on to SendToken, so it reflects the device
     * most recently found.
     */
    private boolean isIHD = false;
    /**
     * Kept in a field so the Cancel button on the scan progress dialog can stop the scan it
     * started.
     */
    private BLEInitializer bleInitializer=null;

    /**
     * Stores every log from a non-empty response under the active registration ID, then redraws.
     * If an insert throws, the exception is printed and the redraw still runs, so rows stored
     * before the failure are shown. A null or empty response only redraws.
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = new IAnonymousCallback<Void, RetainCreditHistoryResponse>() {
        @Override
        public Void execute(RetainCreditHistoryResponse res) {
            try
            {
                if (res != null && res.TotalRecords > 0 && res.RetainCreditLogs != null && res.RetainCreditLogs.size() > 0) {
                    // Read once per response rather than once per log, so every row of one reply
                    // is stored under the same registration.
                    long applicationId = AppController.GetActiveAppRegistrationID();

                    for (int i = 0; i < res.RetainCreditLogs.size(); i++) {
                        insertTokenInfo(res.RetainCreditLogs.get(i), applicationId);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Kept outside the try so the list is refreshed even when storing the logs fails part
            // way.
            refreshRecyclerView();


            return null;
        }
    };
    /**
     * Runs when the history request fails and redraws from what the database already holds, so the
     * screen still shows the cached token.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {

            try {
                refreshRecyclerView();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public ConsumerRetainHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, because all state comes from the logged-in user read in onCreate.
     */
    public static ConsumerRetainHistoryFragment newInstance() {
        ConsumerRetainHistoryFragment fragment = new ConsumerRetainHistoryFragment();
        return fragment;
    }


    /**
     * Does nothing when no session is known. The flag isSliently suppresses the no-internet alert
     * and is passed on to GetRetainTokenHistory. The reply arrives in successCallback or
     * failureCallback.
     */
    private void getVendHistoryFromServer(boolean isSliently) {

        if(mConsumerAppDto != null){
            // The newest stored retained vend for this registration, meter and supply type. It is
            // null when nothing has been stored yet.
            RetainTokenInfoTable latestVend = AppController.GetLatestRetainVendList(mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));

            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest transHistoryRequest = new AppTransHistoryRequest();
                transHistoryRequest.SupplyType   = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                transHistoryRequest.ServicePointNo = mConsumerAppDto.servicePointNumber;
                transHistoryRequest.MeterNo        = mConsumerAppDto.meterNo;

                // FromDate comes from that vend's issue date through GetFromDateForVendingHistory.
                // With no stored vend, or a null result, FromDate is left unset on the request.
                if(latestVend != null){
                    final Date max_vend_date=   Shared.GetFromDateForVendingHistory(latestVend.getIssueDate());
                    if(max_vend_date !=null) {
                        transHistoryRequest.FromDate = max_vend_date;
                    }
                }

                AppController.GetRetainTokenHistory(getActivity(), transHistoryRequest, successCallback,failureCallback, isSliently);
            }else{
                if (!isSliently) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }
    /**
     * Insert RetainTokenInfo in local Database
     *
     * @param rechargeLog RetainCreditLog
     */
    private void insertTokenInfo(RetainCreditLog rechargeLog, long appReistrationId) {
        Shared.InsertRetainTokenInfo(rechargeLog, appReistrationId, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is resolved before the views are wired, because setColorTheme needs its
        // supply type.
        View view = inflater.inflate(R.layout.fragment_retain_token_history, container, false);

        // mAppUserDTO is read in onCreate, which runs before onCreateView. When no user is logged
        // in it stays null, and so does mConsumerAppDto until refreshRecyclerView tries again.
        if (mAppUserDTO != null) {
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }

        textRefreshHistory = (TextView) view.findViewById(R.id.label_refresh_history);
        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false so a missing network is reported to the user, unlike the silent
                // fetch made when the view is created.
                getVendHistoryFromServer(false);
            }
        });

        // The theme is applied only when the session is known. Otherwise the refresh label and
        // icon keep their layout defaults.
        if (mConsumerAppDto != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }

        return view;
    }

    /**
     * Forwards the string to the host listener. It is ignored once the fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context here means any host that lacks the interface fails at attach time
        // with a message naming that context.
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
        // Dropping the reference after detach keeps onButtonPressed from calling back into an
        // activity that is gone.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both branches draw the cached list first, so the screen is filled before any server
        // reply. Only the connected branch adds a silent fetch, and that fetch checks the network
        // again itself.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once. A later change to the logged-in session is not seen through mAppUserDTO,
        // although refreshRecyclerView rereads the user while mConsumerAppDto is null.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    /**
     * Builds a new adapter on every call and rebinds the send listener. It needs the views from
     * onCreateView, so it must run after them.
     */
    private void refreshRecyclerView() {

        // Fallback for when onCreateView had no user yet. Once set, the session is not read again.
        if (mConsumerAppDto == null && BaseSessionActivity.getLoggedInUserInfo() != null)
            mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        List<RetainTokenInfoTable> list = null;
        if(mConsumerAppDto != null){
            long applicationId          = AppController.GetActiveAppRegistrationID();
            // Uses the active registration ID, the same one successCallback stores rows under.
            list  = AppController.GetRetainTokenList(applicationId, mConsumerAppDto.meterNo,  ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }
        if (list != null && list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.VISIBLE);

            // Only the most recent retained token is shown
            RetainTokenRecyclerViewAdapter adapter = new RetainTokenRecyclerViewAdapter(getContext(), Collections.singletonList(list.get(0))
                    ,mConsumerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType), mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));
            // The tapped row is stored before sending so the later BLE and send callbacks all act
            // on that same row.
            adapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                @Override
                public void onSendButtonClick(RetainTokenInfoTable tokenInfo) {
                    mTokenInfoTable = tokenInfo;
                    sendToken(tokenInfo);
                }
            });

            vendHistoryRecyclerView.setAdapter(adapter);

        } else {
            // Reached when there is no session, a null list or an empty list. All three show the
            // empty layout.
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no token has been chosen. A reject code is copied only when both the DTO
     * and its reason are non-null. Any status other than Pending stamps the sent-to-meter date, so
     * both Accepted and Rejected from this file are stamped, and the row is then saved.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO utrnRejectionDTO) {

        if (mTokenInfoTable != null) {

            mTokenInfoTable.setTransactionStatus(status.getValue());

            if (utrnRejectionDTO != null) {

                if (utrnRejectionDTO.UtrnRejectionReason != null) {
                    mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
                }
            }

            if (status != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }

            AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Initiate comms library to send Token to meter through Bluetooth
     *
     * @param tokenInfo RetainTokenInfoTable
     */
    private void sendToken(RetainTokenInfoTable tokenInfo) {
        // Classic Bluetooth and unknown types only show an unsupported-protocol prompt. BLE shows
        // a progress message and starts a scan that reports through bleScanCallback. Exceptions
        // are only logged, so the user sees no error for them.
        if (mConsumerAppDto != null) {
            try {
                Enums.CommunicationType commType = AppController.GetCommunicationType(mConsumerAppDto.appRegistrationId);
                if (commType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }else if (commType == Enums.CommunicationType.BLE){
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD,tokenInfo.getMeterNo(),getContext(),this, bleScanCallback,ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()));
                    bleInitializer.init();
                }
                else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }

            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {

            // Empty messages are ignored. Progress messages may carry a Cancel button that closes
            // the dialog and force-stops the scan. Other messages show as alerts.
            if (!Shared.isNullOrEmpty(message)) {

                if (isProgress) {
                    String btnMsg = isCancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null,
                            btnMsg, false, null, new Runnable() {
                                @Override
                                public void run() {

                                    Shared.dismissProgressMessage(getContext());
                                    if(bleInitializer!=null){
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
                // A response that is not a BLEScanResponse, or is null, throws here. The catch
                // below turns that into a try-again alert, and no token is sent.
                BLEScanResponse bleResponse = (BLEScanResponse) response;
                isIHD = bleResponse.isIHD;
                // The helper is built from the scanned device, the session's request id, BLE key
                // and protocol, and the chosen token's transaction id. It is returned through the
                // inner callback.
                Common.GetCommunicationHelper(
                        bleResponse.device, getContext(),
                        mConsumerAppDto.appRequestId,
                        mConsumerAppDto.encryptedBleKey, mConsumerAppDto.bluetoothProtocol,
                        mTokenInfoTable.getTransactionId(),
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnResponseReceived(Object response) {
                                // A null helper means nothing is sent and no status is saved, so
                                // the row keeps its earlier status.
                                if (response != null) {
                                    submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                                }
                            }

                            @Override
                            public void OnNotify(String message, boolean isToShowProgress, boolean isProgressDialogCancellable) {

                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isToShowProgress) {
                                        Shared.showProgressMessage(getContext(), message, isProgressDialogCancellable);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }
                        }, bleResponse.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends the token with the IHD flag from the last scan. Progress lines are logged and shown.
     * An error shows an alert but saves no status, so the stored row is left unchanged.
     */
    private void submitToken(CommunicationHelper commHelper, String token) {
        commHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {

                    MultipleTokenSendStatusDTO tempStatus;

                    // An SMAP reply is first turned into a MultipleTokenSendStatusDTO. Other
                    // protocols must already return that type, or the cast throws outside the try
                    // below.
                    if (mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        tempStatus = Common.createMultiSendTokenStatusDTO(response,mConsumerAppDto.appRegistrationId,mConsumerAppDto.meterNo);
                    } else {
                        tempStatus = (MultipleTokenSendStatusDTO) response;
                    }

                    String ihdBalance = "";
                    // Saves the IHD data and keeps the returned balance string, which is added to
                    // the success message only when it is not empty.
                    if(tempStatus.IHDData != null){
                        ihdBalance = Shared.saveIHDData(tempStatus.IHDData, mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType, 0l,mConsumerAppDto.meterNo);
                    }

                    StringBuilder statusMessageBuilder = new StringBuilder();

                    try {

                        if (tempStatus.SendTokenStatus != null) {

                            if (tempStatus.SendTokenStatus.TokenTransactionStatusCode != null) {
                                boolean isSuccess = false;

                                if (tempStatus.SendTokenStatus.StatusDescriptionList != null &&
                                        tempStatus.SendTokenStatus.StatusDescriptionList.size() > 0) {

                                    UtrnRejectionDTO rejectionDTO = new UtrnRejectionDTO();

                                    // Every status description is appended to the message.
                                    // rejectionDTO is overwritten on each pass, so it keeps only
                                    // the reason from the last entry.
                                    for (TokenTransferBitMask statusDescription : tempStatus.SendTokenStatus.StatusDescriptionList) {
                                        statusMessageBuilder.append(statusDescription.toString());

                                        rejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(statusDescription);

                                    }

                                    // If all tokens were attempted and the list contains
                                    // Transaction_Successful, the status is Accepted and the
                                    // balance is added. Without that success entry, a pending
                                    // sequence other than 1 lets AllowNextToken decide between
                                    // Accepted and Rejected. A sequence of 1 is Rejected.
                                    if (tempStatus.AreAllTokensAttempted) {

                                        if (tempStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            isSuccess = true;

                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                if (!Shared.isNullOrEmpty(ihdBalance)) {
                                                    String amountCurrency = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);
                                                    statusMessageBuilder.append(Constants.LINE_SEPARATOR);
                                                    statusMessageBuilder.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    statusMessageBuilder.append(amountCurrency).append(" ").append(Utils.getValueForDisplay(ihdBalance));
                                                }


                                            } catch (Exception e) {
                                                Timber.e(e);
                                            }
                                        } else {

                                            // Example: with sequence 3 and AllowNextToken false,
                                            // the status is Rejected and the message ends with "
                                            // [3]". MessageFormat groups digits, so 1000 would
                                            // print as " [1,000]".
                                            if (tempStatus.CurrentPendingTokenSequence != 1) {
                                                if (Shared.AllowNextToken(tempStatus.SendTokenStatus)) {
                                                    isSuccess = true;
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                } else {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                                    statusMessageBuilder.append(MessageFormat.format(" [{0}]", tempStatus.CurrentPendingTokenSequence));
                                                }
                                            } else {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                            }
                                        }
                                    } else {

                                        // If not all tokens were attempted, the result is always
                                        // Rejected. The " [n]" suffix is added only when the
                                        // pending sequence is not 1.
                                        if (tempStatus.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                        } else {
                                            statusMessageBuilder.append(MessageFormat.format(" [{0}]", tempStatus.CurrentPendingTokenSequence));
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                        }
                                    }
                                } else {
                                    // With no descriptions, the message is the device error text,
                                    // or a generic comms error, plus the sequence. No status is
                                    // saved in this case, so the stored row stays as it was.
                                    if (!Shared.isNullOrEmpty(tempStatus.SendTokenStatus.ErrorMessage)) {
                                        statusMessageBuilder.append(tempStatus.SendTokenStatus.ErrorMessage)
                                                .append(MessageFormat.format(" [{0}]", tempStatus.CurrentPendingTokenSequence));
                                    } else {
                                        statusMessageBuilder.append(getString(R.string.comms_error))
                                                .append(MessageFormat.format(" [{0}]", tempStatus.CurrentPendingTokenSequence));
                                    }
                                }
                            } else {
                                // A missing status code leaves isSuccess false and produces only
                                // the comms-error message, again without saving a status.
                                statusMessageBuilder.append(getString(R.string.comms_error))
                                        .append(MessageFormat.format(" [{0}]", tempStatus.CurrentPendingTokenSequence));
                            }

                            // Both outcomes add the refund-code hint and redraw the list when the
                            // prompt is dismissed, so the row's new status shows.
                            if (isSuccess) {
                                statusMessageBuilder.append(getString(R.string.hint_check_for_refund_code));
                                Shared.displaySuccessPrompt(getContext(), statusMessageBuilder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });

                            } else {
                                statusMessageBuilder.append(getString(R.string.hint_check_for_refund_code));
                                Shared.displayErrorPrompt(getContext(), statusMessageBuilder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }

                        } else {

                            // With no send status at all, only a comms error is shown. It is
                            // posted to the UI thread. If the fragment has lost its activity,
                            // requireNonNull throws and the catch below prints the exception.
                            statusMessageBuilder.append(getString(R.string.comms_error));

                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Shared.displayErrorPrompt(getContext(), statusMessageBuilder.toString(), new Runnable() {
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
        }, isIHD);
    }

    /**
     * Only Electricity and Gas change the label colour and refresh icon. Any exception, such as a
     * null context or a null supply type, is swallowed and the defaults stay.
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
                default:
                    break;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Must be implemented by the host activity. It receives the strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
