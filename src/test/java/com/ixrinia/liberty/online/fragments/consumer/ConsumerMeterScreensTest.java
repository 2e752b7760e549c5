package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import meter.MeterInPlace;
import meter.StandInMeter;
import server.StandInServer;

/** The consumer's meter screens, from the dashboard of seed consumer SP1001 and its BLE meter. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerMeterScreensTest {
    private StandInServer.Handle server;
    private StandInMeter meter;
    private BluetoothDevice device;
    private OnlineConsumerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = SeedConsumer.server();
        meter = new StandInMeter("MTR1001", 54025000);
        device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        dashboard = SeedConsumer.login(server, "SP1001", "9990001111");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sumo.server");
    }

    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
    }

    private void open(int menuItem) throws InterruptedException {
        NavigationView drawer = dashboard.findViewById(R.id.online_consumer_nav_view);
        drawer.getMenu().performIdentifierAction(menuItem, 0);
        SeedConsumer.settle();
    }

    /** The meter advertises until the condition holds. */
    private void advertiseUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            MeterInPlace.advertise(meter, device);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void pairAndConnectReadsTheMeterIntoHome() throws Exception {
        open(R.id.nav_connect_device);
        shown().getView().findViewById(R.id.btn_scan).performClick();
        RecyclerView devices = shown().getView().findViewById(R.id.device_recycler_view);
        advertiseUntil(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 1000);
        devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_connect).performClick();
        advertiseUntil(() -> shown() instanceof ConsumerHomeElectricityFragment);
        assertTrue(String.valueOf(shown()), shown() instanceof ConsumerHomeElectricityFragment);
        SeedConsumer.settle();
        assertEquals("540.25", ((TextView) dashboard.findViewById(R.id.tvBalance)).getText().toString());
    }
}
