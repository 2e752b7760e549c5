/*
 * Hosts the installer screens: a toolbar and navigation drawer around one fragment container,
 * `installer_container`, whose content is swapped by replace transactions. onCreate checks the
 * logged-in user. With an installer session, it fills the drawer header and, for users with the
 * notification right, sets up push handling. It then either runs a task that a calling app passed
 * in the launch extras or shows the home or enter-token screen. Otherwise it opens a warning or
 * login activity. Back handling and the shared external-call flags decide whether a back press
 * closes the drawer, pops drawer screens, or returns control through the base class. onResume
 * registers the receivers and onPause unregisters them.
 */
package com.ixrinia.liberty.online.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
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
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.fragments.SumoAboutFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallationHistoryFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerAddBTCubeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerCommissioningFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerGetDecommissionTokenFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterDetailsTabFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterListFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterRemovalFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterResetFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerNotificationFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerProfileFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerRetainRefundDetailFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerSettingsFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerSupplyControlFragment;
import com.ixrinia.liberty.online.fragments.installer.SearchInstallationFragment;
import com.ixrinia.liberty.online.services.ConnectivityChangeReceiver;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerDashboardActivity extends BaseSessionActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        InstallerHomeFragment.OnFragmentInteractionListener,
        SearchInstallationFragment.OnFragmentInteractionListener,
        InstallerMeterListFragment.OnFragmentInteractionListener,
        InstallerEnterTokenFragment.OnFragmentInteractionListener,
        InstallerNotificationFragment.OnFragmentInteractionListener,
        InstallationHistoryFragment.OnFragmentInteractionListener,
        InstallerGetDecommissionTokenFragment.OnFragmentInteractionListener,
        InstallerMeterRemovalFragment.OnFragmentInteractionListener,
        InstallerMeterDetailsTabFragment.OnFragmentInteractionListener,
        InstallerRetainRefundDetailFragment.OnFragmentInteractionListener,
        InstallerSupplyControlFragment.OnFragmentInteractionListener,
        InstallerAddBTCubeFragment.OnFragmentInteractionListener,
        InstallerCommissioningFragment.OnFragmentInteractionListener,
        InstallerMeterResetFragment.OnFragmentInteractionListener,
        InstallerQuickMeterReadingFragment.OnFragmentInteractionListener,
        ShareLogFragment.OnFragmentInteractionListener {

    /**
     * Drawer whose lock mode showBackButton switches between swipeable and locked closed.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Toggle linking the drawer to the toolbar; showBackButton swaps its hamburger indicator for
     * an up arrow.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Records whether the toolbar navigation click listener is installed, so showBackButton(true)
     * installs it only once until showBackButton(false) clears it.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /* Broadcast receiver for FCM registration and push notification broadcasts. */
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;
    /**
     * Created in onCreate, registered in onResume, and unregistered in both onPause and onDestroy.
     */
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private NavigationView navigationView;
    /**
     * Set true when a fragment reports the home title and false for any other title. In
     * external-app mode with the home screen enabled, a back press leaves only when this is
     * already true. No timing is involved.
     */
    private boolean doubleBackPressedTwiceWithinShortTime = false;

    /**
     * Shows the profile screen with a back arrow. No back-stack entry is added, so a later back
     * press pops any drawer entries still stacked or, with none, goes to the base class back
     * handling.
     */
    private void headerClicked() {
        showBackButton(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String title = getString(R.string.title_user_profile);
        setActionbarTitle(title);
        fragmentTransaction.replace(R.id.installer_container, InstallerProfileFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Opens the screen for a task requested by a calling app, copying the DTO fields into fragment
     * arguments. A null DTO does nothing. A task not listed returns before commit, so the
     * container stays unchanged. No back-stack entry is added, so back handling goes through
     * setHomePageAndRedirectBackToCallingApp instead of popping.
     */
    private void redirectToFragment(InstallerParametersDTO installerParametersDTO) {
        if (installerParametersDTO != null) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            switch (installerParametersDTO.Task) {
                case Installation:
                    fragment = SearchInstallationFragment.newInstance();
                    bundle.putString("service_point_no", installerParametersDTO.ServicePointNo);
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                case CheckInstallationStatus:
                    fragment = InstallationHistoryFragment.newInstance();
                    bundle.putLong("job_id", installerParametersDTO.InstallationJobId);
                    bundle.putString("service_point_no", installerParametersDTO.ServicePointNo);
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                case SearchMeter:
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    // The supply type is only added when parsing succeeded in onCreate. For
                    // example, the default "Electricity" becomes the enum constant and is stored
                    // as its getValue() number.
                    if (installerParametersDTO.SupplyType != null)
                        bundle.putInt("supply_type", installerParametersDTO.SupplyType.getValue());
                    // The same bundle is passed to the factory and then set as arguments; the
                    // factory also receives the secondary task, which decides the purpose of the
                    // meter list.
                    fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.SearchMeter);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                case MeterRemoval:
                    fragment = InstallerGetDecommissionTokenFragment.newInstance();
                    bundle.putString("service_point_no", installerParametersDTO.ServicePointNo);
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    if (installerParametersDTO.SupplyType != null)
                        bundle.putInt("supply_type", installerParametersDTO.SupplyType.getValue());
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                case RetainRefundTransaction:
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    if (installerParametersDTO.SupplyType != null)
                        bundle.putInt("supply_type", installerParametersDTO.SupplyType.getValue());
                    fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.RetainRefund);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                case SupplyControlTransaction:
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    if (installerParametersDTO.SupplyType != null)
                        bundle.putInt("supply_type", installerParametersDTO.SupplyType.getValue());
                    fragment = InstallerMeterListFragment.newInstance(bundle, Enums.InstallerSecondaryTask.SupplyControl);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                // Pairing and unpairing share one screen; the calling app's OPERATIONMODE string,
                // passed as `fta_mgmt_operation_mode`, tells them apart.
                case FTAPairing:
                case FTAUnpairing:
                    fragment = InstallerAddBTCubeFragment.newInstance();
                    bundle.putString("meter_no", installerParametersDTO.MeterNo);
                    bundle.putString("fta_mgmt_operation_mode", installerParametersDTO.FTAOperationMode);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.installer_container, fragment);
                    break;
                default:
                    return;
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * The receiver only exists when onCreate found an installer session and the user has the
     * notification right; otherwise nothing is registered. One receiver is registered under two
     * filters, so both actions reach the same onReceive.
     */
    private void registerFCMReceiver() {
        try {
            if (mRegistrationBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("pushNotification"));
            }
        } catch (Exception e) {
            // Registration failures are printed and otherwise ignored, leaving push broadcasts
            // unhandled.
            e.printStackTrace();
        }
    }

    /**
     * Registers for the system connectivity change action on every resume. This must be balanced
     * by unregisterNetworkChanges before the next registration.
     */
    private void registerNetworkBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityChangeReceiver, intentFilter);
    }

    /**
     * Fetches the Firebase instance token asynchronously and sends it to AppController. The
     * listener is scoped to this activity, so it is dropped if the activity stops first. No
     * failure listener is attached, so a failed fetch sends nothing.
     */
    private void saveFCMToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            // Called on every successful fetch. Because onResume calls
                            // saveFCMToken each time, the same token can be sent repeatedly.
                            AppController.InsertUpdateAppPushNotificationToken(token);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the action bar's title with a freshly inflated custom view holding the given text.
     * Each call builds a new view instead of reusing the last one. Without an action bar the call
     * does nothing.
     */
    private void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            // The view is inflated without a parent because the action bar, not a layout, receives
            // it.
            @SuppressLint("InflateParams")
            View v = inflator.inflate(R.layout.toolbar_title_view, null);
            ((TextView) v.findViewById(R.id.maintitle)).setText(title);
            getSupportActionBar().setCustomView(v);
        }
    }

    /**
     * Resets the screen to home for external-app mode, then decides whether to hand control back.
     * Without call info, or with DisplayHomeFragment false, it goes straight to the base class
     * back handling. With the home screen enabled, the first call from a non-home screen only
     * shows home and arms the flag; the next call leaves.
     */
    private void setHomePageAndRedirectBackToCallingApp() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop
        // is queued per entry; with three entries, three pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        String title = getString(R.string.title_home);
        setActionbarTitle(title);
        fragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
        // State loss is allowed because this also runs from the options menu and back presses,
        // which may arrive after the state is saved.
        fragmentTransaction.commitAllowingStateLoss();
        showBackButton(false);
        if (getExternalAppCallInfo() == null || !getExternalAppCallInfo().DisplayHomeFragment) {
            super.onBackPressed();
        } else {
            if (doubleBackPressedTwiceWithinShortTime) {
                super.onBackPressed();
            }
            doubleBackPressedTwiceWithinShortTime = true;
        }
    }

    /**
     * true locks the drawer closed, hides the hamburger, shows the up arrow and routes its clicks
     * to onBackPressed. false restores swipe, the hamburger and the toggle's own click handling.
     * Both branches require the support action bar set in onCreate; requireNonNull throws
     * otherwise.
     */
    private void showBackButton(boolean showBackButton) {
        if (showBackButton) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            //You must regain the power of swipe for the drawer.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            //Remove the/any drawer toggle listener
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Static so a caller can pass any FragmentManager whose host has `installer_container`. The
     * job id travels as `local_id`. The screen is pushed under the shared back-stack name, so
     * onBackPressed pops it.
     */
    public static void showConnectDeviceFragment(FragmentManager fragmentManager, long localJobId) {
        Bundle bundle = new Bundle();
        bundle.putLong("local_id", localJobId);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment connectDeviceFragment = InstallerConnectDeviceFragment.newInstance();
        connectDeviceFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.installer_container, connectDeviceFragment);
        fragmentTransaction.addToBackStack("installer_b");
        fragmentTransaction.commit();
    }

    /**
     * Shows each of five drawer items only when the user's rights list contains the matching menu
     * right. Items not named here, and all items when either the user or the rights list is null,
     * keep their visibility from the menu resource.
     */
    private void showHideMenu() {
        // hide menu based on user application rights
        if (navigationView != null && getLoggedInUserInfo() != null) {
            Menu menu = navigationView.getMenu();
            List<Enums.AppMenu> appMenuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
            if (appMenuList != null && menu != null) {
                menu.findItem(R.id.nav_offline_recharge).setVisible(appMenuList.contains(Enums.AppMenu.OfflineRecharge));
                menu.findItem(R.id.nav_process_installation).setVisible(appMenuList.contains(Enums.AppMenu.ViewInstallationJobsOnMobileApp));
                menu.findItem(R.id.nav_notification).setVisible(appMenuList.contains(Enums.AppMenu.AppNotifications));
                menu.findItem(R.id.nav_decom_token).setVisible(appMenuList.contains(Enums.AppMenu.MeterReplacementOnMobileApp));
                menu.findItem(R.id.nav_share_log).setVisible(appMenuList.contains(Enums.AppMenu.AppShareLogsOnMail));
            }
        }
    }

    /**
     * Shown as the first screen when the launch extras carried a push message that
     * Utils.checkPushNotificationMessage accepted. No back-stack entry is added.
     */
    private void showInstallerEnterTokenFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.installer_container, InstallerEnterTokenFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Default first screen for a normal launch, committed without a back-stack entry so it forms
     * the bottom of the container.
     */
    private void showInstallerHomeFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Runs on every pause, even when no receiver was created because the user lacks the
     * notification right; any exception is printed and ignored.
     */
    private void unregisterFCMReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from both onPause and onDestroy. The second call targets a receiver that is no longer
     * registered, which raises the IllegalArgumentException caught here.
     */
    private void unregisterNetworkChanges() {
        try {
            if (connectivityChangeReceiver != null)
                unregisterReceiver(connectivityChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: an open drawer only closes. External-app mode then takes over completely.
     * Only after that is the local back stack used, so a calling app never sees the stack popped
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        } else {
            if (isCalledFromAnotherApp) {
                setHomePageAndRedirectBackToCallingApp();
                return;
            }
        }
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Timber.v("count : %s", count);
        // With no stacked screens, the back arrow is hidden and the base class handles the press.
        if (count == 0) {
            showBackButton(false);
            super.onBackPressed();
        } else {
            // Every entry pushed by this activity uses the name "installer_b". An inclusive pop by
            // that name also removes the adjacent entries with the same name, so all stacked
            // drawer screens go at once and the screen beneath them returns.
            getSupportFragmentManager().popBackStack("installer_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAddMore = false;
        setContentView(R.layout.activity_installer_dashboard);
        Toolbar toolbar = findViewById(R.id.telrarex_recharge_toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.installer_drawer_layout);
        // The toggle is both the drawer listener and the toolbar's navigation handler. syncState
        // makes the hamburger match the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        navigationView = findViewById(R.id.installer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeaderView = navigationView.getHeaderView(0);

        AppUserDTO userDTO = getLoggedInUserInfo();
        boolean isNotificationEnable = false;

        // Only created here; registration waits until onResume.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();

        // Runs before the user is checked; showHideMenu itself returns when there is no logged-in
        // user.
        showHideMenu();

        // A user without a default installer session skips this block and falls through to the
        // login activity at the end.
        if (userDTO != null) {
            InstallerAppDTO installerAppDTO = userDTO.getDefaultInstallerSession();
            if (installerAppDTO != null) {
                // show installer name on header
                ((TextView) navHeaderView.findViewById(R.id.installer_name_nav)).setText(installerAppDTO.installerName);
                // show installer utility name on header
                ((TextView) navHeaderView.findViewById(R.id.installer_utility_name_nav)).setText(installerAppDTO.supplierName);
                // set click listener of nav header
                navHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        // headerClicked then calls showBackButton(true), which locks the drawer
                        // closed, so the drawer ends closed whichever branch ran above.
                        headerClicked();
                    }
                });
                // register for push notifications when the user has notification rights
                if (userDTO.getAppMenu().contains(Enums.AppMenu.AppNotifications)) {
                    // "registrationComplete" subscribes the app to the "global" topic;
                    // "pushNotification" shows the broadcast's "value" extra in a toast.
                    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction() != null && Objects.requireNonNull(intent.getAction())
                                    .equals("registrationComplete")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("global");

                            } else if (intent.getAction() != null && intent.getAction().equals("pushNotification")) {
                                String message = intent.getStringExtra("value");
                                Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    try {
                        // A launch carrying both a non-empty "title" and "message" extra is
                        // treated as a push message. If the check accepts it, the enter-token
                        // screen is opened below. If the check returns null, the message is stored
                        // with the current date and the active registration id.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            String message = null;
                            String title = null;
                            if (extras.getString("title") != null) {
                                title = extras.getString("title", null);
                            }
                            if (extras.getString("message") != null) {
                                message = extras.getString("message", null);
                            }
                            if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
                                if (Utils.checkPushNotificationMessage(title, message) != null) {
                                    isNotificationEnable = true;
                                } else {
                                    isNotificationEnable = false;
                                    Shared.saveDataPartOfPushNotification(title, message, Utils.getDate(),
                                            AppController.GetActiveAppRegistrationID(), null);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }

                    // Token upload happens here at start for users with notification rights;
                    // onResume repeats it for every user.
                    saveFCMToken();
                }

                /*
                 * TASK REQUESTED BY A CALLING APP
                 * */
                Bundle b = getIntent().getExtras();
                // Launch extras from a calling app. A TASK above zero starts a task. A TASK key
                // present with zero or a negative value reports "Invalid task" and leaves. No TASK
                // key means a normal launch; getInt's -1 default and the missing key send it down
                // neither branch.
                if (b != null) {
                    int taskId = b.getInt("TASK", -1);
                    if (taskId > 0) {
                        Timber.v("TASK : %s", taskId);
                        InstallerParametersDTO installerParametersDTO = new InstallerParametersDTO();
                        installerParametersDTO.MeterNo = b.getString("METER_NO", null);
                        installerParametersDTO.ServicePointNo = b.getString("MPAN", null);
                        // A missing SUPPLY_TYPE defaults to electricity. A name that matches no
                        // constant makes valueOf throw, which is caught, so SupplyType stays unset
                        // and is left out of the fragment arguments.
                        String supplyType = b.getString("SUPPLY_TYPE", ApiEnums.SupplyType.Electricity.toString());
                        if (!Shared.isNullOrEmpty(supplyType)) {
                            try {
                                installerParametersDTO.SupplyType = ApiEnums.SupplyType.valueOf(supplyType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String operationMode = b.getString("OPERATIONMODE");
                        if (!Shared.isNullOrEmpty(operationMode)) {
                            try {
                                installerParametersDTO.FTAOperationMode = operationMode;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // JOB_ID defaults to 0 and DISPLAY_DASHBOARD defaults to true, so the home
                        // screen is shown on the way back unless the caller turns it off.
                        installerParametersDTO.InstallationJobId = b.getLong("JOB_ID", 0L);
                        installerParametersDTO.DisplayHomeFragment = b.getBoolean("DISPLAY_DASHBOARD", true);
                        try {
                            // Set before the task lookup, so even an invalid task keeps the
                            // activity in external-app mode and the normal home screen below is
                            // skipped.
                            isCalledFromAnotherApp = true;
                            installerParametersDTO.Task = ExternalAppEnums.InstallerTask.valueOf(taskId);
                            if (Shared.ValidateInstallerParameters(installerParametersDTO)) {
                                // Stored on the base class so later back and home handling can
                                // read DisplayHomeFragment from it.
                                BaseSessionActivity.setExternalAppCallInfo(installerParametersDTO);
                                redirectToFragment(installerParametersDTO);
                            } else {
                                // The message is set before the base class back handling runs.
                                gMessage = "Invalid parameter value";
                                super.onBackPressed();
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                            gMessage = "Invalid task";
                            super.onBackPressed();
                        }
                    } else if (b.containsKey("TASK")) {
                        Timber.v("TASK : %s", taskId);
                        gMessage = "Invalid task";
                        super.onBackPressed();
                    }
                }
                // Normal launch: the enter-token screen if the launch extras held an accepted push
                // message, otherwise home.
                if (!isCalledFromAnotherApp) {
                    try {
                        if (isNotificationEnable) {
                            showInstallerEnterTokenFragment();
                        } else {
                            showInstallerHomeFragment();
                        }
                        navigationView.setFitsSystemWindows(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning here skips the login redirect at the end of onCreate.
                return;
            }
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                int taskId = b.getInt("TASK", -1);
                // A calling app's task without a logged-in user goes to a warning screen instead
                // of the login screen.
                if (taskId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MESSAGE", "You need to be logged in into Ixrinia Liberty " +
                            "app using installer account before performing this operation " +
                            "(Press mobile back button to go back to previous page.)");
                    Shared.callNextActivity(this, WarningActivity.class, true, bundle);
                    return;
                }
            }
        }
        // Reached when there is no user and no task, or when the user has no default installer
        // session.
        Shared.callNextActivity(this, LoginInstallerActivitySumo.class, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu whose home action onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.installer_dashboard, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver cleanup is repeated here; a second unregister is absorbed inside
        // unregisterNetworkChanges.
        unregisterNetworkChanges();
    }

    /**
     * Called by the hosted fragments with their screen title. Null or empty titles are ignored. A
     * title equal to the home title, ignoring case, hides the back arrow and arms the flag used in
     * external-app mode. Any other title shows the arrow and disarms the flag.
     */
    @Override
    public void onFragmentInteraction(String title) {
        if (title != null && !title.isEmpty()) {
            setActionbarTitle(title);
            if (title.equalsIgnoreCase(getString(R.string.title_home))) {
                doubleBackPressedTwiceWithinShortTime = true;
                showBackButton(false);
            } else {
                doubleBackPressedTwiceWithinShortTime = false;
                showBackButton(true);
            }
        }
    }

    /**
     * Each recognised drawer item replaces the container and pushes a back-stack entry under
     * "installer_b", except notifications, which add none. Unrecognised ids only close the drawer.
     * The back arrow is chosen before branching: hidden only for home.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        showBackButton(id != R.id.nav_home);

        if (id == R.id.nav_home) {
            String title = getString(R.string.title_home);
            setActionbarTitle(title);
            fragment = InstallerHomeFragment.newInstance();
        } else if (id == R.id.nav_meter_list) {
            String title = getString(R.string.title_meter_list);
            setActionbarTitle(title);
            fragment = InstallerMeterListFragment.newInstance(null, Enums.InstallerSecondaryTask.SearchMeter);
        } else if (id == R.id.nav_connect_device) {
            String title = getString(R.string.title_connect_device);
            setActionbarTitle(title);
            fragment = InstallerConnectDeviceFragment.newInstance();
        } else if (id == R.id.nav_offline_recharge) {
            String title = getString(R.string.title_enter_token);
            setActionbarTitle(title);
            fragment = InstallerEnterTokenFragment.newInstance();
        } else if (id == R.id.nav_abc) {
            String title = getString(R.string.title_quick_meter_reading);
            setActionbarTitle(title);
            fragment = InstallerQuickMeterReadingFragment.newInstance();
        } else if (id == R.id.nav_process_installation) {
            String title = getString(R.string.title_installation);
            setActionbarTitle(title);
            fragment = SearchInstallationFragment.newInstance();
        } else if (id == R.id.nav_decom_token) {
            String title = getString(R.string.title_decom_token);
            setActionbarTitle(title);
            fragment = InstallerGetDecommissionTokenFragment.newInstance();
        } else if (id == R.id.nav_notification) {
            String title = getString(R.string.title_notifications);
            setActionbarTitle(title);
            // Notifications replace the container without a back-stack entry, so back from here
            // leaves the current stack as it was.
            fragmentTransaction.replace(R.id.installer_container, InstallerNotificationFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_about) {
            String title = getString(R.string.title_about);
            setActionbarTitle(title);
            fragment = SumoAboutFragment.newInstance();
        } else if (id == R.id.nav_settings) {
            String title = getString(R.string.title_settings);
            setActionbarTitle(title);
            fragment = new InstallerSettingsFragment();
        } else if (id == R.id.nav_share_log) {
            String title = getString(R.string.title_log);
            setActionbarTitle(title);
            fragment = new ShareLogFragment();
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        fragmentTransaction.replace(R.id.installer_container, fragment);
        fragmentTransaction.addToBackStack("installer_b");
        // State loss is allowed so that a selection arriving after the state is saved does not
        // throw; the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // In external-app mode the home action follows the same path as a back press, so it may
        // hand control back to the calling app.
        if (id == R.id.action_installer_home) {
            if (isCalledFromAnotherApp) {
                setHomePageAndRedirectBackToCallingApp();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // Queues one asynchronous pop per current entry, as in
                // setHomePageAndRedirectBackToCallingApp, before home replaces the container.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                String title = getString(R.string.title_home);
                setActionbarTitle(title);
                fragmentTransaction.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
                fragmentTransaction.commitAllowingStateLoss();
                showBackButton(false);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Both receivers are unregistered here to balance the registrations made in onResume.
        unregisterFCMReceiver();
        unregisterNetworkChanges();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerNetworkBroadcast();
        registerFCMReceiver();
        // Runs on every resume whether or not the user has the notification right.
        saveFCMToken();
        // Clears the app's notifications each time the dashboard comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }
}
