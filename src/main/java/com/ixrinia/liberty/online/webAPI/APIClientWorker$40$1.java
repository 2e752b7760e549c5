package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles a response whose HTTP status is already accepted; onResponse runs it directly, on the
 * same thread.
 */
class APIClientWorker$40$1 implements Runnable {
    final APIClientWorker$40 this$0;
    final Response val$httpResponse;

    APIClientWorker$40$1(APIClientWorker$40 outer, Response httpResponse) {
        this.this$0 = outer;
        this.val$httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body becomes an empty RefundCodeHistoryResponse, so the success callback is
            // never passed null.
            RefundCodeHistoryResponse historyResponse = this.val$httpResponse.body() != null ? (RefundCodeHistoryResponse) this.val$httpResponse.body() : new RefundCodeHistoryResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.val$httpResponse, this.this$0.val$request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.this$0.val$activity);
            // When the validator says not to continue, nothing more happens: no dialog, no
            // callback, and the progress message stays.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // Progress is dismissed before the callback runs, and only for non-silent
                    // calls.
                    if (!this.this$0.val$silent) {
                        Shared.dismissProgressMessage(this.this$0.val$activity);
                    }
                    if (this.this$0.val$callback != null) {
                        this.this$0.val$callback.execute(historyResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired status is recorded even for silent calls; silence only
                    // suppresses the alert.
                    AppController.UpdateInstallerAccountExpiredStatus(this.this$0.val$request.getAppRegistrationID(), true);
                    if (!this.this$0.val$silent) {
                        Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                    }
                } else if (!this.this$0.val$silent) {
                    Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged, then rethrown, so the failure still propagates out of run.
            Timber.e(e);
            throw e;
        }
    }
}
