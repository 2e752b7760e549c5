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

/**
 * Retrofit callback for the refund code request. Its constructor takes the callback before the
 * silent flag, the reverse of the neighbouring callbacks.
 */
class APIClientWorker$41 implements Callback<RefundCodeResponse> {
    final Activity val$activity;
    final IAnonymousCallback val$callback;
    final Runnable val$onDismiss;
    final AppRefundCodeRequest val$request;
    final boolean val$silent;

    APIClientWorker$41(AppRefundCodeRequest appRefundCodeRequest, Activity activity, IAnonymousCallback iAnonymousCallback, boolean z, Runnable runnable) {
        this.val$request = appRefundCodeRequest;
        this.val$activity = activity;
        this.val$callback = iAnonymousCallback;
        this.val$silent = z;
        this.val$onDismiss = runnable;
    }

    public void onFailure(@NonNull Call<RefundCodeResponse> call, @NonNull Throwable th) {
        th.printStackTrace();
        if (!this.val$silent) {
            // A message containing "timed out" shows connectionTimeOut. Null, empty or other
            // messages show serverNotResponding. Nothing is shown when silent.
            if (th.getMessage() == null || th.getMessage().isEmpty() || !th.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.val$activity, this.val$activity.getString(R.string.serverNotResponding), this.val$onDismiss);
                return;
            }
            Activity activity = this.val$activity;
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), this.val$onDismiss);
        }
    }

    public void onResponse(@NonNull Call<RefundCodeResponse> call, @NonNull Response<RefundCodeResponse> response) {
        Runnable responseProcessor = new APIClientWorker$41$1(this, response);
        int StatusCode = response.code();
        // Accepted statuses are processed at once by APIClientWorker$41$1. Others dismiss progress
        // and show the HTTP code description regardless of val$silent.
        if (APIClientWorker.acceptedStatusCodeList.contains(StatusCode)) {
            responseProcessor.run();
            return;
        }
        Shared.dismissProgressMessage(this.val$activity);
        Shared.showAlertDialog(this.val$activity, HTTPCodes.getHTTPCodeDescription(StatusCode), this.val$onDismiss);
    }
}
