package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles an accepted-status meter reset response, run directly from onResponse on the same
 * thread.
 */
class APIClientWorker$44$1 implements Runnable {
    final APIClientWorker$44 this$0;
    final Response val$httpResponse;

    APIClientWorker$44$1(APIClientWorker$44 outer, Response httpResponse) {
        this.this$0 = outer;
        this.val$httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body becomes an empty MeterResetResponse, so the callback never receives null
            // on success.
            MeterResetResponse meterResetResponse = this.val$httpResponse.body() != null ? (MeterResetResponse) this.val$httpResponse.body() : new MeterResetResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.val$httpResponse, this.this$0.val$request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.this$0.val$activity);
            // If IsContinue is false, nothing further happens: no alert, no callback, and the
            // progress message remains.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // Progress is dismissed only for non-silent calls, and before the callback
                    // runs.
                    if (!this.this$0.val$silent) {
                        Shared.dismissProgressMessage(this.this$0.val$activity);
                    }
                    if (this.this$0.val$callback != null) {
                        this.this$0.val$callback.execute(meterResetResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired status is stored even for silent calls; only the alert is
                    // suppressed.
                    AppController.UpdateInstallerAccountExpiredStatus(this.this$0.val$request.getAppRegistrationID(), true);
                    if (!this.this$0.val$silent) {
                        Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                    }
                } else if (!this.this$0.val$silent) {
                    Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged, then rethrown out of run.
            Timber.e(e);
            throw e;
        }
    }
}
