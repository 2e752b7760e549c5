/*
 * Handles the reply to a supply control history request made through Retrofit. A failed call
 * prints its stack trace and, unless the request is silent, shows an alert that tells a timeout
 * apart from an unresponsive server. A reply whose status code is in the accepted list goes to
 * SupplyControlHistoryResponseRunnable, built with this callback. Any other status closes the
 * progress message first. The optional onDismiss runs from the alert, or runs directly when the
 * request is silent.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SupplyControlHistoryCallback implements Callback<SupplyControlHistoryResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final Runnable onDismiss;
    final AppTransHistoryRequest request;
    final boolean silent;

    SupplyControlHistoryCallback(AppTransHistoryRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    public void onFailure(@NonNull Call<SupplyControlHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            // A message must contain "timed out" exactly, since the check is case-sensitive, to
            // get the timeout text; for example, "connect timed out" does. A null or empty
            // message, or any other message, gets the server-not-responding text.
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
                return;
            }
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
        }
    }

    public void onResponse(@NonNull Call<SupplyControlHistoryResponse> call, @NonNull Response<SupplyControlHistoryResponse> response) {
        Runnable responseProcessor = new SupplyControlHistoryResponseRunnable(this, response);
        int StatusCode = response.code();
        // Accepted statuses are handled synchronously by SupplyControlHistoryResponseRunnable. Any
        // other status dismisses progress and alerts with the HTTP code description; silent calls
        // run onDismiss quietly instead.
        if (APIClientWorker.acceptedStatusCodeList.contains(StatusCode)) {
            responseProcessor.run();
            return;
        }
        // The progress message is closed before either branch below.
        Shared.dismissProgressMessage(this.activity);
        if (this.silent) {
            // onDismiss may be null, so it runs only when one was given.
            if (this.onDismiss != null) {
                this.onDismiss.run();
            }
            return;
        }
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(StatusCode), this.onDismiss);
    }
}
