/*
 * Drives the Manage connections screen through real clicks, with a fresh app and its own server
 * for each test. manageConnections logs a primary consumer in with the LoginTest helpers and opens
 * the drawer entry. confirm taps the positive button of the next non-progress alert. Each test
 * then follows the started screens with nextScreen and open, which assert the expected class, and
 * ends by checking what AppController holds.
 */
package com.ixrinia.liberty.online.activity;

import static com.ixrinia.liberty.online.activity.LoginTest.alert;
import static com.ixrinia.liberty.online.activity.LoginTest.await;
import static com.ixrinia.liberty.online.activity.LoginTest.nextScreen;
import static com.ixrinia.liberty.online.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.SeedConsumer;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** The consumer's Manage connections screen: another account is added, an account is de-registered. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ServerSession.start();
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /** Logs the consumer in and opens Manage connections from the dashboard's drawer. */
    private OnlineConsumerDashboardActivity manageConnections(String servicePointNo, String phone) throws Exception {
        OnlineConsumerDashboardActivity dashboard = open(OnlineConsumerDashboardActivity.class,
                LoginTest.consumerLogsIn(server, servicePointNo, phone, false));
        ((NavigationView) dashboard.findViewById(R.id.online_consumer_nav_view)).getMenu().performIdentifierAction(R.id.nav_manage_connections, 0);
        // The delete icon appearing is taken as the sign that the connection list has loaded.
        // await gives up silently after its rounds, so a screen that never loads fails on a later
        // lookup instead.
        await(() -> dashboard.findViewById(R.id.iv_delete) != null);
        return dashboard;
    }

    /**
     * Alerts come up after server answers, so it waits for one first. alert() returns null while
     * only a progress dialog is showing.
     */
    private static void confirm() throws InterruptedException {
        await(() -> alert() != null);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void consumerAddsAnotherAccountOfTheSamePhone() throws Exception {
        OnlineConsumerDashboardActivity dashboard = manageConnections("SP1002", "9990002222");
        // Shown by the user's rights (AppManageAccount) as the server gave them.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.add_more_layout).getVisibility());
        dashboard.findViewById(R.id.add_more_layout).performClick();
        confirm();

        AddMoreConsumerAccountActivitySumo addAccount = open(AddMoreConsumerAccountActivitySumo.class, nextScreen());
        ((RadioButton) addAccount.findViewById(R.id.rb_service_point_no)).setChecked(true);
        ((TextView) addAccount.findViewById(R.id.input_service_point_no)).setText("SP1003");
        addAccount.findViewById(R.id.btn_add_account_login).performClick();
        OTPActivitySumo otpScreen = open(OTPActivitySumo.class, nextScreen());
        // The OTP goes to the phone of the first login, with the +91 prefix, so the new account
        // joins the same phone.
        LoginTest.verify(otpScreen, server.lastOtp("+919990002222"));

        open(OnlineConsumerDashboardActivity.class, nextScreen());
        // SP1002 from the login plus SP1003 just added.
        assertEquals(2, AppController.GetRegisteredConsumerList().size());
    }

    @Test
    public void quickRechargeAmountsAreSavedForTheConnectionOpened() throws Exception {
        manageConnections("SP1002", "9990002222").findViewById(R.id.add_more_layout).performClick();
        confirm();
        AddMoreConsumerAccountActivitySumo addAccount = open(AddMoreConsumerAccountActivitySumo.class, nextScreen());
        ((RadioButton) addAccount.findViewById(R.id.rb_service_point_no)).setChecked(true);
        ((TextView) addAccount.findViewById(R.id.input_service_point_no)).setText("SP1003");
        addAccount.findViewById(R.id.btn_add_account_login).performClick();
        LoginTest.verify(open(OTPActivitySumo.class, nextScreen()), server.lastOtp("+919990002222"));
        OnlineConsumerDashboardActivity dashboard = open(OnlineConsumerDashboardActivity.class, nextScreen());

        // The user opens the connection that is not the active one from Manage connections.
        long active = AppController.GetActiveAppRegistrationID();
        // Starting equal to the active id makes the loop run at least once.
        long opened = active;
        // Tries rows 0, 1 and onward until the opened screen's appregid argument differs from the
        // active one. For example, if row 0 is the active connection, the first pass reads the
        // active id and the second pass opens row 1.
        for (int row = 0; opened == active; row++) {
            // The list is reopened on each pass, since the previous tap left it for that
            // connection's screen.
            SeedConsumer.open(dashboard, R.id.nav_manage_connections);
            SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.connection_recycler_view, row)
                    .findViewById(R.id.rl_container).performClick();
            SeedConsumer.settle();
            opened = SeedConsumer.shown(dashboard).getArguments().getLong("appregid");
        }
        SeedConsumer.shown(dashboard).getView().findViewById(R.id.ll_set_qr).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_qr_1)).setText("300");
        confirm();
        SeedConsumer.settle();

        // Read back by the opened connection's id, not the active one. The null check makes a
        // missing row fail the assert rather than throw.
        ConsumerQuickRechargeSettings saved = AppController.GetConsumerQuickRechargeOptions(opened);
        assertEquals("300", saved == null ? null : saved.getAmount1());
    }

    @Test
    public void consumerDeregistersTheAccountAndIsLoggedOut() throws Exception {
        OnlineConsumerDashboardActivity dashboard = manageConnections("SP1001", "9990001111");
        dashboard.findViewById(R.id.iv_delete).performClick();
        confirm();

        // The start-up screen must come next, and no registered consumer may remain.
        open(StartUpActivitySumo.class, nextScreen());
        assertTrue(AppController.GetRegisteredConsumerList().isEmpty());
    }
}
