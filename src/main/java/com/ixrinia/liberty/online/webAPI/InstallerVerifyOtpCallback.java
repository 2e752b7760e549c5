/*
 * Receives the installer OTP-verification HTTP result. An accepted status code is passed to
 * InstallerVerifyOtpResponseRunnable, which reads this object's request, activity and appUser
 * fields; every other outcome ends in a plain alert dialog with no follow-up action.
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

class InstallerVerifyOtpCallback implements Callback<VerifyOtpResponse> {
    final Activity activity;
    final VerifyOtpRequest request;
    /**
     * appUser is the user whose session is stored once verification succeeds.
     */
    final AppUserDTO appUser;

    InstallerVerifyOtpCallback(VerifyOtpRequest request, Activity activity, AppUserDTO appUser) {
        this.request = request; this.activity = activity; this.appUser = appUser;
    }

    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Any throwable whose message lacks "timed out", including one with no message, is
        // reported as the server not responding.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));


    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> httpResponse) {

        Runnable handleResponseOnBackgroundThread = new InstallerVerifyOtpResponseRunnable(this,httpResponse );
        int httpStatusCode = httpResponse.code();
        // Only status codes in acceptedStatusCodeList reach validation; any other code is shown
        // through its HTTP description.
        if(APIClientWorker.acceptedStatusCodeList.contains(httpStatusCode)) {
            handleResponseOnBackgroundThread.run();
        }else
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(httpStatusCode));

    }
}
