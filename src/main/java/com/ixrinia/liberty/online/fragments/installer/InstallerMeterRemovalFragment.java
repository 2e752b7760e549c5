/*
 * Drives one meter-removal job: it loads the job and its consumer record from local storage by the
 * ids in the fragment arguments and shows the job's tokens and states. It lets the installer send
 * the stored decommission token to the meter, read a settlement token back from the meter, and
 * submit that token to the server. onCreate loads the records, onCreateView binds the views and
 * calls setupUI, and the three buttons start the send, read and submit flows. The BLE flows scan
 * with a BLEInitializer, open a CommunicationHelper from the scan result, then send or read. Each
 * result is written through AppController, the job is reloaded into mMeterRemovalTable, and an
 * alert is shown whose OK redraws the screen. When the screen was opened by another app, result
 * texts and statuses are also copied into static fields on BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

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

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws before any of
 * the flows can start.
 */
public class InstallerMeterRemovalFragment extends Fragment {

    /* Local variables */
    private AppUserDTO mAppUserDto;
    /**
     * Default installer session of the logged-in user; setupUI uses its supplier date-time format
     * for the last-modified date.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Set in onAttach from the host context and cleared in onDetach, so title callbacks after
     * detach are skipped.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Both ids come from the "job_id" and "local_id" arguments and are loaded only when positive.
     * The job id reloads the job after every save. The local id keys the consumer info, the
     * communication type and the installer meter readings.
     */
    private long mJobId, mLocalId;
    /**
     * Source of the encrypted BLE key and the Bluetooth protocol name used to open the meter
     * connection; it stays null unless local_id is positive.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * In-memory copy of the job row. Each flow saves it and then replaces it with a fresh read by
     * job id, so the screen and later flows see what was stored. setupUI draws nothing while it is
     * null.
     */
    private InstallerMeterRemovalTable mMeterRemovalTable;
    /**
     * Chooses the Bluetooth, BLE or Unknown branch in the send and read flows; set in onCreate
     * only when local_id is positive.
     */
    private Enums.CommunicationType mCommunicationTye;

    /* variables for BLE communication */
    private BLEInitializer bleInitializer = null;

    /* Declarations for UI components */
    private TextView tvServicePointNo;
    /**
     * The text views below show values from mMeterRemovalTable and are filled only by setupUI.
     */
    private TextView tvOldMeterNo;
    private TextView tvMeterState;
    private TextView tvLastModifiedOn;
    private TextView tvDecommissionToken;
    /**
     * Shows the decommission token's transaction status name (for example Accepted, Pending or
     * Rejected).
     */
    private TextView tvDecommissionTokenSendToMeterStatus;
    private ImageView ivDecomTokenSendStatus;
    private ImageView ivCopyDecomToken;
    /**
     * The three buttons are null-checked before use, and their enabled state and colour are set
     * together in setupUI.
     */
    private Button btnSendDecommissionToken;
    private Button btnReadSettlementToken, btnProcessSettlementToken;

    /**
     * Settlement card, shown only when a decommission token exists and the user's menu includes
     * MeterRemovalSettlement.
     */
    private RelativeLayout cvSettlement;
    /**
     * Editable token field: it shows the formatted stored settlement token, serves as a typed
     * fallback in processSettlementToken, and must be non-empty before a submission is sent.
     */
    private SumoEditText tvSettlementToken;
    private TextView tvSettlementTokenSyncStatus;
    private ImageView ivSettlementTokenStatus;
    private ImageView ivCopySettlementToken;

    /**
     * Default button colour; setupUI overwrites it with the electricity or gas colour, and other
     * supply types keep the current value.
     */
    private int themeColor = Color.parseColor("#4B8EAB");
    /**
     * Paired with setEnabled(false) so disabled buttons also look greyed out.
     */
    private final int disabledColor = Color.parseColor("#cfd1d6");

    /**
     * The framework recreates fragments through this no-argument constructor, so all job state has
     * to come from the arguments bundle read in onCreate.
     */
    public InstallerMeterRemovalFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments; the caller has to supply "job_id" and "local_id" before onCreate, or
     * nothing is loaded and setupUI draws nothing.
     */
    public static InstallerMeterRemovalFragment newInstance() {
        return new InstallerMeterRemovalFragment();
    }

    /**
     * Scan callback for the decommission send. It turns a BLE scan result into a
     * CommunicationHelper and then sends the job's decommission UTRN through
     * submitDecommissionTokenToMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // Used to decrypt the stored BLE key before the connection is opened.
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancelable) {
            // Empty notifications are dropped so no blank dialog is shown.
            if (Shared.isNullOrEmpty(message)) return;

            // A progress notice gets a Cancel button only when cancelable. Pressing it dismisses
            // the dialog and force-stops the current scan. Non-progress notices are shown as
            // alerts.
            if (showProgress) {
                String btnText = null;
                if (cancelable) btnText = getString(R.string.cancel);
                Shared.showProgressMessage(getContext(), message, null, btnText, false, null, new Runnable() {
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

        @Override
        public void OnResponseReceived(Object result) {

            try {
                // A result of another type, or a failure inside GetCommunicationHelper setup,
                // falls to the catch and shows the try-again alert.
                BLEScanResponse callbackResult = (BLEScanResponse) result;

                // Arguments: the found device, context, the session's app request id, the
                // decrypted BLE key, the protocol looked up by the stored name (valueOf throws for
                // an unknown name), 0L, the activity, the connection callback and whether the
                // device is an IHD.
                Common.GetCommunicationHelper(
                        callbackResult.device,
                        getContext(),
                        mAppUserDto.getDefaultInstallerSession().appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        0L,
                        getActivity(),
                        new IResponseCallback() {

                            // Connection-stage notices behave like the scan-stage ones, including
                            // the Cancel button that stops the scan.
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean cancelable) {
                                if (Shared.isNullOrEmpty(message)) return;

                                if (showProgress) {
                                    String btnText = null;
                                    if (cancelable) btnText = getString(R.string.cancel);
                                    Shared.showProgressMessage(getContext(), message, null, btnText, false, null, new Runnable() {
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

                            @Override
                            public void OnResponseReceived(Object userResult) {
                                // A null helper means no connection, and nothing further happens.
                                // Otherwise the current job's decommission UTRN is sent.
                                if (userResult != null) {
                                    submitDecommissionTokenToMeter((CommunicationHelper) userResult, mMeterRemovalTable.getDecommissionUTRN());
                                }
                            }
                        },
                        callbackResult.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Scan callback for reading the settlement token. It opens the connection the same way as
     * bleScanCallback but hands the helper to getSettlementTokenFromMeter.
     */
    private final IResponseCallback bleScanCallback2 = new IResponseCallback() {
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean showProgress, boolean cancelable) {
            if (Shared.isNullOrEmpty(message)) return;

            if (showProgress) {
                String btnText = null;
                if (cancelable) btnText = getString(R.string.cancel);
                // Scan-stage Cancel dismisses the dialog and force-stops the scan.
                Shared.showProgressMessage(getContext(), message, null, btnText, false, null, new Runnable() {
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

        @Override
        public void OnResponseReceived(Object result) {

            try {
                BLEScanResponse callbackResult = (BLEScanResponse) result;

                Common.GetCommunicationHelper(
                        callbackResult.device,
                        getContext(),
                        mAppUserDto.getDefaultInstallerSession().appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        0L,
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean cancelable) {
                                if (Shared.isNullOrEmpty(message)) return;

                                if (showProgress) {
                                    // Unlike bleScanCallback, connection-stage progress uses the
                                    // plain cancelable overload, with no scan-stopping runnable
                                    // attached here.
                                    Shared.showProgressMessage(getContext(), message, cancelable);
                                } else {
                                    Shared.showAlertDialog(getContext(), message);
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object userResult) {

                                if (userResult != null) {
                                    // Only a non-null helper starts the meter read.
                                    getSettlementTokenFromMeter((CommunicationHelper) userResult);
                                }
                            }
                        },
                        callbackResult.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Handles the server's return code for a settlement submission. A null code or a failure in
     * here shows the try-again alert.
     */
    private final IAnonymousCallback<Void, Integer> processSettlementCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(Integer statusCode) {
            try {

                // The integer is mapped to a return code. A null mapping goes to the else branch
                // below, which shows the description text for the raw code.
                ApiEnums.ReturnCodes returnCodes = ApiEnums.ReturnCodes.valueOf(statusCode.intValue());
                if (returnCodes != null) {
                    if (returnCodes == ApiEnums.ReturnCodes.Success) {

                        // Success marks the job SettlementComplete and its settlement token as
                        // synced, saves it, and reloads it so the redraw shows the stored state.
                        mMeterRemovalTable.setMeterRemovalState(ApiEnums.MeterRemovalState.SettlementComplete.getValue());
                        mMeterRemovalTable.setSettlementTokenSyncStatus(Enums.SyncStatus.Sync.getValue());
                        AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                        mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId); //Refresh job

                        // Delete the consumer info of this job
                        AppController.DeleteInstallerConsumerInfo(
                                AppController.GetActiveAppRegistrationID(),
                                mLocalId);

                        // OK reruns setupUI; with the sync status now Sync, both settlement
                        // buttons are drawn disabled.
                        Shared.showAlertDialog(getContext(), getString(R.string.settlement_complete), okCallback);
                        // For a caller app, gMessage carries the outcome text back in place of the
                        // on-screen alert.
                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gMessage = "Settlement token processed successfully";
                    } else {
                        // An expired-account code also flags the installer account as expired in
                        // local storage before the error text is shown.
                        if (returnCodes == ApiEnums.ReturnCodes.Authentication_User_AC_Expired)
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);

                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), statusCode);

                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), statusCode.intValue()));
                    }
                } else {
                    // Codes with no matching return code still get a description and, for a caller
                    // app, the same text in gMessage.
                    if (BaseSessionActivity.isCalledFromAnotherApp)
                        BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), statusCode);

                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), statusCode.intValue()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
            return null;
        }
    };

    /**
     * Shared OK action for the result alerts: it redraws the screen from the reloaded
     * mMeterRemovalTable.
     */
    private final Runnable okCallback = new Runnable() {
        @Override
        public void run() {
            setupUI();
        }
    };

    /**
     * Reads every DLMS object from the meter and saves the IHD data. It then takes the settlement
     * token from the first installer meter reading stored for this local id and copies it, with
     * that reading's date, into the job before saving and reloading the job.
     */
    private void getSettlementTokenFromMeter(CommunicationHelper communicationHelper) {

        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                // Each progress line from the read is logged and also shown as the progress dialog
                // text.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                // Communication errors are mapped to a readable message and shown as an alert; the
                // job is not changed.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, msg);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                // A null result skips the save and lookup, so no alert is shown for it.
                if (result != null) {
                    // save the IHD data read from the meter
                    Shared.saveIHDData((IHDMasterMeterData) result, mConsumerInfoTable.getAppRegistrationId(), mAppUserDto.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());

                    try {
                        // Only the first entry of the list is used. An empty or null list is
                        // treated the same as a reading without a token.
                        List<InstallerMeterReadingTable> installerMeterReadingTableList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (installerMeterReadingTableList != null && installerMeterReadingTableList.size() > 0) {
                            InstallerMeterReadingTable installerMeterReadingTable = installerMeterReadingTableList.get(0);
                            // A null or empty token leaves the job unchanged and shows the
                            // not-generated message, so the installer can read again later.
                            if (installerMeterReadingTable.getSettlementToken() != null && !installerMeterReadingTable.getSettlementToken().isEmpty()) {
                                mMeterRemovalTable.setSettlementUTRN(installerMeterReadingTable.getSettlementToken());

                                mMeterRemovalTable.setReadDateTime(installerMeterReadingTable.getReadingDate());
                                AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);

                                if (BaseSessionActivity.isCalledFromAnotherApp)
                                    BaseSessionActivity.gMessage = "Settlement token read successfully";

                                // OK redraws, which then shows the token and enables the submit
                                // button when the settlement token is not yet synced.
                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_read_success), okCallback);
                            } else {
                                if (BaseSessionActivity.isCalledFromAnotherApp)
                                    BaseSessionActivity.gMessage = "Settlement token not generated. Please try again in sometime";

                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                            }
                        } else {
                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                BaseSessionActivity.gMessage = "Settlement token not generated. Please try again in sometime";

                            Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                        }
                    } catch (Exception ex) {
                        // Failures in the lookup or save are only printed; no alert is shown.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the settlement request from the stored IHD account info and the job, then sends it
     * when the token field is not empty. The server's answer arrives in processSettlementCallback.
     */
    private void processSettlementToken() {

        Encryption encryption = new Encryption();
        AppMeterSettlementRequest model = new AppMeterSettlementRequest();

        // Account figures come from the IHD reading row stored for the installer session's
        // registration id; without a row or its account info, the amount fields are left at their
        // defaults.
        IHDMeterReadingTable ihdMeterReadingTable = AppController.GetIHDMeterReadingsByAppRegistrationId(mAppUserDto.getDefaultInstallerSession().appRegistrationId);
        try {

            if (ihdMeterReadingTable != null && ihdMeterReadingTable.getAccountInfo() != null) {
                // The stored account info is decrypted and then parsed as JSON into
                // MeterDataAccountInformation.
                MeterDataAccountInformation meterDataAccountInformation = new Gson().fromJson(encryption.decrypt(ihdMeterReadingTable.getAccountInfo()), MeterDataAccountInformation.class);
                if (meterDataAccountInformation != null) {

                    // Each amount is scaled by the session currency multiplier; for example a
                    // balance of "12.50" with a multiplier of 100 gives 1250.0.
                    Double multiplier = Double.valueOf(mAppUserDto.getDefaultInstallerSession().currencyMultiplier);

                    // "--" marks a missing value, and that field is left unset. A non-numeric
                    // value throws, and the catch below skips it and every later amount.
                    if (!meterDataAccountInformation.getAccount_balance().equals("--"))
                        model.AccountBalance = 1 * Double.parseDouble(meterDataAccountInformation.getAccount_balance()) * multiplier;

                    if (!meterDataAccountInformation.getDebt_remaining().equals("--"))
                        model.OutstandingDebt1 = 1 * Double.parseDouble(meterDataAccountInformation.getDebt_remaining()) * multiplier;

                    if (!meterDataAccountInformation.getDebt_2_remaining().equals("--"))
                        model.OutstandingDebt2 = 1 * Double.parseDouble(meterDataAccountInformation.getDebt_2_remaining()) * multiplier;

                    if (!meterDataAccountInformation.getDebt_3_remaining().equals("--"))
                        model.OutstandingDebt3 = 1 * Double.parseDouble(meterDataAccountInformation.getDebt_3_remaining()) * multiplier;
                }
            }
        } catch (Exception e) {
            // Parse or decrypt failures are only printed, and the request is still built and sent
            // with whatever amounts were set.
            e.printStackTrace();
        }

        // Set other property data
        model.setAppRegistrationID(mAppUserDto.getDefaultInstallerSession().appRegistrationId);
        model.JobID = mMeterRemovalTable.getJobId();
        model.MeterNo = mMeterRemovalTable.getMeterNo();

        // The service point number is stored encrypted and is decrypted for the request.
        model.ServicePointNo = encryption.decrypt(mMeterRemovalTable.getServicePointNo());

        // The stored raw UTRN is preferred over the field text, because the field shows the token
        // in its display format. The typed text is used only when no token is stored.
        model.SettlementUtrnCode = !Shared.isNullOrEmpty(mMeterRemovalTable.getSettlementUTRN()) ? mMeterRemovalTable.getSettlementUTRN() : Objects.requireNonNull(tvSettlementToken.getText()).toString();
        model.SupplyType = ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType());
        model.TCN = mMeterRemovalTable.getTCN();
        // Marks this as a normal settlement rather than a forced one.
        model.IsForceSettlement = false;
        model.Remarks = "Settlement token submitted from installer app.";

        boolean ready = true;

        // Even with a stored token, an empty field blocks the request and puts an error on the
        // field.
        if (Shared.isNullOrEmpty(tvSettlementToken.getText().toString())) {
            ready = false;
            tvSettlementToken.setError(getString(R.string.error_enter_settlement_token));
        }

        if (ready) {
            // Sends the request through AppController; the return code is handled by
            // processSettlementCallback.
            AppController.ProcessMeterRemovalSettlementToken(getActivity(), model, processSettlementCallback);
        }
    }

    /**
     * For Bluetooth there is no meter read: the submit button is enabled for a manually entered
     * token and a hint is shown. For BLE an IHD scan starts with bleScanCallback2. Unknown only
     * shows an alert.
     */
    private void readSettlementTokenFromMeter() {
        switch (mCommunicationTye) {
            case Bluetooth:
                // proceed with manual settlement process
                // make the button enabled.
                btnProcessSettlementToken.setEnabled(true);
                btnProcessSettlementToken.setBackgroundColor(themeColor);
                // Same action as the listener set in setupUI: submit whatever token is stored or
                // typed.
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
                // Scans for the IHD advertising this job's meter number and supply type, with
                // results going to bleScanCallback2; init starts the scan.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterRemovalTable.getMeterNo(), getContext(), this, bleScanCallback2, ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;
        }
    }

    /**
     * For Bluetooth the installer is asked to enter the decommission token by hand. For BLE an IHD
     * scan starts whose result goes to bleScanCallback. Unknown only shows an alert.
     */
    private void sendDecommissionTokenToMeter() {
        switch (mCommunicationTye) {
            case Bluetooth:
                Shared.showAlertDialog(getActivity(), getString(R.string.manual_enter_decom));
                break;
            case BLE:
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // The new scanner replaces any earlier one, so Cancel stops only the latest scan.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterRemovalTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;
        }
    }

    /**
     * Redraws every view and button state from mMeterRemovalTable. It can run repeatedly, and it
     * is rerun by okCallback after each stored change. It needs the views bound in onCreateView.
     */
    private void setupUI() {

        Encryption encryption = new Encryption();

        if (mMeterRemovalTable != null) {
            try {
                // Failures while picking the colour, such as an unknown supply type or no context,
                // are ignored so the rest of the screen still fills in with the current colour.
                switch (ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType())) {
                    case Electricity:
                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e);
                        break;
                    case Gas:
                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g);
                        break;
                }

                if (btnSendDecommissionToken != null)
                    btnSendDecommissionToken.setBackgroundColor(themeColor);
                if (btnReadSettlementToken != null)
                    btnReadSettlementToken.setBackgroundColor(themeColor);
                if (btnProcessSettlementToken != null)
                    btnProcessSettlementToken.setBackgroundColor(themeColor);

            } catch (Exception ignored) {
            }

            // The service point number is stored encrypted and shown decrypted.
            tvServicePointNo.setText(encryption.decrypt(mMeterRemovalTable.getServicePointNo()));
            tvOldMeterNo.setText(mMeterRemovalTable.getMeterNo());
            // Shows the name of the removal state for the stored integer value.
            tvMeterState.setText(ApiEnums.MeterRemovalState.valueOf(mMeterRemovalTable.getMeterRemovalState()).toString());
            // Reformats the server's last-modified date using the fixed pattern and the supplier's
            // date-time format from the installer session.
            tvLastModifiedOn.setText(DateUtil.formatDateStringIntoSpecificFormat(mMeterRemovalTable.getLastModifiedServerDate(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat));

            // Show the settlement card once a decommission token exists.
            if (mMeterRemovalTable.getDecommissionUTRN() != null && !mMeterRemovalTable.getDecommissionUTRN().isEmpty()) {
                cvSettlement.setVisibility(View.VISIBLE);
                // The label shows the token in display format, while the copy button below copies
                // the raw stored UTRN.
                tvDecommissionToken.setText(Utils.getDisplayToken(mMeterRemovalTable.getDecommissionUTRN()));
                ivCopyDecomToken.setVisibility(View.VISIBLE);

                if (BaseSessionActivity.isCalledFromAnotherApp)
                    BaseSessionActivity.gDecommissionToken = mMeterRemovalTable.getDecommissionUTRN();

                ivCopyDecomToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip is labelled "vend" and holds the unformatted token; any
                            // failure is only printed.
                            ClipData clip = ClipData.newPlainText("vend", mMeterRemovalTable.getDecommissionUTRN());
                            Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                            Shared.showToastMsg(getContext(), "Copied");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The stored transaction status decides the icon and the send button. Accepted
                // disables sending, and any other status keeps sending enabled so the token can be
                // resent.
                Enums.TokenTransactionStatus tokenTransactionStatus = Enums.TokenTransactionStatus.valueOf(mMeterRemovalTable.getTransactionStatus());
                tvDecommissionTokenSendToMeterStatus.setText(tokenTransactionStatus.toString());
                // based on transactional status we will change the status image.
                if (tokenTransactionStatus == Enums.TokenTransactionStatus.Accepted) {

                    if (BaseSessionActivity.isCalledFromAnotherApp)
                        BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue();

                    ivSettlementTokenStatus.setVisibility(View.VISIBLE);
                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_accepted);
                    if (btnSendDecommissionToken != null) {
                        btnSendDecommissionToken.setEnabled(false);
                        btnSendDecommissionToken.setBackgroundColor(disabledColor);
                    }

                } else {
                    // For a caller app, Pending is reported as Unknown and Rejected as Rejected;
                    // other statuses leave the reported value as it was.
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        if (tokenTransactionStatus == Enums.TokenTransactionStatus.Pending)
                            BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown.getValue();
                        else if (tokenTransactionStatus == Enums.TokenTransactionStatus.Rejected)
                            BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected.getValue();
                    }

                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_pending);
                    if (btnSendDecommissionToken != null) {
                        btnSendDecommissionToken.setEnabled(true);
                        btnSendDecommissionToken.setBackgroundColor(themeColor);
                    }
                }

            } else {
                // With no decommission token there is nothing to send or settle, so the send
                // button is disabled and the settlement card and copy icon are hidden.
                if (btnSendDecommissionToken != null) {
                    btnSendDecommissionToken.setEnabled(false);
                    btnSendDecommissionToken.setBackgroundColor(disabledColor);
                }
                cvSettlement.setVisibility(View.GONE);
                ivCopyDecomToken.setVisibility(View.GONE);
            }

            // Only in cases the user has authority to generate the settlement token from the installer
            if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.MeterRemovalSettlement)) {

                // A stored settlement token shows the submit button, the formatted token and a
                // copy icon. Its sync status then decides whether read and submit stay enabled.
                if (mMeterRemovalTable.getSettlementUTRN() != null && !mMeterRemovalTable.getSettlementUTRN().isEmpty()) {

                    if (BaseSessionActivity.isCalledFromAnotherApp)
                        BaseSessionActivity.gSettlementToken = mMeterRemovalTable.getSettlementUTRN();

                    if (btnProcessSettlementToken != null)
                        btnProcessSettlementToken.setVisibility(View.VISIBLE);

                    tvSettlementToken.setText(Utils.getDisplayToken(mMeterRemovalTable.getSettlementUTRN()));
                    ivCopySettlementToken.setVisibility(View.VISIBLE);
                    ivCopySettlementToken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the raw settlement UTRN, not the formatted text in the
                                // field.
                                ClipData clip = ClipData.newPlainText("vend", mMeterRemovalTable.getSettlementUTRN());
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(getContext(), "Copied");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    Enums.SyncStatus syncStatus = Enums.SyncStatus.valueOf(mMeterRemovalTable.getSettlementTokenSyncStatus());
                    tvSettlementTokenSyncStatus.setText(syncStatus.toString());
                    // Once synced, both read and submit are disabled so the token is not sent
                    // again. Any other status leaves both enabled for retry.
                    if (syncStatus == Enums.SyncStatus.Sync) {
                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_accepted);
                        if (btnReadSettlementToken != null) {
                            btnReadSettlementToken.setEnabled(false);
                            btnReadSettlementToken.setBackgroundColor(disabledColor);
                        }
                        if (btnProcessSettlementToken != null) {
                            btnProcessSettlementToken.setEnabled(false);
                            btnProcessSettlementToken.setBackgroundColor(disabledColor);
                        }

                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();

                    } else {
                        if (BaseSessionActivity.isCalledFromAnotherApp)
                            BaseSessionActivity.gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();

                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_pending);
                        if (btnReadSettlementToken != null) {
                            btnReadSettlementToken.setEnabled(true);
                            btnReadSettlementToken.setBackgroundColor(themeColor);
                        }
                        if (btnProcessSettlementToken != null) {
                            btnProcessSettlementToken.setEnabled(true);
                            btnProcessSettlementToken.setBackgroundColor(themeColor);
                        }
                    }
                } else {
                    // Without a stored token only the read button is shown; the submit button
                    // keeps the visibility it already had.
                    if (btnReadSettlementToken != null)
                        btnReadSettlementToken.setVisibility(View.VISIBLE);
                    ivCopySettlementToken.setVisibility(View.GONE);
                }
            } else {
                cvSettlement.setVisibility(View.GONE);
            }


            // Listeners are reattached on every redraw; each set call replaces the earlier one, so
            // one press starts one action.
            if (btnSendDecommissionToken != null)
                btnSendDecommissionToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendDecommissionTokenToMeter();
                    }
                });

            if (btnReadSettlementToken != null)
                btnReadSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        readSettlementTokenFromMeter();
                    }
                });

            if (btnProcessSettlementToken != null)
                btnProcessSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processSettlementToken();
                    }
                });
        }
    }

    /**
     * Sends the decommission token to the meter and records the meter's answer on the job. The
     * returned status bits decide Accepted or Rejected, the send time is stamped, and the job is
     * saved and reloaded before the result alert.
     */
    private void submitDecommissionTokenToMeter(CommunicationHelper communicationHelper, String decommWord) {

        communicationHelper.SendToken(decommWord, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                // Each progress line is logged and shown as the progress dialog text.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String msg) {
                // Send failures are shown as an alert and leave the job unchanged.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, msg);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {

                        // The result is a batch status, and only its SendTokenStatus entry is
                        // inspected here.
                        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) result;
                        SendTokenStatus sendTokenStatus;

                        if (multipleTokenSendStatusDTO != null) {

                            StringBuilder message = new StringBuilder();
                            sendTokenStatus = multipleTokenSendStatusDTO.SendTokenStatus;

                            if (sendTokenStatus != null) {

                                if (sendTokenStatus.StatusDescriptionList != null && sendTokenStatus.StatusDescriptionList.size() > 0) {

                                    // The alert text is the names of all returned status bits
                                    // appended with no separator.
                                    for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList)
                                        message.append(bitMask.toString());

                                    // A successful transfer or either kind of duplicate
                                    // transaction counts as Accepted; any other set of bits counts
                                    // as Rejected.
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)
                                            || multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)
                                            || multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering)) {

                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());

                                    } else {
                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());
                                    }

                                    // Saved and reloaded only when status bits were returned; an
                                    // empty bit list leaves the job unchanged with an empty
                                    // message.
                                    AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                    mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);

                                }
                            } else {
                                // A missing SendTokenStatus is reported as a communication error,
                                // and the job is not updated.
                                message.append(getString(R.string.comms_error));
                            }

                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                BaseSessionActivity.gMessage = message.toString();

                            // OK redraws, which disables the send button when the status became
                            // Accepted.
                            Shared.showAlertDialog(getContext(), message.toString(), okCallback);
                        }

                    } catch (Exception ex) {
                        // Cast or save failures are only printed; no alert is shown.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fails fast if the host does not implement OnFragmentInteractionListener, so the title
     * callbacks can rely on it.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Forwards a title to the host; does nothing once detached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Loads the job and consumer records from the arguments. The logged-in user and the default
     * installer session are read whether or not arguments exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJobId = getArguments().getLong("job_id");
            mLocalId = getArguments().getLong("local_id");

            // Non-positive or missing ids (a missing long reads as 0) leave the matching records
            // null.
            if (mJobId > 0) {
                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
            }

            if (mLocalId > 0) {
                mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                // The communication type is looked up by the same local id as the consumer record.
                mCommunicationTye = AppController.GetInstallerCommunicationType(mLocalId);
            }
        }
        mAppUserDto = BaseSessionActivity.getLoggedInUserInfo();
        mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
    }

    /**
     * Inflates the layout, reports the screen title to the host, binds every view, and only then
     * calls setupUI, which uses those views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_removal, container, false);
        if (mListener != null) {
            // The host receives the decommission-token title to display.
            mListener.onFragmentInteraction(getString(R.string.title_decom_token));
        }
        //initialize ui components
        tvServicePointNo = (TextView) view.findViewById(R.id.text_service_point_no);
        tvOldMeterNo = (TextView) view.findViewById(R.id.text_old_meter_no);
        tvMeterState = (TextView) view.findViewById(R.id.text_meter_state);
        tvLastModifiedOn = (TextView) view.findViewById(R.id.text_last_modified);
        tvDecommissionToken = (TextView) view.findViewById(R.id.text_decom_token);
        tvDecommissionTokenSendToMeterStatus = (TextView) view.findViewById(R.id.text_decom_status);
        btnSendDecommissionToken = (Button) view.findViewById(R.id.btn_send_decom_token);
        ivDecomTokenSendStatus = (ImageView) view.findViewById(R.id.iv_decom_token_status);
        ivCopyDecomToken = (ImageView) view.findViewById(R.id.iv_decom_copy);

        cvSettlement = (RelativeLayout) view.findViewById(R.id.card_view_settlement);
        // The settlement token field is a SumoEditText, so the user can type a token into it as
        // well as see the stored one.
        tvSettlementToken = (SumoEditText) view.findViewById(R.id.text_settlement_token);
        tvSettlementTokenSyncStatus = (TextView) view.findViewById(R.id.text_settlement_status);
        btnReadSettlementToken = (Button) view.findViewById(R.id.btn_read_settlement);
        btnProcessSettlementToken = (Button) view.findViewById(R.id.btn_process_settlement);
        ivSettlementTokenStatus = (ImageView) view.findViewById(R.id.iv_settlement_token_status);
        ivCopySettlementToken = (ImageView) view.findViewById(R.id.iv_settlement_copy);

        // Must follow the bindings above; setupUI uses these views directly.
        setupUI();
        return view;
    }

    /**
     * Implemented by the host activity to receive the title string that the fragment wants
     * displayed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
