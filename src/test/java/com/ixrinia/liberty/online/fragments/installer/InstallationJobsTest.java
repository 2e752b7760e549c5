/*
 * Robolectric tests of the installer's installation jobs, each driving the app from a dashboard
 * that a fresh InstallerSession logs into before the test and that is stopped after it. Most tests
 * walk home tile, job search, results row and job details into ProcessInstallationFragment, tap
 * install, answer the dialogs by their text, and check the history list or what the server stored.
 * Tests that need other seed data stop the session from setUp and build a new one with a lambda
 * that edits the seed JSON, then log in again. WAN jobs also place a StandInMeter at a Bluetooth
 * address and wait for it to advertise before commissioning can go on.
 */
package com.ixrinia.liberty.online.fragments.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meter.MeterInPlace;
import meter.StandInMeter;
import server.Installers;

/** The installation jobs, from the dashboard's installation tile. */
@RunWith(RobolectricTestRunner.class)
public class InstallationJobsTest {
    /**
     * Reassigned inside tests that reseed the server, so tearDown always stops the session that is
     * current at the end.
     */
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

    /** Home, installation tile, search by service point, the job's details: the fragment. */
    private ProcessInstallationFragment openJob(String servicePointNo) throws Exception {
        // Defaults to a search by service point number that opens the first row of the results.
        return openJob(R.id.input_service_point_no, servicePointNo, 0);
    }

    /** The same, searching by the given field and opening the given row of the results. */
    private ProcessInstallationFragment openJob(int field, String value, int row) throws Exception {
        // Starts from the home fragment, so the dashboard must be on its home screen when this
        // runs, as it is straight after login.
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_installation).performClick();
        SearchInstallationFragment search = InstallerSession.shown(dashboard, SearchInstallationFragment.class);
        ((EditText) search.getView().findViewById(field)).setText(value);
        // The search field is chosen by the caller, so the same path serves searches by service
        // point and by meter serial number.
        search.getView().findViewById(R.id.btnSearchRecord).performClick();
        RecyclerView jobs = search.getView().findViewById(R.id.installation_job_recycler_view);
        // The row index picks one job when a search returns several; the reseeded test opens row
        // 1.
        InstallerSession.row(jobs, row).findViewById(R.id.btn_details).performClick();
        return InstallerSession.shown(dashboard, ProcessInstallationFragment.class);
    }

    @Test
    public void findAJobAndInstallIt() throws Exception {
        // The seeded job for SP2001 opens with its meter number MTR2001 already filled in.
        ProcessInstallationFragment job = openJob("SP2001");
        EditText meterNo = job.getView().findViewById(R.id.input_serial_no);
        assertEquals("MTR2001", meterNo.getText().toString());

        // An empty meter number makes install show a validation dialog instead of submitting; its
        // positive button closes it so the second tap can go through.
        meterNo.setText("");
        job.getView().findViewById(R.id.btn_perform_installation).performClick();
        InstallerSession.dialogWith("Please enter the meter number.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        meterNo.setText("MTR2001");
        job.getView().findViewById(R.id.btn_perform_installation).performClick();
        InstallerSession.dialogWith("Installation job success.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Popping the whole back stack, inclusive, brings back the home fragment whose history
        // tile assertHistoryRow taps.
        dashboard.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        assertHistoryRow("SP2001", "MTR2001");
    }

    /** A consumer name typed after Edit goes to the server with the installed job. */
    @Test
    public void editedConsumerNameIsSubmittedWithTheJob() throws Exception {
        ProcessInstallationFragment job = openJob("SP2001");
        job.getView().findViewById(R.id.link_edit_consumer_info).performClick();
        ((EditText) job.getView().findViewById(R.id.input_first_name)).setText("Meenakshi");
        job.getView().findViewById(R.id.btn_perform_installation).performClick();
        InstallerSession.dialogWith("Installation job success.");
        // 5001 is the job id of SP2001's job, the same id the external-app test gets back; the
        // server's stored copy must carry the name typed after Edit.
        assertEquals("Meenakshi", Installers.installationJob(session.server, 5001).get("FirstName").getAsString());
    }

    /** A job the server holds with no supply type opens on its details screen. */
    @Test
    public void jobWithNoSupplyTypeOpens() throws Exception {
        session.stop();
        // Removes SupplyType from the first seeded installation job, which is the one found for
        // SP2001.
        session = new InstallerSession(seed -> seed.getAsJsonArray("installationJobs").get(0).getAsJsonObject().remove("SupplyType"));
        dashboard = session.login();
        EditText meterNo = openJob("SP2001").getView().findViewById(R.id.input_serial_no);
        assertEquals("MTR2001", meterNo.getText().toString());
    }

    /** From home, the history tile: the submitted job is the installer's one history row. */
    private void assertHistoryRow(String servicePointNo, String meterNo) {
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_history).performClick();
        RecyclerView rows = InstallerSession.shown(dashboard, InstallationHistoryFragment.class).getView().findViewById(R.id.history_recycler_view);
        View row = InstallerSession.row(rows, 0);
        assertEquals(servicePointNo, ((TextView) row.findViewById(R.id.text_service_point_no)).getText().toString());
        assertEquals(meterNo, ((TextView) row.findViewById(R.id.text_meter_no)).getText().toString());
        // A count of exactly one also shows that the job was not stored twice.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** SP2002's WAN job, performed: commissioning finds the job's meter as the meter advertises. */
    private BluetoothDevice commissionWanJob(StandInMeter meter) throws Exception {
        // Defaults to SP2002's job, found by service point number in the first results row.
        return commissionWanJob(meter, R.id.input_service_point_no, "SP2002", 0);
    }

    /** The same, with the job found by the given field and row. */
    private BluetoothDevice commissionWanJob(StandInMeter meter, int field, String value, int row) throws Exception {
        // Makes the meter reachable at this Bluetooth address; the returned device is the one it
        // advertises as.
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:66");
        // GPS is switched on in the shadow LocationManager before the install tap, so
        // commissioning starts with a location provider enabled.
        shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openJob(field, value, row).getView().findViewById(R.id.btn_perform_installation).performClick();
        InstallerSession.shown(dashboard, InstallerCommissioningFragment.class);
        // Polls until MeterInPlace.advertise reports more than zero, by which point the
        // commissioning screen is already the one shown.
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        return device;
    }

    @Test
    public void wanJobIsCommissionedOnItsMeterAndSubmitted() throws Exception {
        // The meter's number MTR2002 matches SP2002's job, so commissioning finds the job's own
        // meter.
        commissionWanJob(new StandInMeter("MTR2002", 0));
        // The WAN commissioning dialog comes first and must be closed before the job submission
        // reports success.
        InstallerSession.dialogWith("WAN commissioning completed successfully.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InstallerSession.dialogWith("Installation job success.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHistoryRow("SP2002", "MTR2002");
    }

    @Test
    public void wanJobWithNoNetworkIsInstalledWithoutWan() throws Exception {
        installWithoutWan(R.id.input_service_point_no, "SP2002", 0);
    }

    /** SP2002's job, listed second of its meter's jobs, is the one installed without WAN. */
    @Test
    public void jobListedSecondIsTheOneInstalledWithoutWan() throws Exception {
        session.stop();
        // The copy is taken from the second seeded job, SP2002's, so both jobs share meter MTR2002
        // and a search by that meter lists the SP2000 copy first and SP2002's job second.
        session = new InstallerSession(seed -> {
            // An older job for the same meter at another service point, listed first.
            JsonObject older = seed.getAsJsonArray("installationJobs").get(1).getAsJsonObject().deepCopy();
            older.addProperty("JobID", 5000);
            older.addProperty("ServicePointNo", "SP2000");
            JsonArray jobs = new JsonArray();
            jobs.add(older);
            jobs.addAll(seed.getAsJsonArray("installationJobs"));
            seed.add("installationJobs", jobs);
        });
        dashboard = session.login();
        // Opening row 1 of the meter search must install SP2002's job, which assertHistoryRow then
        // checks by service point.
        installWithoutWan(R.id.input_meter_serial_no, "MTR2002", 1);
    }

    /** The job found by the given field and row, its meter out of WAN reach, installed without WAN. */
    private void installWithoutWan(int field, String value, int row) throws Exception {
        StandInMeter meter = new StandInMeter("MTR2002", 0);
        // With no WAN coverage, the internal antenna finds no network and the app asks for an
        // external antenna.
        meter.outOfWanCoverage();
        BluetoothDevice device = commissionWanJob(meter, field, value, row);
        // No network on the internal antenna; the installer has no external one and takes the
        // installation without WAN, which commissions the meter anew.
        InstallerSession.dialogWith("Please attach the external antenna.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        InstallerSession.dialogWith("without WAN?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taking the installation without WAN commissions the meter anew, so it has to advertise
        // again before the next dialog shows.
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith("Installation completed without commissioning.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InstallerSession.dialogWith("Installation job success.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHistoryRow("SP2002", "MTR2002");
    }

    /** A meter with no job, found by its number, is commissioned; no job is left to submit. */
    @Test
    public void meterWithNoJobIsCommissionedAndClosingThePromptReportsIt() throws Exception {
        // MTR1001 has no job, so a search by its number goes straight to commissioning without a
        // results list.
        StandInMeter meter = new StandInMeter("MTR1001", 0);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:77");
        shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_installation).performClick();
        SearchInstallationFragment search = InstallerSession.shown(dashboard, SearchInstallationFragment.class);
        ((EditText) search.getView().findViewById(R.id.input_meter_serial_no)).setText("MTR1001");
        search.getView().findViewById(R.id.btnSearchRecord).performClick();
        InstallerSession.shown(dashboard, InstallerCommissioningFragment.class);
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith("WAN commissioning completed successfully.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the commissioning dialog leaves no job to submit, and the app reports it with
        // its somethingWrong message.
        InstallerSession.dialogWith(dashboard.getString(R.string.somethingWrong));
    }

    @Test
    public void anotherAppHasAJobInstalledAndGetsItsResult() throws Exception {
        ComponentName entry = new ComponentName(dashboard, InstallerDashboardActivity.class);
        // Another app can only start this entry if the activity is exported.
        assertTrue(dashboard.getPackageManager().getActivityInfo(entry, 0).exported);
        // TASK picks installation, MPAN and METER_NO carry the job's service point and meter, and
        // DISPLAY_DASHBOARD false opens the search results without the home screen.
        Intent call = new Intent().setComponent(entry).putExtra("TASK", ExternalAppEnums.InstallerTask.Installation.getValue())
                .putExtra("MPAN", "SP2001").putExtra("METER_NO", "MTR2001").putExtra("DISPLAY_DASHBOARD", false);
        InstallerDashboardActivity called = Robolectric.buildActivity(InstallerDashboardActivity.class, call).setup().get();
        SearchInstallationFragment search = InstallerSession.shown(called, SearchInstallationFragment.class);
        RecyclerView jobs = search.getView().findViewById(R.id.installation_job_recycler_view);
        InstallerSession.row(jobs, 0).findViewById(R.id.btn_details).performClick();
        ProcessInstallationFragment job = InstallerSession.shown(called, ProcessInstallationFragment.class);
        job.getView().findViewById(R.id.btn_perform_installation).performClick();
        InstallerSession.dialogWith("Installation job success.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        called.onBackPressed();
        // Back ends the called activity; the wait lets it reach finishing before its result is
        // read.
        InstallerSession.waitFor(called::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(called).getResultCode());
        Intent result = shadowOf(called).getResultIntent();
        assertEquals(ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue(), result.getIntExtra("JOB_STATUS", -1));
        // The defaults -1 and 0 make a missing JOB_STATUS or JOB_ID extra fail these checks.
        assertEquals(5001L, result.getLongExtra("JOB_ID", 0));
    }
}
