/*
 * Takes an installer through commissioning a meter's communication module over Bluetooth, then
 * reports the outcome to the server. A scan starts one second after the view is built and finds a
 * device, and a communication helper is built for it. The helper runs WAN commissioning and
 * streams status and network parameters, which move a four-step progress bar and set one icon per
 * check. The final response chooses between success, an external-antenna retry, a no-WAN fallback
 * and an error. The no-WAN path runs its own scan and commissioning, refetches the job list to
 * find the site's record and then modifies that job. Both submissions end in one result callback
 * that reports the server's answer.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.ihd.CommissioningResponse;
import com.telrarex.liberty.online.appDTO.ihd.CommissioningStatus;
import com.telrarex.liberty.online.appDTO.ihd.NetworkParameters;
import com.telrarex.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.telrarex.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.telrarex.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.CommissioningRuleEngine;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.InstallationJob;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.telrarex.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.GatewayAntennaInfo;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Create it through newInstance so that onCreate finds its arguments. The host activity must
 * implement OnFragmentInteractionListener, which onAttach enforces.
 */
public class InstallerCommissioningFragment extends Fragment {
    private static final String ARG_PARAM_LOCAL_ID = "local_id";
    /**
     * Key for the site id, which onCreate stores in mSiteId. The same value is sent as siteId to
     * the module and is later matched against each job's ServicePointNo.
     */
    private static final String ARG_PARAM_MPAN = "service_point_no";

    /**
     * A new instance is created on every scan attempt, so this always refers to the latest scan.
     * The cancel action of a scan prompt and onDestroyView stop only that scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Antenna type last reported by the module in network parameters. Only the WAN success path
     * reads it, for the gateway antenna request, and it stays null until a report carries a type.
     */
    DataEnums.WANAntennaType wanAntennaType;
    /**
     * Antenna type sent when commissioning starts. It begins as internal and switches to external
     * only on an AntennaChanged result, so every later retry or scan in this fragment asks for the
     * external antenna.
     */
    private DataEnums.WANAntennaType mAntennaType = DataEnums.WANAntennaType.InternalAntenna;
    private OnFragmentInteractionListener mListener;
    private StateProgressBar stateProgressBar;
    private Button btnCancelCommissioning;
    private LinearLayoutCompat llExternalAntenna;
    private Button btnCommissioningWithExternalAntenna;
    private Button btnRetryCommissioning;
    private LinearLayoutCompat llNetworkStrength;
    private TextView tvNetworkStrength;
    private ImageView ivNetworkStrength;
    private LinearLayoutCompat llModuleBitmask;
    private ImageView iv_wan_comms, iv_fetch_sim_info, iv_get_ip, iv_network_registration, iv_wse_comms, iv_apn_conf, iv_dns_resolution, iv_check_gw_by_wse, iv_check_meter_by_wse;
    private ImageView iv_check_anntenaType;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Icons for a passed check and a pending check, loaded once in onCreateView. setImageDrawable
     * chooses between them.
     */
    private Drawable done, pending;
    private Long mLocalId;
    private String mSiteId;
    private InstallerConsumerInfoTable installerConsumerInfoTable;
    private CommunicationHelper mCommunicationHelper;
    private TextView tv_anntenaType;
    private LinearLayoutCompat ll_CommissioninganntenaType;
    /**
     * Index of this site's job in the shared installation history list. It starts at -1 and is
     * read from the arguments. The no-WAN path resets it to the index of the matching record after
     * refetching the list.
     */
    private int position = -1;
    /**
     * Job record taken from the shared list on success. The WAN success prompt reads it to build
     * the gateway request, and the result callback copies its JobID for a calling app.
     */
    private InstallationJob job;
    /**
     * Main-looper handler for the one-second delayed scan starts and the delayed cancel.
     * onDestroyView clears all of its pending work, so none of it runs against a destroyed view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public InstallerCommissioningFragment() {
    }

    /**
     * localId must not be null, because putLong takes a primitive and unboxing null throws. The
     * position key is a literal, and onCreate reads it back by the same literal.
     */
    public static InstallerCommissioningFragment newInstance(Long localId, String siteId, int position) {
        InstallerCommissioningFragment fragment = new InstallerCommissioningFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_LOCAL_ID, localId);
        args.putString(ARG_PARAM_MPAN, siteId);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time, before any scan can
        // start.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay null, position stays -1 and installerConsumerInfoTable
        // stays null. Either scan then shows a generic error instead of starting.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            mLocalId = getArguments().getLong(ARG_PARAM_LOCAL_ID);
            mSiteId = getArguments().getString(ARG_PARAM_MPAN);
            // Loads the consumer record for the active registration. It supplies the meter number,
            // supply type, BLE key and Bluetooth protocol that the scan and the helper use.
            installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_commissioning, container, false);
        // Asks the host to show this screen's title. It is skipped once onDetach has cleared the
        // listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_commissioning));
        }
        stateProgressBar = view.findViewById(R.id.commissioning_state_progress_bar);
        btnCancelCommissioning = view.findViewById(R.id.btn_cancel_commissioning);
        llExternalAntenna = view.findViewById(R.id.ll_external_antenna);
        btnCommissioningWithExternalAntenna = view.findViewById(R.id.btn_commissioning_with_external_antenna);
        btnRetryCommissioning = view.findViewById(R.id.btn_retry_commissioning);
        llNetworkStrength = view.findViewById(R.id.ll_network_strength);
        tvNetworkStrength = view.findViewById(R.id.tv_network_strength);
        ivNetworkStrength = view.findViewById(R.id.iv_network_strength);
        llModuleBitmask = view.findViewById(R.id.ll_module_bitmask);
        iv_wan_comms = view.findViewById(R.id.iv_wan_comms);
        iv_fetch_sim_info = view.findViewById(R.id.iv_fetch_sim_info);
        iv_get_ip = view.findViewById(R.id.iv_get_ip);
        iv_network_registration = view.findViewById(R.id.iv_network_registration);
        iv_wse_comms = view.findViewById(R.id.iv_wse_comms);
        iv_apn_conf = view.findViewById(R.id.iv_apn_conf);
        iv_dns_resolution = view.findViewById(R.id.iv_dns_resolution);
        iv_check_gw_by_wse = view.findViewById(R.id.iv_check_gw_by_wse);
        iv_check_meter_by_wse = view.findViewById(R.id.iv_check_meter_by_wse);


        ll_CommissioninganntenaType = view.findViewById(R.id.ll_anntenaType);
        tv_anntenaType = view.findViewById(R.id.tv_anntenaType);
        iv_check_anntenaType = view.findViewById(R.id.iv_check_anntenaType);

        // requireNonNull makes a fragment with no activity fail here, before the second
        // getDrawable call dereferences getActivity again.
        done = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_accepted);
        pending = getActivity().getDrawable(R.drawable.ic_ux_error);

        btnCancelCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommissioningProcess();
            }
        });

        // This button sits in the external antenna row, which appears only after an AntennaChanged
        // result. The user must confirm the antenna is fitted before a new scan starts.
        btnCommissioningWithExternalAntenna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmIsAntennaAttached();
            }
        });

        btnRetryCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCommissioning();
            }
        });
        // The initial state hides the buttons and the network section before the scan is
        // scheduled. A scan therefore begins every time this view is created.
        setupInitialUi();
        initiateBleScan();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending delayed scan starts and cancel runnable, then stops any running scan,
        // before the views go away.
        mHandler.removeCallbacksAndMessages(null);
        if (bleInitializer != null) {
            bleInitializer.forceStopScan();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so later title updates are skipped.
        mListener = null;
    }

    private void cancelCommissioningProcess() {
        // Hides the button at once, while the cancel request waits one second. The button is shown
        // again only if the module refuses.
        btnCancelCommissioning.setVisibility(View.GONE);

        // Runs one second later on the main thread. If no helper has been connected yet, nothing
        // happens and the cancel button stays hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCommunicationHelper != null) {
                    // A true result reports the cancellation through the error prompt with the
                    // CancelledByUser description. The cancel button stays hidden and retry is not
                    // shown.
                    Boolean status = mCommunicationHelper.CancelCommissioning();
                    if (status) {
                        Shared.displayErrorPrompt(getContext(), Shared.GetCommissioningStatusDescription(getContext(), CommissioningStatus.CancelledByUser));
                    } else {
                        Shared.showToastMsg(getContext(), "Unable to cancel process.");
                        btnCancelCommissioning.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Yes hides the external antenna row and rescans. The next commissioning starts with
     * mAntennaType, which the AntennaChanged branch has already set to external. No does nothing
     * and leaves the row visible.
     */
    private void confirmIsAntennaAttached() {
        Shared.showAlertDialog(getContext(), getString(R.string.confirmation_external_antenna_attached), getString(R.string.yes), getString(R.string.no),
                true, false, new Runnable() {
                    @Override
                    public void run() {
                        llExternalAntenna.setVisibility(View.GONE);
                        initiateBleScan();
                    }
                }, null);
    }

    /**
     * Yes starts the no-WAN scan path. No abandons this site and replaces the fragment with the
     * home screen.
     */
    private void displayNoWanOptionPrompt() {
        Shared.showAlertDialog(getContext(), getString(R.string.no_wan_installation_prompt), getString(R.string.yes), getString(R.string.no),
                true, false, new Runnable() {
                    @Override
                    public void run() {
                        initiateBleNoWANScan();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                       redirectToHome();
                    }
                });
    }

    private void initiateBleNoWANScan() {
        // Uses the same one-second delay as initiateBleScan. Here, though, the scan feeds
        // bleScanNoWANCallback, which leads to StartNoWANCommissioning instead of
        // startCommissioning.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateNoWANScan();
            }
        }, 1000);
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    private void initiateBleScan() {
        // Used for the first start, for retry and after the external antenna is confirmed. The
        // progress message shows at once, and the scan itself begins one second later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateScan();
            }
        }, 1000);
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    private void initiateNoWANScan() {
        if (installerConsumerInfoTable != null) {
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            // Matches initiateScan except for the callback, which sends a found device into no-WAN
            // commissioning.
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, installerConsumerInfoTable.getMeterNo(), getActivity(), this, bleScanNoWANCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }

    }

    private void initiateScan() {
        if (installerConsumerInfoTable != null) {
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            // Replaces bleInitializer with a scanner that uses IHD advertising for this meter
            // number. Enum.valueOf throws IllegalArgumentException if the stored supply type
            // string names no constant.
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, installerConsumerInfoTable.getMeterNo(), getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }

    }

    /**
     * Any failure, such as requireNonNull throwing when no activity is attached, is only logged,
     * and the user stays on this screen.
     */
    private void redirectToHome() {
        try {
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
            ft.commit();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void retryCommissioning() {
        // Hides retry before rescanning. Each error path shows it again.
        btnRetryCommissioning.setVisibility(View.GONE);
        initiateBleScan();
    }

    /**
     * isPending true shows the error icon, and false shows the accepted icon.
     */
    private void setImageDrawable(ImageView iv, boolean isPending) {
        iv.setImageDrawable(isPending ? pending : done);
    }

    private void setupInitialUi() {
        // Resets the screen to step one, with the network section, external antenna row, cancel
        // and retry all hidden.
        setupStateProgressBar();
        toggleNetworkParamSection(false);
        llExternalAntenna.setVisibility(View.GONE);
        btnCancelCommissioning.setVisibility(View.GONE);
        btnRetryCommissioning.setVisibility(View.GONE);
    }

    /**
     * Four labelled steps, starting at one. Status callbacks move the bar to two and then three,
     * and a successful result marks all steps completed. No call sets step four directly.
     */
    private void setupStateProgressBar() {
        String[] descriptionData = {"Prepare", "Ready", "Verify", "Complete"};
        stateProgressBar.setStateDescriptionData(descriptionData);
        stateProgressBar.setStateDescriptionTypeface("fonts/KohinoorDevanagari-Regular.otf");
        stateProgressBar.setStateNumberTypeface("fonts/KohinoorDevanagari-Regular.otf");
        stateProgressBar.enableAnimationToCurrentState(true);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
    }

    /**
     * The parameter wanAntennaType shadows the field of the same name, so the success prompt
     * reaches the field through InstallerCommissioningFragment.this. runOnUiThread makes the
     * cancel button change happen on the UI thread, whatever thread delivers the helper.
     */
    private void startCommissioning(final CommunicationHelper communicationHelper, final DataEnums.WANAntennaType wanAntennaType) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });
        StartCommissioningVO vo = new StartCommissioningVO();
        vo.siteId = mSiteId;
        vo.wanAntennaType = wanAntennaType;
        // Takes a result callback, the start parameters and a progress callback. The result
        // callback ends the attempt, while the progress callback drives the step bar and the
        // network section in the meantime.
        communicationHelper.InitiateCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String s) {
                Timber.v(s);
                // Each log line is also shown to the user as the progress message.
                Shared.showProgressMessage(getContext(), s);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String s) {
                // An error hides cancel and offers retry. Retry rescans from scratch instead of
                // reusing mCommunicationHelper.
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String errorMsg = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, s);
                Shared.displayErrorPrompt(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        // Reloaded so that the meter number logged below comes from the record as
                        // stored now, not from the copy read in onCreate.
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) o;
                        if (commissioningResponse != null) {
                            // Success needs both the module status and confirmation that the
                            // end-commissioning command ran. A Success status without that
                            // confirmation falls to the final else and is treated as a failure
                            // with retry.
                            if (commissioningResponse.commissioningStatus == CommissioningStatus.Success
                                    && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                                // These globals are set here whether or not another app launched
                                // this screen. The result callback sets them only in that case.
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                BaseSessionActivity.gMessage = getString(R.string.commissioning_success);
                                if (installerConsumerInfoTable != null) {
                                    try {
                                        // To log installation history into the local OFFLINE data
                                        job = (InstallationJob) Shared.appInstallationHistoryResponse.getInstallationList().get(position);
                                        job.MeterNo = installerConsumerInfoTable.getMeterNo();
                                        // The local row records the job as Submitted before the
                                        // server is told. The server update happens only after the
                                        // user dismisses the success prompt.
                                        InstallationHistoryTable installationHistoryTableForWANCommissioning = new InstallationHistoryTable();
                                        installationHistoryTableForWANCommissioning.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                        installationHistoryTableForWANCommissioning.setJobId(job.JobID);
                                        installationHistoryTableForWANCommissioning.setServicePointNo(job.ServicePointNo);
                                        installationHistoryTableForWANCommissioning.setMeterNo(job.MeterNo);
                                        installationHistoryTableForWANCommissioning.setSupplyType(job.SupplyType.getValue());
                                        installationHistoryTableForWANCommissioning.setLastUpdateDate(Utils.getCurrentDate());
                                        installationHistoryTableForWANCommissioning.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
                                        installationHistoryTableForWANCommissioning.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());
                                        AppController.InsertInstallationJobRecord(installationHistoryTableForWANCommissioning);
                                    } catch (Exception e) {
                                        Timber.v("Error in logging installation history " + e.getMessage());
                                        Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                    }

                                }
                                stateProgressBar.setAllStatesCompleted(true);
                                Shared.displaySuccessPrompt(getContext(), getString(R.string.wancommissioning_success), new Runnable() {
                                    @Override
                                    public void run() {
                                        // job is still null if the history lookup failed before
                                        // assigning it. No server update is attempted in that
                                        // case.
                                        if (job == null) {
                                            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                            return;
                                        }
                                        AppGatewayAntennaRequest gatewayAntennaRequest = new AppGatewayAntennaRequest();
                                        gatewayAntennaRequest.InstallationJobID = job.JobID;
                                        gatewayAntennaRequest.AntennaInfo = new GatewayAntennaInfo();
                                        gatewayAntennaRequest.AntennaInfo.MeterNo = job.MeterNo;
                                        gatewayAntennaRequest.AntennaInfo.ServicePointNo = job.ServicePointNo;
                                        gatewayAntennaRequest.AntennaInfo.WanStatus = job.WanStatus;
                                        gatewayAntennaRequest.AntennaInfo.GatewayNo = "";
                                        // Uses the antenna type last reported in network
                                        // parameters, not mAntennaType. It is null if no report
                                        // carried a type.
                                        gatewayAntennaRequest.AntennaInfo.AntennaType = InstallerCommissioningFragment.this.wanAntennaType;
                                        submitWanInstallationJob(gatewayAntennaRequest);
                                    }
                                });
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.AntennaChanged) {
                                // Shows the external antenna row and switches the start type
                                // before asking. The dialog's yes action is null, so yes only
                                // closes it and the user continues with the row's button. No hides
                                // the row and offers the no-WAN path.
                                llExternalAntenna.setVisibility(View.VISIBLE);
                                mAntennaType = DataEnums.WANAntennaType.ExternalAntenna;
                                Shared.showAlertDialog(getContext(), getString(R.string.message_attach_external_antenna_popup), getString(R.string.yes), getString(R.string.no)
                                        , true, false, null, new Runnable() {
                                            @Override
                                            public void run() {
                                                btnCommissioningWithExternalAntenna.setVisibility(View.GONE);
                                                llExternalAntenna.setVisibility(View.GONE);
                                                displayNoWanOptionPrompt();
                                            }
                                        });
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.AskForNoWanInstallation) {
                                displayNoWanOptionPrompt();
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.MeterResestTokenRequired ||
                                    commissioningResponse.commissioningStatus == CommissioningStatus.DeviceAlreadyCommissioned) {

                                // These two statuses show their error without a retry button,
                                // unlike the final else below.
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                String errorMsg = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                BaseSessionActivity.gMessage = errorMsg;
                                Shared.displayErrorPrompt(getContext(), errorMsg);

                            } else {
                                btnRetryCommissioning.setVisibility(View.VISIBLE);
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                String errorMsg = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                BaseSessionActivity.gMessage = errorMsg;
                                Shared.displayErrorPrompt(getContext(), errorMsg);
                            }
                        }
                    } catch (Exception e) {
                        // A failed cast or any exception from the branches ends here. Cancel is
                        // already hidden and retry is not shown.
                        e.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, vo, new ICommissioningCallback() {
            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus) {
                // Only two statuses are acted on, and the others are logged and ignored. The bar
                // moves to step two on start and to step three once the module is ready, which
                // also reveals the strength, bitmask and antenna sections.
                if (commissioningStatus != null) {
                    Timber.v("OnCommissioningStatusChanged : %s", commissioningStatus);
                    switch (commissioningStatus) {
                        case StartCommissioningSuccess:
                            Shared.showToastMsg(getContext(), "Start commissioning success.");
                            updateStateProgressBar(StateProgressBar.StateNumber.TWO);
                            break;
                        case ModuleReadyForCommissioning:
                            Shared.showToastMsg(getContext(), "Module is ready for commissioning.");
                            updateStateProgressBar(StateProgressBar.StateNumber.THREE);
                            toggleNetworkParamSection(true);
                            break;
                    }
                }
            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters networkParams) {
                // Updates run even while the network section is hidden, so it shows the latest
                // values when it is revealed.
                updateUiAsPerNetworkParameters(networkParams);
            }
        });
    }

    /**
     * Shows or hides the signal strength, module check and antenna type rows together.
     */
    private void toggleNetworkParamSection(boolean isVisible) {
        llNetworkStrength.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        llModuleBitmask.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        ll_CommissioninganntenaType.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void toggleRetryButton(final boolean isVisible) {
        // runOnUiThread lets the scan and helper callbacks call this whatever thread they arrive
        // on.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnRetryCommissioning.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void updateStateProgressBar(StateProgressBar.StateNumber stateNumber) {
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    /**
     * Handles three independent parts: the quality index, the antenna type and the module bitmask.
     * A missing field leaves its views unchanged, except that a missing antenna type marks the
     * antenna check pending.
     */
    private void updateUiAsPerNetworkParameters(NetworkParameters networkParams) {
        if (networkParams != null) {
            if (networkParams.getNetwork_Quality_Index() != null) {
                // CommissioningRuleEngine classifies the raw index. A null classification leaves
                // the text and icon as they were. Any class other than the three named ones shows
                // unknown with the no-signal icon.
                NetworkQualityIndex networkQualityIndex = CommissioningRuleEngine.GetNetworkQualityIndex(networkParams.getNetwork_Quality_Index());
                if (networkQualityIndex != null) {
                    switch (networkQualityIndex) {
                        case GoodNetwork:
                            tvNetworkStrength.setText(getString(R.string.good_network));
                            this.ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_good_signal));
                            break;
                        case MediumNetwork:
                            tvNetworkStrength.setText(getString(R.string.medium_network));
                            this.ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_medium_signal));
                            break;
                        case PoorNetwork:
                            tvNetworkStrength.setText(getString(R.string.poor_network));
                            this.ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_poor_signal));
                            break;
                        default:
                            tvNetworkStrength.setText(getString(R.string.unknown_network));
                            this.ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_no_signal));
                            break;
                    }
                }
            }
        }

        if (networkParams != null && networkParams.getWan_Antenna_Type() != null) {
            wanAntennaType = networkParams.getWan_Antenna_Type();
            tv_anntenaType.setText(networkParams.getWan_Antenna_Type().toString());
            setImageDrawable(iv_check_anntenaType, false);
        } else {
            setImageDrawable(iv_check_anntenaType, true);
        }

        if (networkParams != null && networkParams.getModule_Status_Bitmask() != null) {
            // GetPendingParameters turns the bitmask into the list of checks still failing. An
            // empty or null list marks all nine icons done.
            List<WanModuleStatusBitMask> pendingParamList = CommissioningRuleEngine.GetPendingParameters(networkParams.getModule_Status_Bitmask());
            if (pendingParamList != null && pendingParamList.size() > 0) {
                // Loops over every enum value so that each icon is refreshed on every report,
                // which also clears checks that have since passed. Values without a case are
                // skipped.
                for (WanModuleStatusBitMask vo : WanModuleStatusBitMask.values()) {
                    switch (vo) {
                        case Gateway_unable_to_communicate_with_WAN_engine:
                            setImageDrawable(iv_wan_comms, pendingParamList.contains(vo));
                            break;
                        case Gateway_unable_to_fetch_SIM_info:
                            setImageDrawable(iv_fetch_sim_info, pendingParamList.contains(vo));
                            break;
                        case Gateway_unable_to_get_IP_from_network:
                            setImageDrawable(iv_get_ip, pendingParamList.contains(vo));
                            break;
                        case Gateway_unable_to_register_on_network:
                            setImageDrawable(iv_network_registration, pendingParamList.contains(vo));
                            break;
                        case Gateway_unable_to_communicate_with_WSE_on_UDP:
                            setImageDrawable(iv_wse_comms, pendingParamList.contains(vo));
                            break;
                        case Wrong_APN_or_APN_not_configured:
                            setImageDrawable(iv_apn_conf, pendingParamList.contains(vo));
                            break;
                        case Gateway_failed_to_resolve_DNS:
                            setImageDrawable(iv_dns_resolution, pendingParamList.contains(vo));
                            break;
                        case Check_Gateway_by_WSE_failed:
                            setImageDrawable(iv_check_gw_by_wse, pendingParamList.contains(vo));
                            break;
                        case Check_Meter_by_WSE_failed:
                            setImageDrawable(iv_check_meter_by_wse, pendingParamList.contains(vo));
                            break;
                    }
                }


            } else {
                setImageDrawable(iv_wan_comms, false);
                setImageDrawable(iv_fetch_sim_info, false);
                setImageDrawable(iv_get_ip, false);
                setImageDrawable(iv_network_registration, false);
                setImageDrawable(iv_wse_comms, false);
                setImageDrawable(iv_apn_conf, false);
                setImageDrawable(iv_dns_resolution, false);
                setImageDrawable(iv_check_gw_by_wse, false);
                setImageDrawable(iv_check_meter_by_wse, false);
            }

        }
    }

    /**
     * Lets the host activity show this screen's title.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String title);
    }

    /**
     * Handles the WAN scan. It shows progress messages while scanning, then builds a communication
     * helper for the found device and starts WAN commissioning.
     */
    private final IResponseCallback bleScanCallback =
            new IResponseCallback() {
                @Override
                public void OnNotify(String message,
                                     boolean isPersistenceRequired,
                                     boolean isCancellable) {
                    if (!Shared.isNullOrEmpty(message)) {
                        // A persistent message stays up as a progress dialog, with a cancel label
                        // only when the scan allows one. Its cancel action dismisses the dialog
                        // and stops the scan. A one-off message is shown as an alert and makes
                        // retry visible.
                        if (isPersistenceRequired) {
                            String cancelBtnLabel = isCancellable ? getString(R.string.cancel) : null;


                            Shared.showProgressMessage(getContext(), message, null, cancelBtnLabel, false, null,
                                    new Runnable() {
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
                            toggleRetryButton(true);
                        }
                    }
                }

                @Override
                public void OnResponseReceived(Object response) {
                    try {
                        BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                        // Builds the helper from the found device, the installer's request id and
                        // the consumer's BLE key and protocol. Any exception, such as a failed
                        // cast above, a null consumer record or an unknown protocol name in
                        // valueOf, shows the try-again alert.
                        Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId
                                , installerConsumerInfoTable.getBleKey(), ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()), 0L,
                                getActivity(),
                                new IResponseCallback() {
                                    @Override
                                    public void OnNotify(String message, boolean isPersistenceRequired, boolean isCancellable) {
                                        if (!Shared.isNullOrEmpty(message)) {
                                            if (isPersistenceRequired) {
                                                // Unlike the scan callback, this passes
                                                // isCancellable straight to the progress dialog and
                                                // attaches no cancel action of its own.
                                                Shared.showProgressMessage(getContext(), message, isCancellable);
                                            } else {
                                                toggleRetryButton(true);
                                                Shared.showAlertDialog(getContext(), message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnResponseReceived(Object o) {
                                        // A null helper is ignored. Otherwise it is kept in
                                        // mCommunicationHelper so the cancel button can reach it,
                                        // and commissioning starts with the current mAntennaType.
                                        if (o != null) {
                                            mCommunicationHelper = (CommunicationHelper) o;
                                            startCommissioning(mCommunicationHelper, mAntennaType);
                                        }
                                    }
                                }, bleScanResponse.isIHD);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
                    }


                }
            };
    /**
     * Same as bleScanCallback, except that the created helper starts no-WAN commissioning.
     */
    private final IResponseCallback bleScanNoWANCallback =
            new IResponseCallback() {
                @Override
                public void OnNotify(String message,
                                     boolean isPersistenceRequired,
                                     boolean isCancellable) {
                    if (!Shared.isNullOrEmpty(message)) {
                        if (isPersistenceRequired) {
                            String cancelBtnLabel = isCancellable ? getString(R.string.cancel) : null;


                            Shared.showProgressMessage(getContext(), message, null, cancelBtnLabel, false, null,
                                    new Runnable() {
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
                            toggleRetryButton(true);
                        }
                    }
                }

                @Override
                public void OnResponseReceived(Object response) {
                    try {
                        BLEScanResponse bleScanResponse = (BLEScanResponse) response;

                        Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId
                                , installerConsumerInfoTable.getBleKey(), ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()), 0L,
                                getActivity(),
                                new IResponseCallback() {
                                    @Override
                                    public void OnNotify(String message, boolean isPersistenceRequired, boolean isCancellable) {
                                        if (!Shared.isNullOrEmpty(message)) {
                                            if (isPersistenceRequired) {
                                                Shared.showProgressMessage(getContext(), message, isCancellable);
                                            } else {
                                                toggleRetryButton(true);
                                                Shared.showAlertDialog(getContext(), message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnResponseReceived(Object o) {
                                        if (o != null) {
                                            mCommunicationHelper = (CommunicationHelper) o;
                                            StartNoWANCommissioning(mCommunicationHelper, mAntennaType);
                                        }
                                    }
                                }, bleScanResponse.isIHD);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
                    }


                }
            };

    /**
     * Mirrors startCommissioning but calls InitiateNoWANCommissioning. Its progress callback
     * ignores status and network updates, so the step bar and the network section do not change
     * during this run.
     */
    private void StartNoWANCommissioning(final CommunicationHelper communicationHelper, final DataEnums.WANAntennaType wanAntennaType) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });
        StartCommissioningVO vo = new StartCommissioningVO();
        vo.siteId = mSiteId;
        vo.wanAntennaType = wanAntennaType;
        communicationHelper.InitiateNoWANCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String s) {
                Timber.v(s);
                Shared.showProgressMessage(getContext(), s);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCodes, String s) {
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String errorMsg = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCodes, s);
                Shared.displayErrorPrompt(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) o;
                        if (commissioningResponse != null) {
                            // Every outcome other than full success, including AntennaChanged or
                            // AskForNoWanInstallation, is treated here as an error with retry.
                            if (commissioningResponse.commissioningStatus == CommissioningStatus.Success
                                    && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                BaseSessionActivity.gMessage = getString(R.string.commissioning_success);
                                // Unlike the WAN path, no local history row is written here. After
                                // the prompt, the job list is refetched to get the site's TCN
                                // before the job is modified.
                                stateProgressBar.setAllStatesCompleted(true);
                                Shared.displaySuccessPrompt(getContext(), getString(R.string.nocommissioning_success), new Runnable() {
                                    @Override
                                    public void run() {
                                        CallGetInstallationJob();
                                    }
                                });
                            } else {
                                btnRetryCommissioning.setVisibility(View.VISIBLE);
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                String errorMsg = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                BaseSessionActivity.gMessage = errorMsg;
                                Shared.displayErrorPrompt(getContext(), errorMsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, vo, new ICommissioningCallback() {

            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus o) {

            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters o) {

            }
        });
    }

    /**
     * Asks the server for installation jobs filtered by this site's service point number, and the
     * replies go to the two callbacks below. An empty site id sends no request and shows a generic
     * alert.
     */
    private void CallGetInstallationJob() {
        AppInstallationHistoryRequest request = new AppInstallationHistoryRequest();
        request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
        request.setPhoneNo(mInstallerAppDto.phoneNo);
        Timber.v("Get job Info for TCN update for site id : %s", mSiteId);
        if (!Shared.isNullOrEmpty(mSiteId)) {
            request.setServicePointNo(mSiteId);
            AppController.GetInstallationJob(getActivity(), request, getInstallationJobSuccessTCNCallback, getInstallationJobFailureTCNCallback);
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Runs when the job list request fails. It only alerts, so nothing is submitted and the user
     * stays here.
     */
    private final Runnable getInstallationJobFailureTCNCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On a Success code, this stores the response as the shared list and takes the first job whose
     * ServicePointNo equals the site id, ignoring case. It records that job's index and submits
     * with its TCN. If no job matches, the loop ends with no submission and no message, and
     * exceptions are only printed.
     */
    private final IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessTCNCallback = new IAnonymousCallback<Void, AppInstallationHistoryResponse>() {
        @Override
        public Void execute(AppInstallationHistoryResponse response) {
            try {
                if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // This replaces the shared list, and submitNoWanInstallationJob then indexes
                    // this same list with the position of the matching record.
                    Shared.appInstallationHistoryResponse = response;
                    if (response.getInstallationList() != null && response.getInstallationList().size() != 0) {
                        for (int i = 0; i < response.getInstallationList().size(); i++) {
                            Timber.v("For site id : " + mSiteId + "Service Point No is " + ((InstallationJob) response.getInstallationList().get(i)).ServicePointNo + " and TCN is" + ((InstallationJob) response.getInstallationList().get(i)).TCN);
                            // For example, site id abc123 matches a record ABC123 at index 2, so
                            // position becomes 2, and submitNoWanInstallationJob then reads index
                            // 2 of the list just stored.
                            if (((InstallationJob) response.getInstallationList().get(i)).ServicePointNo.equalsIgnoreCase(mSiteId)) {
                                Timber.v("For site id : " + mSiteId + "Update TCN value is " + ((InstallationJob) response.getInstallationList().get(i)).TCN);
                                position = i;
                                submitNoWanInstallationJob(((InstallationJob) response.getInstallationList().get(i)).TCN);
                                break;
                            }
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                    }
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Sets the forced no-WAN flag, meter number and TCN on the job object taken from the shared
     * list, then sends it, and the reply goes to modifyInstallationJobCallback. Any exception,
     * such as a bad index, shows a generic alert.
     */
    private void submitNoWanInstallationJob(long TCN) {
        if (installerConsumerInfoTable != null) {
            try {

                job = (InstallationJob) Shared.appInstallationHistoryResponse.getInstallationList().get(position);
                job.IsForceNoWanInstallation = true;
                job.MeterNo = installerConsumerInfoTable.getMeterNo();
                job.TCN = TCN;
                AppController.ModifyInstallationJob(getActivity(), job, modifyInstallationJobCallback, false, null);
            } catch (Exception ignored) {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            }
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }

    }

    /**
     * Sends the gateway antenna details for the WAN path. Its reply uses the same result callback
     * as the no-WAN submission.
     */
    private void submitWanInstallationJob(AppGatewayAntennaRequest gatewayAntennaRequest) {
        try {
            AppController.updateGatewayAntennaInformation(getActivity(), modifyInstallationJobCallback, gatewayAntennaRequest);
        } catch (Exception e) {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }

    }

    /**
     * A null code does nothing. Success and an unauthenticated user each return early with their
     * own dialog. Every other code, including an expired account after its status is stored, shows
     * the code's description and returns home on dismiss.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes returnCodes) {
            if (returnCodes != null) {
                try {
                    switch (returnCodes) {
                        case Success: {
                            btnCancelCommissioning.setVisibility(View.GONE);
                            // The external-app globals are set only when another app launched this
                            // screen. JobID is copied only if a job was loaded.
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                if (job != null) {
                                    BaseSessionActivity.gJobId = job.JobID;
                                }
                                BaseSessionActivity.gMessage = getString(R.string.installation_job_success);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.installation_job_success)
                                    , new Runnable() {
                                        @Override
                                        public void run() {
                                            redirectToHome();

                                        }
                                    });
                            return null;
                        }
                        case Authentication_User_Not_Authentic:
                            // On dismiss, the installer's stored registration is deleted and the
                            // dashboard activity is started, instead of returning home.
                            Runnable onDismiss = new Runnable() {
                                @Override
                                public void run() {
                                    AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                                }
                            };
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = getString(R.string.error_user_not_authentic);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), onDismiss);
                            return null;
                        case Authentication_User_AC_Expired:
                            // Marks the account expired locally, then falls through to the common
                            // error handling below.
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                            break;
                        default:
                            break;
                    }
                    // Maps the numeric return code to a message. The message is shown to the user
                    // and, for a calling app, also stored as gMessage.
                    String errorMessage = Shared.getDescriptionByXStatusCode(getContext(), returnCodes.getValue());
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                        Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                        BaseSessionActivity.gMessage = errorMessage;
                    }

                    Shared.showAlertDialog(getContext(), errorMessage, new Runnable() {
                        @Override
                        public void run() {
                            redirectToHome();
                        }
                    });
                } catch (Exception e) {
                    // Failures while showing the result are only logged, leaving the user on this
                    // screen.
                    Timber.e(e, "modifyInstallationJobCallback");
                }
            }
            return null;
        }
    };

}
