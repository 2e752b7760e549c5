/*
 * Runs the portal's payment flows under Robolectric against a local test server that each test
 * starts in setUp and stops in tearDown. Each flow signs in or opens the guest recharge, then
 * opens the payment screen the program starts. It waits for the gateway list that the server
 * sends, then picks a gateway and pays. throughGatewayScreen then plays the gateway screen's
 * browser: the Browser shadow records the address the screen posts to, the test fetches that page
 * over HTTP, and it hands the html back through the screen's JavaScript interface.
 * progressThenReceipt must come after that: it marks the transaction paid on the server and waits
 * for the receipt.
 */
package com.ixrinia.liberty.online.telrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.billdeskweb.BillDeskViewActivity;
import com.ixrinia.billdeskweb.Constants;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import server.StandInServer;
import server.Vends;

/** Paying from the portal: bills, debts, recharges, the gateway and the payment history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPortalTest.Browser.class)
public class PaymentPortalTest {

    /**
     * Handle of the server started for the current test; the tests use it to mark a transaction
     * paid and to read the OTP sent to a mobile.
     */
    private StandInServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // start resets the Firebase instances and the preference-helper singletons before it
        // serves, so no test sees the previous test's application context.
        server = PortalSession.start();
    }

    @After
    public void tearDown() {
        // Stops this test's server so that the next setUp can serve a fresh one.
        ServerSession.stop(server);
    }

    /** The gateway choice, once the screen lists it. */
    private static RadioGroup gateways(FragmentContainerActivity screen) throws Exception {
        // The gateway list comes from a server answer handled on the main looper, so the test
        // waits until the group exists and has at least one radio button.
        PortalSession.waitFor(() -> screen.findViewById(R.id.radioGroupPG) != null
                && ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildCount() > 0);
        return screen.findViewById(R.id.radioGroupPG);
    }

    /** Picks gateway n of the choice and pays; returns the gateway page's intent. */
    private static Intent payGateway(FragmentContainerActivity screen, int n) throws Exception {
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.radioGroupPG)).getChildAt(n)).setChecked(true);
        // The gateway must already be checked when Pay is clicked; n is the child position, where
        // 0 is the gateway that CCAvenue tests use and 1 is BillDesk.
        screen.findViewById(R.id.btnPay).performClick();
        // nextScreen skips started intents without a component, so the result is the intent for
        // the gateway page's activity.
        return PortalSession.nextScreen();
    }

    /** Proceeds to the gateway choice, picks the first gateway and pays; returns the gateway page's intent. */
    private static Intent payThroughFirstGateway(FragmentContainerActivity screen) throws Exception {
        screen.findViewById(R.id.btn_proceed_pay).performClick();
        // Both payment screens that use this helper are expected to offer exactly two gateways.
        assertEquals(2, gateways(screen).getChildCount());
        return payGateway(screen, 0);
    }

    /** The gateway screen's browser: it keeps the address the screen posts to. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Stays null until the gateway screen calls postUrl; nothing is loaded, so
         * throughGatewayScreen fetches the page itself.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url;
        }
    }

    /**
     * Goes through the gateway screen that the program started, as its browser: loads the address
     * the screen posts to, follows the gateway to the page it ends on and reports that page
     * finished; the screen then asks for the page's html through its JavaScript interface and
     * gets it. The screen's result goes back to the program's screen.
     */
    private static Intent throughGatewayScreen(FragmentContainerActivity screen, Intent gateway) throws Exception {
        // Builds the activity class that the intent names, with that intent, so the gateway screen
        // gets the payment's extras; setup runs it up to resumed.
        Activity page = Robolectric.buildActivity(Class.forName(gateway.getComponent().getClassName())
                .asSubclass(Activity.class), gateway).setup().get();
        WebView view = page.findViewById(R.id.webview);
        // Because the class is registered as a shadow in @Config, extracting from the screen's
        // WebView yields this Browser with its posted field.
        Browser browser = Shadow.extract(view);
        PortalSession.waitFor(() -> browser.posted != null);
        // The request is a POST with an empty body. HttpURLConnection follows redirects, so once
        // the response is read, getURL is the page the gateway ends on.
        HttpURLConnection http = (HttpURLConnection) new URL(browser.posted).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().close();
        String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The screen's WebViewClient gets the start and finish callbacks that a real WebView would
        // send, using the final address.
        browser.getWebViewClient().onPageStarted(view, http.getURL().toString(), null);
        browser.getWebViewClient().onPageFinished(view, http.getURL().toString());
        // On page finish the screen is expected to load a javascript: address that calls
        // HTMLOUT.processHTML; the fetched address is the failure message.
        assertTrue(http.getURL().toString(), browser.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        Object out = browser.getJavascriptInterface("HTMLOUT");
        // The interface object's class may not be public, so the method is found reflectively and
        // made accessible.
        Method processHtml = out.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // Strips the leading "<html>" and the last "</html>" and wraps the rest in head tags. For
        // example, "<html><body>ok</body></html>" becomes "<head><body>ok</body></head>". This
        // assumes that the page starts exactly with "<html>".
        processHtml.invoke(out, "<head>" + html.substring("<html>".length(), html.lastIndexOf("</html>")) + "</head>");
        assertTrue(page.isFinishing());
        // Hands the gateway screen's result code and intent to the payment screen, as
        // onActivityResult would.
        shadowOf(screen).receiveResult(gateway, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Returned so that tests can check the status extra the gateway screen reported.
        return shadowOf(page).getResultIntent();
    }

    /**
     * The payment's progress while it is unpaid, then, once test code marks it received, its
     * receipt, which names the gateway that took the payment.
     */
    private View progressThenReceipt(FragmentContainerActivity screen, String gateway) throws Exception {
        // The status list fills from a server answer, so the test waits for its first row before
        // it reads it.
        PortalSession.waitFor(() -> screen.findViewById(R.id.pp_status_recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.pp_status_recycler_view)).getAdapter().getItemCount() > 0);
        RecyclerView steps = screen.findViewById(R.id.pp_status_recycler_view);
        assertTrue(PortalSession.texts(PortalSession.row(steps, 0)).contains("Payment initiated"));
        // vendCode belongs to the receipt, which must not show while the transaction is unpaid.
        assertNull(screen.findViewById(R.id.vendCode));
        String transaction = ((TextView) screen.findViewById(R.id.pp_transaction_id)).getText().toString();

        // The server keys its payments by the transaction id shown on the progress screen; after
        // this the screen's own checks turn the progress into the receipt.
        server.setPaid(transaction);
        PortalSession.waitFor(() -> screen.findViewById(R.id.vendCode) != null);
        View receipt = screen.getWindow().getDecorView();
        assertEquals(transaction, PortalSession.text(receipt, R.id.transaction_id));
        assertEquals("Success", PortalSession.text(receipt, R.id.mains_heading));
        assertEquals(gateway, PortalSession.text(receipt, R.id.payment_gateway_name));
        return receipt;
    }

    @Test
    public void payTheBillOfACreditMeter() throws Exception {
        // K1003 is a credit meter, so home shows its bill balance, and the main button reads "Pay
        // bill" rather than a recharge label.
        TelrarexDashboardActivity home = PortalSession.home(server, "K1003", "9990002222");
        View root = home.getWindow().getDecorView();
        assertEquals("820.50", PortalSession.text(root, R.id.current_balance));
        assertEquals("Pay bill", PortalSession.text(root, R.id.btn_recharge_main));
        root.findViewById(R.id.btn_recharge_main).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        // The bill screen fills the amount to pay with the whole balance shown on home.
        assertEquals("820.50", PortalSession.text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        // The first gateway opens the CCAvenue page activity.
        assertEquals(CCAvneueViewActivity.class.getName(), gateway.getComponent().getClassName());
        throughGatewayScreen(screen, gateway);
        // A bill's receipt has no token.
        assertEquals(View.GONE, progressThenReceipt(screen, "CCAvenue").findViewById(R.id.vendCode).getVisibility());
    }

    @Test
    public void payTheDebt() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1002", "9990002222");
        View root = home.getWindow().getDecorView();
        // The debt arrives in a later answer than the rest of home, so the test waits until the
        // field has text.
        PortalSession.waitFor(() -> PortalSession.text(root, R.id.outstanding_debt_amount).length() > 0);
        assertEquals("150", PortalSession.text(root, R.id.outstanding_debt_amount));
        root.findViewById(R.id.pay_debt_btn).performClick();
        FragmentContainerActivity screen = PortalSession.open(PortalSession.nextScreen());
        assertEquals("150", PortalSession.text(screen.getWindow().getDecorView(), R.id.input_bill_debt_amount));
        Intent gateway = payThroughFirstGateway(screen);
        // The debt amount reaches the gateway page unchanged as the "amount" extra.
        assertEquals("150", gateway.getStringExtra("amount"));
    }

    @Test
    public void debtShowsAfterSwitchingFromACreditMeter() throws Exception {
        TelrarexDashboardActivity home = PortalSession.home(server, "K1003", "9990002222");
        View root = home.getWindow().getDecorView();
        // The same mobile's prepaid connection, K1002, picked in the connection list.
        ((Spinner) home.findViewById(R.id.title_drop)).setSelection(0);
        // The test waits for the exact value because home first shows K1003, and the debt field
        // fills only after the switched connection's details arrive.
        PortalSession.waitFor(() -> "150".equals(PortalSession.text(root, R.id.outstanding_debt_amount)));
        assertEquals("150", PortalSession.text(root, R.id.outstanding_debt_amount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.outstanding_debt_amount_layout).getVisibility());
    }

    /** Opens the guest recharge from the LT/CT login and types the seed's consumer K1001. */
    private static FragmentContainerActivity guestRecharge() throws Exception {
        // Opened without signing in: the quick recharge button on the login screen starts the
        // guest recharge screen.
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
        // After the refusal, a valid amount of 100 leads to the gateway list and shows the typed
        // consumer number.
        gateways(screen);
        assertEquals("K1001", PortalSession.text(screen.getWindow().getDecorView(), R.id.tv_k_number));
        Intent gateway = payGateway(screen, 0);
        assertEquals("100", gateway.getStringExtra("amount"));
    }

    @Test
    public void guestRechargeThroughBillDeskToTheReceipt() throws Exception {
        FragmentContainerActivity screen = guestRecharge();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("750");
        screen.findViewById(R.id.btn_online_pay).performClick();
        // Position 1 is the BillDesk gateway; its receipt shows the gateway name as "Billdesk".
        assertEquals("BillDesk", ((RadioButton) gateways(screen).getChildAt(1)).getText().toString());
        Intent gateway = payGateway(screen, 1);
        assertEquals(BillDeskViewActivity.class.getName(), gateway.getComponent().getClassName());
        throughGatewayScreen(screen, gateway);
        // A guest recharge's receipt carries a token in vendCode, unlike a bill's.
        assertTrue(PortalSession.text(progressThenReceipt(screen, "Billdesk"), R.id.vendCode).length() > 0);
    }

    /** The return page of an unpaid payment is no success, though its transaction number holds the paid status code's digits. */
    @Test
    public void billDeskReturnPageOfAPendingPaymentIsNoSuccess() throws Exception {
        // Sets where the server's ids continue from, which fixes the transaction number this
        // payment gets.
        Vends.idsFrom(server, 10299);   // the payment is TXN10300
        FragmentContainerActivity screen = guestRecharge();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("750");
        screen.findViewById(R.id.btn_online_pay).performClick();
        gateways(screen);
        Intent result = throughGatewayScreen(screen, payGateway(screen, 1));
        // The BillDesk screen's result reports an unknown status for the unpaid payment, not a
        // success.
        assertEquals("Status Not Known!", result.getStringExtra(Constants.INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE));
    }

    /** Closing the screen while a payment is in progress stops its countdown, which would otherwise run out on a screen that is gone. */
    @Test
    public void closingThePaymentProgressStopsItsCountdown() throws Exception {
        LoginConsumerActivitySumo login = Robolectric.buildActivity(LoginConsumerActivitySumo.class).setup().get();
        login.findViewById(R.id.quick_recharge).performClick();
        // Built through its controller, not through open, so that the screen can be destroyed
        // later.
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, PortalSession.nextScreen()).setup();
        FragmentContainerActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.input_k_number)).setText("K1001");
        ((EditText) screen.findViewById(R.id.input_amount)).setText("750");
        screen.findViewById(R.id.btn_online_pay).performClick();
        gateways(screen);
        throughGatewayScreen(screen, payGateway(screen, 1));
        PortalSession.waitFor(() -> screen.findViewById(R.id.pp_status_recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.pp_status_recycler_view)).getAdapter().getItemCount() > 0);
        // After destroy, the looper is advanced 13 minutes (780 s), past the 720 s countdown. The
        // test has no assertion after this, so it fails only if something throws.
        controller.pause().stop().destroy();
        // past the payment's 720-second countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(13));
    }

    @Test
    public void paymentHistoryListsTheRecharge() throws Exception {
        FragmentContainerActivity screen = guestRecharge();
        // A preset amount button starts the payment. The gateway page is started but never
        // completed, so the payment stays unpaid.
        screen.findViewById(R.id.btn_recharge_1).performClick();
        gateways(screen);
        payGateway(screen, 0);

        FragmentContainerActivity again = guestRecharge();
        // A second guest recharge screen for the same consumer opens the history, which loads from
        // the server.
        again.findViewById(R.id.recharge_btn).performClick();
        PortalSession.waitFor(() -> again.findViewById(R.id.history_guest_recharge) != null
                && ((RecyclerView) again.findViewById(R.id.history_guest_recharge)).getAdapter() != null);
        RecyclerView history = again.findViewById(R.id.history_guest_recharge);
        // There is one row for the single payment made above, marked pending because it was never
        // completed.
        assertEquals(1, history.getAdapter().getItemCount());
        List<String> row = PortalSession.texts(PortalSession.row(history, 0));
        assertTrue(row.toString(), row.contains("Payment pending"));
    }
}
