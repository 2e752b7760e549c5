/*
 * Shows one installer consumer's meter details and the newest locally stored meter reset token. It
 * also pulls token history or a new token from the server into the local store and sends a chosen
 * token to the meter over BLE. Server callbacks insert rows and then call refreshRecyclerView,
 * which rebuilds the list from the local store. The send button stores its row in mTokenInfoTable,
 * starts a BLE scan whose callback builds a CommunicationHelper, and submitToken sends the token
 * text. The meter's answer is saved to that row by saveTokenStatus and copied into
 * BaseSessionActivity's static gMeterResetTokenStatus and gMessage fields.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.InstallerMeterResetTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.MeterResetLog;
import com.telrarex.liberty.online.webAPI.dto.MeterResetResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws, so the
 * fragment can report its title.
 */
public class InstallerMeterResetFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Local id of the consumer, read from the "local_id" argument; it is 0 when no argument was
     * given. Token rows from the server are stored under this id.
     */
    private long mLocalId;


    /**
     * Default installer session, set only when a user is logged in. Its supplierDateTimeFormat
     * feeds the list adapter and its appRequestId feeds the BLE communication helper.
     */
    private InstallerAppDTO mInstallerAppDto;
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * Token row picked by the send button. The scan callback reads its transaction id, submitToken
     * reads its token text, and saveTokenStatus writes the outcome back to this same row.
     */
    private MeterResetTokenInfoTable mTokenInfoTable;
    private AppUserDTO mAppUserDTO;

    private RecyclerView vendHistoryRecyclerView;
    private TextView textServicePointNumber, textMeterNo, textSupplyType, emptyLayout, textMeterState;
    private ImageView ivSupplyType;
    private RelativeLayout rlHeader;
    /**
     * Kept in a field so the cancel button on the scan progress dialog can stop the scan; each
     * send replaces it.
     */
    private BLEInitializer bleInitializer = null;

    public InstallerMeterResetFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so mLocalId stays 0 unless the caller adds a "local_id" argument before
     * the fragment is created.
     */
    public static InstallerMeterResetFragment newInstance() {
        return new InstallerMeterResetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; both server request methods do nothing while this is null.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_installer_meter_reset, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_meter_reset));
        }

        // Read again here so the consumer lookup below uses the current arguments even if onCreate
        // found none.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // May return null. In that case the header stays blank, the theme is skipped, and both
        // buttons do nothing until refreshRecyclerView finds the consumer.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        rlHeader = rootView.findViewById(R.id.header_vend_list);
        ImageView ivRefreshButton = rootView.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = rootView.findViewById(R.id.vend_recycler_view);
        // Vertical list; it holds at most one card, since refreshRecyclerView passes a single-item
        // list.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        textServicePointNumber = rootView.findViewById(R.id.text_view_service_point_no);
        textSupplyType = rootView.findViewById(R.id.text_view_supply_type);
        textMeterNo = rootView.findViewById(R.id.text_view_meter_no);
        textMeterState = rootView.findViewById(R.id.text_view_meter_status);
        ivSupplyType = rootView.findViewById(R.id.image_view_supply_type);

        Button btnNewResetToken = rootView.findViewById(R.id.btn_new_resettoken);

        displayConsumerMeterInformation(mConsumerInfoTable);

        ivRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh passes isAutomatic false, so being offline shows the no-internet
                // alert.
                getMeterResetTokenHistoryFromServer(false);
            }
        });

        if (mConsumerInfoTable != null) {
            // The stored supply type is an enum constant name; valueOf maps it to the header
            // colour.
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }

        btnNewResetToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is handled by newTokenSuccessCallback, or by failureCallback, which
                // only redraws the list.
                getNewMeterResetTokenFromServer(false);

            }
        });
        return rootView;
    }

    /**
     * Forwards the given string to the host when it is attached, the same channel used for the
     * title.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context here lets onCreateView send the title without checking the host's
        // type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // History is fetched only when online. The list is drawn from the local store straight
        // away, so stored tokens show even offline and are redrawn again when the server answer
        // arrives.
        if (Utils.isNetworkAvailable(getContext()))
            getMeterResetTokenHistoryFromServer(false);
        refreshRecyclerView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops later title calls from reaching an activity that has
        // gone.
        mListener = null;
    }

    /**
     * isAutomatic hides the no-internet alert and is passed on to AppController. Nothing is sent
     * when there is no user or no consumer.
     */
    private void getMeterResetTokenHistoryFromServer(boolean isAutomatic) {
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            long appRequestId = AppController.GetActiveAppRegistrationID();
            // The newest stored token narrows the request. Its issue date goes through
            // Shared.GetFromDateForVendingHistory, and FromDate is set only when that gives a
            // date; with no stored token, FromDate keeps its default.
            MeterResetTokenInfoTable latestTokenInfo = AppController.GetLatestMeterResetToken(appRequestId, mConsumerInfoTable.getLocalId());

            if (Utils.isNetworkAvailable(getActivity())) {
                AppMeterTransHistoryRequest transactionHistoryRequest = new AppMeterTransHistoryRequest();
                transactionHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                transactionHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                if (latestTokenInfo != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestTokenInfo.getIssueDate());
                    if (fromDate != null)
                        transactionHistoryRequest.FromDate = fromDate;
                }
                AppController.GetMeterResetTokenHistory(getActivity(), transactionHistoryRequest, successCallback, failureCallback, isAutomatic);
            } else {
                // Only a user-triggered refresh reports the missing network; automatic calls fail
                // silently.
                if (!isAutomatic)
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Inserts every returned log under mLocalId, then redraws. Both TotalRecords and the list must
     * be non-empty, so TotalRecords 3 with an empty list inserts nothing. An exception stops the
     * loop, but the list is still refreshed, so rows inserted before the failure still show.
     */
    private final IAnonymousCallback<Void, MeterResetHistoryResponse> successCallback = new IAnonymousCallback<Void, MeterResetHistoryResponse>() {
        @Override
        public Void execute(MeterResetHistoryResponse response) {
            try {
                if (response != null && response.TotalRecords > 0 && response.MeterResetLogs != null && response.MeterResetLogs.size() > 0) {
                    long appRequestId = AppController.GetActiveAppRegistrationID();
                    int count = response.MeterResetLogs.size();
                    for (int i = 0; i < count; i++) {
                        MeterResetLog meterResetLog = response.MeterResetLogs.get(i);
                        insertTokenInfo(meterResetLog, appRequestId);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * The new-token reply carries one MeterResetLog in Response; it is stored the same way as a
     * history entry, then the list is redrawn.
     */
    private final IAnonymousCallback<Void, MeterResetResponse> newTokenSuccessCallback = new IAnonymousCallback<Void, MeterResetResponse>() {
        @Override
        public Void execute(MeterResetResponse response) {
            try {
                if (response != null && response.Response != null) {
                    long appRequestId = AppController.GetActiveAppRegistrationID();
                    insertTokenInfo(response.Response, appRequestId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * Rows are keyed by mLocalId, while refreshRecyclerView reads them back by the consumer row's
     * local id.
     */
    private void insertTokenInfo(MeterResetLog meterResetLog, long appRequestId) {
        Shared.InsertMeterResetTokenInfo(meterResetLog, appRequestId, mLocalId);
    }

    /**
     * Unlike the history request, there is no network check here; the request goes straight to
     * AppController together with the isAutomatic flag.
     */
    private void getNewMeterResetTokenFromServer(boolean isAutomatic) {
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            AppMeterResetRequest meterResetRequest = new AppMeterResetRequest();
            meterResetRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            meterResetRequest.MeterNo = mConsumerInfoTable.getMeterNo();
            AppController.GetNewMeterResetToken(getActivity(), meterResetRequest, newTokenSuccessCallback, failureCallback, isAutomatic);
        }
    }

    /**
     * Shared by the history and new-token requests; on failure it only redraws whatever the local
     * store already holds.
     */
    private final Runnable failureCallback = new Runnable() {
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the screen title from onCreateView and any string passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Retries the consumer lookup first, so a consumer saved after onCreateView is picked up here.
     * Only the first row of GetMeterResetTokenList is shown, so that method's ordering decides
     * which token the user can send. For example, three stored rows give one card holding the
     * first row. A null or empty list, or no consumer, shows the empty layout.
     */
    private void refreshRecyclerView() {
        if (mConsumerInfoTable == null)
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mConsumerInfoTable != null) {
            List<MeterResetTokenInfoTable> vendTokenInfoTables = AppController.GetMeterResetTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (vendTokenInfoTables != null && vendTokenInfoTables.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every refresh, with the supplier date format and
                // supply type, so the card reflects the latest saved status.
                InstallerMeterResetTokenRecyclerViewAdapter mAdapter = new InstallerMeterResetTokenRecyclerViewAdapter(
                        getContext(), Collections.singletonList(vendTokenInfoTables.get(0)),
                        mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                mAdapter.setListener(new InstallerMeterResetTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(MeterResetTokenInfoTable meterResetTokenInfoTable) {
                        // Stored before sending because the BLE callbacks and saveTokenStatus run
                        // later and read this field, not the argument.
                        mTokenInfoTable = meterResetTokenInfoTable;
                        sendToken(mTokenInfoTable);
                    }
                });
                vendHistoryRecyclerView.setAdapter(mAdapter);
                // Returning here keeps the empty layout hidden once a row is shown.
                return;
            }
        }
        emptyLayout.setVisibility(View.VISIBLE);
        vendHistoryRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The communication type is looked up with the consumer's local id. Classic Bluetooth and any
     * unknown type show the not-supported prompt. Only BLE starts a scan. Exceptions are logged
     * and the user sees nothing further.
     */
    private void sendToken(MeterResetTokenInfoTable meterResetTokenInfoTable) {
        if (mConsumerInfoTable != null) {
            try {
                long appRequestId = mConsumerInfoTable.getLocalId();
                if (AppController.GetInstallerCommunicationType(appRequestId) == Enums.CommunicationType.Bluetooth)
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                else if (AppController.GetInstallerCommunicationType(appRequestId) == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // The scanner looks for the meter number as an IHD advertiser, and its results
                    // arrive in bleScanCallback.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, meterResetTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(meterResetTokenInfoTable.getSupplyType()));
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
     * A null item leaves every view as inflated. Meter status is stored as a DeviceStatus name and
     * shown through Shared.getDescriptionByEnum, which is keyed by the enum's simple class name.
     * Supply types other than Electricity, Gas and Heat leave the icon as it was.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable item) {
        if (item != null) {
            String meterNo = item.getMeterNo();
            textMeterNo.setText(meterNo);
            if (item.getMeterStatus() != null) {
                ApiEnums.DeviceStatus deviceStatus = ApiEnums.DeviceStatus.valueOf(item.getMeterStatus());
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), deviceStatus.name()));
            }

            if (item.getServicePointNumber() != null) {
                String spn = item.getServicePointNumber();
                textServicePointNumber.setText(spn);
            }

            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(item.getSupplyType());
            textSupplyType.setText(supplyType.toString());
            switch (supplyType) {
                case Electricity:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only Electricity and Gas recolour the header; Heat and other types keep the layout's colour.
     * A null supply type makes the switch throw, and that exception is swallowed, so the header
     * stays unchanged.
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
            //Do nothing
        }
    }

    /**
     * Handles the scan result: it casts the object to BLEScanResponse and builds a
     * CommunicationHelper from the device, the session appRequestId, the consumer's BLE key and
     * protocol, the chosen token's transaction id and the isIHD flag. The nested callback passes
     * the connected helper to submitToken. Any exception, including a failed cast or a null field,
     * ends in a try-again alert.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnResponseReceived(Object object) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) object;

                Common.GetCommunicationHelper(bleScanResponse.device, getContext(),
                        mInstallerAppDto.appRequestId,
                        mConsumerInfoTable.getBleKey(),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        mTokenInfoTable.getTransactionId(),
                        getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String obj, boolean progress, boolean enableCancel) {
                                // Empty messages are ignored. Progress messages update the
                                // progress dialog; the others open an alert.
                                if (!Shared.isNullOrEmpty(obj)) {
                                    if (progress) {
                                        Shared.showProgressMessage(getContext(), obj, enableCancel);
                                    } else
                                        Shared.showAlertDialog(getContext(), obj);
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object object) {
                                // A null helper means no connection was made, so no token is sent.
                                if (object != null)
                                    submitToken((CommunicationHelper) object, mTokenInfoTable.getToken());
                            }
                        }, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify(String obj, boolean progress, boolean enableCancel) {
            if (!Shared.isNullOrEmpty(obj)) {
                if (progress) {
                    // The cancel caption appears only when enableCancel is set. Pressing it closes
                    // the dialog and stops the scan if one was started.
                    String btnCaption = enableCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), obj, null, btnCaption, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null)
                                bleInitializer.forceStopScan();
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), obj);
                }
            }
        }
    };

    /**
     * Sends the token over the open channel and shows each log message as progress. onSuccess
     * turns the reply into a transaction status, saves it to mTokenInfoTable, sets the global
     * status and message, and shows a prompt that refreshes the list when closed. onError only
     * reports; it saves nothing to the row.
     */
    private void submitToken(CommunicationHelper smapCommService, String token) {
        smapCommService.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object obj) {
                // A null result is ignored: no status is saved, no global is set and no prompt is
                // shown.
                if (obj != null) {
                    MultipleTokenSendStatusDTO sendStatus;
                    // SMAP replies are converted through Common.createMultiSendTokenStatusDTO; any
                    // other protocol must already return a MultipleTokenSendStatusDTO, or the cast
                    // fails.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        sendStatus = Common.createMultiSendTokenStatusDTO(obj, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        sendStatus = (MultipleTokenSendStatusDTO) obj;
                    }
                    IHDMasterMeterData ihdMasterMeterData;
                    // Any IHD data is saved before the status is judged, so it is kept even when
                    // the token is rejected.
                    if (sendStatus.IHDData != null) {
                        ihdMasterMeterData = sendStatus.IHDData;
                        Shared.saveIHDData(ihdMasterMeterData,mConsumerInfoTable.getAppRegistrationId(),mAppUserDTO.appUserType,mConsumerInfoTable.getLocalId(),mConsumerInfoTable.getMeterNo());
                    }

                    final StringBuilder bleMessage = new StringBuilder();
                    boolean isVendSuccessful = false;
                    try {
                        // With no SendTokenStatus, the reply is a communication error shown from
                        // the UI thread. A missing status code, or an empty description list, also
                        // counts as a communication error. None of these three cases changes the
                        // stored row.
                        if (sendStatus.SendTokenStatus != null) {
                            if (sendStatus.SendTokenStatus.TokenTransactionStatusCode != null) {
                                if (sendStatus.SendTokenStatus.StatusDescriptionList != null && sendStatus.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                    // Mask names are appended with no separator, and the rejection
                                    // reason is overwritten on each pass, so the last mask's
                                    // reason wins. For example, masks A then B give the message
                                    // "AB" and B's reason.
                                    for (TokenTransferBitMask tokenTransferBitMask : sendStatus.SendTokenStatus.StatusDescriptionList) {
                                        bleMessage.append(tokenTransferBitMask.toString());
                                        ApiEnums.UtrnRejectionReason reason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                        utrnRejectionDTO.UtrnRejectionReason = reason;
                                    }
                                    // Once every token has been attempted, a
                                    // Transaction_Successful mask means Accepted and the rejection
                                    // reason is not saved.
                                    if (sendStatus.AreAllTokensAttempted) {
                                        if (sendStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = bleMessage.toString();
                                            } catch (Exception e) {
                                                Timber.e(e);
                                            }
                                            isVendSuccessful = true;
                                        } else {
                                            // A pending sequence of 1 saves Rejected with the
                                            // reason and reports Rejected. Any other sequence
                                            // depends on Shared.AllowNextToken.
                                            if (sendStatus.CurrentPendingTokenSequence == 1) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = bleMessage.toString();
                                            } else {
                                                if (Shared.AllowNextToken(sendStatus.SendTokenStatus)) {
                                                    // AllowNextToken can accept the token even without a
                                                    // success mask; no rejection code is stored then.
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    isVendSuccessful = true;
                                                } else {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                    // The pending sequence is added in brackets, so
                                                    // sequence 2 gives " [2]". MessageFormat uses the
                                                    // default locale's number format, so 1000 would read
                                                    // "1,000" in an English locale.
                                                    bleMessage.append(MessageFormat.format(" [{0}]", sendStatus.CurrentPendingTokenSequence));
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                }
                                                // Set after both branches, so the global message
                                                // matches whichever status was chosen above.
                                                BaseSessionActivity.gMessage = bleMessage.toString();
                                            }
                                        }
                                    } else {
                                        // When not every token was attempted, the row is always
                                        // saved as Rejected. Sequence 1 reports Rejected; any
                                        // other sequence reports a communication error with the
                                        // sequence appended.
                                        if (sendStatus.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                        } else {
                                            bleMessage.append(MessageFormat.format(" [{0}]", sendStatus.CurrentPendingTokenSequence));
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        }
                                        BaseSessionActivity.gMessage = bleMessage.toString();
                                    }
                                } else {
                                    // The meter's own error text is preferred, with the generic
                                    // communication error used when it is empty. Either way the
                                    // pending sequence is appended.
                                    String errorMsg = !Shared.isNullOrEmpty(sendStatus.SendTokenStatus.ErrorMessage) ? sendStatus.SendTokenStatus.ErrorMessage : getString(R.string.comms_error);
                                    bleMessage.append(errorMsg).append(MessageFormat.format(" [{0}]", sendStatus.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = bleMessage.toString();
                                }
                            } else {
                                bleMessage.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", sendStatus.CurrentPendingTokenSequence));
                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = bleMessage.toString();
                            }
                            // Both prompts redraw the list when closed, so the status just saved
                            // appears on the card.
                            if (isVendSuccessful) {
                                Shared.displaySuccessPrompt(getContext(), bleMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), bleMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });

                            }
                        } else {
                            bleMessage.append(getString(R.string.comms_error));
                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                            BaseSessionActivity.gMessage = bleMessage.toString();
                            // Shown from the UI thread. If the fragment has no activity,
                            // requireNonNull throws and the outer catch only prints the stack
                            // trace.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), bleMessage.toString(), new Runnable() {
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

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // The error code and text are turned into one user message. It is stored as a
                // communication error and shown as an alert; the token row stays unchanged.
                String strMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                BaseSessionActivity.gMessage = strMessage;
                Shared.showAlertDialog(getContext(), strMessage);
            }
        });
    }

    /**
     * Does nothing when no token was chosen or no status is given. A rejection code is written
     * only when a reason was found, and the row is then written back through
     * InsertUpdateMeterResetTokenInfo.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus status, UtrnRejectionDTO utrnRejectionDTO) {
        if (mTokenInfoTable != null && status != null) {
            mTokenInfoTable.setTransactionStatus(status.getValue());
            /* rejection code */
            if (utrnRejectionDTO != null && utrnRejectionDTO.UtrnRejectionReason != null)
                mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());

            // Pending leaves the sent-to-meter date untouched. Accepted and Rejected, the only
            // statuses passed in this fragment, stamp the current date.
            if (status != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateMeterResetTokenInfo(mTokenInfoTable);
        }
    }
}
