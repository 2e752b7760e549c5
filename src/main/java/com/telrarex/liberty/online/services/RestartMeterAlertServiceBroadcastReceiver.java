/*
 * On any broadcast it receives, restarts the meter alert service if at least one registered
 * consumer has alerts enabled and the service is not already running. Meter numbers of those
 * consumers are decrypted and collected. The service is then started as a foreground service on
 * API 26 and later, or as a plain service before that.
 */
package com.telrarex.liberty.online.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RestartMeterAlertServiceBroadcastReceiver extends BroadcastReceiver {
    public RestartMeterAlertServiceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(RestartMeterAlertServiceBroadcastReceiver.class.getSimpleName()).v("onReceive");

        List<ConsumerInfoTable> data = AppController.GetRegisteredConsumerList();
        if(data != null && data.size() > 0) {
            Encryption enc = new Encryption();

            List<String> meterNumber = new ArrayList<>();

            for (ConsumerInfoTable d : data) {
                // Only consumers flagged to run the alert service contribute, each meter number
                // decrypted from storage.
                if(d.getRunAlertService()) {
                    String mNumber = enc.decrypt(d.getMeterNo());
                    meterNumber.add(mNumber);
                }
            }

            if(meterNumber.size() > 0) {
                try {
                    if (!Shared.isBeaconServiceRunning(MeterAlertService.class, context)) {

                        // Only this instance's class is used for the intent and no extras are
                        // added, so the collected meter numbers do not travel in it.
                        MeterAlertService meterAlertService = new MeterAlertService(context, meterNumber);

                        Intent mServiceIntent = new Intent(context, meterAlertService.getClass());
                        // From API 26 a service started this way must call startForeground soon
                        // after starting, or the system stops it.
                        if (Build.VERSION.SDK_INT >= 26) {
                            Timber.v("Beacon service restart- shared - foreground service");
                            context.startForegroundService(mServiceIntent);
                        } else {
                            Timber.v("Beacon service restart- shared - background service");
                            context.startService(mServiceIntent);
                        }
                    } else {
                        Timber.v("Beacon service is running");
                    }
                } catch (Exception ex) {
                    // A failed start is logged and reported to the user as a toast.
                    Timber.e(ex);
                    Shared.showToastMsg(context, "Unable to re-start beacon service");
                }
            }
            else{
                Timber.v("No meter(s) set to receive alerts");
            }
        }
        else{
            Timber.v("No consumer found");
        }
    }
}
