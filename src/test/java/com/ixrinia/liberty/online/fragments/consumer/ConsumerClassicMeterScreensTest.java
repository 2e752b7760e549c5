package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import meter.MeterInPlace;
import meter.StandInMeter;
import server.Readings;
import server.StandInServer;

/** The ABC screen and a paid vend sent to the meter of seed consumer SP1004, whose meter speaks classic Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerClassicMeterScreensTest {
    private StandInServer.Handle server;

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /**
     * Logs SP1004 in and connects its meter from Connect device, which reads this month's ABC code;
     * main codes the utility already took may be stored first.
     */
    private OnlineConsumerDashboardActivity connected(StandInMeter meter, String... uploadedMainCodes) throws Exception {
        server = SeedConsumer.server();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(device).setName("MTR1004");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OnlineConsumerDashboardActivity dashboard = SeedConsumer.login(server, "SP1004", "9990006666");
        for (String code : uploadedMainCodes) {
            DBHelper.InsertUpdateMeterReadInformation(new MeterReadingTable(DBHelper.GetActiveAppRegistrationID(), "MTR1004", code, Utils.abc_getDBDateString(),
                    Enums.SyncStatus.Sync.toString(), Enums.SyncStatus.Sync.toString(), Enums.MeterReadingType.Main.toString(), null, null, null));
        }
        MeterInPlace.serveSockets(meter, () -> BluetoothCommunicationHelper.bluetoothSocket);

        // Connect device: discovery finds the paired meter; connecting reads this month's ABC code.
        SeedConsumer.open(dashboard, R.id.nav_connect_device);
        SeedConsumer.shown(dashboard).getView().findViewById(R.id.btn_scan).performClick();
        SeedConsumer.settle();
        dashboard.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        SeedConsumer.settle();
        SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.device_recycler_view, 0).findViewById(R.id.btn_connect).performClick();
        SeedConsumer.until(() -> !DBHelper.GetMeterReadingsByReadingType(DBHelper.GetActiveAppRegistrationID(), Enums.MeterReadingType.Main).isEmpty());
        SeedConsumer.settle();
        return dashboard;
    }

    @Test
    public void connectReadsTheAbcCodeOverClassicBluetoothAndUploadsIt() throws Exception {
        OnlineConsumerDashboardActivity dashboard = connected(new StandInMeter("MTR1004", 21_000_000));
        SeedConsumer.open(dashboard, R.id.nav_abc);

        // The ABC screen lists the meter's main code (month, balance, credit added) and its
        // secondary code (month, tokens accepted, no units), both read and already uploaded.
        String month = new SimpleDateFormat("yyMM", Locale.ROOT).format(new Date());
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.meter_reading_recycler_view, i);
            codes.add(((TextView) row.findViewById(R.id.text_abc_token)).getText().toString().replace(" ", ""));
            assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_sync).getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList(month + "0002100000000000", month + "0000000000000000")), codes);
    }

    @Test
    public void mainCodeReadAgainBesideAnOlderOneIsNotUploadedAgain() throws Exception {
        // this month's main code went up already, beside an older one; this month's secondary code
        // is not stored yet, so connecting reads it, then the main code again, then the balance
        String code = new SimpleDateFormat("yyMM", Locale.ROOT).format(new Date()) + "0002100000000000";
        OnlineConsumerDashboardActivity dashboard = connected(new StandInMeter("MTR1004", 21_000_000), "25010002000000000000", code);
        SeedConsumer.until(() -> ShadowToast.showedToast(dashboard.getString(R.string.balanceToast) + " Rs 210.0"));
        assertTrue(ShadowToast.showedToast(dashboard.getString(R.string.balanceToast) + " Rs 210.0"));
        SeedConsumer.until(() -> AppController.GetUnSyncedMeterReadings(DBHelper.GetActiveAppRegistrationID()).isEmpty());
        assertFalse(Readings.abcCodes(server).toString().contains(code));   // the secondary code went up alone
    }

    @Test
    public void paidVendSentOverClassicBluetoothShowsTheMetersNewBalance() throws Exception {
        OnlineConsumerDashboardActivity dashboard = connected(new StandInMeter("MTR1004", 21_000_000));   // Rs 210.00
        SeedConsumer.paidVend(server, dashboard, "50");
        SeedConsumer.shown(dashboard).getView().findViewById(R.id.btn_send_vend).performClick();
        // The app sends the token to the connected meter, then reads and shows its balance: Rs 50 more.
        TextView message = SeedConsumer.shown(dashboard).getView().findViewById(R.id.text_system_message);
        SeedConsumer.until(() -> dashboard.getString(R.string.tokenAcceptMsg).equals(message.getText().toString()));
        assertEquals(dashboard.getString(R.string.finalTokenAcceptMsg) + " Rs 50.0 successfully." + dashboard.getString(R.string.balanceToast) + " Rs 260.00",
                ShadowToast.getTextOfLatestToast());
        // The send ends by closing the meter link; the user had Bluetooth on, so it stays on.
        SeedConsumer.until(() -> !BluetoothCommunicationHelper.bluetoothSocket.isConnected());
        SeedConsumer.settle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
