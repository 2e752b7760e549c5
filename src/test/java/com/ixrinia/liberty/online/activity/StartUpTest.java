/*
 * Starts the app from its launcher screen against a fresh server for each test and checks where
 * each stored state leads. launch builds the launcher and returns the next screen. firstLaunch
 * adds the first-start path through the language screen and back, with permissions granted. Stored
 * logins come from LoginTest's helpers, and one test restarts the server with a changed seed.
 */
package com.ixrinia.liberty.online.activity;

import static com.ixrinia.liberty.online.activity.LoginTest.nextScreen;
import static com.ixrinia.liberty.online.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.common.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The app starts from the manifest's launcher and shows the screen its stored state calls for. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ServerSession.start();
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /** Starts the launcher as the user taps the app's icon; returns the screen it opens. */
    private static Intent launch() throws InterruptedException {
        Robolectric.buildActivity(StartUpActivitySumo.class).setup();
        // Null when the launcher starts nothing, in which case open fails.
        return nextScreen();
    }

    /** The first start: the language step, the user grants the prompted permissions, then the launcher's route. */
    private static Intent firstLaunch() throws InterruptedException {
        ChooseLanguageActivity language = open(ChooseLanguageActivity.class, launch());
        RadioGroup languages = language.findViewById(R.id.radioGroupLanguage);
        assertEquals("English", ((RadioButton) languages.getChildAt(0)).getText().toString());
        // The language screen finishes itself and starts the launcher again, as the next lines
        // check.
        assertTrue(language.isFinishing());
        Intent next = nextScreen();
        assertEquals(StartUpActivitySumo.class.getName(), next.getComponent().getClassName());
        // Granted before the second launcher run, so it goes on without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // Rebuilt with the intent the language screen sent, not a plain launch.
        Robolectric.buildActivity(StartUpActivitySumo.class, next).setup();
        return nextScreen();
    }

    @Test
    public void freshInstallAsksTheServerAndReachesTheConsumerLogin() throws Exception {
        LoginConsumerActivitySumo login = open(LoginConsumerActivitySumo.class, firstLaunch());

        assertEquals("Login", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        // The versions the stand-in server rated this build against are stored: it was asked.
        assertEquals("1.1.0", DBHelper.GetAppSettings().getMaxAppVersion());
    }

    @Test
    public void storedConsumerStartsOnTheConsumerDashboard() throws Exception {
        open(LoginConsumerActivitySumo.class, firstLaunch());
        // Login is done from a new login screen. The second launch must then skip it and go
        // straight to the dashboard.
        LoginTest.consumerLogsIn(server, "SP1001", "9990001111", false);

        OnlineConsumerDashboardActivity dashboard = open(OnlineConsumerDashboardActivity.class, launch());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void storedInstallerStartsOnTheInstallerDashboard() throws Exception {
        open(LoginConsumerActivitySumo.class, firstLaunch());
        LoginTest.installerLogsIn(server);

        InstallerDashboardActivity dashboard = open(InstallerDashboardActivity.class, launch());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void versionTheServerNoLongerSupportsStopsAtTheVersionScreen() throws Exception {
        // Replaces the server from setUp, and tearDown then stops this one. serve does not reset
        // the app, so the app state from setUp stays.
        ServerSession.stop(server);
        // The seed's app.minAppVersion becomes 2.0.0.
        server = ServerSession.serve(seed -> seed.getAsJsonObject("app").addProperty("minAppVersion", "2.0.0"));

        // Both the first start and a later start must stop at the version screen.
        open(AppVersionActivitySumo.class, firstLaunch());
        open(AppVersionActivitySumo.class, launch());
    }
}
