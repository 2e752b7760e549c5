package com.gartenix.liberty.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Shared.Common;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import meter.ClassicMeter;
import meter.StandInMeter;
import server.StandInServer;
import server.Store;

/**
 * The older app as its user meets it: the stand-in server, a phone with automatic time, the
 * SUMO login's legacy registration of the seed's older-app consumer, and the app's launcher.
 */
final class OlderApp {

    static final String CONNECTION_NO = "LG2001";
    static final String PHONE = "9990004444";
    static final String METER = "GTX2001";

    final StandInServer.Handle server;

    OlderApp() throws Exception {
        this(seed -> { });
    }

    /** With the seed changed as given (the server's own data, as the utility set it up). */
    OlderApp(Consumer<JsonObject> change) throws Exception {
        TestHost.start();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(Store.SEED_PROPERTY, file.toString());
        server = StandInServer.start(0);
        System.clearProperty(Store.SEED_PROPERTY);
        Files.delete(file);
        System.setProperty("sumo.server", server.getUrl());
        automaticTime(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    void stop() {
        server.stop();
        System.clearProperty("sumo.server");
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
    static BluetoothDevice placeMeter(StandInMeter meter) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("Meter " + meter.getSerialNumber());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        Thread answering = new Thread(() -> {
            BluetoothSocket served = null;
            while (true) {
                BluetoothSocket socket = Common.bluetoothSocket;
                if (socket != null && socket != served) {
                    served = socket;
                    ShadowBluetoothSocket link = shadowOf(socket);
                    new ClassicMeter(meter).start(link.getOutputStreamSink(), link.getInputStreamFeeder());
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answering.setDaemon(true);
        answering.start();
        return device;
    }

    /** The meter's radio is heard by the discovery the app runs, which then ends. */
    static void discovered(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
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
