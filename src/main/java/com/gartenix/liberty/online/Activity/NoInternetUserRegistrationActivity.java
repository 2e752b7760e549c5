/*
 * Offers two ways forward when registration could not reach the network. Refresh checks
 * connectivity again and, only if a connection is now found, deletes the local session and closes
 * the app with a message; without a connection the tap does nothing. Continue offline writes a
 * placeholder customer record and offline settings to the local database, marks first run in
 * shared preferences, then finishes this screen and opens MainActivity.
 */
package com.gartenix.liberty.online.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

public class NoInternetUserRegistrationActivity extends BaseActivity {

    Encryption encryption;
    Common common;
    Button refreshButton;
    Button continueOfflineButton;
    IxriniaCustomerInfoTable customerInfo;
    IxriniaSettingsTable settings;
    private boolean hasInternetAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_nointernetuseregistration);
        refreshButton=findViewById(R.id.refreshbutton);
        continueOfflineButton= findViewById(R.id.contofflinebutton);
        encryption = new Encryption();
        common = new Common();
        // Loaded once here and edited in place by the offline button, so fields not set there keep
        // the stored values; the offline click needs this record to be non-null.
        customerInfo = DBHelper.GetDBCostumerModel();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hasInternetAccess = common.isNetworkAvailable(NoInternetUserRegistrationActivity.this);
                if (hasInternetAccess ){
                    Shared.deleteLocalSessionAndCloseAppWithMessage(NoInternetUserRegistrationActivity.this,getString(R.string.message_app_close),false);
                }

            }
        });
        continueOfflineButton.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {

                 // Company and user names are stored encrypted and the feature flag is set to "0";
                 // ABCAdapter accepts only flags "1" and "2" as registered, so an offline user is
                 // refused ABC sending.
                 customerInfo.setUtilityName(encryption.encrypt(getString(R.string.offlineCompanyName)));
                 customerInfo.setUserName(encryption.encrypt(getString(R.string.offlineUserName)));
                 customerInfo.setFeatureFlag("0");
                 customerInfo.setDynamicMenuString("1,2,3,6,7,8");
                DBHelper.SaveCustomerInfo(customerInfo);
                settings = DBHelper.GetSettingsModel();
                 settings.setAutoBluetoothState("On");
                 settings.setAutoSyncFlag(false);
                DBHelper.SaveSettings(settings);
                 // Stores the preferences object in AppLaunchActivity's static settings field, so
                 // that class works with the same object; FIRST_RUN is written with apply before
                 // the screen switches.
                 AppLaunchActivity.settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
                 SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                 editor.putBoolean("FIRST_RUN", true);
                 editor.apply();
                 // finish only marks this activity to close, so the following startActivity still
                 // runs and MainActivity replaces this screen.
                 finish();
                 Intent intent = new Intent(NoInternetUserRegistrationActivity.this,MainActivity.class);
                 startActivity(intent);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
