package com.gartenix.liberty.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Shared.Common;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import meter.MeterInPlace;
import meter.StandInMeter;
import server.StandInServer;

/**
 * The older app as its user meets it: the stand-in server, a phone with automatic time, the
 * SUMO login's legacy registration of the seed's older-app consumer, and the app's launcher.
 */
final class OlderApp {

    static final String CONNECTION_NO = "LG2001";
    static final String PHONE = "9990004444";
    static final String METER = "GTX2001";

    final StandInServer.Handle server;
    private Thread answering;

    OlderApp() throws Exception {
        this(seed -> { });
    }

    /** With the seed changed as given (the server's own data, as the utility set it up). */
    OlderApp(Consumer<JsonObject> change) throws Exception {
        TestHost.start();
        server = ServerSession.serve(change);
        automaticTime(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    void stop() throws InterruptedException {
        if (answering != null) {
            // the app lets the meter go a moment after its last job
            pump(() -> Common.bluetoothSocket == null || !Common.bluetoothSocket.isConnected());
            answering.interrupt();
        }
        ServerSession.stop(server);
    }

    static void automaticTime(boolean on) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, on ? 1 : 0);
    }

    /** Runs the main looper and the app's threads until done holds (or about 30 s pass). */
    static boolean pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next screen the app started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start the named screen and returns its intent. */
    static Intent await(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        pump(() -> {
            for (Intent i = started(); i != null; i = started()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The SUMO login's legacy path: connection and phone, the OTP the server texted, Verify. */
    void register() throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(com.ixrinia.liberty.online.R.id.rb_service_point_no).performClick();
        ((EditText) login.findViewById(com.ixrinia.liberty.online.R.id.input_service_point_no)).setText(CONNECTION_NO);
        ((SumoIntlPhoneInput) login.findViewById(com.ixrinia.liberty.online.R.id.input_phone)).mPhoneEdit.setText(PHONE);
        login.findViewById(com.ixrinia.liberty.online.R.id.btn_login).performClick();
        pump(() -> server.lastOtp(PHONE) != null && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog otp = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(otp.getWindow().getDecorView()).setText(server.lastOtp(PHONE));
        otp.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(AppLaunchActivity.class);
    }

    /** The user registers and opens the older app: its main screen. */
    MainActivity registeredMain() throws Exception {
        register();
        return launch();
    }

    /** Starts the older app as the login screen does, through its launch gate to the main screen. */
    static MainActivity launch() throws Exception {
        Robolectric.buildActivity(AppLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppLaunchActivity.class)).setup();
        Intent main = await(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * The stand-in classic meter within reach: the phone's adapter is on, the meter is bonded
     * and answers on each RFCOMM socket the app opens to it. Returns the meter's device.
     */
    BluetoothDevice placeMeter(StandInMeter meter) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("Meter " + meter.getSerialNumber());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        Common.bluetoothSocket = null;
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        answering = MeterInPlace.serveSockets(meter, () -> Common.bluetoothSocket);
        return device;
    }

    /** The meter's radio is heard by the discovery the app runs, which then ends. */
    static void discovered(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user opens Connect device, the scan finds the meter, the user taps its Connect button;
     * returns once the app has read the meter, shown the home page and let the meter go.
     */
    static void connect(MainActivity main, BluetoothDevice device) throws Exception {
        open(main, R.string.title_connect_device);
        discovered(device);
        ListView found = main.findViewById(R.id.available_listView);
        pump(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_pair).performClick();
        pump(() -> HomescreenFragment.getInstance() != null && HomescreenFragment.getInstance().isResumed()
                && !((TextView) main.findViewById(R.id.accountBalance)).getText().toString().isEmpty()
                && !Common.bluetoothSocket.isConnected());
    }

    /** The user picks a page in the drawer. */
    static void open(MainActivity main, int title) throws InterruptedException {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            if (drawer.getMenu().getItem(i).getTitle().toString().equals(main.getString(title))) {
                drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(i).getItemId(), 0);
            }
        }
        pump(() -> true);
    }
}
