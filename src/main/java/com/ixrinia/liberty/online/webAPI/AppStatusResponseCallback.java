/*
 * Receives the Retrofit result of an app status request. A transport failure, or a status code
 * outside APIClientWorker.acceptedStatusCodeList, reports a failed check at once through
 * executeAppStatusCallBack with a null response. Accepted codes are handed to
 * AppStatusResponseRunnable, which reads these fields directly and through the dismissal runnables
 * it creates.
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

class AppStatusResponseCallback implements Callback<AppStatusResponse> {

    final MobileAppRequest request;
    final Activity activity;
    /**
     * Forwarded unchanged to executeAppStatusCallBack and ReportAppStatusRunnable; this class
     * never runs it itself.
     */
    final Runnable runnable;
    final IAnonymousCallback callback;
    /**
     * Stored separately from request.getAppRegistrationID(); the response runnable uses this value
     * when it saves user details.
     */
    final long appRegistrationId;

    AppStatusResponseCallback(final MobileAppRequest request, final Activity activity, final Runnable runnable, final IAnonymousCallback callback, final long appRegistrationId){
        this.request = request;
        this.activity = activity;
        this.runnable = runnable;
        this.callback = callback;
        this.appRegistrationId = appRegistrationId;
    }

    @Override
    public void onFailure(@NonNull final Call<AppStatusResponse> call, @NonNull final Throwable t) {
        t.printStackTrace();
        APIClientWorker.executeAppStatusCallBack(false, this.runnable, this.callback, null);
    }

    @Override
    public void onResponse(@NonNull final Call<AppStatusResponse> call, @NonNull final Response<AppStatusResponse> response) {

        final Runnable runnable = new AppStatusResponseRunnable(this, response);
        final int statusCode = response.code();

        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            APIClientWorker.executeAppStatusCallBack(false, this.runnable, this.callback, null);
        }
    }
}
