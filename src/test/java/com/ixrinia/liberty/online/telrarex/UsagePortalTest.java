/*
 * Checks the My usage tab after signing in the first consumer, K1001, and switching home's bottom
 * navigation to usage. It covers the daily table, the consumption pattern and monthly charts, and
 * the load profile chart. It also checks what happens when the tab is left before the chart's
 * answer arrives. Each test runs against a fresh server from setUp. Data arrives asynchronously,
 * so every check polls through PortalSession.waitFor.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import server.StandInServer;

/** The portal's My usage tab: the daily usage table and the two charts. */
@RunWith(RobolectricTestRunner.class)
public class UsagePortalTest {

    private StandInServer.Handle server;
    /**
     * The signed-in home screen, with the usage tab already selected by setUp.
     */
    private TelrarexDashboardActivity home;

    @Before
    public void setUp() throws Exception {
        server = PortalSession.start();
        home = PortalSession.home(server);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_usage);
        // The condition never holds, so this always runs the full 10 rounds. Each round advances
        // the main looper 100 ms and sleeps 50 ms, letting the usage answers land.
        PortalSession.waitFor(() -> false, 10);
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /**
     * Collects, depth first, the text of every view under view whose id matches. The cast assumes
     * that each view with that id is a TextView.
     */
    private static void texts(View view, int id, List<String> into) {
        if (view.getId() == id) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    @Test
    public void dailyUsageTableShowsTheSeededReadings() throws Exception {
        // cells is not cleared between polling rounds, so texts can repeat; contains is
        // unaffected. The expected cell is 6.4 × 7.5 = 48.0.
        List<String> cells = new ArrayList<>();
        PortalSession.waitFor(() -> {
            texts(home.findViewById(R.id.tableview), R.id.cell_data, cells);
            return !cells.isEmpty();
        });
        // Yesterday's seeded reading of K1001, 6.4 kWh, at the seeded 7.5 a kWh.
        assertTrue(cells.toString(), cells.contains("48.0"));
    }

    @Test
    public void consumptionPatternChart() throws Exception {
        ((RadioButton) home.findViewById(R.id.consumption_pattern)).setChecked(true);
        // The chart appears only after its answer, so the test waits until the view exists and has
        // data.
        PortalSession.waitFor(() -> home.findViewById(R.id.combined_chart) != null
                && ((LineChart) home.findViewById(R.id.combined_chart)).getData() != null);
        LineChart chart = home.findViewById(R.id.combined_chart);
        assertTrue(chart.getData().hasEntries());
    }

    @Test
    public void chartLeftBeforeItsReplyArrives() throws Exception {
        ((RadioButton) home.findViewById(R.id.consumption_pattern)).setChecked(true);
        // Idling lets the chart's request go out before the user leaves.
        shadowOf(Looper.getMainLooper()).idle();
        // The user goes back home before the chart's reply comes in.
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is stored, then reaches the screen that is gone.
        PortalSession.waitFor(() -> !DBHelper.getDailyConsumptionPattern("K1001", TelrarexUtils.getLastDate(40), new Date()).isEmpty());
        // The usage tab's views are gone from home, and the late answer's arrival must not have
        // thrown.
        assertTrue(home.findViewById(R.id.consumption_pattern) == null);
    }

    @Test
    public void monthlyChartShowsTheMonths() throws Exception {
        ((RadioButton) home.findViewById(R.id.consumption_pattern)).setChecked(true);
        PortalSession.waitFor(() -> home.findViewById(R.id.monthly_consume) != null);
        ((RadioButton) home.findViewById(R.id.monthly_consume)).setChecked(true);
        // The year back to the day, by the month, to the last whole month: this month only on its
        // last day.
        Calendar first = Calendar.getInstance();
        // Goes back 365 days; with last, this gives the span of months the chart should label.
        first.add(Calendar.DATE, -365);
        Calendar last = Calendar.getInstance();
        // If the current month is not yet over, the last label is last month's.
        if (TelrarexUtils.isCurrentMonthIncomplete(last.getTime())) {
            last.add(Calendar.MONTH, -1);
        }
        // Calendar.MONTH counts from 0. For example, if first is in month 2 of one year and last
        // is in month 1 of the next, the count is 1 × 12 + 1 − 2 + 1 = 12 labels.
        int count = (last.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + last.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
        String lastMonth = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(last.getTime());
        List<String> months = new ArrayList<>();
        // The labels are rebuilt every round from the first data set's x values, using the axis
        // formatter. Polling stops once the last expected month is among them.
        PortalSession.waitFor(() -> {
            months.clear();
            LineChart chart = home.findViewById(R.id.combined_chart);
            if (chart != null && chart.getData() != null) {
                for (Entry point : chart.getData().getDataSetByIndex(0).getValues()) {
                    months.add(chart.getXAxis().getValueFormatter().getFormattedValue(point.getX(), chart.getXAxis()));
                }
            }
            return months.contains(lastMonth);
        });
        // The distinct labels must number exactly count, so no month is missing and none is extra.
        assertEquals(months.toString(), count, new HashSet<>(months).size());
        // The last expected month must sit at position count − 1, which means the months are in
        // order and end there.
        assertEquals(lastMonth, months.get(count - 1));
    }

    @Test
    public void loadProfileChart() throws Exception {
        ((RadioButton) home.findViewById(R.id.load_profile)).setChecked(true);
        // For the load profile, the view under combined_chart is read as a CombinedChart, while
        // the consumption tests read it as a LineChart.
        PortalSession.waitFor(() -> home.findViewById(R.id.combined_chart) != null
                && ((CombinedChart) home.findViewById(R.id.combined_chart)).getData() != null);
        CombinedChart chart = home.findViewById(R.id.combined_chart);
        assertTrue(chart.getData().hasEntries());
    }
}
