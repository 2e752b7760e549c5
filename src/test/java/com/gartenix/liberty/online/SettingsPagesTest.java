package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Service.SendABCService;
import com.gartenix.liberty.online.Shared.Common;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;

import meter.StandInMeter;
import server.Readings;

/** Settings and the user details page reached from the drawer's header. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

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

    /** The user taps the setting at the position; returns the dialog it opens. */
    private AlertDialog setting(int position) throws Exception {
        OlderApp.open(main, R.string.title_settings);
        ListView settings = main.findViewById(R.id.settingslistView);
        // Clicks through the row's own view at that position, so the list's item click listener
        // handles it as a user tap would.
        settings.performItemClick(settings.getAdapter().getView(position, null, settings), position, 0);
        OlderApp.pump(() -> true);
        // The dialog is cast without a check: a setting that opened no AlertDialog fails here with
        // a ClassCastException or returns null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        OlderApp.pump(() -> true);
    }

    @Test
    public void clearingHistoryEmptiesTheRechargeHistory() throws Exception {
        // One accepted token in history is enough to see that clearing leaves the history list
        // empty.
        DBHelper.SaveIxriniaRechargeTokenInfo(new IxriniaRechargeInfoTable(null, "1111 2222", "01/01/2026 10:00", null,
                "Token(s) accepted.", "50.00", "T1", "Bluetooth", 0, 0, OlderApp.METER, "Rs"));
        press(setting(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.historyCleared), ShadowToast.getTextOfLatestToast());
        assertTrue(DBHelper.GetHistoryTokensModel().isEmpty());
    }

    @Test
    public void clearingCodesKeepsOnlyTheLastTwelveMonths() throws Exception {
        // Builds thirteen monthly codes: month 13 gives year 2026 (25 + 13/13) and month 01 (13 %
        // 13 == 0), so dates run from 2025-01-05 to 2026-01-05; the code's last digit is month %
        // 10, so months 11 to 13 repeat the codes of months 1 to 3.
        for (int month = 1; month <= 13; month++) {
            DBHelper.SaveMeterReadingCodeInfo(new IxriniaMeterReadingCodeTable(null, "2500000123450000000" + month % 10,
                    String.format("20%02d-%02d-05 10:00:00", 25 + month / 13, month % 13 == 0 ? 1 : month), 1, null, 0, OlderApp.METER));
        }
        press(setting(1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.abcCleared), ShadowToast.getTextOfLatestToast());
        // Twelve rows remain, and the loop shows the one dropped is the oldest, 2025-01.
        assertEquals(12, DBHelper.GetMeterReadingCodeModelByCodeType(0).size());
        for (IxriniaMeterReadingCodeTable code : DBHelper.GetMeterReadingCodeModelByCodeType(0)) {
            assertTrue(code.getMonth(), !code.getMonth().startsWith("2025-01"));
        }
    }

    @Test
    public void lowCreditLimitIsSavedAndAnEmptyOneRefused() throws Exception {
        AlertDialog limit = setting(2);
        EditText input = OlderApp.firstEditText(limit.getWindow().getDecorView());
        input.setText("250");
        press(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.limitSaved), ShadowToast.getTextOfLatestToast());
        // The saved limit is read back as the string typed in, not a number.
        assertEquals("250", DBHelper.GetSettingsModel().getLowCreditLimit());

        limit = setting(2);
        OlderApp.firstEditText(limit.getWindow().getDecorView()).setText("");
        // An empty entry is refused with its own toast, and the earlier limit of "250" stays
        // stored.
        press(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.nonEmptyLimit), ShadowToast.getTextOfLatestToast());
        assertEquals("250", DBHelper.GetSettingsModel().getLowCreditLimit());
    }

    @Test
    public void deregisteringEndsTheRegistrationOnTheServerAndThePhone() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        OlderApp.pump(() -> true);
        main.findViewById(R.id.deregisterButton).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The app-close message appears only after the server call ends; then the toast and a null
        // customer record show both sides were cleared.
        assertTrue(OlderApp.pump(() -> main.getString(R.string.message_app_close).equals(OlderApp.dialogText())));
        assertEquals(main.getString(R.string.deregisterSuccessful), ShadowToast.getTextOfLatestToast());
        assertNull(DBHelper.GetDBCostumerModel());
    }

    @Test
    public void autoSyncStartedWhileTheTimeIsNotAutomaticWaitsForItsNextCycle() throws Exception {
        OlderApp.automaticTime(false);
        // Pending main-looper work runs first, so any task still scheduled after the service start
        // belongs to the service.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(SendABCService.class).create().get().onStartCommand(null, 0, 1);
        // A next task later than now shows the cycle was put off, not run.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
    }

    /** The meter is paired and within reach; the auto-sync service starts its cycle. */
    private void startAutoSync() {
        BluetoothDevice device = app.placeMeter(new StandInMeter(OlderApp.METER, 12_345_000));
        DBHelper.SavePairConnectInfoModel(new IxriniaPairConnectInfoTable(null, device.getAddress(), OlderApp.METER, device.getName()));
        // The intent is null with flags 0 and start id 1.
        Robolectric.buildService(SendABCService.class).create().get().onStartCommand(null, 0, 1);
    }

    private static void saveCode(String code, String month, int status) {
        DBHelper.SaveMeterReadingCodeInfo(new IxriniaMeterReadingCodeTable(null, code, month, status, null, 0, OlderApp.METER));
    }

    @Test
    public void autoSyncStoresEachCodeReadOnceUnderItsOwnType() throws Exception {
        // the main code the meter still gives was kept last month, beside an older one
        saveCode(new SimpleDateFormat("yyMM").format(new Date()) + "0001234500000000", LocalDate.now().minusMonths(1) + " 10:00:00", 1);
        saveCode("25010000123400000000", "2025-01-05 10:00:00", 1);
        startAutoSync();
        // The server ends up holding two codes; two type-0 rows afterwards mean the meter's main
        // code was not stored a second time, and the one type-1 row is the second code read.
        assertTrue(OlderApp.pump(() -> Readings.abcCodes(app.server).size() == 2));
        assertEquals(2, DBHelper.GetMeterReadingCodeModelByCodeType(0).size());
        assertEquals(1, DBHelper.GetMeterReadingCodeModelByCodeType(1).size());
    }

    @Test
    public void autoSyncMarksEachCodeTheServerTookAsSent() throws Exception {
        // Status 0 marks this older code as not yet sent.
        saveCode("25010000123400000000", "2025-01-05 10:00:00", 0);
        // the server answers only once the meter's new codes are read and on their way too
        synchronized (app.server.store) {
            startAutoSync();
            assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByCodeType(0).size() == 2));
        }
        // Once the lock is released, no row is left with status 0 and the server holds three
        // codes: the old one and the two just read.
        assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByStatus(0).isEmpty()));
        assertEquals(3, Readings.abcCodes(app.server).size());
    }

    @Test
    public void autoSyncLetsTheMeterGoWhenOnlyTheSecondCodeIsDue() throws Exception {
        // A main code already stored today leaves only the second code due.
        saveCode("25010000123400000000", LocalDate.now() + " 10:00:00", 1);
        startAutoSync();
        assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByCodeType(1).size() == 1));
        // After that code is stored, the socket must close without a main-code read.
        assertTrue(OlderApp.pump(() -> !Common.bluetoothSocket.isConnected()));
    }

    @Test
    public void autoSyncLeavesOnTheBluetoothTheUserTurnedOn() throws Exception {
        // no meter is paired yet: the first cycle turns Bluetooth on and off again
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildService(SendABCService.class).create().get().onStartCommand(null, 0, 1);
        // the user turns Bluetooth on and pairs the meter; the next day's cycle reads it
        BluetoothDevice device = app.placeMeter(new StandInMeter(OlderApp.METER, 12_345_000));
        DBHelper.SavePairConnectInfoModel(new IxriniaPairConnectInfoTable(null, device.getAddress(), OlderApp.METER, device.getName()));
        // Moving the clock on a day brings the next cycle due, which now finds the paired meter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByCodeType(0).size() == 1));
        // Bluetooth is still on after the read, as the user left it.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
