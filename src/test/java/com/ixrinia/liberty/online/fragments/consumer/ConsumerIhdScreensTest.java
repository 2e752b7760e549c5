/*
 * Exercises the IHD screens through the dashboard, simulated meter, server and helpers inherited
 * from MeterScreens. One group of tests reads the meter from the load tile and checks the
 * displayed account and electrical values, including a read that finishes after the user has left
 * the screen. Another group raises events on the meter, or redeems supply tokens, and then acts on
 * the first alert listed. The last test reads the ABC code and uploads it from its own screen.
 * Waits use advertiseUntil when the meter must stay reachable, and SeedConsumer.until when only
 * app or server state is awaited.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billdesk.sdk.PaymentOptions;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.fragments.ihd.AlertInfoIHDFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.services.InternetService;
import com.ixrinia.liberty.online.services.MeterAlertService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;
import server.Readings;
import server.Vends;
import server.StandInServer;

/** The IHD screens: reading the meter, its alerts and its supply switch; the ABC code read there. */
public class ConsumerIhdScreensTest extends MeterScreens {
    @Test
    public void ihdReadShowsAccountAndElectricalInformation() throws Exception {
        // The load tile opens the IHD detail, and its refresh button starts a read of the meter.
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_electric_info).performClick();   // the load tile
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.reading_success);
        // The meter keeps advertising until the success prompt appears, since the read needs the
        // meter reachable the whole time.
        advertiseUntil(() -> success.equals(SeedConsumer.prompt()));
        assertEquals(success, SeedConsumer.prompt());
        SeedConsumer.settle();
        // These values come from the simulated meter: a balance of INR 540.25, a first-phase
        // voltage starting with 230 and a block tariff.
        assertEquals("INR 540.25", ((TextView) dashboard.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(((TextView) dashboard.findViewById(R.id.v1_value)).getText().toString().startsWith("230"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TARIFFTYPE_BLOCK), ((TextView) dashboard.findViewById(R.id.tv_tariff_type)).getText().toString());
    }

    @Test
    public void ihdScreenWithTheLoadLimitRightOpensBeforeAnyRead() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        // the utility grants the reduce-load-limit right; no reading of the meter is stored yet
        BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().menuCsv += "," + Enums.AppMenu.ReduceLoadLimit.getValue();
        dashboard.findViewById(R.id.rl_electric_info).performClick();
        SeedConsumer.settle();
        // No read has run, so the only check is that the IHD dashboard fragment opened.
        assertTrue(shown() instanceof DashboardIHDFragment);
    }

    @Test
    public void ihdReadEndingAfterTheUserLeftIsSaved() throws Exception {
        SeedConsumer.openConnectionHome(dashboard);
        dashboard.findViewById(R.id.rl_electric_info).performClick();
        SeedConsumer.settle();
        shown().getView().findViewById(R.id.button_detail_refresh).performClick();
        // The wait ends once the reading progress dialog shows its message, so leaving happens
        // while the read is still running.
        advertiseUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "Reading data from meter. Please wait...".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        open(R.id.nav_my_connections);   // the user leaves while the meter is read
        long registration = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().appRegistrationId;
        // The result is still stored after the user has left; the test polls the app database
        // until a reading exists for the registration.
        SeedConsumer.until(() -> Shared.getMeterReadingFromAppDb(registration) != null);
        assertEquals("540.25", Shared.getMeterReadingFromAppDb(registration).AccountInformation.getAccount_balance());
    }

    @Test
    public void alertIsAcknowledgedOnTheMeter() throws Exception {
        // Once raised, the event appears as the first alert, named by its event string. Its action
        // link asks for confirmation, after which the acknowledgement must report Success.
        meter.raise(15);   // cover open
        View alert = firstAlert();
        assertEquals(Enums.Event.Cover_Open.toString(), ((TextView) alert.findViewById(R.id.text_event_name)).getText().toString());
        alert.findViewById(R.id.link_event_action).performClick();
        confirmAndAdvertiseUntil(DataEnums.AcknowledgeEventStatus.Success.toString());
    }

    @Test
    public void alertActionIsOfferedAgainAfterACancel() throws Exception {
        meter.raise(15);   // cover open
        View alert = firstAlert();
        alert.findViewById(R.id.link_event_action).performClick();
        // Cancelling and then idling the main looper lets the dismissal finish; the same link must
        // then show a new dialog that can still be confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alert.findViewById(R.id.link_event_action).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirmAndAdvertiseUntil(DataEnums.AcknowledgeEventStatus.Success.toString());
    }

    @Test
    public void armedSupplyIsReconnected() throws Exception {
        // the utility's disconnect and reconnect tokens, typed on the meter's keypad, arm its switch
        meter.redeem(VendingKey.token("MTR1001", 1, VendingKey.SUPPLY, 0));
        meter.redeem(VendingKey.token("MTR1001", 2, VendingKey.SUPPLY, 0));
        View alert = firstAlert();
        assertEquals(Enums.Event.ARM.toString(), ((TextView) alert.findViewById(R.id.text_event_name)).getText().toString());
        alert.findViewById(R.id.link_event_action).performClick();
        confirmAndAdvertiseUntil(DataEnums.ConnectSupplyStatus.Success.toString());
    }

    @Test
    public void abcReadOfflineIsUploadedFromItsScreen() throws Exception {
        // The inherited helper reads the meter using the value from network(); the first row of
        // the ABC screen then offers a sync button, and clicking it uploads the code.
        readMeterOffline(network());
        open(R.id.nav_abc);
        item(R.id.meter_reading_recycler_view, 0).findViewById(R.id.btn_sync).performClick();
        String synced = RuntimeEnvironment.getApplication().getString(R.string.reading_sync_ok);
        SeedConsumer.until(() -> synced.equals(SeedConsumer.alert()));
        assertEquals(synced, SeedConsumer.alert());
        // The first ABC code the server received must carry the consumer's phone number with its
        // +91 prefix.
        assertEquals("+919990001111", Readings.abcCodes(server).get(0).get("PhoneNo").getAsString());   // the consumer's phone number
    }
}
