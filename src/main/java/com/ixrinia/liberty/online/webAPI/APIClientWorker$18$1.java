package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Body handler for APIClientWorker$18. It reads request, activity, silent, callback and onDismiss
 * from this$0.
 */
class APIClientWorker$18$1 implements Runnable {
    final APIClientWorker$18 this$0;
    final Response val$httpResponse;

    APIClientWorker$18$1(APIClientWorker$18 this$0, Response response) {
        this.this$0 = this$0;
        this.val$httpResponse = response;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // A null body is replaced with an empty response, so the callback never receives null.
            AppVendHistoryResponse response = val$httpResponse.body() != null ? (AppVendHistoryResponse) val$httpResponse.body() : new AppVendHistoryResponse();
            ApiResponseValidator validator = APIClientWorker.responseValidator(val$httpResponse, this$0.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this$0.activity);
            // When IsContinue is false nothing further happens.
            if (validator.IsContinue) {
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if (!this$0.silent) {
                        Shared.dismissProgressMessage(this$0.activity);
                    }
                    if (this$0.callback != null) {
                        this$0.callback.execute(response);
                    }
                } else if (validator.ReturnCode != ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    if (!this$0.silent) {
                        Activity activity = this$0.activity;
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), this$0.onDismiss);
                    }
                } else {
                    // The expired flag is stored before the dialog and whatever silent is.
                    AppController.UpdateInstallerAccountExpiredStatus(this$0.request.getAppRegistrationID(), true);
                    if (!this$0.silent) {
                        Activity activity = this$0.activity;
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), this$0.onDismiss);
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
            // Logged, then rethrown to the caller of run.
            throw ex;
        }
    }
}
