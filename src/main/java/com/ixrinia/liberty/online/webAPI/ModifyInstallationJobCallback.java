/*
 * Sends the outcome of a job-modification request, which has no response body, back to the caller.
 * Transport failures and HTTP codes outside APIClientWorker.acceptedStatusCodeList only show an
 * alert dialog and never invoke the callback. Otherwise the result code is read from the
 * X-StatusCode response header. On Success a Submitted history row and a consumer-info row are
 * stored locally before the callback runs. Other codes store a Pending row with the code's
 * description, and skipRecord turns off every local write.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class ModifyInstallationJobCallback implements Callback<Void> {

    /**
     * Supplies the job ID, meter number, service point number and supply type copied into the
     * stored rows.
     */
    final InstallationJob job;
    /**
     * When true, no rows are written, but the callback still receives the return code.
     */
    final boolean skipRecord;
    final IAnonymousCallback callback;
    final Activity activity;

    ModifyInstallationJobCallback(InstallationJob job, boolean skipRecord, IAnonymousCallback callback, Activity activity) {
        this.job = job;
        this.skipRecord = skipRecord;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A timeout is detected only by the substring "timed out" in the message; a null or empty
        // message falls through to the server-not-responding text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull final Response<Void> httpResponse) {

        // Built empty and filled only from the header; APIClientWorker.responseValidator is not
        // consulted, so IsContinue plays no part here.
        final ApiResponseValidator res = new ApiResponseValidator();

        Runnable onSuccessRun = new Runnable() {
            @Override
            public void run() {
                String s = "";
                // The result code is carried in the X-StatusCode header
                try {
                    s = httpResponse.headers().get("X-StatusCode");
                    if (s != null && !s.isEmpty()) {
                        // A parse failure is only logged and leaves ReturnCode unset, so control
                        // reaches the dialog branches below rather than the callback.
                        res.XStatusCode = Integer.parseInt(s);
                        res.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(s));
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }

                if (res.ReturnCode != null) {
                    Encryption encryption = new Encryption();
                    // The row is prepared for every return code but saved only on Success or the
                    // generic-failure branch, and only when skipRecord is false.
                    InstallationHistoryTable historyTable = new InstallationHistoryTable();
                    historyTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                    historyTable.setJobId(job.JobID);
                    // The service point number is stored encrypted, while the meter number is
                    // stored as given.
                    historyTable.setServicePointNo(encryption.encrypt(job.ServicePointNo));
                    historyTable.setMeterNo(job.MeterNo);
                    historyTable.setSupplyType(job.SupplyType.getValue());
                    historyTable.setLastUpdateDate(Utils.getCurrentDate());
                    if (res.ReturnCode == ApiEnums.ReturnCodes.Success) {
                        if (!skipRecord) {
                            historyTable.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
                            historyTable.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());
                            AppController.InsertInstallationJobRecord(historyTable);

                            // A failure writing consumer info is only logged, so the history row
                            // already inserted stays and the callback below still fires.
                            try {
                                InstallerConsumerInfoTable installerConsumerInfo = new InstallerConsumerInfoTable();
                                installerConsumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                installerConsumerInfo.setMeterNo(job.MeterNo);
                                installerConsumerInfo.setSupplyType(job.SupplyType.getValue());
                                installerConsumerInfo.setServicePointNumber(encryption.encrypt(job.ServicePointNo));
                                installerConsumerInfo.setIsMeterInfoCalled(false);
                                AppController.InsertInstallerConsumerInfo(installerConsumerInfo, false);
                            } catch (Exception e) {
                                Timber.e(e, "InsertInstallerConsumerInfo");
                            }
                        }
                        callback.execute(res.ReturnCode);
                    } else if (res.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic) {
                        callback.execute(res.ReturnCode);
                    } else {
                        if (!skipRecord) {
                            // s is the same header text that produced ReturnCode, so re-parsing it
                            // yields the code whose description is stored as the reason.
                            String statusDescription = Shared.getDescriptionByXStatusCode(activity, Integer.parseInt(s));
                            historyTable.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Pending.getValue()));
                            historyTable.setStatusDescription(statusDescription);
                            AppController.InsertInstallationJobRecord(historyTable);
                        }
                        callback.execute(res.ReturnCode);
                    }
                } else if (s != null && !s.isEmpty()) {
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, Integer.parseInt(s)));
                } else {
                    Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
                }
            }
        };
        int statusCode = httpResponse.code();
        // Only accepted HTTP codes reach header parsing; any other code dismisses the progress
        // message and shows the HTTP code's description instead.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            onSuccessRun.run();
        } else {
            Shared.dismissProgressMessage(activity);
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
