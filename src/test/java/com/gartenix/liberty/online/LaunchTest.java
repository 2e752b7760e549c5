/*
 * Drives the older app's launch path under Robolectric: each test builds an OlderApp, which sets
 * up the server session, automatic time and permissions, optionally changing the seed first, then
 * starts AppLaunchActivity and waits for the dialog or screen it leads to. OlderApp.pump and await
 * run the main looper until a condition holds or about 30 s pass, so a negative await costs that
 * whole wait. tearDown always stops the session.
 */
package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.view.Menu;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.DateTimeChangeActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Activity.NoInternetUserRegistrationActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older app's start: registration from the SUMO login, the launch gates, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Every test must assign this, directly or through gate, because tearDown calls stop on it
     * unconditionally.
     */
    private OlderApp app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The server's version gate for the older app's ids. */
    private void gate(int min, int max) throws Exception {
        // Changes the seed before the server session starts, so the launch check sees these
        // bounds; gate(20, 25) leads to the forced update and gate(17, 20) to the recommendation,
        // as the two tests' expected dialogs show.
        app = new OlderApp(seed -> {
            seed.getAsJsonObject("app").addProperty("legacyMinAppId", min);
            seed.getAsJsonObject("app").addProperty("legacyMaxAppId", max);
        });
    }

    private String gateMessage(int message) {
        // Formats the message resource with the app name as its argument, so the comparison
        // matches the dialog text exactly.
        return RuntimeEnvironment.getApplication().getString(message, RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void registeredUserGetsEveryPageTheServerGrants() throws Exception {
        app = new OlderApp();
        MainActivity main = app.registeredMain();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] titles = {R.string.title_section15, R.string.title_connect_device, R.string.title_offline_recharge,
                R.string.title_section11, R.string.title_reissue_vend, R.string.title_quick_meter_reading,
                R.string.title_recharge_history, R.string.title_settings};
        // The size check plus the index-by-index loop pins both the count and the order of the
        // eight pages.
        assertEquals(titles.length, drawer.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]), drawer.getItem(i).getTitle().toString());
        }
    }

    @Test
    public void versionBelowTheServersMinimumForcesTheUpdate() throws Exception {
        gate(20, 25);
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        assertTrue(OlderApp.pump(() -> OlderApp.dialogText() != null));
        assertEquals(gateMessage(R.string.forceUpdate), OlderApp.dialogText());
        // Forced update never moves on, so this await pumps its full timeout and then returns
        // null.
        assertNull(OlderApp.await(MainActivity.class));
    }

    @Test
    public void versionInRangeRecommendsTheUpdateThenGoesOn() throws Exception {
        gate(17, 20);
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        assertTrue(OlderApp.pump(() -> OlderApp.dialogText() != null));
        assertEquals(gateMessage(R.string.recommendUpdate), OlderApp.dialogText());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNotNull(OlderApp.await(MainActivity.class));
    }

    @Test
    public void clockNotSetAutomaticallyOpensTheTimeSettingsPage() throws Exception {
        app = new OlderApp();
        // Overrides the automatic time the constructor just switched on, so the launch sends the
        // user to the time settings page.
        OlderApp.automaticTime(false);
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        Intent next = OlderApp.await(DateTimeChangeActivity.class);
        assertNotNull(next);
    }

    @Test
    public void withoutNetworkTheUserContinuesOfflineWithTheOfflinePages() throws Exception {
        app = new OlderApp();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the launch leads to the offline
        // registration page instead of the main screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        Intent offline = OlderApp.await(NoInternetUserRegistrationActivity.class);
        NoInternetUserRegistrationActivity registration = Robolectric.buildActivity(NoInternetUserRegistrationActivity.class, offline).setup().get();
        registration.findViewById(R.id.contofflinebutton).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, OlderApp.await(MainActivity.class)).setup().get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The offline drawer has six pages with Connect device second, and the header shows the
        // offline user name instead of a registered one.
        assertEquals(6, drawer.size());
        assertEquals(main.getString(R.string.title_connect_device), drawer.getItem(1).getTitle().toString());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(main.getString(R.string.offlineUserName), ((TextView) header.findViewById(R.id.navHeaderUserName)).getText().toString());
    }
}
