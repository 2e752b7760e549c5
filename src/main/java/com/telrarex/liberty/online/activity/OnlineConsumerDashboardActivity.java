/*
 * Hosts the consumer dashboard, a toolbar-and-drawer shell that swaps one fragment at a time into
 * the online_container view. onCreate reads launch extras, fills the drawer header from the
 * logged-in user and picks the first screen. With no user or no default consumer session, it
 * clears the stored access token and hands off to the login screen. Drawer items, toolbar actions
 * and fragment callbacks all funnel through setActionbarTitle and showBackButton, which share the
 * drawer toggle and a one-time listener flag. Connectivity and push-message receivers are
 * registered in onResume and dropped in onPause, so they are active only while the screen is in
 * front.
 */
package com.telrarex.liberty.online.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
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

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.ShareLogFragment;
import com.telrarex.liberty.online.fragments.SumoAboutFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDashboardElectricityFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDashboardGasFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDashboardHeatFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityCreditFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDefaultTabElectricityFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerDefaultTabGasFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerGasUsageTabFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerHistoryFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerHomeElectricityFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerManageConnectionListFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerManageConnectionsFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerManageElectricityConnectionFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerManageGasConnectionFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerMeterProfileFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerNotificationFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerOnlineRechargeFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerQuickMeterReadingFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerRechargeHistoryFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerRefundTokenFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerReissueVendFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerRetainHistoryFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerSettingsFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerSupplyControlTransactionFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.telrarex.liberty.online.fragments.consumer.DailyEnergyChargeCalculationFragment;
import com.telrarex.liberty.online.fragments.ihd.AlertInfoIHDFragment;
import com.telrarex.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.telrarex.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
import com.telrarex.liberty.online.services.ConnectivityChangeReceiver;
import com.telrarex.liberty.online.telrarex.CustomerDetailsFragment;
import com.telrarex.liberty.online.utils.NotificationUtils;
import com.telrarex.liberty.online.utils.SharedPreferenceHelper;
import com.telrarex.liberty.online.utils.Utils;

import java.util.Objects;

import timber.log.Timber;

/**
 * Hosted fragments call back through these listener interfaces, landing in the two
 * onFragmentInteraction overloads below. The String overload is the one that changes the toolbar.
 */
public class OnlineConsumerDashboardActivity
        extends BaseSessionActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ConsumerDashboardFragment.OnFragmentInteractionListener,
        CustomerDetailsFragment.OnFragmentInteractionListener,
        ConsumerDashboardElectricityFragment.OnFragmentInteractionListener,
        DailyEnergyChargeCalculationFragment.OnFragmentInteractionListener,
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
        ConsumerManageConnectionsFragment.OnFragmentInteractionListener,ConsumerManageConnectionListFragment.OnFragmentInteractionListener,ConsumerManageElectricityConnectionFragment.OnFragmentInteractionListener,
        ConsumerManageGasConnectionFragment.OnFragmentInteractionListener,ConsumerMeterProfileFragment.OnFragmentInteractionListener,ConsumerGasUsageTabFragment.OnFragmentInteractionListener,ConsumerReissueVendFragment.OnFragmentInteractionListener, UsageHistoryIHDFragment.OnFragmentInteractionListener,AlertInfoIHDFragment.OnFragmentInteractionListener,ConsumerTokenHistoryFragment.OnFragmentInteractionListener,ConsumerHomeElectricityFragment.OnFragmentInteractionListener,ConsumerHomeGasFragment.OnFragmentInteractionListener,ConsumerDefaultTabElectricityFragment.OnFragmentInteractionListener,ConsumerDefaultTabElectricityCreditFragment.OnFragmentInteractionListener,ConsumerDefaultTabGasFragment.OnFragmentInteractionListener,
        ConsumerSupplyControlTransactionFragment.OnFragmentInteractionListener,ConsumerRetainHistoryFragment.OnFragmentInteractionListener,
        ConsumerRefundTokenFragment.OnFragmentInteractionListener,ShareLogFragment.OnFragmentInteractionListener {

    // Drives the hamburger icon. Its indicator is toggled off and on by showBackButton to swap in
    // the up arrow.
    private ActionBarDrawerToggle mDrawerToggle;
    // Guards against attaching the toolbar navigation click listener more than once, since
    // showBackButton runs on nearly every screen change.
    private boolean mToolBarNavigationListenerIsRegistered = false;
    private DrawerLayout mDrawerLayout;
    // Read from the IS_LINKED_SUMO launch extra. When true, the drawer stays locked and every
    // screen shows the up arrow, which closes the activity.
    boolean isLinkedSumo;
    // Value of the OPEN_FRAGMENT extra, 0 when absent. It is compared against
    // Enums.SumoFragmentNavigation values to choose the first fragment. A value matching none of
    // them leaves the container untouched by this class.
    int openFragment;
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    // Set when the launching push message says background listening failed. It is passed to the
    // dashboard fragment under "background_scan".
    private boolean mBackgroundScanFailed = false;
    // Stays null unless the user's menu includes AppNotifications, and every register and
    // unregister call checks for that.
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;
    // Set only when a launching push message parses into a token. It gates whether the meter
    // number is handed to the dashboard fragment.
    private boolean showEnterTokenFragment=false;

    // Same screen as the toolbar alert action. Used when OPEN_FRAGMENT asks for notifications at
    // launch.
    private void openNotificationAlert(){
        showBackButton(true);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        setActionbarTitle(getString(R.string.title_notifications));
        fragmentManager.replace(R.id.online_container, ConsumerNotificationFragment.newInstance());
        fragmentManager.commitAllowingStateLoss();
    }

    // Unregistering first removes any earlier registrations of the same receiver, so repeated
    // calls from onCreate and onResume do not stack duplicate deliveries. The one receiver is then
    // registered twice, once per action, and onReceive tells them apart by the intent action.
    private void registerFCMReceiver() {

        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            // register new push message receiver
            // by doing this, the activity will be notified each time a new message arrives
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
        }

    }

    // Called from onCreate and onResume. It is paired with unregisterNetworkChanges in onPause and
    // onDestroy.
    private void registerNetworkBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityChangeReceiver, filter);
    }

    // The token request is asynchronous. Because the success listener is bound to this activity,
    // it is detached when the activity stops, so a late result after that point is not sent to
    // AppController. Failures of the task have no listener and are silently ignored. The catch
    // only covers exceptions thrown while starting the request.
    private void saveFCMToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(OnlineConsumerDashboardActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String pushNotificationToken = instanceIdResult.getToken();
                            AppController.InsertUpdateAppPushNotificationToken(pushNotificationToken);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Each call inflates a fresh title view and replaces the previous custom view. There is no
    // parent because the action bar supplies the layout. With no action bar set, the call does
    // nothing.
    private void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false); //required to hide text
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.toolbar_title_view, null);
            TextView maintitle = v.findViewById(R.id.maintitle);
            maintitle.setText(title);
            getSupportActionBar().setCustomView(v);
        }
    }

    private void showBackButton(boolean displayBackButton) {
        // With true, the drawer is locked closed, the drawer icon is hidden and the up arrow is
        // shown; with false, the drawer and its icon are restored. The up
        // arrow runs onBackPressed, which finishes the activity.
        mDrawerLayout.setDrawerLockMode(displayBackButton ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        // requireNonNull throws if called before setSupportActionBar in onCreate, so this must not
        // run earlier than that.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(displayBackButton); //so we can see the button
        mDrawerToggle.setDrawerIndicatorEnabled(!displayBackButton);
        if (!mToolBarNavigationListenerIsRegistered) {
            // Pressing the up arrow closes the whole activity, because onBackPressed here finishes
            // rather than popping fragments.
            mDrawerToggle.setToolbarNavigationClickListener(v -> {
                onBackPressed();
            });
            mToolBarNavigationListenerIsRegistered = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment back stack is never popped. Any back press leaves the dashboard, whatever
        // fragment is showing.
        this.finish();
    }

    // Static so a fragment can swap itself for the connect-device screen through its own
    // FragmentManager. It leaves the title and up arrow unchanged. Plain commit throws
    // IllegalStateException if the host state has already been saved.
    public static void showConnectDeviceFragment(FragmentManager fragmentManagers){
        FragmentTransaction fragmentManager = fragmentManagers.beginTransaction();
        fragmentManager.replace(R.id.online_container, ConsumerConnectDeviceFragment.newInstance());
        fragmentManager.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras, isLinkedSumo stays false and openFragment stays 0.
        Bundle myBundle = this.getIntent().getExtras();

        if (myBundle != null) {
            isLinkedSumo = myBundle.getBoolean("IS_LINKED_SUMO",false);
            openFragment = myBundle.getInt("OPEN_FRAGMENT",0);
        }

        showEnterTokenFragment=false;
        isAddMore=false;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_online_consumer_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.online_consumer_drawer_layout);
        // The toggle is created in both branches because showBackButton dereferences it. It is
        // attached as a drawer listener only when not linked, since the linked case keeps the
        // drawer locked closed.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        ParsedTokenDTO parsedTokenDTO = null;

        if(isLinkedSumo) {
            showBackButton(true);
        } else {
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();

        }


        NavigationView navigationView = findViewById(R.id.online_consumer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        AppUserDTO appUserDTO = getLoggedInUserInfo();
        // Registered before the user check, so the logged-out branch also leaves it registered
        // until onPause or onDestroy.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerNetworkBroadcast();
        if (appUserDTO != null) {

            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();

            // A user without a default consumer session is treated like no user: the stored token
            // is removed and the login activity replaces this one. The early return skips the
            // header, menu and first-fragment setup.
            if(consumerAppDTO ==null){
                SharedPreferenceHelper.getInstance().remove("ACCESS_TOKEN");
                Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
                return;
            }
            TextView tvUserName = headerView.findViewById(R.id.user_Name_Nav);
            TextView tvUtilityName = headerView.findViewById(R.id.online_utility_Name_Nav);
            tvUserName.setText(consumerAppDTO.consumerName);
            tvUtilityName.setText(consumerAppDTO.supplierName);
            // Tapping the header toggles the drawer. When linked, the lock mode keeps it from
            // opening.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });

            Menu menu = navigationView.getMenu();

            if(menu!=null){
                MenuItem menuItem = menu.findItem(R.id.nav_share_log);
                if(menuItem!=null) {
                    // The share-log item is shown only if the user's app menu includes
                    // AppShareLogsOnMail. Otherwise it is hidden even if the menu layout shows it.
                    if (appUserDTO.getAppMenu().contains(Enums.AppMenu.AppShareLogsOnMail)) {
                        menuItem.setVisible(true);
                    }else {
                        menuItem.setVisible(false);
                    }
                }
            }

            // Push-message handling, FCM registration and token saving all happen only for users
            // whose menu includes AppNotifications. For other users,
            // mRegistrationBroadcastReceiver stays null.
            if (appUserDTO.getAppMenu().contains(Enums.AppMenu.AppNotifications)) {
                // broadcast receiver to get push notifications
                mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // checking for type intent filter
                        if (Objects.requireNonNull(intent.getAction()).equals("registrationComplete")) {
                            // now subscribe to `global` topic to receive app wide notifications
                            FirebaseMessaging.getInstance().subscribeToTopic("global");

                        } else if (intent.getAction().equals("pushNotification")) {
                            // new push notification is received
                            String message = intent.getStringExtra("value");
                            // The text comes from the "value" extra. A missing extra shows "Push
                            // notification: null".
                            Toast.makeText(getApplicationContext(), "Push notification: " + message,
                                    Toast.LENGTH_LONG).show();

                        }
                    }

                };


                try {
                    //IF exists Token Detail BackgroundScan is Failed
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        String title = bundle.getString("title");
                        String message = bundle.getString("message");
                        Timber.v("Title : %s",title);
                        Timber.v("Message : %s",message);
                        // The background-failure check is a substring match on the message and
                        // takes priority. Such a message is never parsed as a token.
                        if (!Shared.isNullOrEmpty(message) &&
                                message.contains("App is unable to listen for meter alerts in background mode. Kindly tap on this message to refresh the service.")) {
                            mBackgroundScanFailed = true;
                        } else if (!Shared.isNullOrEmpty(title) && !Shared.isNullOrEmpty(message)) {
                            // Parsing needs both title and message non-empty. A null result leaves
                            // showEnterTokenFragment false, so no meter number is forwarded.
                            parsedTokenDTO = Utils.checkPushNotificationMessage(title, message);
                            if(parsedTokenDTO!=null){

                                showEnterTokenFragment=true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while reading or parsing the extras is logged and skipped, and
                    // startup continues to the first-fragment choice.
                    Timber.e(ex);
                }

                //registering the receiver for new notification
                registerFCMReceiver();
                // Requests the current token and hands it to AppController. onResume repeats this
                // on every return to the screen.
                saveFCMToken();
            }
            try {
                // Only the MyConnection branch receives parsedTokenDTO. A token parsed at launch
                // is dropped if OPEN_FRAGMENT selects another screen.
                if(openFragment==Enums.SumoFragmentNavigation.ManageConnection.getValue()){
                    showManageConnection();
                }else if(openFragment==Enums.SumoFragmentNavigation.MyConnection.getValue()){
                    showConsumerHomeFragment(appUserDTO,parsedTokenDTO);
                }else if(openFragment==Enums.SumoFragmentNavigation.Notifications.getValue()){
                    openNotificationAlert();
                }
                // The catch covers only the fragment choice and this call. An exception in a
                // fragment transaction leaves the container empty, but the activity stays open.
                navigationView.setFitsSystemWindows(true);
            }catch (Exception e){
                e.printStackTrace();
            }


        } else {
            // No logged-in user: the token is cleared and the login activity takes over, as in the
            // missing-session case above.
            SharedPreferenceHelper.getInstance().remove("ACCESS_TOKEN");
            Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.online_consumer_dashboard, menu);
        // The inflated menu supplies the action_consumer_home and action_alert items handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has normally already unregistered the connectivity receiver. The second attempt
        // throws IllegalArgumentException, which unregisterNetworkChanges catches.
        unregisterNetworkChanges();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(String title) {
        if (title == null || title.isEmpty())
            return;
        setActionbarTitle(title);
        // if linked to sumo we need to close the incoming app on respective screens, otherwise show the drawer back.
        if (isLinkedSumo || (!title.equalsIgnoreCase(getString(R.string.title_my_connections)))) {
            // Only the my-connections screen, outside linked mode, gets the drawer icon back. Any
            // other title, for example notifications, locks the drawer and shows the up arrow. The
            // title match ignores case.
            showBackButton(true);
        } else
            showBackButton(false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // A transaction is begun for every item, but it is committed only in the branches that
        // replace a fragment. The dialog and my-connections branches leave it uncommitted.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        // Every destination but nav_home shows the up arrow, including the two call-dialog items
        // whose current fragment does not change.
        showBackButton(id != R.id.nav_home);

        if (id == R.id.nav_home) {
            setActionbarTitle(getString(R.string.title_home));
            fragmentManager.replace(R.id.online_container, ConsumerConnectionHomeFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();
        }
        else if (id == R.id.nav_manage_connections) {
            setActionbarTitle(getString(R.string.title_manage_connections));
            fragmentManager.replace(R.id.online_container, ConsumerManageConnectionsFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();
        }
        else if (id == R.id.nav_service_request) {
            // Service request and complaint open the same call dialog and differ only in the
            // title.
            showCallDialog(this, getString(R.string.title_service_request), getString(R.string.dialog_call_complaint_message));

        }
        else if (id == R.id.nav_complaint) {
            showCallDialog(this, getString(R.string.title_complaints), getString(R.string.dialog_call_complaint_message));

        } else if (id == R.id.nav_my_connections) {
            setActionbarTitle(getString(R.string.title_my_connections));
            // Passing a null token means no meter number is forwarded, whatever
            // showEnterTokenFragment holds from launch.
            showConsumerHomeFragment(BaseSessionActivity.getLoggedInUserInfo(),null);
        } else if (id == R.id.nav_connect_device) {
            setActionbarTitle(getString(R.string.title_connect_device));
            fragmentManager.replace(R.id.online_container, ConsumerConnectDeviceFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        } else if (id == R.id.nav_offline_recharge) {
            setActionbarTitle(getString(R.string.title_enter_token));
            fragmentManager.replace(R.id.online_container, ConsumerEnterTokenFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        } else if (id == R.id.nav_recharge_history) {
            setActionbarTitle(getString(R.string.title_recharge_history));
            fragmentManager.replace(R.id.online_container, ConsumerRechargeHistoryFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        } else if (id == R.id.nav_abc) {  // Quick Meter Reading
            setActionbarTitle(getString(R.string.title_quick_meter_reading));
            fragmentManager.replace(R.id.online_container, ConsumerQuickMeterReadingFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        }
        else if (id == R.id.nav_online_recharge) {
            setActionbarTitle(getString(R.string.title_buy_token));
            fragmentManager.replace(R.id.online_container, ConsumerOnlineRechargeFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        }
        else if (id == R.id.nav_notification) {
            setActionbarTitle(getString(R.string.title_notifications));
            fragmentManager.replace(R.id.online_container, ConsumerNotificationFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();

        }
        else if (id == R.id.nav_about) {
            setActionbarTitle(getString(R.string.title_about));
            fragmentManager.replace(R.id.online_container, SumoAboutFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();
        } else if (id == R.id.nav_settings) {
            setActionbarTitle(getString(R.string.title_settings));
            fragmentManager.replace(R.id.online_container, ConsumerSettingsFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();
        }
        else if (id == R.id.nav_share_log) {
            setActionbarTitle(getString(R.string.title_log));
            // Built with its constructor rather than a newInstance factory, so it receives no
            // arguments.
            ShareLogFragment fragment1 = new ShareLogFragment();
            fragmentManager.replace(R.id.online_container, fragment1);
            fragmentManager.commitAllowingStateLoss();
        }
        // The drawer closes after every item. Returning true marks the item as the selected one in
        // the navigation view.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentTransaction fragmentManager;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_consumer_home) {
            // The home action restores the drawer icon even in linked mode, unlike
            // onFragmentInteraction.
            showBackButton(false);
            FragmentManager fmgr = getSupportFragmentManager();
            // popBackStack only queues a pop, so the entry count does not shrink during the loop.
            // With 3 entries, the loop queues 3 pops, emptying the stack before the dashboard is
            // shown.
            for (int idx = 0; idx < fmgr.getBackStackEntryCount(); idx++) {     // delete entire stack
                fmgr.popBackStack();
            }
            fragmentManager = fmgr.beginTransaction();
            setActionbarTitle(getString(R.string.title_home));
            // Shown without arguments, so the dashboard gets neither background_scan nor meter_no
            // from this path.
            fragmentManager.replace(R.id.online_container, ConsumerDashboardFragment.newInstance());
            fragmentManager.commitAllowingStateLoss();
            return true;
        }else if(id == R.id.action_alert){
                showBackButton(true);
                fragmentManager = getSupportFragmentManager().beginTransaction();
                setActionbarTitle(getString(R.string.title_notifications));
                fragmentManager.replace(R.id.online_container, ConsumerNotificationFragment.newInstance());
                fragmentManager.commitAllowingStateLoss();
                return true;
        }

        // Any other item, including the toggle's home button, falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Both receivers are dropped while the screen is hidden. onResume registers them again.
        unregisterNetworkChanges();
        unregisterFCMReceiver();
        super.onPause();
    }

    private void unregisterFCMReceiver() {
        try {
            // Null when the user lacks the AppNotifications menu, so there is nothing to
            // unregister.
            if (mRegistrationBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void unregisterNetworkChanges() {
        try {
            if (connectivityChangeReceiver != null) {
                // Android throws IllegalArgumentException for a receiver that is not registered.
                // This is caught here, so calls from both onPause and onDestroy are tolerated.
                unregisterReceiver(connectivityChangeReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate's own registration on first launch, so the connectivity
        // receiver is registered twice before the first onPause.
        registerNetworkBroadcast();
        registerFCMReceiver();
        saveFCMToken();
        // Clears posted notifications whenever the dashboard comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }


    private void showConsumerHomeFragment(AppUserDTO appUserDTO,ParsedTokenDTO parsedTokenDTO) {
        // With no user, the container is left unchanged.
        if (appUserDTO == null)
            return;

        Bundle bundle =new Bundle();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        Fragment fragment = ConsumerDashboardFragment.newInstance();
        // Always sent, so the dashboard fragment can read it without a presence check. It defaults
        // to false unless the launch message reported a background failure.
        bundle.putBoolean("background_scan", mBackgroundScanFailed);
        // Both conditions must hold. A parsed token is forwarded only when it came from this
        // launch and the caller passed it in.
        if(showEnterTokenFragment && parsedTokenDTO!=null){
            bundle.putString("meter_no",parsedTokenDTO.MeterNo);
        }
        fragment.setArguments(bundle);
        fragmentManager.replace(R.id.online_container, fragment);
        // Plain commit, unlike most screens here. It throws IllegalStateException if reached after
        // the activity's state has been saved.
        fragmentManager.commit();
    }

    // Used only at launch for the ManageConnection target. It sets the title but leaves the drawer
    // state to the linked-mode setup in onCreate.
    private void showManageConnection() {
        setActionbarTitle(getString(R.string.title_manage_connections));
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.online_container, ConsumerManageConnectionsFragment.newInstance());
        fragmentManager.commitAllowingStateLoss();
    }

    // The activity parameter is unused, and the dialog is always built on this activity.
    // setCancelable(false) means only the two buttons dismiss it.
    public void showCallDialog(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Call", (dialog, id) -> {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call, so no call permission is needed.
                    Intent callgatewayintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1912"));
                    startActivity(callgatewayintent);
                })
                .setNegativeButton("No", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

}
