package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Shared.Common;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import meter.StandInMeter;

/** The pages that need the utility's server: Online recharge with its gateway, and Reissue. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePagesTest {

    private OlderApp app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new OlderApp();
        main = app.registeredMain();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The user asks to pay the amount online; returns the gateway page the app opened. */
    private Intent pay(String amount) throws Exception {
        OlderApp.open(main, R.string.title_section11);
        TextView meterNo = main.findViewById(R.id.displayMeterNo_textbox);
        assertTrue(OlderApp.pump(() -> OlderApp.METER.equals(meterNo.getText().toString())));
        ((EditText) main.findViewById(R.id.amount_editText)).setText(amount);
        main.findViewById(R.id.pay_button).performClick();
        Intent gateway = OlderApp.await(CCAvneueViewActivity.class);
        assertNotNull(gateway);
        return gateway;
    }

    /** The gateway page ends with its answer, as its page reports it. */
    private void gatewayAnswers(Intent gateway, String status) throws Exception {
        Intent answer = new Intent().putExtra("INTENT_CCAVENUE_STATUS_RESPONSE", status)
                .putExtra("order_id", gateway.getStringExtra("order_id")).putExtra("payment_mode", "Net Banking");
        shadowOf(main).receiveResult(gateway, Activity.RESULT_OK, answer);
        OlderApp.pump(() -> true);
    }

    @Test
    public void unpaidGatewayAnswerIsShown() throws Exception {
        gatewayAnswers(pay("120"), "Failure");
        assertEquals("Payment failed", OlderApp.dialogText());
    }

    @Test
    public void paidRechargeGetsItsTokenWhichReissueListsAndSendsToTheMeterOnce() throws Exception {
        // the user registers again (each registration starts the older app afresh)
        app.register();
        main = OlderApp.launch();
        Intent gateway = pay("50");
        assertEquals("50.00", gateway.getStringExtra("amount"));
        // test only: the gateway took the money
        app.server.setPaid(gateway.getStringExtra("order_id"));
        gatewayAnswers(gateway, "Success");
        assertTrue(OlderApp.pump(() -> !DBHelper.GetPendingTokensModel().isEmpty()));
        List<IxriniaRechargeInfoTable> tokens = DBHelper.GetPendingTokensModel();
        assertEquals("50.00", tokens.get(0).getAmount());
        String token = tokens.get(0).getToken();

        OlderApp.open(main, R.string.title_reissue_vend);
        ListView reissued = main.findViewById(R.id.reissuevendlistView);
        assertTrue(OlderApp.pump(() -> reissued.getAdapter() != null && reissued.getAdapter().getCount() == 1));
        android.view.View row = reissued.getAdapter().getView(0, null, reissued);
        assertEquals(token, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("(Rs) 50.00", ((TextView) row.findViewById(R.id.tokenAmounttextView)).getText().toString());
        assertEquals("netbanking", ((TextView) row.findViewById(R.id.statusTextView)).getText().toString());

        // at the meter (Rs 123.45 in 1/100000 units), the user connects and sends the reissued token
        StandInMeter meter = new StandInMeter(OlderApp.METER, 12_345_000);
        OlderApp.connect(main, app.placeMeter(meter));
        OlderApp.open(main, R.string.title_reissue_vend);
        assertTrue(OlderApp.pump(() -> reissuedList().getAdapter() != null && reissuedList().getAdapter().getCount() == 1));
        reissuedList().getAdapter().getView(0, null, reissuedList()).findViewById(R.id.btn_pair).performClick();
        // the meter knows the server's token by the vending key they share; the balance read after it
        // is shown on the home screen: the old balance plus 50
        String accepted = main.getString(R.string.finalTokenAcceptMsg) + " Rs 50.00 successfully.";
        assertTrue(OlderApp.pump(() -> OlderApp.dialogText() != null && OlderApp.dialogText().startsWith(accepted)
                && !Common.bluetoothSocket.isConnected()));
        OlderApp.open(main, R.string.title_section15);
        assertEquals("173.45", ((TextView) main.findViewById(R.id.accountBalance)).getText().toString());

        // sent again, the used token is refused and the meter's reason is shown
        OlderApp.open(main, R.string.title_reissue_vend);
        assertTrue(OlderApp.pump(() -> reissuedList().getAdapter() != null && reissuedList().getAdapter().getCount() == 1));
        reissuedList().getAdapter().getView(0, null, reissuedList()).findViewById(R.id.btn_pair).performClick();
        String duplicate = main.getString(R.string.reason102);
        assertTrue(OlderApp.pump(() -> duplicate.equals(OlderApp.dialogText()) && !Common.bluetoothSocket.isConnected()));
        assertEquals(17_345_000, meter.getBalance());
        // the refused token is done with: Offline recharge offers nothing to send
        OlderApp.open(main, R.string.title_offline_recharge);
        ListView pending = main.findViewById(R.id.token_list);
        assertTrue(OlderApp.pump(() -> pending.getAdapter() != null));
        assertEquals(0, pending.getAdapter().getCount());
    }

    @Test
    public void paidAmountWithAFractionGetsItsToken() throws Exception {
        Intent gateway = pay("50.5");
        assertEquals("50.50", gateway.getStringExtra("amount"));
        // test only: the gateway took the money
        app.server.setPaid(gateway.getStringExtra("order_id"));
        gatewayAnswers(gateway, "Success");
        assertTrue(OlderApp.pump(() -> !DBHelper.GetPendingTokensModel().isEmpty()));
        assertEquals("50.50", DBHelper.GetPendingTokensModel().get(0).getAmount());
    }

    @Test
    public void neighboursMeterTappedRightAfterAnOnlineRechargeIsNotTheUsers() throws Exception {
        StandInMeter own = new StandInMeter(OlderApp.METER, 12_345_000);
        OlderApp.connect(main, app.placeMeter(own));
        Intent gateway = pay("50");
        // test only: the gateway took the money
        app.server.setPaid(gateway.getStringExtra("order_id"));
        gatewayAnswers(gateway, "Success");
        // the app sends the token to the paired meter and shows the balance it then reads
        assertTrue(OlderApp.pump(() -> OlderApp.dialogText() != null && OlderApp.dialogText().startsWith(main.getString(R.string.finalTokenAcceptMsg))));
        assertEquals(17_345_000, own.getBalance());

        // at once the user taps a neighbour's meter on Connect device
        android.bluetooth.BluetoothDevice device = app.placeMeter(new StandInMeter("GTX2002", 12_345_000));
        OlderApp.open(main, R.string.title_connect_device);
        OlderApp.discovered(device);
        ListView found = main.findViewById(R.id.available_listView);
        assertTrue(OlderApp.pump(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1));
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_pair).performClick();
        String notYours = main.getString(R.string.serialNumberNotMatched);
        String notFound = main.getString(R.string.serialNumberNotFound);
        OlderApp.pump(() -> notYours.equals(OlderApp.dialogText()) || notFound.equals(OlderApp.dialogText()));
        assertEquals(notYours, OlderApp.dialogText());
        // the user had Bluetooth on: the app leaves it on
        assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void reissueLeftAtOnceWhileOfflineLoadsNothing() throws Exception {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OlderApp.open(main, R.string.title_reissue_vend);
        OlderApp.open(main, R.string.title_section15);
        // the page's delayed load comes due after the user has left it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(main.getString(R.string.noInternet), OlderApp.dialogText());
    }

    @Test
    public void reissueOpenedOfflineStopsWaitingForTheNetworkOnceLeft() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OlderApp.open(main, R.string.title_reissue_vend);
        assertTrue(OlderApp.pump(() -> main.getString(R.string.noInternet).equals(OlderApp.dialogText())));
        OlderApp.open(main, R.string.title_section15);
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }

    @Test
    public void reissuePageShownAgainStillListsTheServersToken() throws Exception {
        Intent gateway = pay("50");
        // test only: the gateway took the money
        app.server.setPaid(gateway.getStringExtra("order_id"));
        gatewayAnswers(gateway, "Success");
        assertTrue(OlderApp.pump(() -> !DBHelper.GetPendingTokensModel().isEmpty()));
        OlderApp.open(main, R.string.title_reissue_vend);
        assertTrue(OlderApp.pump(() -> reissuedList().getAdapter() != null && reissuedList().getAdapter().getCount() == 1));
        // the token is part sent (its counter moves on), the page is opened, then all of it is sent
        IxriniaReissueTable row = DBHelper.GetReissueModelList().get(0);
        row.setTokenCounterReissue(1);
        DBHelper.SaveReissueTableInfo(row);
        OlderApp.open(main, R.string.title_reissue_vend);
        assertTrue(OlderApp.pump(() -> reissuedList().getAdapter() != null));
        row.setTokenCounterReissue(0);
        DBHelper.SaveReissueTableInfo(row);
        // the same page's view is made again, as when it comes back from the back stack
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(OlderApp.pump(() -> reissuedList().getAdapter() != null));
        assertEquals(1, reissuedList().getAdapter().getCount());
    }

    private ListView reissuedList() {
        return main.findViewById(R.id.reissuevendlistView);
    }
}
