/*
 * Restarts MeterAlertService whenever a broadcast arrives, as long as at least one registered
 * consumer is flagged to run alerts and the service is not already running. On Android 8.0 and
 * later it starts it as a foreground service, and as a plain service on earlier versions. Empty
 * consumer lists, no flagged meters and an already running service are only logged.
 */
package com.ixrinia.liberty.online.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RestartMeterAlertServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(RestartMeterAlertServiceBroadcastReceiver.class.getSimpleName()).v("onReceive");
        List<ConsumerInfoTable> consumerInfoTableList = AppController.GetRegisteredConsumerList();
        if (consumerInfoTableList != null && consumerInfoTableList.size() > 0) {
            Encryption encryption = new Encryption();
            List<String> meterList = new ArrayList<>();

            // Only flagged consumers contribute: with three registered consumers of which one is
            // flagged, the list holds one meter number.
            for (ConsumerInfoTable consumerInfoTable : consumerInfoTableList) {
                if (consumerInfoTable.getRunAlertService()) {
                    meterList.add(consumerInfoTable.getMeterNo());
                }
            }

            if (meterList.size() > 0) {
                try {
                    boolean isServiceRunning = Shared.isBeaconServiceRunning(MeterAlertService.class, context);//this method is to check whether beacon service is currently running or not
                    if (!isServiceRunning) {
                        MeterAlertService meterAlertService = new MeterAlertService(context, meterList);
                        Intent serviceIntent = new Intent(context, MeterAlertService.class);
                        // From Android 8.0, background starts must go through
                        // startForegroundService, and the started service must then promote itself
                        // to the foreground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Timber.v("Beacon service restart- shared - foreground service");
                            context.startForegroundService(serviceIntent);
                        } else {
                            Timber.v("Beacon service restart- shared - background service");
                            context.startService(serviceIntent);
                        }
                    } else {
                        Timber.v("Beacon service is running");
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Shared.showToastMsg(context, "Unable to re-start beacon service");
                }
            } else {
                Timber.v("No meter(s) set to receive alerts");
            }
        } else {
            Timber.v("No consumer found");
        }
    }
}
