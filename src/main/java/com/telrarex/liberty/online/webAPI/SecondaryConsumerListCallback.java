/*
 * Handles the Retrofit result of a request that returns ViewConsumerSlaveResponse. An accepted
 * status code passes the response, along with this callback, to
 * SecondaryConsumerListResponseRunnable, which runs at once on the callback thread. Any other
 * code, or a transport failure, ends in an alert dialog that is given onDismiss.
 */
package com.telrarex.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.HTTPCodes;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.telrarex.liberty.online.webAPI.vo.MobileAppRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SecondaryConsumerListCallback implements Callback<ViewConsumerSlaveResponse> {
    /**
     * These fields are package-visible so that SecondaryConsumerListResponseRunnable, which
     * receives this object, can read the request context from it.
     */
    final MobileAppRequest request;
    final Activity activity;
    final SecondaryConsumerInfoTable table;
    final Runnable onDismiss;
    final IAnonymousCallback callback;
    final long timeout;
    final boolean flag;


    SecondaryConsumerListCallback(boolean flag , SecondaryConsumerInfoTable table, MobileAppRequest request, Activity activity, IAnonymousCallback callback, long timeout, Runnable onDismiss) {
        this.flag = flag;
        this.table = table;
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.timeout = timeout;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull Throwable t) {

        t.printStackTrace();

        // Only a non-empty message containing "timed out", such as "connect timed out", picks the
        // timeout text; a null message or any other wording shows the server-not-responding text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out"))

            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), onDismiss);
        else
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), onDismiss);
    }

    @Override
    public void onResponse(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull Response<ViewConsumerSlaveResponse> httpResponse) {
        // The runnable is built before the status check but runs only when the code is accepted.
        Runnable task = new SecondaryConsumerListResponseRunnable(this, httpResponse);

        int statusCode = httpResponse.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {

            //Everything went fine.
            task.run();

        } else {
            //Some error occurred.
            Shared.dismissProgressMessage(activity);
            // On this path the progress message is dismissed before the alert, while the failure
            // path above shows its alert without dismissing it.
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(statusCode), onDismiss);

        }

    }
}
