/*
 * Bridges the Retrofit OTP verification call to the app's handling. A transport failure shows a
 * timeout or server-not-responding alert with no dismiss action. An accepted HTTP status runs
 * SecondaryConsumerVerifyOtpResponseRunnable immediately on the calling thread, and any other
 * status shows the description of that HTTP code.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for OTP verification. It keeps the request, activity and user DTO for
 * SecondaryConsumerVerifyOtpResponseRunnable.
 */
class SecondaryConsumerVerifyOtpCallback implements Callback<VerifyOtpResponse> {
    final VerifyOtpRequest request;
    final Activity activity;
    /**
     * User details later passed to AppController.InsertAndUpdateAppUserSession when verification
     * succeeds.
     */
    final AppUserDTO dto;

    SecondaryConsumerVerifyOtpCallback(VerifyOtpRequest request, Activity activity, AppUserDTO dto) {
        this.request = request;
        this.activity = activity;
        this.dto = dto;
    }

    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        t.printStackTrace();

        // Only a non-null, non-empty message containing "timed out" selects the timeout text;
        // everything else, including a missing message, is reported as the server not responding.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> httpResponse) {
        // Built before the status check but run only for accepted codes.
        Runnable task = new SecondaryConsumerVerifyOtpResponseRunnable(this, httpResponse);

        int statusCode = httpResponse.code();
        // Accepted codes go to SecondaryConsumerVerifyOtpResponseRunnable. Other codes show the HTTP
        // description, and the progress message is not dismissed.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {

            //Everything went fine.
            task.run();

        } else {
            //Some error occurred.
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));

        }

    }
}
