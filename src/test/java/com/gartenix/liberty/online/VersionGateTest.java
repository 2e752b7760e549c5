/*
 * Runs the launch screen's check for each case: gate sets the system automatic-time setting,
 * creates the launch activity, and with automatic time on writes the app id bounds and the
 * dismissal flag into the stored customer record before asking the activity to move on. Each test
 * then reads which activity was started next and, where it matters, whether the dismissal was
 * kept. gate calls methods on the stored customer record without a null check, so one must already
 * exist.
 */
package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.DateTimeChangeActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash screen's gate: the running version (19) against the server's min and max app ids,
 * and the automatic-time requirement.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {

    private AppLaunchActivity gate(boolean automaticTime, int minAppId, int maxAppId, boolean dismissed) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AUTO_TIME, automaticTime ? 1 : 0);
        // Only create() runs here, not the full setup, so the test itself triggers the move on
        // through callMainActivity.
        AppLaunchActivity activity = Robolectric.buildActivity(AppLaunchActivity.class).create().get();
        // With automatic time off, the record is left alone and callMainActivity is never called.
        if (automaticTime) {
            IxriniaCustomerInfoTable customer = DBHelper.GetDBCostumerModel();
            customer.setMinAppId(minAppId);
            customer.setMaxAppId(maxAppId);
            customer.setDoNotShowMsg(dismissed);
            DBHelper.SaveCustomerInfo(customer);
            activity.callMainActivity();
        }
        return activity;
    }

    @Test
    public void fromMinimumBelowMaximumGoesOnOnceTheRecommendationIsIgnored() {
        // 19 lies between 17 and 20, below the maximum, and with the recommendation already
        // dismissed the app still goes on to MainActivity.
        AppLaunchActivity dismissed = gate(true, 17, 20, true);
        Intent next = shadowOf(dismissed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void atMaximumGoesOnAndClearsTheDismissal() {
        // A maximum of 19 equals the running version, so it goes on and the stored dismissal reads
        // false afterwards.
        AppLaunchActivity activity = gate(true, 17, 19, true);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DBHelper.GetDBCostumerModel().getDoNotShowMsg());
    }

    @Test
    public void zeroBoundTurnsTheGateOff() {
        // A minimum of 0 with nothing dismissed still leads straight to MainActivity.
        AppLaunchActivity activity = gate(true, 0, 25, false);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
