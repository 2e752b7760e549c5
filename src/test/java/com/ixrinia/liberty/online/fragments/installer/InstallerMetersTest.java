/*
 * Drives the installer dashboard under Robolectric, one installer job per test, and checks each
 * outcome on screen, in the app's database through AppController, or on a meter object placed by
 * MeterInPlace. Before each test a fresh InstallerSession logs in, and the tests then click from
 * the home tiles or the drawer into the fragment for the job. Meter traffic follows a fixed order:
 * a click starts the send, InstallerSession.waitFor polls MeterInPlace.advertise until it reports
 * a positive count, and only then is the resulting dialog answered. Helpers such as findMeter,
 * send, loadLimits, cubeOperation and meterHears hold the click sequences that several tests
 * share.
 */
package com.ixrinia.liberty.online.fragments.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.BackgroundCycle;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import meter.CubeMeter;
import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;

/** The installer's meter jobs, from the dashboard's meter tiles. */
@RunWith(RobolectricTestRunner.class)
public class InstallerMetersTest {
    /**
     * Twenty-digit tokens. The first test issues each to the meter with a credit value before
     * pasting it, so the meter can accept it when it arrives.
     */
    private static final String TOKEN_1 = "12345678901234567890";
    private static final String TOKEN_2 = "09876543210987654321";
    /**
     * The session owns the login and is stopped after each test. The dashboard is the activity
     * that login returned, and every helper navigates through it.
     */
    private InstallerSession session;
    private InstallerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // A new session per test, so each test starts logged in on the dashboard's home screen.
        session = new InstallerSession();
        dashboard = session.login();
    }

    @After
    public void tearDown() {
        // Stopped even when a test fails, so the next test's login starts from a new session.
        session.stop();
    }

    /** Home, the given tile, then the meter searched by its number: the meter list. */
    private InstallerMeterListFragment findMeter(int tile, String meterNo) throws Exception {
        // Starts from the home fragment, so callers must be on home. The token tests press back
        // after a search for this reason before they click another tile.
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(tile).performClick();
        InstallerMeterListFragment meters = InstallerSession.shown(dashboard, InstallerMeterListFragment.class);
        // The search waits for a first result row, so the returned list always has a row 0 for
        // callers to click.
        search(meters, meterNo);
        return meters;
    }

    private static void search(InstallerMeterListFragment meters, String meterNo) throws Exception {
        ((EditText) meters.getView().findViewById(R.id.input_meter_serial_no)).setText(meterNo);
        meters.getView().findViewById(R.id.btnSearchRecord).performClick();
        // The row is discarded. The call only makes sure the search has produced a first row
        // before the caller goes on.
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0);
    }

    /** Pastes a vend message for the meter into the token screen. */
    private static void paste(InstallerEnterTokenFragment tokens, long transactionId, String token) {
        ((EditText) tokens.getView().findViewById(R.id.input_vend)).setText("{\"MeterNo\":\"MTR1001\",\"SupplyType\":0,\"Amount\":\"25\","
                + "\"Currency\":\"Rs\",\"TransactionId\":" + transactionId + ",\"RawToken\":\"" + token + "\"}");
        // The vend JSON always names MTR1001, supply type 0, amount 25 and currency Rs, and only
        // TransactionId and RawToken vary. Pasting the same pair twice therefore repeats a vend
        // exactly, which the duplicate check in the first test relies on.
        tokens.getView().findViewById(R.id.btn_add_vend).performClick();
    }

    @Test
    public void twoTokensReachTheMeterAndARepeatedOneIsRefused() throws Exception {
        // The balance starts at 5000 in the meter's own units. The two issued tokens add 2500 and
        // 1000 to it.
        StandInMeter meter = new StandInMeter("MTR1001", 5000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        meter.issue(TOKEN_1, 2500);
        meter.issue(TOKEN_2, 1000);
        // The meter is searched before the token screen opens. The back press then returns to
        // home, where the enter-token tile is clicked.
        findMeter(R.id.card_view_meter, "MTR1001");
        dashboard.onBackPressed();
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_enter_token).performClick();
        InstallerEnterTokenFragment tokens = InstallerSession.shown(dashboard, InstallerEnterTokenFragment.class);
        String accepted = dashboard.getString(R.string.label_updated_acc_balance);
        // Sends TOKEN_1 under transaction 701. Once the meter has answered, the accepted dialog is
        // dismissed and the balance is 5000 + 2500 = 7500.
        send(tokens, 701, TOKEN_1);
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith(accepted).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(7500, meter.getBalance());
        // TOKEN_2 under 702 takes the balance from 7500 to 7500 + 1000 = 8500.
        send(tokens, 702, TOKEN_2);
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith(accepted).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(8500, meter.getBalance());

        // The same transaction id and token again brings up the duplicate-entry dialog instead of
        // a new row. Nothing reaches the meter, so the balance stays at 8500.
        paste(tokens, 701, TOKEN_1);
        InstallerSession.dialogWith(dashboard.getString(R.string.duplicateEntry));
        assertEquals(8500, meter.getBalance());
    }

    @Test
    public void aTokenWithoutItsOwnCurrencyShowsTheMetersCurrency() throws Exception {
        findMeter(R.id.card_view_meter, "MTR1001");
        dashboard.onBackPressed();
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_enter_token).performClick();
        InstallerEnterTokenFragment tokens = InstallerSession.shown(dashboard, InstallerEnterTokenFragment.class);
        RecyclerView list = tokens.getView().findViewById(R.id.vend_recycler_view);
        // Each fragment is spliced after the fixed prefix and closed by the quote and brace added
        // below. The first vend names USD, and the second has no Currency key at all.
        String[] vends = {"\"Currency\":\"USD\",\"TransactionId\":701,\"RawToken\":\"" + TOKEN_1, "\"TransactionId\":702,\"RawToken\":\"" + TOKEN_2};
        for (int i = 0; i < vends.length; i++) {
            // A new local on each pass holds 701, then 702. The lambda below needs an effectively
            // final value to capture, so it cannot use the loop index.
            long transactionId = 701 + i;
            ((EditText) tokens.getView().findViewById(R.id.input_vend)).setText("{\"MeterNo\":\"MTR1001\",\"SupplyType\":0,\"Amount\":\"10\"," + vends[i] + "\"}");
            tokens.getView().findViewById(R.id.btn_add_vend).performClick();
            // Waits until the vend is stored under its transaction number before the next one is
            // pasted over the input.
            InstallerSession.waitFor(() -> AppController.GetDBTokenInfoModelByTransactionNumber(transactionId) != null);
        }
        // Row 0 is the meter's group row. Clicking it opens the group, so the count of 3 is that
        // row plus the two vends.
        InstallerSession.row(list, 0).performClick();
        InstallerSession.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("USD", ((TextView) InstallerSession.row(list, 1).findViewById(R.id.text_currency)).getText().toString());
        // the seeded supplier's currency, which the meter has as it has none of its own
        assertEquals("Rs", ((TextView) InstallerSession.row(list, 2).findViewById(R.id.text_currency)).getText().toString());
    }

    /** Pastes a token, opens the meter's group and sends the token's row to the meter. */
    private static void send(InstallerEnterTokenFragment tokens, long transactionId, String token) {
        paste(tokens, transactionId, token);
        RecyclerView list = tokens.getView().findViewById(R.id.vend_recycler_view);
        // A one-element array lets the polling lambda hand the matching row back, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        InstallerSession.waitFor(() -> {
            // The adapter may not be set yet, or may still be empty, just after the paste.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return false;
            }
            // A lone row is the closed group row, and clicking it lists the vends beneath it. Once
            // the group is open the count is above 1, so the click is not repeated on later polls.
            if (list.getAdapter().getItemCount() == 1) {
                InstallerSession.row(list, 0).performClick();
            }
            // Starts at 1 to skip the group row, and matches a vend row when its transaction
            // number text contains the id. For example, 702 picks the row showing 702 and passes
            // over 701.
            for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                View row = InstallerSession.row(list, i);
                if (((TextView) row.findViewById(R.id.text_transaction_no)).getText().toString().contains(String.valueOf(transactionId))) {
                    found[0] = row;
                }
            }
            // The poll repeats until a matching row has been seen.
            return found[0] != null;
        });
        // Only runs after waitFor has returned, so found[0] is set by this point.
        found[0].findViewById(R.id.btn_token_send).performClick();
    }

    @Test
    public void removalJobIsDecommissionedAndSettled() throws Exception {
        // 75 * 100000 is Rs 75 in the meter's balance units, matching the Rs 50.00 shown later for
        // 5_000_000. The same Rs 75 comes back as 7500 in the settlement code.
        StandInMeter meter = new StandInMeter("MTR1002", 75 * 100000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:56");
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_remove).performClick();
        InstallerGetDecommissionTokenFragment removal = InstallerSession.shown(dashboard, InstallerGetDecommissionTokenFragment.class);
        ((EditText) removal.getView().findViewById(R.id.text_service_point_no)).setText("SP1002");
        ((EditText) removal.getView().findViewById(R.id.input_meter_serial_no)).setText("MTR1002");
        ((RadioGroup) removal.getView().findViewById(R.id.radioGroupSupplyType)).check(0);
        // The service point, meter number and first supply type are filled in before the search,
        // and the search lists the removal jobs that match them.
        removal.getView().findViewById(R.id.btnSearchRecord).performClick();
        RecyclerView jobs = removal.getView().findViewById(R.id.rv_remove_meter_job_list);
        View row = InstallerSession.row(jobs, 0);
        // A job starts in Draft, and only the details button moves it on.
        assertEquals("Draft", ((TextView) row.findViewById(R.id.text_meter_state)).getText().toString());

        // The consumer still has credit: the installer removes the meter without its refund.
        row.findViewById(R.id.btn_details).performClick();
        // Confirming that the refund is ignored lets the job go ahead despite the meter's credit.
        // The rc_0 dialog that follows reports the server result.
        InstallerSession.dialogWith(dashboard.getString(R.string.confirmation_ignore_refund)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InstallerSession.dialogWith(dashboard.getString(R.string.rc_0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the first row's state text until the job is Decommissioned. Details then opens the
        // removal screen instead of starting the job again.
        InstallerSession.waitFor(() -> "Decommissioned".equals(((TextView) InstallerSession.row(jobs, 0).findViewById(R.id.text_meter_state)).getText().toString()));
        InstallerSession.row(jobs, 0).findViewById(R.id.btn_details).performClick();

        InstallerMeterRemovalFragment job = InstallerSession.shown(dashboard, InstallerMeterRemovalFragment.class);
        String decommissionToken = ((TextView) job.getView().findViewById(R.id.text_decom_token)).getText().toString();
        // The token is shown in spaced groups, and without the spaces it has twenty digits, the
        // same length as the vend tokens.
        assertEquals(20, decommissionToken.replace(" ", "").length());
        job.getView().findViewById(R.id.btn_send_decom_token).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        // The success dialog's text is the enum constant's toString, not a string resource.
        InstallerSession.dialogWith(TokenTransferBitMask.Transaction_Successful.toString()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A code the meter did not make (here the decommission token itself) settles nothing.
        EditText settlement = job.getView().findViewById(R.id.text_settlement_token);
        // The spaces are stripped, so the entered text is exactly the decommission token's digits.
        settlement.setText(decommissionToken.replace(" ", ""));
        job.getView().findViewById(R.id.btn_process_settlement).performClick();
        // The rc_11001 dialog is the rejection, and the job is left unsettled.
        InstallerSession.dialogWith(dashboard.getString(R.string.rc_11001)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The decommissioned meter's settlement code, read from it, carries its remaining Rs 75 and settles the job.
        job.getView().findViewById(R.id.btn_read_settlement).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith(dashboard.getString(R.string.settlement_token_read_success)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The copy icon appears only once a settlement code has been read into the field, so its
        // visibility is used as the signal that reading has finished.
        InstallerSession.waitFor(() -> job.getView().findViewById(R.id.iv_settlement_copy).getVisibility() == View.VISIBLE);
        // VendingKey.read decodes the spaced code with the meter number. Element 0 is the code's
        // type and element 1 its amount.
        long[] code = VendingKey.read("MTR1002", settlement.getText().toString().replace(" ", ""));
        assertEquals(VendingKey.SETTLEMENT, code[0]);
        assertEquals(7500, code[1]);
        // The code just read passes, where the decommission token above did not.
        job.getView().findViewById(R.id.btn_process_settlement).performClick();
        InstallerSession.dialogWith(dashboard.getString(R.string.settlement_complete));
    }

    @Test
    public void storedRemovalJobProcessedOnAFreshScreenStaysWithItsConsumer() throws Exception {
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_remove).performClick();
        View screen = InstallerSession.shown(dashboard, InstallerGetDecommissionTokenFragment.class).getView();
        ((EditText) screen.findViewById(R.id.text_service_point_no)).setText("SP1002");
        ((EditText) screen.findViewById(R.id.input_meter_serial_no)).setText("MTR1002");
        // The search stores the job, and the row call waits until it is listed.
        screen.findViewById(R.id.btnSearchRecord).performClick();
        InstallerSession.row(screen.findViewById(R.id.rv_remove_meter_job_list), 0);

        // The screen opened again has searched nothing; the stored job is processed from its row.
        dashboard.onBackPressed();
        // Reopened, the screen still lists the stored job without any search, so its row 0 is that
        // job.
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_remove).performClick();
        RecyclerView jobs = InstallerSession.shown(dashboard, InstallerGetDecommissionTokenFragment.class).getView().findViewById(R.id.rv_remove_meter_job_list);
        InstallerSession.row(jobs, 0).findViewById(R.id.btn_details).performClick();
        InstallerSession.dialogWith(dashboard.getString(R.string.confirmation_ignore_refund)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the dialog's presence is checked. It is not dismissed, because the test reads the
        // database next.
        InstallerSession.dialogWith(dashboard.getString(R.string.rc_0));
        long registration = AppController.GetActiveAppRegistrationID();
        // The removal job must carry the same local id as the MTR1002 consumer. This shows that a
        // job processed from a fresh screen is still linked to its consumer.
        assertEquals((long) AppController.GetInstallerConsumerByMeterNumber(registration, "MTR1002").getLocalId(),
                AppController.GetMeterRemovalJobRecords(registration).get(0).getLocalId());
    }

    @Test
    public void meterResetTokenIsIssuedAndSentToTheMeter() throws Exception {
        StandInMeter meter = new StandInMeter("MTR1001", 5000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        // The commissioning-reset tile leads to the same meter list, with details opening the
        // reset screen.
        InstallerMeterListFragment meters = findMeter(R.id.card_view_comissioningreset, "MTR1001");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        InstallerMeterResetFragment reset = InstallerSession.shown(dashboard, InstallerMeterResetFragment.class);
        reset.getView().findViewById(R.id.btn_new_resettoken).performClick();
        RecyclerView tokens = reset.getView().findViewById(R.id.vend_recycler_view);
        View row = InstallerSession.row(tokens, 0);
        // The consumer's local id is looked up now so the lambda below can query that consumer's
        // reset tokens.
        long localId = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), "MTR1001").getLocalId();
        row.findViewById(R.id.btn_token_send).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        // The send is done once the first stored reset token's status equals the integer value of
        // Accepted.
        InstallerSession.waitFor(() -> resetTokens(localId).get(0).getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue());
    }

    private static List<MeterResetTokenInfoTable> resetTokens(long localId) {
        // Queries under the active registration, so it matches whatever the session's login set.
        return AppController.GetMeterResetTokenList(AppController.GetActiveAppRegistrationID(), localId);
    }

    @Test
    public void refundCodeIsProcessedAndPaid() throws Exception {
        // No meter is placed here, because the refund code is entered by hand instead of read over
        // Bluetooth.
        InstallerMeterListFragment meters = findMeter(R.id.card_view_retain_refund, "MTR1002");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        InstallerSession.shown(dashboard, InstallerRetainRefundDetailFragment.class);
        // The detail screen has tabs, and page returns the refund tab's fragment from it.
        InstallerRefundTokenFragment refund = InstallerSession.page(dashboard, InstallerRefundTokenFragment.class);
        refund.getView().findViewById(R.id.btn_process_manual_token).performClick();
        // Takes the code-entry dialog opened by the click. Its text field is filled in from the
        // dialog itself.
        AlertDialog code = InstallerSession.dialogWith("");
        ((EditText) code.findViewById(R.id.text_refund_token)).setText("55556666777788889999");
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a newer showing dialog than the entry dialog. Comparing against code avoids
        // clicking the entry dialog's button a second time.
        InstallerSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != code && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The following dialog shows the refund amount, 75.
        InstallerSession.dialogWith("75");
        View row = InstallerSession.row(refund.getView().findViewById(R.id.vend_recycler_view), 0);
        // The processed code is listed as a token row, and its text matches the entered digits
        // once spaces are removed.
        assertEquals("55556666777788889999", ((TextView) row.findViewById(R.id.text_token)).getText().toString().replace(" ", ""));
    }

    @Test
    public void supplyControlTokenFromTheMetersHistoryDisconnectsTheMeter() throws Exception {
        StandInMeter meter = new StandInMeter("MTR1001", 5000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        InstallerMeterListFragment meters = findMeter(R.id.card_view_supply_control, "MTR1001");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        InstallerSupplyControlFragment supply = InstallerSession.shown(dashboard, InstallerSupplyControlFragment.class);
        RecyclerView tokens = supply.getView().findViewById(R.id.vend_recycler_view);
        View row = InstallerSession.row(tokens, 0);
        // The send strip is visible only while the token is still pending.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_send).getVisibility());

        // The utility's disconnect token, still pending, goes to the meter.
        row.findViewById(R.id.btn_token_send).performClick();
        // A disconnect needs confirming before anything goes to the meter.
        InstallerSession.dialogWith(dashboard.getString(R.string.supply_disconnect_confirmation)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith(dashboard.getString(R.string.supply_disconnected)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The meter itself reports its supply cut.
        assertFalse(meter.supplyConnected());
        InstallerSession.waitFor(() -> dashboard.getString(R.string.success)
                .equals(((TextView) InstallerSession.row(tokens, 0).findViewById(R.id.text_status)).getText().toString()));
        // Once the row shows success, its send strip is hidden, so the token cannot be sent again
        // from this row.
        assertEquals(View.GONE, InstallerSession.row(tokens, 0).findViewById(R.id.ll_send).getVisibility());
    }

    @Test
    public void retainScreenListsTheMetersRetainedCredit() throws Exception {
        InstallerMeterListFragment meters = findMeter(R.id.card_view_retain_refund, "MTR1001");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        InstallerRetainRefundDetailFragment detail = InstallerSession.shown(dashboard, InstallerRetainRefundDetailFragment.class);
        // MTR1001 must show as linked on the retain and refund detail before its retain tab is
        // read.
        assertEquals(dashboard.getString(R.string.DEVICESTATUS_LINKED), ((TextView) detail.getView().findViewById(R.id.text_view_meter_status)).getText().toString());
        InstallerRetainTokenFragment retain = InstallerSession.page(dashboard, InstallerRetainTokenFragment.class);
        View row = InstallerSession.row(retain.getView().findViewById(R.id.vend_recycler_view), 0);
        // The retained credit is shown with two decimals.
        assertEquals("150.00", ((TextView) row.findViewById(R.id.text_amount)).getText().toString());
    }

    @Test
    public void reissuedVendIsSentToTheMeter() throws Exception {
        StandInMeter meter = new StandInMeter("MTR1003", 5000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:66");
        InstallerMeterListFragment meters = findMeter(R.id.card_view_meter, "MTR1003");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        // details on MTR1003 opens a tabbed detail, and page returns its reissue tab.
        InstallerReissueVendListFragment reissue = InstallerSession.page(dashboard, InstallerReissueVendListFragment.class);
        // The seed's vend, which the meter did not take, is listed with the meter's reason and sent again.
        View row = InstallerSession.row(reissue.getView().findViewById(R.id.vend_recycler_view), 0);
        // The row's status is the text for the meter's max-credit-limit rejection, read from
        // resources.
        assertEquals(dashboard.getString(R.string.UTRNREJECTIONREASON_MAX_CREDIT_LIMIT_EXCEEDED), ((TextView) row.findViewById(R.id.text_status)).getText().toString());
        reissue.getView().findViewById(R.id.btn_send_all).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith("accepted");
        // The reissued vend adds 40 * 100000, Rs 40 in the meter's units, to the starting 5000.
        assertEquals(5000 + 40 * 100000, meter.getBalance());
    }

    /** The classic meter answers on each RFCOMM socket the installer's helper opens to it. */
    private static void serveSockets(StandInMeter meter) {
        // The supplier reads the helper's private static socket field by reflection each time it
        // is called. The meter therefore answers on whichever socket the helper holds at that
        // moment.
        MeterInPlace.serveSockets(meter, () -> ReflectionHelpers.getStaticField(InstallerBluetoothCommunicationHelper.class, "bluetoothSocket"));
    }

    @Test
    public void pairedClassicMeterShowsItsBalanceAndABCCodeWhichABackgroundCycleUploads() throws Exception {
        // Leaves one reading from the refresh stored and not yet synced.
        classicMeterDetailRefreshed();
        long registration = AppController.GetActiveAppRegistrationID();
        assertEquals(1, AppController.GetUnSyncedInstallerMeterReadings(registration).size());
        // The network comes back: the dashboard's connectivity receiver starts the sync service.
        BackgroundCycle.afterNetworkReturns(dashboard);
        InstallerSession.waitFor(() -> AppController.GetUnSyncedInstallerMeterReadings(registration).isEmpty());
    }

    /** The classic meter CLS2003's device, which the phone's scan on the drawer's connect-device screen finds. */
    private RecyclerView connectScreenFinds(BluetoothDevice device) {
        // The GPS provider is switched on in the shadow LocationManager before the scan starts.
        shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NavigationView drawer = dashboard.findViewById(R.id.installer_nav_view);
        // Selects the drawer item directly, without opening the drawer.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_connect_device));
        InstallerConnectDeviceFragment connect = InstallerSession.shown(dashboard, InstallerConnectDeviceFragment.class);
        connect.getView().findViewById(R.id.btn_scan).performClick();
        // Runs queued main-looper work so the scan has started before the found-device broadcast
        // arrives.
        InstallerSession.idle();
        // The found device is delivered as the platform's ACTION_FOUND broadcast, which the
        // connect screen lists.
        dashboard.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return connect.getView().findViewById(R.id.device_recycler_view);
    }

    private static BluetoothDevice classicDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The same remote address for both classic-meter tests, taken from an adapter switched on
        // through its shadow.
        return adapter.getRemoteDevice("00:11:22:33:44:77");
    }

    @Test
    public void installerPairsTheCloseMeterAndConnectsToIt() throws Exception {
        BluetoothDevice device = classicDevice();
        // The meter is not paired yet; it accepts the phone's pairing request.
        shadowOf(device).setCreatedBond(true);
        RecyclerView devices = connectScreenFinds(device);
        InstallerSession.row(devices, 0).findViewById(R.id.btn_connect).performClick();
        InstallerSession.waitFor(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);
        // The bond-state broadcast is sent by the test itself, from BONDING to BONDED, so the
        // screen's receiver sees the pairing finish and refreshes its list.
        dashboard.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));

        // Paired, the meter is connected from the list the pairing refreshed.
        InstallerSession.row(devices, 0).findViewById(R.id.btn_connect).performClick();
        // The meter starts answering on the helper's socket after the connect click. The connected
        // dialog then names the meter.
        serveSockets(new StandInMeter("CLS2003", 5_000_000));
        InstallerSession.dialogWith(dashboard.getString(R.string.meterConnected) + " : CLS2003").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog, the dashboard returns to home.
        InstallerSession.shown(dashboard, InstallerHomeFragment.class);
    }

    /** Home's BT-cube tile: the operation, the meter (and the cube), then the search. */
    private void cubeOperation(int operation, String cubeNo) {
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_bt_cube).performClick();
        View screen = InstallerSession.shown(dashboard, InstallerAddBTCubeFragment.class).getView();
        // operation is the radio button id for pairing or unpairing.
        screen.findViewById(operation).performClick();
        ((EditText) screen.findViewById(R.id.input_meter_serial_no)).setText("MTR1001");
        // Unpairing passes null and types no cube number.
        if (cubeNo != null) {
            ((EditText) screen.findViewById(R.id.input_bt_cube_serial_no)).setText(cubeNo);
        }
        screen.findViewById(R.id.bt_cube_btnSearch).performClick();
    }

    /** While the app scans, the meter hears the phone's advertisement and answers it. */
    private static void meterHears(CubeMeter meter, BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The conditions run in order. The meter hears the last advertising data only once a scan
        // callback is registered, and it advertises an answer only once hear has returned true.
        // The whole check repeats until all three hold.
        InstallerSession.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()
                && meter.hear(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData())
                && MeterInPlace.advertise(meter, device) > 0);
    }

    @Test
    public void btCubeIsPairedWithTheMeterAndUnpaired() throws Exception {
        // The advertise permission is granted first, so the app can advertise for the cube
        // operation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        // The second argument is the CubeMeter's key string, passed through unchanged.
        CubeMeter meter = new CubeMeter("MTR1001", "00112233445566778899AABBCCDDEEFF");
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        cubeOperation(R.id.radio_pairing, "CUBE0001");
        meterHears(meter, device);
        InstallerSession.dialogWith("Pairing done successfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The meter now records the cube's number.
        assertEquals("CUBE0001", meter.getCube());

        dashboard.onBackPressed();
        cubeOperation(R.id.radio_unpairing, null);
        meterHears(meter, device);
        InstallerSession.dialogWith("Unpairing done Successfully");
        // Unpairing clears the meter's cube.
        assertNull(meter.getCube());
    }

    @Test
    public void anotherAppThatNamesNoOperationHasTheCubePaired() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        CubeMeter meter = new CubeMeter("MTR1001", "00112233445566778899AABBCCDDEEFF");
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        // The intent names the task and the meter number as extras, and says nothing about pairing
        // or unpairing.
        Intent call = new Intent(dashboard, InstallerDashboardActivity.class)
                .putExtra("TASK", ExternalAppEnums.InstallerTask.FTAPairing.getValue()).putExtra("METER_NO", "MTR1001");
        // A second dashboard built from that intent opens the cube screen directly. The meter
        // number comes from the intent, so only the cube number is typed.
        InstallerDashboardActivity called = Robolectric.buildActivity(InstallerDashboardActivity.class, call).setup().get();
        View screen = InstallerSession.shown(called, InstallerAddBTCubeFragment.class).getView();
        screen.findViewById(R.id.radio_pairing).performClick();
        ((EditText) screen.findViewById(R.id.input_bt_cube_serial_no)).setText("CUBE0001");
        screen.findViewById(R.id.bt_cube_btnSearch).performClick();
        meterHears(meter, device);
        InstallerSession.dialogWith("Pairing done successfully");
        assertEquals("CUBE0001", meter.getCube());
    }

    /** Connects the paired classic meter, opens its detail and refreshes it: its balance and ABC code show. */
    private void classicMeterDetailRefreshed() throws Exception {
        StandInMeter meter = new StandInMeter("CLS2003", 5_000_000);
        BluetoothDevice device = classicDevice();
        // Already bonded, so connecting skips pairing.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);

        // The installer connects the meter from the drawer's connect-device screen.
        InstallerSession.row(connectScreenFinds(device), 0).findViewById(R.id.btn_connect).performClick();
        // Answers on the socket the connect click opened. The dialog checked next contains the
        // meter number.
        serveSockets(meter);
        InstallerSession.dialogWith("CLS2003").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The paired meter is in the meter list; its details come from the server.
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_meter).performClick();
        InstallerMeterListFragment meters = InstallerSession.shown(dashboard, InstallerMeterListFragment.class);
        // The connected meter is the list's first row without any search.
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        View detail = meterDetail();
        detail.findViewById(R.id.button_account_refresh).performClick();
        TextView balance = detail.findViewById(R.id.text_view_balance);
        // 5_000_000 in the meter's units shows as Rs 50.00.
        InstallerSession.waitFor(() -> balance.getText().toString().equals("Rs 50.00"));
        // The refresh read the month's ABC code too (yyMM, the balance, the credit added): its card shows it.
        TextView abc = detail.findViewById(R.id.text_abc_token);
        // Only the end of the code is compared, because its leading part depends on the current
        // month.
        InstallerSession.waitFor(() -> abc.getText().toString().replace(" ", "").endsWith("0000500000000000"));
    }

    /** For the other installer tests: the paired classic meter's detail refreshed on their dashboard. */
    static void classicMeterDetailRefreshed(InstallerDashboardActivity dashboard) throws Exception {
        // A bare instance without setUp has no session. The instance method only uses the
        // dashboard, so setting it is enough.
        InstallerMetersTest test = new InstallerMetersTest();
        test.dashboard = dashboard;
        test.classicMeterDetailRefreshed();
    }

    /** The meter detail tab's view, once it is shown. */
    private View meterDetail() {
        // The meter detail is a tab, fetched with page rather than shown.
        return InstallerSession.page(dashboard, InstallerMeterDetailFragment.class).getView();
    }

    /** The meter detail reads the BLE meter, then opens its load limit configuration. */
    private View loadLimits(StandInMeter meter, BluetoothDevice device) {
        View detail = meterDetail();
        // The refresh reads the meter over BLE. The reading_success dialog is dismissed before the
        // load limit screen is opened.
        detail.findViewById(R.id.button_account_refresh).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith(dashboard.getString(R.string.reading_success)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.button_load_limit_configuration).performClick();
        return InstallerSession.shown(dashboard, InstallerLoadLimitConfigurationFragment.class).getView();
    }

    private static void edit(View screen, int button, String value) {
        // Each edit button opens its own value dialog. The typed text is confirmed with the
        // positive button.
        screen.findViewById(button).performClick();
        AlertDialog dialog = InstallerSession.dialogWith("");
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loadLimitSetOverBleIsWhatTheMeterReports() throws Exception {
        StandInMeter meter = new StandInMeter("MTR1001", 5000);
        BluetoothDevice device = MeterInPlace.place(meter, "00:11:22:33:44:55");
        InstallerMeterListFragment meters = findMeter(R.id.card_view_meter, "MTR1001");
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        View screen = loadLimits(meter, device);
        // Before any change, the meter reports a mains limit of 4.00, shown with two decimals and
        // the unit text.
        assertEquals("4.00 kW or KVA", ((TextView) screen.findViewById(R.id.mains_reduced_load_limit_value)).getText().toString());
        edit(screen, R.id.edit_mains, "5.5");
        edit(screen, R.id.edit_auxiliary, "2.5");
        // Both edits are sent to the meter together by one save.
        screen.findViewById(R.id.save_changes).performClick();
        InstallerSession.waitFor(() -> MeterInPlace.advertise(meter, device) > 0);
        InstallerSession.dialogWith("Token Send Successfully.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The meter, read again from the meter detail, reports the limits set.
        dashboard.onBackPressed();
        InstallerSession.shown(dashboard, InstallerHomeFragment.class).getView().findViewById(R.id.card_view_meter).performClick();
        meters = InstallerSession.shown(dashboard, InstallerMeterListFragment.class);
        InstallerSession.row(meters.getView().findViewById(R.id.consumer_recycler_view), 0).findViewById(R.id.btn_details).performClick();
        View again = loadLimits(meter, device);
        assertEquals("5.50 kW or KVA", ((TextView) again.findViewById(R.id.mains_reduced_load_limit_value)).getText().toString());
        // The auxiliary value typed above is shown in the dg field.
        assertEquals("2.50 kW or KVA", ((TextView) again.findViewById(R.id.dg_reduced_load_limit_value)).getText().toString());
    }

    @Test
    public void meterListFindsAMeterAndFiltersByServicePoint() throws Exception {
        InstallerMeterListFragment meters = findMeter(R.id.card_view_meter, "MTR1001");
        // The second search adds MTR1002 to the earlier result rather than replacing it, so the
        // list holds two rows.
        search(meters, "MTR1002");
        RecyclerView list = meters.getView().findViewById(R.id.consumer_recycler_view);
        InstallerSession.waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((EditText) meters.getView().findViewById(R.id.edit_filter)).setText("sp1002");
        InstallerSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = InstallerSession.row(list, 0);
        assertEquals("SP1002", ((TextView) row.findViewById(R.id.text_service_point_no)).getText().toString());
        assertEquals("MTR1002", ((TextView) row.findViewById(R.id.text_view_meter_no)).getText().toString());

        row.findViewById(R.id.btn_details).performClick();
        // details on a filtered row opens the meter's tabbed detail.
        InstallerSession.shown(dashboard, InstallerMeterDetailsTabFragment.class);
    }
}
