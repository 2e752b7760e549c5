/*
 * Handles the reply to the Retrofit call that deletes a secondary consumer, whose body is empty
 * (Void). A transport failure or an HTTP status outside APIClientWorker's accepted list ends in an
 * alert that runs onClose when dismissed. An accepted status goes to the shared response
 * validator. Its return code decides the outcome: report success to the caller, delete the local
 * consumer after an authentication rejection, or show the description of the server's X status
 * code.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class DeleteSecondaryConsumerCallback implements Callback<Void> {
    final DeleteConsumerSlaveUserRequest request;
    final Activity activity;
    final IAnonymousCallback callback;
    /**
     * Runs when an error alert is dismissed; the success branch does not use it, and the
     * not-authentic branch supplies its own action.
     */
    final Runnable onClose;

    DeleteSecondaryConsumerCallback(DeleteConsumerSlaveUserRequest request, Activity activity, IAnonymousCallback callback, Runnable onClose) {
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.onClose = onClose;
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Only a non-empty message containing the text "timed out" counts as a timeout; a
        // throwable with a null message falls through to the generic server-not-responding alert.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onClose);
        } else {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onClose);
        }
    }

    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The validator reads the response together with the registration ID from the
                    // request and the session's user type; its ReturnCode may be null, which the
                    // outer else handles.
                    ApiResponseValidator responseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                    ApiEnums.ReturnCodes returnCode = responseValidator.ReturnCode;
                    if (returnCode != null) {
                        if (returnCode == ApiEnums.ReturnCodes.Success) {
                            Shared.dismissProgressMessage(activity);
                            if (callback != null) {
                                // The caller receives the AppRequestId of the deleted slave entry,
                                // taken from the request because the response body is empty.
                                callback.execute(request.ConsumerSlavesInfo.AppRequestId);
                            }
                        } else if (returnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic) {
                            Runnable updateAction = new Runnable() {
                                @Override
                                public void run() {
                                    // This runs only after the user dismisses the alert: the local
                                    // consumer with this registration ID is deleted, then the
                                    // dashboard opens.
                                    AppController.DeleteConsumerByAppRegistrationId(request.getAppRegistrationID(), activity);
                                    Shared.callNextActivity(activity, OnlineConsumerDashboardActivity.class, true);
                                }
                            };
                            Shared.showAlertDialog(activity, activity.getString(R.string.error_user_not_authentic), updateAction);
                        } else {
                            Shared.dismissProgressMessage(activity);
                            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onClose);
                        }
                    } else {
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onClose);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    throw e;
                }
            }
        };
        int statusCode = response.code();
        // The runnable runs only for statuses in the accepted list; any other status dismisses the
        // progress message and shows a description of the HTTP code.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
            return;
        }
        Shared.dismissProgressMessage(this.activity);
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode), this.onClose);
    }
}
