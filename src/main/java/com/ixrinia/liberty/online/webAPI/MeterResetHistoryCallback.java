/*
 * Handles the Retrofit result of a meter reset history request. A failed call becomes a timeout or
 * server-not-responding alert. A response with an accepted HTTP status goes to
 * MeterResetHistoryResponseRunnable, which reads this object's request, activity, silent flag,
 * callback and onDismiss. Any other status becomes an alert describing the HTTP code.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MeterResetHistoryCallback implements Callback<MeterResetHistoryResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final Runnable onDismiss;
    final AppMeterTransHistoryRequest request;
    /**
     * When true, no alert is shown from this callback or its response runnable, and for a rejected
     * HTTP status onDismiss is run directly instead of when a dialog closes.
     */
    final boolean silent;

    MeterResetHistoryCallback(AppMeterTransHistoryRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    /**
     * The alert text is chosen from the exception message: only a non-null message containing
     * "timed out" gives the connection-timeout text, so a null or empty message counts as the
     * server not responding. onDismiss is handed to the dialog rather than run here, and when
     * silent nothing happens beyond the stack trace.
     */
    public void onFailure(@NonNull Call<MeterResetHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
                return;
            }
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
        }
    }

    public void onResponse(@NonNull Call<MeterResetHistoryResponse> call, @NonNull Response<MeterResetHistoryResponse> response) {
        Runnable responseProcessor = new MeterResetHistoryResponseRunnable(this, response);
        int StatusCode = response.code();
        // Accepted statuses run MeterResetHistoryResponseRunnable synchronously. Other statuses
        // dismiss progress and show the HTTP code description, or run onDismiss quietly when silent
        // is true.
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
