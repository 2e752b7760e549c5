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

/**
 * Retrofit callback for the meter reset request. The AppMeterResetRequest gives the registration
 * ID used in validation and the expiry update.
 */
class APIClientWorker$44 implements Callback<MeterResetResponse> {
    final Activity val$activity;
    final IAnonymousCallback val$callback;
    final Runnable val$onDismiss;
    final AppMeterResetRequest val$request;
    final boolean val$silent;

    APIClientWorker$44(AppMeterResetRequest appMeterResetRequest, Activity activity, boolean z, IAnonymousCallback iAnonymousCallback, Runnable runnable) {
        this.val$request = appMeterResetRequest;
        this.val$activity = activity;
        this.val$silent = z;
        this.val$callback = iAnonymousCallback;
        this.val$onDismiss = runnable;
    }

    public void onFailure(@NonNull Call<MeterResetResponse> call, @NonNull Throwable th) {
        th.printStackTrace();
        if (!this.val$silent) {
            // A message containing "timed out" shows connectionTimeOut. A null, empty or other
            // message shows serverNotResponding. Silent calls show nothing.
            if (th.getMessage() == null || th.getMessage().isEmpty() || !th.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.val$activity, this.val$activity.getString(R.string.serverNotResponding), this.val$onDismiss);
                return;
            }
            Activity activity = this.val$activity;
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), this.val$onDismiss);
        }
    }

    public void onResponse(@NonNull Call<MeterResetResponse> call, @NonNull Response<MeterResetResponse> response) {
        Runnable responseProcessor = new APIClientWorker$44$1(this, response);
        int StatusCode = response.code();
        // Accepted statuses are processed at once by APIClientWorker$44$1. Others dismiss progress
        // and alert with the HTTP code description, or run val$onDismiss quietly when val$silent
        // is true.
        if (APIClientWorker.acceptedStatusCodeList.contains(StatusCode)) {
            responseProcessor.run();
            return;
        }
        Shared.dismissProgressMessage(this.val$activity);
        if (this.val$silent) {
            if (this.val$onDismiss != null) {
                this.val$onDismiss.run();
            }
            return;
        }
        Shared.showAlertDialog(this.val$activity, HTTPCodes.getHTTPCodeDescription(StatusCode), this.val$onDismiss);
    }
}
