package com.ixrinia.liberty.online.fragments.installer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The installer's meter jobs, from the dashboard's meter tiles. */
@RunWith(RobolectricTestRunner.class)
public class InstallerMetersTest {
    private InstallerSession session;
    private InstallerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        session = new InstallerSession();
        dashboard = session.login();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Home, the given tile, then the meter searched by its number: the meter list. */
    private InstallerMeterListFragment findMeter(int tile, String meterNo) throws Exception {
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(tile).performClick();
        InstallerMeterListFragment meters = InstallerSession.shown(dashboard, InstallerMeterListFragment.class);
        search(meters, meterNo);
        return meters;
    }

    private static void search(InstallerMeterListFragment meters, String meterNo) throws Exception {
        ((EditText) meters.getView().findViewById(R.id.input_meter_serial_no)).setText(meterNo);
        meters.getView().findViewById(R.id.btnSearchRecord).performClick();
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0);
    }

    @Test
    public void meterListFindsAMeterAndFiltersByServicePoint() throws Exception {
        InstallerMeterListFragment meters = findMeter(R.id.card_view_meter, "MTR1001");
        search(meters, "MTR1002");
        RecyclerView list = meters.getView().findViewById(R.id.consumer_recycler_view);
        InstallerSession.waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((EditText) meters.getView().findViewById(R.id.edit_filter)).setText("sp1002");
        InstallerSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = InstallerSession.row(list, 0);
        assertEquals("SP1002", ((TextView) row.findViewById(R.id.text_service_point_no)).getText().toString());
        assertEquals("MTR1002", ((TextView) row.findViewById(R.id.text_view_meter_no)).getText().toString());

        row.findViewById(R.id.btn_details).performClick();
        InstallerSession.shown(dashboard, InstallerMeterDetailsTabFragment.class);
    }
}
