/*
 * Handles the reply to the guest app-version request. When the HTTP status is in
 * APIClientWorker.acceptedStatusCodeList, it runs GuestAppVersionResponseRunnable, which reads
 * this object's request, activity, onComplete and callback fields. For any other status, and when
 * the network call fails, it sends an AppStatusCallback with checkResponse false to the callback,
 * if there is one.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GuestAppVersionCallback implements Callback<MobileAppVersionResponse> {
    /**
     * Kept so the response runnable can pass its registration ID to the response validator.
     */
    final MobileAppRequest request;
    final Activity activity;
    /**
     * Not run here. It goes inside AppStatusCallback so that whoever receives the callback can run
     * it.
     */
    final Runnable onComplete;
    final IAnonymousCallback callback;

    GuestAppVersionCallback(final MobileAppRequest request, final Activity activity, final Runnable onComplete, final IAnonymousCallback callback) {
        this.request = request;
        this.activity = activity;
        this.onComplete = onComplete;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call<MobileAppVersionResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // With no callback the failure is only printed, and the caller gets no notice.
        if (this.callback != null) {
            final AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = onComplete;
            this.callback.execute(appStatusCallback);
        }
    }

    @Override
    public void onResponse(@NonNull Call<MobileAppVersionResponse> call, @NonNull Response<MobileAppVersionResponse> response) {
        final Runnable runnable =  new GuestAppVersionResponseRunnable(this, response);
        int statusCode = response.code();
        // The runnable runs synchronously on the thread that delivers this Retrofit callback.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else if (this.callback != null) {
            final AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            this.callback.execute(appStatusCallback);
        }
    }
}
