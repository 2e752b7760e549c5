/*
 * Handles the Retrofit outcome of the no-WAN reinstallation request for an activity. onFailure
 * picks a timeout or a generic server message from the exception text. onResponse first checks the
 * HTTP status against APIClientWorker.acceptedStatusCodeList, and only accepted statuses reach the
 * inline Runnable, which runs at once on the same thread and validates the headers. The validated
 * return code then decides between handing the job ID to the callback and showing the server's
 * description for the X-StatusCode. No dialog here passes a dismiss action.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the no-WAN reinstallation request. On success the caller gets the request's
 * installation job ID, not a response body.
 */
class NoWanReInstallationCallback implements Callback<Void> {

    /**
     * Read only on success, to pass its installation job ID to the callback.
     */
    final AppNoWanReInstallationRequest request;
    final Activity activity;
    /**
     * May be null; a successful result then shows the status description dialog instead.
     */
    final IAnonymousCallback callback;

    NoWanReInstallationCallback(Activity activity, IAnonymousCallback callback, AppNoWanReInstallationRequest request) {
        this.activity = activity;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // onFailure never dismisses the progress message. A message such as "connect timed out"
        // picks connectionTimeOut, while a null, empty or other message picks serverNotResponding.
        t.printStackTrace();
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> httpResponse) {

        Runnable onSuccessRun = new Runnable() {
            @Override
            public void run() {
                // Validated against the active registration ID, not an ID taken from the request.
                ApiResponseValidator responseValidator = APIClientWorker.responseValidator(httpResponse, AppController.GetActiveAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                // Success does not dismiss the progress message before the callback runs.
                if (responseValidator.IsContinue && responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (callback != null) {
                        callback.execute(request.getInstallationJobID());
                    } else {
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    }
                } else if (responseValidator.IsContinue && responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // Account expiry only shows the description. No local status is updated, and
                    // the progress message stays.
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                } else if (responseValidator.IsContinue) {
                    // Any other continuing code, including a null ReturnCode, dismisses progress
                    // first. When IsContinue is false, nothing happens here.
                    Shared.dismissProgressMessage(activity);
                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                }
            }
        };
        int statusCode = httpResponse.code();
        // Rejected statuses never reach the validator.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            onSuccessRun.run();
        } else {
            Shared.dismissProgressMessage(activity);
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
