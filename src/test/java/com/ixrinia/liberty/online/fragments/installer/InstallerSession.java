package com.ixrinia.liberty.online.fragments.installer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.LoginInstallerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.commsLibrary.connection.BLEConnection;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StandInServer;

/**
 * The seed installer logged in through the installer login and OTP screens against the in-process
 * stand-in server, and the waits the screens' asynchronous answers need.
 */
final class InstallerSession {
    static final String PHONE = "9990009999";

    final StandInServer.Handle server;
    private final ExecutorService meterTasks = Executors.newSingleThreadExecutor();

    InstallerSession() throws Exception {
        this(seed -> { });
    }

    /** The same, with the server's seed changed as given. */
    InstallerSession(Consumer<JsonObject> change) throws Exception {
        TestHost.start();
        forgetBluetooth();
        // The meter sessions' tasks of this test run on its own thread, so that one still waiting
        // on this test's meter holds up no other test's tasks.
        ShadowPausedAsyncTask.overrideExecutor(meterTasks);
        server = ServerSession.serve(change);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    void stop() {
        // The app's last meter session ends in this test: one left running would end (and close
        // the program's one GATT link) in the next test, in the middle of its meter session.
        meterTasks.shutdown();
        waitUntil(meterTasks::isTerminated);
        idle();
        forgetBluetooth();
        ServerSession.stop(server);
    }

    /**
     * The program keeps the phone's Bluetooth adapter, GATT link and RFCOMM socket in static
     * fields; each test runs on a new phone, so they are dropped before and after it.
     */
    private static void forgetBluetooth() {
        BluetoothCommunicationHelper.bluetoothAdapter = null;
        BLEConnection.mGatt = null;
        try {
            for (String name : new String[]{"bluetoothAdapter", "bluetoothSocket"}) {
                Field field = InstallerBluetoothCommunicationHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as the seed installer and opens the dashboard the OTP screen starts. */
    InstallerDashboardActivity login() {
        return login("installer1", "install@123");
    }

    InstallerDashboardActivity login(String userId, String password) {
        LoginInstallerActivitySumo login = Robolectric.buildActivity(LoginInstallerActivitySumo.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.text_input_password_toggle)).setText(password);
        ViewGroup phone = login.findViewById(R.id.input_phone);
        ((EditText) phone.getChildAt(1)).setText(PHONE);
        login.findViewById(R.id.btn_login).performClick();
        return verifyOtp();
    }

    /** Types the OTP the server sent on the OTP screen that follows, and opens the dashboard. */
    InstallerDashboardActivity verifyOtp() {
        OTPActivitySumo otp = Robolectric.buildActivity(OTPActivitySumo.class, nextScreen(OTPActivitySumo.class)).setup().get();
        ((EditText) otp.findViewById(R.id.text_otp)).setText(server.lastOtp("+91" + PHONE));
        otp.findViewById(R.id.btn_verify).performClick();
        Intent next = nextScreen(InstallerDashboardActivity.class);
        InstallerDashboardActivity dashboard = Robolectric.buildActivity(InstallerDashboardActivity.class, next).setup().get();
        idle();
        return dashboard;
    }

    /** Waits for the next started screen of the given class, and returns its intent. */
    static Intent nextScreen(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (at most a minute). */
    static void waitFor(BooleanSupplier condition) {
        assertTrue(waitUntil(condition));
    }

    static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** The fragment shown in the dashboard's container, once it is of the given class. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.installer_container)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.installer_container));
    }

    /** The page of that class among the shown screen's tabs, once it has its view. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        Object[] page = new Object[1];
        waitFor(() -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.installer_container);
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed() && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return type.cast(page[0]);
    }

    /** Row n of a list, once the list has laid it out. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int n) {
        waitFor(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(n) != null;
        });
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Waits for a dialog whose message holds the text, and returns it. */
    static AlertDialog dialogWith(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message(d).contains(text)) {
                found[0] = d;
            }
            return found[0] != null;
        });
        assertNotNull(message(ShadowAlertDialog.getLatestAlertDialog()), found[0]);
        return found[0];
    }

    /** A dialog's message, or the text of the program's prompt layouts. */
    static String message(AlertDialog dialog) {
        if (dialog == null) {
            return "no dialog";
        }
        android.widget.TextView prompt = dialog.findViewById(R.id.tv_message);
        return prompt != null ? prompt.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }
}
