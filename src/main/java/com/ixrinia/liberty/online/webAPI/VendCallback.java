/*
 * Retrofit callback for a vend request. Accepted HTTP status codes go to VendResponder, which runs
 * synchronously and reads this object's request, activity, silent flag and callback. Transport
 * failures and other status codes show alert dialogs, most of them with fallback attached. In
 * silent mode no dialog is shown and fallback is never used. The callback is then reached only
 * through the responder.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VendCallback implements Callback<MobileAppVendResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    final MobileAppVendRequest request;
    /**
     * Passed only to alert dialogs, never run directly. A gateway-timeout reply shows its dialog
     * without it.
     */
    final Runnable fallback;

    //If this boolean is true, no messages or dialogs will be shown
    //but the callback will be called if there is one
    final boolean silent;

    VendCallback(MobileAppVendRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable fallback) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void onFailure(@NonNull Call<MobileAppVendResponse> call, @NonNull Throwable e) {
            e.printStackTrace();
            if(!silent) {
                // Detects a timeout by message text only. Both messages carry fallback.
                if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out")) {
                    Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), fallback);
                } else {
                    Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), fallback);
                }
            }
    }

    @Override
    public void onResponse(@NonNull Call<MobileAppVendResponse> call, @NonNull Response<MobileAppVendResponse> response) {
        var responder = new VendResponder(this, response);
        var statusCode = response.code();

        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            responder.run();
        } else if (!silent) {
            // HTTP 504 gets its own vend-timeout message. This branch neither dismisses progress
            // nor attaches fallback.
            if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                Shared.showAlertDialog(activity, activity.getString(R.string.get_vend_timeout));
            } else {
                // Other non-accepted codes dismiss the progress dialog before the alert.
                Shared.dismissProgressMessage(activity);

                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode), fallback);
            }
        }
    }
}
