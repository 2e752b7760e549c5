/*
 * Handles an accepted refund code response for RefundCodeCallback. It takes the response body, or
 * an empty RefundCodeResponse when the body is null. It then runs
 * APIClientWorker.responseValidator with the request's app registration ID and the current user
 * type, and processing stops unless IsContinue is set. A success code passes the body to the
 * owner's callback, an expired installer account is recorded locally and alerted, and any other
 * code is alerted by its X status code. Alerts are skipped when the owner is silent.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class RefundCodeResponseRunnable implements Runnable {
    final RefundCodeCallback owner;
    final Response httpResponse;

    RefundCodeResponseRunnable(RefundCodeCallback owner, Response httpResponse) {
        this.owner = owner;
        this.httpResponse = httpResponse;
    }

    public void run() {
        try {
            // Using an empty object in place of a null body keeps the callback argument non-null.
            RefundCodeResponse responseBody = this.httpResponse.body() != null ? (RefundCodeResponse) this.httpResponse.body() : new RefundCodeResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.httpResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            if (responseValidator.IsContinue) {
                // On success the body goes straight to the callback, and the progress message is
                // not dismissed whatever silent is.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(responseBody);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired status is stored even when silent; only the alert depends on
                    // silent.
                    AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                    if (!this.owner.silent) {
                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                    }
                } else if (!this.owner.silent) {
                    Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged before rethrowing, so the failure still propagates out of run to its caller.
            Timber.e(e);
            throw e;
        }
    }
}
