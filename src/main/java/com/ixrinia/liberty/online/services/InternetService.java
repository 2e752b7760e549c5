/*
 * Runs on the IntentService worker thread and starts the background sync matching the signed-in
 * user type, but only when a network is available to the session's current activity.
 */
package com.ixrinia.liberty.online.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.Utils;

public class InternetService extends IntentService {

    public InternetService() {
        super("InternetService");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (Utils.isNetworkAvailable(BaseSessionActivity.getActivity())) {

            // Installers get InstallerBackgroundTask, secondary and registered consumers get
            // ConsumerBackgroundTask, and any other user type starts nothing.
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                new InstallerBackgroundTask().execute();
            } else if (
                    BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer ||
                            BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
            ) {
                new ConsumerBackgroundTask().execute();
            }
        }
    }
}
