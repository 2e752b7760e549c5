package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** Buying and finding tokens, from the dashboard of seed consumer SP1001 and its meter. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerRechargeScreensTest extends MeterScreens {
    @Test
    public void buyOnlineUnpaidFails() throws Exception {
        Intent payment = SeedConsumer.payOnline(dashboard, "100");
        Robolectric.buildActivity(PaymentOptions.class, payment).setup();   // the user leaves without paying
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_CANCELED, null);
        SeedConsumer.until(() -> RuntimeEnvironment.getApplication().getString(R.string.payment_failed).equals(SeedConsumer.alert()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), SeedConsumer.alert());
    }

    /** The home tab of that class, refreshed from the server. */
    private RecyclerView refreshedList(Class<? extends Fragment> tab) throws InterruptedException {
        Fragment page = tab(tab);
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
        SeedConsumer.paidVend(server, dashboard, "100");
        shown().getView().findViewById(R.id.btn_send_vend).performClick();
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());   // Rs 100 more
    }
}
