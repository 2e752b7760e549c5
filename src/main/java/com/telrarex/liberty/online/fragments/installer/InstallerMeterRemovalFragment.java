/*
 * Runs the installer screen for removing one meter. It shows the stored removal job, sends the
 * decommission token to the meter, reads back the settlement token the meter generates, and
 * submits that token to the server. onCreate loads the removal job and consumer record from the
 * job_id and local_id arguments, onCreateView binds the views, and setupUI draws every status from
 * mMeterRemovalTable. Each meter or server step updates that record, saves it, reloads it by job
 * id and shows an alert with okCallback so setupUI can redraw. When the screen is opened from
 * another app, results are also copied into static fields of BaseSessionActivity for that caller.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.telrarex.liberty.online.activity.BaseSessionActivity.gDecommissionToken;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.gDecommissionTokenSendToMeterStatus;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.gMessage;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.gSettlementToken;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.gSettlementTokenSyncStatus;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.getLoggedInUserInfo;
import static com.telrarex.liberty.online.common.Shared.isNullOrEmpty;
import static com.telrarex.liberty.online.common.Shared.showToastMsg;
import static com.telrarex.liberty.online.utils.Utils.getDisplayToken;

/**
 * The host activity must implement OnFragmentInteractionListener. The job_id and local_id
 * arguments select the data; with neither set, no record is loaded and setupUI leaves every view
 * as inflated.
 */
public class InstallerMeterRemovalFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; every use is null-checked, so nothing reaches a
     * detached host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Key of the removal job; used at load time and again to reload the row after every save.
     * Stays 0 when the argument is absent, and then no job is loaded.
     */
    private long mJobId;
    /**
     * Key of the consumer record; it also selects the communication type and the meter readings,
     * and the consumer row deleted after a successful settlement.
     */
    private long mLocalId;
    /**
     * Supplies appRegistrationId and appRequestId for requests and connections, and appUserType
     * when IHD data is saved.
     */
    private AppUserDTO mAppUserDto;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Single source for everything setupUI shows. After each save it is replaced by a fresh read,
     * so it always mirrors the stored row rather than the edited copy.
     */
    private InstallerMeterRemovalTable mMeterRemovalTable;
    /**
     * Gives the BLE key and Bluetooth protocol needed to open a meter session, plus the ids under
     * which read meter data is saved.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private TextView tvServicePointNo, tvOldMeterNo, tvMeterState, tvLastModifiedOn;
    private TextView tvDecommissionToken, tvDecommissionTokenSendToMeterStatus, tvSettlementTokenSyncStatus;
    private Button btnSendDecommissionToken,btnReadSettlementToken,btnProcessSettlementToken;
    private ImageView ivDecomTokenSendStatus, ivSettlementTokenStatus, ivCopyDecomToken,ivCopySettlementToken;
    /**
     * Shows the display form of a stored settlement token, or holds a token the user types by hand
     * when no token is stored.
     */
    private SumoEditText tvSettlementToken;
    private RelativeLayout cvSettlement;
    /**
     * Chooses how each meter action runs: Bluetooth only shows a manual instruction, BLE starts a
     * scan and session, and Unknown shows an alert.
     */
    private Enums.CommunicationType mCommunicationTye;
    /**
     * Holds the most recent scanner. Both scan callbacks share it, so their cancel actions stop
     * whichever scan was started last.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Default colour for enabled buttons. setupUI replaces it with the Gas or Electricity colour
     * of the job.
     */
    private int themeColor = Color.parseColor("#4B8EAB");
    /**
     * Painted on buttons whose step is finished or not yet possible, together with
     * setEnabled(false).
     */
    private final int disabledColor = Color.parseColor("#cfd1d6");
    public InstallerMeterRemovalFragment() {}


    /**
     * Sets no arguments. The caller has to add job_id and local_id before the fragment is created,
     * or the screen stays empty.
     */
    public static InstallerMeterRemovalFragment newInstance() {
        return new InstallerMeterRemovalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0 and every record stays null.
        if (getArguments() != null) {
            mJobId = getArguments().getLong("job_id");
            mLocalId = getArguments().getLong("local_id");
            // Only a positive id is looked up; otherwise mMeterRemovalTable stays null and setupUI
            // returns without touching the views.
            if(mJobId>0)
            {
                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
            }
            // A non-positive local id leaves mConsumerInfoTable and mCommunicationTye null. The
            // BLE and settlement paths read them later.
            if(mLocalId>0){
                mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(),mLocalId);
                mCommunicationTye = AppController.GetInstallerCommunicationType(mLocalId);
            }
        }
        // Read on every creation, so the session always reflects the currently logged-in user.
        // mInstallerAppDto later supplies the supplier date format.
        mAppUserDto = getLoggedInUserInfo();
        mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_meter_removal, container, false);
        // onAttach runs before onCreateView, so the listener is normally set here and the host can
        // show the decommission-token title.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_decom_token));
        }
        tvServicePointNo = view.findViewById(R.id.text_service_point_no);
        tvOldMeterNo = view.findViewById(R.id.text_old_meter_no);
        tvMeterState = view.findViewById(R.id.text_meter_state);
        tvLastModifiedOn = view.findViewById(R.id.text_last_modified);
        tvDecommissionToken = view.findViewById(R.id.text_decom_token);
        tvDecommissionTokenSendToMeterStatus = view.findViewById(R.id.text_decom_status);
        btnSendDecommissionToken = view.findViewById(R.id.btn_send_decom_token);
        ivDecomTokenSendStatus = view.findViewById(R.id.iv_decom_token_status);
        ivCopyDecomToken = view.findViewById(R.id.iv_decom_copy);
        cvSettlement = view.findViewById(R.id.card_view_settlement);
        tvSettlementToken = view.findViewById(R.id.text_settlement_token);
        tvSettlementTokenSyncStatus = view.findViewById(R.id.text_settlement_status);
        btnReadSettlementToken = view.findViewById(R.id.btn_read_settlement);
        btnProcessSettlementToken = view.findViewById(R.id.btn_process_settlement);
        ivSettlementTokenStatus = view.findViewById(R.id.iv_settlement_token_status);
        ivCopySettlementToken = view.findViewById(R.id.iv_settlement_copy);
        // Must run after every findViewById above, because setupUI writes to the text views and
        // layouts without null checks.
        setupUI();
        return view;

    }



    /**
     * Passes any string to the host through the same title callback used in onCreateView.
     */
    public void onButtonPressed(String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast during attach when the host does not implement the listener, instead of
        // failing later.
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
        mListener = null;
    }

    /**
     * Implemented by the hosting activity, which receives the title this screen wants displayed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String title);
    }
    /**
     * Passed to alerts shown after a saved change, so that setupUI redraws from the freshly
     * reloaded mMeterRemovalTable.
     */
    private final Runnable okCallback = new Runnable() {
        @Override
        public void run() {
            setupUI();
        }
    };
    /**
     * Redraws the whole screen from mMeterRemovalTable and can run any number of times. Each call
     * resets button states and colours and replaces the click listeners set by earlier calls. It
     * does nothing while the record is null.
     */
    private void setupUI() {
        if(mMeterRemovalTable != null){

            // Any failure in this block, such as a supply-type name with no SupplyType constant or
            // a missing context, is swallowed. themeColor then keeps its previous value and the
            // method carries on.
            try {
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType());

                // A supply type other than Gas or Electricity leaves themeColor unchanged.
                switch (supplyType) {
                    case Gas:
                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g);
                        break;
                    case Electricity:

                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e);

                        break;
                }

                if(btnSendDecommissionToken != null) {
                    btnSendDecommissionToken.setBackgroundColor(themeColor);
                }
                if(btnReadSettlementToken != null) {
                    btnReadSettlementToken.setBackgroundColor(themeColor);
                }
                if(btnProcessSettlementToken != null) {
                    btnProcessSettlementToken.setBackgroundColor(themeColor);
                }
            }
            catch (Exception ex)
            {

            }

            tvServicePointNo.setText(mMeterRemovalTable.getServicePointNo());
            tvOldMeterNo.setText(mMeterRemovalTable.getMeterNo());
            tvMeterState.setText(ApiEnums.MeterRemovalState.valueOf(mMeterRemovalTable.getMeterRemovalState()).toString());
            // Converts the server timestamp using the fixed pattern and the supplier's date-time
            // format taken from the installer session.
            tvLastModifiedOn.setText(DateUtil.formatDateStringIntoSpecificFormat(mMeterRemovalTable.getLastModifiedServerDate(),"dd MMM yyyy hh:mm:ss a",mInstallerAppDto.supplierDateTimeFormat));

            // The decommission UTRN controls most of the screen. Only when it is present are the
            // settlement card, the copy icon and the send-status logic shown; null and empty are
            // handled the same way.
            if(mMeterRemovalTable.getDecommissionUTRN() != null && !mMeterRemovalTable.getDecommissionUTRN().isEmpty()){
                cvSettlement.setVisibility(View.VISIBLE);
                // Shows the formatted display token, while the copy icon and the meter send use
                // the raw UTRN stored in the record.
                tvDecommissionToken.setText(getDisplayToken(mMeterRemovalTable.getDecommissionUTRN()));
                ivCopyDecomToken.setVisibility(View.VISIBLE);
                // For an external caller, the raw token is published on every redraw, so the
                // static value tracks the latest loaded record.
                if(BaseSessionActivity.isCalledFromAnotherApp){
                    gDecommissionToken = mMeterRemovalTable.getDecommissionUTRN();
                }
                ivCopyDecomToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            // Copies the raw UTRN, not the formatted text. A detached fragment or
                            // a missing clipboard service throws here, and the catch only logs it.
                            ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("vend", mMeterRemovalTable.getDecommissionUTRN());
                            Objects.requireNonNull(clipboard).setPrimaryClip(clip);

                            showToastMsg(getContext(), "Copied");
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                // The stored integer goes through the enum's valueOf lookup. Its text is shown
                // directly as the send status.
                Enums.TokenTransactionStatus transactionStatus = Enums.TokenTransactionStatus.valueOf(mMeterRemovalTable.getTransactionStatus());
                tvDecommissionTokenSendToMeterStatus.setText(transactionStatus.toString());
                // An accepted token locks the send button, so the same token cannot be sent again
                // from this screen.
                if(transactionStatus == Enums.TokenTransactionStatus.Accepted){
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue();
                    }
                    // The settlement status icon becomes visible only once the decommission token
                    // has been accepted.
                    ivSettlementTokenStatus.setVisibility(View.VISIBLE);
                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_accepted);
                    if(btnSendDecommissionToken != null) {

                        btnSendDecommissionToken.setEnabled(false);
                        btnSendDecommissionToken.setBackgroundColor(disabledColor);
                    }
                }
                else{
                    // For an external caller, Pending is reported as Unknown and Rejected as
                    // Rejected. Any other non-accepted status leaves the static value as it was.
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        if(transactionStatus == Enums.TokenTransactionStatus.Pending){
                            gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown.getValue();
                        }
                        else if(transactionStatus == Enums.TokenTransactionStatus.Rejected){
                            gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected.getValue();
                        }
                    }

                    // Every non-accepted status, including Rejected, shows the pending icon and
                    // keeps the send button enabled, so the user can try again.
                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_pending);
                    if(btnSendDecommissionToken != null) {

                        btnSendDecommissionToken.setEnabled(true);
                        btnSendDecommissionToken.setBackgroundColor(themeColor);
                    }
                }
            }
            else{
                // With no decommission token there is nothing to send, so the button is disabled
                // and the settlement section is hidden.
                if(btnSendDecommissionToken != null) {
                    btnSendDecommissionToken.setEnabled(false);
                    btnSendDecommissionToken.setBackgroundColor(disabledColor);
                }
                cvSettlement.setVisibility(View.GONE);
                ivCopyDecomToken.setVisibility(View.GONE);
            }

            // The settlement part is drawn only for users whose menu includes
            // MeterRemovalSettlement. The membership list is read again from the logged-in user on
            // each redraw.
            if(getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.MeterRemovalSettlement))
            {
                // A stored settlement UTRN means it was already read from the meter. From here the
                // only question is whether it has been synced to the server.
                if(mMeterRemovalTable.getSettlementUTRN() != null && !mMeterRemovalTable.getSettlementUTRN().isEmpty()){
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        gSettlementToken = mMeterRemovalTable.getSettlementUTRN();
                    }
                    if(btnProcessSettlementToken != null) {
                        btnProcessSettlementToken.setVisibility(View.VISIBLE);
                    }

                    // Filling the field with the display token also satisfies the empty-text check
                    // in processSettlementToken.
                    tvSettlementToken.setText(getDisplayToken(mMeterRemovalTable.getSettlementUTRN()));
                    ivCopySettlementToken.setVisibility(View.VISIBLE);

                    ivCopySettlementToken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{

                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("vend", mMeterRemovalTable.getSettlementUTRN());
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);

                                showToastMsg(getContext(), "Copied");
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // The sync status both labels the token and decides whether the Read and
                    // Process buttons stay usable.
                    Enums.SyncStatus syncStatus = Enums.SyncStatus.valueOf(mMeterRemovalTable.getSettlementTokenSyncStatus());
                    tvSettlementTokenSyncStatus.setText(syncStatus.toString());


                    // Once synced, the settlement is complete: Read and Process are both locked
                    // with the disabled colour.
                    if(syncStatus ==Enums.SyncStatus.Sync ){
                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_accepted);
                        if(btnReadSettlementToken != null) {

                            btnReadSettlementToken.setEnabled(false);
                            btnReadSettlementToken.setBackgroundColor(disabledColor);
                        }
                        if(btnProcessSettlementToken != null) {

                            btnProcessSettlementToken.setEnabled(false);
                            btnProcessSettlementToken.setBackgroundColor(disabledColor);
                        }
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();
                        }
                    }
                    else{
                        // Any status other than Sync keeps both buttons enabled, so the user can
                        // read again or resubmit.
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
                        }
                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_pending);
                        if(btnReadSettlementToken != null) {

                            btnReadSettlementToken.setEnabled(true);
                            btnReadSettlementToken.setBackgroundColor(themeColor);
                        }
                        if(btnProcessSettlementToken != null) {

                            btnProcessSettlementToken.setEnabled(true);
                            btnProcessSettlementToken.setBackgroundColor(themeColor);
                        }
                    }

                }
                else {
                    // Without a settlement token, only the Read button is made visible. The
                    // Process button's visibility is not changed on this path.
                    if(btnReadSettlementToken != null) {
                        btnReadSettlementToken.setVisibility(View.VISIBLE);
                    }
                    ivCopySettlementToken.setVisibility(View.GONE);

                }
            }
            else{
                // This runs after the card may have been shown above, so for users without the
                // settlement menu item the card ends up hidden in every case.
                cvSettlement.setVisibility(View.GONE);
            }
            // Listeners are attached on every redraw, whatever the enabled state. A disabled
            // button does not deliver clicks.
            if(btnSendDecommissionToken != null) {

                btnSendDecommissionToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendDecommissionTokenToMeter();
                    }
                });
            }
            if(btnReadSettlementToken != null) {

                btnReadSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        readSettlementTokenFromMeter();
                    }
                });
            }
            if(btnProcessSettlementToken != null) {
                btnProcessSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processSettlementToken();
                    }
                });
            }
        }
    }
    /**
     * Starts delivery of the decommission token. Only the BLE branch talks to the meter; it
     * continues in bleScanCallback and then submitDecommissionTokenToMeter.
     */
    private void sendDecommissionTokenToMeter() {
        switch (mCommunicationTye) {

            // Over classic Bluetooth the token is not sent from here; the user only sees an
            // instruction to enter it manually.
            case Bluetooth:
                Shared.showAlertDialog(getActivity(), getString(R.string.manual_enter_decom));
                break;
            case BLE:
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // The progress message is shown before the scan starts. The scan looks for the
                // job's meter number and reports back through bleScanCallback.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterRemovalTable.getMeterNo(), getContext(),this, bleScanCallback, ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;

        }
    }
    /**
     * Starts reading the settlement token. BLE continues through bleScanCallback2 into
     * getSettlementTokenFromMeter; Bluetooth prepares for manual entry.
     */
    private void readSettlementTokenFromMeter() {
        switch (mCommunicationTye) {

            case Bluetooth:
                // Over Bluetooth the token cannot be read here, so Process is enabled right away
                // and the user types the token into the field.
                btnProcessSettlementToken.setEnabled(true);
                btnProcessSettlementToken.setBackgroundColor(themeColor);
                btnProcessSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processSettlementToken();
                    }
                });
                Shared.showAlertDialog(getActivity(), getString(R.string.manual_read_settlement));
                break;
            case BLE:
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // Same scan as the send path, but bleScanCallback2 ends in a meter read instead of
                // a token send.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterRemovalTable.getMeterNo(), getContext(),this, bleScanCallback2, ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;

        }
    }
    /**
     * Builds the settlement request from the record and hands it to AppController. The reply
     * arrives in processSettlementCallback.
     */
    private void processSettlementToken() {

        AppMeterSettlementRequest appMeterSettlementRequest = new AppMeterSettlementRequest();
        appMeterSettlementRequest.setAppRegistrationID(mAppUserDto.getDefaultInstallerSession().appRegistrationId);
        appMeterSettlementRequest.JobID = mMeterRemovalTable.getJobId();
        appMeterSettlementRequest.MeterNo = mMeterRemovalTable.getMeterNo();
        appMeterSettlementRequest.ServicePointNo = mMeterRemovalTable.getServicePointNo();
        // A stored UTRN takes priority over the field. For example, after a Bluetooth manual entry
        // no UTRN is stored, so the typed text is sent; after a BLE read the raw stored token is
        // sent, not its display form.
        appMeterSettlementRequest.SettlementUtrnCode =!isNullOrEmpty(mMeterRemovalTable.getSettlementUTRN()) ? mMeterRemovalTable.getSettlementUTRN() : Objects.requireNonNull(tvSettlementToken.getText()).toString();
        appMeterSettlementRequest.SupplyType = ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType());
        appMeterSettlementRequest.TCN = mMeterRemovalTable.getTCN();
        boolean isValid = true;
        // Always submitted as a normal, non-forced settlement with fixed remarks.
        appMeterSettlementRequest.IsForceSettlement = false;
        appMeterSettlementRequest.Remarks = "Settlement token submitted from installer app.";
        // Validation checks the field text, not the chosen token. An empty field blocks submission
        // even when a token is stored, and shows an error on the field.
        if(isNullOrEmpty(tvSettlementToken.getText().toString()))
        {
            isValid = false;
            tvSettlementToken.setError(getString(R.string.error_enter_settlement_token));
        }
        if(isValid) {
            // Runs only after validation passes. Any server answer, success or otherwise, is
            // handled in processSettlementCallback.
            AppController.ProcessMeterRemovalSettlementToken(getActivity(), appMeterSettlementRequest, processSettlementCallback);
        }


    }
    /**
     * Handles the scan started by sendDecommissionTokenToMeter. When a device is found it opens a
     * session, and the session callback sends the decommission token.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancellable) {
            if (!isNullOrEmpty(message)) {
                if (showProgress) {
                    // A null caption leaves the progress dialog without a cancel button when the
                    // step cannot be cancelled.
                    final String cancelCaption = cancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling dismisses the progress and stops the scan held in
                            // bleInitializer.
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
                // The cast, a null consumer record or an unknown protocol name all end in the
                // catch below, which shows a try-again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Opens a meter session with the consumer's BLE key and protocol, and the found
                // device's isIHD flag. The helper comes back through the inner callback.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mAppUserDto.getDefaultInstallerSession().appRequestId, mConsumerInfoTable.getBleKey(), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), 0, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean cancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        final String cancelCaption = cancellable ? getString(R.string.cancel) : null;
                                        Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
                                            @Override
                                            public void run() {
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

                                // A null response means no session was made, and the send step is
                                // skipped without any message.
                                if (response != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper) response;
                                    // Sends the raw decommission UTRN stored in the record.
                                    submitDecommissionTokenToMeter(communicationHelper,mMeterRemovalTable.getDecommissionUTRN());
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
     * Handles the scan started by readSettlementTokenFromMeter. It works like bleScanCallback,
     * except that the session leads to a meter read.
     */
    private final IResponseCallback bleScanCallback2 = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancellable) {
            if (!isNullOrEmpty(message)) {
                if (showProgress) {
                    final String cancelCaption = cancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
                        @Override
                        public void run() {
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
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mAppUserDto.getDefaultInstallerSession().appRequestId, mConsumerInfoTable.getBleKey(), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), 0, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean cancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        // Unlike bleScanCallback, session progress here uses the
                                        // simpler overload, with no cancel action that stops the
                                        // scan.
                                        Shared.showProgressMessage(getContext(), message, cancellable);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {

                                if (response != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper) response;
                                    // The helper is used at once for the settlement-token read. A
                                    // null response skips the read without any message.
                                    getSettlementTokenFromMeter(communicationHelper);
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
     * Sends one token through the session and turns the meter's bitmask reply into a transaction
     * status. The job is saved and reloaded before the result alert redraws the screen.
     */
    private void submitDecommissionTokenToMeter(CommunicationHelper communicationHelper,String tokenToSend) {
        communicationHelper.SendToken(tokenToSend, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                // Each protocol log line also replaces the progress message, so the user sees the
                // steps as they happen.
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(),errorCode, message);
                // Communication errors change no stored data; they only show a message built from
                // the error code.
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {

                        // A result of another type throws ClassCastException, which the catch
                        // below only logs.
                        MultipleTokenSendStatusDTO sendTokenStatus = (MultipleTokenSendStatusDTO) result;
                        if (sendTokenStatus.SendTokenStatus != null) {


                            StringBuilder responseBuilder = new StringBuilder();

                            if (sendTokenStatus.SendTokenStatus != null) {
                                if (sendTokenStatus.SendTokenStatus.StatusDescriptionList != null && sendTokenStatus.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    // Bitmask names are joined with no separator. For example, a
                                    // list holding Transaction_Successful alone gives the message
                                    // "Transaction_Successful".
                                    for (TokenTransferBitMask b: sendTokenStatus.SendTokenStatus.StatusDescriptionList) {
                                        responseBuilder.append(b.toString());
                                    }
                                    // A duplicate transaction means the meter already holds the token, so it counts as accepted.
                                    if (sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful) || sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) || sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering)) {
                                        // Saved first and then read back by job id, so that
                                        // setupUI later shows the stored state and locks the send
                                        // button.
                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());
                                        AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                        mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
                                    } else {
                                        // Any non-empty list without a success or duplicate flag
                                        // is stored as Rejected. setupUI then keeps the send
                                        // button enabled for another try.
                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());
                                        AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                        mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
                                    }

                                }
                            } else {
                                responseBuilder.append(getString(R.string.comms_error));
                            }


                            if(BaseSessionActivity.isCalledFromAnotherApp){
                                gMessage = responseBuilder.toString();
                            }
                            // A null or empty status list leaves the record unchanged and shows an
                            // empty message. okCallback still redraws the screen.
                            Shared.showAlertDialog(getContext(), responseBuilder.toString(),okCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Reads the meter-generated UTRN over the session and saves the result as IHD data. It then
     * takes the settlement token from the stored meter readings and copies it into the removal
     * job.
     */
    private void getSettlementTokenFromMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.MeterGeneratedUTRN, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    IHDMasterMeterData scanStatus = (IHDMasterMeterData) result;
                    // The raw read is saved first. The token is then taken from the readings table
                    // rather than from the result object, so it has to be written there by this
                    // save.
                    Shared.saveIHDData(scanStatus, mConsumerInfoTable.getAppRegistrationId(), mAppUserDto.appUserType,mConsumerInfoTable.getLocalId(),mConsumerInfoTable.getMeterNo());
                    try {



                        // Only the first entry returned for this local id is checked for a token.
                        List<InstallerMeterReadingTable> installerMeterReadings = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(),mLocalId);

                        if(installerMeterReadings != null && installerMeterReadings.size() > 0){
                            InstallerMeterReadingTable mInstallerMeterReadings = installerMeterReadings.get(0);
                            // A reading with no settlement token means the meter has not produced
                            // one yet. The job is left untouched and the user is asked to retry.
                            if(mInstallerMeterReadings.getSettlementToken() != null && !mInstallerMeterReadings.getSettlementToken().isEmpty()){
                                mMeterRemovalTable.setSettlementUTRN(mInstallerMeterReadings.getSettlementToken());
                                // The reading's date becomes the job's read time, so both token
                                // and time come from the same reading.
                                mMeterRemovalTable.setReadDateTime(mInstallerMeterReadings.getReadingDate());

                                // Saved and reloaded before the alert, so that okCallback redraws
                                // with the new token and enables Process.
                                AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
                                if(BaseSessionActivity.isCalledFromAnotherApp){
                                    gMessage = "Settlement token read successfully";
                                }
                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_read_success),okCallback);
                            }
                            else{
                                if(BaseSessionActivity.isCalledFromAnotherApp){
                                    gMessage = "Settlement token not generated. Please try again in sometime";
                                }
                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                            }
                        }
                        else{
                            if(BaseSessionActivity.isCalledFromAnotherApp){
                                gMessage = "Settlement token not generated. Please try again in sometime";
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Handles the server return code for a submitted settlement. Only Success changes local data.
     * Every other code, including one that maps to no ReturnCodes value, shows its description.
     * An exception is logged and shown as a generic retry alert. The job may already be saved by then.
     */
    private final IAnonymousCallback<Void, Integer> processSettlementCallback = new IAnonymousCallback<Void, Integer>() {
        // Always returns null. All handling happens as side effects on the job, the consumer
        // record and the alerts.
        @Override
        public Void execute(Integer result) {
            try{
                // The integer goes through the enum's own valueOf lookup. A null result falls to
                // the else branch, which still shows the code's description.
                ApiEnums.ReturnCodes statusCode = ApiEnums.ReturnCodes.valueOf(result);
                if (statusCode != null) {
                    if (statusCode == ApiEnums.ReturnCodes.Success) {
                        // On success the job moves to SettlementComplete and is marked synced, so
                        // the redraw locks the Read and Process buttons.
                        mMeterRemovalTable.setMeterRemovalState(ApiEnums.MeterRemovalState.SettlementComplete.getValue());
                        mMeterRemovalTable.setSettlementTokenSyncStatus(Enums.SyncStatus.Sync.getValue());
                        AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                        mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);

                        // The consumer record for this local id is deleted only after the job has
                        // been saved, while the removal job itself stays stored.
                        AppController.DeleteInstallerConsumerInfo(AppController.GetActiveAppRegistrationID(), mLocalId);

                        // The alert is shown before gMessage is set for an external caller. Both
                        // use the same success outcome.
                        Shared.showAlertDialog(getContext(), getString(R.string.settlement_complete), okCallback);
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            gMessage = "Settlement token processed successfully";
                        }
                        return null;
                    }

                    // An expired account is first flagged for this registration. It then falls
                    // through to the same description alert as other non-success codes.
                    if (statusCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                        AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                    }

                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        gMessage = Shared.getDescriptionByXStatusCode(getContext(), result);
                    }
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result));
                }
                else {
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        gMessage = Shared.getDescriptionByXStatusCode(getContext(), result);
                    }
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result));
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                // The fragment may be detached by the time the server answers; in that case no
                // alert is shown.
                Context context = getContext();
                if (context != null) {
                    Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
                }
            }
            return null;
        }
    };
}
