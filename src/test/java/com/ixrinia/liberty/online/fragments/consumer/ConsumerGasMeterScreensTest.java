/*
 * Drives the gas dashboard of seed consumer SP1005 from connecting its meter to uploading a
 * reading. A simulated gas meter is placed at a Bluetooth address. The card's connect link, a scan
 * and Connect attach the meter, and the card's Get balance then stores a reading that is not yet
 * synced. A background cycle run after the network returns must send that reading once and mark it
 * synced. MeterInPlace.advertiseUntil keeps the meter advertising while each wait runs, so every
 * scan and read can reach it.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrinia.liberty.online.BackgroundCycle;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import meter.GasMeter;
import meter.MeterInPlace;
import server.Readings;
import server.StandInServer;

/** The gas dashboard of seed consumer SP1005, whose meter speaks SMAP over MLP on BLE. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerGasMeterScreensTest {
    /**
     * Set in the test itself, not in a setup method, and stopped in tearDown.
     */
    private StandInServer.Handle server;
    private GasMeter meter;
    private BluetoothDevice device;

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    @Test
    public void backgroundCycleUploadsTheGasReadingOfTheDashboard() throws Exception {
        server = SeedConsumer.server();
        // The last assertions show how these numbers arrive at the server: 1234567 as a volume of
        // 1234.567, and 9550 as an account balance of 95.5.
        meter = new GasMeter("MTR1005", 1234567, 9550);
        device = MeterInPlace.place(meter, "00:11:22:33:44:77");
        // The GPS provider is reported as enabled before login and before any scan starts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OnlineConsumerDashboardActivity dashboard = SeedConsumer.login(server, "SP1005", "9990005555", ApiEnums.SupplyType.Gas);

        // The gas card's connect link: a scan finds the meter and Connect makes it the card's meter.
        SeedConsumer.open(dashboard, R.id.nav_my_connections);
        // card() is fetched again after each open, because opening a screen replaces the fragment
        // and its views.
        card(dashboard).findViewById(R.id.tv_connect_gas).performClick();
        SeedConsumer.settle();
        SeedConsumer.shown(dashboard).getView().findViewById(R.id.btn_scan).performClick();
        RecyclerView devices = SeedConsumer.shown(dashboard).getView().findViewById(R.id.device_recycler_view);
        // Advertising continues until the scan list holds exactly one device, the placed meter.
        MeterInPlace.advertiseUntil(meter, device, () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.device_recycler_view, 0).findViewById(R.id.btn_connect).performClick();
        // The connect screen reads the meter, but takes the reading for an electricity meter's.
        String tryAgain = RuntimeEnvironment.getApplication().getString(R.string.error_try_again);
        // The wait ends on the try-again alert, not on a success, and the meter keeps advertising
        // until that alert appears.
        MeterInPlace.advertiseUntil(meter, device, () -> tryAgain.equals(SeedConsumer.alert()));

        // Get balance on the card reads the meter's favourite session and keeps it to upload.
        SeedConsumer.open(dashboard, R.id.nav_my_connections);
        card(dashboard).findViewById(R.id.ivGetBalanceGas).performClick();
        SeedConsumer.settle();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        MeterInPlace.advertiseUntil(meter, device, () -> success.equals(SeedConsumer.prompt()));
        long registration = AppController.GetActiveAppRegistrationID();
        // Reads the single latest gas reading of the active registration; its snapshot flag stays
        // false until a background cycle has sent it.
        List<GasMeterReadingTable> readings = AppController.GetLastNReadings(registration, 1);
        assertEquals("MTR1005", readings.get(0).getMeterSerialNo());
        assertFalse(readings.get(0).getIsCurrentSnapshotSynced());

        // The network comes back: one background cycle sends the reading and marks it synced.
        BackgroundCycle.afterNetworkReturns(dashboard);
        // The upload runs asynchronously, so the test polls until the stored flag turns true.
        SeedConsumer.until(() -> AppController.GetLastNReadings(registration, 1).get(0).getIsCurrentSnapshotSynced());
        assertTrue(AppController.GetLastNReadings(registration, 1).get(0).getIsCurrentSnapshotSynced());
        List<JsonObject> received = Readings.favouriteSessions(server);
        // Exactly one favourite session must arrive, so the cycle sends the stored reading once.
        assertEquals(1, received.size());
        JsonObject session = received.get(0).getAsJsonObject("FavouriteSession");
        assertEquals("SP1005", received.get(0).get("ServicePointNo").getAsString());
        assertEquals("MTR1005", session.get("MeterNo").getAsString());
        // Doubles are compared with a small tolerance, since the scaled values need not be exact.
        assertEquals(1234.567, session.get("Volume").getAsDouble(), 1e-9);
        assertEquals(95.5, session.get("AccountBalance").getAsDouble(), 1e-9);
    }

    /**
     * Returns the first row of the connection list on the current fragment, which is the
     * consumer's only card in these tests.
     */
    private static View card(OnlineConsumerDashboardActivity dashboard) {
        return SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.connection_recycler_view, 0);
    }
}
