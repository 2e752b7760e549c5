package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Processes an accepted-status supply control history response, called directly from onResponse on
 * the same thread.
 */
class APIClientWorker$42$1 implements Runnable {
    final APIClientWorker$42 this$0;
    final Response val$httpResponse;

    APIClientWorker$42$1(APIClientWorker$42 outer, Response httpResponse) {
        this.this$0 = outer;
        this.val$httpResponse = httpResponse;
    }

    public void run() {
        try {
            // A null body is swapped for an empty SupplyControlHistoryResponse, so success never
            // passes null to the callback.
            SupplyControlHistoryResponse controlHistoryResponse = this.val$httpResponse.body() != null ? (SupplyControlHistoryResponse) this.val$httpResponse.body() : new SupplyControlHistoryResponse();
            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(this.val$httpResponse, this.this$0.val$request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.this$0.val$activity);
            // If IsContinue is false, the method ends quietly: no alert, no callback, and the
            // progress message is left showing.
            if (responseValidator.IsContinue) {
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    // Non-silent calls dismiss progress first, then the callback runs.
                    if (!this.this$0.val$silent) {
                        Shared.dismissProgressMessage(this.this$0.val$activity);
                    }
                    if (this.this$0.val$callback != null) {
                        this.this$0.val$callback.execute(controlHistoryResponse);
                    }
                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                    // Expiry is recorded for silent and non-silent calls alike; only the alert is
                    // skipped when silent.
                    AppController.UpdateInstallerAccountExpiredStatus(this.this$0.val$request.getAppRegistrationID(), true);
                    if (!this.this$0.val$silent) {
                        Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                    }
                } else if (!this.this$0.val$silent) {
                    Shared.showAlertDialog(this.this$0.val$activity, Shared.getDescriptionByXStatusCode(this.this$0.val$activity, responseValidator.XStatusCode), this.this$0.val$onDismiss);
                }
            }
        } catch (Exception e) {
            // Logged, then rethrown to the caller of run.
            Timber.e(e);
            throw e;
        }
    }
}
