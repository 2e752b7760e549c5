/*
 * Tests typing a token on the offline recharge screen, sending it to the meter, and refusing a
 * repeated or too-short token. The tests run under Robolectric through the base class's inherited
 * annotation. The main test has the server issue a token as if bought at a vending point, then
 * adds it. It then has the vend history number the token, sends all to the meter, and tries the
 * same token again.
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
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.fragments.ihd.AlertInfoIHDFragment;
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

import java.time.Duration;

import meter.MeterInPlace;
import meter.StandInMeter;
import meter.VendingKey;
import server.Vends;
import server.StandInServer;

/** Tokens typed and sent to the meter. */
public class ConsumerTokenScreensTest extends MeterScreens {
    /** Offline recharge from the drawer, once the tokens it fetches on opening are in. */
    private void openEnterToken() throws InterruptedException {
        open(R.id.nav_offline_recharge);
        // Waits for the token-fetching progress dialog to show and close, so tokens are added to a
        // screen that has finished loading.
        untilProgressEnds(R.string.fetchTokens);
    }

    @Test
    public void typedTokenReachesTheMeterOnce() throws Exception {
        openEnterToken();
        // The server issues this token for SP1001 and meter MTR1001, worth Rs 100, outside the
        // app.
        String token = Vends.boughtAtVendingPoint(server, "SP1001", "MTR1001", 100);   // its receipt in hand
        addToken(token);
        untilProgressEnds(R.string.parsingTokens);   // the screen is free again
        SeedConsumer.until(() -> shown().getView().<RecyclerView>findViewById(R.id.vend_recycler_view).getAdapter() != null);
        TextView number = item(R.id.vend_recycler_view, 0).findViewById(R.id.text_transaction_no);
        // A typed token that the vend history has not yet numbered shows transaction number 0.
        assertEquals("0", number.getText().toString());

        // the vend history numbers the typed token; Send all sends it
        shown().getView().findViewById(R.id.button_reissue).performClick();
        // Reissue counts as done once the first row's number is anything other than 0.
        SeedConsumer.until(() -> !"0".equals(((TextView) item(R.id.vend_recycler_view, 0).findViewById(R.id.text_transaction_no)).getText().toString()));
        assertFalse("0".equals(((TextView) item(R.id.vend_recycler_view, 0).findViewById(R.id.text_transaction_no)).getText().toString()));
        shown().getView().findViewById(R.id.btn_send_all).performClick();
        // Waits for the starting balance of 54025000 to change, then expects exactly 10000000
        // more.
        advertiseUntil(() -> meter.getBalance() != 54025000);
        assertEquals(64025000, meter.getBalance());   // Rs 100 more
        // after the token the app reads the balance and billing code anew
        advertiseUntil(() -> "".equals(SeedConsumer.alert()));

        // The same token added again must be refused as a duplicate and must leave the balance
        // unchanged.
        addToken(token);
        SeedConsumer.until(() -> RuntimeEnvironment.getApplication().getString(R.string.duplicateEntry).equals(SeedConsumer.alert()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.duplicateEntry), SeedConsumer.alert());
        assertEquals(64025000, meter.getBalance());
    }

    @Test
    public void shortTokenIsNotTaken() throws Exception {
        openEnterToken();
        addToken("12345");
        // Five digits are refused as soon as add is pressed, with no fetch to wait for.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pasteTokenMsg), SeedConsumer.alert());
    }
}
