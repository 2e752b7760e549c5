/*
 * Handles an accepted incomplete-vend check response. It validates the HTTP response, stores the
 * validator's status code on the body, and updates the local payment transaction history through
 * AppController. It then dismisses progress unless silent and passes the response to the callback.
 * When validation says not to continue, it does nothing at all.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class IncompleteVendCheckResponder implements Runnable {

    final IncompleteVendCheckCallback owner;
    final Response httpResponse;

    IncompleteVendCheckResponder(IncompleteVendCheckCallback owner, Response response) {
        this.owner = owner;
        this.httpResponse = response;
    }

    @Override
    public void run() {
        // A missing body is replaced by an empty response, so later getters and the XStatusCode
        // assignment never act on null.
        CheckAppIncompleteVendResponse response = httpResponse.body() != null ? (CheckAppIncompleteVendResponse) httpResponse.body() : new CheckAppIncompleteVendResponse();

        // The silent flag goes to the validator too, so a silent check stays quiet during
        // validation.
        ApiResponseValidator responseValidationResult = APIClientWorker.responseValidator(httpResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.activity, owner.silent);
        response.XStatusCode = responseValidationResult.XStatusCode;

        // Prefers the response's own return code value, and falls back to the validator's status
        // code only when the body has no return code.
        int xStatusCode = response.getReturnCode() != null ? response.getReturnCode().getValue() : response.XStatusCode;

        if (responseValidationResult.IsContinue) {
            // These three return codes update the latest incomplete record, keyed by registration
            // ID, with the validator's ReturnCode rather than the body's.
            if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode
                    || response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started
                    || response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_No_Incomplete_Transaction_Found) {
                AppController.UpdateLatestIncompletePaymentTransactionHistory(owner.request.getAppRegistrationID(), responseValidationResult.ReturnCode);
            } else if (response.getLastIncompleteVendInfo() != null) {
                AppController.UpdatePaymentTransactionHistory(response.getLastIncompleteVendInfo().MerchantTransId, response.getLastIncompleteVendInfo().UtrnCode, xStatusCode);
            }

            if(!owner.silent) {
                Shared.dismissProgressMessage(owner.activity);
            }

            if(owner.callback != null) {
                // The callback still receives the response when neither history update happened.
                owner.callback.execute(response);
            }
        }
    }
}
