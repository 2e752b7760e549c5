/*
 * Acts as the splash-screen launcher: it checks automatic time, seeds local settings and customer
 * records, and routes the user onward. onCreate records the running version, seeds defaults on
 * first launch, then either posts common.updateService (online) or, after a delay, compares the
 * stored version against the stored min/max bounds (offline). The same three-way comparison
 * appears in callMainActivity, callUserRegistrationPage and both offline runnables. It leads to a
 * blocking force-update dialog, an optional recommend-update dialog, or straight navigation.
 * recommendUpdateFunc takes a destination code: 0 for offline registration, 1 for closing the app
 * after deleting the session, 2 for the main screen.
 */
package com.gartenix.liberty.online.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Configuration;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;

import java.util.ArrayList;

public class AppLaunchActivity extends BaseActivity {
    /**
     * Static so other classes can reach the same preferences file; it stays null until onCreate
     * reaches the getSharedPreferences call.
     */
    public static SharedPreferences settings;
    /**
     * Assigned in onCreate only after the time check passes, so getInstance returns null if that
     * check returned early or before any instance has been created.
     */
    static AppLaunchActivity currentInstance;
    /**
     * Set to a hard-coded 19 in onCreate and written as the customer's app version, which the
     * update checks then parse and compare against the min/max bounds.
     */
    public int versionCode;
    /**
     * These three strings are written to the settings and customer records only on first launch,
     * as starting defaults.
     */
    public String theme = "500";
    public String featureFlag = "0";
    public String bluetoothAvailable = "0";
    /**
     * Filled from the tag on the layout's Applaunch view; an untagged view would make toString
     * throw before currentInstance is set.
     */
    public String tag = "";
    boolean networkAvailable = false;
    AlertDialog.Builder dialogBuilder;
    Encryption encryption;
    /**
     * Shared between onCreate, the delayed runnables and the dialog listeners, and reloaded from
     * the database before each version check so the dialogs act on the latest record.
     */
    IxriniaCustomerInfoTable customerInfo;
    IxriniaSettingsTable settingsTable;
    Common common;

    /**
     * Gives code outside this activity a handle for calling callMainActivity or
     * callUserRegistrationPage on the splash screen currently shown.
     */
    public static AppLaunchActivity getInstance() {
        return currentInstance;
    }

    /**
     * If either bound is zero, the check is skipped and MainActivity opens. Otherwise, with min 15
     * and max 20, a version of 12 forces an update, 19 recommends one unless the user chose Ignore
     * before, and 20 or more clears that choice and proceeds. Any exception, including a
     * non-numeric app version, is only printed, so the splash stays on screen.
     */
    public void callMainActivity() {
        try {
            customerInfo = DBHelper.GetDBCostumerModel();
            // A zero in either bound turns off the whole version gate.
            if (customerInfo.getMaxAppId() != 0 && customerInfo.getMinAppId() != 0) {
                if (Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMinAppId()) {
                    forceUpdateFunc();
                } else if (customerInfo.getMinAppId() <= Integer.parseInt(customerInfo.getAppVersion())
                        && Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMaxAppId()) {
                    if (!customerInfo.getDoNotShowMsg()) {
                        recommendUpdateFunc(2);
                    } else {
                        // finish comes before startActivity so the splash is removed from the back
                        // stack; pressing back in MainActivity will not return here.
                        finish();
                        Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                } else if (Integer.parseInt(customerInfo.getAppVersion()) >= customerInfo.getMaxAppId()) {
                    // Reaching the max clears the ignore flag, so a later raise of the bounds
                    // shows the recommend dialog again.
                    customerInfo.setDoNotShowMsg(false);
                    DBHelper.SaveCustomerInfo(customerInfo);
                    finish();
                    Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                    startActivity(i);
                }
            } else {
                finish();
                Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                startActivity(i);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same version gate as callMainActivity, but every path that does not show a dialog
     * ends by deleting the local session and closing the app with a message. Destination 1 makes
     * the recommend dialog end the same way. Unlike callMainActivity, an exception here also
     * closes the app.
     */
    public void callUserRegistrationPage() {
        try {
            customerInfo = DBHelper.GetDBCostumerModel();
            if (customerInfo.getMaxAppId() != 0 && customerInfo.getMinAppId() != 0) {
                if (Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMinAppId()) {
                    forceUpdateFunc();
                } else if (customerInfo.getMinAppId() <= Integer.parseInt(customerInfo.getAppVersion())
                        && Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMaxAppId()) {
                    if (!customerInfo.getDoNotShowMsg()) {
                        recommendUpdateFunc(1);
                    } else {
                        Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_app_close), false);
                    }
                } else if (Integer.parseInt(customerInfo.getAppVersion()) >= customerInfo.getMaxAppId()) {
                    customerInfo.setDoNotShowMsg(false);
                    DBHelper.SaveCustomerInfo(customerInfo);
                    Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_app_close), false);
                }
            } else {
                Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_app_close), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_app_close), false);
        }
    }

    /**
     * Builds fifteen localized reasons. The loop stops one short of the end, so i runs 0 to 13 and
     * codes run 101 to 114. The last entry is then saved on its own under code 121, which leaves
     * codes 115 to 120 unused. The list order must match those codes, or reasons end up saved
     * under the wrong number. Called only on first launch.
     */
    public void fillRejectionReasonTable() {
        try {
            ArrayList<String> rejectionReason = new ArrayList<>();
            rejectionReason.add(getString(R.string.reason101));
            rejectionReason.add(getString(R.string.reason102));
            rejectionReason.add(getString(R.string.reason103));
            rejectionReason.add(getString(R.string.reason104));
            rejectionReason.add(getString(R.string.reason105));
            rejectionReason.add(getString(R.string.reason106));
            rejectionReason.add(getString(R.string.reason107));
            rejectionReason.add(getString(R.string.reason108));
            rejectionReason.add(getString(R.string.reason109));
            rejectionReason.add(getString(R.string.reason110));
            rejectionReason.add(getString(R.string.reason111));
            rejectionReason.add(getString(R.string.reason112));
            rejectionReason.add(getString(R.string.reason113));
            rejectionReason.add(getString(R.string.reason114));
            rejectionReason.add(getString(R.string.reason121));
            // j runs in step with i, so each entry's code is its index plus 101.
            for (int i = 0, j = 101; i < rejectionReason.size() - 1; i++, j++) {
                IxriniaTokenRejectionReasonTable tokenRejectionReasonTable = new IxriniaTokenRejectionReasonTable();
                tokenRejectionReasonTable.setRejectionCode(j);
                tokenRejectionReasonTable.setRejectionReason(rejectionReason.get(i));
                DBHelper.SaveIxriniaTokenRejectionReasonModel(tokenRejectionReasonTable);
            }
            IxriniaTokenRejectionReasonTable tokenRejectionReasonTable = new IxriniaTokenRejectionReasonTable();
            tokenRejectionReasonTable.setRejectionCode(121);
            tokenRejectionReasonTable.setRejectionReason(rejectionReason.get(rejectionReason.size() - 1));
            DBHelper.SaveIxriniaTokenRejectionReasonModel(tokenRejectionReasonTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog with no path forward. Update only opens the store listing for this
     * package and leaves this activity in place. Cancel finishes the activity, ending the launch.
     */
    public void forceUpdateFunc() {
        try {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.dialogBoxTitle));
            dialogBuilder.setMessage(getString(R.string.forceUpdate, getString(R.string.app_name)));
            dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("market://details?id=com.gartenix.liberty.online"));
                    startActivity(rateIntent);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            final AlertDialog alb = dialogBuilder.create();
            // Without this, back or an outside tap could dismiss the dialog and leave a blank
            // splash with no route onward.
            alb.setCancelable(false);
            alb.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mark secure
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.splashscreen);

        // APPLICATION FOR TIME ERROR
        Log.v("BuildConfig", "Build Type:" + Configuration.getBuildType() + "\n" +
                "Web service URL: " + com.ixrinia.liberty.online.common.Constants.getAppServiceUrl() + "\n" +
                "Is Dev mode: " + Configuration.getIsDevMode());
        // A device without automatic time is sent to an error page, and onCreate stops here. None
        // of the fields below, the database writes or the navigation are set up in that case.
        if (!Boolean.valueOf(Common.isTimeAutomatic(this))) {
            new Common().showTimeChangeErrorPage(this);
            return;
        }

        common = new Common();

        tag = findViewById(R.id.Applaunch).getTag().toString();

        currentInstance = AppLaunchActivity.this;

        encryption = new Encryption();

        try {
            // The version is saved to the customer record on every launch, not only the first, so
            // the later comparisons always see the running build's number.
            versionCode = 19;
            settingsTable = DBHelper.GetSettingsModel();
            // A missing record in either table is replaced with a new object, so the first-run
            // setters below never act on null.
            if (settingsTable == null) {
                settingsTable = new IxriniaSettingsTable();
            }
            customerInfo = DBHelper.GetDBCostumerModel();
            if (customerInfo == null) {
                customerInfo = new IxriniaCustomerInfoTable();
            }
            customerInfo.setAppVersion(String.valueOf(versionCode));
            DBHelper.SaveCustomerInfo(customerInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // initialize shared preference
            settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);

            // get first time launch value
            boolean isFirstTimeLaunch = settings.getBoolean("FIRST_RUN", false);

            // check network state
            networkAvailable = common.isNetworkAvailable(this);

            // display first time launch value
            Log.v("AppLaunch", "isFirstTimeLaunch : " + !isFirstTimeLaunch);

            // "!" because first time the value of isFirstRun would be
            // false.
            if (!isFirstTimeLaunch) {

                // store true in preference for next launches
                SharedPreferences.Editor editor = settings.edit();
                // The flag is stored before the seeding runs. If seeding throws part-way, later
                // launches still take the non-first-run path and do not reseed.
                editor.putBoolean("FIRST_RUN", true);
                editor.apply();

                // Seeded once, since the rejection-reason rows are only written inside this
                // first-launch branch.
                fillRejectionReasonTable();
                settingsTable.setTheme(theme);
                customerInfo.setFeatureFlag(featureFlag);
                customerInfo.setBluetoothFlag(bluetoothAvailable);
                customerInfo.setAppVersion(String.valueOf(versionCode));
                // Currency multiplier and description are stored encrypted, so any reader of these
                // customer fields must decrypt them.
                customerInfo.setCurrencyMultiplier(encryption.encrypt("100"));
                customerInfo.setCurrencyDescription(encryption.encrypt("INR"));
                settingsTable.setLowCreditLimit("1000");
                settingsTable.setTokenServiceTimer("Hourly");
                settingsTable.setAbcServiceTimer("Daily");

                // Fills the auto Bluetooth state only when it is unset, so an existing value
                // survives first-launch seeding.
                if (settingsTable.getAutoBluetoothState() == null) {
                    settingsTable.setAutoBluetoothState("On");
                }
                // Both records must be saved before the delayed runnables run, because the offline
                // path reloads the customer record from the database.
                DBHelper.SaveCustomerInfo(customerInfo);
                DBHelper.SaveSettings(settingsTable);

                //Update service
                if (networkAvailable) {
                    // When online, navigation is handed to common.updateService with argument 10
                    // after a 500 ms delay; this activity does not navigate directly on this path.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            common.updateService(AppLaunchActivity.this, 10);
                        }
                    }, 500);
                } else {
                    // Offline first launch: after 2 s, the same version gate runs, but it leads to
                    // NoInternetUserRegistrationActivity and uses destination 0 for the recommend
                    // dialog.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            customerInfo = DBHelper.GetDBCostumerModel();
                            if (customerInfo.getMaxAppId() != 0 && customerInfo.getMinAppId() != 0) {
                                if (Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMinAppId()) {
                                    forceUpdateFunc();
                                } else if (customerInfo.getMinAppId() <= Integer.parseInt(customerInfo.getAppVersion()) &&
                                        Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMaxAppId()) {
                                    if (!customerInfo.getDoNotShowMsg()) {
                                        recommendUpdateFunc(0);
                                    } else {
                                        finish();
                                        Intent i = new Intent(AppLaunchActivity.this, NoInternetUserRegistrationActivity.class);
                                        startActivity(i);
                                    }
                                } else if (Integer.parseInt(customerInfo.getAppVersion()) >= customerInfo.getMaxAppId()) {
                                    // Clearing the ignore flag at or above the max lets the
                                    // recommendation appear again if the bounds rise later.
                                    customerInfo.setDoNotShowMsg(false);
                                    DBHelper.SaveCustomerInfo(customerInfo);
                                    finish();
                                    Intent i = new Intent(AppLaunchActivity.this, NoInternetUserRegistrationActivity.class);
                                    startActivity(i);
                                }
                            } else {
                                finish();
                                Intent i = new Intent(AppLaunchActivity.this, NoInternetUserRegistrationActivity.class);
                                startActivity(i);
                            }
                        }
                    }, 2000);
                }
            } else {

                // On later launches the online path is the same as on first launch; only the
                // offline path differs.
                if (networkAvailable) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            common.updateService(AppLaunchActivity.this, 10);
                        }
                    }, 500);
                } else {
                    // Offline later launch: after 2 s, the version gate leads to MainActivity,
                    // with destination 2 for the recommend dialog.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            customerInfo = DBHelper.GetDBCostumerModel();
                            if (customerInfo.getMaxAppId() != 0 && customerInfo.getMinAppId() != 0) {
                                if (Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMinAppId()) {
                                    forceUpdateFunc();
                                } else if (customerInfo.getMinAppId() <= Integer.parseInt(customerInfo.getAppVersion()) &&
                                        Integer.parseInt(customerInfo.getAppVersion()) < customerInfo.getMaxAppId()) {
                                    if (!customerInfo.getDoNotShowMsg()) {
                                        recommendUpdateFunc(2);
                                    } else {
                                        finish();
                                        Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                                        startActivity(i);

                                    }
                                } else if (Integer.parseInt(customerInfo.getAppVersion()) >= customerInfo.getMaxAppId()) {
                                    customerInfo.setDoNotShowMsg(false);
                                    DBHelper.SaveCustomerInfo(customerInfo);
                                    finish();
                                    Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                                    startActivity(i);
                                }
                            } else {
                                finish();
                                Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                                startActivity(i);
                            }
                        }
                    }, 2000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * destination picks where both non-update buttons lead: 0 goes to offline registration, 1
     * deletes the session and closes the app, 2 goes to MainActivity. Any other value makes those
     * buttons only close the dialog, leaving the splash on screen. Update opens the store listing
     * and navigates nowhere.
     */
    public void recommendUpdateFunc(final int destination) {
        try {
            dialogBuilder = new AlertDialog.Builder(AppLaunchActivity.this);
            dialogBuilder.setTitle(getString(R.string.dialogBoxTitle));
            dialogBuilder.setMessage(getString(R.string.recommendUpdate, getString(R.string.app_name)));
            dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("market://details?id=com.gartenix.liberty.online"));
                    startActivity(rateIntent);
                }
            });

            dialogBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Ignore persists the choice, so later version checks in the min-to-max range
                    // skip this dialog until the version reaches the max.
                    customerInfo.setDoNotShowMsg(true);
                    DBHelper.SaveCustomerInfo(customerInfo);
                    if (destination == 0) {
                        finish();
                        Intent i = new Intent(AppLaunchActivity.this, NoInternetUserRegistrationActivity.class);
                        startActivity(i);
                    } else if (destination == 1) {
                        Shared.deleteLocalSessionAndCloseAppWithMessage(AppLaunchActivity.this, getString(R.string.message_app_close), false);
                    } else if (destination == 2) {
                        finish();
                        Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                }
            });
            // Remind me later goes to the same destination as Ignore but saves nothing, so the
            // dialog appears again on the next check.
            dialogBuilder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (destination == 0) {
                        finish();
                        Intent i = new Intent(AppLaunchActivity.this, NoInternetUserRegistrationActivity.class);
                        startActivity(i);
                    } else if (destination == 1) {
                        Shared.deleteLocalSessionAndCloseAppWithMessage(AppLaunchActivity.this, getString(R.string.message_app_close), false);
                    } else if (destination == 2) {
                        finish();
                        Intent i = new Intent(AppLaunchActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                }
            });
            final AlertDialog alb = dialogBuilder.create();
            // Not cancelable, so the user must pick one of the three buttons to leave the splash
            // screen.
            alb.setCancelable(false);
            alb.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
