/*
 * Hosts the bottom-navigation dashboard for a consumer session. onCreate decides which consumer
 * record to use, stores it under "CONSUMERAPPDTO" and shows the customer details screen, or sends
 * the user to login when no session can be built. Each navigation tap builds a new fragment and
 * swaps it into the dashboard container through loadFragment. Two public methods let menu screens
 * leave for the main app's dashboard or for account linking. updateDeviceToken registers the
 * device's push token with the server, and a successful reply clears a pending-update flag.
 */
package com.ixrinia.liberty.online.telrarex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.zalberel.fragments.BillingFragment;
import com.zalberel.fragments.FragmentConsumptionDetails;
import com.zalberel.fragments.MyAccountFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.LTCTUserInfo;
import com.zalberel.webAPI.model.PushNotificationRegistration;
import com.zalberel.webAPI.model.PushNotificationRegistrationReq;
import com.zalberel.webAPI.model.PushNotificationRegistrationRes;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.FirebaseUtil;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;

public class TelrarexDashboardActivity extends BaseSessionActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Logged-in main-app user read in onCreate; when it is null, only a stored LTCT record can
     * give a session.
     */
    private AppUserDTO appUserDTO;

    /**
     * Replaces whatever is in the dashboard container. A null fragment returns false with no
     * transaction, and onNavigationItemSelected passes that result on.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container_dashboard, fragment)
                    .commit();
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase is initialised before super.onCreate runs, so the base class's creation already
        // sees it.
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_telrarex_dashboard);
        appUserDTO = getLoggedInUserInfo();
        LTCTUserInfo LTCTUser = TelrarexSharedPreferenceHelper.getInstance(this).getLTCTUser("LTCT_CONSUMER_INFO");
        // Session choice, in order. First, no app user but a stored LTCT record: build a
        // ConsumerAppDTO from its phone, meter and consumer numbers. Second, an app user with a
        // default consumer session: use that session. Anything else goes to login. An app user
        // without a default session falls to login even when an LTCT record exists.
        if (appUserDTO == null && LTCTUser != null) {
            ConsumerAppDTO consumerAppDTO = new ConsumerAppDTO();
            consumerAppDTO.phoneNo = LTCTUser.mobileno;
            consumerAppDTO.meterNo = LTCTUser.meterno;
            // The LTCT consumer number is stored as the service point number.
            consumerAppDTO.servicePointNumber = LTCTUser.consumerno;
            SharedPreferenceHelper.getInstance().addObj("CONSUMERAPPDTO", consumerAppDTO);
            loadFragment(new CustomerDetailsFragment());
            BottomNavigationView navView = findViewById(R.id.bottomNavigationView);
            navView.setOnNavigationItemSelectedListener(this);
        } else if (appUserDTO != null && appUserDTO.getDefaultConsumerSession() != null) {
            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
            SharedPreferenceHelper.getInstance().addObj("CONSUMERAPPDTO", consumerAppDTO);
            loadFragment(new CustomerDetailsFragment());
            BottomNavigationView navView = findViewById(R.id.bottomNavigationView);
            navView.setOnNavigationItemSelectedListener(this);
        } else {
            // Only this branch removes the access token; the two session branches leave it in
            // place.
            SharedPreferenceHelper.getInstance().remove("ACCESS_TOKEN");
            Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
        }

    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Stays null for any item id not listed, so loadFragment returns false and the bottom bar
        // does not mark that item as selected.
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.navigation_home:
                fragment = new CustomerDetailsFragment();
                break;
            case R.id.navigation_my_account:
                fragment = new MyAccountFragment();
                break;
            case R.id.navigation_usage:
                fragment = new FragmentConsumptionDetails();
                break;
            case R.id.navigation_billing:
                fragment = new BillingFragment();
                break;
            case R.id.navigation_more:
                fragment = new TelrarexMenuFragment();
                break;
        }
        return loadFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reply handler for updateDeviceToken. Return code 0 clears the stored UPDATE_FCM_TOKEN flag;
     * any other code is only logged. The network is checked after the reply arrives. A null
     * response or body throws into the catch, which only prints the trace.
     */
    private final TelrarexAnonymousCallback<Void, PushNotificationRegistrationRes> response = res -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(this)) {
                if (res.dataResponse.getReturnCode() == 0) {
                    TelrarexSharedPreferenceHelper.getInstance(this).addBooleanValue("UPDATE_FCM_TOKEN", false);
                    Log.e("Firebase ->>>", "Device token updated Successfully");

                } else {
                    Log.e("Firebase ->>> ", "Failed to update device token");
                }
            } else {
                Components.showSimpleAlertDialog(BaseSessionActivity.getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    };

    /**
     * Leaves this dashboard for account management. With a logged-in main-app user it opens the
     * online consumer dashboard, flagged as linked and asked to open ManageConnection. Otherwise
     * it opens the add-account screen with mNumber, the only path that uses it.
     */
    public void showConsumerHomeFragment(String mNumber) {
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {// user already logged in main app , call the onlineConsumer dashboard
            Intent intent = new Intent(this, OnlineConsumerDashboardActivity.class);
            intent.putExtra("IS_LINKED_SUMO", true);
            intent.putExtra("OPEN_FRAGMENT", Enums.SumoFragmentNavigation.ManageConnection.getValue());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddMoreConsumerAccountActivitySumo.class);
            intent.putExtra("MobileNum", mNumber);
            startActivity(intent);
        }
    }

    /**
     * Same split as showConsumerHomeFragment, but asks for MyConnection. On the add-account path
     * it also shows a not-linked alert after starting that screen, and it builds the intent from
     * BaseSessionActivity.getActivity() instead of this.
     */
    public void showMyConnectionFragment(String pNumber) {
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {// user already logged in main app , call the onlineConsumer dashboard
            Intent intent = new Intent(this, OnlineConsumerDashboardActivity.class);
            intent.putExtra("IS_LINKED_SUMO", true);
            intent.putExtra("OPEN_FRAGMENT", Enums.SumoFragmentNavigation.MyConnection.getValue());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), AddMoreConsumerAccountActivitySumo.class);
            intent.putExtra("MobileNum", pNumber);
            startActivity(intent);
            Shared.showAlertDialog(BaseSessionActivity.getActivity(), getString(R.string.meter_not_linked));
        }
    }

    /**
     * Reads the OS release now, then asks FirebaseUtil for the push token. Only on success does it
     * send the token, mobile number, platform "ANDROID", tenant 1 and OS version, with the reply
     * going to the response field. A failed token lookup sends nothing.
     */
    public void updateDeviceToken(final String mobilenumber) {
        final String deviceOSVersion = Build.VERSION.RELEASE;
        FirebaseUtil.getFCMDeviceToken(new FirebaseUtil.TokenRetrievalListener() {
            @Override
            public void onTokenRetrieved(String token) {
                final PushNotificationRegistrationReq pushNotificationRegistrationReq = new PushNotificationRegistrationReq();
                final PushNotificationRegistration pushNotificationRegistration = new PushNotificationRegistration();
                pushNotificationRegistration.deviceId = token;
                pushNotificationRegistration.mobileNumber = mobilenumber;
                pushNotificationRegistration.osType = "ANDROID";
                pushNotificationRegistration.tenantID = 1;
                pushNotificationRegistration.osVersion = deviceOSVersion;
                pushNotificationRegistrationReq.data = pushNotificationRegistration;
                AppController.updateDeviceToken(BaseSessionActivity.getActivity(), pushNotificationRegistrationReq, response);
            }

            @Override
            public void onTokenRetrievalFailed(Exception e) {
            }
        });

    }


}
