/*
 * Drives the consumer dashboard through connecting the meter and through background work, using
 * the server, meter and logged-in dashboard that MeterScreens sets up before each test. The tests
 * run under Robolectric because the base class's RunWith annotation is inherited. One test pairs
 * and connects the meter and checks the balance on home. One switches background meter alerts on
 * and off and checks the started service and the session flag. One reads the ABC code with no
 * network, then waits for the background cycle to sync it once the network returns.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.BackgroundCycle;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.fragments.ihd.AlertInfoIHDFragment;
import com.ixrinia.liberty.online.services.MeterAlertService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;
import server.Vends;
import server.StandInServer;

/** Connecting the meter, its alerts in the background and a background cycle. */
public class ConsumerMeterScreensTest extends MeterScreens {
    @Test
    public void pairAndConnectReadsTheMeterIntoHome() throws Exception {
        pairAndConnect();
        // The failure message is the shown fragment, so a failure names the screen that came up
        // instead of home.
        assertTrue(String.valueOf(shown()), shown() instanceof ConsumerHomeElectricityFragment);
        SeedConsumer.settle();
        // The meter starts at 54025000 in setUp, and home shows that as 540.25, which is 54025000
        // divided by 100000.
        assertEquals("540.25", ((TextView) dashboard.findViewById(R.id.tvBalance)).getText().toString());
    }

    @Test
    public void backgroundMeterAlertsTurnOnAndOff() throws Exception {
        pairAndConnect();
        open(R.id.nav_my_connections);
        Fragment connections = null;
        // Keeps the last fragment of that class in the manager, or null if there is none, in which
        // case the row lookup below throws.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            connections = f instanceof ConsumerDashboardElectricityFragment ? f : connections;
        }
        Switch alerts = SeedConsumer.row(connections.getView(), R.id.connection_recycler_view, 0).findViewById(R.id.switch_alert);
        alerts.setChecked(true);
        SeedConsumer.settle();
        // Turning alerts on raises a confirmation dialog, and only its positive button goes on to
        // start listening.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeedConsumer.settle();
        // The next entry in Robolectric's record of started services must be the alert service.
        Intent listening = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeterAlertService.class.getName(), listening.getComponent().getClassName());
        assertTrue(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().runAlertService);

        alerts.setChecked(false);
        SeedConsumer.settle();
        // No dialog is answered here, so unchecking the switch alone must clear the session flag.
        assertFalse(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().runAlertService);
    }

    @Test
    public void backgroundCycleUploadsTheAbcReadOffline() throws Exception {
        readMeterOffline(network());
        open(R.id.nav_abc);
        // Because the read was done offline, the row still carries its sync button.
        assertEquals(View.VISIBLE, item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).getVisibility());
        // the network is back: the connectivity receiver starts the sync service
        BackgroundCycle.afterNetworkReturns(dashboard);
        // Each pass reopens the ABC screen so its list is built again from what the sync has
        // stored. An interrupted open ends the wait and leaves the assertion below to decide.
        SeedConsumer.until(() -> {
            try {
                open(R.id.nav_abc);
            } catch (InterruptedException e) {
                return true;
            }
            return item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).getVisibility() == View.INVISIBLE;
        });
        assertEquals(View.INVISIBLE, item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).getVisibility());
    }
}
