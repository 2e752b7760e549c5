package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Vends;

/** The issued tokens and pending payments of the connection's home; a class (an app process) of its own, since after this test the recharge screens' paid vend did not reach the meter in the same process. */
public class ConsumerTokenHistoryScreensTest extends MeterScreens {
    @Test
    public void paidVendIsResentFromTheTokenHistory() throws Exception {
        open(R.id.nav_online_recharge);
        ((EditText) shown().getView().findViewById(R.id.input_amount)).setText("100");
        shown().getView().findViewById(R.id.btn_online_pay).performClick();
        Intent payment = SeedConsumer.started(PaymentOptions.class);
        String order = Vends.lastMerchantTransId(server);
        server.setPaid(order);   // test-only: the gateway reports the payment
        PaymentOptions.gatewayResponse = "CPW|" + order + "|" + order + "|BANK1|100.00";
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();
        String generated = RuntimeEnvironment.getApplication().getString(R.string.vend_generated);
        SeedConsumer.until(() -> shown() instanceof SumoPaymentStatusFragment
                && generated.equals(((TextView) shown().getView().findViewById(R.id.text_system_message)).getText().toString()));

        SeedConsumer.openConnectionHome(dashboard);
        tab(ConsumerTokenHistoryFragment.class).getView().findViewById(R.id.header_issued_token).performClick();
        View[] sent = new View[1];
        SeedConsumer.until(() -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                RecyclerView rows = f instanceof ConsumerTokenHistoryByMonthFragment ? f.getView().findViewById(R.id.vend_history_recycler_view_new) : null;
                if (rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                    sent[0] = SeedConsumer.row(f.getView(), R.id.vend_history_recycler_view_new, 0).findViewById(R.id.btn_token_send);
                }
            }
            return sent[0] != null;
        });
        sent[0].performClick();
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());   // Rs 100 more
    }

    /** A payment begun whose gateway page never answers: its row in the history's pending payments, with the row's check-status button. */
    private TextView pendingPaymentCheck(String order) throws InterruptedException {
        SeedConsumer.openConnectionHome(dashboard);
        View pending = SeedConsumer.row(tab(ConsumerTokenHistoryFragment.class).getView(), R.id.pending_payment_recycler_view, 0);
        assertEquals(order, ((TextView) pending.findViewById(R.id.text_transaction_no)).getText().toString());
        TextView check = pending.findViewById(R.id.btn_token_send);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_check_status), check.getText().toString());
        return check;
    }

    private String beginPayment() throws InterruptedException {
        open(R.id.nav_online_recharge);
        ((EditText) shown().getView().findViewById(R.id.input_amount)).setText("100");
        shown().getView().findViewById(R.id.btn_online_pay).performClick();
        SeedConsumer.started(PaymentOptions.class);   // the gateway's page opens and no answer comes back
        return Vends.lastMerchantTransId(server);
    }

    @Test
    public void pendingPaymentFoundPaidGetsItsToken() throws Exception {
        String order = beginPayment();
        TextView check = pendingPaymentCheck(order);
        server.setPaid(order);   // test-only: the gateway reports the payment later
        check.performClick();
        String generated = RuntimeEnvironment.getApplication().getString(R.string.vend_generated);
        SeedConsumer.until(() -> generated.equals(SeedConsumer.alert()));
        assertEquals(generated, SeedConsumer.alert());
    }

    @Test
    public void pendingPaymentStillUnpaidFails() throws Exception {
        pendingPaymentCheck(beginPayment()).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.rc_15617);
        SeedConsumer.until(() -> failed.equals(SeedConsumer.alert()));
        assertEquals(failed, SeedConsumer.alert());
    }
}
