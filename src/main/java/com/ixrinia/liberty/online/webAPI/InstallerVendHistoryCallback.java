/*
 * Handles the Retrofit result of an installer vend-history request. Transport failures alert with
 * a timeout or server-not-responding text unless silent. Accepted HTTP codes are processed by
 * InstallerVendHistoryResponseRunnable, which receives this object and the response and so reads
 * its request, callback, silent flag and onDismiss.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InstallerVendHistoryCallback implements Callback<AppVendHistoryResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    /**
     * May be null; the silent path checks for null, while dialogs receive it as given.
     */
    final Runnable onDismiss;
    final boolean silent;
    final InstallerAppVendHistoryRequest request;

    /**
     * The silent flag comes before the callback here, in a different order from the consumer
     * vend-history callback's constructor.
     */
    InstallerVendHistoryCallback(InstallerAppVendHistoryRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    public void onFailure(@NonNull Call<AppVendHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (!this.silent) {
            // The timeout text is chosen only when the message contains "timed out"; null or empty
            // messages give the server-not-responding text.
            if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
            } else {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
            }
        }
    }

    public void onResponse(@NonNull Call<AppVendHistoryResponse> call, @NonNull Response<AppVendHistoryResponse> httpResponse) {
        // Built for every response but run only on the accepted path.
        Runnable onResponse = new InstallerVendHistoryResponseRunnable(this, httpResponse);
        int reqStatus = httpResponse.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(reqStatus)) {
            onResponse.run();
            // Returning here keeps an accepted response out of the error handling below.
            return;
        }
        // For any other code, progress is dismissed and the HTTP code description is shown
        // unless silent, in which case onDismiss is run quietly.
        Shared.dismissProgressMessage(this.activity);
        if (this.silent) {
            if (this.onDismiss != null) {
                this.onDismiss.run();
            }
            return;
        }
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(reqStatus), this.onDismiss);
    }
}
