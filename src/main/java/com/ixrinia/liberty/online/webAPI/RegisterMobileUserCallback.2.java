package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for installer login. installerLogin is shared with every retry, and the
 * response runnable changes its URL list, counter and current URL.
 */
class RegisterMobileUserCallback implements Callback<RegisterMobileUserResponse> {
    final InstallerLoginDTO installerLogin;
    final RegisterMobileUserRequest request;
    final Activity activity;

    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, InstallerLoginDTO installerLogin) {
        this.request = request; this.activity = activity; this.installerLogin = installerLogin;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A timeout is recognised only by "timed out" in the message. A null or empty message
        // counts as server not responding.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));

    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Response<RegisterMobileUserResponse> httpResponse) {
        Runnable handleResponseOnBackgroundThread = new RegisterMobileUserResponseRunnable(this,httpResponse );
        int httpStatusCode = httpResponse.code();
        // Only codes in acceptedStatusCodeList reach RegisterMobileUserResponseRunnable, which
        // runs synchronously here. Other codes show the description of the HTTP code.
        if(APIClientWorker.acceptedStatusCodeList.contains(httpStatusCode)) {
                handleResponseOnBackgroundThread.run();
        }else
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(httpStatusCode));
    }
}
