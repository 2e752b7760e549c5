/*
 * Handles the response to a request for the installer's installation history and hands the result
 * to the caller. Accepted HTTP codes are checked with APIClientWorker.responseValidator, using the
 * request's registration ID and the session user type. On Success the response is cached in
 * Shared.appInstallationHistoryResponse and then passed to the callback. A no-data result also
 * reaches the callback, and an expired account is flagged locally. Dialogs that end the flow get
 * onDismiss, so the caller can react when the user closes them.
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

class PendingInstallationJobCallback implements Callback<AppInstallationHistoryResponse> {

    /**
     * Runs when an error dialog shown by this callback is closed; the no-record dialog is shown
     * without it.
     */
    final Runnable onDismiss;
    final AppInstallationHistoryRequest request;
    final Activity activity;
    final IAnonymousCallback callback;

    PendingInstallationJobCallback(AppInstallationHistoryRequest request, Activity activity, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), onDismiss);
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), onDismiss);
        }
    }

    @Override
    public void onResponse(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull final Response<AppInstallationHistoryResponse> httpResponse) {
        Runnable onSuccessRun = new Runnable() {
            @Override
            public void run() {
                // Starts from an empty response so the callback never receives a null when the
                // body is missing.
                AppInstallationHistoryResponse res = new AppInstallationHistoryResponse();
                if (httpResponse.body() != null) {
                    res = httpResponse.body();
                }
                ApiResponseValidator responseValidator = APIClientWorker.responseValidator(httpResponse, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // When IsContinue is false, none of these branches run and this method shows
                // nothing itself.
                if (responseValidator.IsContinue && responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    res.XStatusCode = responseValidator.XStatusCode;
                    // The shared cache is replaced only on Success; other outcomes leave any
                    // earlier history in place.
                    Shared.appInstallationHistoryResponse = res;
                    Shared.dismissProgressMessage(activity);
                    if (callback != null) {
                        callback.execute(res);
                    }
                } else if (responseValidator.IsContinue && responseValidator.ReturnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                    res.XStatusCode = responseValidator.XStatusCode;
                    if (callback != null) {
                        callback.execute(res);
                    } else {
                        Shared.showAlertDialog(activity, activity.getString(R.string.noRecordFound));
                    }
                } else if (responseValidator.IsContinue && responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired flag is persisted before the dialog, so it holds even if the
                    // user never closes it.
                    AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onDismiss);
                } else if (responseValidator.IsContinue) {
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onDismiss);
                }
            }
        };
        int statusCode = httpResponse.code();
        // Non-accepted HTTP codes dismiss the progress message and show the HTTP code's
        // description, followed by onDismiss.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            onSuccessRun.run();
        } else {
            Shared.dismissProgressMessage(activity);
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode), onDismiss);
        }
    }
}
