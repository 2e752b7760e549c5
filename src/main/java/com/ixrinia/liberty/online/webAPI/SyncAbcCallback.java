/*
 * Handles the reply to the ABC code sync request. An accepted HTTP status is passed synchronously
 * to SyncAbcResponseRunnable, together with this object, whose fields carry the request, user
 * type, meter reading tables, callback and onDismiss. When silent is false, network failures and
 * rejected statuses show an alert that runs onDismiss on close. When silent is true, failures are
 * only logged and rejected statuses are ignored.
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

import timber.log.Timber;

class SyncAbcCallback implements Callback<ABCCodeMobileAppResponse> {
    final ABCCodeMobileAppRequest request;
    final Enums.AppUserType appUserType;
    final Activity activity;
    /**
     * Stops every alert in this class. The response runnable can also read it through its owner.
     */
    final boolean silent;
    final MeterReadingTable meterReadingTable;
    final InstallerMeterReadingTable installerMeterReadingTable;
    final IAnonymousCallback callback;
    /**
     * Passed to each alert as its close action, so it runs only after the user closes the dialog.
     */
    final Runnable onDismiss;

    SyncAbcCallback(ABCCodeMobileAppRequest request, Enums.AppUserType appUserType, Activity activity, boolean silent, MeterReadingTable meterReadingTable, InstallerMeterReadingTable installerMeterReadingTable, IAnonymousCallback callback, Runnable onDismiss) {
        this.request = request;
        this.appUserType = appUserType;
        this.activity = activity;
        this.silent = silent;
        this.meterReadingTable = meterReadingTable;
        this.installerMeterReadingTable = installerMeterReadingTable;
        this.callback = callback;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull Call<ABCCodeMobileAppResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Verbose logging happens whether or not silent is set.
        Timber.v("Sync ABC api call fail.%s", t.getMessage());
        if (!this.silent) {
            // A message such as "Read timed out" gets the connectionTimeOut text. A null, empty or
            // other message gets serverNotResponding.
            if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.connectionTimeOut), this.onDismiss);
            } else {
                Shared.showAlertDialog(this.activity, this.activity.getString(R.string.serverNotResponding), this.onDismiss);
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<ABCCodeMobileAppResponse> call, @NonNull Response<ABCCodeMobileAppResponse> response) {
        Runnable runnable = new SyncAbcResponseRunnable(this, response);
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else if (!this.silent) {
            Shared.dismissProgressMessage(this.activity);
            // The alert text comes from HTTPCodes for the numeric status, for example the
            // description for 500.
            Shared.showAlertDialog(this.activity, HTTPCodes.getHTTPCodeDescription(statusCode), this.onDismiss);
        }
    }
}
