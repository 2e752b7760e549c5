package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import server.Vends;

/** Buying and finding tokens, from the dashboard of seed consumer SP1001 and its meter. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerRechargeScreensTest extends MeterScreens {
    @Test
    public void buyOnlineUnpaidFails() throws Exception {
        open(R.id.nav_online_recharge);
        ((EditText) shown().getView().findViewById(R.id.input_amount)).setText("100");
        shown().getView().findViewById(R.id.btn_online_pay).performClick();
        Intent payment = SeedConsumer.started(PaymentOptions.class);
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();   // the user leaves without paying
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_CANCELED, null);
        SeedConsumer.until(() -> RuntimeEnvironment.getApplication().getString(R.string.payment_failed).equals(SeedConsumer.alert()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), SeedConsumer.alert());
    }

    /** The home tab of that class, refreshed from the server. */
    private RecyclerView refreshedList(Class<? extends Fragment> tab) throws InterruptedException {
        ViewPager tabs = dashboard.findViewById(R.id.home_pager);
        Fragment page = null;
        for (int i = 0; page == null && i < tabs.getAdapter().getCount(); i++) {
            tabs.setCurrentItem(i);
            SeedConsumer.settle();
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                page = tab.isInstance(f) ? f : page;
            }
        }
        page.getView().findViewById(R.id.iv_refresh_list).performClick();
        RecyclerView list = page.getView().findViewById(R.id.vend_recycler_view);
        SeedConsumer.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void retainRefundAndSupplyControlTokensAreListed() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        assertEquals(1, refreshedList(ConsumerRetainHistoryFragment.class).getAdapter().getItemCount());
        assertEquals(1, refreshedList(ConsumerRefundTokenFragment.class).getAdapter().getItemCount());
        assertEquals(1, refreshedList(ConsumerSupplyControlTransactionFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void paidVendIsSentToTheMeter() throws Exception {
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
        shown().getView().findViewById(R.id.btn_send_vend).performClick();
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());   // Rs 100 more
    }
}
