/*
 * Base for the consumer meter screen tests. Before each test it starts the seed server, places
 * meter MTR1001 with balance 54025000 at a Bluetooth address, reports GPS on, and logs in SP1001.
 * After each test it clears the gateway answer and stops the server session. The helpers wrap
 * SeedConsumer to find the shown fragment, open drawer items and home tabs, read list rows, and
 * let the meter advertise until a condition holds, which is how every exchange with the meter is
 * driven. Larger helpers build on these to pair and connect, open the first alert, read the meter
 * offline, wait out a progress dialog and add a token.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.fragments.ihd.AlertInfoIHDFragment;
import com.ixrinia.liberty.online.services.InternetService;
import com.ixrinia.liberty.online.services.MeterAlertService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;
import server.Vends;
import server.StandInServer;

/** The consumer's meter screens, from the dashboard of seed consumer SP1001 and its BLE meter; each test class runs as a fresh app. */
@RunWith(RobolectricTestRunner.class)
public abstract class MeterScreens {
    /**
     * Handle to the server session, which tearDown stops.
     */
    protected StandInServer.Handle server;
    /**
     * Its balance is what the tests check after a token reaches it.
     */
    protected StandInMeter meter;
    /**
     * The Bluetooth device that MeterInPlace returns for the meter; advertising goes through it.
     */
    protected BluetoothDevice device;
    protected OnlineConsumerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = SeedConsumer.server();
        meter = new StandInMeter("MTR1001", 54025000);
        device = MeterInPlace.place(meter, "00:11:22:33:44:66");
        // GPS is reported as enabled before login, so every test starts with location on.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Login comes last, after the server and the meter exist.
        dashboard = SeedConsumer.login(server, "SP1001", "9990001111");
    }

    @After
    public void tearDown() {
        // Clears the static gateway answer a test may have set, so it cannot carry into the next
        // test.
        PaymentOptions.gatewayResponse = null;
        ServerSession.stop(server);
    }

    protected Fragment shown() {
        return SeedConsumer.shown(dashboard);
    }

    protected void open(int menuItem) throws InterruptedException {
        SeedConsumer.open(dashboard, menuItem);
    }

    /** The home tab of that class, shown. */
    protected Fragment tab(Class<? extends Fragment> tab) throws InterruptedException {
        ViewPager tabs = dashboard.findViewById(R.id.home_pager);
        Fragment page = null;
        // Stops at the first page that yields the fragment, or after the last page.
        for (int i = 0; page == null && i < tabs.getAdapter().getCount(); i++) {
            // Selecting a page and settling lets the pager create that page's fragments before
            // they are searched.
            tabs.setCurrentItem(i);
            SeedConsumer.settle();
            for (Fragment f : shown().getChildFragmentManager().getFragments()) {
                // Only a fragment whose view is attached to the window counts. The result stays
                // null if no page holds one.
                page = tab.isInstance(f) && f.getView() != null && f.getView().isAttachedToWindow() ? f : page;
            }
        }
        return page;
    }

    /** The meter advertises until the condition holds. */
    protected void advertiseUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        MeterInPlace.advertiseUntil(meter, device, condition);
    }

    protected View item(int list, int position) {
        return SeedConsumer.row(shown().getView(), list, position);
    }

    /** Connect device: a scan finds the meter, Connect reads it and opens home. */
    protected void pairAndConnect() throws InterruptedException {
        open(R.id.nav_connect_device);
        shown().getView().findViewById(R.id.btn_scan).performClick();
        RecyclerView devices = shown().getView().findViewById(R.id.device_recycler_view);
        // The scan must list exactly one device, the placed meter.
        advertiseUntil(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        item(R.id.device_recycler_view, 0).findViewById(R.id.btn_connect).performClick();
        // Connecting is complete only once home has replaced the connect screen.
        advertiseUntil(() -> shown() instanceof ConsumerHomeElectricityFragment);
    }

    /** Home, the alerts tile, a fresh read of the meter, then the first row of the Alerts tab. */
    protected View firstAlert() throws InterruptedException {
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_alert_info).performClick();
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        // Advertises until the reading_success prompt appears, so the alerts listed come from this
        // fresh read.
        advertiseUntil(() -> success.equals(SeedConsumer.prompt()));
        SeedConsumer.settle();
        ViewPager tabs = dashboard.findViewById(R.id.ihd_pager);
        Fragment alerts = null;
        // Walks the pages the same way as tab, but without the attached check. If no alerts
        // fragment is found, the last line throws.
        for (int i = 0; alerts == null && i < tabs.getAdapter().getCount(); i++) {
            tabs.setCurrentItem(i);
            SeedConsumer.settle();
            for (Fragment f : shown().getChildFragmentManager().getFragments()) {
                alerts = f instanceof AlertInfoIHDFragment ? f : alerts;
            }
        }
        return SeedConsumer.row(alerts.getView(), R.id.event_recycler_view, 0);
    }

    /** The user confirms the alert shown last, then the meter is found again. */
    protected void confirmAndAdvertiseUntil(String alert) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The meter advertises until the alert shown is the given one.
        advertiseUntil(() -> alert.equals(SeedConsumer.alert()));
        assertEquals(alert, SeedConsumer.alert());
    }

    /** The IHD screen reads the meter (and its ABC code) where there is no network. */
    protected void readMeterOffline(ConnectivityManager network) throws InterruptedException {
        // The active network is kept so it can be restored once the read is done.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_electric_info).performClick();
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        advertiseUntil(() -> success.equals(SeedConsumer.prompt()));
        // The network is restored only after reading_success, so the read happened while offline.
        shadowOf(network).setActiveNetworkInfo(online);
    }

    protected static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Until the progress with that message has been shown and closed: the screen's fetch has ended. */
    protected static void untilProgressEnds(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        java.util.function.BooleanSupplier ended = () -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            // Holds only when the latest dialog is a progress dialog with exactly this message and
            // is no longer showing. String.valueOf lets a null message be compared without
            // throwing.
            return dialog instanceof ProgressDialog && text.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage())) && !dialog.isShowing();
        };
        SeedConsumer.until(ended);
        // The condition is checked again after the wait, with the message text as the failure
        // reason.
        assertTrue(text, ended.getAsBoolean());
    }

    protected void addToken(String token) throws InterruptedException {
        ((EditText) shown().getView().findViewById(R.id.input_vend)).setText(token);
        shown().getView().findViewById(R.id.btn_add_vend).performClick();
        // Settles after the click so the caller sees its outcome.
        SeedConsumer.settle();
    }
}
