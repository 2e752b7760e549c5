/*
 * Handles the Retrofit outcome of the retain credit history request. For an accepted HTTP status,
 * onResponse runs the inline Runnable at once on the same thread. The Runnable validates the
 * headers with the request's registration ID and then acts on the return code: success passes the
 * body to the callback, account expiry stores the expired flag and alerts, and every other code
 * alerts. Each alert receives onClose, so the caller's follow-up runs when the dialog is closed.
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
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Callback for the retain credit history call. isSilent suppresses the failure and return-code
 * alerts. A status code outside acceptedStatusCodeList dismisses the progress message and shows
 * an alert, or runs onClose quietly when isSilent is set.
 */
class RetainCreditHistoryCallback implements Callback<RetainCreditHistoryResponse> {
    /**
     * Supplies the registration ID used both for validation and for the account-expiry update.
     */
    final AppTransHistoryRequest request;
    final Activity activity;
    /**
     * On success, true also leaves the progress message showing, because dismissal is skipped.
     */
    final boolean isSilent;
    /**
     * May be null. A successful result then only dismisses progress, and only when not silent.
     */
    final IAnonymousCallback callback;
    /**
     * May be null. It is handed to every alert, and it is run directly only for a rejected status
     * in silent mode.
     */
    final Runnable onClose;

    RetainCreditHistoryCallback(AppTransHistoryRequest request, Activity activity, boolean isSilent, IAnonymousCallback callback, Runnable onClose) {
        this.request = request;
        this.activity = activity;
        this.isSilent = isSilent;
        this.callback = callback;
        this.onClose = onClose;
    }

    @Override
    public void onFailure(@NonNull Call<RetainCreditHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A silent failure gives no feedback at all: no alert, no progress dismissal and no
        // onClose.
        if (!this.isSilent) {
            // For example, "Read timed out" shows connectionTimeOut, while "Connection refused" or
            // a null message shows serverNotResponding.
            if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onClose);
            } else {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onClose);
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<RetainCreditHistoryResponse> call, @NonNull Response<RetainCreditHistoryResponse> response) {
        // Built on every response but run only for accepted statuses.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    RetainCreditHistoryResponse responseDTO = null;
                    // A missing body becomes an empty response object, so the success callback
                    // never receives null.
                    if (response.body() != null) {
                        responseDTO = response.body();
                    } else {
                        responseDTO = new RetainCreditHistoryResponse();
                    }
                    ApiResponseValidator responseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
                    // When IsContinue is false, nothing more happens here, and the progress
                    // message is not dismissed either.
                    if (responseValidator.IsContinue) {
                        // A null ReturnCode matches neither case below and falls through to the
                        // last branch.
                        ApiEnums.ReturnCodes returnCode = responseValidator.ReturnCode;
                        if (returnCode == ApiEnums.ReturnCodes.Success) {
                            // Dismissed before the callback runs, so the callback sees the
                            // progress message already gone when not silent.
                            if (!isSilent) {
                                Shared.dismissProgressMessage(activity);
                            }
                            if (callback != null) {
                                callback.execute(responseDTO);
                            }
                        } else if (returnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                            // The expired flag is stored locally even in silent mode, before the
                            // optional alert.
                            AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                            if (!isSilent) {
                                Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onClose);
                            }
                        } else if (!isSilent) {
                            // Any other code, null included, changes no local state and only
                            // alerts when not silent.
                            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), onClose);
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged and then rethrown, so it still leaves the callback.
                    Timber.e(e);
                    throw e;
                }
            }
        };
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
            return;
        }
        // Unlike the silent success path, the progress message is dismissed here whatever isSilent
        // is.
        Shared.dismissProgressMessage(this.activity);
        if (this.isSilent) {
            if (this.onClose != null) {
                this.onClose.run();
            }
            return;
        }
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode), this.onClose);
    }
}
