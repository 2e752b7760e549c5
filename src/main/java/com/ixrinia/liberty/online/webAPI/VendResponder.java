/*
 * Handles an accepted vend response. It validates the HTTP response, copies the validator's status
 * code onto the body, and records the outcome in payment transaction history by merchant
 * transaction ID. It then passes the response to the callback. Exceptions are logged and
 * swallowed, so a failure here skips the callback without telling the user.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;

import retrofit2.Response;

import timber.log.Timber;

class VendResponder implements Runnable {
    final VendCallback owner;
    final Response httpResponse;

    VendResponder(VendCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }

    @Override
    public void run() {
        try {
            // A missing body is replaced by an empty response so the later field reads work.
            MobileAppVendResponse vendResponse = httpResponse.body() != null ? (MobileAppVendResponse) httpResponse.body() : new MobileAppVendResponse();

            // Passes the silent flag so validation shows no dialogs for silent vends.
            ApiResponseValidator responseValidationResult = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity, owner.silent);

            vendResponse.XStatusCode = responseValidationResult.XStatusCode;

            Timber.v("Received get new vend response for : %s", owner.request.getMerchantTransId());

            if (responseValidationResult.IsContinue) {
                // Uses the body's return code value when present, otherwise the validator's status
                // code.
                int xStatusCode = vendResponse.getReturnCode() != null ? vendResponse.getReturnCode().getValue() : vendResponse.XStatusCode;

                // "--NA--" is stored when the vend response or its UTRN code is missing or empty.
                String utrnCode = "--NA--";

                if (vendResponse.VendResponse != null && vendResponse.VendResponse.UtrnCode != null && !vendResponse.VendResponse.UtrnCode.isEmpty()) {
                    utrnCode = vendResponse.VendResponse.UtrnCode;
                }

                // History is updated only when a merchant transaction ID exists. The callback
                // still runs without one.
                if (!Shared.isNullOrEmpty(owner.request.getMerchantTransId())) {
                    AppController.UpdatePaymentTransactionHistory(owner.request.getMerchantTransId(), utrnCode, xStatusCode);
                }

                if(owner.callback != null) {
                    owner.callback.execute(vendResponse);
                }
            }
        } catch (Exception e) {
            // Unlike VendHistoryResponder, the exception is not rethrown.
            Timber.e(e);
        }
    }
}
