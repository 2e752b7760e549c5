/*
 * Receives the Retrofit result of an ABC code sync request and routes it. A transport failure, or
 * a status code outside APIClientWorker.acceptedStatusCodeList, ends in an alert dialog, but only
 * for a user-started sync. An accepted status goes to ABCSyncResponseRunnable, which reads this
 * object's package-visible fields for the request, user type, reading rows, callback and
 * onDismiss. The isAutoSync flag keeps background syncs silent on both paths.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ABCSyncCallback implements Callback<ABCCodeMobileAppResponse> {

    /**
     * Passed to the alert dialogs as the action to run on dismissal. The response runnable also
     * runs it directly when a silent auto-sync fails validation.
     */
    final Runnable onDismiss;
    final ABCCodeMobileAppRequest request;
    final Enums.AppUserType userType;
    final Activity activity;
    /**
     * True for a background sync; every dialog and progress dismissal in this class is guarded by
     * this flag.
     */
    final boolean isAutoSync;
    final InstallerMeterReadingTable installerMeterReadingTable;

    final MeterReadingTable meterReadingTable;
    final IAnonymousCallback callback;

    ABCSyncCallback(final ABCCodeMobileAppRequest request, final Enums.AppUserType userType,
                    final Activity activity, final boolean isAutoSync,
                    final MeterReadingTable meterReadingTable,
                    final InstallerMeterReadingTable installerMeterReadingTable, final IAnonymousCallback callback,
                    final Runnable onDismiss) {

        this.request = request;
        this.userType = userType;
        this.activity = activity;
        this.isAutoSync = isAutoSync;
        this.meterReadingTable = meterReadingTable;
        this.installerMeterReadingTable = installerMeterReadingTable;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull final Call<ABCCodeMobileAppResponse> call, @NonNull final Throwable t) {

        t.printStackTrace();

        if (!this.isAutoSync) {
            // The timeout text is chosen only when the throwable's message contains "timed out". A
            // null or empty message falls through to the server-not-responding text.
            Shared.showAlertDialog(this.activity,
                    t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")
                            ? this.activity.getString(R.string.connectionTimeOut)
                            : this.activity.getString(R.string.serverNotResponding),
                    this.onDismiss);
        }
    }

    @Override
    public void onResponse(@NonNull final Call<ABCCodeMobileAppResponse> call, @NonNull final Response<ABCCodeMobileAppResponse> response) {

        final Runnable runnable = new ABCSyncResponseRunnable(this, response);
        final int statusCode = response.code();

        // Accepted codes run the response runnable at once on this thread. Other codes close the
        // progress message first, so the HTTP description dialog is not hidden behind it.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else if (!this.isAutoSync) {
            Shared.dismissProgressMessage(this.activity);
            Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode), this.onDismiss);
        }
    }
}
