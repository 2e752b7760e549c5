package com.ixrinia.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixrinia.liberty.online.services.InternetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** One background cycle, started as on a phone whose network comes back. */
public final class BackgroundCycle {

    private BackgroundCycle() {
    }

    /** The dashboard's connectivity receiver starts the sync service, which runs the cycle. */
    public static void afterNetworkReturns(Activity dashboard) throws InterruptedException {
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InternetService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(InternetService.class, sync).create().startCommand(0, 1);
    }
}
