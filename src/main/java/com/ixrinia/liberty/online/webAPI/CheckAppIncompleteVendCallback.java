/*
 * Handles the reply to a check for an incomplete vend. For an accepted HTTP code, it validates the
 * reply through APIClientWorker.responseValidator and records the result in local payment history.
 * Results with no UTRN update the latest incomplete-payment entry, and other results write the
 * UTRN code onto the matching payment. The caller's callback then gets the response body. A
 * rejected HTTP code shows an alert unless silent and then runs fallback. A transport failure only
 * alerts, and is quiet when silent, without running fallback.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CheckAppIncompleteVendCallback implements Callback<CheckAppIncompleteVendResponse> {
    final CheckAppIncompleteVendRequest request;
    final Activity activity;
    final boolean silent;
    /**
     * Runs only when the HTTP status code is not in the accepted list, whether or not silent is
     * set.
     */
    final Runnable fallback;
    final IAnonymousCallback callback;

    CheckAppIncompleteVendCallback(CheckAppIncompleteVendRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable fallback) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void onFailure(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull Throwable e) {
        e.printStackTrace();
        if (silent) {
            return;
        }

        if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out"))
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
    }

    @Override
    public void onResponse(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull final Response<CheckAppIncompleteVendResponse> response) {
        Runnable success = new Runnable() {
            @Override
            public void run() {

                CheckAppIncompleteVendResponse responseBody;
                // A missing body becomes an empty response object, so the status code can be
                // written into it and the callback never gets null.
                if (response.body() != null)
                    responseBody = response.body();
                else
                    responseBody = new CheckAppIncompleteVendResponse();

                // Passing silent lets the shared validator decide whether to show its own
                // messages.
                ApiResponseValidator validator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity, silent);

                responseBody.XStatusCode = validator.XStatusCode;
                // Uses the body's return code value when the server sent one, otherwise the header
                // status code. For example, a body without a return code and a header code of N
                // stores N in the payment history.
                int returnCodeOrXStatusCode = (responseBody.getReturnCode() != null) ? responseBody.getReturnCode().getValue() : responseBody.XStatusCode;

                // When validation stops processing, the progress message is left up and the
                // callback is not called. XStatusCode has already been copied into the body by
                // this point.
                if (!validator.IsContinue)
                    return;

                // These three codes mean there is no UTRN to store, so only the latest
                // incomplete-payment check entry is updated, with the validator's return code
                // rather than the body's.
                if (responseBody.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode
                        || responseBody.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started
                        || responseBody.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_No_Incomplete_Transaction_Found) {
                    //Update Check Incomplete payment result history
                    AppController.UpdateLatestIncompletePaymentTransactionHistory(request.getAppRegistrationID(), validator.ReturnCode);
                } else {
                    // Other results attach the UTRN code and result code to the payment history
                    // entry keyed by the last incomplete vend's merchant transaction id, but only
                    // when that vend info is present.
                    if (responseBody.getLastIncompleteVendInfo() != null) {
                        //Update Payment History with UTRN code
                        AppController.UpdatePaymentTransactionHistory(responseBody.getLastIncompleteVendInfo().MerchantTransId, responseBody.getLastIncompleteVendInfo().UtrnCode, returnCodeOrXStatusCode);
                    }
                }

                if (!silent)
                Shared.dismissProgressMessage(activity);
                // The callback runs after the history update, so it sees the stored result. It
                // receives the possibly synthesized body.
                if (callback != null) {
                    callback.execute(responseBody);
                }
            }
        };

        int code = response.code();
        if(APIClientWorker.acceptedStatusCodeList.contains(code)) {
            success.run();
        } else {
            // The alert is skipped when silent, but fallback still runs in either case.
            if(!silent)
                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code));
            if(fallback != null)
                fallback.run();
        }
    }
}
