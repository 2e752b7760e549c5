package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the register-mobile-user request. Accepted status codes go to
 * RegisterMobileUserResponder, and all other codes only show the HTTP code description.
 *
 * For an installer login, installerLogin is set and accepted codes go to
 * RegisterMobileUserResponseRunnable instead. installerLogin is shared with every retry, and the
 * response runnable changes its URL list, counter and current URL.
 */
class RegisterMobileUserCallback implements Callback<RegisterMobileUserResponse> {
    final Activity activity;
    final ConsumerLoginDTO loginDto;
    final IAnonymousCallback callback;
    final InstallerLoginDTO installerLogin;

    final RegisterMobileUserRequest request;

    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, ConsumerLoginDTO dto, IAnonymousCallback callback) {
        this.request = request;
        this.activity = activity;
        this.loginDto = dto;
        this.callback = callback;
        this.installerLogin = null;
    }

    RegisterMobileUserCallback(RegisterMobileUserRequest request, Activity activity, InstallerLoginDTO installerLogin) {
        this.request = request; this.activity = activity; this.installerLogin = installerLogin;
        this.loginDto = null; this.callback = null;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable e) {
        e.printStackTrace();
        // If there is a caller callback and the login already has a service point number, a failed
        // request goes to that callback instead of an error dialog.
        if(callback != null && !Shared.isNullOrEmpty(this.loginDto.servicePointNo)) {
            callback.execute(this.loginDto);
        } else {
            // Timeouts are detected only by the exception message containing "timed out". Any
            // other failure gets the generic server message. A null or empty message counts as
            // server not responding. An installer login has no callback, so it always comes here.
            if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out")) {
                Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
            } else {
                Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Response<RegisterMobileUserResponse> response) {
        Runnable responder;
        if (installerLogin != null) {
            responder = new RegisterMobileUserResponseRunnable(this, response);
        } else {
            responder = new RegisterMobileUserResponder(this, response);
        }
        var statusCode = response.code();

        // Only codes in acceptedStatusCodeList reach the responder, which runs synchronously
        // here. Other codes show the description of the HTTP code.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            responder.run();
        } else {
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
