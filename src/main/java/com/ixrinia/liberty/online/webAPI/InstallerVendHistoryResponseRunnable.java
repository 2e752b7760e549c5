/*
 * Handles the installer vend-history HTTP response. APIClientWorker.responseValidator checks the
 * response first. On success, the body goes to the owner's callback. On any other return code, the
 * status description is shown in an alert unless the call is silent. An expired installer account
 * is also marked as expired in local storage before that alert.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Body handler for InstallerVendHistoryCallback. It reads request, activity, silent, callback and
 * onDismiss from owner.
 */
class InstallerVendHistoryResponseRunnable implements Runnable {
    final InstallerVendHistoryCallback owner;
    final Response httpResponse;

    InstallerVendHistoryResponseRunnable(InstallerVendHistoryCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // A null body is replaced by an empty AppVendHistoryResponse, so the callback is never
            // handed null on success.
            AppVendHistoryResponse response = httpResponse.body() != null ? (AppVendHistoryResponse) httpResponse.body() : new AppVendHistoryResponse();
            ApiResponseValidator validator = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity);
            // When IsContinue is false, this runnable takes no further step: no progress dismiss,
            // no callback and no alert.
            if (validator.IsContinue) {
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // A silent call skips the progress dismiss and every alert, but the callback
                    // still runs on success.
                    if (!owner.silent) {
                        Shared.dismissProgressMessage(owner.activity);
                    }
                    if (owner.callback != null) {
                        owner.callback.execute(response);
                    }
                } else if (validator.ReturnCode != ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    if (!owner.silent) {
                        Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode), owner.onDismiss);
                    }
                } else {
                    // Account expiry is the only failure recorded locally: this registration ID is
                    // flagged as expired before the same alert is shown.
                    AppController.UpdateInstallerAccountExpiredStatus(owner.request.getAppRegistrationID(), true);
                    if (!owner.silent) {
                        Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, validator.XStatusCode), owner.onDismiss);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            // The exception is logged and then rethrown, so it still reaches whatever thread runs
            // this Runnable.
            throw ex;
        }
    }
}
