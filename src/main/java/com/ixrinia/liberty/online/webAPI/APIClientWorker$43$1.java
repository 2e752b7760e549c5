package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles an accepted-status meter reset history response; onResponse runs it inline.
 */
class APIClientWorker$43$1 implements Runnable {
    final APIClientWorker$43 this$0;
    final Response val$httpResponse;

    APIClientWorker$43$1(APIClientWorker$43 outer, Response httpResponse) {
        this.this$0 = outer;
        this.val$httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body is replaced by an empty MeterResetHistoryResponse, so the success
            // callback never receives null.
            MeterResetHistoryResponse historyResponse = this.val$httpResponse.body() != null ? (MeterResetHistoryResponse) this.val$httpResponse.body() : new MeterResetHistoryResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.val$httpResponse, this.this$0.val$request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.this$0.val$activity);
            // With IsContinue false, nothing else runs: no dialog, no callback, and progress is
            // not dismissed.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // For non-silent calls, progress is dismissed before the callback fires.
                    if (!this.this$0.val$silent) {
                        Shared.dismissProgressMessage(this.this$0.val$activity);
                    }
                    if (this.this$0.val$callback != null) {
                        this.this$0.val$callback.execute(historyResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired flag is saved even when silent; val$silent only governs the
                    // alert.
                    AppController.UpdateInstallerAccountExpiredStatus(this.this$0.val$request.getAppRegistrationID(), true);
                    if (!this.this$0.val$silent) {
                        Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                    }
                } else if (!this.this$0.val$silent) {
                    Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged, then rethrown, so the error still escapes run.
            Timber.e(e);
            throw e;
        }
    }
}
