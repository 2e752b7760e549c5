/*
 * Shows one consumer's meter details and the newest meter reset token stored locally, fetches
 * reset tokens from the server, and sends a chosen token to the meter over BLE. onCreate reads the
 * logged-in user and the consumer's local id, onCreateView loads the consumer row and wires the
 * refresh and new-token buttons, and onViewCreated asks for token history and draws the local
 * list. Server replies are written to the database by the callbacks, which then call
 * refreshRecyclerView. Tapping the listed token stores it in mTokenInfoTable and starts a BLE
 * scan; the scan callback builds a CommunicationHelper and submitToken sends the token.
 * submitToken then records the outcome in the token row and in static fields on
 * BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterResetTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetLog;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, otherwise onAttach throws; the
 * fragment reports its screen title through it.
 */
public class InstallerMeterResetFragment extends Fragment {

    // Parameter to get the local DB id for specific consumer
    private static final String ARG_PARAM1 = "local_id";

    /**
     * Local database id of the consumer, read from the arguments in both onCreate and
     * onCreateView; it stays 0 when no arguments are set, which newInstance never does.
     * insertTokenInfo uses it as the owner of saved tokens.
     */
    private long mLocalId;

    /**
     * Taken from the user's default installer session in onCreateView and stays null if no user is
     * logged in. refreshRecyclerView reads its date format and the BLE scan callback reads its
     * request id from it.
     */
    private InstallerAppDTO mInstallerAppDto;

    /**
     * Set in onAttach and cleared in onDetach, so calls through it are guarded by a null check.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Logged-in user read in onCreate; both server request methods do nothing while it is null.
     */
    private AppUserDTO mAppUserDTO;

    //consumer db object
    private InstallerConsumerInfoTable mConsumerInfoTable;
    //mToken db object
    private MeterResetTokenInfoTable mTokenInfoTable;
    //BLE Initializer
    private BLEInitializer bleInitializer = null;

    /**
     * The empty-state text and the recycler view are switched by refreshRecyclerView so that
     * exactly one of them is visible.
     */
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private TextView textServicePointNumber;
    private TextView textSupplyType;
    private TextView textMeterNo;
    private TextView textMeterState;
    private ImageView ivSupplyType;
    private RelativeLayout rlHeader;

    /*
     * New token transactions callbacks section start here
     * */

    private final IAnonymousCallback<Void, MeterResetResponse> newTokenSuccessCallback = new IAnonymousCallback<>() {
        // Handles the reply to a new token request by saving the returned log under the current
        // registration. It redraws the list afterwards even when the reply is empty or the insert
        // throws.
        @Override
        public Void execute(MeterResetResponse response) {
            try {
                if (response != null) {
                    if (response.Response != null) {

                        // The registration id is read when the reply arrives, so tokens are stored
                        // against whichever registration is active at that moment.
                        long registrationId = AppController.GetActiveAppRegistrationID();

                        //Save New token to database
                        insertTokenInfo(response.Response, registrationId);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };


    /*
     *
     * Get latest token transactions for a particular consumer
     * from server
     *
     * */

    private final IAnonymousCallback<Void, MeterResetHistoryResponse> successCallback = new IAnonymousCallback<>() {
        // Handles the reply to the history request by saving each returned reset log in order,
        // then redrawing the list from the database.
        @Override
        public Void execute(MeterResetHistoryResponse response) {
            try {



                // Nothing is saved unless the server reports at least one record and the log list
                // is non-null and non-empty. For example, TotalRecords 3 with an empty list saves
                // nothing.
                if (response != null && response.TotalRecords > 0 && response.MeterResetLogs != null && response.MeterResetLogs.size() > 0) {


                    long registrationId = AppController.GetActiveAppRegistrationID();

                    //Save New token to database
                    for (int i = 0; i < response.MeterResetLogs.size(); i++) {
                        insertTokenInfo(response.MeterResetLogs.get(i), registrationId);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshRecyclerView();

            return null;
        }
    };

    /**
     * Shared failure handler for both server calls; it only redraws from the local database, so
     * the screen keeps showing whatever was saved earlier.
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

    /*
     * 1. BLE Scan dialog callback code starts here
     * 2. Get communication helper instance
     * 3. if not null, start authenticate with meter protocol
     * */

    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // Used to decrypt the consumer's stored BLE key before it is handed to the communication
        // helper.
        final Encryption encryption = new Encryption();

        // Scan progress is shown with a cancel button only when the message is cancellable.
        // Pressing cancel dismisses the dialog and forces the BLE scanner to stop. An empty
        // message shows nothing.
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress)
                    Shared.showProgressMessage(getContext(), message, null, isCancellable ? getString(R.string.cancel) : null,
                            false, null, () -> {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null) {
                                    bleInitializer.forceStopScan();
                                }
                            }, false);
                else
                    Shared.showAlertDialog(getContext(), message);
            }
        }

        // Receives the found device and opens a protocol session with the consumer's decrypted key
        // and Bluetooth protocol. It uses the transaction id of mTokenInfoTable, which the list
        // item listener sets before the scan starts. A wrong object type or any failure here ends
        // in the catch and shows a retry alert.
        @Override
        public void OnResponseReceived(Object obj) {
            try {

                BLEScanResponse result = (BLEScanResponse) obj;

                //  Get Communication Helper
                Common.GetCommunicationHelper(result.device,
                        getContext(),
                        mInstallerAppDto.appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        mTokenInfoTable.getTransactionId(),
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress)
                                        Shared.showProgressMessage(getContext(), message, isCancellable);
                                    else
                                        Shared.showAlertDialog(getContext(), message);
                                }
                            }

                            // A non-null result is the ready CommunicationHelper, and the selected
                            // token string is sent through it. A null result sends nothing.
                            @Override
                            public void OnResponseReceived(Object obj) {
                                if (obj != null) {
                                    submitToken((CommunicationHelper) obj, mTokenInfoTable.getToken());
                                }
                            }
                        }, result.isIHD);

            } catch (Exception ex) {
                // requireNonNull throws if the fragment is no longer attached when the error is
                // reported.
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));

            }
        }
    };

    /*
     * BLE Scan dialog callback code ends here
     * */


    public InstallerMeterResetFragment() {
    }

    /**
     * Creates the fragment without arguments; a caller that needs a specific consumer must set the
     * arguments with the local_id key before the fragment is created.
     */
    public static InstallerMeterResetFragment newInstance() {
        return new InstallerMeterResetFragment();
    }

    //Show the consumer's meter details
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable consumerInfoTable) {

        // Fills the header from the consumer row; a null row leaves every header field as the
        // layout defines it.
        final Encryption encryption = new Encryption();

        if (consumerInfoTable != null) {
            String meterno = consumerInfoTable.getMeterNo();

            textMeterNo.setText(meterno);

            if (consumerInfoTable.getMeterStatus() != null) {
                // The meter status is stored as an enum name, so valueOf converts it back before a
                // display description is looked up; a null status skips the field.
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(consumerInfoTable.getMeterStatus()).name()));
            }

            if (consumerInfoTable.getServicePointNumber() != null) {
                // The service point number is stored encrypted and is decrypted only for display.
                String servicepoint = encryption.decrypt(consumerInfoTable.getServicePointNumber());
                textServicePointNumber.setText(servicepoint);
            }

            // valueOf throws if the stored supply type is null or not an enum name, and nothing in
            // this method catches that.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType());
            textSupplyType.setText(supplyType.toString());

            // Only the three listed supply types set and show an icon; any other type leaves the
            // icon as the layout defines it.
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


    /*
     *
     *  If network available then call API to get latest token records
     *  If network is not available then show an alert unless notifications are suppressed
     *
     * */
    private void getMeterResetTokenHistoryFromServer(boolean suppressNotifications) {

        // Requests token history only when a user and a consumer are loaded. The newest local
        // token is looked up first so the request can start from a date derived from its issue
        // date.
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            MeterResetTokenInfoTable mResetToken = AppController.GetLatestMeterResetToken(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (Utils.isNetworkAvailable(getActivity())) {

                AppMeterTransHistoryRequest request = new AppMeterTransHistoryRequest();
                request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                request.MeterNo = mConsumerInfoTable.getMeterNo();

                // With no local token, FromDate is left unset and the request covers whatever
                // default range the server applies.
                if (mResetToken != null) {

                    Date fromDate = Shared.GetFromDateForVendingHistory(mResetToken.getIssueDate());
                    if (fromDate != null)
                        request.FromDate = fromDate;
                }

                //Call server method
                AppController.GetMeterResetTokenHistory(getActivity(), request, successCallback, failureCallback, suppressNotifications);

            } else if (!suppressNotifications) {
                // The offline alert is shown only when notifications are not suppressed; otherwise
                // the call quietly does nothing.
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Asks the server to issue a new reset token for the consumer's meter. Unlike the history
     * request there is no network check here, and the reply goes to newTokenSuccessCallback or
     * failureCallback.
     */
    private void getNewMeterResetTokenFromServer(boolean suppressNotifications) {

        if (mAppUserDTO != null && mConsumerInfoTable != null) {

            AppMeterResetRequest request = new AppMeterResetRequest();
            request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            request.MeterNo = mConsumerInfoTable.getMeterNo();

            AppController.GetNewMeterResetToken(getActivity(), request, newTokenSuccessCallback, failureCallback, suppressNotifications);
        }
    }

    //insert token data
    private void insertTokenInfo(MeterResetLog resetLog, long registrationId) {

        // Tokens are linked to mLocalId, the id from the arguments, rather than to the loaded
        // consumer row.
        Shared.InsertMeterResetTokenInfo(resetLog, registrationId, mLocalId);

    }

    /**
     * Rebuilds the list from the database each time, reloading the consumer row first if it is
     * missing. Only the first token returned by GetMeterResetTokenList is shown, so which token is
     * shown depends on that query's order.
     */
    private void refreshRecyclerView() {
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if (mConsumerInfoTable != null) {
            List<MeterResetTokenInfoTable> tokenList = AppController.GetMeterResetTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());



            if (tokenList != null && tokenList.size() > 0) {

                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);

                // A new adapter is created on every refresh, so the click listener below is
                // attached again each time; mInstallerAppDto must be set by now because its date
                // format is read here.
                InstallerMeterResetTokenRecyclerViewAdapter adapter = new InstallerMeterResetTokenRecyclerViewAdapter(getContext(), Collections.singletonList( tokenList.get(0) ), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                // The tapped token is stored in mTokenInfoTable before sending, because the BLE
                // scan callback and saveTokenStatus read that field instead of taking the token as
                // a parameter.
                adapter.setListener(meterReset -> {
                    mTokenInfoTable = meterReset;
                    sendToken(meterReset);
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

    /*
     * Fragment get called on load
     * */

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The local rows are drawn right away in both cases; when online, the history request also
        // redraws the list once successCallback or failureCallback runs.
        super.onViewCreated(view, savedInstanceState);

        if (Utils.isNetworkAvailable(getContext())) {

            // Get token history from server
            // and then show data in recycler view
            getMeterResetTokenHistoryFromServer(false);

            //Display local tokens data in recycler view
            refreshRecyclerView();

        } else {

            //Display local tokens data in recycler view
            refreshRecyclerView();

        }

    }

    /**
     * Updates the selected token row in place and writes it back. Nothing happens if no token was
     * selected or the status is null. A rejection code is stored only when a reason is present.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus tokenStatus, UtrnRejectionDTO transRejected) {

        if (mTokenInfoTable != null && tokenStatus != null) {

            mTokenInfoTable.setTransactionStatus(tokenStatus.getValue());

            if (transRejected != null) {
                if (transRejected.UtrnRejectionReason != null) {
                    mTokenInfoTable.setTokenRejectCode(transRejected.UtrnRejectionReason.getValue());
                }
            }

            // Every status except Pending stamps the time the token was sent to the meter.
            if (tokenStatus != Enums.TokenTransactionStatus.Pending)
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());

            AppController.InsertUpdateMeterResetTokenInfo(mTokenInfoTable);


        }
    }

    /**
     * Chooses the channel from the consumer's communication type. Classic Bluetooth and unknown
     * types show a not-supported prompt. BLE starts a scan for an IHD advertisement tied to the
     * token's meter number, and the found device goes to bleScanCallback. Nothing happens without
     * a loaded consumer.
     */
    private void sendToken(MeterResetTokenInfoTable meterResetToken) {

        if (mConsumerInfoTable != null) {

            try {

                long consumerId = mConsumerInfoTable.getLocalId();

                if (AppController.GetInstallerCommunicationType(consumerId) == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (AppController.GetInstallerCommunicationType(consumerId) == Enums.CommunicationType.BLE) {
                    //Prepare BLE to scan and initialize the communication channel
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, meterResetToken.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(meterResetToken.getSupplyType()));

                    // start scanning for the device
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

    /*
     *
     * Send token hex code to meter
     *
     * */

    private void submitToken(final CommunicationHelper commHelper, String token) {
        // Sends the token and turns the meter's answer into a saved token status, a shared outcome
        // in BaseSessionActivity.gMeterResetTokenStatus and gMessage, and a prompt that redraws
        // the list when dismissed.
        commHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String details) {
                // A transport error only records CommunicationError and its message; the token row
                // in the database keeps its previous status.
                String message = Shared.getCommunicationErrorMessage(getContext(), error, details);
                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                BaseSessionActivity.gMessage = message;
                Shared.showAlertDialog(getContext(), message);
            }

            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {

                    MultipleTokenSendStatusDTO statusDTO;
                    // SMAP sessions return a raw result that is converted into the status DTO;
                    // every other protocol already returns a MultipleTokenSendStatusDTO.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        statusDTO = Common.createMultiSendTokenStatusDTO(obj, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        statusDTO = (MultipleTokenSendStatusDTO) obj;
                    }

                    // Save IHD data
                    IHDMasterMeterData mIHDMasterMeterData = statusDTO == null ? null : statusDTO.IHDData;
                    // IHD data is saved whenever it is present, before and independent of how the
                    // token status is judged.
                    if (mIHDMasterMeterData != null) {
                        Shared.saveIHDData(mIHDMasterMeterData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    StringBuilder messageBuilder = new StringBuilder();
                    boolean isSuccess = false;
                    try {
                        // A missing status sets CommunicationError in the else branch below. A
                        // present status is judged further by its code, its description list,
                        // AreAllTokensAttempted and CurrentPendingTokenSequence.
                        SendTokenStatus sendTokenStatus = statusDTO == null ? null : statusDTO.SendTokenStatus;
                        if (sendTokenStatus != null) {
                            if (sendTokenStatus.TokenTransactionStatusCode != null) {
                                if (sendTokenStatus.StatusDescriptionList != null && sendTokenStatus.StatusDescriptionList.size() > 0) {

                                    UtrnRejectionDTO transRejected = new UtrnRejectionDTO();

                                    // Every bitmask's text is appended with no separator, while
                                    // the rejection reason is overwritten on each pass, so the
                                    // last bitmask decides it. For masks A then B, the message is
                                    // "AB" and the reason comes from B.
                                    for (TokenTransferBitMask tokenTransferBitMask : statusDTO.SendTokenStatus.StatusDescriptionList) {
                                        messageBuilder.append(tokenTransferBitMask.toString());
                                        transRejected.UtrnRejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                    }

                                    // When every token was attempted and the list contains
                                    // Transaction_Successful, the token is saved as Accepted and
                                    // the shared status is Accepted.
                                    if (statusDTO.AreAllTokensAttempted) {
                                        if (statusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            isSuccess = true;

                                            try {

                                                //Save as Accepted token into database
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                //Set the status for shared process data
                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = messageBuilder.toString();

                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }

                                        } else {

                                            // All attempted without success: when the pending
                                            // sequence is not 1, AllowNextToken decides. It either
                                            // accepts the token or rejects it with a
                                            // CommunicationError outcome and the sequence
                                            // appended, for example " [2]". A pending sequence of
                                            // exactly 1 is a plain rejection.
                                            if (statusDTO.CurrentPendingTokenSequence != 1) {

                                                if (Shared.AllowNextToken(statusDTO.SendTokenStatus)) {
                                                    isSuccess = true;
                                                    //Save as Accepted token into database
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                    //Set the status for shared process data
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                } else {
                                                    isSuccess = false;
                                                    //Save as rejected into database
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, transRejected);

                                                    //Set the status for shared process data
                                                    messageBuilder.append(MessageFormat.format(" [{0}]", statusDTO.CurrentPendingTokenSequence));
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                }

                                                BaseSessionActivity.gMessage = messageBuilder.toString();

                                            } else {
                                                isSuccess = false;

                                                //Save as rejected into database
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, transRejected);

                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = messageBuilder.toString();
                                            }
                                        }
                                    } else {
                                        // When not all tokens were attempted the token is always
                                        // saved as Rejected. The shared status is Rejected for
                                        // pending sequence 1 and CommunicationError with the
                                        // sequence appended otherwise.
                                        if (statusDTO.CurrentPendingTokenSequence == 1) {
                                            isSuccess = false;
                                            //Save as rejected into database
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, transRejected);
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                        } else {
                                            isSuccess = false;
                                            //Build message
                                            messageBuilder.append(MessageFormat.format(" [{0}]", statusDTO.CurrentPendingTokenSequence));
                                            //Save as rejected into database
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, transRejected);
                                            //Set status for the shared process data
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        }
                                        BaseSessionActivity.gMessage = messageBuilder.toString();
                                    }

                                } else {
                                    // A status code with an empty description list leaves the
                                    // token row unchanged. The message is the meter's error text,
                                    // or the generic comms error when that is empty, followed by
                                    // the pending sequence.
                                    if (!Shared.isNullOrEmpty(statusDTO.SendTokenStatus.ErrorMessage)) {
                                        messageBuilder.append(statusDTO.SendTokenStatus.ErrorMessage);
                                    } else {
                                        messageBuilder.append(getString(R.string.comms_error));
                                    }
                                    messageBuilder.append(MessageFormat.format(" [{0}]", statusDTO.CurrentPendingTokenSequence));
                                    //Set the status for the shared process data
                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = messageBuilder.toString();
                                }
                            } else {
                                // A missing status code is also reported as a communication error
                                // with the sequence number, and the saved token status stays
                                // unchanged.
                                messageBuilder.append(getString(R.string.comms_error));
                                messageBuilder.append(MessageFormat.format(" [{0}]", statusDTO.CurrentPendingTokenSequence));
                                //Set the status for the shared process data
                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = messageBuilder.toString();
                            }

                            //Display the result to the user
                            if (isSuccess) {
                                Shared.displaySuccessPrompt(getContext(), messageBuilder.toString(), () -> {
                                    refreshRecyclerView();
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), messageBuilder.toString(), () -> {
                                    refreshRecyclerView();
                                });
                            }

                        } else {
                            // A missing status is reported on the UI thread; requireNonNull throws
                            // if the fragment has been detached, and the outer catch swallows
                            // that.
                            messageBuilder.append(getString(R.string.comms_error));
                            //Set the status for the shared process data
                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                            BaseSessionActivity.gMessage = messageBuilder.toString();

                            // Display on UI
                            Objects.requireNonNull(getActivity()).runOnUiThread(() -> Shared.displayErrorPrompt(getContext(), messageBuilder.toString(), () -> {
                                refreshRecyclerView();
                            }));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException naming the host.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the given string to the host activity when one is attached.
     */
    public void onButtonPressed(String Uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(Uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user is read before any view exists, because both server request methods check it.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (getArguments() != null) {
            mLocalId = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_installer_meter_reset, container, false);

        // Reports this screen's title to the host activity as soon as the view is built.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_meter_reset));
        }

        if (getArguments() != null) {
            mLocalId = getArguments().getLong(ARG_PARAM1);
        }

        // Loads the consumer row that header display, list refresh, server requests and token
        // sending all depend on; a missing row leaves the screen empty.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null)
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        rlHeader = rootView.findViewById(R.id.header_vend_list);

        ImageView ivRefreshList = rootView.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = rootView.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        textServicePointNumber = rootView.findViewById(R.id.text_view_service_point_no);
        textSupplyType = rootView.findViewById(R.id.text_view_supply_type);
        textMeterNo = rootView.findViewById(R.id.text_view_meter_no);
        textMeterState = rootView.findViewById(R.id.text_view_meter_status);
        ivSupplyType = rootView.findViewById(R.id.image_view_supply_type);
        Button btnNewResettoken = rootView.findViewById(R.id.btn_new_resettoken);


        displayConsumerMeterInformation(mConsumerInfoTable);

        // The refresh icon asks for history again with notifications on, so going offline shows an
        // alert.
        ivRefreshList.setOnClickListener(view -> {
            getMeterResetTokenHistoryFromServer(false);
        });

        // The header colour is applied only when a consumer row was found.
        if (mConsumerInfoTable != null)
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

        // The new-token button requests a freshly issued token with notifications on.
        btnNewResettoken.setOnClickListener(v -> getNewMeterResetTokenFromServer(false));

        return rootView;
    }

    /**
     * Gives the header a fixed colour for Electricity and for Gas; other supply types keep the
     * layout's background, and any exception is ignored.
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

    @Override
    public void onDetach() {
        // Dropping the listener stops later calls from reaching a detached host.
        super.onDetach();
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen title text from onCreateView, or any string passed to
         * onButtonPressed.
         */
        void onFragmentInteraction(String title);
    }

}
