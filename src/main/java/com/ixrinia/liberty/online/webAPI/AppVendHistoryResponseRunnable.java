/*
 * Handles an accepted vending-history response on behalf of AppVendHistoryCallback, reading that
 * callback's request, activity, listener and error settings. A missing body is replaced by an
 * empty AppVendHistoryResponse, so listener never receives null. APIClientWorker.responseValidator
 * decides both whether to continue and which return code applies.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class AppVendHistoryResponseRunnable implements Runnable {
    final Response httpResponse;
    final AppVendHistoryCallback callback;

    AppVendHistoryResponseRunnable(AppVendHistoryCallback callback, Response httpResponse) {
        this.callback = callback;
        this.httpResponse = httpResponse;
    }

    @Override
    public void run(){

        try {
            AppVendHistoryResponse response = (httpResponse.body() != null) ? ((AppVendHistoryResponse) httpResponse.body()) : new AppVendHistoryResponse();
            ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.activity);
            // When IsContinue is false, this method takes no further action.
            if (apiResponseValidator.IsContinue) {
                if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    Shared.dismissProgressMessage(callback.activity);
                    if (callback.listener != null)
                        callback.listener.execute(response);
                } else {
                    Shared.dismissProgressMessage(callback.activity);
                    // Any return code other than Success is shown through its XStatusCode
                    // description, subject to showDialogOnError as in the callback.
                    if (!callback.showDialogOnError)
                        Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, apiResponseValidator.XStatusCode), callback.errorCallback);
                    else if (callback.errorCallback != null)
                        callback.errorCallback.run();
                }
            }
        }catch (Exception e) {
            // Exceptions are logged and then rethrown unchanged, so the caller still sees the
            // failure.
            Timber.e(e);
            throw e;
        }

    }
}
