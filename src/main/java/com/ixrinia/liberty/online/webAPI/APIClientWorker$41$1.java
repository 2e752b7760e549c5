package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles an accepted-status response for the refund code request; onResponse runs it
 * synchronously.
 */
class APIClientWorker$41$1 implements Runnable {
    final APIClientWorker$41 this$0;
    final Response val$httpResponse;

    APIClientWorker$41$1(APIClientWorker$41 outer, Response httpResponse) {
        this.this$0 = outer;
        this.val$httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body becomes an empty RefundCodeResponse, so the callback is never handed
            // null.
            RefundCodeResponse responseBody = this.val$httpResponse.body() != null ? (RefundCodeResponse) this.val$httpResponse.body() : new RefundCodeResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.val$httpResponse, this.this$0.val$request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.this$0.val$activity);
            if (responseValidator.IsContinue) {
                // On success the body goes straight to the callback, and the progress message is
                // not dismissed whatever val$silent is.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (this.this$0.val$callback != null) {
                        this.this$0.val$callback.execute(responseBody);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // The expired status is stored even when silent; only the alert depends on
                    // val$silent.
                    AppController.UpdateInstallerAccountExpiredStatus(this.this$0.val$request.getAppRegistrationID(), true);
                    if (!this.this$0.val$silent) {
                        Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                    }
                } else if (!this.this$0.val$silent) {
                    Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged and rethrown, so the exception still leaves run.
            Timber.e(e);
            throw e;
        }
    }
}
