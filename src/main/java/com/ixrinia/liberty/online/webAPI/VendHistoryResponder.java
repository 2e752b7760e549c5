/*
 * Handles an accepted vend-history response for ConsumerVendHistoryCallback. Only a Success return
 * code passes the body to the owner's callback. Any other continuing return code dismisses
 * progress, then either runs onDismiss directly when silent or shows the status description with
 * onDismiss attached. When validation says not to continue, nothing happens.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class VendHistoryResponder implements Runnable {
    final ConsumerVendHistoryCallback owner;
    final Response httpResponse;

    VendHistoryResponder(ConsumerVendHistoryCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }

    @Override
    public void run() {
        try {
            // A missing body becomes an empty response, so the callback never receives null.
            AppVendHistoryResponse getServicePointNoResponse = httpResponse.body() != null ? (AppVendHistoryResponse) httpResponse.body() : new AppVendHistoryResponse();

            ApiResponseValidator responseValidationResult = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity);

            if (responseValidationResult.IsContinue) {
                // On success the progress dialog is left as is for the callback to handle.
                if (responseValidationResult.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    if(owner.callback != null) {
                        owner.callback.execute(getServicePointNoResponse);
                    }
                } else {
                    Shared.dismissProgressMessage(owner.activity);

                    // Silent mode skips the dialog but still runs onDismiss, so the caller's
                    // follow-up happens either way.
                    if(owner.silent) {
                        if(owner.onDismiss != null) {
                            owner.onDismiss.run();
                        }
                    } else {
                        Shared.showAlertDialog(owner.activity, Shared.getDescriptionByXStatusCode(owner.activity, responseValidationResult.XStatusCode), owner.onDismiss);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and rethrown, so it still propagates out of run and
            // onResponse.
            Timber.e(e);
            throw e;
        }
    }
}
