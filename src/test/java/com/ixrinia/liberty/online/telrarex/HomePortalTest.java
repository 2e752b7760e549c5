package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The portal's home screen and what it does on opening. */
@RunWith(RobolectricTestRunner.class)
public class HomePortalTest {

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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBalanceSwitchAndUnreadCount() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1001", "9990001111");
        assertEquals("MTR1001", text(home.getWindow().getDecorView(), R.id.meter_number_home));
        assertEquals("540.25", text(home.getWindow().getDecorView(), R.id.current_balance));
        assertEquals("ON", text(home.getWindow().getDecorView(), R.id.supply_switch_status));
        PortalSession.waitFor(() -> text(home.getWindow().getDecorView(), R.id.notificationNumber).length() > 0);
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.notificationNumber));
    }
}
