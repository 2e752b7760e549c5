/*
 * Hosts a consumer dashboard that shows one fragment at a time in the container view, switched
 * from the navigation drawer, the drawer header, an options-menu item or title callbacks from the
 * hosted fragments. onCreate builds the toolbar and drawer toggle, then sends the user to the
 * login activity when there is no logged-in user or default consumer session. Otherwise it loads
 * the connection home fragment and shows the share-logs menu item only when the user's app menu
 * allows it. Toolbar state is shared through showBackButton: sub-screens get an up arrow with the
 * drawer locked closed, and home gets the hamburger with the drawer unlocked.
 */
package com.ixrinia.liberty.online.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.SumoAboutFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerMeterProfileFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerNotificationFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerProfileFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerQuickMeterReadingFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerRechargeHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerSettingsFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;

import java.util.Objects;

/**
 * Implements each listed fragment's interaction listener so that the hosted fragments can report
 * their title through onFragmentInteraction.
 */
public class OfflineConsumerDashboardActivity extends BaseSessionActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ConsumerConnectionHomeFragment.OnFragmentInteractionListener,
        ConsumerConnectDeviceFragment.OnFragmentInteractionListener,
        ConsumerEnterTokenFragment.OnFragmentInteractionListener,
        ConsumerMeterProfileFragment.OnFragmentInteractionListener,
        DashboardIHDFragment.OnFragmentInteractionListener,
        ConsumerNotificationFragment.OnFragmentInteractionListener,
        ConsumerRechargeHistoryFragment.OnFragmentInteractionListener,
        ConsumerSettingsFragment.OnFragmentInteractionListener {

    /**
     * Assigned in onCreate; showBackButton and onBackPressed use it without a null check, so they
     * depend on onCreate having run first.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Records whether the up-arrow click listener is installed, so repeated showBackButton(true)
     * calls register it once; it is cleared when the hamburger comes back.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    /**
     * Opens the user profile screen in up-arrow mode; it is called from the drawer header's click
     * listener.
     */
    private void headerClicked() {
        showBackButton(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setActionbarTitle(getString(R.string.title_user_profile));
        transaction.replace(R.id.container, ConsumerProfileFragment.newInstance());
        transaction.commit();
    }

    /**
     * Hides the default title and installs a freshly inflated title view holding the given text;
     * when no support action bar is set it does nothing.
     */
    private void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is inflated without a parent because the action bar adopts it as its custom
            // view.
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.toolbar_title_view, null);
            TextView tv = (TextView) v.findViewById(R.id.maintitle);
            tv.setText(title);
            getSupportActionBar().setCustomView(v);
        }
    }

    /**
     * True gives the up-arrow state and false gives the hamburger state; each branch flips the
     * drawer lock, the toggle indicator and the home-as-up flag together.
     */
    private void showBackButton(boolean state) {
        if (state) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            // Throws if no support action bar is set; onCreate installs the toolbar as the action
            // bar before any caller reaches here.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            if (!mToolBarNavigationListenerIsRegistered) {
                // The up arrow routes through onBackPressed, which also switches the toolbar back
                // to the hamburger before popping.
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            //show hamburger
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Removing the listener lets the toggle open the drawer again when its indicator is
            // tapped.
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Static, so any holder of a FragmentManager can swap in the connect-device screen; it leaves
     * the title and back-button state unchanged.
     */
    public static void showConnectDeviceFragment(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, ConsumerConnectDeviceFragment.newInstance());
        transaction.commit();
    }

    private void showConsumerHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, ConsumerConnectionHomeFragment.newInstance());
        transaction.commit();
    }

    /**
     * An open drawer is closed first. Otherwise the hamburger is restored before the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = mDrawerLayout;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showBackButton(false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the inherited isAddMore flag each time this screen is created.
        isAddMore = false;
        setContentView(R.layout.activity_offline_consumer_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.offline_consumer_drawer_layout);
        // Binds the drawer to the toolbar's navigation icon; syncState makes the indicator match
        // the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.offline_consumer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first header view is the clickable profile area.
        View header = navigationView.getHeaderView(0);
        AppUserDTO userInfo = BaseSessionActivity.getLoggedInUserInfo();

        // Without a user or a default consumer session the dashboard content is never set up, and
        // control passes to the login activity.
        if (userInfo == null || userInfo.getDefaultConsumerSession() == null) {
            Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
        } else {
            // A header tap toggles the drawer and then opens the profile screen, which puts the
            // toolbar into up-arrow mode with the drawer locked closed.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }

                    headerClicked();
                }
            });

            // Any exception while loading the home fragment or adjusting the menu is printed and
            // swallowed, leaving the drawer usable. This includes a null app-menu list.
            try {
                showConsumerHomeFragment();
                navigationView.setFitsSystemWindows(true);
                Menu nav_Menu = navigationView.getMenu();
                if (nav_Menu != null) {
                    MenuItem item = nav_Menu.findItem(R.id.nav_share_log);
                    if (item != null) {
                        // The share-logs item is visible only if the user's app menu contains
                        // AppShareLogsOnMail; it is hidden in every other case.
                        if (userInfo.getAppMenu().contains(Enums.AppMenu.AppShareLogsOnMail)) {
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.offline_consumer_dashboard, menu);
        return true;
    }

    /**
     * Fragments report their screen title here. A null or empty title changes nothing. A title
     * equal to the home string, ignoring case, restores the hamburger, and any other title shows
     * the up arrow.
     */
    @Override
    public void onFragmentInteraction(String title) {
        if (title != null && !title.isEmpty()) {

            setActionbarTitle(title);
            showBackButton(!title.equalsIgnoreCase(getString(R.string.title_home)));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every item except home shows the up arrow and locks the drawer closed, including the
        // register item that returns early. Unmatched items restore the hamburger below.
        showBackButton(id != R.id.nav_home);

        Fragment fragment;
        // Each matched item sets its own title and builds a new fragment instance; the shared
        // replace-and-close steps run after the chain.
        if (id == R.id.nav_home) {
            setActionbarTitle(getString(R.string.title_home));
            fragment = ConsumerConnectionHomeFragment.newInstance();

        } else if (id == R.id.nav_connect_device) {
            setActionbarTitle(getString(R.string.title_connect_device));
            fragment = ConsumerConnectDeviceFragment.newInstance();

        } else if (id == R.id.nav_offline_recharge) {
            setActionbarTitle(getString(R.string.title_enter_token));
            fragment = ConsumerEnterTokenFragment.newInstance();

        } else if (id == R.id.nav_recharge_history) {
            setActionbarTitle(getString(R.string.title_recharge_history));
            fragment = ConsumerRechargeHistoryFragment.newInstance();

        } else if (id == R.id.nav_abc) {
            setActionbarTitle(getString(R.string.title_quick_meter_reading));
            fragment = ConsumerQuickMeterReadingFragment.newInstance();

        } else if (id == R.id.nav_about) {
            setActionbarTitle(getString(R.string.title_about));
            fragment = SumoAboutFragment.newInstance();
        } else if (id == R.id.nav_settings) {
            setActionbarTitle(getString(R.string.title_settings));
            fragment = ConsumerSettingsFragment.newInstance();
        } else if (id == R.id.nav_register_account) {
            Intent intent = new Intent(this, LoginConsumerActivitySumo.class);
            startActivity(intent);
            this.finish();
            DrawerLayout drawer = findViewById(R.id.offline_consumer_drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else {
            // Undoes the up-arrow state set above, so an unrecognised item leaves the current
            // fragment and a usable hamburger.
            showBackButton(false);
            DrawerLayout drawer = findViewById(R.id.offline_consumer_drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        transaction.replace(R.id.container, fragment);
        // Allowing state loss lets the swap happen even after the activity has saved its state, at
        // the cost of the change being dropped if the activity is later restored.
        transaction.commitAllowingStateLoss();

        // The drawer is looked up again by id; it is the same layout already held in
        // mDrawerLayout.
        DrawerLayout drawer = findViewById(R.id.offline_consumer_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action mirrors the drawer's home item: hamburger, home title and a fresh
        // connection home fragment.
        if (item.getItemId() == R.id.action_consumer_home) {

            showBackButton(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            setActionbarTitle(getString(R.string.title_home));
            transaction.replace(R.id.container, ConsumerConnectionHomeFragment.newInstance());
            transaction.commitAllowingStateLoss();
            return true;
        } else {
            // Every other options item falls through to the inherited handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
