/*
 * Sorts the reply to an installer OTP verification request three ways. A transport failure gets a
 * timeout or no-response alert. A status outside APIClientWorker's accepted list gets that code's
 * HTTP description. An accepted status is handed to VerifyOtpResponseRunnable, which runs at once
 * on the same thread and reads this callback's request, activity and user DTO.
 */
package com.telrarex.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.vo.VerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retrofit callback for installer OTP verification. It keeps the user DTO so a successful reply
 * can be stored as the session.
 */
class InstallerVerifyOtpCallback implements Callback<VerifyOtpResponse> {

    /**
     * Supplies the registration ID for validation and the request ID under which
     * VerifyOtpResponseRunnable saves the session.
     */
    final VerifyOtpRequest request;
    final Activity activity;
    final AppUserDTO appUserDto;

    InstallerVerifyOtpCallback(VerifyOtpRequest request, Activity activity, AppUserDTO appUserDto) {
        this.request = request;
        this.activity = activity;
        this.appUserDto = appUserDto;
    }

    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        t.printStackTrace();

        // A null or empty message falls to the no-response alert, and only a message containing
        // "timed out" is reported as a connection timeout.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull retrofit2.Response<VerifyOtpResponse> response) {

        Runnable responseRunnable = new VerifyOtpResponseRunnable(this, response);

        int statusCode = response.code();
        // A status outside the list never reaches body handling, so the alert shows only
        // HTTPCodes' description of that code.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            responseRunnable.run();
        } else {
            String errorMessage = HTTPCodes.getHTTPCodeDescription(statusCode);
            Shared.showAlertDialog(activity, errorMessage);
        }
    }
}
