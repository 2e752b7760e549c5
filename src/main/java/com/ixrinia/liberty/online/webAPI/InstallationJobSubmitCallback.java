/*
 * Handles the Retrofit result of submitting an installation job whose response has no body. The
 * outcome is read from the X-StatusCode header and stored in a local ApiResponseValidator, both as
 * the raw number and as an ApiEnums.ReturnCodes value. When the HTTP code is accepted, the return
 * code is recognised and saveRecord is false, an InstallationHistoryTable row is written locally.
 * That row is marked Submitted on success; otherwise it is marked Pending and carries the server's
 * description. Success also adds an InstallerConsumerInfoTable row. Recognised codes are forwarded
 * to the callback. Missing or unparseable headers, unaccepted HTTP codes and network failures end
 * in an alert dialog instead.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class InstallationJobSubmitCallback implements Callback<Void> {

    final InstallationJob job;
    /**
     * When true, no local rows are written and the return code is only forwarded.
     */
    final boolean saveRecord;
    /**
     * Invoked without a null check whenever a return code is recognised.
     */
    final IAnonymousCallback callback;
    final Activity hostActivity;

    InstallationJobSubmitCallback(InstallationJob job, boolean saveRecord, IAnonymousCallback callback, Activity hostActivity) {
        this.job = job;
        this.saveRecord = saveRecord;
        this.callback = callback;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

        t.printStackTrace();
        Shared.showAlertDialog(hostActivity, (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) ? hostActivity.getString(R.string.connectionTimeOut) : hostActivity.getString(R.string.serverNotResponding));
    }

    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {

        // Built here rather than obtained from APIClientWorker.responseValidator, and filled only
        // from the response header.
        ApiResponseValidator validator = new ApiResponseValidator();
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {

                String responseCode = "";
                try {
                    // If the header is absent this yields null, so neither field is assigned and
                    // the unrecognised branch below runs.
                    responseCode = response.headers().get("X-StatusCode");
                    if (responseCode != null && !responseCode.isEmpty()) {
                        validator.XStatusCode = Integer.parseInt(responseCode);
                        // Any exception from parsing the number or mapping it to an enum is
                        // logged, and the validator's fields keep whatever this step managed to
                        // assign.
                        validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(responseCode));
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }

                if (validator.ReturnCode != null) {

                    // Filled with the fields shared by every outcome, but saved only in the
                    // branches where saveRecord is false.
                    InstallationHistoryTable record = new InstallationHistoryTable();
                    record.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                    record.setJobId(job.JobID);
                    record.setServicePointNo(job.ServicePointNo);
                    record.setMeterNo(job.MeterNo);
                    record.setSupplyType(job.SupplyType.getValue());
                    record.setLastUpdateDate(Utils.getCurrentDate());

                    switch (validator.ReturnCode) {
                        case Success:
                            if (!saveRecord) {
                                // The job status is stored as the decimal string of the workflow
                                // value, while the description holds the enum's name.
                                record.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
                                record.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());
                                AppController.InsertInstallationJobRecord(record);
                                // A failure while adding consumer info is only logged; the job
                                // record inserted just before stays in place and the callback
                                // still runs.
                                try {
                                    InstallerConsumerInfoTable installerConsumerInfo = new InstallerConsumerInfoTable();
                                    installerConsumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    installerConsumerInfo.setMeterNo(job.MeterNo);
                                    installerConsumerInfo.setSupplyType(job.SupplyType.getValue());
                                    installerConsumerInfo.setServicePointNumber(job.ServicePointNo);
                                    installerConsumerInfo.setIsMeterInfoCalled(false);
                                    AppController.InsertInstallerConsumerInfo(installerConsumerInfo, true);
                                } catch (Exception ex) {
                                    Timber.e(ex, "InsertInstallerConsumerInfo");
                                }
                            }
                            break;
                        // Not-authentic calls the callback once and returns, so it skips the
                        // shared call below and stores no record.
                        case Authentication_User_Not_Authentic:
                            callback.execute(validator.ReturnCode);
                            return;
                        default:
                            if (!saveRecord) {
                                // The description is looked up from the header's status number, so
                                // the Pending row keeps the server's explanation of why the job
                                // was not accepted.
                                String description = Shared.getDescriptionByXStatusCode(hostActivity, Integer.parseInt(Objects.requireNonNull(responseCode)));
                                record.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Pending.getValue()));
                                record.setStatusDescription(description);
                                AppController.InsertInstallationJobRecord(record);
                            }
                            break;
                    }
                    // Reached for success and for every other recognised code except
                    // not-authentic, after any local write.
                    callback.execute(validator.ReturnCode);
                } else {
                    // No return code was recognised, so the callback is not called. The header
                    // number supplies the description when it parses. Otherwise, for example when
                    // the header is missing and parseInt(null) throws NumberFormatException, the
                    // HTTP code's description is shown instead.
                    String description;
                    try {
                        description = Shared.getDescriptionByXStatusCode(hostActivity, Integer.parseInt(responseCode));
                    } catch (NumberFormatException ex) {
                        Timber.e(ex);
                        description = HTTPCodes.getHTTPCodeDescription(response.code());
                    }
                    Shared.showAlertDialog(hostActivity, description);
                }
            }
        };

        int statusCode = response.code();
        // For unaccepted codes the header is never read; the progress message is dismissed and the
        // HTTP description shown.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            onSuccess.run();
        } else {
            Shared.dismissProgressMessage(hostActivity);
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
