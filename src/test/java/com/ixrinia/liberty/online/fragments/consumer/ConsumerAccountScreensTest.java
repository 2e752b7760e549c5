package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OfflineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.PushNotificationService;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** The consumer's own data: notifications, connections, secondary users, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerAccountScreensTest {
    /**
     * Created anew for each test in setUp and stopped in tearDown, so no test sees another's
     * server state.
     */
    private StandInServer.Handle server;
    private OnlineConsumerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = SeedConsumer.server();
        // The login phone is given without a country prefix; the server and the lists later record
        // it as +919990001111.
        dashboard = SeedConsumer.login(server, "SP1001", "9990001111");
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    @Test
    public void tappedPushMessageOpensTheNotificationList() throws Exception {
        // The data carries the title key as "1" and the message text; the notification list opened
        // from the tap must show that same text.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm")
                .addData("title", "1").addData("message", "Your balance is low, please recharge.").build();
        // The service is created by Robolectric and onMessageReceived is called directly, as the
        // platform would call it for an incoming message.
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(message);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; if the service posted none, the list is
        // empty and this throws.
        Notification shownNotification = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent is what a tap would launch; building a new dashboard from it lets the
        // dashboard's own intent handling choose the screen that opens.
        Intent tap = shadowOf(shownNotification.contentIntent).getSavedIntent();

        OnlineConsumerDashboardActivity opened = Robolectric.buildActivity(OnlineConsumerDashboardActivity.class, tap).setup().get();
        SeedConsumer.settle();
        // The assertion message prints the fragment actually shown, so a failure names the wrong
        // screen.
        assertTrue(String.valueOf(SeedConsumer.shown(opened)), SeedConsumer.shown(opened) instanceof ConsumerNotificationFragment);
        TextView listed = SeedConsumer.row(SeedConsumer.shown(opened).getView(), R.id.notification_recycler_view, 0)
                .findViewById(R.id.text_message);
        assertEquals("Your balance is low, please recharge.", listed.getText().toString());
    }

    @Test
    public void pushTypeAndMessageAreReadByTheirKeys() {
        // An extra priority entry sits beside the title and message keys; the test checks that
        // title "4" still yields the content title "Installation SMS" and that the message key
        // supplies the content text.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm").addData("title", "4")
                .addData("message", "Your meter was installed.").addData("priority", "high").build();
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(message);
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Installation SMS", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your meter was installed.", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void newPushTokenIsSentToTheServer() throws Exception {
        Robolectric.setupService(PushNotificationService.class).onNewToken("fcm-9");   // as Firebase hands it over
        // The token upload is asynchronous, so the test polls until the server lists it under the
        // consumer's phone number with its +91 prefix.
        SeedConsumer.until(() -> server.deviceTokens("+919990001111").contains("fcm-9"));
        assertTrue(server.deviceTokens("+919990001111").contains("fcm-9"));
    }

    /** The user confirms the alert shown last. */
    private static void confirm() throws InterruptedException {
        // Clicks the positive button of the most recent alert dialog, then settles so the work
        // that the click posts can run before the caller checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeedConsumer.settle();
    }

    /** Manage connections (the dashboard's first screen), then the seed consumer's connection. */
    private View openConnection() throws InterruptedException {
        // The first row of the connection list on the current fragment is the seed consumer's
        // connection; after clicking its container and settling, the newly shown fragment's view
        // is returned.
        SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.connection_recycler_view, 0)
                .findViewById(R.id.rl_container).performClick();
        SeedConsumer.settle();
        return SeedConsumer.shown(dashboard).getView();
    }

    @Test
    public void secondaryUserIsAddedListedAndDeleted() throws Exception {
        View connection = openConnection();
        ((EditText) connection.findViewById(R.id.input_consumer_name)).setText("Ravi");
        ((SumoIntlPhoneInput) connection.findViewById(R.id.input_phone)).mPhoneEdit.setText("9990007777");
        connection.findViewById(R.id.btn_add_sec_user_save).performClick();
        confirm();
        RecyclerView users = connection.findViewById(R.id.secondary_user_recycler_view);
        // The list is filled after the save completes, so the wait covers both a missing adapter
        // and a wrong row count.
        SeedConsumer.until(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 1);
        View user = SeedConsumer.row(connection, R.id.secondary_user_recycler_view, 0);
        assertEquals("+919990007777", ((TextView) user.findViewById(R.id.text_view_phone_no)).getText().toString());
        assertEquals("Ravi", ((TextView) user.findViewById(R.id.text_view_name)).getText().toString());

        // Removal also asks for confirmation, and an empty list is hidden instead of showing zero
        // rows.
        user.findViewById(R.id.link_remove_secondary_user).performClick();
        confirm();
        SeedConsumer.until(() -> users.getVisibility() == View.GONE);   // no users left
        assertEquals(View.GONE, users.getVisibility());
    }

    private static String text(int id) {
        // Resolves a string resource from the application, so assertions compare against the same
        // text the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the amount into the latest dialog's field and saves. */
    private static void enterInDialog(int field, String amount) throws InterruptedException {
        // The latest alert dialog is the one opened by the caller's preceding click, and the field
        // id is looked up inside that dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(amount);
        confirm();
    }

    @Test
    public void connectionIsRenamedAndAnEmptyNameRefused() throws Exception {
        View connection = openConnection();
        EditText name = connection.findViewById(R.id.edit_connection_name);
        name.setText("Home");
        connection.findViewById(R.id.image_view_save_connection_name).performClick();
        // Saving a name reports through an alert, so the test polls until the alert text matches
        // the saved message.
        SeedConsumer.until(() -> text(R.string.connection_name_saved).equals(SeedConsumer.alert()));
        assertEquals(text(R.string.connection_name_saved), SeedConsumer.alert());

        // An empty name is refused with a field error; this is checked right after the click with
        // no settle, so the refusal has to happen within the click itself.
        name.setText("");
        connection.findViewById(R.id.image_view_save_connection_name).performClick();
        assertEquals(text(R.string.error_invalid_string), String.valueOf(name.getError()));
    }

    @Test
    public void settingsSaveAmountsAndClearHistory() throws Exception {
        // Each setting opens a dialog; enterInDialog fills and confirms it, and the resulting
        // alert is then compared with the expected resource text.
        SeedConsumer.open(dashboard, R.id.nav_settings);
        View settings = SeedConsumer.shown(dashboard).getView();
        settings.findViewById(R.id.tv_set_low_credit).performClick();
        enterInDialog(R.id.edit_low_credit_amount, "50");
        assertEquals(text(R.string.low_credit_amount_saved), SeedConsumer.alert());

        settings.findViewById(R.id.tv_set_qr).performClick();
        enterInDialog(R.id.edit_qr_1, "200");
        assertEquals(text(R.string.qr_updated), SeedConsumer.alert());

        // Clearing the token transfer history asks for confirmation first, so confirm() is what
        // triggers the clear.
        settings.findViewById(R.id.tv_clear_token_transfer_history).performClick();
        confirm();
        assertEquals(text(R.string.historyCleared), SeedConsumer.alert());
    }

    @Test
    public void clearingReissueHistoryKeepsThePaymentHistory() throws Exception {
        // One failed payment row and one reissue row are stored for the active registration.
        // Clearing the reissue history must leave the reissue table at 0 rows and the payment
        // table at 1.
        long registration = AppController.GetActiveAppRegistrationID();
        PaymentTransactionTable payment = new PaymentTransactionTable();
        payment.setMerchantTransId("MT-DONE");
        payment.setAppRegistrationId(registration);
        payment.setStatus(ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue());
        AppController.InsertOrReplacePaymentRequest(payment);
        ReissueTokenInfoTable reissue = new ReissueTokenInfoTable();
        reissue.setAppRegistrationID(registration);
        DBHelper.InsertReIssueTokenInfo(reissue);

        SeedConsumer.open(dashboard, R.id.nav_settings);
        SeedConsumer.shown(dashboard).getView().findViewById(R.id.tv_clear_issued_token_history).performClick();
        confirm();
        assertEquals(text(R.string.reissueHistoryCleared), SeedConsumer.alert());
        // The counts are read straight from the DAO session, so they reflect the stored tables and
        // not what the screen shows.
        assertEquals(0, SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().count());
        assertEquals(1, SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().count());
    }

    /** The next intent the app starts with this action. */
    private static Intent startedWith(String action) throws InterruptedException {
        // A one-element array lets the polling lambda keep a result that the method can return.
        Intent[] found = new Intent[1];
        SeedConsumer.until(() -> {
            // Each poll drains every started activity intent. Intents with other actions are
            // consumed here too, so later calls cannot see them.
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                // When several intents match, the last one wins; an intent that does not match
                // keeps the earlier match.
                found[0] = action.equals(i.getAction()) ? i : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void faqIsDownloadedAndLogsShared() throws Exception {
        SeedConsumer.open(dashboard, R.id.nav_about);
        // The production build shows the bare version, as the login screen does.
        assertEquals(dashboard.getString(R.string.pl_app_version, Shared.getAppVersionName()),
                ((TextView) SeedConsumer.shown(dashboard).getView().findViewById(R.id.text_version)).getText().toString());
        // The first row's download link must start a view intent typed as application/pdf.
        SeedConsumer.row(SeedConsumer.shown(dashboard).getView(), R.id.about_recycler_view, 0).findViewById(R.id.ll_download).performClick();
        assertEquals("application/pdf", startedWith(Intent.ACTION_VIEW).getType());

        SeedConsumer.open(dashboard, R.id.nav_share_log);
        // Sharing logs starts a chooser, and the intent it wraps in EXTRA_INTENT is the actual
        // send, carrying several attachments.
        Intent mail = startedWith(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
    }

    @Test
    public void meterProfileOpensFromTheOfflineDashboardsProfile() throws Exception {
        // A fresh login activity is built even though setUp already logged in; the offline link
        // then starts the offline dashboard.
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(R.id.link_offline).performClick();   // offline mode, still signed in
        // SeedConsumer.started returns the intent the login started for the offline dashboard, and
        // the activity is built from that intent so it gets the same extras.
        OfflineConsumerDashboardActivity offline = Robolectric.buildActivity(OfflineConsumerDashboardActivity.class,
                SeedConsumer.started(OfflineConsumerDashboardActivity.class)).setup().get();
        ((NavigationView) offline.findViewById(R.id.offline_consumer_nav_view)).getHeaderView(0).performClick();
        SeedConsumer.settle();
        View profile = offline.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The first fuel card on the profile opens the meter profile, which must show meter
        // MTR1001.
        SeedConsumer.row(profile, R.id.consumer_fuels_recycler_view, 0).findViewById(R.id.card_view_fuel).performClick();
        SeedConsumer.settle();
        Fragment meterProfile = offline.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(meterProfile), meterProfile instanceof ConsumerMeterProfileFragment);
        assertEquals("MTR1001", ((TextView) meterProfile.getView().findViewById(R.id.text_view_meter_no)).getText().toString());
    }
}
