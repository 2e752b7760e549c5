/*
 * Checks the portal's home screen and its bottom-navigation tabs against the seed data of an
 * in-process test server that setUp starts and tearDown stops. Each test opens home through
 * PortalSession, either as the default consumer or as a given consumer number and phone. It then
 * reads view texts from the window's decor view. The push test instead reads the device tokens the
 * server recorded for a phone.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.StandInServer;

/** The portal's home screen and what it does on opening. */
@RunWith(RobolectricTestRunner.class)
public class HomePortalTest {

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
    public void homeShowsBalanceSwitchAndUnreadCount() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server);
        // Meter number, balance and supply state all come from the default consumer's seed data.
        assertEquals("MTR1001", PortalSession.text(home.getWindow().getDecorView(), R.id.meter_number_home));
        assertEquals("540.25", PortalSession.text(home.getWindow().getDecorView(), R.id.current_balance));
        assertEquals("ON", PortalSession.text(home.getWindow().getDecorView(), R.id.supply_switch_status));
        // The unread count arrives separately from the rest of home, so the test waits for any
        // text before comparing it.
        PortalSession.waitFor(() -> PortalSession.text(home.getWindow().getDecorView(), R.id.notificationNumber).length() > 0);
        assertEquals("1", PortalSession.text(home.getWindow().getDecorView(), R.id.notificationNumber));
    }

    @Test
    public void pushRegistrationOnSignInAndConnectionSwitch() throws Exception {
        // The phone's FCM token, as an earlier registration left it in the device's Firebase store.
        Context phone = RuntimeEnvironment.getApplication();
        new File(phone.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        // The stored entry carries this build's version code, read from the package manager, next
        // to the token and the current time.
        String version = String.valueOf(phone.getPackageManager().getPackageInfo(phone.getPackageName(), 0).versionCode);
        // The key is "|T|", then the sender id from resources, then "|*". The value is a JSON
        // object holding the token, the version code and a timestamp.
        phone.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + phone.getString(R.string.gcm_defaultSenderId) + "|*",
                new JSONObject().put("token", "fcm-7").put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();
        // Signs in as consumer K1002 on a second phone. That account's connection spinner has a
        // second entry, which is selected below.
        TelrarexDashboardActivity home = PortalSession.home(server, "K1002", "9990002222");
        // First waits for any token to reach the server. The never-true wait after it then lets
        // the remaining sign-in work finish before the list is copied.
        PortalSession.waitFor(() -> !server.deviceTokens("9990002222").isEmpty());
        PortalSession.waitFor(() -> false, 10);
        List<String> signedIn = server.deviceTokens("9990002222");
        assertEquals("fcm-7", signedIn.get(0));
        ((Spinner) home.findViewById(R.id.title_drop)).setSelection(1);
        // Switching connection must send the token again. The list grows past the copy, and the
        // new entry, at the copy's size as index, is fcm-7 once more, while home now shows the
        // second meter.
        PortalSession.waitFor(() -> server.deviceTokens("9990002222").size() > signedIn.size());
        assertEquals("MTR1003", PortalSession.text(home.getWindow().getDecorView(), R.id.meter_number_home));
        assertEquals("fcm-7", server.deviceTokens("9990002222").get(signedIn.size()));
    }

    @Test
    public void myAccountShowsTheConsumer() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_my_account);
        // Running the main looper carries out the tab switch, so the account fragment's views
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        assertEquals("Asha Rao", PortalSession.text(root, R.id.user_name));
        // The consumer number is shown followed by its label in parentheses.
        assertEquals("K1001 (Consumer number)", PortalSession.text(root, R.id.consumer_no));
        assertEquals("12 Lake Road, Sector 4", PortalSession.text(root, R.id.user_address));
    }

    @Test
    public void pastBillsOfACreditMeter() throws Exception {
        // In the seed, K1003 on this phone is a credit meter. Its billing tab lists two bills, and
        // the first row names the seed's latest month; the row's texts are printed if the check
        // fails.
        TelrarexDashboardActivity home = PortalSession.home(server, "K1003", "9990002222");
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_billing);
        PortalSession.waitFor(() -> home.findViewById(R.id.rv_bill_point_information) != null
                && ((RecyclerView) home.findViewById(R.id.rv_bill_point_information)).getAdapter() != null);
        RecyclerView bills = home.findViewById(R.id.rv_bill_point_information);
        assertEquals(2, bills.getAdapter().getItemCount());
        assertTrue(PortalSession.texts(PortalSession.row(bills, 0)).toString(), PortalSession.texts(PortalSession.row(bills, 0)).contains("Nov 2026"));
    }

    @Test
    public void aPrepaidMeterHasNoBills() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_billing);
        // A prepaid meter gets no list. The test waits for the empty-state text to become visible.
        PortalSession.waitFor(() -> home.findViewById(R.id.tv_no_data) != null && home.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals("No bills available", PortalSession.text(home.getWindow().getDecorView(), R.id.tv_no_data));
    }
}
