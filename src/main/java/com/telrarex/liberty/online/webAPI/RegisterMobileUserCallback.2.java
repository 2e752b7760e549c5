package com.telrarex.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.InstallerLoginDTO;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.telrarex.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retrofit callback for mobile-user registration. It carries the request, the screen and the login
 * DTO that the response runnable reads and rewrites for each URL retry.
 */
class RegisterMobileUserCallback implements Callback<RegisterMobileUserResponse> {
    final RegisterMobileUserRequest request;
    final Activity activity;
    final InstallerLoginDTO dto;

    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, InstallerLoginDTO dto) {
        this.request = request;
        this.activity = activity;
        this.dto = dto;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();

        // A timeout is told apart only by "timed out" in the message text. A null message or any
        // other text gets the generic not-responding alert.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull retrofit2.Response<RegisterMobileUserResponse> response) {

        Runnable responseRunnable = new RegisterMobileUserResponseRunnable(this, response);

        int statusCode = response.code();
        // Codes outside the accepted list show an HTTP-code description and never reach the
        // runnable, so the body is not read.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            responseRunnable.run();
        } else {
            String errorMessage = HTTPCodes.getHTTPCodeDescription(statusCode);
            Shared.showAlertDialog(activity, errorMessage);
        }
    }
}
