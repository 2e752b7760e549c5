package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The screens of the portal's More tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuPortalTest {

    private StandInServer.Handle server;
    private TelrarexDashboardActivity home;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        server = StandInServer.start(0);
        System.setProperty("sumo.server", server.getUrl());
        home = PortalSession.home(server, "K1001", "9990001111");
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
    public void helpDeskShowsAddressesAndHelpLine() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Help desk");
        View root = screen.getWindow().getDecorView();
        assertEquals("helpdesk@portal.example", text(root, R.id.email_one_copy));
        assertEquals("1912", text(root, R.id.help_line_number));
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_complain).getVisibility());
    }

    @Test
    public void meterAndConnectionHistory() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "History");
        RecyclerView list = screen.findViewById(R.id.list_recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void eventsList() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Alert");
        assertTrue(screen.findViewById(R.id.event_recycler_view) != null);
    }

    @Test
    public void preferences() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Preferences");
        assertTrue(screen.findViewById(R.id.radio_lang) != null);
    }

    @Test
    public void fingerprint() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "Fingerprint login");
        assertTrue(screen.findViewById(R.id.btn_touchId) != null);
    }

    @Test
    public void about() throws Exception {
        FragmentContainerActivity screen = PortalSession.more(home, "About");
        assertTrue(text(screen.getWindow().getDecorView(), R.id.versionid).startsWith("ver.: "));
    }
}
