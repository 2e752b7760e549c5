package com.ixrinia.liberty.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StandInServer;

/** The app starts from the manifest's launcher and shows its first screens. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        server = StandInServer.start(0);
        System.setProperty("sumo.server", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sumo.server");
    }

    /** The last screen started (the permission prompt aside), or null; clears the record. */
    private static Intent startedScreen() {
        Intent screen = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (screen == null && i.getComponent() != null) {
                screen = i;
            }
        }
        return screen;
    }

    @Test
    public void freshInstallGoesThroughLanguageToFirstScreen() throws Exception {
        StartUpActivitySumo startUp = Robolectric.buildActivity(StartUpActivitySumo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = startedScreen();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startUp.isFinishing());

        // One language only: the choice is stored and the launcher runs again.
        ChooseLanguageActivity language = Robolectric.buildActivity(ChooseLanguageActivity.class, next).setup().get();
        RadioGroup languages = language.findViewById(R.id.radioGroupLanguage);
        assertEquals("English", ((RadioButton) languages.getChildAt(0)).getText().toString());
        assertTrue(language.isFinishing());
        next = startedScreen();
        assertEquals(StartUpActivitySumo.class.getName(), next.getComponent().getClassName());

        // The user grants the prompted permissions; the launcher then asks the server for the app status.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        startUp = Robolectric.buildActivity(StartUpActivitySumo.class, next).setup().get();
        next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            next = startedScreen();
        }
        // The stand-in server's app status rates this build as the latest: the consumer login follows.
        assertNotNull(next);
        assertEquals(LoginConsumerActivitySumo.class.getName(), next.getComponent().getClassName());
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class, next).setup().get();
        assertEquals("Login", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }
}
