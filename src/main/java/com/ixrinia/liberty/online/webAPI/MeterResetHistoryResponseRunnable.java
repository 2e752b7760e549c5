/*
 * Processes an accepted meter reset history response for MeterResetHistoryCallback. The body is
 * taken first, or an empty MeterResetHistoryResponse when it is null.
 * APIClientWorker.responseValidator then checks the response against the request's app
 * registration ID and the current user type, and nothing further happens unless it sets
 * IsContinue. The return code selects one of three outcomes: the body goes to the callback, the
 * installer account is marked expired, or an alert is shown. The owner's silent flag decides
 * whether dialogs appear.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class MeterResetHistoryResponseRunnable implements Runnable {
    final MeterResetHistoryCallback owner;
    final Response httpResponse;

    MeterResetHistoryResponseRunnable(MeterResetHistoryCallback owner, Response httpResponse) {
        this.owner = owner;
        this.httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body is replaced by an empty response object so the callback never receives
            // null.
            MeterResetHistoryResponse historyResponse = this.httpResponse.body() != null ? (MeterResetHistoryResponse) this.httpResponse.body() : new MeterResetHistoryResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.httpResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (!this.owner.silent) {
                        Shared.dismissProgressMessage(this.owner.activity);
                    }
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(historyResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired flag is saved even when silent; silent only governs the
                    // alert.
                    AppController.UpdateInstallerAccountExpiredStatus(this.owner.request.getAppRegistrationID(), true);
                    if (!this.owner.silent) {
                        Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                    }
                } else if (!this.owner.silent) {
                    Shared.showAlertDialog(this.owner.activity, Shared.getDescriptionByXStatusCode(this.owner.activity, responseValidator.XStatusCode), this.owner.onDismiss);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and then rethrown, so they still reach whoever called run,
            // here the callback's onResponse.
            Timber.e(e);
            throw e;
        }
    }
}
