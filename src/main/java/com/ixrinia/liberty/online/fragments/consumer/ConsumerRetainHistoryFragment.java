/*
 * Shows the retained credit tokens stored for the logged-in user's default consumer session and
 * lets the user send one to the meter over BLE. When the view is created it first draws the list
 * from local storage. If a network is available it also asks the server for newer history,
 * starting from the last stored issue date, saves each returned log and redraws. Sending runs as a
 * chain of asynchronous steps: sendToken starts a BLE scan, bleScanCallback builds a
 * CommunicationHelper, submitToken sends the token and reads the meter's status, and
 * saveTokenStatus writes the result back. Those steps share the mTokenInfoTable and isIHD fields,
 * which must be set before the later callbacks read them.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RetainTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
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
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class ConsumerRetainHistoryFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards events only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Taken from the logged-in user's default consumer session in onCreateView, or later in
     * refreshRecyclerView; while it is null nothing is listed and sendToken does nothing.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private AppUserDTO mAppUserDTO;
    private TextView emptyLayout;
    private TextView textRefreshHistory;
    private ImageView ivRefresh;
    private RecyclerView vendHistoryRecyclerView;
    /**
     * The row whose send button was pressed; the BLE callbacks and saveTokenStatus read it after
     * the asynchronous steps finish, so a second press before then replaces it.
     */
    private RetainTokenInfoTable mTokenInfoTable;
    /**
     * Copied from the BLE scan response and later passed to CommunicationHelper.SendToken.
     */
    private boolean isIHD = false;
    /**
     * A new initializer is created for each send; it is kept so the scan progress dialog's cancel
     * action can stop the scan.
     */
    private BLEInitializer bleInitializer = null;

    public ConsumerRetainHistoryFragment() {
    }

    /**
     * Stores each retained credit log from a server response under the active app registration ID,
     * read once before the loop, then redraws the list.
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = new IAnonymousCallback<Void, RetainCreditHistoryResponse>() {
        @Override
        public Void execute(RetainCreditHistoryResponse obj) {
            try{
                // All four checks must pass; for example, a response with TotalRecords of 0 but a
                // non-empty log list stores nothing.
                if(obj != null && obj.TotalRecords > 0 && obj.RetainCreditLogs != null && obj.RetainCreditLogs.size() > 0){
                    long appRegistrationId = AppController.GetActiveAppRegistrationID();
                    for (int i = 0; i < obj.RetainCreditLogs.size();i++){
                        insertTokenInfo(obj.RetainCreditLogs.get(i),appRegistrationId);
                    }
                }
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
            // Outside the try block, so the list is redrawn from local storage even if an insert
            // throws or the response is empty.
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * Delegates to Shared.InsertRetainTokenInfo, always passing 0L as the third argument.
     */
    private void insertTokenInfo(RetainCreditLog retainCreditLog,long appRegistrationId){
        Shared.InsertRetainTokenInfo(retainCreditLog,appRegistrationId,0L);
    }

    /**
     * On a failed server request, redraws the list from stored rows so that cached tokens still
     * show.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            }
            catch (Exception e)
            {e.printStackTrace();}
        }
    };

    /**
     * isReadTask is true for the automatic fetch in onViewCreated and false for the refresh icon.
     * It is passed to the request and only suppresses the offline alert. Nothing happens without a
     * consumer session.
     */
    @SuppressWarnings("SameParameterValue")
    private void getVendHistoryFromServer(boolean isReadTask) {
        ConsumerAppDTO consumerAppDTO = mConsumerAppDto;
        if(consumerAppDTO != null) {
            // The newest stored row for this registration, meter and supply type sets the
            // request's start date, so only newer records are requested; with no stored row
            // FromDate stays unset.
            RetainTokenInfoTable lastSyncedInfo = AppController.GetLatestRetainVendList(consumerAppDTO.appRegistrationId,consumerAppDTO.meterNo, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
            if(Utils.isNetworkAvailable(getActivity())){
                AppTransHistoryRequest transHistoryRequest = new AppTransHistoryRequest();
                // The request is filtered by the session's supply type, service point number and
                // meter number.
                transHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                transHistoryRequest.ServicePointNo = mConsumerAppDto.servicePointNumber;
                transHistoryRequest.MeterNo = mConsumerAppDto.meterNo;
                if(lastSyncedInfo != null){
                    // The start date is derived from the stored issue date; if the derived date is
                    // null, FromDate is left unset.
                    Date lastSyncedDate = Shared.GetFromDateForVendingHistory(lastSyncedInfo.getIssueDate());
                    if(lastSyncedDate != null)
                        transHistoryRequest.FromDate = lastSyncedDate;
                }

                AppController.GetRetainTokenHistory(getActivity(),transHistoryRequest,successCallback,failureCallback,isReadTask);
            }
            else {
                // Offline, the alert is shown only for a manual refresh, so the automatic fetch
                // fails silently.
                if(!isReadTask)
                    Shared.showAlertDialog(getActivity(),getString(R.string.noInternet));
            }
        }
    }

    /**
     * Takes no arguments; all state comes from the logged-in session once the fragment is created.
     */
    public static ConsumerRetainHistoryFragment newInstance() {
        ConsumerRetainHistoryFragment fragment = new ConsumerRetainHistoryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast, so mListener is never a wrongly typed object.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that onCreateView can choose the default consumer session.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retain_token_history, container, false);

        // If no user is logged in, mConsumerAppDto stays null, and both the theme and the list
        // fall back to their empty state.
        if(mAppUserDTO != null)
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();

        textRefreshHistory = view.findViewById(R.id.label_refresh_history);
        emptyLayout = view.findViewById(R.id.empty_layout);
        ivRefresh = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A manual refresh passes false, so the user sees an alert when there is no connection.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistoryFromServer(false);
            }
        });

        if(mConsumerAppDto != null) {
            // Converts the stored supply type text to the enum by name; valueOf throws for an
            // unknown name.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
            setColorTheme(supplyType);
        }
        return view;
    }

    /**
     * The local list is drawn first in both branches, so cached rows show at once; only when
     * online is a silent server fetch started, and its callback redraws again.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(Utils.isNetworkAvailable(getContext()))
        {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        }
        else {
            refreshRecyclerView();
        }
    }

    /**
     * Builds a new adapter on each call from the rows stored for the active registration, meter
     * and supply type. The adapter is given only the first element; for example, with three stored
     * rows it gets a one-element list holding list.get(0).
     */
    private void refreshRecyclerView() {
        // Resolves the session lazily in case this runs before onCreateView set it.
        if(mConsumerAppDto == null) {
            AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
            if(loggedInUser != null)
                mConsumerAppDto = loggedInUser.getDefaultConsumerSession();
        }
        if(mConsumerAppDto != null)
        {
            // Uses the registration ID from AppController, while the server fetch uses the
            // session's own appRegistrationId.
            long currentAppRegistrationId = AppController.GetActiveAppRegistrationID();
            List<RetainTokenInfoTable> list = AppController.GetRetainTokenList(currentAppRegistrationId, mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
            if (list != null && list.size() > 0 )
            {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Only the most recent retained token is offered for sending
                RetainTokenRecyclerViewAdapter retainTokenRecyclerViewAdapter = new RetainTokenRecyclerViewAdapter(getContext(), Collections.singletonList(list.get(0)),mConsumerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType), mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));
                retainTokenRecyclerViewAdapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RetainTokenInfoTable table) {
                        // Stored in the field before sending, because the later BLE and send
                        // callbacks read the token, transaction ID and status target from it.
                        mTokenInfoTable = table;
                        sendToken(mTokenInfoTable);
                    }
                });
                vendHistoryRecyclerView.setAdapter(retainTokenRecyclerViewAdapter);
            }
            else
            {
                // No stored rows: show the empty message instead of the list.
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        }
        else {
            // No consumer session: show the empty message.
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the BLE communication type goes on to send; classic Bluetooth and any other type show
     * the unsupported-protocol error. Exceptions are logged and otherwise ignored.
     */
    private void sendToken(RetainTokenInfoTable tokenInfoTable) {
        ConsumerAppDTO consumerAppDTO = mConsumerAppDto;
        if(consumerAppDTO != null){
            try{
                Enums.CommunicationType commType = AppController.GetCommunicationType(consumerAppDTO.appRegistrationId);
                if(commType == Enums.CommunicationType.Bluetooth){
                    Shared.displayErrorPrompt(getContext(),getString(R.string.comms_protocol_not_supported));
                }
                else if(commType == Enums.CommunicationType.BLE){
                    // The progress dialog opens before scanning starts; later messages from the
                    // scan replace it through bleScanCallback.
                    String message = getString(R.string.progress_initialize_channel);
                    Shared.showProgressMessage(getContext(),message);
                    // The meter number and supply type for the scan come from the token row, not
                    // from the session.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD,tokenInfoTable.getMeterNo(),getContext(),this,bleScanCallback, ApiEnums.SupplyType.valueOf(tokenInfoTable.getSupplyType()));
                    bleInitializer.init();
                }
                else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(),getString(R.string.comms_protocol_not_supported));
                }
            }
            catch (Exception e){Timber.e(e);}
        }
    }

    /**
     * Receives progress and results from the BLE scan: OnNotify chooses which dialog to show, and
     * OnResponseReceived turns the found device into a CommunicationHelper.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showCancelable) {
            // Empty or null messages are ignored. Progress messages update the progress dialog,
            // and all other messages open an alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // The authentication step is recognised by an exact match with the resource
                    // text. Its cancel action resets Common.is_Gatt_connected and shows the retry
                    // progress message instead of closing.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter)))
                    {
                        final String buttonText = getString(R.string.cancel);
                        Shared.showProgressMessage(getContext(),message,buttonText,null,false,new Runnable() {
                            @Override public void run() {
                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(),getString(R.string.progress_authenticating_ble_meter_retry),false);
                            }
                        }, null,false);
                    }
                    else {
                        // For other progress messages a cancel button appears only when
                        // showCancelable is true; pressing it closes the dialog and force-stops
                        // the scan.
                        final String buttonText = showCancelable ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(),message,null,buttonText,false,null,new Runnable() {
                            @Override public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if(bleInitializer != null)
                                    bleInitializer.forceStopScan();
                            }
                        },false);
                    }

                } else Shared.showAlertDialog(getContext(), message);
            }
        }

        @Override
        public void OnResponseReceived(Object bleScanResponse) {
            try {
                // A response of another type throws here and ends in the generic retry alert
                // below.
                BLEScanResponse scanResponse = (BLEScanResponse) bleScanResponse;
                // Saved before the helper is built so that submitToken passes the same IHD flag to
                // SendToken.
                isIHD = scanResponse.isIHD;
                // The helper is built from the session's request ID, encrypted BLE key and
                // protocol, and the selected token's transaction ID. Its callback relays progress
                // and alerts, and once it gets a non-null helper it sends the selected token.
                Common.GetCommunicationHelper(scanResponse.device, getContext(), mConsumerAppDto.appRequestId, mConsumerAppDto.encryptedBleKey,mConsumerAppDto.bluetoothProtocol,mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String s,boolean isProgress, boolean isCancellable) {
                        if (!Shared.isNullOrEmpty(s)) {
                            if (isProgress) {
                                Shared.showProgressMessage(getContext(), s, isCancellable);
                            } else Shared.showAlertDialog(getContext(), s);
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object communicationHelper) {
                        if (communicationHelper != null)
                            submitToken((CommunicationHelper) communicationHelper, mTokenInfoTable.getToken());
                    }
                },scanResponse.isIHD);
            }
            catch (Exception e){
                e.printStackTrace();
                // Any failure while building the helper, including a null session or token row,
                // ends in this generic retry alert.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends one token and turns the meter's status into a prompt. Each log message is also shown
     * as progress, and errors become a mapped communication error alert.
     */
    private void submitToken(final CommunicationHelper communicationHelper, String token) {
        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String displayResponse = Shared.getCommunicationErrorMessage(getContext(),errorCode,message);
                Shared.showAlertDialog(getContext(), displayResponse);
            }

            @Override
            public void onSuccess(Object response) {
                // A null response produces no prompt and no saved status.
                if(response != null) {
                    MultipleTokenSendStatusDTO resp;
                    // SMAP responses are converted into a MultipleTokenSendStatusDTO; for other
                    // protocols the response is cast directly.
                    if(mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP)
                        resp = Common.createMultiSendTokenStatusDTO(response, mConsumerAppDto.appRegistrationId,mConsumerAppDto.meterNo);
                    else
                        resp = (MultipleTokenSendStatusDTO) response;

                    // When IHD data is present, it is saved and the returned balance string is
                    // kept for the success message.
                    IHDMasterMeterData masterMeterData = resp == null ? null : resp.IHDData;
                    String updatedMeterBalance = "";
                    if (masterMeterData != null) {
                        updatedMeterBalance = Shared.saveIHDData(masterMeterData,mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType,0,mConsumerAppDto.meterNo);
                    }
                    StringBuilder displayResponse = new StringBuilder();
                    try {
                        boolean isSucess;
                        // Decision tree: a null status code or empty description list shows a
                        // communication or meter error and saves nothing. Otherwise the outcome
                        // depends on AreAllTokensAttempted, whether the list contains
                        // Transaction_Successful, and CurrentPendingTokenSequence.
                        if(resp != null && resp.SendTokenStatus != null) {
                            if(resp.SendTokenStatus.TokenTransactionStatusCode != null) {
                                if(resp.SendTokenStatus.StatusDescriptionList != null && resp.SendTokenStatus.StatusDescriptionList.size() > 0)
                                {
                                    UtrnRejectionDTO rejectionDTO = new UtrnRejectionDTO();
                                    // Each bitmask's text is appended with no separator, and the
                                    // rejection reason is overwritten on each pass, so for masks A
                                    // then B the reason saved is B's.
                                    for (TokenTransferBitMask bitMask: resp.SendTokenStatus.StatusDescriptionList) {
                                        displayResponse.append(bitMask.toString());
                                        ApiEnums.UtrnRejectionReason r = Shared.getApiTokenRejectionReason(bitMask);
                                        rejectionDTO.UtrnRejectionReason = r;
                                    }
                                    if(resp.AreAllTokensAttempted)
                                    {
                                        // All tokens were attempted and the meter reported
                                        // success, so the token is saved as Accepted and the
                                        // updated balance is added to the message.
                                        if(resp.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful))
                                        {
                                            isSucess = true;
                                            try {saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                if(!Shared.isNullOrEmpty(updatedMeterBalance)){
                                                    updatedMeterBalance = Utils.getValueForDisplay(updatedMeterBalance);
                                                    String actualCurrency = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);
                                                    displayResponse.append(Constants.LINE_SEPARATOR);
                                                    displayResponse.append(String.format("%s ",getString(R.string.label_updated_acc_balance)));
                                                    displayResponse.append(actualCurrency);
                                                    displayResponse.append(" ");
                                                    displayResponse.append(updatedMeterBalance);
                                                }
                                            }
                                            catch (Exception e){Timber.e(e);}
                                        }
                                        else
                                        {
                                            // No success flag: at sequence 1 the token is
                                            // Rejected; at later positions Shared.AllowNextToken
                                            // decides between Accepted and Rejected.
                                            if(resp.CurrentPendingTokenSequence == 1)
                                            {
                                                isSucess = false;
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                            }
                                            else{
                                                if(Shared.AllowNextToken(resp.SendTokenStatus))
                                                {
                                                    isSucess = true;
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                }else {
                                                    isSucess = false;
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                                    // Appends the pending position, so sequence 2 adds "
                                                    // [2]".
                                                    displayResponse.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                                }

                                            }
                                        }
                                    }else{
                                        // Not all tokens were attempted, so the token is always
                                        // saved as Rejected; the position is appended only when it
                                        // is not 1.
                                        isSucess = false;
                                        if(resp.CurrentPendingTokenSequence == 1)
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                        else{
                                            displayResponse.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, rejectionDTO);
                                        }
                                    }
                                }else {
                                    // The status code is present but the list is empty, so the
                                    // meter's error text or a generic communication error is shown
                                    // with the position, and no status is saved.
                                    isSucess = false;
                                    if(!Shared.isNullOrEmpty(resp.SendTokenStatus.ErrorMessage)) {
                                        displayResponse.append(resp.SendTokenStatus.ErrorMessage);
                                        displayResponse.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                    }
                                    else {
                                        displayResponse.append(getString(R.string.comms_error));
                                        displayResponse.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                                    }
                                }
                            }else {
                                isSucess = false;
                                displayResponse.append(getString(R.string.comms_error));
                                displayResponse.append(MessageFormat.format(" [{0}]", resp.CurrentPendingTokenSequence));
                            }

                            // Both prompts add the refund-code hint and redraw the list when
                            // dismissed, so the saved status shows.
                            if (isSucess)
                                Shared.displaySuccessPrompt(getContext(), displayResponse.append(getString(R.string.hint_check_for_refund_code)).toString(),new Runnable() {@Override public void run() {refreshRecyclerView();}});
                            else
                                Shared.displayErrorPrompt(getContext(), displayResponse.append(getString(R.string.hint_check_for_refund_code)).toString(), new Runnable() {@Override public void run() {refreshRecyclerView();}});
                        }
                        else {
                            // resp or its SendTokenStatus is null; the error is posted to the UI
                            // thread, and a missing activity throws into the catch below.
                            displayResponse.append(getString(R.string.comms_error));
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(),displayResponse.toString(),new Runnable() {@Override public void run() {refreshRecyclerView();}});
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },isIHD);
    }

    /**
     * Updates the shared row in place and saves it; nothing happens if no row was selected. A
     * reject code is set only when a reason exists.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO rejectionDTO) {
        if (mTokenInfoTable != null) {
            mTokenInfoTable.setTransactionStatus(status.getValue());
            if(rejectionDTO != null && rejectionDTO.UtrnRejectionReason != null)
                mTokenInfoTable.setTokenRejectCode(rejectionDTO.UtrnRejectionReason.getValue());

            // The sent date is stamped for every status except Pending, which covers every call in
            // this fragment.
            if(status != Enums.TokenTransactionStatus.Pending)
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Forwards to the host listener only while attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached host is no longer referenced.
        mListener = null;
    }

    /**
     * Only Electricity and Gas get a text color and refresh icon; other supply types keep the
     * layout defaults, and any exception, such as a missing context, is ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType){
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    break;
            }
        }catch(Exception ignored){}
    }

    /**
     * Implemented by the host context, which receives the string that onButtonPressed forwards.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
