package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrinia.liberty.online.R;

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
        server = PortalSession.start();
    }

    @After
    public void tearDown() {
        PortalSession.stop(server);
    }

    @Test
    public void homeShowsBalanceSwitchAndUnreadCount() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1001", "9990001111");
        assertEquals("MTR1001", PortalSession.text(home.getWindow().getDecorView(), R.id.meter_number_home));
        assertEquals("540.25", PortalSession.text(home.getWindow().getDecorView(), R.id.current_balance));
        assertEquals("ON", PortalSession.text(home.getWindow().getDecorView(), R.id.supply_switch_status));
        PortalSession.waitFor(() -> PortalSession.text(home.getWindow().getDecorView(), R.id.notificationNumber).length() > 0);
        assertEquals("1", PortalSession.text(home.getWindow().getDecorView(), R.id.notificationNumber));
    }

    @Test
    public void myAccountShowsTheConsumer() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1001", "9990001111");
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_my_account);
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        assertEquals("Asha Rao", PortalSession.text(root, R.id.user_name));
        assertEquals("K1001 (Consumer number)", PortalSession.text(root, R.id.consumer_no));
        assertEquals("12 Lake Road, Sector 4", PortalSession.text(root, R.id.user_address));
    }

    @Test
    public void pastBillsOfACreditMeter() throws Exception {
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
        TelrarexDashboardActivity home = PortalSession.home(server, "K1001", "9990001111");
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_billing);
        PortalSession.waitFor(() -> home.findViewById(R.id.tv_no_data) != null && home.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals("No bills available", PortalSession.text(home.getWindow().getDecorView(), R.id.tv_no_data));
    }
}
