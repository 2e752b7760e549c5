/*
 * Receives the vending-history HTTP result and routes it. An accepted status code hands the
 * response to AppVendHistoryResponseRunnable, which validates it and passes the body to listener;
 * other status codes and transport failures end in a dialog or in errorCallback. The runnable
 * reads this object's fields directly, so these fields are the state the two classes share. The
 * same showDialogOnError rule governs every error path in both classes.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequestNew;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AppVendHistoryCallback implements Callback<AppVendHistoryResponse> {
    /**
     * request supplies the app registration ID that the runnable passes to the response validator.
     */
    final AppVendingHistoryRequestNew request;
    final Activity activity;
    final IAnonymousCallback listener;
    /**
     * Applies in onFailure, onResponse and the runnable alike: errorCallback either becomes the
     * dialog's follow-up action or is run on its own, never both.
     */
    final boolean showDialogOnError;
    final Runnable errorCallback;

    AppVendHistoryCallback(AppVendingHistoryRequestNew request, Activity activity, IAnonymousCallback listener, boolean showDialogOnError, Runnable errorCallback) {
        this.request = request; this.activity = activity;this.listener = listener;this.showDialogOnError = showDialogOnError;this.errorCallback = errorCallback;
    }

    @Override
    public void onFailure(@NonNull Call<AppVendHistoryResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Only a false showDialogOnError shows a dialog here; when it is true, only errorCallback
        // is run. A timeout is recognised only by "timed out" in the message, and a null or empty
        // message counts as server not responding.
        if(!showDialogOnError) {
            if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))
                Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut),  errorCallback);
            else
                Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding),  errorCallback);
        } else if(errorCallback != null)
            errorCallback.run();
    }

    @Override
    public void onResponse(@NonNull Call<AppVendHistoryResponse> call, @NonNull Response<AppVendHistoryResponse> httpResponse) {

        // Built before the status check but run only for accepted codes, and run in place, before
        // onResponse returns.
        Runnable handleResponseOnBackgroundThread = new AppVendHistoryResponseRunnable(this,httpResponse );
        int httpStatusCode = httpResponse.code();
        if(APIClientWorker.acceptedStatusCodeList.contains(httpStatusCode)) {
            handleResponseOnBackgroundThread.run();
        }else {
            // The progress message is dismissed on both error outcomes below, whichever of dialog
            // or errorCallback follows.
            Shared.dismissProgressMessage(activity);
                if(!showDialogOnError)
                Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(httpStatusCode), errorCallback);
            else if(errorCallback != null)
                    errorCallback.run();
        }
    }
}
