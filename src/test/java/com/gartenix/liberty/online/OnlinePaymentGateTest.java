/*
 * Saves a customer record with a chosen feature flag and page list, starts the main activity and
 * calls quick pay on the home page, then checks either the toolbar title it switched to or the
 * alert it raised. Each test goes through home, so the record is always saved before the activity
 * is built and sees it at start. lastAlert reads only the newest alert dialog, so it must be
 * called right after the quick pay that produced it.
 */
package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.provider.Settings;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Quick pay on the home page opens online payment only when the user may open the Online page
 * and the feature flag is "2"; otherwise it says why not.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentGateTest {

    private MainActivity home(String featureFlag, String pages) {
        // Automatic time is switched on first, so the activity starts with the same setting in
        // every case here and only the flag and page list vary.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        IxriniaCustomerInfoTable customer = new IxriniaCustomerInfoTable();
        customer.setFeatureFlag(featureFlag);
        customer.setDynamicMenuString(pages);
        DBHelper.SaveCustomerInfo(customer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Quick pay runs only after setup() has taken the activity through its start, so the home
        // page it acts on is already in place.
        HomescreenFragment.getInstance().quickPay();
        return activity;
    }

    private String lastAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registeredUserWithOnlinePageGetsOnlinePayment() {
        // Flag "2" with a list holding 4 opens Online recharge, whose title replaces the
        // toolbar's.
        MainActivity activity = home("2", "1,4");
        assertEquals(activity.getString(R.string.title_section11), MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void registeredUserWithoutOnlinePageIsToldTheUtilityDidNotOpt() {
        // Same flag, but 4 is missing from the list: the alert is shown and the toolbar keeps the
        // home page title.
        MainActivity activity = home("2", "1,3");
        assertEquals(activity.getString(R.string.utilityDidntOpt), lastAlert());
        assertEquals(activity.getString(R.string.title_section15), MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void unregisteredUserIsAskedToRegister() {
        // Only the flag differs from the passing case; the expected message is two strings joined
        // by one space.
        MainActivity activity = home("0", "1,4");
        assertEquals(activity.getString(R.string.featureRegUser) + " " + activity.getString(R.string.registerRequest), lastAlert());
    }
}
