/*
 * Walks the consumer portal build from its startup screen, through language choice and
 * permissions, to the consumer login. It then follows OTP sign-in to the portal dashboard and
 * exercises the login screen's drawer and language items. nextScreen and signIn come from
 * PortalSession. The OTP test reads the server's last code for the phone to type it. Robolectric
 * only records the screens an activity starts, so each next screen is built by hand from the
 * intent its predecessor started.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixrinia.liberty.online.telrarex.PortalSession.nextScreen;
import static com.ixrinia.liberty.online.telrarex.PortalSession.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.ChooseLanguageActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.StartUpActivitySumo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.aabhasjindal.otptextview.OtpTextView;
import server.StandInServer;

/** The consumer-portal build (application id com.zalberel.nbpdcl) from its launcher to the LT/CT login and in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPortalTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = PortalSession.start();
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    @Test
    public void launcherLeadsToThePortalLogin() throws Exception {
        // The tests must run against the portal build's application id.
        assertEquals("com.zalberel.nbpdcl", RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(StartUpActivitySumo.class).setup();
        // A first start, with no language chosen yet, goes to the language screen.
        Intent next = nextScreen();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ChooseLanguageActivity.class, next).setup();
        next = nextScreen();
        // Permissions are granted before the second start of the startup screen, which then leads
        // to the consumer login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // The startup screen is started again from the intent the language screen sent.
        Robolectric.buildActivity(StartUpActivitySumo.class, next).setup();
        next = nextScreen();
        assertNotNull(next);
        assertEquals(LoginConsumerActivitySumo.class.getName(), next.getComponent().getClassName());
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class, next).setup().get();
        assertEquals("Consumer number", ((RadioButton) login.findViewById(R.id.rb_service_point_no)).getText().toString());
        assertEquals("Login", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void otpLoginRefusesAWrongCodeThenOpensHome() throws Exception {
        // signIn returns the intent the login started, and that intent must be for the OTP screen.
        Intent next = signIn("K1001", "9990001111");
        assertEquals(OTPActivitySumo.class.getName(), next.getComponent().getClassName());
        OTPActivitySumo otpScreen = Robolectric.buildActivity(OTPActivitySumo.class, next).setup().get();
        OtpTextView otp = otpScreen.findViewById(R.id.otp_view);
        Button verify = otpScreen.findViewById(R.id.btn_verify);
        // The server's last code for this phone; it must be six digits.
        String code = server.lastOtp("9990001111");
        assertEquals(6, code.length());

        // Five digits are not a full code, so Verify stays disabled.
        otp.setOTP(code.substring(0, 5));
        assertFalse(verify.isEnabled());
        // A wrong code that surely differs from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        otp.setOTP(code.equals("000000") ? "111111" : "000000");
        verify.performClick();
        // A refused code starts no screen.
        assertNull(nextScreen());

        // The right code opens the portal dashboard.
        otp.setOTP(code);
        verify.performClick();
        next = nextScreen();
        assertEquals(TelrarexDashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Picks an item of the LT/CT login's drawer. */
    private static LoginConsumerActivitySumo drawer(int item) {
        // Builds a fresh login screen and hands the menu item straight to selectDrawerItem. Idling
        // the main looper lets the chosen page be shown before the caller reads it.
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        NavigationView nav = login.findViewById(R.id.nav_view);
        login.selectDrawerItem(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void faqFromTheLoginDrawer() throws Exception {
        LoginConsumerActivitySumo login = drawer(R.id.nav_faq);
        // The FAQ list is filled asynchronously, so the test waits for both the list and its
        // adapter.
        PortalSession.waitFor(() -> login.findViewById(R.id.list_recycler_view) != null
                && ((RecyclerView) login.findViewById(R.id.list_recycler_view)).getAdapter() != null);
        RecyclerView faqs = login.findViewById(R.id.list_recycler_view);
        // The seed holds two FAQs, and the first row carries the recharge question.
        assertEquals(2, faqs.getAdapter().getItemCount());
        assertTrue(PortalSession.texts(PortalSession.row(faqs, 0)).contains("How do I recharge my meter?"));
    }

    @Test
    public void paymentLocationsFromTheLoginDrawer() throws Exception {
        LoginConsumerActivitySumo login = drawer(R.id.nav_payment_locations);
        // The payment-locations page is shown inside the login screen's fragment_view.
        assertTrue(PortalSession.texts(login.findViewById(R.id.fragment_view)).contains("Payment locations"));
    }

    @Test
    public void languageFromTheLoginScreen() throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        // The language button opens a chooser, and idling the looper lets it show.
        login.findViewById(R.id.select_lang_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup languages = login.findViewById(R.id.radioGroupLanguage);
        // English is the first choice offered, and it is picked.
        assertEquals("English", ((RadioButton) languages.getChildAt(0)).getText().toString());
        ((RadioButton) languages.getChildAt(0)).setChecked(true);
        login.findViewById(R.id.btnProceed).performClick();
        // Proceed records that a language was chosen, in the preferences file named after the
        // package.
        assertTrue(login.getSharedPreferences(login.getPackageName(), 0).getBoolean("is_language_selected", false));
        // The app starts again in the chosen language.
        assertEquals(StartUpActivitySumo.class.getName(), nextScreen().getComponent().getClassName());
    }
}
