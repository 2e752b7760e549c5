/*
 * Robolectric tests of the installer's notifications and accounts, each on a dashboard that a
 * fresh InstallerSession logs into before the test. One test pushes a message into
 * PushNotificationService and reads it back from the notification list. Others open the profile
 * from the drawer header and work the popup menu of an account row, making an account default,
 * which starts a new dashboard, or removing it. The expired-account tests make a job search fail
 * with the expiry code so the app records it, then check that it is not made default and that a
 * background cycle sends nothing for it.
 */
package com.ixrinia.liberty.online.fragments.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrinia.liberty.online.BackgroundCycle;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.PushNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import server.Installers;
import server.Readings;

/** The installer's notifications and accounts. */
@RunWith(RobolectricTestRunner.class)
public class InstallerAccountTest {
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

    @Test
    public void pushedNotificationIsListedReadable() {
        // The message goes straight to the service's onMessageReceived, with its text under the
        // data key "message".
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(new RemoteMessage.Builder("installer")
                .addData("title", "0").addData("message", "Job 5001 was assigned to you.").build());
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_notification).performClick();
        InstallerNotificationFragment notifications = InstallerSession.shown(dashboard, InstallerNotificationFragment.class);
        View row = InstallerSession.row(notifications.getView().findViewById(R.id.notification_recycler_view), 0);
        // The pushed message is expected as the first row of the list.
        assertEquals("Job 5001 was assigned to you.", ((TextView) row.findViewById(R.id.text_message)).getText().toString());
    }

    /** Opens the profile from the drawer's header and the menu of its account row n. */
    private PopupMenu accountMenu(int n) {
        ((NavigationView) dashboard.findViewById(R.id.installer_nav_view)).getHeaderView(0).performClick();
        // The profile fragment lists the installer's accounts, one row per account.
        InstallerProfileFragment profile = InstallerSession.shown(dashboard, InstallerProfileFragment.class);
        RecyclerView accounts = profile.getView().findViewById(R.id.installer_suppliers_recycler_view);
        InstallerSession.row(accounts, n).findViewById(R.id.image_view_menu).performClick();
        // Tests call the menu's click listener directly with a menu item, rather than tapping the
        // popup.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void secondAccountIsAddedAndTheFirstMadeDefaultAgain() {
        ((NavigationView) dashboard.findViewById(R.id.installer_nav_view)).getHeaderView(0).performClick();
        InstallerSession.shown(dashboard, InstallerProfileFragment.class).getView().findViewById(R.id.add_more_layout).performClick();
        // Confirming the dialog starts the add-account screen, which nextScreen then picks up from
        // the started intents.
        InstallerSession.dialogWith(dashboard.getString(R.string.add_another_installer_account_confirmation)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AddMoreInstallerAccountActivitySumo add = Robolectric.buildActivity(AddMoreInstallerAccountActivitySumo.class,
                InstallerSession.nextScreen(AddMoreInstallerAccountActivitySumo.class)).setup().get();
        ((EditText) add.findViewById(R.id.input_user_id)).setText("installer2");
        ((EditText) add.findViewById(R.id.text_input_password_toggle)).setText("install@456");
        add.findViewById(R.id.btn_add_account_login).performClick();
        // The second account also logs in through OTP, and its dashboard replaces the first; its
        // header names the new installer.
        dashboard = session.verifyOtp();
        assertEquals("Sunil Das", name(dashboard));

        PopupMenu menu = accountMenu(0);
        // Both accounts are listed after the add; row 0 is the first one, so making it default
        // switches back to it.
        assertEquals(2, ((RecyclerView) dashboard.findViewById(R.id.installer_suppliers_recycler_view)).getAdapter().getItemCount());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.default_installer_session));
        InstallerDashboardActivity switched = Robolectric.buildActivity(InstallerDashboardActivity.class,
                InstallerSession.nextScreen(InstallerDashboardActivity.class)).setup().get();
        assertEquals("Ravi Kumar", name(switched));
    }

    private static String name(InstallerDashboardActivity dashboard) {
        return ((TextView) ((NavigationView) dashboard.findViewById(R.id.installer_nav_view)).getHeaderView(0)
                .findViewById(R.id.installer_name_nav)).getText().toString();
    }

    @Test
    public void removeAccountDeregistersIt() {
        PopupMenu menu = accountMenu(0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_installer_account));
        InstallerSession.dialogWith(dashboard.getString(R.string.remove_account_confirmation)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the removal of the only account ends the dashboard.
        InstallerSession.waitFor(dashboard::isFinishing);
    }

    /** A job search from the drawer's installation screen, refused for the expired account. */
    private void jobSearchRefused() {
        NavigationView drawer = dashboard.findViewById(R.id.installer_nav_view);
        // Selects the drawer entry through the activity's own handler instead of clicking the
        // drawer.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_process_installation));
        SearchInstallationFragment search = InstallerSession.shown(dashboard, SearchInstallationFragment.class);
        ((EditText) search.getView().findViewById(R.id.input_service_point_no)).setText("SP2001");
        search.getView().findViewById(R.id.btnSearchRecord).performClick();
        // rc_7016 is the refusal shown for the expired account, and the app records the expiry
        // from it.
        InstallerSession.dialogWith(dashboard.getString(R.string.rc_7016));
    }

    @Test
    public void expiredAccountIsNotMadeDefault() {
        // installer3 is logged in as the expired account, added next to the session's first
        // account.
        dashboard = session.login("installer3", "install@789");
        jobSearchRefused();
        PopupMenu menu = accountMenu(0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.default_installer_session));
        // Making row 0's account default starts a new dashboard, which replaces the old one for
        // the rest of the test.
        dashboard = Robolectric.buildActivity(InstallerDashboardActivity.class,
                InstallerSession.nextScreen(InstallerDashboardActivity.class)).setup().get();
        // Asked for again, the server still refuses the expired account.
        menu = accountMenu(1);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.default_installer_session));
        // The refusal shows action_acc_expired, and no new dashboard is expected.
        InstallerSession.dialogWith(dashboard.getString(R.string.action_acc_expired));
    }

    @Test
    public void backgroundCycleSkipsTheAccountTheAppKnowsExpired() throws Exception {
        // Leaves one unsynced meter reading for the active registration, which the final check
        // counts.
        InstallerMetersTest.classicMeterDetailRefreshed(dashboard);
        // Read before the account expires, so the count below is for this same registration.
        long registration = AppController.GetActiveAppRegistrationID();
        // The account lapses: the installer's next job search is refused, and the app records it.
        Installers.setExpired(session.server, "installer1", true);
        jobSearchRefused();
        // Renewed at the utility, the account stays expired to the app until it asks again: a
        // cycle now skips it, and its ABC code stays unsent. The cycle runs on a thread of its own,
        // so that its end can be seen.
        Installers.setExpired(session.server, "installer1", false);
        // A one-thread pool set as the AsyncTask executor lets the test see, through its completed
        // task count, when the cycle's task has ended.
        ThreadPoolExecutor cycle = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        ShadowPausedAsyncTask.overrideExecutor(cycle);
        BackgroundCycle.afterNetworkReturns(dashboard);
        InstallerSession.waitFor(() -> cycle.getCompletedTaskCount() > 0);
        Thread.sleep(1000);   // had the cycle sent the code, the server would have it by now
        // Runs the main looper so any work the cycle posted back is done before the checks.
        InstallerSession.idle();
        assertEquals(1, AppController.GetUnSyncedInstallerMeterReadings(registration).size());
        // The reading stays unsynced and the server has no ABC code, as the cycle skipped the
        // account the app still holds expired.
        assertEquals(0, Readings.abcCodes(session.server).size());
    }
}
