/*
 * Shows a consumer's token (vend) history for reissue and sends those tokens to the meter one at a
 * time. When the view is created, the local list is drawn first; with a network connection,
 * history is then fetched from the server, stored as Reissue tokens and the list is rebuilt. The
 * send-all button or a row's send button fills pendingTokenList, and sendAllPendingTokens walks it
 * with pendingTokenListCounter, with each sendToken result calling sendAllPendingTokens again for
 * the next index. Classic Bluetooth sends report through tokenTransferCallback, while BLE sends
 * scan, connect and then reach submitToken, whose handler stores each token as accepted, rejected
 * or partially accepted. If meter info was never fetched, it is fetched first and the same token
 * is retried.
 */
package com.telrarex.liberty.online.fragments.installer;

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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.InstallerReissueVendRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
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
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.VendingHistoryLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InstallerReissueVendListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerReissueVendListFragment extends Fragment {

    /**
     * Shared BLE channel set by submitToken. Sends after the first token reuse it instead of
     * scanning again, and it is disconnected when a run ends.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Created on the first classic Bluetooth send and kept for later sends. A new progress dialog
     * is attached to it before each send.
     */
    private InstallerBluetoothCommunicationHelper installerBluetoothCommunicationHelper;
    private RecyclerView vendHistoryRecyclerView;
    /**
     * Set when a BLE scan starts, so the scan's cancel action can stop it.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Consumer row for mLocalId. It is reloaded after meter info is updated and again on refresh
     * if it is still null.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private AppUserDTO mAppUserDTO;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Local id from the local_id argument. It stays 0 when the fragment has no arguments, which is
     * how newInstance creates it.
     */
    private long mLocalId;
    private TextView emptyLayout;
    private RelativeLayout rlHeader;
    private Button btnSendAllTokens;
    /**
     * Transaction numbers already re-enabled for single send, so each one is written to the
     * database at most once per fragment instance.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Index into pendingTokenList of the token being sent. It starts at -1 because
     * sendAllPendingTokens increments before reading, so the first call sends index 0.
     */
    private int pendingTokenListCounter = -1;
    /**
     * Tokens for the current send run: either the session's send-all list or a one-item list built
     * for a row's send button.
     */
    private List<TokenInfoTable> pendingTokenList;
    /**
     * Token currently being sent. submitToken and the BLE connection callback read its transaction
     * number and token string from here rather than from parameters.
     */
    private TokenInfoTable tokenInfoTable;
    /**
     * Checked by sendAllPendingTokens before each send; a send-all run resets it to false.
     */
    private boolean stopSendingTokens = false;
    private OnFragmentInteractionListener mListener;

    public InstallerReissueVendListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerReissueVendListFragment.
     */
    public static InstallerReissueVendListFragment newInstance() {
        // Returns a fragment without arguments. A caller that needs a specific consumer sets a
        // Bundle with a long local_id through setArguments before the fragment is created.
        InstallerReissueVendListFragment fragment = new InstallerReissueVendListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in user supplies the installer session read in onCreateView. If the user is
        // null, getVendHistoryFromServer does nothing.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent.
            mLocalId = getArguments().getLong("local_id");

        }

    }

    /**
     * Inflates the list layout, resolves the consumer and the installer session, wires the refresh
     * and send-all buttons, and applies the supply-type theme. The list itself is filled in
     * onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_installer_reissue_vend_list, container, false);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // Looks up the consumer by the active registration and mLocalId. The result may be null,
        // in which case theming is skipped and refreshRecyclerView shows the empty state.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(
                AppController.GetActiveAppRegistrationID(), mLocalId);
        if (mAppUserDTO != null) {
            // The currency symbols, date format and registration and request ids used by the list
            // and send paths come from this session.
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }
        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        rlHeader = (RelativeLayout) view.findViewById(R.id.header_vend_list);
        ImageView ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        // Uses a vertical list; the adapter is set later in refreshRecyclerView.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh is not soft, so an alert is shown when there is no network.
                getVendHistoryFromServer(false);
            }
        });

        btnSendAllTokens = (Button) view.findViewById(R.id.btn_send_all);
        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The runnable is posted 1500 ms later, so the progress message shown below
                // appears first. The pending list is loaded and the run started only when the
                // delay ends.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Resets the run state so the walk starts again at index 0 of the freshly
                        // loaded list.
                        stopSendingTokens = false;
                        pendingTokenListCounter = -1;
                        // Loads the pending tokens for the current session and this meter; a null
                        // or empty result makes sendAllPendingTokens show a no-records alert. This
                        // reads both mInstallerAppDto and mConsumerInfoTable, so both must be set
                        // by then.
                        pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(mInstallerAppDto.appRegistrationId,
                                mConsumerInfoTable.getMeterNo());
                        sendAllPendingTokens(false, null,
                                        false);

                    }
                }, 1500);

                // Runs before the delayed runnable, so the user sees feedback during the wait.
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

            }
        });

        if (mConsumerInfoTable != null) {
            // Maps the stored supply type value to the ApiEnums enum through valueOf to choose the
            // header and button theme.
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed stops forwarding once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both branches draw the local list first. With a network connection, a soft server fetch
        // follows and redraws the list when it returns.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView(false, null, false);
            //Calling to API to refresh list from server
            getVendHistoryFromServer(true);
        } else
            refreshRecyclerView(false, null, false);
    }

    /**
     * Forwards a Uri to the listener.
     */
    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Calling API for specified installer and consumer
     * to get consumer vending History from server
     */
    private void getVendHistoryFromServer(boolean soft) {
        // Without a user or a consumer there is nothing to query, and no message is shown.
        if (mAppUserDTO != null && mConsumerInfoTable != null) {

            //Getting Local LatestToken
            TokenInfoTable latestToken =
                    AppController.GetInstallerConsumerLatestVend(AppController.GetActiveAppRegistrationID(),
                            mConsumerInfoTable.getMeterNo(),
                            ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            // With no network, soft calls (from onViewCreated) stay silent, while manual refreshes
            // show an alert.
            if (Utils.isNetworkAvailable(getActivity())) {
                InstallerAppVendHistoryRequest installerAppVendHistoryRequest = new InstallerAppVendHistoryRequest();
                installerAppVendHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                installerAppVendHistoryRequest.ServicePointNo = mConsumerInfoTable.getServicePointNumber();
                installerAppVendHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                //calling API to get VendHistory
                //If Latest Vend exist
                if (latestToken != null) {
                    // FromDate comes from the newest local token's issue date through the Shared
                    // helper. If there is no local token, or the helper returns null, FromDate is
                    // left unset.
                    Date latestTokenDate = Shared.GetFromDateForVendingHistory(latestToken.getTokenIssueDate());
                    if (latestTokenDate !=
                            null) {
                        installerAppVendHistoryRequest.FromDate = latestTokenDate;
                    }
                }
                // Results arrive in successCallback or failureCallback; the soft flag is passed on
                // as well.
                AppController.GetInstallerVendingHistory(getActivity(), installerAppVendHistoryRequest,
                        successCallback,
                        failureCallback, soft);
            } else if (!soft)
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));


        }
    }

    /**
     * Success Callback for Consumer Vending History
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse obj) {

            try {
                // A null response, zero TotalRecords or an empty log array stores nothing, but
                // still falls through to the sync and refresh below.
                if (obj != null) {
                    if (obj.TotalRecords > 0 && obj.VendHistoryLogs != null &&
                            obj.VendHistoryLogs.length > 0) {

                        // The registration id and currency symbol are read once and reused for
                        // every log inserted in the loop.
                        long registrationId =
                                AppController.GetActiveAppRegistrationID();
                        String vendCurrency =
                                Shared.getDisplayVendCurrencySymbol(registrationId);
                         /*Data is in obj.VendHistoryLogs[] and
                           is looped through for inserting in DB*/
                        for (int i = 0; i < obj.VendHistoryLogs.length; i++) {
                            // Each log is stored as a Reissue token linked to mLocalId.
                            insertTokenInfo(obj.VendHistoryLogs[i], registrationId, vendCurrency);
                        }
                    }
                }
            } catch (Exception e) {
                // An insert failure ends the loop early, but the sync and refresh below still run.
                e.printStackTrace();
            }
            // Syncs token acceptance statuses with the server for this registration and the
            // logged-in user's phone number. The list is then redrawn from the database.
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), mConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().
                            phoneNo,
                    true);
            refreshRecyclerView(false, null, false);
            return null;
        }
    };


    /**
     * Failure Callback for Consumer Vending History
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // On failure, the list is redrawn from local data only.
                refreshRecyclerView(false, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores a vending history log as token info
     */
    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog, long registrationId,
                                 String vendCurrency) {

        // All arguments are passed through unchanged; the token source is fixed to Reissue.
        Shared.InsertTokenInfo(vendingHistoryLog, registrationId, vendCurrency,
                Enums.TokenSource.Reissue,
                mLocalId);

    }

    /**
     * Refreshes adapter for vending history on successful callback or
     * on refresh
     */
    private void refreshRecyclerView(boolean displayTokenTransferStatus, String tokenTransferStatus
            , boolean accepted) {


        // The consumer may have been missing when the view was built. Looking it up again lets a
        // later refresh recover.
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable =
                    AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if (mConsumerInfoTable != null) {
            // Loads the tokens for this registration, meter and supply type. A null or empty
            // result shows the empty view and hides the send-all button.
            List<TokenInfoTable> tokenInfoTableList =
                    AppController.GetInstallerVendList(
                            AppController.GetActiveAppRegistrationID(),
                            mConsumerInfoTable.getMeterNo(),
                            ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);

                // Send-all is hidden for the Gen1 and Gen2 meter protocols and shown for all
                // others. Row send buttons are left to the adapter.
                if(mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen2Meter.getValue() ||
                        mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen1Meter.getValue())
                {
                    btnSendAllTokens.setVisibility(View.GONE);
                }
                else
                {
                    btnSendAllTokens.setVisibility(View.VISIBLE);

                }

                // Uses the meter's own currency when it is set, otherwise the session's
                // highCurrencySymbol. Either one is converted to its universal symbol form. This
                // reads mInstallerAppDto, so it must be non-null here.
                String curSymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ?
                        mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency());
                // A new adapter is built on every refresh, so the rows show the latest stored
                // statuses after each send.
                InstallerReissueVendRecyclerViewAdapter installerReissueVendRecyclerViewAdapter = new InstallerReissueVendRecyclerViewAdapter(getContext(),
                        tokenInfoTableList, mInstallerAppDto.supplierDateTimeFormat,
                        ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()),
                        mInstallerAppDto.getDefaultDisplayCurrencySymbol(), curSymbol,
                        AppController.GetInstallerCommunicationType(mConsumerInfoTable.getLocalId()));
                installerReissueVendRecyclerViewAdapter.setListener(new
                                                              InstallerReissueVendRecyclerViewAdapter.OnSendButtonClickListener() {
                                                                  @Override
                                                                  public void onSendButtonClick(TokenInfoTable tokenInfoTable) {


                                                                      // A row send reuses the send-all logic with a
                                                                      // one-item list. The counter goes from -1 to 0,
                                                                      // index 0 is sent with a fresh BLE scan, and
                                                                      // disconnect is requested because 0 + 1 equals the
                                                                      // list size of 1.
                                                                      prepareForSingleTokenSend(tokenInfoTable);
                                                                      // sendAllPendingTokens also sets this field from the
                                                                      // list, so both point to the same token.
                                                                      InstallerReissueVendListFragment.this.tokenInfoTable = tokenInfoTable;

                                                                      sendAllPendingTokens(false, null,
                                                                                      false);
                                                                  }
                                                              }
                );

                vendHistoryRecyclerView.setAdapter(installerReissueVendRecyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                btnSendAllTokens.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            btnSendAllTokens.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.GONE);

        }


        // A status prompt appears only when a non-empty status is passed with
        // displayTokenTransferStatus set to true. It counts as a success if the text contains the
        // Transaction_Successful name or accepted is true; for example, "Transaction_Successful"
        // with accepted false still shows the success prompt.
        if (displayTokenTransferStatus && (tokenTransferStatus != null && !tokenTransferStatus.isEmpty())) {
            if (tokenTransferStatus.contains(TokenTransferBitMask.Transaction_Successful.
                    toString()) || accepted)
                Shared.displaySuccessPrompt(getContext(), tokenTransferStatus);
            else
                Shared.displayErrorPrompt(getContext(), tokenTransferStatus);
        }
    }

    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {


            // Only Electricity and Gas change the header colour and the button drawable; other
            // supply types keep the layout defaults.
            switch (supplyType) {

                case Electricity: {
                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    // requireNonNull throws if the fragment has no activity, and the catch below
                    // then leaves the theme as it was.
                    btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));

                    break;
                }

                case Gas: {
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));

                    break;

                }

            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Moves to the next pending token and sends it, or ends the run. It returns false when a token
     * was sent, and true when the run is over or there was nothing to send. With three tokens,
     * successive calls send indexes 0, 1 and 2, and disconnect is requested only for index 2. The
     * fourth call finds counter 3 not below size 3, so it redraws the list with the given status
     * and returns true.
     */
    private boolean sendAllPendingTokens(boolean displayTokenTransferStatus, String tokenTransferStatus,
                                         boolean accepted) {
        // Incremented before the bounds check, so a counter of -1 sends index 0 and each later
        // callback moves one step forward.
        pendingTokenListCounter++;
        // A null or empty pending list skips sending and shows a no-records alert instead, which
        // also ends the run.
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            Timber.v("Pending records : " + pendingTokenList.size() + " Counter : "
                    + pendingTokenListCounter);
            //sending all pending tokens one at a time
            boolean useSameConnection = false;
            // Sending stops when stopSendingTokens is set or the counter passes the last index.
            if (stopSendingTokens == false
                    && pendingTokenList.size() > pendingTokenListCounter) {
                tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
                boolean disconnectOnComplete = false;
                // The last index asks the channel to close after its transaction; earlier indexes
                // keep it open for the next token.
                if (pendingTokenListCounter + 1 == pendingTokenList.size())
                    disconnectOnComplete = true;
                // useSameConnection stays false here, so the BLE scan flag is true only for index
                // 0, and later tokens reuse the existing channel.
                sendToken(tokenInfoTable, pendingTokenListCounter == 0 ? true : useSameConnection,
                        disconnectOnComplete);

                // The previous token's status, passed in by the caller, is shown as a toast while
                // the next token is being sent.
                if (!Shared.isNullOrEmpty(tokenTransferStatus))
                    Shared.showToastMsg(getContext(), tokenTransferStatus);
                return false;
            } else {
                //refresh list
                refreshRecyclerView(displayTokenTransferStatus, tokenTransferStatus, accepted);
                return true;
            }
        } else {
            //Show message
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            return true;
        }
    }


    /**
     * Handles results for classic Bluetooth sends started in sendToken. When isContinue is set, it
     * moves to the next pending token, passing the message as the status and treating it as
     * accepted unless isErrorMessage is set. Otherwise the run stops, the progress message is
     * dismissed and the list is redrawn, with a prompt only when a message is present.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback
            = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback obj) {

            try {
                // A null result is ignored, which leaves any progress message on screen.
                if (obj == null)
                    return null;
                Timber.v("tokenTransferCallback : ");
                Timber.v("is continue : %s", obj.isContinue);
                Timber.v("is error : %s", obj.isErrorMessage);
                Timber.v("message : %s", obj.message);
                if (obj.isContinue) {
                    if (!Shared.isNullOrEmpty(obj.message)) {
                        Shared.showToastMsg(getContext(), obj.message);
                    }
                    // The message is toasted here, and again by sendAllPendingTokens if another
                    // token remains. At the end of the run it becomes the prompt text.
                    sendAllPendingTokens(true, obj.message, !obj.isErrorMessage);
                } else {
                    Shared.dismissProgressMessage(getContext());
                    if (!Shared.isNullOrEmpty(obj.message))
                        refreshRecyclerView(true, obj.message, !obj.isErrorMessage);
                    else {
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView(false, null, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    /**
     * Runs after a token is accepted. It re-enables single send for tokens in the pending list
     * with a lower transaction number, not yet marked, that were Rejected or Partially_Accepted
     * with Authentication_Failure, or whose reject code passes IsRejectedTokenAllowedForReEnable.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long currentTransactionNumber) {
        // Only the current pending list is scanned, so tokens outside this run are not re-enabled.
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            // Because && binds tighter than ||, the transaction-number and already-marked checks
            // apply to every token. The reject part reads as (Rejected or Partially_Accepted,
            // together with Authentication_Failure) or any code that
            // IsRejectedTokenAllowedForReEnable allows. For example, accepting txn 12 re-enables a
            // Rejected txn 10 with Authentication_Failure, but not txn 14.
            for (TokenInfoTable tokenInfoTable : pendingTokenList) {
                //mark failed tokens so they can be sent again
                if (tokenInfoTable.getTransactionNumber() < currentTransactionNumber
                        && !allowForceSendTokenList.contains(tokenInfoTable.getTransactionNumber()) &&
                        ((tokenInfoTable.getTransactionStatus() ==
                                Enums.TokenTransactionStatus.Rejected.getValue()
                                || tokenInfoTable.getTransactionStatus() ==
                                Enums.TokenTransactionStatus.Partially_Accepted.getValue()) &&
                                tokenInfoTable.getApiRejectCode() ==
                                        ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
                                || Shared.IsRejectedTokenAllowedForReEnable(tokenInfoTable.getApiRejectCode()))) {
                    // UpdateTokenInfo persists the flag right after it is set on the in-memory
                    // row.
                    tokenInfoTable.setAllowSingleSend(true);
                    Timber.v("Marking txn id %s as allow force send", tokenInfoTable.getTransactionNumber());
                    AppController.UpdateTokenInfo(tokenInfoTable);
                    // Remembers the transaction number for the life of this fragment, so each token
                    // is updated in the database only once.
                    allowForceSendTokenList.add(tokenInfoTable.getTransactionNumber());
                }
            }
        }
    }

    /**
     * Replaces the pending list with just this token and resets the counter to -1, so the next
     * sendAllPendingTokens call sends it at index 0.
     */
    private void prepareForSingleTokenSend(TokenInfoTable tokenInfoTable) {

        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(tokenInfoTable);
    }


    /**
     * Sends one token over the consumer's communication type, or first fetches meter info if it
     * was never fetched. Each path finishes asynchronously: in tokenTransferCallback for
     * Bluetooth, in bleScanCallback or submitToken for BLE, and in updateSuccessCallback after a
     * meter info fetch. Nothing is sent when the consumer is unknown.
     */
    private void sendToken(
            TokenInfoTable tokenInfoTable,
            boolean scanBleForIHD, boolean disconnectBleOnTransactionComplete) {

        if (mConsumerInfoTable == null) {
            return;
        }
        try {
            // Meter info, such as the protocol, BLE key and Bluetooth protocol, is needed before
            // sending. Without it, the else branch fetches the info and then retries.
            if (mConsumerInfoTable.getIsMeterInfoCalled()) {
                long localId = mConsumerInfoTable.getLocalId();
                //if communication type is Bluetooth
                if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                    // Classic Bluetooth needs a previously connected device address. Without one,
                    // the progress message is closed and the user is prompted to connect a device.
                    if (mConsumerInfoTable != null && mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                        // The reissue record copies the token's amount, meter serial, currency,
                        // transaction number, receive time, token string, supply type and service
                        // point for the Bluetooth helper.
                        ReissueTokenInfoTable reissueVendInfoTable = new ReissueTokenInfoTable();
                        reissueVendInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        reissueVendInfoTable.setAmount(tokenInfoTable.getAmount());
                        reissueVendInfoTable.setMeterSerialNo(tokenInfoTable.getMeterSerialNo());
                        reissueVendInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        reissueVendInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        reissueVendInfoTable.setDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        reissueVendInfoTable.setReissuedToken(tokenInfoTable.getTokenString());
                        reissueVendInfoTable.setSupplyType(tokenInfoTable.getSupplyType());
                        reissueVendInfoTable.setServicePointNo(tokenInfoTable.getServicePointNumber());
                        // The helper is kept across sends, but a new non-cancellable progress
                        // dialog is attached each time for the current activity.
                        if (installerBluetoothCommunicationHelper == null)
                            installerBluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                        installerBluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        installerBluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // Passes the Reissue task type ordinal, a progress text containing the
                        // transaction number, tokenTransferCallback, and the disconnect and scan
                        // flags from sendAllPendingTokens.
                        installerBluetoothCommunicationHelper.makeConnection(
                                null,
                                reissueVendInfoTable, mConsumerInfoTable.getConnectedDeviceAddress(),
                                getContext(), Enums.FreedomTaskType.Reissue.ordinal(),
                                getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()),
                                tokenTransferCallback, disconnectBleOnTransactionComplete, scanBleForIHD,
                                tokenInfoTable.getLocalId()
                        );

                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                    }
                    //if communication type is BLE
                } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {

                    // Progress is shown before either BLE step, because both scanning and sending
                    // run asynchronously.
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));

                    // Stored in the field because bleConnectionCallback reads the token string
                    // from it after the scan and connection finish.
                    InstallerReissueVendListFragment.this.tokenInfoTable = tokenInfoTable;
                    if (scanBleForIHD) {
                        // Scans for IHD advertising using the meter serial and supply type. The
                        // found device goes to bleScanCallback, which connects and then submits
                        // the token.
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                tokenInfoTable.getMeterSerialNo(), getContext(), InstallerReissueVendListFragment.this, bleScanCallback,
                                ApiEnums.SupplyType.valueOf(tokenInfoTable.getSupplyType()));
                        bleInitializer.init();
                    } else {
                        boolean connectionWaitRequired = false;
                        if (pendingTokenListCounter == 0) {
                            connectionWaitRequired = true;

                        }
                        //send Token if all criteria is fulfilled
                        submitToken(this.bleCommunicationHelper, InstallerReissueVendListFragment.this.tokenInfoTable.getTokenString(), disconnectBleOnTransactionComplete,
                                connectionWaitRequired);
                    }
                } else {
                    // Any communication type other than Bluetooth or BLE shows an alert and sends
                    // nothing, so the run does not advance.
                    Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                }
            } else {

                // check if network is available
                if (Utils.isNetworkAvailable(getContext())) {


                    // Builds the basic meter info request from the consumer's meter number and
                    // supply type, the active registration and the installer session's phone
                    // number. updateSuccessCallback retries the send when the request succeeds.
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().
                            phoneNo);
                    AppController.GetBasicMeterInfo(
                            getActivity(),
                            appMeterInfoRequest,
                            updateSuccessCallback,
                            updateFailureCallback);


                } else {
                    // When offline, the run stops here with an alert, because the token cannot be
                    // sent without meter info.
                    Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));

                }

            }

        } catch (Exception e) {

            // Any exception is only logged, and the run does not advance.
            Timber.e(e);
        }
    }

    /**
     * Handles the meter info fetched by sendToken. On a Success return code, it writes a consumer
     * record with the fetched meter details, reloads mConsumerInfoTable and retries the same
     * pending token. Any other outcome shows an alert and the run stops.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback
            = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse obj) {
            try {


                if (obj != null && obj.getReturnCode() != null) {


                    if (obj.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();
                        installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        installerConsumerInfoTable.setMeterNo(obj.MeterNo);
                        installerConsumerInfoTable.setMeterProtocol(obj.MeterProtocol.getValue());
                        installerConsumerInfoTable.setSupplyType(obj.SupplyType.getValue());
                        installerConsumerInfoTable.setServicePointNumber(obj.ServicePointNo);
                        installerConsumerInfoTable.setBleKey(obj.BLEKeys);
                        // A missing Bluetooth protocol is stored as None.
                        installerConsumerInfoTable.setBluetoothProtocol(obj.BluetoothProtocol != null ? obj.BluetoothProtocol.getValue()
                                : ApiEnums.BluetoothProtocol.None.getValue()
                        );
                        // Marks meter info as fetched, so the retried sendToken takes the send
                        // branch instead of fetching again.
                        installerConsumerInfoTable.setIsMeterInfoCalled(true);
                        installerConsumerInfoTable.setLocalId(mLocalId);
                        // The new record carries over the account balance and its update time from
                        // the current row, because they are not filled from the response here.
                        installerConsumerInfoTable.setAccountBalance(mConsumerInfoTable.getAccountBalance());
                        installerConsumerInfoTable.setAccountBalanceUpdatedOn(mConsumerInfoTable.getAccountBalanceUpdatedOn());
                        if (AppController.UpdateInstallerConsumerInfo(
                                installerConsumerInfoTable)) {
                            mConsumerInfoTable =
                                    AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                            // Stepping back by one lets sendAllPendingTokens, which increments
                            // first, resend the same index; without this the token would be
                            // skipped. For example, a counter of 0 becomes -1 here and then 0
                            // again.
                            pendingTokenListCounter--;
                            sendAllPendingTokens(false, null, false);
                            return null;
                        }
                    }
                    // Reached when the return code is not Success or the consumer update fails.
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                } else if (obj != null) {
                    // A response with no return code shows the description of its XStatusCode.
                    Shared.showAlertDialog(getContext(),
                            Shared.getDescriptionByXStatusCode(getContext(), obj.XStatusCode));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // A failed fetch shows the same error as an unsuccessful one, and the run stops.
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Configures the BLE helper for the current token's transaction and sends tokenStr. The result
     * handler maps the meter's status into an Accepted, Rejected or Partially_Accepted record,
     * sets gInitTokenSendToMeterStatus and gMessage on BaseSessionActivity, and calls
     * sendAllPendingTokens for the next token. The last parameter is logged as waitBeforeComms. A
     * null helper only shows a communication error.
     */
    private void submitToken(CommunicationHelper communicationHelper, String tokenStr,
                             boolean disconnectBleOnTransactionComplete, boolean useSameConnection) {

        Timber.v("submitToken : ");
        Timber.v("disconnectBlePostOperation : %s", disconnectBleOnTransactionComplete);
        Timber.v("waitBeforeComms : %s", useSameConnection);
        if (communicationHelper != null) {

            // InitConfiguration returns the helper that is kept in bleCommunicationHelper, so
            // later sends without a new scan, and the final disconnect, use it.
            this.bleCommunicationHelper = communicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber(),
                    communicationHelper,
                    disconnectBleOnTransactionComplete,
                    useSameConnection);

            this.bleCommunicationHelper.SendToken(tokenStr, new ICommunicationCallback() {
                @Override
                public void log(String msg) {
                    Timber.v(msg);
                    // Each log line from the channel also replaces the progress text.
                    Shared.showProgressMessage(getContext(), msg);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCodes, String errorMessage) {


                    String errorText = Shared.getCommunicationErrorMessage(getContext(), errorCodes, errorMessage);
                    // The list is redrawn only after the user closes the error prompt, and the
                    // pending run does not advance.
                    Shared.displayErrorPrompt(getContext(), errorText, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            refreshRecyclerView(false, null, false);
                        }
                    });

                }

                @Override
                public void onSuccess(Object obj) {


                    // A null result is ignored, so the progress message stays and the run does not
                    // advance.
                    if (obj != null) {

                        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                        // For SMAP, Common converts the result into a MultipleTokenSendStatusDTO;
                        // other protocols return that DTO directly.
                        if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                            multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(obj,
                                    mConsumerInfoTable.getAppRegistrationId(),
                                    mConsumerInfoTable.getMeterNo());
                        } else {
                            multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) obj;
                        }

                        //Save IHDData in DB
                        String newAccountBalance = "";
                        // When IHD data is present, it is saved and supplies the new balance.
                        // Otherwise the balance comes from SendTokenStatus, and with neither it
                        // stays empty.
                        if (multipleTokenSendStatusDTO.IHDData != null) {
                            newAccountBalance = Shared.saveIHDData(multipleTokenSendStatusDTO.
                                            IHDData,
                                    mConsumerInfoTable.getAppRegistrationId(),
                                    mAppUserDTO.appUserType,
                                    mConsumerInfoTable.getLocalId(),
                                    mConsumerInfoTable.getMeterNo());
                        } else if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            newAccountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        //show successMessage once all operation is done
                        final StringBuilder statusMessage = new StringBuilder();
                        try {
                            // When there are a status code and status descriptions, the record is
                            // stored as Accepted, Rejected or Partially_Accepted as described
                            // below. When there are no descriptions or no status code, it is
                            // treated as a communication error and no record is written.
                            if (multipleTokenSendStatusDTO.SendTokenStatus != null) {

                                //Success if Utrn Accepted
                                boolean isSuccess = false;

                                if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {

                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                        // Every status name is appended with no separator, while
                                        // the rejection reason is overwritten on each pass, so it
                                        // ends as the reason of the last status. For example,
                                        // statuses [A, B] give the message "AB" and B's reason.
                                        UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                        for (TokenTransferBitMask status : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                            statusMessage.append(status.toString());
                                            utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(status);
                                        }


                                        // When all tokens were attempted, Transaction_Successful
                                        // means Accepted. Otherwise sequence 1 means Rejected, and
                                        // any later sequence lets AllowNextToken choose between
                                        // Accepted and Partially_Accepted.
                                        if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {

                                            String msg = "";
                                            // Accepted: stores the new balance, adds it to the
                                            // message and re-enables earlier failed tokens in the
                                            // run.
                                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {

                                                try {
                                                    AppController.InsertInstallerRechargeInfo(
                                                            tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Accepted,
                                                            statusMessage.toString(),
                                                            mLocalId,
                                                            multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                            newAccountBalance,
                                                            utrnRejectionDTO
                                                    );

                                                    // The balance line is added only when a balance is
                                                    // known. It consists of a line separator, the label,
                                                    // the display currency symbol and the formatted
                                                    // balance.
                                                    if (!Shared.isNullOrEmpty(newAccountBalance)) {
                                                        //construct the balance string
                                                        String displayCurrencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(
                                                                Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol :
                                                                        mConsumerInfoTable.getMeterCurrency());
                                                        statusMessage.append(Constants.LINE_SEPARATOR);
                                                        statusMessage.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                        statusMessage.append(displayCurrencySymbol);
                                                        statusMessage.append(" ");
                                                        statusMessage.append(Utils.getValueForDisplay(newAccountBalance));
                                                    }
                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = statusMessage.toString();
                                                    // Runs after the Accepted record is stored, so that
                                                    // earlier failed tokens in this run are re-enabled.
                                                    markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                                } catch (Exception e) {
                                                    Timber.e(e);
                                                }
                                                isSuccess = true;
                                            } else if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                // Sequence 1 with no Transaction_Successful status
                                                // is stored as Rejected with an empty balance.
                                                AppController.InsertInstallerRechargeInfo(
                                                        tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Rejected,
                                                        statusMessage.toString(),
                                                        mLocalId,
                                                        multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "",
                                                        utrnRejectionDTO
                                                );
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                msg = statusMessage.toString();
                                                BaseSessionActivity.gMessage = msg;
                                            } else {
                                                // For a later sequence, AllowNextToken on the send
                                                // status decides between Accepted, with gMessage set
                                                // to the Transaction_Successful name, and
                                                // Partially_Accepted with the sequence appended.
                                                if (Shared.AllowNextToken(
                                                        multipleTokenSendStatusDTO.SendTokenStatus
                                                )) {
                                                    AppController.InsertInstallerRechargeInfo(
                                                            tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Accepted,
                                                            statusMessage.toString(),
                                                            mLocalId,
                                                            multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                            newAccountBalance,
                                                            utrnRejectionDTO
                                                    );
                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    msg = TokenTransferBitMask.Transaction_Successful.toString();
                                                    BaseSessionActivity.gMessage = msg;
                                                    isSuccess = true;
                                                } else {
                                                    AppController.InsertInstallerRechargeInfo(
                                                            tokenInfoTable.getTransactionNumber(),
                                                            Enums.TokenTransactionStatus.Partially_Accepted,
                                                            statusMessage.toString(),
                                                            mLocalId,
                                                            multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "",
                                                            utrnRejectionDTO
                                                    );
                                                    // The sequence is appended after the record is
                                                    // written, so the stored message lacks it while
                                                    // gMessage includes it, e.g. "X [3]".
                                                    statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                    msg = statusMessage.toString();
                                                    BaseSessionActivity.gMessage = msg;

                                                }
                                            }
                                            // After a fully attempted send, acceptance statuses
                                            // are synced with the server.
                                            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(),
                                                    mConsumerInfoTable.getAppRegistrationId(),
                                                    BaseSessionActivity.getLoggedInUserInfo().phoneNo,
                                                    true);
                                        } else {

                                            String msg = "";
                                            // When not all tokens were attempted,
                                            // Transaction_Successful is not checked. Sequence 1 is
                                            // stored as Rejected, any other sequence as
                                            // Partially_Accepted, and isSuccess stays false.
                                            if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                AppController.InsertInstallerRechargeInfo(
                                                        tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Rejected,
                                                        statusMessage.toString(),
                                                        mLocalId,
                                                        multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "",
                                                        utrnRejectionDTO
                                                );
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                msg = statusMessage.toString();
                                            } else {
                                                // Here the sequence is appended before the record is
                                                // written, so it is stored as part of the message.
                                                statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                                AppController.InsertInstallerRechargeInfo(
                                                        tokenInfoTable.getTransactionNumber(),
                                                        Enums.TokenTransactionStatus.Partially_Accepted,
                                                        statusMessage.toString(),
                                                        mLocalId,
                                                        multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "",
                                                        utrnRejectionDTO
                                                );
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                msg = statusMessage.toString();
                                            }
                                            BaseSessionActivity.gMessage = msg;


                                        }
                                    } else {
                                        // With no status descriptions, the meter's error message
                                        // (or the generic comms error text) plus the sequence
                                        // becomes the message, and no record is written.
                                        if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                            statusMessage.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                            statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            String msg = statusMessage.toString();
                                            BaseSessionActivity.gMessage = msg;
                                        } else {
                                            statusMessage.append(getString(R.string.comms_error));
                                            statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            String msg = statusMessage.toString();
                                            BaseSessionActivity.gMessage = msg;
                                        }
                                    }
                                } else {
                                    // A missing transaction status code is handled like a missing
                                    // error message: comms error text plus the sequence, with no
                                    // record.
                                    statusMessage.append(getString(R.string.comms_error));
                                    statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    String msg = statusMessage.toString();
                                    BaseSessionActivity.gMessage = msg;
                                }
                                // Moves to the next token with this message and isSuccess. A true
                                // result means the run has ended, so the channel is closed.
                                boolean isSingleToken = sendAllPendingTokens(true, statusMessage.toString()
                                        , isSuccess);
                                //Call iff All Tokens Finished
                                if (isSingleToken) {
                                    bleCommunicationHelper.DisconnectBleConnection();
                                }
                            } else {
                                // Without SendTokenStatus the run stops. The prompt is shown on
                                // the UI thread, and the list is redrawn after it is closed.
                                statusMessage.append(getString(R.string.comms_error));
                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = statusMessage.toString();
                                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.dismissProgressMessage(getContext());

                                        Shared.displayErrorPrompt(getContext(), statusMessage.toString(), new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshRecyclerView(false, null, false);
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
            });

        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }


    }


    /**
     * Interceptor for BLE Scan Operation
     */
    private final IResponseCallback bleScanCallback
            = new IResponseCallback() {
        // Scan progress updates can carry a Cancel button; pressing it closes the progress and
        // force-stops the scan. Messages without progress appear as alerts, and empty messages are
        // ignored.
        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancelButtonRequired) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    String cancelButton = cancelButtonRequired ?
                            getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelButton,
                            false, null, new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null)
                                        bleInitializer.forceStopScan();
                                }
                            }, false);

                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        /**
         * Response Callback for BLE Scan Operation
         * Calls Common.GetBleConnection() for connection after scan operation
         * @param obj :BLEScanResponse object
         */
        @Override
        public void OnResponseReceived(Object obj) {
            try {
                // The scan result is expected to be a BLEScanResponse. A failed cast, or a missing
                // consumer or session, lands in the catch and shows a try-again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) obj;

                // Connects to the found device using the session's request id and the consumer's
                // BLE key and Bluetooth protocol. The connected helper arrives in
                // bleConnectionCallback.
                Common.GetBleConnection(
                        bleScanResponse.device,
                        getContext(),
                        mInstallerAppDto.appRequestId,
                        mConsumerInfoTable.getBleKey(),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        getActivity(),
                        bleConnectionCallback,
                        bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Callback for BLE Connection Operation
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {

        // Connection progress and alerts are shown the same way as the scan's, but without a
        // cancel action.
        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancelButtonRequired) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    Shared.showProgressMessage(getContext(), message, cancelButtonRequired);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object obj) {

            // A null connection result is ignored, which leaves the run paused.
            if (obj != null) {

                // Uses the same end test as sendAllPendingTokens: the last index closes the
                // channel after sending. With one token, counter 0 equals size - 1, so both flags
                // are true.
                boolean disconnectBleOnTransactionComplete = (pendingTokenListCounter == pendingTokenList.size() - 1);
                boolean useSameConnection = (pendingTokenListCounter == 0);

                submitToken((CommunicationHelper) obj, InstallerReissueVendListFragment.this.tokenInfoTable.getTokenString(),
                        disconnectBleOnTransactionComplete, useSameConnection);


            }

        }
    };


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri forwarded by onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
