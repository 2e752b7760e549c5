/*
 * Handles the Retrofit outcome of a meter reset request. Transport failures become alert dialogs,
 * and accepted HTTP statuses are handed straight to MeterResetResponseRunnable. Other statuses
 * either raise an alert or, when silent, only run onDismiss. The fields are package-private so the
 * runnable can read the request, activity, flags and callbacks from this owner.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MeterResetCallback implements Callback<MeterResetResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final Runnable onDismiss;
    final AppMeterResetRequest request;
    final boolean silent;

    /**
     * The argument order puts silent before callback, the reverse of RefundCodeCallback's
     * constructor, so positional calls to the two must not be swapped.
     */
    MeterResetCallback(AppMeterResetRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    public void onFailure(@NonNull Call<MeterResetResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            // A null or empty message counts as not a timeout. For example, "connect timed out"
            // picks the connectionTimeOut text, while any message lacking that phrase picks
            // serverNotResponding. When silent, neither dialog appears and onDismiss is not run.
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
                return;
            }
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
        }
    }

    public void onResponse(@NonNull Call<MeterResetResponse> call, @NonNull Response<MeterResetResponse> response) {
        // The runnable is built before the status check but runs only for accepted codes,
        // synchronously on the thread delivering this callback.
        Runnable responseProcessor = new MeterResetResponseRunnable(this, response);
        int StatusCode = response.code();
        // Accepted statuses are processed at once by MeterResetResponseRunnable. Others dismiss
        // progress and alert with the HTTP code description, or run onDismiss quietly when silent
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
