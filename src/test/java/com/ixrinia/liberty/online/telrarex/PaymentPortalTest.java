package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Paying from the portal: bills, debts, recharges, the gateway and the payment history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPortalTest {

    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        server = StandInServer.start(0);
        System.setProperty("sumo.server", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sumo.server");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Proceeds to the gateway choice, picks the first gateway and pays; returns the gateway page's intent. */
    private static Intent payThroughFirstGateway(FragmentContainerActivity screen) throws Exception {
        screen.findViewById(R.id.btn_proceed_pay).performClick();
        PortalSession.waitFor(() -> screen.findViewById(R.id.radioGroupPG) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildCount() > 0);
        RadioGroup gateways = screen.findViewById(R.id.radioGroupPG);
        assertEquals(2, gateways.getChildCount());
        ((RadioButton) gateways.getChildAt(0)).setChecked(true);
        screen.findViewById(R.id.btnPay).performClick();
        return PortalSession.nextScreen();
    }

    @Test
    public void payTheBillOfACreditMeter() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1003", "9990002222");
        View root = home.getWindow().getDecorView();
        assertEquals("820.50", text(root, R.id.current_balance));
        assertEquals("Pay bill", text(root, R.id.btn_recharge_main));
        root.findViewById(R.id.btn_recharge_main).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        assertEquals("820.50", text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        assertTrue(gateway.getComponent().getClassName(), gateway.getStringExtra("BillUrl").startsWith(server.getUrl() + "payment/"));
    }

    @Test
    public void payTheDebt() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1002", "9990002222");
        View root = home.getWindow().getDecorView();
        PortalSession.waitFor(() -> text(root, R.id.outstanding_debt_amount).length() > 0);
        assertEquals("150", text(root, R.id.outstanding_debt_amount));
        root.findViewById(R.id.pay_debt_btn).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        assertEquals("150", text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        assertEquals("150", gateway.getStringExtra("amount"));
    }

    @Test
    public void guestRechargeRefusesAnAmountOverTheLimit() throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(R.id.quick_recharge).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        ((EditText) screen.findViewById(R.id.input_k_number)).setText("K1001");
        ((EditText) screen.findViewById(R.id.input_amount)).setText("150000");
        screen.findViewById(R.id.btn_online_pay).performClick();
        assertEquals("Amount exceeds the limit", PortalSession.lastAlert());

        ((EditText) screen.findViewById(R.id.input_amount)).setText("100");
        screen.findViewById(R.id.btn_online_pay).performClick();
        PortalSession.waitFor(() -> screen.findViewById(R.id.radioGroupPG) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildCount() > 0);
        assertEquals("K1001", text(screen.getWindow().getDecorView(), R.id.tv_k_number));
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildAt(0)).setChecked(true);
        screen.findViewById(R.id.btnPay).performClick();
        Intent gateway = PortalSession.nextScreen();
        assertEquals("100", gateway.getStringExtra("amount"));
    }
}
