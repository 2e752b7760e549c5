/*
 * Handles the Retrofit result of an installation-history request. Network failures and HTTP status
 * codes outside APIClientWorker's accepted list become alert dialogs. Accepted responses go
 * through APIClientWorker.responseValidator and branch on its ReturnCode. On success the body is
 * cached in Shared.appInstallationHistoryResponse and passed to the result callback. A no-data
 * code also reaches the callback, or shows a "no record" alert when there is no callback. An
 * expired installer account is flagged through AppController before its alert is shown.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AppInstallationHistoryCallback implements Callback<AppInstallationHistoryResponse> {

    /**
     * Supplies the registration ID used both for response validation and for marking the account
     * as expired.
     */
    final AppInstallationHistoryRequest request;
    final Activity hostActivity;
    final IAnonymousCallback resultCallback;
    /**
     * Runs when the alerts it is passed to are dismissed; the no-record alert does not receive it.
     */
    final Runnable onDismiss;

    AppInstallationHistoryCallback(AppInstallationHistoryRequest request, Activity hostActivity, IAnonymousCallback iResultCallback, Runnable onDismiss) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.resultCallback = iResultCallback;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull Throwable t) {

        t.printStackTrace();
        // The alert text depends on the exception message: one containing "timed out", such as
        // "connect timed out", picks connectionTimeOut; a null or empty message, or any other
        // text, picks serverNotResponding.
        Shared.showAlertDialog(hostActivity, (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) ? hostActivity.getString(R.string.connectionTimeOut) : hostActivity.getString(R.string.serverNotResponding), onDismiss);
    }

    @Override
    public void onResponse(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull Response<AppInstallationHistoryResponse> response) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // A missing body is replaced by an empty response, so XStatusCode can still be set
                // and the callback never receives null.
                AppInstallationHistoryResponse result = response.body() != null ? response.body() : new AppInstallationHistoryResponse();
                ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), hostActivity);
                // When the validator says not to continue, this callback shows nothing and calls
                // nothing further.
                if (apiResponseValidator.IsContinue) {
                    ApiEnums.ReturnCodes returnCode = apiResponseValidator.ReturnCode;
                    if (returnCode == ApiEnums.ReturnCodes.Success) {
                        // Copies the validated status number onto the cached result so later
                        // readers can inspect it.
                        result.XStatusCode = apiResponseValidator.XStatusCode;
                        Shared.appInstallationHistoryResponse = result;
                        Shared.dismissProgressMessage(hostActivity);
                        if (resultCallback != null) {
                            resultCallback.execute(result);
                        }
                    } else if (returnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                        // With no data found, the caller's callback decides what to show; only
                        // without a callback is the fixed no-record message used.
                        result.XStatusCode = apiResponseValidator.XStatusCode;
                        if (resultCallback != null) {
                            resultCallback.execute(result);
                        } else {
                            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.noRecordFound));
                        }
                    } else if (returnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                        // The expired flag is stored locally before the server's description is
                        // shown.
                        AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity, apiResponseValidator.XStatusCode), onDismiss);
                    } else {
                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity, apiResponseValidator.XStatusCode), onDismiss);
                    }
                }
            }
        };

        int statusCode = response.code();
        // Only accepted HTTP codes reach validation; any other code dismisses the progress message
        // and shows that code's HTTP description.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            Shared.dismissProgressMessage(hostActivity);
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode), onDismiss);
        }
    }
}
