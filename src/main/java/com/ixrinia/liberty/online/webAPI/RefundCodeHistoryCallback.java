/*
 * Receives the Retrofit outcome of a refund code history request. Transport failures turn into a
 * timeout or server-not-responding alert. An accepted HTTP status is passed to
 * RefundCodeHistoryResponseRunnable along with this object, and any other status produces an alert
 * describing the HTTP code. The request, activity, silent flag, callback and onDismiss are kept as
 * fields so the response runnable can read them.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RefundCodeHistoryCallback implements Callback<RefundCodeHistoryResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final Runnable onDismiss;
    final AppTransHistoryRequest request;
    /**
     * Suppresses every alert from this class when true; for a rejected status onDismiss is then
     * run directly instead of when a dialog closes.
     */
    final boolean silent;

    RefundCodeHistoryCallback(AppTransHistoryRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    /**
     * The timeout alert appears only when the exception message exists and contains "timed out";
     * any other message, including a null or empty one, gives the server-not-responding text.
     * Nothing is shown when silent.
     */
    public void onFailure(@NonNull Call<RefundCodeHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
                return;
            }
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
        }
    }

    public void onResponse(@NonNull Call<RefundCodeHistoryResponse> call, @NonNull Response<RefundCodeHistoryResponse> response) {
        Runnable responseProcessor = new RefundCodeHistoryResponseRunnable(this, response);
        int StatusCode = response.code();
        // Accepted statuses go to RefundCodeHistoryResponseRunnable synchronously. Any other status
        // dismisses the progress message and alerts with the HTTP code description, unless silent
        // is true, in which case onDismiss is run quietly.
        if (APIClientWorker.acceptedStatusCodeList.contains(StatusCode)) {
            responseProcessor.run();
            return;
        }
        Shared.dismissProgressMessage(this.activity);
        if (this.silent) {
            if (this.onDismiss != null) {
                this.onDismiss.run();
            }
            return;
        }
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(StatusCode), this.onDismiss);
    }
}
