package com.ixrinia.liberty.online.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrinia.liberty.online.utils.Utils;

import timber.log.Timber;

/**
 * Registered by the dashboards for connectivity changes. When the network is back, it starts
 * InternetService, which syncs the signed-in user's data with the server.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.isNetworkAvailable(context)) {
            Timber.v("Network available, starting the sync");
            try {
                context.startService(new Intent(context, InternetService.class));
            } catch (IllegalStateException e) {
                // Background limits refuse the start while the app is not in the foreground.
                Timber.w(e);
            }
        }
    }
}
