/*
 * Processes an accepted supply control history response for a SupplyControlHistoryCallback owner.
 * The body, or an empty SupplyControlHistoryResponse when there is none, is checked by
 * APIClientWorker.responseValidator. The result selects one of three outcomes: deliver the body to
 * the owner's callback, mark the installer account expired, or alert with the X status
 * description. The owner's silent flag suppresses dialogs and progress dismissal but not the
 * callback or the expired-status update.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class SupplyControlHistoryResponseRunnable implements Runnable {
    final SupplyControlHistoryCallback owner;
    final Response httpResponse;

    SupplyControlHistoryResponseRunnable(SupplyControlHistoryCallback owner, Response httpResponse) {
        this.owner = owner;
        this.httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body becomes an empty instance, so the callback always gets an object; the
            // cast is required by the raw Response field.
            SupplyControlHistoryResponse controlHistoryResponse = this.httpResponse.body() != null ? (SupplyControlHistoryResponse) this.httpResponse.body() : new SupplyControlHistoryResponse();
            // Validation uses the registration ID from the owner's request and the user type held
            // by BaseSessionActivity.
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.httpResponse, this.owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.owner.activity);
            if (responseValidator.IsContinue) {
                // Nothing here runs when IsContinue is false.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (!this.owner.silent) {
                        Shared.dismissProgressMessage(this.owner.activity);
                    }
                    if (this.owner.callback != null) {
                        this.owner.callback.execute(controlHistoryResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The update happens before and regardless of the silent check.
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
            // Rethrowing after logging lets the exception propagate; no throws clause is needed,
            // since only unchecked exceptions can reach this catch.
            throw e;
        }
    }
}
