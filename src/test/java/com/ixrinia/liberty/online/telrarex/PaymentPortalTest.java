package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

/** Paying from the portal: bills, debts, recharges, the gateway and the payment history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPortalTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = PortalSession.start();
    }

    @After
    public void tearDown() {
        ServerSession.stop(server);
    }

    /** The gateway choice, once the screen lists it. */
    private static RadioGroup gateways(FragmentContainerActivity screen) throws Exception {
        PortalSession.waitFor(() -> screen.findViewById(R.id.radioGroupPG) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildCount() > 0);
        return screen.findViewById(R.id.radioGroupPG);
    }

    /** Picks the first gateway and pays; returns the gateway page's intent. */
    private static Intent payFirstGateway(FragmentContainerActivity screen) throws Exception {
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildAt(0)).setChecked(true);
        screen.findViewById(R.id.btnPay).performClick();
        return PortalSession.nextScreen();
    }

    /** Proceeds to the gateway choice, picks the first gateway and pays; returns the gateway page's intent. */
    private static Intent payThroughFirstGateway(FragmentContainerActivity screen) throws Exception {
        screen.findViewById(R.id.btn_proceed_pay).performClick();
        assertEquals(2, gateways(screen).getChildCount());
        return payFirstGateway(screen);
    }

    @Test
    public void payTheBillOfACreditMeter() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1003", "9990002222");
        View root = home.getWindow().getDecorView();
        assertEquals("820.50", PortalSession.text(root, R.id.current_balance));
        assertEquals("Pay bill", PortalSession.text(root, R.id.btn_recharge_main));
        root.findViewById(R.id.btn_recharge_main).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        assertEquals("820.50", PortalSession.text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        assertTrue(gateway.getComponent().getClassName(), gateway.getStringExtra("BillUrl").startsWith(server.getUrl() + "payment/"));
    }

    @Test
    public void payTheDebt() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1002", "9990002222");
        View root = home.getWindow().getDecorView();
        PortalSession.waitFor(() -> PortalSession.text(root, R.id.outstanding_debt_amount).length() > 0);
        assertEquals("150", PortalSession.text(root, R.id.outstanding_debt_amount));
        root.findViewById(R.id.pay_debt_btn).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        assertEquals("150", PortalSession.text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        assertEquals("150", gateway.getStringExtra("amount"));
    }

    /** Opens the guest recharge from the LT/CT login and types the seed's consumer K1001. */
    private static FragmentContainerActivity guestRecharge() throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(R.id.quick_recharge).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        ((EditText) screen.findViewById(R.id.input_k_number)).setText("K1001");
        return screen;
    }

    @Test
    public void guestRechargeRefusesAnAmountOverTheLimit() throws Exception {
        FragmentContainerActivity screen = guestRecharge();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("150000");
        screen.findViewById(R.id.btn_online_pay).performClick();
        assertEquals("Amount exceeds the limit", PortalSession.lastAlert());

        ((EditText) screen.findViewById(R.id.input_amount)).setText("100");
        screen.findViewById(R.id.btn_online_pay).performClick();
        gateways(screen);
        assertEquals("K1001", PortalSession.text(screen.getWindow().getDecorView(), R.id.tv_k_number));
        Intent gateway = payFirstGateway(screen);
        assertEquals("100", gateway.getStringExtra("amount"));
    }

    @Test
    public void gatewayThenLiveProgressToTheReceipt() throws Exception {
        FragmentContainerActivity screen = guestRecharge();
        screen.findViewById(R.id.btn_recharge_1).performClick();
        assertEquals("CCAvenue", ((RadioButton) gateways(screen).getChildAt(0)).getText().toString());
        Intent gateway = payFirstGateway(screen);

        // The gateway screen's browser loads the gateway's page and hands its result back; the
        // stand-in gateway leaves the payment unpaid.
        String page;
        try (java.io.InputStream in = new java.net.URL(gateway.getStringExtra("BillUrl")).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        String json = page.substring(page.indexOf('{'), page.lastIndexOf('}') + 1);
        shadowOf(screen).receiveResult(gateway, Activity.RESULT_OK, new Intent()
                .putExtra("INTENT_CCAVENUE_STATUS_RESPONSE", "Status Not Known!").putExtra("JSON_RESPONSE", json));
        PortalSession.waitFor(() -> screen.findViewById(R.id.pp_status_recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.pp_status_recycler_view)).getAdapter().getItemCount() > 0);
        RecyclerView steps = screen.findViewById(R.id.pp_status_recycler_view);
        assertTrue(PortalSession.texts(PortalSession.row(steps, 0)).contains("Payment initiated"));
        String transaction = ((TextView) screen.findViewById(R.id.pp_transaction_id)).getText().toString();

        // Test code only: the payment is received; the progress runs on to the receipt and its token.
        server.setPaid(transaction);
        PortalSession.waitFor(() -> screen.findViewById(R.id.vendCode) != null);
        View receipt = screen.getWindow().getDecorView();
        assertEquals(transaction, PortalSession.text(receipt, R.id.transaction_id));
        assertEquals("Success", PortalSession.text(receipt, R.id.mains_heading));
        assertTrue(PortalSession.text(receipt, R.id.vendCode).length() > 0);
    }

    @Test
    public void paymentHistoryListsTheRecharge() throws Exception {
        FragmentContainerActivity screen = guestRecharge();
        screen.findViewById(R.id.btn_recharge_1).performClick();
        gateways(screen);
        payFirstGateway(screen);

        FragmentContainerActivity again = guestRecharge();
        again.findViewById(R.id.recharge_btn).performClick();
        PortalSession.waitFor(() -> again.findViewById(R.id.history_guest_recharge) != null
                && ((RecyclerView) again.findViewById(R.id.history_guest_recharge)).getAdapter() != null);
        RecyclerView history = again.findViewById(R.id.history_guest_recharge);
        assertEquals(1, history.getAdapter().getItemCount());
        List<String> row = PortalSession.texts(PortalSession.row(history, 0));
        assertTrue(row.toString(), row.contains("Payment pending"));
    }
}
