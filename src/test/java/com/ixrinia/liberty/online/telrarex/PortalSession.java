package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.aabhasjindal.otptextview.OtpTextView;
import server.StandInServer;

/** What the portal tests share: waiting for the server's answers and signing in through the LT/CT login. */
final class PortalSession {

    private PortalSession() {
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 100);
    }

    /** The same, for at most the given number of rounds of 150 ms. */
    static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started with a component, waiting for the server's answers; clears the record. */
    static Intent nextScreen() throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); s != null;
                    s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (s.getComponent() != null) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The message of the last alert the program showed. */
    static String lastAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
    }

    /** Signs in on the LT/CT login with a consumer number and mobile, returns the OTP screen's intent. */
    static Intent signIn(String kNumber, String mobile) throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        ((EditText) login.findViewById(R.id.input_service_point_no)).setText(kNumber);
        ((SumoIntlPhoneInput) login.findViewById(R.id.input_phone)).mPhoneEdit.setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        return nextScreen();
    }

    /** Taps a tile of the More tab and opens the screen it starts. */
    static FragmentContainerActivity more(TelrarexDashboardActivity home, String title) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.menu_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) tile.findViewById(R.id.menu_title)).getText().toString())) {
                tile.findViewById(R.id.menu_button).performClick();
                return open(nextScreen());
            }
        }
        throw new AssertionError("No tile " + title);
    }

    /** Opens a screen the program started and lets it load what it asks the server for. */
    static FragmentContainerActivity open(Intent intent) throws Exception {
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        waitFor(() -> false, 10);
        return screen;
    }

    /** Signs in with the OTP the server sent and opens the home screen it leads to. */
    static TelrarexDashboardActivity home(StandInServer.Handle server, String kNumber, String mobile) throws Exception {
        OTPActivitySumo otpScreen = Robolectric.buildActivity(OTPActivitySumo.class, signIn(kNumber, mobile)).setup().get();
        ((OtpTextView) otpScreen.findViewById(R.id.otp_view)).setOTP(server.lastOtp(mobile));
        otpScreen.findViewById(R.id.btn_verify).performClick();
        Intent next = nextScreen();
        assertEquals(TelrarexDashboardActivity.class.getName(), next.getComponent().getClassName());
        TelrarexDashboardActivity home = Robolectric.buildActivity(TelrarexDashboardActivity.class, next).setup().get();
        TextView meter = home.findViewById(R.id.meter_number_home);
        waitFor(() -> meter.getText().length() > 0);
        return home;
    }
}
