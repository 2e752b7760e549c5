package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.billdesk.sdk.PaymentOptions;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.commsLibrary.connection.BLEConnection;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import server.Vends;

/**
 * A seed consumer of the stand-in server logs in through the login and OTP screens; the consumer
 * dashboard that the app opens is returned.
 */
public final class SeedConsumer {
    private SeedConsumer() {
    }

    public static StandInServer.Handle server() throws Exception {
        TestHost.start();
        // each test is a fresh app process: no adapter, link or scan left from an earlier one
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        Common.is_Gatt_connected = false;
        BLEConnection.mGatt = null;
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        StandInServer.Handle server = ServerSession.serve();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        return server;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the app's threads run for about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The screen shown in the dashboard's container. */
    public static Fragment shown(OnlineConsumerDashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.online_container);
    }

    /** The user picks an entry of the dashboard's drawer. */
    public static void open(OnlineConsumerDashboardActivity dashboard, int menuItem) throws InterruptedException {
        NavigationView drawer = dashboard.findViewById(R.id.online_consumer_nav_view);
        drawer.getMenu().performIdentifierAction(menuItem, 0);
        settle();
        settle();
    }

    /** A row of a list, laid out. */
    public static View row(View root, int list, int position) {
        RecyclerView rows = root.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** My connections, then the first connection's name: its home with its tabs. */
    public static void openConnectionHome(OnlineConsumerDashboardActivity dashboard) throws InterruptedException {
        open(dashboard, R.id.nav_my_connections);
        Fragment connections = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            connections = f instanceof ConsumerDashboardElectricityFragment ? f : connections;
        }
        row(connections.getView(), R.id.connection_recycler_view, 0).findViewById(R.id.ll_connection).performClick();
        settle();
    }

    /** The text of the prompt (a dialog with its own message view) shown last, or null. */
    public static String prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    /** The message of the alert shown last, or null. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next screen the app starts, of the given class. */
    public static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Online recharge from the drawer: the user types the amount and taps Pay; returns the gateway screen's intent. */
    public static Intent payOnline(OnlineConsumerDashboardActivity dashboard, String amount) throws InterruptedException {
        open(dashboard, R.id.nav_online_recharge);
        ((EditText) shown(dashboard).getView().findViewById(R.id.input_amount)).setText(amount);
        shown(dashboard).getView().findViewById(R.id.btn_online_pay).performClick();
        return started(PaymentOptions.class);
    }

    /** The same, paid at the gateway (test-only), until the payment status shows the vend generated. */
    public static void paidVend(StandInServer.Handle server, OnlineConsumerDashboardActivity dashboard, String amount) throws InterruptedException {
        Intent payment = payOnline(dashboard, amount);
        String order = Vends.lastMerchantTransId(server);
        server.setPaid(order);   // test-only: the gateway reports the payment
        PaymentOptions.gatewayResponse = gatewayMessage(order, amount, "0300");
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        String generated = RuntimeEnvironment.getApplication().getString(R.string.vend_generated);
        until(() -> shown(dashboard) instanceof SumoPaymentStatusFragment
                && generated.equals(((TextView) shown(dashboard).getView().findViewById(R.id.text_system_message)).getText().toString()));
    }

    /** The gateway's response message for the order, with its auth status (0300 paid) in field 14 and the checksum last. */
    public static String gatewayMessage(String order, String amount, String authStatus) {
        return "CPW|" + order + "|" + order + "|BANK1|" + amount + ".00|BNK|NA|01|INR|NA|NA|NA|NA|01-01-2024 10:00:00|"
                + authStatus + "|NA|NA|NA|NA|NA|NA|NA|NA|NA|NA|3F2A9C";
    }

    public static OnlineConsumerDashboardActivity login(StandInServer.Handle server, String servicePointNo, String phone) throws Exception {
        return login(server, servicePointNo, phone, ApiEnums.SupplyType.Electricity);
    }

    /** The same, with the supply picked in the login screen's fuel list. */
    public static OnlineConsumerDashboardActivity login(StandInServer.Handle server, String servicePointNo, String phone, ApiEnums.SupplyType supply) throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        ((Spinner) login.findViewById(R.id.fuel_spinner)).setSelection(supply.getValue());
        login.findViewById(R.id.rb_service_point_no).performClick();
        ((EditText) login.findViewById(R.id.input_service_point_no)).setText(servicePointNo);
        ((EditText) ((ViewGroup) login.findViewById(R.id.input_phone)).getChildAt(1)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        OTPActivitySumo otp = Robolectric.buildActivity(OTPActivitySumo.class, started(OTPActivitySumo.class)).setup().get();
        ((EditText) otp.findViewById(R.id.text_otp)).setText(server.lastOtp("+91" + phone));
        otp.findViewById(R.id.btn_verify).performClick();
        return Robolectric.buildActivity(OnlineConsumerDashboardActivity.class,
                started(OnlineConsumerDashboardActivity.class)).setup().get();
    }
}
