/*
 * Covers paying for tokens and collecting them from the dashboard. That includes online payments
 * that are cancelled, declined at the gateway or below the minimum, and the retain, refund and
 * supply-control lists of the connection home. It also covers sending a paid vend to the meter
 * from two screens, checking pending payments, and the background cycle delivering a paid payment.
 * A payment starts with the intent from SeedConsumer.payOnline, which is then left unanswered,
 * answered by building the PaymentOptions activity, or answered with a result. The server handle
 * can mark an order paid. Meter results are checked by advertising until the app prompts and then
 * reading the meter's balance, which starts at 54025000.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.BackgroundCycle;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.StandInServer;
import server.Vends;

/** Buying and finding tokens, and the issued tokens and pending payments of the connection's home, from the dashboard of seed consumer SP1001 and its meter. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerRechargeScreensTest extends MeterScreens {
    @Test
    public void buyOnlineUnpaidFails() throws Exception {
        Intent payment = SeedConsumer.payOnline(dashboard, "100");
        // Building the gateway activity with no gatewayResponse set models a user who leaves the
        // page.
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();   // the user leaves without paying
        // The dashboard then receives RESULT_CANCELED with no data, which must lead to the
        // payment_failed alert.
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_CANCELED, null);
        SeedConsumer.until(() -> RuntimeEnvironment.getApplication().getString(R.string.payment_failed).equals(SeedConsumer.alert()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), SeedConsumer.alert());
    }

    @Test
    public void buyOnlineDeclinedAtTheGatewayFails() throws Exception {
        Intent payment = SeedConsumer.payOnline(dashboard, "100");
        // The gateway answer names the order the server recorded last, the same amount, and a
        // status code that the app must treat as failed. tearDown clears this static field before
        // the next test.
        PaymentOptions.gatewayResponse = SeedConsumer.gatewayMessage(Vends.lastMerchantTransId(server), "100", "0399");
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.payment_failed);
        SeedConsumer.until(() -> failed.equals(SeedConsumer.alert()));
        assertEquals(failed, SeedConsumer.alert());
    }

    @Test
    public void buyOnlineBelowTheSuppliersMinimumIsRefused() throws Exception {
        open(R.id.nav_online_recharge);
        ((EditText) shown().getView().findViewById(R.id.input_amount)).setText("5");
        shown().getView().findViewById(R.id.btn_online_pay).performClick();
        String refused = RuntimeEnvironment.getApplication().getString(R.string.rc_11001);
        SeedConsumer.until(() -> refused.equals(SeedConsumer.alert()));
        assertEquals(refused, SeedConsumer.alert());
    }

    /** The home tab of that class, refreshed from the server. */
    private RecyclerView refreshedList(Class<? extends Fragment> tab) throws InterruptedException {
        // The tab must be found or the click throws. The wait then holds until the list has an
        // adapter with at least one row.
        Fragment page = tab(tab);
        page.getView().findViewById(R.id.iv_refresh_list).performClick();
        RecyclerView list = page.getView().findViewById(R.id.vend_recycler_view);
        SeedConsumer.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void retainRefundAndSupplyControlTokensAreListed() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        // The seed data gives each of the three lists exactly one row.
        assertEquals(1, refreshedList(ConsumerRetainHistoryFragment.class).getAdapter().getItemCount());
        assertEquals(1, refreshedList(ConsumerRefundTokenFragment.class).getAdapter().getItemCount());
        TextView paymentMode = SeedConsumer.row(tab(ConsumerRefundTokenFragment.class).getView(), R.id.vend_recycler_view, 0).findViewById(R.id.text_payment_mode);
        // The refund row must show its payment mode as the cheque label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TRANSACTIONPAYMENTMODE_CHEQUE), paymentMode.getText().toString());
        assertEquals(1, refreshedList(ConsumerSupplyControlTransactionFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void retainedCreditIsAcceptedAndItsRowShownSo() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        refreshedList(ConsumerRetainHistoryFragment.class);
        View page = tab(ConsumerRetainHistoryFragment.class).getView();
        SeedConsumer.row(page, R.id.vend_recycler_view, 0).findViewById(R.id.btn_token_send).performClick();
        // The app prompts once its exchange with the meter has ended, so the balance below is read
        // after the credit went in.
        advertiseUntil(() -> SeedConsumer.prompt() != null);
        // 69025000 is 54025000 plus 15000000, which the comment counts as Rs 150. The prompt text
        // is used as the failure message.
        assertEquals(SeedConsumer.prompt(), 69025000, meter.getBalance());   // Rs 150 more
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeedConsumer.settle();
        // The row is looked up again after the confirmation. It must have hidden its send area and
        // must show the success status.
        View row = SeedConsumer.row(page, R.id.vend_recycler_view, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_send).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success), ((TextView) row.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void processedRefundCodeShowsTheRefusal() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        refreshedList(ConsumerRefundTokenFragment.class);
        View page = tab(ConsumerRefundTokenFragment.class).getView();
        TextView processed = SeedConsumer.row(page, R.id.vend_recycler_view, 0).findViewById(R.id.text_token);
        // The list shows the token with spaces, so they are stripped before it is typed as a
        // manual code.
        String code = processed.getText().toString().replace(" ", "");
        page.findViewById(R.id.btn_process_manual_token).performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) entry.findViewById(R.id.text_refund_token)).setText(code);
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeedConsumer.settle();
        // A second dialog asks for remarks and is accepted unchanged. After that, the server must
        // refuse the already processed code with rc_11101.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the remarks as given
        String refused = RuntimeEnvironment.getApplication().getString(R.string.rc_11101);
        SeedConsumer.until(() -> refused.equals(SeedConsumer.alert()));
        assertEquals(refused, SeedConsumer.alert());
    }

    @Test
    public void paidVendIsSentToTheMeter() throws Exception {
        // Leaves a screen showing a paid vend of Rs 100 with its send button.
        SeedConsumer.paidVend(server, dashboard, "100");
        shown().getView().findViewById(R.id.btn_send_vend).performClick();
        advertiseUntil(() -> SeedConsumer.prompt() != null);   // the app has ended its exchange with the meter
        // 64025000 is 54025000 plus 10000000, which the comment counts as Rs 100.
        assertEquals(SeedConsumer.prompt(), 64025000, meter.getBalance());   // Rs 100 more
    }

    @Test
    public void paidVendIsResentFromTheTokenHistory() throws Exception {
        SeedConsumer.paidVend(server, dashboard, "100");
        SeedConsumer.openConnectionHome(dashboard);
        tab(ConsumerTokenHistoryFragment.class).getView().findViewById(R.id.header_issued_token).performClick();
        // A one-element array carries the found button out of the lambda, since a lambda can only
        // read effectively final locals.
        View[] sent = new View[1];
        SeedConsumer.until(() -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                // Only the by-month history fragment holds this list. Other fragments give null
                // and are passed over.
                RecyclerView rows = f instanceof ConsumerTokenHistoryByMonthFragment ? f.getView().findViewById(R.id.vend_history_recycler_view_new) : null;
                if (rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                    sent[0] = SeedConsumer.row(f.getView(), R.id.vend_history_recycler_view_new, 0).findViewById(R.id.btn_token_send);
                }
            }
            // Waits until a month view has bound at least one row.
            return sent[0] != null;
        });
        sent[0].performClick();
        advertiseUntil(() -> SeedConsumer.prompt() != null);   // the app has ended its exchange with the meter
        assertEquals(SeedConsumer.prompt(), 64025000, meter.getBalance());   // Rs 100 more
    }

    /** The first row of the history's pending payments: that payment, with its check-status button. */
    private TextView pendingPaymentCheck(String order) throws InterruptedException {
        // Reopens the connection home on each call, then waits for at least one pending row.
        SeedConsumer.openConnectionHome(dashboard);
        View page = tab(ConsumerTokenHistoryFragment.class).getView();
        RecyclerView pending = page.findViewById(R.id.pending_payment_recycler_view);
        SeedConsumer.until(() -> pending.getAdapter() != null && pending.getAdapter().getItemCount() > 0);
        View row = SeedConsumer.row(page, R.id.pending_payment_recycler_view, 0);
        // The first row must be the given order, and its button must read as check status.
        assertEquals(order, ((TextView) row.findViewById(R.id.text_transaction_no)).getText().toString());
        TextView check = row.findViewById(R.id.btn_token_send);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_check_status), check.getText().toString());
        return check;
    }

    /** A payment begun whose gateway page never answers; returns its order. */
    private String beginPayment() throws InterruptedException {
        // The returned intent is dropped, so no gateway activity runs and the payment stays
        // pending.
        SeedConsumer.payOnline(dashboard, "100");
        return Vends.lastMerchantTransId(server);
    }

    @Test
    public void twoPendingPaymentsInOneSession() throws Exception {
        String first = beginPayment();
        TextView check = pendingPaymentCheck(first);
        // Only the server learns the order is paid, and the check-status click must find that out.
        server.setPaid(first);   // test-only: the gateway reports the payment later
        check.performClick();
        String generated = RuntimeEnvironment.getApplication().getString(R.string.vend_generated);
        SeedConsumer.until(() -> generated.equals(SeedConsumer.alert()));
        assertEquals(generated, SeedConsumer.alert());
        // Dismissing the vend_generated alert closes the first payment before a second one begins
        // in the same session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second unanswered payment must again appear as the first pending row, with its own
        // order number and check button.
        pendingPaymentCheck(beginPayment());
    }

    @Test
    public void pendingPaymentStillUnpaidFails() throws Exception {
        pendingPaymentCheck(beginPayment()).performClick();
        // The server was never told this order was paid, so checking it must end in the rc_15617
        // alert.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.rc_15617);
        SeedConsumer.until(() -> failed.equals(SeedConsumer.alert()));
        assertEquals(failed, SeedConsumer.alert());
    }

    @Test
    public void backgroundCycleDeliversAPaidPaymentAfterOneOfARemovedConnection() throws Exception {
        // This pending online row uses registration 999 for the removed connection. Saving it
        // through AppController means the background cycle meets it alongside the real payment.
        PaymentTransactionTable removed = new PaymentTransactionTable();   // still pending when its connection was removed
        removed.setMerchantTransId("MT-REMOVED");
        removed.setAppRegistrationId(999);
        removed.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
        removed.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());
        AppController.InsertOrReplacePaymentRequest(removed);
        String order = beginPayment();
        server.setPaid(order);   // test-only: the gateway reports the payment later
        PaymentTransactionTableDao payments = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao();
        PaymentTransactionTable paid = payments.load(order);
        // Backdates the row by 5 * 60 * 1000 = 300000 ms, formatted with Utils.DB_DATE_FORMAT in
        // an English locale.
        paid.setLastUpdatedDate(new SimpleDateFormat(Utils.DB_DATE_FORMAT, Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 5 * 60 * 1000)));
        payments.update(paid);   // five minutes have passed

        // The cycle must get past the removed connection's row and still deliver the paid one.
        BackgroundCycle.afterNetworkReturns(dashboard);
        TokenInfoTableDao tokens = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao();
        SeedConsumer.until(() -> tokens.queryBuilder().where(TokenInfoTableDao.Properties.MerchantTransId.eq(order)).count() > 0);
        // Exactly one token must be stored for the order, so it was delivered once and not twice.
        assertEquals(1, tokens.queryBuilder().where(TokenInfoTableDao.Properties.MerchantTransId.eq(order)).count());
    }
}
