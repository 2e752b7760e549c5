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

/**
 * Retrofit callback for the supply control history request. Like the refund code history callback,
 * it takes an AppTransHistoryRequest.
 */
class APIClientWorker$42 implements Callback<SupplyControlHistoryResponse> {
    final Activity val$activity;
    final IAnonymousCallback val$callback;
    final Runnable val$onDismiss;
    final AppTransHistoryRequest val$request;
    final boolean val$silent;

    APIClientWorker$42(AppTransHistoryRequest appTransHistoryRequest, Activity activity, boolean z, IAnonymousCallback iAnonymousCallback, Runnable runnable) {
        this.val$request = appTransHistoryRequest;
        this.val$activity = activity;
        this.val$silent = z;
        this.val$callback = iAnonymousCallback;
        this.val$onDismiss = runnable;
    }

    public void onFailure(@NonNull Call<SupplyControlHistoryResponse> call, @NonNull Throwable th) {
        th.printStackTrace();
        if (!this.val$silent) {
            // Only a message containing "timed out" yields connectionTimeOut. A null, empty or
            // other message yields serverNotResponding. Silent calls show no alert.
            if (th.getMessage() == null || th.getMessage().isEmpty() || !th.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.val$activity, this.val$activity.getString(R.string.serverNotResponding), this.val$onDismiss);
                return;
            }
            Activity activity = this.val$activity;
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), this.val$onDismiss);
        }
    }

    public void onResponse(@NonNull Call<SupplyControlHistoryResponse> call, @NonNull Response<SupplyControlHistoryResponse> response) {
        Runnable responseProcessor = new APIClientWorker$42$1(this, response);
        int StatusCode = response.code();
        // Accepted statuses are handled synchronously by APIClientWorker$42$1. Any other status
        // dismisses progress and alerts with the HTTP code description; silent calls run
        // val$onDismiss quietly instead.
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
