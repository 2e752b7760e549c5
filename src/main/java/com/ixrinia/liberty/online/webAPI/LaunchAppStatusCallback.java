/*
 * Handles the reply to the launch-time app status request. An accepted HTTP status is handed
 * synchronously to LaunchAppStatusResponseRunnable, which reads these fields. Any other status,
 * and any network failure, reports false with a null response through
 * APIClientWorker.executeAppStatusCallBack.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the app status request. onComplete and callback are handed to
 * executeAppStatusCallBack, and appRegistrationId is used when storing user details.
 */
class LaunchAppStatusCallback implements Callback<AppStatusResponse> {
    final MobileAppRequest request;
    final Activity activity;
    final Runnable onComplete;
    final IAnonymousCallback callback;
    /**
     * This is separate from request.getAppRegistrationID(). The validator uses the request's ID,
     * while user details are stored under this one.
     */
    final long appRegistrationId;

    LaunchAppStatusCallback(final MobileAppRequest request, final Activity activity, final Runnable onComplete, final IAnonymousCallback callback, final long appRegistrationId) {
        this.request = request;
        this.activity = activity;
        this.onComplete = onComplete;
        this.callback = callback;
        this.appRegistrationId = appRegistrationId;
    }

    @Override
    public void onFailure(@NonNull Call<AppStatusResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // There is no response to forward, so null is passed next to the false result.
        APIClientWorker.executeAppStatusCallBack(false, this.onComplete, this.callback, null);
    }

    @Override
    public void onResponse(@NonNull Call<AppStatusResponse> call, @NonNull Response<AppStatusResponse> response) {
        Runnable runnable = new LaunchAppStatusResponseRunnable(this, response);
        int statusCode = response.code();
        // Statuses outside the accepted list are never parsed, even if they have a body.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            APIClientWorker.executeAppStatusCallBack(false, this.onComplete, this.callback, null);
        }
    }
}
