/*
 * Hosts the signed-in consumer's main screen: a toolbar, a navigation drawer and one container,
 * online_container, whose fragment is swapped on drawer picks, toolbar menu actions and fragment
 * title callbacks. onCreate reads launch extras to pick the first fragment and checks the
 * logged-in user's default consumer session. With no user or no session it removes the stored
 * access token and opens the login activity. The toolbar switches between a drawer toggle and a
 * back arrow through showBackButton, which most paths call next to setting a title. The network
 * and push-message receivers are registered in onResume and removed in onPause, and the push token
 * is fetched and handed to AppController on each resume.
 */
package com.ixrinia.liberty.online.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.fragments.SumoAboutFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardHeatFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityCreditFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDefaultTabGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerGasUsageTabFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageConnectionListFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageConnectionsFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageElectricityConnectionFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerManageGasConnectionFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerMeterProfileFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerNotificationFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerOnlineRechargeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRechargeHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRefundTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerReissueVendFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRetainHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerSettingsFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerSupplyControlTransactionFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.ixrinia.liberty.online.fragments.ihd.AlertInfoIHDFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
import com.ixrinia.liberty.online.services.ConnectivityChangeReceiver;
import com.ixrinia.liberty.online.utils.FirebaseUtil;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

import timber.log.Timber;

/**
 * Acts as the listener for every fragment named in the implements list; the listener callbacks
 * defined in this class are the Uri and String overloads of onFragmentInteraction near the end.
 */
public class OnlineConsumerDashboardActivity
        extends BaseSessionActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ConsumerDashboardFragment.OnFragmentInteractionListener,
        ConsumerDashboardElectricityFragment.OnFragmentInteractionListener,
        ConsumerDashboardGasFragment.OnFragmentInteractionListener,
        ConsumerDashboardHeatFragment.OnFragmentInteractionListener,
        ConsumerConnectDeviceFragment.OnFragmentInteractionListener,
        ConsumerEnterTokenFragment.OnFragmentInteractionListener,
        ConsumerOnlineRechargeFragment.OnFragmentInteractionListener,
        DashboardIHDFragment.OnFragmentInteractionListener,
        ConsumerNotificationFragment.OnFragmentInteractionListener,
        ConsumerHistoryFragment.OnFragmentInteractionListener,
        ConsumerSettingsFragment.OnFragmentInteractionListener,
        ConsumerConnectionHomeFragment.OnFragmentInteractionListener,
        ConsumerManageConnectionsFragment.OnFragmentInteractionListener,
        ConsumerManageConnectionListFragment.OnFragmentInteractionListener,
        ConsumerManageElectricityConnectionFragment.OnFragmentInteractionListener,
        ConsumerManageGasConnectionFragment.OnFragmentInteractionListener,
        ConsumerMeterProfileFragment.OnFragmentInteractionListener,
        ConsumerGasUsageTabFragment.OnFragmentInteractionListener,
        ConsumerReissueVendFragment.OnFragmentInteractionListener,
        UsageHistoryIHDFragment.OnFragmentInteractionListener,
        AlertInfoIHDFragment.OnFragmentInteractionListener,
        ConsumerTokenHistoryFragment.OnFragmentInteractionListener,
        ConsumerHomeElectricityFragment.OnFragmentInteractionListener,
        ConsumerHomeGasFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabElectricityFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabElectricityCreditFragment.OnFragmentInteractionListener,
        ConsumerDefaultTabGasFragment.OnFragmentInteractionListener,
        ConsumerSupplyControlTransactionFragment.OnFragmentInteractionListener,
        ConsumerRetainHistoryFragment.OnFragmentInteractionListener,
        ConsumerRefundTokenFragment.OnFragmentInteractionListener,
        ShareLogFragment.OnFragmentInteractionListener {
    // The drawer and toggle are created in onCreate after setSupportActionBar; showBackButton
    // dereferences both, so it must not run before that point.
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    // Tracks whether the toolbar navigation click listener is installed, so showBackButton(true)
    // installs it once and showBackButton(false) clears it and resets this flag.
    private boolean mToolBarNavigationListenerIsRegistered = false;
    // Built in onCreate only when the user's app menu includes AppNotifications; while it stays
    // null, registerFCMReceiver and unregisterFCMReceiver do nothing.
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;
    // Set when the launch message carries the fixed background-listening text, and passed to the
    // dashboard fragment as the background_scan argument.
    private boolean mBackgroundScanFailed = false;
    // True only when the launch title and message parse into a ParsedTokenDTO; it lets
    // showConsumerHomeFragment add that token's meter number as meter_no.
    private boolean showNotificationFragment = false;
    // Created in onCreate before the session check, registered in onResume, and unregistered in
    // onPause and again in onDestroy.
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    // These three are filled by PushNotificationIntent from the launching Intent's extras.
    // openFragment selects the first fragment in onCreate, and isLinkedSumo forces back-arrow mode
    // there and in onFragmentInteraction(String). With no extras they keep 0, 0 and false.
    long appRegId;
    int openFragment;
    boolean isLinkedSumo;

    // Shows the notification list without changing the title. commitAllowingStateLoss lets the
    // replace go through even after the activity state is saved, where commit would throw. It
    // calls showBackButton first, so the drawer and toggle must already exist.
    private void openNotificationAlert() {
        showBackButton(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ConsumerNotificationFragment consumerNotificationFragment = ConsumerNotificationFragment.newInstance();
        fragmentTransaction.replace(R.id.online_container, consumerNotificationFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Adds the same receiver object under two filters, so either local action reaches the one
    // onReceive built in onCreate. Called from onCreate when notifications are authorized and from
    // every onResume.
    private void registerFCMReceiver() {
        if (mRegistrationBroadcastReceiver != null) {
            // Drop any earlier registration so the receiver is held only once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
        }
    }

    // Listens for the connectivity-change system broadcast; each registration is matched by
    // unregisterNetworkChanges in onPause.
    private void registerNetworkBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityChangeReceiver, filter);
    }

    // Fetches the device's push token asynchronously and passes it to AppController when it
    // arrives. A retrieval failure is dropped, and the catch covers only exceptions thrown while
    // starting the request.
    private void saveFCMToken() {
        try {
            FirebaseUtil.getFCMDeviceToken(new FirebaseUtil.TokenRetrievalListener() {
                @Override
                public void onTokenRetrieved(String token) {
                    AppController.InsertUpdateAppPushNotificationToken(token);
                }

                @Override
                public void onTokenRetrievalFailed(Exception ex) {
                    // ignore as of now
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replaces the toolbar's built-in title with a newly inflated toolbar_title_view whose
    // maintitle text is set. Each call inflates a new view that takes the place of the previous
    // custom view. Nothing happens when no support action bar is set.
    private void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            LayoutInflater inflter = LayoutInflater.from(this);
            View titleView = inflter.inflate(R.layout.toolbar_title_view, null);

            TextView titleTV = titleView.findViewById(R.id.maintitle);
            titleTV.setText(title);

            getSupportActionBar().setCustomView(titleView);
        }
    }

    /**
     * Enables back button support. Replace drawer toggle with home as up ability.
     *
     * @param enable true to enable  toolbar back button, false otherwise
     */
    private void showBackButton(boolean enable) {
        // Both branches call getSupportActionBar through requireNonNull, so calling this before
        // setSupportActionBar throws a NullPointerException.
        if (enable) {
            // To keep states of ActionBar and ActionBarDrawerToggle synchronized,
            // when you enable on one, you disable on the other.

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);

            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            // when DrawerToggle is disabled i.e. setDrawerIndicatorEnabled(false), navigation icon
            // clicks are disabled i.e. the UP button will not work.
            // We need to add a listener, as in below, so DrawerToggle will forward
            // click events to this listener.
            if (!mToolBarNavigationListenerIsRegistered) {
                // Back-arrow taps take the same onBackPressed path as the system back key,
                // including drawer and back-stack handling.
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            // Remove back button
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    // Static, so code holding only a FragmentManager can open the connect-device screen. It uses
    // commit, which throws IllegalStateException after the host's state is saved, and the
    // manager's host must contain online_container.
    public static void showConnectDeviceFragment(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ConsumerConnectDeviceFragment consumerConnectDeviceFragment = ConsumerConnectDeviceFragment.newInstance();
        fragmentTransaction.replace(R.id.online_container, consumerConnectDeviceFragment);
        fragmentTransaction.commit();
    }

    // Builds the dashboard fragment with a background_scan flag and, for a push launch that parsed
    // a token, a meter_no. A null userInfo leaves the container unchanged. Like every transaction
    // in this class it is not added to the back stack, so back does not return to the previous
    // fragment.
    private void showConsumerHomeFragment(final AppUserDTO userInfo, final ParsedTokenDTO parsedToken) {
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            Fragment expenseFragment = ConsumerDashboardFragment
                    .newInstance();

            bundle.putBoolean("background_scan", mBackgroundScanFailed);
            // Example: a launch from a notification whose title and message parse to a token with
            // meter number M gives the fragment meter_no M. From the drawer, parsedToken is null
            // and only background_scan is set.
            if(showNotificationFragment && parsedToken != null)
                bundle.putString("meter_no", parsedToken.MeterNo);

            expenseFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.online_container, expenseFragment);
            // Uses commit, unlike the drawer paths, so this throws if it runs after state is
            // saved.
            fragmentTransaction.commit();
        }
    }

    // Sets the Manage connections title and shows that fragment; onCreate reaches it when
    // openFragment asks for ManageConnection.
    private void showManageConnection() {
        setActionbarTitle(getString(R.string.title_manage_connections));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ConsumerManageConnectionsFragment consumerManageConnectionsFragment =
                ConsumerManageConnectionsFragment.newInstance();

        fragmentTransaction.replace(R.id.online_container, consumerManageConnectionsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Called from onPause. A null receiver, meaning notifications were not authorized, is skipped,
    // and any failure is only printed.
    private void unregisterFCMReceiver() {
        try {
            if (mRegistrationBroadcastReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
    // registered. This happens in onDestroy after onPause has already removed the receiver, and
    // that case is caught and printed.
    private void unregisterNetworkChanges() {
        try {
            if (connectivityChangeReceiver != null)
                unregisterReceiver(connectivityChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Reads navigation extras from a launching Intent into openFragment, isLinkedSumo and
    // appRegId. A redirectpushnotificationfragment key takes priority and sets only openFragment,
    // leaving the other two as they were. onCreate calls this first, and again when push title and
    // message do not parse into a token.
    protected void PushNotificationIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("redirectpushnotificationfragment")) {
                    // onCreate's openFragment switch opens the notification list.
                    openFragment = Enums.SumoFragmentNavigation.Notifications.getValue();
                } else {

                    isLinkedSumo = extras.getBoolean("IS_LINKED_SUMO", false);
                    // Missing keys fall back to false, 0 and 0L.
                    openFragment = extras.getInt("OPEN_FRAGMENT", 0);
                    appRegId = extras.getLong("appRegID", 0L);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When Utils.isPackageZalbeRel returns true, back closes the activity at once and skips
        // drawer and back-stack handling.
        if (Utils.isPackageZalbeRel(this)) {
            finish();
        } else {
            // An open drawer is closed first; back reaches the fragment back stack only when the
            // drawer is shut.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                int fragCount = getSupportFragmentManager().getBackStackEntryCount();
                Timber.v("count : %s", fragCount);
                // With an empty back stack the toolbar returns to drawer mode before the default
                // back action runs.
                if (fragCount == 0) {
                    showBackButton(false);
                    super.onBackPressed();
                } else {
                    // Otherwise pops every entry down to and including the one named reg_user_b;
                    // if no entry has that name, nothing is popped.
                    getSupportFragmentManager().popBackStack("reg_user_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PushNotificationIntent must run before the openFragment switch below.
        // showNotificationFragment is reset here so that only the parse further down can turn it
        // on.
        super.onCreate(savedInstanceState);
        PushNotificationIntent(getIntent());
        showNotificationFragment = false;

        isAddMore = false;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_online_consumer_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.online_consumer_drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer and must exist before any
        // showBackButton call.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // For a linked launch the toggle is never added as a drawer listener, and the screen
        // starts in back-arrow mode with the drawer locked closed. Otherwise the toggle follows
        // drawer slides, and syncState draws the icon for the current drawer state.
        if (isLinkedSumo) {
            showBackButton(true);
        } else {
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.online_consumer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        AppUserDTO appUserDTO = getLoggedInUserInfo();

        // Created ahead of the session check so onResume has a receiver to register on every path.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();

        // check for empty consumer sessions
        if (appUserDTO != null) {
            // A null user and a null default consumer session both lead to the else branches at
            // the end, which remove ACCESS_TOKEN and open LoginConsumerActivitySumo.
            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
            if (consumerAppDTO != null) {
                TextView userNameTextView = (TextView) headerView.findViewById(R.id.user_Name_Nav);
                userNameTextView.setText(consumerAppDTO.consumerName);

                TextView utilityNameTextView = (TextView) headerView.findViewById(R.id.online_utility_Name_Nav);
                utilityNameTextView.setText(consumerAppDTO.supplierName);
                // Tapping the drawer header opens the drawer if it is closed and closes it if it
                // is open.
                headerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                });

                Menu nav_Menu = navigationView.getMenu();
                if (nav_Menu != null) {
                    MenuItem nav_ShareLog = nav_Menu.findItem(R.id.nav_share_log);
                    if (nav_ShareLog != null) {
                        // The share-log item is shown only when the user's app menu includes
                        // AppShareLogsOnMail.
                        boolean isNavLog = appUserDTO.getAppMenu().contains(Enums.AppMenu.AppShareLogsOnMail);
                        nav_ShareLog.setVisible(isNavLog);
                    }
                }

                // The receiver, the launch-extras check and the token upload all depend on
                // AppNotifications being in the user's app menu. Without it, parsedTokenDTO stays
                // null.
                boolean authorize = appUserDTO.getAppMenu().contains(Enums.AppMenu.AppNotifications);
                ParsedTokenDTO parsedTokenDTO = null;
                if (authorize) {
                    mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();

                            // A null action throws from requireNonNull inside onReceive.
                            // registrationComplete subscribes to the global topic, and
                            // pushNotification shows the value extra as a long toast.
                            if (Objects.requireNonNull(action).equals("registrationComplete")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("global");
                            } else if (intent.getAction().equals("pushNotification")) {
                                String message = intent.getStringExtra("value");
                                Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    try {
                        // The launch extras are checked in order. The fixed background-listening
                        // text is tested first; otherwise a pair of non-empty title and message is
                        // parsed as a token notification.
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            String title = bundle.getString("title");
                            String message = bundle.getString("message");

                            Timber.v("Title : %s", title);
                            Timber.v("Message : %s", message);

                            if (!Shared.isNullOrEmpty(message) &&
                                    message.contains("App is unable to listen for meter alerts in background mode. Kindly tap on this message to refresh the service.")) {
                                mBackgroundScanFailed = true;
                            } else if (!Shared.isNullOrEmpty(title) && !Shared.isNullOrEmpty(message)) {
                                // Example: a title and message that checkPushNotificationMessage
                                // parses give a non-null DTO. That turns on
                                // showNotificationFragment, and the DTO is later passed to
                                // showConsumerHomeFragment. A null result makes the extras be read
                                // again as navigation extras.
                                parsedTokenDTO = Utils.checkPushNotificationMessage(title, message);
                                if (parsedTokenDTO != null)
                                    showNotificationFragment = true;
                                else
                                    PushNotificationIntent(getIntent());
                            }
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }

                    // Registered here so broadcasts can arrive before the first onResume; onResume
                    // registers again, and registerFCMReceiver drops the old registration first.
                    registerFCMReceiver();
                    saveFCMToken();
                }

                try {
                    // Picks the first fragment from openFragment; a value matching none of the
                    // three adds no fragment here. Only the MyConnection route receives
                    // parsedTokenDTO.
                    if (openFragment == Enums.SumoFragmentNavigation.ManageConnection.getValue()) {
                        showManageConnection();
                    } else if (openFragment == Enums.SumoFragmentNavigation.MyConnection.getValue()) {
                        showConsumerHomeFragment(appUserDTO, parsedTokenDTO);
                    } else if (openFragment == Enums.SumoFragmentNavigation.Notifications.getValue()) {
                        openNotificationAlert();
                    }
                    navigationView.setFitsSystemWindows(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SharedPreferenceHelper.getInstance().remove("ACCESS_TOKEN");
                Shared.callNextActivity(this,
                        LoginConsumerActivitySumo.class, true);
            }
        } else {
            SharedPreferenceHelper.getInstance().remove("ACCESS_TOKEN");
            Shared.callNextActivity(this,
                    LoginConsumerActivitySumo.class, true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.online_consumer_dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregisters the network receiver once more. If onPause already removed it,
        // unregisterNetworkChanges catches the resulting exception.
        super.onDestroy();
        unregisterNetworkChanges();
    }

    // Uri callback from the fragment listener interfaces; it has no effect here.
    @Override
    public void onFragmentInteraction(Uri uri) {
        // nothing to implement
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The My connections branch builds its own transaction in showConsumerHomeFragment instead
        // of this one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every item except Home switches to back-arrow mode and locks the drawer closed; Home
        // restores the drawer toggle. Example: picking Settings shows a back arrow, and tapping it
        // runs onBackPressed.
        showBackButton(id != R.id.nav_home);

        if (id == R.id.nav_home) {
            setActionbarTitle(getString(R.string.title_home));
            ConsumerConnectionHomeFragment consumerFragment = ConsumerConnectionHomeFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_manage_connections) {
            setActionbarTitle(getString(R.string.title_manage_connections));
            ConsumerManageConnectionsFragment consumerFragment = ConsumerManageConnectionsFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_my_connections) {
            setActionbarTitle(getString(R.string.title_my_connections));
            AppUserDTO appUserDTO = getLoggedInUserInfo();
            // No token is passed here, so the dashboard gets no meter_no; background_scan still
            // carries the flag set at launch.
            showConsumerHomeFragment(appUserDTO, null);
        } else if (id == R.id.nav_connect_device) {
            setActionbarTitle(getString(R.string.title_connect_device));
            ConsumerConnectDeviceFragment consumerFragment = ConsumerConnectDeviceFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_offline_recharge) {
            setActionbarTitle(getString(R.string.title_enter_token));
            ConsumerEnterTokenFragment consumerFragment = ConsumerEnterTokenFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_recharge_history) {
            setActionbarTitle(getString(R.string.title_recharge_history));
            ConsumerRechargeHistoryFragment consumerFragment = ConsumerRechargeHistoryFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_abc) {
            setActionbarTitle(getString(R.string.title_quick_meter_reading));
            ConsumerQuickMeterReadingFragment consumerFragment = ConsumerQuickMeterReadingFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_online_recharge) {
            setActionbarTitle(getString(R.string.title_buy_token));
            ConsumerOnlineRechargeFragment consumerFragment = ConsumerOnlineRechargeFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_notification) {
            setActionbarTitle(getString(R.string.title_notifications));
            ConsumerNotificationFragment consumerFragment1 = ConsumerNotificationFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment1)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_about) {
            setActionbarTitle(getString(R.string.title_about));
            SumoAboutFragment aboutFragment = SumoAboutFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, aboutFragment)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_settings) {
            setActionbarTitle(getString(R.string.title_settings));
            ConsumerSettingsFragment consumerFragment2 = ConsumerSettingsFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment2)
                    .commitAllowingStateLoss();
        } else if (id == R.id.nav_share_log) {
            setActionbarTitle(getString(R.string.title_log));
            ShareLogFragment consumerFragment6 = new ShareLogFragment();
            fragmentTransaction.replace(R.id.online_container, consumerFragment6)
                    .commitAllowingStateLoss();
        }

        // The drawer is closed after every pick, and returning true marks the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Same screen as openNotificationAlert, but with the Notifications title set.
        if (id == R.id.action_alert) {
            showBackButton(true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            setActionbarTitle(getString(R.string.title_notifications));
            ConsumerNotificationFragment consumerFragment = ConsumerNotificationFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
            return true;
        } else if (id == R.id.action_consumer_home) {
            showBackButton(false);

            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, so the count stays the same during the loop and one
            // pop is queued for each entry. The replace below is queued after them.
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }

            // add dashboard fragment
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            setActionbarTitle(getString(R.string.title_home));
            // Created without arguments, so neither background_scan nor meter_no is passed, unlike
            // showConsumerHomeFragment.
            Fragment consumerFragment = ConsumerDashboardFragment.newInstance();
            fragmentTransaction.replace(R.id.online_container, consumerFragment)
                    .commitAllowingStateLoss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: both receivers registered there are removed here before the superclass
        // pause.
        unregisterNetworkChanges();
        unregisterFCMReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers both receivers each time the screen comes back and uploads the push token
        // again; the FCM registration takes effect only when onCreate built the receiver.
        registerNetworkBroadcast();
        registerFCMReceiver();

        saveFCMToken();

        //This will clear the notification tray when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    // Shows a dialog that cannot be dismissed by back or outside taps. Its Call button opens the
    // phone dialer with the fixed tel number filled in, without placing the call, and its No
    // button cancels the dialog.
    public void showCallDialog(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("Call", (dialog, id) -> {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1912"));
                    startActivity(callIntent);
                })
                .setNegativeButton("No", (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Null or empty titles are ignored, leaving both the title and the toolbar mode as they were.
    @Override
    public void onFragmentInteraction(String title) {
        // updates fragment title on toolbar
        if (title != null && !title.isEmpty()) {
            setActionbarTitle(title);

            // In linked mode the back arrow always stays. Otherwise a title equal to the My
            // connections string, ignoring case, restores the drawer toggle, and every other title
            // shows the back arrow.
            if (isLinkedSumo) {
                showBackButton(true);
            } else {
                showBackButton(!title.equalsIgnoreCase(getString(R.string.title_my_connections)));
            }
        }
    }
}
