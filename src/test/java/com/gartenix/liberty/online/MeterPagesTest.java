/*
 * Tests the pages that talk to the meter. setUp registers the user through the SUMO login, puts a
 * bonded meter within reach and opens the main screen; tests then connect through the drawer,
 * paste vend messages on Offline recharge and check the screen, the database and the meter's own
 * balance. tearDown waits for the app to release the meter's socket before stopping the server
 * session.
 */
package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import meter.StandInMeter;

/** The pages that talk to the meter: Connect device, the home balance, Quick meter reading. */
@RunWith(RobolectricTestRunner.class)
public class MeterPagesTest {

    private OlderApp app;
    private StandInMeter meter;
    private BluetoothDevice device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new OlderApp();
        app.register();
        // The starting balance of 12_345_000 is shown on the home page as "123.45" after
        // connecting.
        meter = new StandInMeter(OlderApp.METER, 12_345_000);
        device = app.placeMeter(meter);
        main = OlderApp.launch();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void connectingReadsTheMetersCodesUploadsAndListsThemAndShowsItsBalance() throws Exception {
        OlderApp.connect(main, device);
        assertEquals("123.45", ((TextView) main.findViewById(R.id.accountBalance)).getText().toString());
        assertEquals(OlderApp.METER, DBHelper.GetPairConnectInfoModel().getConnectedMeterSerialNumber());
        // The expected reading codes begin with the current yyMM, so the expected strings are
        // built from the test's own clock.
        String month = new java.text.SimpleDateFormat("yyMM").format(new java.util.Date());
        List<IxriniaMeterReadingCodeTable> mains = DBHelper.GetMeterReadingCodeModelByCodeType(0);
        List<IxriniaMeterReadingCodeTable> secondary = DBHelper.GetMeterReadingCodeModelByCodeType(1);
        assertEquals(month + "0001234500000000", mains.get(0).getAbcToken());
        assertEquals(month + "0000000000000000", secondary.get(0).getAbcToken());
        // the server took both: each is marked as sent
        assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByCodeType(0).get(0).getStatus() == 1
                && DBHelper.GetMeterReadingCodeModelByCodeType(1).get(0).getStatus() == 1));
        // Quick meter reading lists both
        OlderApp.open(main, R.string.title_quick_meter_reading);
        ListView codes = main.findViewById(R.id.abcListView);
        // Two entries, one for each code type read on connect.
        assertEquals(2, codes.getAdapter().getCount());
    }

    @Test
    public void offlineRechargeLeftAtOnceLoadsNothing() throws Exception {
        OlderApp.open(main, R.string.title_offline_recharge);
        // Keeps the loading dialog the page shows on opening, so it can still be checked after
        // leaving the page.
        Dialog loading = ShadowDialog.getLatestDialog();
        OlderApp.open(main, R.string.title_section15);
        // the page's delayed load comes due after the user has left it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving the page before its delayed load must leave no loading dialog showing.
        assertFalse(loading.isShowing());
    }

    /** The user pastes the vend message on Offline recharge and taps Add. */
    private ListView enter(String message) throws Exception {
        OlderApp.open(main, R.string.title_offline_recharge);
        EditText box = main.findViewById(R.id.manualEntry_textbox);
        // The box is given focus as a user tapping it would, before the text is set.
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(box);
        box.setText(message);
        main.findViewById(R.id.add_button).performClick();
        // A condition that is always true pumps the looper once, 200 ms, so the Add handler's work
        // is done.
        OlderApp.pump(() -> true);
        return main.findViewById(R.id.token_list);
    }

    private static String vend(String token) {
        // Wraps the token, in parentheses after the meter serial, between the #vend and vend#
        // marks; a bare token without them is refused.
        return "Your recharge #vendT1,City Power," + OlderApp.METER + ",(" + token + "),50.00,Rsvend# thank you";
    }

    private void send(ListView tokens) throws Exception {
        // Builds a fresh row view from the adapter and clicks its button, which works only because
        // the adapter wires the click listener in getView.
        tokens.getAdapter().getView(0, null, tokens).findViewById(R.id.btn_pair).performClick();
    }

    @Test
    public void enteredTokenIsSentToTheMeterAndRefusedWhenEnteredAgain() throws Exception {
        OlderApp.connect(main, device);
        meter.issue("12345678901234567890", 5_000_000);

        ListView tokens = enter(vend("1234 5678 9012 3456 7890"));
        assertEquals(1, tokens.getAdapter().getCount());
        send(tokens);
        String accepted = main.getString(R.string.finalTokenAcceptMsg) + " Rs 50.00 successfully.";
        assertTrue(OlderApp.pump(() -> OlderApp.dialogText() != null && OlderApp.dialogText().startsWith(accepted)));
        // 12_345_000 plus the token's 5_000_000 gives 17_345_000, which the dialog reports as Rs
        // 50.00; the sent token also leaves the list.
        assertEquals(17_345_000, meter.getBalance());
        assertEquals(0, tokens.getAdapter().getCount());

        // the same message again is refused on entry
        tokens = enter(vend("12345678901234567890"));
        // The same digits without spaces still count as the token already entered.
        assertEquals(main.getString(R.string.duplicateEntry), OlderApp.dialogText());
        assertEquals(0, tokens.getAdapter().getCount());
    }

    @Test
    public void messageWithoutTheVendMarksIsNotTaken() throws Exception {
        ListView tokens = enter("12345678901234567890");
        assertEquals(main.getString(R.string.pasteTokenMsg), OlderApp.dialogText());
        // No entry was ever added, so the list may have no adapter yet; that case counts as zero.
        assertEquals(0, tokens.getAdapter() == null ? 0 : tokens.getAdapter().getCount());
    }
}
