/*
 * Runs an installer's commissioning of a meter's WAN module over Bluetooth LE, then reports the
 * result to the back end. When the view is created it resets the four-step progress bar and
 * schedules a BLE scan for the consumer's meter. A scan hit yields a CommunicationHelper, which
 * runs WAN commissioning; status and network-parameter callbacks move the progress bar and refresh
 * the signal, antenna and module-check icons. A final success writes an installation history row
 * and sends gateway antenna details. An antenna change offers a retry with an external antenna,
 * and a no-WAN answer runs a separate scan and no-WAN commissioning, after which the job is
 * fetched by service point number and resubmitted with its TCN. The callbacks share the fields
 * position, job, mCommunicationHelper and installerConsumerInfoTable, and the job list in
 * Shared.appInstallationHistoryResponse, indexed by position. When another app launched the
 * session, results are written into static fields of BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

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
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningResponse;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.CommissioningRuleEngine;
import com.ixrinia.liberty.online.common.Common;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.GatewayAntennaInfo;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;

import timber.log.Timber;

public class InstallerCommissioningFragment extends Fragment {
    //region Variables
    // the fragment initialization parameters
    private static final String ARG_PARAM_LOCAL_ID = "local_id";
    /**
     * Bundle key for the site id (service point number) that newInstance stores and onCreate reads
     * back into mSiteId; together with the local id key and the literal "position" key it makes up
     * the fragment's arguments.
     */
    private static final String ARG_PARAM_MPAN = "service_point_no";
    /**
     * Consumer record loaded in onCreate and loaded again in each commissioning success handler;
     * while it is null, both scan starters show a generic error instead of scanning.
     */
    private InstallerConsumerInfoTable installerConsumerInfoTable;
    private StateProgressBar stateProgressBar;
    private Button btnCancelCommissioning, btnCommissioningWithExternalAntenna, btnRetryCommissioning;
    private LinearLayoutCompat llExternalAntenna, llNetworkStrength, llModuleBitmask,ll_CommissioninganntenaType;
    private ImageView ivNetworkStrength, iv_wan_comms, iv_fetch_sim_info, iv_get_ip, iv_network_registration, iv_wse_comms, iv_apn_conf, iv_dns_resolution, iv_check_gw_by_wse, iv_check_meter_by_wse, iv_check_anntenaType;
    private TextView tvNetworkStrength, tv_anntenaType;
    /**
     * Icons loaded in onCreateView; setImageDrawable shows pending for a check still failing and
     * done for a check that passed, so they must be loaded before any network parameters arrive.
     */
    private Drawable done, pending;
    /**
     * Set only by the two scan callbacks once a connection helper is obtained;
     * cancelCommissioningProcess does nothing while it is still null.
     */
    private CommunicationHelper mCommunicationHelper;
    private InstallerAppDTO mInstallerAppDto;
    private Long mLocalId;
    private String mSiteId;
    private OnFragmentInteractionListener mListener;
    private BLEInitializer bleInitializer = null;
    /**
     * Antenna type requested by the next commissioning run; it starts as internal, becomes
     * external after an AntennaChanged result, and stays external for later retries.
     */
    private DataEnums.WANAntennaType mAntennaType = DataEnums.WANAntennaType.InternalAntenna;
    /**
     * Antenna type last reported by the module through network parameters, null until the first
     * report; it is the value sent in the gateway antenna request, not mAntennaType.
     */
    DataEnums.WANAntennaType wanAntennaType;
    /**
     * Index into the shared installation list; onCreate replaces the -1 with the "position"
     * argument, and the TCN lookup replaces it again with the index of the matching record.
     */
    private int position = -1;
    /**
     * Installation job taken from the shared list on success; the success prompt and the Success
     * branch of the submit callback check it for null.
     */
    private InstallationJob job;
    /**
     * Main-looper handler for the one-second delayed scan start and cancel; onDestroyView clears
     * every pending message so none of them runs after the view is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    //endregion
    //region Callbacks
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // One Encryption instance for the life of this callback, used on each scan result to
        // decrypt the stored BLE key.
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean inProgress, boolean showCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (inProgress) {
                    // The cancel label is passed only when the scanner allows cancelling;
                    // otherwise null goes in its place.
                    String cancelMsg = showCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelMsg, false, null
                            , new Runnable() {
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
            // The cast, the key decryption and ApiEnums.BluetoothProtocol.valueOf can all throw,
            // for example on an unknown or null protocol name; every such exception lands in the
            // catch below and shows a try-again alert.
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Connects to the found device using the session's request id, the decrypted key
                // and the stored protocol; the helper arrives asynchronously through the nested
                // callback rather than as a return value.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(installerConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()), 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean inProgress, boolean showCancel) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (inProgress) {
                                Shared.showProgressMessage(getContext(), message, showCancel);
                            } else {
                                // Connection failure: retry is offered before the alert so the
                                // button is ready once the dialog closes.
                                toggleRetryButton(true);
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        // A null helper is ignored silently: no commissioning starts and no retry
                        // button is shown.
                        if (response != null) {
                            mCommunicationHelper = (CommunicationHelper) response;
                            startCommissioning(mCommunicationHelper, mAntennaType);
                        }
                    }
                }, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };
    /**
     * Same scan and connection handling as bleScanCallback, except that the helper is handed to
     * StartNoWANCommissioning, so only the no-WAN path starts scans with this callback.
     */
    private final IResponseCallback bleScanNoWANCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean inProgress, boolean showCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (inProgress) {
                    String cancelMsg = showCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelMsg, false, null
                            , new Runnable() {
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
                // Unlike the WAN callback, a fresh Encryption is built for each scan result.
                Encryption encryption = new Encryption();
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(installerConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()), 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean inProgress, boolean showCancel) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (inProgress) {
                                Shared.showProgressMessage(getContext(), message, showCancel);
                            } else {
                                toggleRetryButton(true);
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            mCommunicationHelper = (CommunicationHelper) response;
                            StartNoWANCommissioning(mCommunicationHelper, mAntennaType);
                        }
                    }
                }, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };
    /**
     * Handles the job lookup made after no-WAN commissioning: it finds the record for mSiteId,
     * stores its index in position and submits that job with its TCN.
     */
    private final IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessTCNCallback = new IAnonymousCallback<Void, AppInstallationHistoryResponse>() {
        @Override
        public Void execute(AppInstallationHistoryResponse appInstallationHistoryResponse) {
            try {
                if (appInstallationHistoryResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // The response is kept globally, and submitNoWanInstallationJob then indexes
                    // this same list with the position of the matching record.
                    Shared.appInstallationHistoryResponse = appInstallationHistoryResponse;
                    // A null or empty list and a list with no matching record both end in the same
                    // no-installation-record alert.
                    if (appInstallationHistoryResponse.getInstallationList() != null && appInstallationHistoryResponse.getInstallationList().size() != 0) {

                        for (int i = 0; i < appInstallationHistoryResponse.getInstallationList().size(); i++) {
                            Timber.v("For site id : " + mSiteId + "Service Point No is " + appInstallationHistoryResponse.getInstallationList().get(i).ServicePointNo + " and TCN is" + appInstallationHistoryResponse.getInstallationList().get(i).TCN);
                            // Service point numbers are compared ignoring case, and the first
                            // match wins. If a non-empty list has no match, the no-record message
                            // is shown after the loop.
                            if (appInstallationHistoryResponse.getInstallationList().get(i).ServicePointNo.equalsIgnoreCase(mSiteId)) {
                                Timber.v("For site id : " + mSiteId + "Update TCN value is " + appInstallationHistoryResponse.getInstallationList().get(i).TCN);
                                // Update TCN data before submitting it.
                                position = i;
                                // The early return skips the no-record alert after the loop;
                                // submitNoWanInstallationJob reads the record again through
                                // position from the shared response set just above.
                                submitNoWanInstallationJob(appInstallationHistoryResponse.getInstallationList().get(i).TCN);
                                return null;
                            }
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                    }
                } else {
                    // Any return code other than Success is reported with a generic message,
                    // without checking what the code was.
                    Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            }
            return null;
        }
    };
    /**
     * Called when the job lookup request itself fails; the try is there because getString throws
     * IllegalStateException once the fragment is no longer attached.
     */
    private final Runnable getInstallationJobFailureTCNCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Result handler shared by the no-WAN job submission and the WAN gateway antenna update, so
     * both paths end in the same dialogs and the same external-app status. A null return code
     * returns without showing anything.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes returnCode) {
            if (returnCode != null) {
                try {
                    switch (returnCode) {
                        // Unauthenticated user: after the dialog closes, the installer registered
                        // under the active registration id is deleted and the dashboard activity
                        // is started.
                        case Authentication_User_Not_Authentic:
                            Runnable onCloseCallback = new Runnable() {
                                @Override
                                public void run() {
                                    AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                                }
                            };
                            // When another app launched this session, the Error status and message
                            // are kept in static fields so they can be reported back to that app.
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = getString(R.string.error_user_not_authentic);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), onCloseCallback);
                            break;
                        // An expired account is flagged locally; with no break here, control falls
                        // through into default, which also shows the status description and
                        // returns home.
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                        default:
                            // Any other code is turned into text from its numeric value; for
                            // example, the expired-account case reaches here and shows the
                            // description for its own value.
                            String msg = Shared.getDescriptionByXStatusCode(getContext(), returnCode.getValue());
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = msg;
                            }
                            Shared.showAlertDialog(getContext(), msg, new Runnable() {
                                @Override
                                public void run() {
                                    redirectToHome();
                                }
                            });
                            break;
                        // Success is handled after default in the source, but a switch picks the
                        // matching case whatever its position; the cancel button is hidden because
                        // nothing is left to cancel.
                        case Success:
                            btnCancelCommissioning.setVisibility(View.GONE);
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                // The job id is reported only when a job was resolved; a null job
                                // still reports success, with no id.
                                if (job != null)
                                    BaseSessionActivity.gJobId = job.JobID;
                                BaseSessionActivity.gMessage = getString(R.string.installation_job_success);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.installation_job_success), new Runnable() {
                                @Override
                                public void run() {
                                    redirectToHome();
                                }
                            });
                            break;
                    }
                } catch (Exception ex) {
                    Timber.e(ex, "modifyInstallationJobCallback");
                }
            }
            return null;
        }
    };

    /**
     * Builds the lookup from the logged-in session's registration id and phone number; without a
     * site id nothing is requested and a generic alert is shown.
     */
    private void CallGetInstallationJob() {
        AppInstallationHistoryRequest installationHistoryRequest = new AppInstallationHistoryRequest();
        installationHistoryRequest.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
        installationHistoryRequest.setPhoneNo(mInstallerAppDto.phoneNo);
        Timber.v("Get job Info for TCN update for site id : %s", mSiteId);
        if (!Shared.isNullOrEmpty(mSiteId)) {
            installationHistoryRequest.setServicePointNo(mSiteId);
            // The result arrives later in getInstallationJobSuccessTCNCallback or
            // getInstallationJobFailureTCNCallback.
            AppController.GetInstallationJob(getActivity(), installationHistoryRequest, getInstallationJobSuccessTCNCallback, getInstallationJobFailureTCNCallback);
        } else {

            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Starts no-WAN commissioning with the site id and the requested antenna type. It receives no
     * status or network-parameter updates, so the progress bar and the network section stay as
     * they were until the final prompt.
     */
    private void StartNoWANCommissioning(CommunicationHelper communicationHelper, DataEnums.WANAntennaType wanAntennaType) {
        // Posted to the UI thread so the button can be changed safely from the thread that
        // delivers the connection callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });
        StartCommissioningVO startCommissioningVO = new StartCommissioningVO();
        startCommissioningVO.siteId = mSiteId;
        startCommissioningVO.wanAntennaType = wanAntennaType;
        communicationHelper.InitiateNoWANCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String msg = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), msg);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        // Reloads the consumer record before the result is checked, so the later
                        // job submission reads the stored meter number as it is now.
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) response;
                        // Success needs both the Success status and a successful end-commissioning
                        // command; if either is missing, the status description is shown as an
                        // error and retry is offered.
                        if (commissioningResponse.commissioningStatus == CommissioningStatus.Success && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                            BaseSessionActivity.gMessage = getString(R.string.commissioning_success);
                            stateProgressBar.setAllStatesCompleted(true);
                            // Only after the user closes the success prompt is the job fetched to
                            // get the TCN for the no-WAN submission.
                            Shared.displaySuccessPrompt(getContext(), getString(R.string.nocommissioning_success), new Runnable() {
                                @Override
                                public void run() {
                                    CallGetInstallationJob();
                                }
                            });

                        } else {
                            btnRetryCommissioning.setVisibility(View.VISIBLE);
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                            BaseSessionActivity.gMessage = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                            Shared.displayErrorPrompt(getContext(), BaseSessionActivity.gMessage);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, startCommissioningVO, new ICommissioningCallback() {
            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus) {
            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters networkParameters) {
            }
        });
    }

    /**
     * Hides the cancel button at once so it cannot be pressed twice, waits one second on the main
     * thread, then asks the helper to cancel.
     */
    private void cancelCommissioningProcess() {
        btnCancelCommissioning.setVisibility(View.GONE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCommunicationHelper != null) {
                    Boolean isCancelled = mCommunicationHelper.CancelCommissioning();
                    // true shows the cancelled-by-user status description as an error; false shows
                    // a toast and brings the button back so the user can try again. With no
                    // helper, the button stays hidden.
                    if (isCancelled) {
                        String msg = Shared.GetCommissioningStatusDescription(getContext(), CommissioningStatus.CancelledByUser);
                        Shared.displayErrorPrompt(getContext(), msg);
                    } else {
                        Shared.showToastMsg(getContext(), "Unable to cancel process.");
                        btnCancelCommissioning.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);
    }

    /**
     * On yes, the external antenna section is hidden and a new scan starts; mAntennaType is
     * already external at this point, so that run requests the external antenna. On no, the dialog
     * just closes.
     */
    private void confirmIsAntennaAttached() {
        Shared.showAlertDialog(getContext(), getString(R.string.confirmation_external_antenna_attached), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
            @Override
            public void run() {
                llExternalAntenna.setVisibility(View.GONE);
                initiateBleScan();
            }
        }, null);
    }

    /**
     * On yes, the no-WAN scan starts; on no, the home fragment replaces this one.
     */
    private void displayNoWanOptionPrompt() {
        Shared.showAlertDialog(getContext(), getString(R.string.no_wan_installation_prompt), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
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

    /**
     * Entry point of the no-WAN path, reached only from displayNoWanOptionPrompt.
     */
    private void initiateBleNoWANScan() {
        // The handler uses the main Looper, so the scan starts
        // one second later on the main thread. The progress message below is shown at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateNoWANScan();
            }
        }, 1000);
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    /**
     * Same one-second delay as the no-WAN version, but it starts the WAN scan; the initial load,
     * retry and the external antenna confirmation all come through here.
     */
    private void initiateBleScan() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initiateScan();
            }
        }, 1000);
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    /**
     * Builds a new BLEInitializer for IHD advertising with the meter serial number and the no-WAN
     * callback, and replaces any earlier instance. The supply type is parsed with valueOf, which
     * throws on a name the enum does not know, and nothing here catches that.
     */
    private void initiateNoWANScan() {
        if (installerConsumerInfoTable != null) {
            String meterSerialNumber = installerConsumerInfoTable.getMeterNo();
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, meterSerialNumber, getActivity(), this, bleScanNoWANCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));

        }
    }

    /**
     * The WAN version of initiateNoWANScan; only the callback differs, so a found device leads to
     * startCommissioning.
     */
    private void initiateScan() {
        if (installerConsumerInfoTable != null) {
            String meterSerialNumber = installerConsumerInfoTable.getMeterNo();
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, meterSerialNumber, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));

        }
    }

    /**
     * Runs on the UI thread because the scan and connection callbacks that call it may arrive on
     * another thread.
     */
    private void toggleRetryButton(boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible)
                    btnRetryCommissioning.setVisibility(View.VISIBLE);
                else
                    btnRetryCommissioning.setVisibility(View.GONE);
            }
        });
    }

    /**
     * localId is unboxed by putLong, so a null localId throws NullPointerException here. position
     * is kept so the caller's index into the shared installation list carries into this fragment.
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

    /**
     * Replaces the installer container with a new home fragment; any failure, such as a null
     * activity once detached, is only logged.
     */
    private void redirectToHome() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            InstallerHomeFragment ldf = InstallerHomeFragment.newInstance();
            ft.replace(R.id.installer_container, ldf);
            ft.commit();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Hides the retry button so it cannot be pressed again while the new scan runs.
     */
    private void retryCommissioning() {
        btnRetryCommissioning.setVisibility(View.GONE);
        initiateBleScan();
    }

    private void setImageDrawable(ImageView iv, boolean isPending) {
        if (isPending)
            iv.setImageDrawable(pending);
        else
            iv.setImageDrawable(done);
    }

    /**
     * Puts the screen in its starting state: progress at step one, network section hidden, and no
     * antenna, cancel or retry controls shown until a callback needs them.
     */
    private void setupInitialUi() {
        setupStateProgressBar();
        toggleNetworkParamSection(false);
        llExternalAntenna.setVisibility(View.GONE);
        btnCancelCommissioning.setVisibility(View.GONE);
        btnRetryCommissioning.setVisibility(View.GONE);
    }

    private void setupStateProgressBar() {
        // Step one is set below; StartCommissioningSuccess moves to two,
        // ModuleReadyForCommissioning to three, and a full success marks all four complete.
        String[] descriptionData = {"Prepare", "Ready", "Verify", "Complete"};
        stateProgressBar.setStateDescriptionData(descriptionData);
        String fontPath = "fonts/KohinoorDevanagari-Regular.otf";
        stateProgressBar.setStateDescriptionTypeface(fontPath);
        stateProgressBar.setStateNumberTypeface(fontPath);
        stateProgressBar.enableAnimationToCurrentState(true);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
    }

    /**
     * Starts WAN commissioning with the site id and the requested antenna type. The final result
     * arrives in onSuccess or onError; progress arrives through the commissioning callback, which
     * updates the progress bar and the network section along the way.
     */
    private void startCommissioning(CommunicationHelper communicationHelper, DataEnums.WANAntennaType wanAntennaType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });
        StartCommissioningVO startCommissioningVO = new StartCommissioningVO();
        startCommissioningVO.siteId = mSiteId;
        startCommissioningVO.wanAntennaType = wanAntennaType;
        communicationHelper.InitiateCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String msg = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), msg);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        // Reloads the consumer record before the history row is built, so the row
                        // gets the stored meter number as it is now.
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) response;
                        CommissioningStatus commissioningStatus = commissioningResponse.commissioningStatus;
                        if (commissioningStatus == CommissioningStatus.Success && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                            BaseSessionActivity.gMessage = getString(R.string.commissioning_success);

                            // With no consumer record, no history row is written, job stays as it
                            // was, and the success prompt below may then report an error.
                            if (installerConsumerInfoTable != null) {
                                Encryption encryption = new Encryption();
                                //Update flags in database
                                try {
                                    // If the shared response is null or position is out of range,
                                    // the exception is caught before job is assigned, so job keeps
                                    // its previous value, possibly null.
                                    job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);
                                    job.MeterNo = installerConsumerInfoTable.getMeterNo();
                                    InstallationHistoryTable instHistoryTbl = new InstallationHistoryTable();
                                    instHistoryTbl.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    instHistoryTbl.setProcessDate(job.ProcessDate);
                                    instHistoryTbl.setJobId(job.JobID);
                                    // The service point number is stored encrypted, while the
                                    // meter number and the other fields are stored as they are.
                                    instHistoryTbl.setServicePointNo(encryption.encrypt(job.ServicePointNo));
                                    instHistoryTbl.setMeterNo(job.MeterNo);
                                    instHistoryTbl.setSupplyType(job.SupplyType.getValue());
                                    instHistoryTbl.setLastUpdateDate(Utils.getCurrentDate());
                                    // The status is stored as the text of Submitted's numeric
                                    // value, with the enum name as its description; the forced
                                    // no-WAN flag is false on this WAN path.
                                    instHistoryTbl.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
                                    instHistoryTbl.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());
                                    instHistoryTbl.setIsForceNowanSuccess(false);
                                    // Stored as the enum ordinal, so its meaning depends on the
                                    // declaration order of WanStatus values.
                                    instHistoryTbl.setWanStatus(job.WanStatus.ordinal());
                                    AppController.InsertInstallationJobRecord(instHistoryTbl);
                                } catch (Exception ex) {
                                    Timber.v("Error in logging installation history " + ex.getMessage());
                                    Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                }
                            }

                            stateProgressBar.setAllStatesCompleted(true);
                            Shared.displaySuccessPrompt(getContext(), getString(R.string.wancommissioning_success), new Runnable() {
                                @Override
                                public void run() {
                                    // Without a resolved job there is no job id for the gateway
                                    // request, so only a generic alert is shown.
                                    if (job == null) {
                                        Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                        return;
                                    }
                                    AppGatewayAntennaRequest antennaRequest = new AppGatewayAntennaRequest();
                                    antennaRequest.InstallationJobID = job.JobID;
                                    antennaRequest.AntennaInfo = new GatewayAntennaInfo();
                                    antennaRequest.AntennaInfo.MeterNo = job.MeterNo;
                                    antennaRequest.AntennaInfo.ServicePointNo = job.ServicePointNo;
                                    antennaRequest.AntennaInfo.WanStatus = job.WanStatus;
                                    // The gateway number is always sent as an empty string.
                                    antennaRequest.AntennaInfo.GatewayNo = "";
                                    // antenna type last reported by the module, not the requested one
                                    antennaRequest.AntennaInfo.AntennaType = InstallerCommissioningFragment.this.wanAntennaType;
                                    submitWanInstallationJob(antennaRequest);
                                }
                            });
                        } else if (commissioningStatus == CommissioningStatus.AntennaChanged) {
                            llExternalAntenna.setVisibility(View.VISIBLE);
                            mAntennaType = DataEnums.WANAntennaType.ExternalAntenna;
                            Shared.showAlertDialog(getContext(), getString(R.string.message_attach_external_antenna_popup), getString(R.string.yes), getString(R.string.no), true, false, null, new Runnable() {
                                @Override
                                public void run() {
                                    btnCommissioningWithExternalAntenna.setVisibility(View.GONE);
                                    llExternalAntenna.setVisibility(View.GONE);
                                    displayNoWanOptionPrompt();
                                }
                            });
                        } else if (commissioningStatus == CommissioningStatus.AskForNoWanInstallation) {
                            displayNoWanOptionPrompt();
                        } else if (commissioningStatus != CommissioningStatus.MeterResestTokenRequired && commissioningStatus != CommissioningStatus.DeviceAlreadyCommissioned) {
                            btnRetryCommissioning.setVisibility(View.VISIBLE);
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                            BaseSessionActivity.gMessage = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                            Shared.displayErrorPrompt(getContext(), BaseSessionActivity.gMessage);
                        } else {
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                            BaseSessionActivity.gMessage = Shared.GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                            Shared.displayErrorPrompt(getContext(), BaseSessionActivity.gMessage);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, startCommissioningVO, new ICommissioningCallback() {
            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus) {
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
                            // The signal, module-check and antenna rows appear only once the
                            // module is ready, though updates that arrived earlier have already
                            // set their content.
                            toggleNetworkParamSection(true);
                            break;
                    }
                }
            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters networkParameters) {
                updateUiAsPerNetworkParameters(networkParameters);
            }
        });
    }

    /**
     * Changes the job object held in the shared list in place, marking it forced no-WAN with the
     * current meter number and the given TCN, then submits it; the result comes back through
     * modifyInstallationJobCallback.
     */
    private void submitNoWanInstallationJob(long tcn) {
        if (installerConsumerInfoTable != null) {
            try {
                // position is the index the TCN lookup just set; an out-of-range index or a null
                // shared response is caught below and shown as a generic alert.
                job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);
                job.IsForceNoWanInstallation = true;
                job.MeterNo = installerConsumerInfoTable.getMeterNo();
                job.TCN = tcn;
                AppController.ModifyInstallationJob(getActivity(), job, modifyInstallationJobCallback, false, null);

            } catch (Exception ex) {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            }
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Sends the antenna details for the job; any exception thrown while sending shows a generic
     * alert, while server results come back through modifyInstallationJobCallback.
     */
    private void submitWanInstallationJob(AppGatewayAntennaRequest antennaRequest) {
        try {
            AppController.updateGatewayAntennaInformation(getActivity(), modifyInstallationJobCallback, antennaRequest);
        } catch (Exception ex) {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * The signal, module-bitmask and antenna-type rows are always shown or hidden together.
     */
    private void toggleNetworkParamSection(boolean showHide) {
        if (showHide) {
            llNetworkStrength.setVisibility(View.VISIBLE);
            llModuleBitmask.setVisibility(View.VISIBLE);
            ll_CommissioninganntenaType.setVisibility(View.VISIBLE);
        } else {
            llNetworkStrength.setVisibility(View.GONE);
            llModuleBitmask.setVisibility(View.GONE);
            ll_CommissioninganntenaType.setVisibility(View.GONE);
        }
    }

    private void updateStateProgressBar(StateProgressBar.StateNumber stateNumber) {
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    /**
     * Each part of the parameters is handled separately, so a report can update one row and leave
     * the others as they were.
     */
    private void updateUiAsPerNetworkParameters(NetworkParameters networkParameters) {
        // Quality index mapped by the rule engine: a null index or a null mapping keeps the
        // previous text and icon, and any category other than medium, good or poor shows unknown.
        if (networkParameters != null && networkParameters.getNetwork_Quality_Index() != null) {
            NetworkQualityIndex nwQI = CommissioningRuleEngine.GetNetworkQualityIndex(networkParameters.getNetwork_Quality_Index());
            if (nwQI != null) {
                switch (nwQI) {
                    case MediumNetwork:
                        tvNetworkStrength.setText(getString(R.string.medium_network));
                        ivNetworkStrength.setImageDrawable(getActivity().getDrawable(R.drawable.ic_medium_signal));
                        break;
                    case GoodNetwork:
                        tvNetworkStrength.setText(getString(R.string.good_network));
                        ivNetworkStrength.setImageDrawable(getActivity().getDrawable(R.drawable.ic_good_signal));
                        break;
                    case PoorNetwork:
                        tvNetworkStrength.setText(getString(R.string.poor_network));
                        ivNetworkStrength.setImageDrawable(getActivity().getDrawable(R.drawable.ic_poor_signal));
                        break;
                    default:
                        tvNetworkStrength.setText(getString(R.string.unknown_network));
                        ivNetworkStrength.setImageDrawable(getActivity().getDrawable(R.drawable.ic_no_signal));
                        break;
                }
            }
        }
        // A report with an antenna type stores it for the gateway request and marks the check
        // done; a report without one marks it pending, and wanAntennaType keeps its earlier value.
        if (networkParameters != null && networkParameters.getWan_Antenna_Type() != null) {
            wanAntennaType = networkParameters.getWan_Antenna_Type();
            tv_anntenaType.setText(networkParameters.getWan_Antenna_Type().toString());
            setImageDrawable(iv_check_anntenaType, false);

        } else {
            setImageDrawable(iv_check_anntenaType, true);

        }
        if (networkParameters != null && networkParameters.getModule_Status_Bitmask() != null) {
            // GetPendingParameters returns the module checks still failing for this bitmask; when
            // the bitmask itself is null, all nine icons keep their previous state.
            List<WanModuleStatusBitMask> bitMaskList = CommissioningRuleEngine.GetPendingParameters(networkParameters.getModule_Status_Bitmask());
            if (bitMaskList != null && bitMaskList.size() > 0) {
                // Loops over every enum value, not just the pending ones, so a check that cleared
                // since the last report goes back to done; values with no icon match no case and
                // are skipped.
                WanModuleStatusBitMask[] bitMaskArray = WanModuleStatusBitMask.values();
                for (WanModuleStatusBitMask bitMask : bitMaskArray) {
                    switch (bitMask) {
                        case Gateway_unable_to_communicate_with_WAN_engine:
                            setImageDrawable(iv_wan_comms, bitMaskList.contains(bitMask));
                            break;
                        case Gateway_unable_to_fetch_SIM_info:
                            setImageDrawable(iv_fetch_sim_info, bitMaskList.contains(bitMask));
                            break;
                        case Gateway_unable_to_get_IP_from_network:
                            setImageDrawable(iv_get_ip, bitMaskList.contains(bitMask));
                            break;
                        case Gateway_unable_to_register_on_network:
                            setImageDrawable(iv_network_registration, bitMaskList.contains(bitMask));
                            break;
                        case Gateway_unable_to_communicate_with_WSE_on_UDP:
                            setImageDrawable(iv_wse_comms, bitMaskList.contains(bitMask));
                            break;
                        case Wrong_APN_or_APN_not_configured:
                            setImageDrawable(iv_apn_conf, bitMaskList.contains(bitMask));
                            break;
                        case Gateway_failed_to_resolve_DNS:
                            setImageDrawable(iv_dns_resolution, bitMaskList.contains(bitMask));
                            break;
                        case Check_Gateway_by_WSE_failed:
                            setImageDrawable(iv_check_gw_by_wse, bitMaskList.contains(bitMask));
                            break;
                        case Check_Meter_by_WSE_failed:
                            setImageDrawable(iv_check_meter_by_wse, bitMaskList.contains(bitMask));
                            break;
                    }
                }
            } else {
                // A null or empty pending list means every module check passed, so all nine icons
                // show done.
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
    //endregion
    //region Overridden Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws and the
        // fragment cannot be shown.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the site id, session and consumer record stay null, and the first
        // scan attempt shows a generic alert.
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle lacking "position"
            // replaces the -1 default with 0.
            position = getArguments().getInt("position");
            mLocalId = getArguments().getLong(ARG_PARAM_LOCAL_ID);
            mSiteId = getArguments().getString(ARG_PARAM_MPAN);
            // The consumer is looked up by local id under the active registration; the session
            // supplies the request id, registration id and phone number used later.
            installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_installer_commissioning, container, false);
        // Reports the screen title to the host activity.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_commissioning));
        }
        stateProgressBar = (StateProgressBar) rootView.findViewById(R.id.commissioning_state_progress_bar);
        btnCancelCommissioning = (Button) rootView.findViewById(R.id.btn_cancel_commissioning);
        llExternalAntenna = (LinearLayoutCompat) rootView.findViewById(R.id.ll_external_antenna);
        btnCommissioningWithExternalAntenna = (Button) rootView.findViewById(R.id.btn_commissioning_with_external_antenna);
        btnRetryCommissioning = (Button) rootView.findViewById(R.id.btn_retry_commissioning);
        llNetworkStrength = (LinearLayoutCompat) rootView.findViewById(R.id.ll_network_strength);
        tvNetworkStrength = (TextView) rootView.findViewById(R.id.tv_network_strength);
        ivNetworkStrength = (ImageView) rootView.findViewById(R.id.iv_network_strength);
        llModuleBitmask = (LinearLayoutCompat) rootView.findViewById(R.id.ll_module_bitmask);
        iv_wan_comms = (ImageView) rootView.findViewById(R.id.iv_wan_comms);
        iv_fetch_sim_info = (ImageView) rootView.findViewById(R.id.iv_fetch_sim_info);
        iv_get_ip = (ImageView) rootView.findViewById(R.id.iv_get_ip);
        iv_network_registration = (ImageView) rootView.findViewById(R.id.iv_network_registration);
        iv_wse_comms = (ImageView) rootView.findViewById(R.id.iv_wse_comms);
        iv_apn_conf = (ImageView) rootView.findViewById(R.id.iv_apn_conf);
        iv_dns_resolution = (ImageView) rootView.findViewById(R.id.iv_dns_resolution);
        iv_check_gw_by_wse = (ImageView) rootView.findViewById(R.id.iv_check_gw_by_wse);
        iv_check_meter_by_wse = (ImageView) rootView.findViewById(R.id.iv_check_meter_by_wse);
        ll_CommissioninganntenaType = (LinearLayoutCompat) rootView.findViewById(R.id.ll_anntenaType);
        tv_anntenaType = (TextView) rootView.findViewById(R.id.tv_anntenaType);
        iv_check_anntenaType = (ImageView) rootView.findViewById(R.id.iv_check_anntenaType);
        // Loaded before any callback can call setImageDrawable.
        done = getActivity().getDrawable(R.drawable.ic_ux_accepted);
        pending = getActivity().getDrawable(R.drawable.ic_ux_error);
        btnCancelCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommissioningProcess();
            }
        });
        btnCommissioningWithExternalAntenna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmIsAntennaAttached();
            }
        });
        btnRetryCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryCommissioning();
            }
        });
        // The UI is reset before the scan is scheduled so the buttons are in their starting state
        // before any scan callback changes them; every new view starts a fresh scan one second
        // later.
        setupInitialUi();
        initiateBleScan();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the delayed scan and cancel runnables first, then stops any running scan, so
        // nothing keeps using views that are about to be destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (bleInitializer != null) {
            bleInitializer.forceStopScan();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the host reference so a detached fragment does not hold on to its activity.
        super.onDetach();
        mListener = null;
    }
    //endregion

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen title that onCreateView sends when the view is built.
         */
        void onFragmentInteraction(String title);
    }
}
