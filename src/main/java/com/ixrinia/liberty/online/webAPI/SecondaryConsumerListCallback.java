/*
 * Receives the reply to the request that lists secondary consumers and filters it by HTTP status
 * before passing it on. Transport failures and unaccepted status codes become alert dialogs that
 * run onClose when dismissed. Replies with an accepted status go to
 * SecondaryConsumerListResponseRunnable, built from this callback and the response, whose run() is
 * called directly within onResponse.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the ViewConsumerSlaveResponse call. It passes itself to
 * SecondaryConsumerListResponseRunnable, which reads these captured fields through that reference.
 */
class SecondaryConsumerListCallback implements Callback<ViewConsumerSlaveResponse> {
    final boolean isDeleteSlaveOperation;
    final SecondaryConsumerInfoTable secondaryConsumerInfoTable;
    final MobileAppRequest request;
    final Activity activity;
    final IAnonymousCallback callback;
    final long appRegistrationId;
    final Runnable onClose;

    SecondaryConsumerListCallback(boolean isDeleteSlaveOperation, SecondaryConsumerInfoTable secondaryConsumerInfoTable, MobileAppRequest request, Activity activity, IAnonymousCallback callback, long appRegistrationId, Runnable onClose) {
        this.isDeleteSlaveOperation = isDeleteSlaveOperation;
        this.secondaryConsumerInfoTable = secondaryConsumerInfoTable;
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.appRegistrationId = appRegistrationId;
        this.onClose = onClose;
    }

    @Override
    public void onFailure(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // A timeout is recognised only by a non-empty message containing "timed out"; a null or
        // empty message gets the server-not-responding text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onClose);
        } else {
            Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onClose);
        }
    }

    @Override
    public void onResponse(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull Response<ViewConsumerSlaveResponse> response) {
        // The runnable is created before the status check, but run() is reached only when the
        // status is in APIClientWorker.acceptedStatusCodeList.
        Runnable runnable = new SecondaryConsumerListResponseRunnable(this, response);
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
            return;
        }
        // Rejected statuses dismiss the progress message first, then show the HTTP code's
        // description with onClose as the dismiss action.
        Shared.dismissProgressMessage(this.activity);
        Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode), this.onClose);
    }
}
