/*
 * Handles the Retrofit result of a RegisterMobileUserRequest call, keeping the request, activity
 * and ConsumerLoginDTO for SecondaryConsumerLoginResponseRunnable, which receives this callback.
 * Transport failures and non-accepted status codes show an alert dialog with no dismiss action
 * attached.
 */
package com.telrarex.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.ConsumerLoginDTO;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.telrarex.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SecondaryConsumerLoginCallback implements Callback<RegisterMobileUserResponse> {
    /**
     * These fields are package-visible so the response runnable can read them through the
     * reference it is given.
     */
    final RegisterMobileUserRequest request;
    final Activity activity;
    final ConsumerLoginDTO dto;

    SecondaryConsumerLoginCallback(RegisterMobileUserRequest request, Activity activity, ConsumerLoginDTO dto) {
        this.request = request;
        this.activity = activity;
        this.dto = dto;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();

        // A message containing "timed out" picks the connection-timeout text, while a null, empty
        // or other message shows the server-not-responding text. The progress message is not
        // dismissed on this path.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Response<RegisterMobileUserResponse> httpResponse) {
        // The runnable is created for every response but runs only on the accepted branch below,
        // synchronously on the thread that delivers the callback.
        Runnable task = new SecondaryConsumerLoginResponseRunnable(this, httpResponse);

        int statusCode = httpResponse.code();
        // Accepted codes go to SecondaryConsumerLoginResponseRunnable. Other codes show the HTTP
        // description without dismissing the progress message.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {

            //Everything went fine.
            task.run();

        } else {
            //Some error occurred.
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode));

        }

    }
}
