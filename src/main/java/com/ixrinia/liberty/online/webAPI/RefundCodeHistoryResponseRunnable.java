/*
 * Processes an accepted refund code history response on behalf of a RefundCodeHistoryCallback,
 * reading its request, activity, silent flag, callback and onDismiss. A null body is replaced by
 * an empty RefundCodeHistoryResponse. APIClientWorker.responseValidator then decides whether to
 * continue and which return code applies. Success hands the response to the callback, while an
 * expired account is recorded via AppController and shown unless silent. Any other return code
 * raises an alert unless silent.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class RefundCodeHistoryResponseRunnable implements Runnable {
    final RefundCodeHistoryCallback owner;
    final Response httpResponse;

    RefundCodeHistoryResponseRunnable(RefundCodeHistoryCallback owner, Response httpResponse) {
        this.owner = owner;
        this.httpResponse = httpResponse;
    }

    public void run() {
        try {
            // The cast is needed because httpResponse is a raw Response; substituting an empty
            // object keeps the callback from receiving null.
            RefundCodeHistoryResponse historyResponse = this.httpResponse.body() != null ? (RefundCodeHistoryResponse) this.httpResponse.body() : new RefundCodeHistoryResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.httpResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            // If IsContinue is false, the response is dropped with no callback or dialog from this
            // method.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // With silent set, the progress message is left as it is.
                    if (!this.owner.silent) {
                        Shared.dismissProgressMessage(this.owner.activity);
                    }
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(historyResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // Written with true before the silent check, so the expired state is stored
                    // for silent calls too.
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
            // Logged through Timber, then rethrown; this compiles because the try block can throw
            // only unchecked exceptions.
            throw e;
        }
    }
}
