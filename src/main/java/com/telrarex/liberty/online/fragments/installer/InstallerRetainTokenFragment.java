/*
 * Shows the retain token stored for one installer consumer and sends it to the meter over BLE. The
 * consumer is looked up from the "local_id" argument. The list is first drawn from the local
 * database, then a server fetch inserts any new retain credit logs and redraws it. Pressing Send
 * on a row stores that row in mTokenInfoTable and starts a BLE scan. The scan callback builds a
 * CommunicationHelper that submits the token. The meter's reply sets the row's transaction status,
 * fills the shared status fields on BaseSessionActivity when another app started the session, and
 * shows a prompt that redraws the list when dismissed.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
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
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerRetainTokenFragment extends Fragment {

    /**
     * Default installer session of the logged-in user, set in onCreateView. It supplies the app
     * request id, the date format and the currency symbols used below. It stays null when no user
     * is logged in.
     */
    private InstallerAppDTO mInstallerAppDto;
    private RecyclerView vendHistoryRecyclerView;
    private TextView textRefreshHistory;

    private TextView emptyLayout;
    private ImageView ivRefresh;
    private AppUserDTO mAppUserDTO;
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * Row picked by the Send button. It is shared by the scan callback (transaction id and token),
     * submitToken and saveTokenStatus, so it must be set before a scan starts.
     */
    private RetainTokenInfoTable mTokenInfoTable;
    /**
     * Read from the "local_id" argument; Bundle.getLong returns 0 when the key is absent. It keys
     * both the consumer lookup and the rows inserted from the server.
     */
    private long mLocalId;

    /**
     * Kept as a field so the progress dialog's cancel button can stop the scan that sendToken
     * started.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Receives the BLE scan result for the device that sendToken asked BLEInitializer to find.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnResponseReceived(Object response) {

            try {
                // The cast and the valueOf on the stored protocol name both throw on unexpected
                // input. The catch below turns that into a generic "try again" alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                // Builds a CommunicationHelper from the scanned device, the consumer's BLE key and
                // protocol, and the selected token's transaction id. The helper arrives through
                // the inner callback, not as a return value.
                Common.GetCommunicationHelper(bleScanResponse.device,
                        getContext(), mInstallerAppDto.appRequestId,
                        mConsumerInfoTable.getBleKey(),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                            @Override
                            public void OnResponseReceived(Object response) {
                                // Only a non-null helper leads to submitToken. A null response
                                // sends nothing and shows nothing from here.
                                if (response != null) {
                                    submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                                }
                            }

                            @Override
                            public void OnNotify(String message, boolean showDialog, boolean canCancelDialog) {
                                // Empty messages are ignored. Otherwise showDialog chooses between
                                // a progress message and a plain alert.
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showDialog) {
                                        Shared.showProgressMessage(getContext(), message, canCancelDialog);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }
                        }, bleScanResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        // Scan progress handler. Unlike the inner handler, its progress dialog can carry a cancel
        // button.
        @Override
        public void OnNotify(String message, boolean showDialog, boolean canCancelDialog) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showDialog) {
                    // The cancel label stays null when canCancelDialog is false, which leaves the
                    // dialog without a cancel option.
                    String strCancelButtonLabel = null;
                    if (canCancelDialog) {
                        strCancelButtonLabel = getString(R.string.cancel);
                    }

                    Shared.showProgressMessage(getContext(), message, null, strCancelButtonLabel,
                            false, null, new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling both closes the dialog and force-stops the scan,
                                    // so no late scan result reaches OnResponseReceived.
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
    };

    /**
     * Sets a fixed text colour and refresh icon for each supply type. Electricity and Gas are
     * handled; any other type keeps the layout defaults. Any exception, such as a detached
     * context, is swallowed.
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Retain get token api success callback
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = new IAnonymousCallback<Void, RetainCreditHistoryResponse>() {
        // Runs when the retain credit history request succeeds. Each returned log is written to
        // the local database, then the list is redrawn from that database.
        @Override
        public Void execute(RetainCreditHistoryResponse response) {

            try {
                // Rows are inserted only when TotalRecords is positive and the log list is
                // non-empty. Otherwise only the redraw happens.
                if (response != null && response.TotalRecords > 0 && response.RetainCreditLogs != null && response.RetainCreditLogs.size() > 0) {
                    long appRegID = AppController.GetActiveAppRegistrationID();

                    for (int index = 0; index < response.RetainCreditLogs.size(); index++) {
                        // Rows are stored under the active registration id and this consumer's
                        // mLocalId. If one insert throws, the catch ends the loop and the
                        // remaining logs are skipped.
                        insertTokenInfo(response.RetainCreditLogs.get(index), appRegID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs outside the try, so the list is redrawn even when inserting fails.
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * On request failure nothing is inserted, and the list is just redrawn from what is already
     * stored.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks the server for the retain token history of this consumer's meter and service point. The
     * success and failure callbacks above write the results to the database and redraw the list.
     * forSilentFetch is passed through to the request and also suppresses the no-internet alert
     * here.
     */
    private void getVendHistoryFromServer(boolean forSilentFetch) {
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            // The newest stored row decides where the request starts, so only newer history is
            // asked for when rows already exist.
            RetainTokenInfoTable latestInfoTable = AppController.GetLatestRetainVendList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest transHistoryRequest = new AppTransHistoryRequest();

                transHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());

                transHistoryRequest.ServicePointNo = mConsumerInfoTable.getServicePointNumber();
                transHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                // With no stored row, or when the derived date is null, FromDate is left unset and
                // no start date is sent.
                if (latestInfoTable != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestInfoTable.getIssueDate());
                    if (fromDate != null) {
                        transHistoryRequest.FromDate = fromDate;
                    }
                }

                AppController.GetRetainTokenHistory(getActivity(), transHistoryRequest, successCallback, failureCallback, forSilentFetch);
            } else if (!forSilentFetch) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Thin wrapper; mLocalId is added so each inserted row is linked to this consumer.
     */
    private void insertTokenInfo(RetainCreditLog retainCreditLog, long regId) {
        Shared.InsertRetainTokenInfo(retainCreditLog, regId, mLocalId);
    }

    public InstallerRetainTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment InstallerRetainTokenFragment.
     */

    public static InstallerRetainTokenFragment newInstance() {
        // Sets no arguments, so mLocalId stays 0 unless the caller adds a "local_id" long to the
        // fragment's arguments.
        return new InstallerRetainTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once per creation; a null user leaves mInstallerAppDto null in onCreateView.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vendHistoryView = inflater.inflate(R.layout.fragment_retain_token_history, container, false);

        if (getArguments() != null) {
            // Read again here, so the value is current whenever the view is rebuilt.
            mLocalId = getArguments().getLong("local_id");
        }

        // May be null when no consumer matches. refreshRecyclerView retries the lookup, and most
        // actions below do nothing without it.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }

        textRefreshHistory = (TextView) vendHistoryView.findViewById(R.id.label_refresh_history);

        emptyLayout = (TextView) vendHistoryView.findViewById(R.id.empty_layout);
        ivRefresh = (ImageView) vendHistoryView.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = (RecyclerView) vendHistoryView.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Manual refresh is a non-silent fetch, so a missing network shows an alert.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVendHistoryFromServer(false);
            }
        });

        // The theme needs the consumer's supply type, so it is skipped when the consumer lookup
        // failed.
        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }

        return vendHistoryView;
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored rows are shown first in both cases. Only with a network is a silent server fetch
        // added, whose callbacks redraw the list again.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /*
     Callback for passing interactions in this fragment to its listener.
  */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Forwards msg to the listener only while one is set.
     */
    public void onButtonPressed(String msg) {
        if (mListener != null) {
            mListener.onFragmentInteraction(msg);
        }
    }

    /**
     * Redraws the list from the local database for the consumer's meter and supply type. It shows
     * the empty view when the consumer or its rows are missing.
     */
    private void refreshRecyclerView() {

        if (mConsumerInfoTable == null) {
            // Retries the lookup in case onCreateView could not find the consumer.
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if (mConsumerInfoTable != null) {
            List<RetainTokenInfoTable> lstRetainTokenInfo = AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (lstRetainTokenInfo != null && lstRetainTokenInfo.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);

                // Only the first row returned is given to the adapter, so at most one retain token
                // is shown at a time. The adapter also uses the session's date format and default
                // currency symbol.
                RetainTokenRecyclerViewAdapter recyclerViewAdapter = new RetainTokenRecyclerViewAdapter(getContext(), Collections.singletonList(lstRetainTokenInfo.get(0)), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()), mInstallerAppDto.getDefaultDisplayCurrencySymbol());
                recyclerViewAdapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RetainTokenInfoTable retainTokenInfoTable) {
                        // Stores the chosen row before scanning; the scan callback and
                        // saveTokenStatus both read it later.
                        mTokenInfoTable = retainTokenInfoTable;
                        sendToken(retainTokenInfoTable);
                    }
                });
                vendHistoryRecyclerView.setAdapter(recyclerViewAdapter);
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
     * Writes the outcome of the send to mTokenInfoTable and saves it. It does nothing when no row
     * is selected or status is null.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO utrnRejectionDTO) {
        if (mTokenInfoTable != null && status != null) {

            mTokenInfoTable.setTransactionStatus(status.getValue());

            // The reject code is changed only when a rejection reason is given. Accepted calls
            // pass null and keep any earlier code.
            if (utrnRejectionDTO != null && utrnRejectionDTO.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
            }

            // Any final status (Accepted or Rejected) stamps the sent-to-meter date, while Pending
            // leaves it unset.
            if (status != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }

            AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Chooses the channel from the consumer's communication type. Only BLE goes on to a scan;
     * Bluetooth and unknown types show a "not supported" prompt.
     */
    private void sendToken(RetainTokenInfoTable retainTokenInfoTable) {
        if (mConsumerInfoTable != null) {

            try {
                long localId = mConsumerInfoTable.getLocalId();

                if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));

                    //For retain tokens, ihd serial number & meter serial number is same
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, retainTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(retainTokenInfoTable.getSupplyType()));
                    // From here the flow continues asynchronously in bleScanCallback.
                    bleInitializer.init();
                } else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            } catch (Exception e) {
                // Exceptions, such as a supply type name valueOf cannot parse, are only logged and
                // no prompt is shown.
                Timber.e(e);
            }
        }
    }

    /**
     * Sends one token through the connected helper. The callback turns the meter's reply into a
     * saved status, a prompt and, for external callers, the shared status fields on
     * BaseSessionActivity.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token) {

        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String log) {
                Timber.v(log);
                // Each comms log line also replaces the text of the progress message, so the user
                // sees the current step.
                Shared.showProgressMessage(getContext(), log);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCode, String errorMessage) {
                String message = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCode, errorMessage);

                // When another app started the session, the status and message are kept in static
                // fields on BaseSessionActivity for that caller.
                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                    BaseSessionActivity.gMessage = message;
                }

                Shared.showAlertDialog(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {

                if (response != null) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                    ApiEnums.BluetoothProtocol bluetoothProtocol = ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol());

                    // SMAP replies arrive in another form and are converted with the registration
                    // id and meter number. For other protocols the reply is cast directly to
                    // MultipleTokenSendStatusDTO.
                    if (bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    }

                    // Stays empty unless IHD data came back; the balance line below is added only
                    // when this holds a value.
                    String updatedIHDBalance = "";
                    if (multipleTokenSendStatusDTO.IHDData != null) {
                        //Save IHD data and get the updated account balance for display.
                        updatedIHDBalance = Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    // Set only on acceptance. It chooses a success prompt over an error prompt at
                    // the end.
                    boolean isInsertRefundCLog = false;
                    StringBuilder message = new StringBuilder();

                    try {

                        if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                // A non-empty bit mask list is the meter's detailed answer.
                                // Without it the error message or a generic comms error is
                                // reported instead.
                                if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();

                                    // Bit mask names are joined with no separator, so a list [A,
                                    // B] gives "AB". Each pass overwrites the rejection reason, so
                                    // only the reason for the last mask is kept.
                                    for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                        message.append(bitMask.toString());
                                        utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                    }

                                    Shared.showToastMsg(getContext(), message.toString());

                                    //Save token sent to meter status.
                                    if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {//If all tokens attempted
                                        // With every token attempted, the presence of
                                        // Transaction_Successful anywhere in the list marks the
                                        // token accepted, whatever the other masks are.
                                        if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {

                                            try {
                                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = "Retain token accepted by meter";
                                                }
                                                isInsertRefundCLog = true;
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                if (!Shared.isNullOrEmpty(updatedIHDBalance)) {
                                                    // The meter's own currency is used when set,
                                                    // otherwise the installer's high currency symbol.
                                                    String currencySymbol = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                                                    currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);

                                                    message.append(Constants.LINE_SEPARATOR);
                                                    message.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    message.append(currencySymbol);
                                                    message.append(" ");
                                                    message.append(Utils.getValueForDisplay(updatedIHDBalance));
                                                }

                                            } catch (Exception e) {
                                                Timber.e(e);
                                            }

                                        } else {

                                            // When the pending sequence is 1 the token is saved as
                                            // rejected, with the reason taken from the bit masks.
                                            if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                    BaseSessionActivity.gMessage = message.toString();
                                                }
                                            } else {
                                                // For later sequences Shared.AllowNextToken decides.
                                                // false saves a rejection and adds the sequence
                                                // number, for example " [2]"; true counts the token
                                                // as accepted.
                                                if (!Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                                    // MessageFormat formats the number with the default
                                                    // locale, so large values may carry grouping
                                                    // separators.
                                                    message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));

                                                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                        BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                        BaseSessionActivity.gMessage = message.toString();
                                                    }
                                                } else {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                    isInsertRefundCLog = true;
                                                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                        BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                        BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                                    }
                                                }
                                            }
                                        }
                                    } else { //If all tokens are not  attempted

                                        // Not every token was attempted, so the result is always
                                        // saved as Rejected. Sequence 1 is reported to an external
                                        // caller as Rejected, any later sequence as a
                                        // communication error.
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = message.toString();
                                            }

                                        } else {

                                            message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                BaseSessionActivity.gMessage = message.toString();
                                            }

                                        }
                                    }

                                } else {

                                    // No bit masks came back. The helper's error text is used when
                                    // present, otherwise the generic comms error, each with the
                                    // pending sequence appended. No status is saved on this path.
                                    if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                        message.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                        message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    } else {
                                        message.append(getString(R.string.comms_error));
                                        message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));

                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    }
                                }
                            } else {
                                message.append(getString(R.string.comms_error));
                                message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));


                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = message.toString();
                                }
                            }

                            // Both prompts add the refund code hint and redraw the list when
                            // dismissed, so the saved status shows.
                            if (isInsertRefundCLog) {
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
                            // A missing SendTokenStatus is reported as a comms error without the
                            // sequence number, and no status is saved.
                            message.append(getString(R.string.comms_error));

                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                            }

                            // This prompt is posted to the UI thread through the hosting activity.
                            // getActivity() must not be null at this point.
                            getActivity().runOnUiThread(new Runnable() {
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

                    } catch (Exception e) {
                        // Any exception in the decision tree is only printed, so no prompt appears
                        // for that send.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
