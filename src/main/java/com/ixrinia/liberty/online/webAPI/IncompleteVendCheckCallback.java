/*
 * Retrofit callback for the incomplete-vend check request. Accepted HTTP status codes are handed
 * to IncompleteVendCheckResponder, which runs synchronously inside onResponse and reads this
 * object's request, activity, silent flag and callback. Any other status code shows the HTTP code
 * description unless silent, then runs fallback. A transport failure only shows a timeout or
 * server message, and never runs callback or fallback.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class IncompleteVendCheckCallback implements Callback<CheckAppIncompleteVendResponse> {
    final Activity activity;
    final IAnonymousCallback callback;
    /**
     * Runs only for status codes outside acceptedStatusCodeList, whether silent or not. onFailure
     * never runs it.
     */
    final Runnable fallback;

    final CheckAppIncompleteVendRequest request;

    //If this boolean is true, no messages or dialogs will be shown
    //but the callback will be called if there is one
    final boolean silent;

    IncompleteVendCheckCallback(CheckAppIncompleteVendRequest request, Activity activity, boolean silent, IAnonymousCallback callback, Runnable fallback) {
        this.request = request;
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void onFailure(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull Throwable e) {
        e.printStackTrace();
        if(!silent) {
            // A timeout is recognised only by the exception message containing "timed out". A null
            // or empty message counts as server not responding.
            if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out")) {
                Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
            } else {
                Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull Response<CheckAppIncompleteVendResponse> response) {
        var responder = new IncompleteVendCheckResponder(this, response);
        var statusCode = response.code();

        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            // The responder runs on this thread. The progress dialog and callback are handled
            // there, not here.
            responder.run();
        } else {
            if(!silent) {
                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));
            }

            if(fallback != null) {
                fallback.run();
            }
        }
    }
}
