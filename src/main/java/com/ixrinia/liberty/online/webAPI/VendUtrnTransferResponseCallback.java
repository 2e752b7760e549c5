/*
 * Handles the Retrofit result of a UTRN transfer-status submission. Its body type is Void, so only
 * the status code is read here. Accepted codes run VendUtrnTransferResponseRunnable with a fresh
 * ApiResponseValidator. Other codes are logged with the request's TransactionID and, unless
 * silent, dismiss progress and show the HTTP code description.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class VendUtrnTransferResponseCallback implements Callback<Void> {
    final Context context;
    final AppUtrnTransferStatusRequest request;
    /**
     * When true, failures leave only log output; no dialog is shown and progress is not dismissed
     * here.
     */
    final boolean silent;

    VendUtrnTransferResponseCallback(AppUtrnTransferStatusRequest request, boolean silent, Context context) {
        this.request = request;
        this.silent = silent;
        this.context = context;
    }

    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            // A null or empty message counts as a non-timeout and gives the server-not-responding
            // text.
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.context, this.context.getString(R.string.serverNotResponding));
            } else {
                Shared.showAlertDialog(this.context, this.context.getString(R.string.connectionTimeOut));
            }
        }
    }

    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> httpResponse) {
        // Created empty and handed to the runnable rather than filled in here.
        ApiResponseValidator validator = new ApiResponseValidator();
        Runnable onResponse = new VendUtrnTransferResponseRunnable(this, httpResponse, validator);
        int reqStatus = httpResponse.code();
        Timber.v("reqStatus value :" + reqStatus, new Object[0]);
        if (APIClientWorker.acceptedStatusCodeList.contains(reqStatus)) {
            onResponse.run();
            return;
        }
        // Logged for every non-accepted code, before the silent check, so silent failures still
        // leave a trace.
        Timber.v("submitVendUtrnCodeTransferResponse : failure %d", this.request.TransactionID);
        if (!this.silent) {
            Shared.dismissProgressMessage(this.context);
            Shared.showAlertDialog(this.context, HTTPCodes.getHTTPCodeDescription(reqStatus));
        }
    }
}
