/*
 * Interprets an accepted meter reset response for its MeterResetCallback owner. It first ensures
 * there is a body object, then asks APIClientWorker.responseValidator to judge the response using
 * the request's registration ID and the current user type. It then branches on the return code:
 * success passes the body to the owner's callback, an expired account is recorded through
 * AppController, and other codes show a dialog. Dialogs and progress dismissal are skipped when
 * the owner is silent.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class MeterResetResponseRunnable implements Runnable {
    final MeterResetCallback owner;
    final Response httpResponse;

    MeterResetResponseRunnable(MeterResetCallback owner, Response httpResponse) {
        this.owner = owner;
        this.httpResponse = httpResponse;
    }

    public void run() {
        try {
            // httpResponse is a raw Response, hence the cast; a null body is replaced by an empty
            // MeterResetResponse so the callback never receives null.
            MeterResetResponse meterResetResponse = this.httpResponse.body() != null ? (MeterResetResponse) this.httpResponse.body() : new MeterResetResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.httpResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            // When IsContinue is false, this method does nothing further.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (!this.owner.silent) {
                        Shared.dismissProgressMessage(this.owner.activity);
                    }
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(meterResetResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired flag is stored before the silent check, so it is kept whether or
                    // not the user sees the alert.
                    AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                    if (!this.owner.silent) {
                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                    }
                } else if (!this.owner.silent) {
                    Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            // The rethrow needs no throws clause because the try block throws no checked
            // exceptions, so the failure is logged and still reaches the caller.
            throw e;
        }
    }
}
