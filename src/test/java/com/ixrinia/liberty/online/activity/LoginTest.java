/*
 * Exercises the consumer, secondary consumer, installer, legacy and offline login paths by
 * clicking through real screens against a server started fresh for each test. The static helpers
 * are shared with the other screen tests. await pumps the main looper while server answers arrive,
 * and nextScreen and open follow each started screen. consumerLogsIn and installerLogsIn chain the
 * login, the OTP screen and verification, reading the OTP the server recorded for the phone.
 */
package com.ixrinia.liberty.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Logins from the login screens against the stand-in server, to the screen each opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ServerSession.start();
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /** Runs the main looper, as the server's answers arrive, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds. Each round moves the looper's clock 100 ms and sleeps 50 ms of
        // real time so answers from background threads can post. It returns quietly when the
        // rounds run out, leaving callers to assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started (a permission prompt aside), waiting for it; null when none is. */
    static Intent nextScreen() throws InterruptedException {
        // A one-element array, because the lambda can only write through an effectively final
        // holder.
        Intent[] next = new Intent[1];
        await(() -> {
            // Drains started intents, skipping ones with no component, such as a permission
            // prompt. It stops at the first intent with a component, leaving later ones queued for
            // the next call.
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && next[0] == null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                next[0] = i.getComponent() != null ? i : null;
            }
            return next[0] != null;
        });
        // Null when no screen started within await's rounds, so open then fails on getComponent.
        return next[0];
    }

    /** The alert shown now (a progress message aside), or null. */
    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded by type, and a dismissed alert is
        // skipped by isShowing.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views and listeners
        // are live.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search in child order, returning the view itself when it already matches, or
     * null when nothing does.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tapText(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view found. No match throws on get(0), and performClick returns false
        // when the view has no click listener, failing with the text as message.
        assertTrue(text, views.get(0).performClick());
    }

    /** Types the service point number and phone on the consumer login screen and taps Login. */
    static LoginConsumerActivitySumo consumerLogin(String servicePointNo, String phone, boolean secondary) {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        ((RadioButton) login.findViewById(R.id.rb_service_point_no)).setChecked(true);
        ((TextView) login.findViewById(R.id.input_service_point_no)).setText(servicePointNo);
        ((SumoIntlPhoneInput) login.findViewById(R.id.input_phone)).mPhoneEdit.setText(phone);
        if (secondary) {
            // Clicked rather than set, so the screen's own click handling runs.
            login.findViewById(R.id.checkbox_secondary_consumer).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Types the OTP on the OTP screen and taps Verify. */
    static void verify(OTPActivitySumo otpScreen, String otp) {
        ((EditText) otpScreen.findViewById(R.id.text_otp)).setText(otp);
        otpScreen.findViewById(R.id.btn_verify).performClick();
    }

    /** A consumer logs in with the OTP the server sent to the phone; returns the screen that follows. */
    static Intent consumerLogsIn(StandInServer.Handle server, String servicePointNo, String phone, boolean secondary) throws Exception {
        consumerLogin(servicePointNo, phone, secondary);
        OTPActivitySumo otpScreen = open(OTPActivitySumo.class, nextScreen());
        // The server records OTPs by phone with the +91 prefix; for example, 9990001111 is looked
        // up as +919990001111.
        verify(otpScreen, server.lastOtp("+91" + phone));
        return nextScreen();
    }

    /** From the consumer login screen, the installer login with the OTP; returns the screen that follows. */
    static Intent installerLogsIn(StandInServer.Handle server) throws Exception {
        LoginConsumerActivitySumo consumerLogin = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        // The installer screen is reached through the link text on the consumer login.
        tapText(consumerLogin, "Installer login");
        LoginInstallerActivitySumo login = open(LoginInstallerActivitySumo.class, nextScreen());
        ((TextView) login.findViewById(R.id.input_user_id)).setText("installer1");
        ((TextView) login.findViewById(R.id.text_input_password_toggle)).setText("install@123");
        ((SumoIntlPhoneInput) login.findViewById(R.id.input_phone)).mPhoneEdit.setText("9990009999");
        login.findViewById(R.id.btn_login).performClick();
        OTPActivitySumo otpScreen = open(OTPActivitySumo.class, nextScreen());
        verify(otpScreen, server.lastOtp("+919990009999"));
        return nextScreen();
    }

    @Test
    public void consumerLogsInWithOtpToAnOpenDashboard() throws Exception {
        consumerLogin("SP1001", "9990001111", false);
        OTPActivitySumo otpScreen = open(OTPActivitySumo.class, nextScreen());
        String otp = server.lastOtp("+919990001111");

        // A wrong OTP that surely differs from the real one: 111111 when the real OTP is 000000,
        // otherwise 000000.
        verify(otpScreen, otp.equals("000000") ? "111111" : "000000");
        await(() -> alert() != null);
        assertNotNull(alert());
        // Dismissed so the next alert() no longer sees it.
        alert().dismiss();
        verify(otpScreen, otp);

        OnlineConsumerDashboardActivity dashboard = open(OnlineConsumerDashboardActivity.class, nextScreen());
        assertFalse(dashboard.isFinishing());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Checks that each RSA key in the keystore that TestHost.start installed has a modulus of
        // at least 2048 bits. Entries without a certificate are skipped.
        for (String alias : Collections.list(keyStore.aliases())) {   // the key pair whose public half the server encrypts to
            if (keyStore.getCertificate(alias) != null && keyStore.getCertificate(alias).getPublicKey() instanceof RSAPublicKey) {
                assertTrue(((RSAPublicKey) keyStore.getCertificate(alias).getPublicKey()).getModulus().bitLength() >= 2048);
            }
        }
    }

    @Test
    public void secondaryConsumerLogsInToTheConsumerDashboard() throws Exception {
        // Same service point as AccountsTest's primary, with another phone and the secondary box
        // ticked.
        Intent next = consumerLogsIn(server, "SP1002", "9990004444", true);

        OnlineConsumerDashboardActivity dashboard = open(OnlineConsumerDashboardActivity.class, next);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void installerLogsInFromTheLoginScreen() throws Exception {
        InstallerDashboardActivity dashboard = open(InstallerDashboardActivity.class, installerLogsIn(server));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void consumerUnknownToSumoFallsBackToTheOlderApp() throws Exception {
        // "1001" is no SUMO service point; the legacy service knows it as a connection number.
        consumerLogin("1001", "9990001111", false);
        await(() -> alert() != null);
        AlertDialog otpDialog = alert();
        // Here the OTP is looked up by the bare number, with no +91 prefix.
        find(otpDialog.getWindow().getDecorView(), EditText.class).setText(server.lastOtp("9990001111"));
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The older app's launch screen must be the next one started.
        open(AppLaunchActivity.class, nextScreen());
    }

    @Test
    public void offlineLinkOpensTheOfflineDashboardAlone() {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(R.id.link_offline).performClick();
        // Reads the activity's own list of started screens: exactly one, the offline dashboard,
        // and nothing after it.
        assertEquals(OfflineConsumerDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
