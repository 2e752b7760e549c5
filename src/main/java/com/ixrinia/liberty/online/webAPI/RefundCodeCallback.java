/*
 * Handles the Retrofit outcome of a refund code request. Failures map to a timeout or
 * server-not-responding alert unless silent. Accepted statuses run RefundCodeResponseRunnable at
 * once, and other statuses dismiss progress and show an alert. The runnable reads this owner's
 * package-private fields.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RefundCodeCallback implements Callback<RefundCodeResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final Runnable onDismiss;
    final AppRefundCodeRequest request;
    final boolean silent;

    /**
     * Here callback comes before silent, the reverse of MeterResetCallback's constructor, so
     * positional arguments differ between the two.
     */
    RefundCodeCallback(AppRefundCodeRequest request, Activity activity, IAnonymousCallback callback, boolean silent, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.onDismiss = onDismiss;
    }

    public void onFailure(@NonNull Call<RefundCodeResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            // For example, "Read timed out" selects connectionTimeOut, while a null, empty or any
            // other message selects serverNotResponding. A silent instance shows nothing and does
            // not run onDismiss.
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
                return;
            }
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
        }
    }

    public void onResponse(@NonNull Call<RefundCodeResponse> call, @NonNull Response<RefundCodeResponse> response) {
        Runnable responseProcessor = new RefundCodeResponseRunnable(this, response);
        int StatusCode = response.code();
        // Accepted statuses are processed at once by RefundCodeResponseRunnable. Others dismiss
        // progress and show the HTTP code description regardless of silent.
        if (APIClientWorker.acceptedStatusCodeList.contains(StatusCode)) {
            responseProcessor.run();
            return;
        }
        Shared.dismissProgressMessage(this.activity);
        // onDismiss is passed to the dialog rather than run here directly.
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(StatusCode), this.onDismiss);
    }
}
