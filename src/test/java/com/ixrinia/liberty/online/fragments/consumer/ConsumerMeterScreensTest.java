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
import com.ixrinia.liberty.online.R;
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

import java.time.Duration;

import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;
import server.Vends;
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
        PaymentOptions.gatewayResponse = null;
        server.stop();
        System.clearProperty("sumo.server");
    }

    private Fragment shown() {
        return SeedConsumer.shown(dashboard);
    }

    private void open(int menuItem) throws InterruptedException {
        SeedConsumer.open(dashboard, menuItem);
    }

    /** The meter advertises until the condition holds. */
    private void advertiseUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            MeterInPlace.advertise(meter, device);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private View item(int list, int position) {
        return SeedConsumer.row(shown().getView(), list, position);
    }

    /** Connect device: a scan finds the meter, Connect reads it and opens home. */
    private void pairAndConnect() throws InterruptedException {
        open(R.id.nav_connect_device);
        shown().getView().findViewById(R.id.btn_scan).performClick();
        RecyclerView devices = shown().getView().findViewById(R.id.device_recycler_view);
        advertiseUntil(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        item(R.id.device_recycler_view, 0).findViewById(R.id.btn_connect).performClick();
        advertiseUntil(() -> shown() instanceof ConsumerHomeElectricityFragment);
    }

    @Test
    public void pairAndConnectReadsTheMeterIntoHome() throws Exception {
        pairAndConnect();
        assertTrue(String.valueOf(shown()), shown() instanceof ConsumerHomeElectricityFragment);
        SeedConsumer.settle();
        assertEquals("540.25", ((TextView) dashboard.findViewById(R.id.tvBalance)).getText().toString());
    }

    @Test
    public void backgroundMeterAlertsTurnOnAndOff() throws Exception {
        pairAndConnect();
        open(R.id.nav_my_connections);
        Fragment connections = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            connections = f instanceof ConsumerDashboardElectricityFragment ? f : connections;
        }
        Switch alerts = SeedConsumer.row(connections.getView(), R.id.connection_recycler_view, 0).findViewById(R.id.switch_alert);
        alerts.setChecked(true);
        SeedConsumer.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeedConsumer.settle();
        Intent listening = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeterAlertService.class.getName(), listening.getComponent().getClassName());
        assertTrue(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().runAlertService);

        alerts.setChecked(false);
        SeedConsumer.settle();
        assertFalse(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().runAlertService);
    }

    /** Home, the alerts tile, a fresh read of the meter, then the first row of the Alerts tab. */
    private View firstAlert() throws InterruptedException {
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_alert_info).performClick();
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        advertiseUntil(() -> success.equals(SeedConsumer.prompt()));
        SeedConsumer.settle();
        ViewPager tabs = dashboard.findViewById(R.id.ihd_pager);
        Fragment alerts = null;
        for (int i = 0; alerts == null && i < tabs.getAdapter().getCount(); i++) {
            tabs.setCurrentItem(i);
            SeedConsumer.settle();
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                alerts = f instanceof AlertInfoIHDFragment ? f : alerts;
            }
        }
        return SeedConsumer.row(alerts.getView(), R.id.event_recycler_view, 0);
    }

    /** The user confirms the alert shown last, then the meter is found again. */
    private void confirmAndAdvertiseUntil(String alert) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advertiseUntil(() -> alert.equals(SeedConsumer.alert()));
        assertEquals(alert, SeedConsumer.alert());
    }

    @Test
    public void alertIsAcknowledgedOnTheMeter() throws Exception {
        meter.raise(15);   // cover open
        View alert = firstAlert();
        assertEquals(Enums.Event.Cover_Open.toString(), ((TextView) alert.findViewById(R.id.text_event_name)).getText().toString());
        alert.findViewById(R.id.link_event_action).performClick();
        confirmAndAdvertiseUntil(DataEnums.AcknowledgeEventStatus.Success.toString());
    }

    @Test
    public void armedSupplyIsReconnected() throws Exception {
        // the utility's disconnect and reconnect tokens, typed on the meter's keypad, arm its switch
        meter.redeem(VendingKey.token("MTR1001", 1, VendingKey.SUPPLY, 0));
        meter.redeem(VendingKey.token("MTR1001", 2, VendingKey.SUPPLY, 0));
        View alert = firstAlert();
        assertEquals(Enums.Event.ARM.toString(), ((TextView) alert.findViewById(R.id.text_event_name)).getText().toString());
        alert.findViewById(R.id.link_event_action).performClick();
        confirmAndAdvertiseUntil(DataEnums.ConnectSupplyStatus.Success.toString());
    }

    /** The IHD screen reads the meter (and its ABC code) where there is no network. */
    private void readMeterOffline(ConnectivityManager network) throws InterruptedException {
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_electric_info).performClick();
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        advertiseUntil(() -> success.equals(SeedConsumer.prompt()));
        shadowOf(network).setActiveNetworkInfo(online);
    }

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void abcReadOfflineIsUploadedFromItsScreen() throws Exception {
        readMeterOffline(network());
        open(R.id.nav_abc);
        item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).performClick();
        String synced = RuntimeEnvironment.getApplication().getString(R.string.reading_sync_ok);
        SeedConsumer.until(() -> synced.equals(SeedConsumer.alert()));
        assertEquals(synced, SeedConsumer.alert());
    }

    @Test
    public void backgroundCycleUploadsTheAbcReadOffline() throws Exception {
        readMeterOffline(network());
        open(R.id.nav_abc);
        assertEquals(View.VISIBLE, item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).getVisibility());
        // the network is back: the connectivity receiver starts the sync service
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SeedConsumer.settle();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InternetService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(InternetService.class, sync).create().startCommand(0, 1);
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

    @Test
    public void paidVendIsSentToTheMeter() throws Exception {
        open(R.id.nav_online_recharge);
        ((EditText) shown().getView().findViewById(R.id.input_amount)).setText("100");
        shown().getView().findViewById(R.id.btn_online_pay).performClick();
        Intent payment = SeedConsumer.started(PaymentOptions.class);
        String order = Vends.lastMerchantTransId(server);
        server.setPaid(order);   // test-only: the gateway reports the payment
        PaymentOptions.gatewayResponse = "CPW|" + order + "|" + order + "|BANK1|100.00";
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        String generated = RuntimeEnvironment.getApplication().getString(R.string.vend_generated);
        SeedConsumer.until(() -> shown() instanceof SumoPaymentStatusFragment
                && generated.equals(((TextView) shown().getView().findViewById(R.id.text_system_message)).getText().toString()));
        shown().getView().findViewById(R.id.btn_send_vend).performClick();
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());   // Rs 100 more
    }

    private void addToken(String token) throws InterruptedException {
        ((EditText) shown().getView().findViewById(R.id.input_vend)).setText(token);
        shown().getView().findViewById(R.id.btn_add_vend).performClick();
        SeedConsumer.settle();
    }

    @Test
    public void typedTokenReachesTheMeterOnce() throws Exception {
        open(R.id.nav_offline_recharge);
        String token = VendingKey.token("MTR1001", 7, VendingKey.CREDIT, 10000);   // Rs 100
        addToken(token);
        item(R.id.vend_recycler_view, 0).findViewById(R.id.btn_token_send).performClick();
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());
        // after the token the app reads the balance and billing code anew
        advertiseUntil(() -> "".equals(SeedConsumer.alert()));

        addToken(token);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.duplicateEntry), SeedConsumer.alert());
        assertEquals(64025000, meter.getBalance());
    }

    @Test
    public void shortTokenIsNotTaken() throws Exception {
        open(R.id.nav_offline_recharge);
        addToken("12345");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pasteTokenMsg), SeedConsumer.alert());
    }
}
