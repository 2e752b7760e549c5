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

/**
 * Retrofit callback for the refund code history request. The request supplies the registration ID
 * used for validation and for the account-expiry update.
 */
class APIClientWorker$40 implements Callback<RefundCodeHistoryResponse> {
    final Activity val$activity;
    final IAnonymousCallback val$callback;
    final Runnable val$onDismiss;
    final AppTransHistoryRequest val$request;
    final boolean val$silent;

    APIClientWorker$40(AppTransHistoryRequest appTransHistoryRequest, Activity activity, boolean z, IAnonymousCallback iAnonymousCallback, Runnable runnable) {
        this.val$request = appTransHistoryRequest;
        this.val$activity = activity;
        this.val$silent = z;
        this.val$callback = iAnonymousCallback;
        this.val$onDismiss = runnable;
    }

    public void onFailure(@NonNull Call<RefundCodeHistoryResponse> call, @NonNull Throwable th) {
        th.printStackTrace();
        if (!this.val$silent) {
            // A message containing "timed out" picks the connectionTimeOut alert. A null, empty or
            // any other message picks serverNotResponding. Silent calls show neither.
            if (th.getMessage() == null || th.getMessage().isEmpty() || !th.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.val$activity, this.val$activity.getString(R.string.serverNotResponding), this.val$onDismiss);
                return;
            }
            Activity activity = this.val$activity;
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), this.val$onDismiss);
        }
    }

    public void onResponse(@NonNull Call<RefundCodeHistoryResponse> call, @NonNull Response<RefundCodeHistoryResponse> response) {
        Runnable responseProcessor = new APIClientWorker$40$1(this, response);
        int StatusCode = response.code();
        // Accepted statuses go to APIClientWorker$40$1 synchronously. Any other status dismisses
        // the progress message and alerts with the HTTP code description, unless val$silent is
        // true, in which case val$onDismiss is run quietly.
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
