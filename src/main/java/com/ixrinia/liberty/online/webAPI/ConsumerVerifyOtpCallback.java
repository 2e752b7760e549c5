/*
 * Handles the Retrofit result of a consumer OTP verification request. onFailure always alerts,
 * choosing the timeout text only when the throwable's message contains "timed out". onResponse
 * passes accepted HTTP codes to ConsumerVerifyOtpResponseRunnable, which reads request, activity
 * and dto from this object, and shows the HTTP code description for any other code.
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

class ConsumerVerifyOtpCallback implements Callback<VerifyOtpResponse> {
    final Activity activity;
    /**
     * Not used here; the response runnable stores it together with the new session on success.
     */
    final AppUserDTO dto;
    final VerifyOtpRequest request;

    ConsumerVerifyOtpCallback(VerifyOtpRequest request, Activity activity, AppUserDTO dto) {
        this.request = request;
        this.activity = activity;
        this.dto = dto;
    }

    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A null or empty message counts as a non-timeout and gives the server-not-responding
        // text.
        if (t.getMessage() == null || t.getMessage().isEmpty() || !t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding));
        } else {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut));
        }
    }

    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> httpResponse) {
        // Created for every response but run only for accepted codes.
        Runnable onResponse = new ConsumerVerifyOtpResponseRunnable(this, httpResponse);
        int reqStatus = httpResponse.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(reqStatus)) {
            onResponse.run();
        } else {
            Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(reqStatus));
        }
    }
}
