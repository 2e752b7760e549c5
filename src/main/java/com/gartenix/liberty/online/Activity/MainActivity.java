/*
 * Loads the stored customer once in onCreate, decrypts its values into static fields that other
 * classes read, and then builds the drawer from the allowed-page list. loadCustomerInfo must run
 * before setupMenu, because setupMenu reads dynamicMenuList, bitmap and customerInfo. A drawer
 * click passes only the item's title to menuItemClick, which finds the fragment by comparing that
 * title with string resources. The titles from getPageTitle and the comparisons in menuItemClick
 * therefore have to stay in step. getInstance lets Shared open the connect-device page of the
 * running activity from a dialog.
 */
package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Adapter.HistoryAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.gartenix.liberty.online.Fragment.PairConnectFragment;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.Fragment.RechargeMeterFragment;
import com.gartenix.liberty.online.Fragment.ReissueVendFragment;
import com.gartenix.liberty.online.Fragment.SettingsFragment;
import com.gartenix.liberty.online.Fragment.UserDetailsFragment;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.android.material.navigation.NavigationView;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the single-meter app. The drawer lists the pages named in the customer's
 * MobileUserRights (a comma-separated list of AppPages codes) and each opens its fragment in
 * R.id.container. The decrypted customer values that the fragments send to the server are kept
 * here.
 */
public class MainActivity extends BaseActivity {

    /**
     * Static, so other classes reach the toolbar of the latest created activity; each onCreate
     * assigns it again.
     */
    public static Toolbar toolbar;
    /**
     * The utility logo stored under STORE_UTILITY_LOGO; null when none was downloaded.
     */
    public static Bitmap bitmap;
    /**
     * Holds "0" until loadCustomerInfo copies the customer's stored value over it.
     */
    public static String featureFlag = "0";
    /**
     * Stays empty when no customer could be read; loadCustomerInfo also sets it to empty when the
     * stored AppId is null.
     */
    public static String decryptedAppID = "";
    public static String decryptedMobileNo = "";
    public static String decryptedServerUrl = "";
    /**
     * Full value of an HTTP Basic authorization header. For example, mobile "111" and password
     * "pw" give "Basic MTExOnB3".
     */
    public static String base64EncodedCredentials = "";
    /**
     * AppPages codes, as text, of the pages the user may open.
     */
    public static List<String> dynamicMenuList = new ArrayList<>();
    /**
     * Set by each onCreate, so it refers to the most recently created activity; it is null until
     * the first one is created.
     */
    static MainActivity currentInstance;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Stays null when the database read fails; setupMenu's header code then throws inside its own
     * try and leaves the layout's texts.
     */
    IxriniaCustomerInfoTable customerInfo;
    Encryption encryption;

    /**
     * Returns null when no MainActivity has been created yet; callers such as Shared check for
     * that.
     */
    public static MainActivity getInstance() {
        return currentInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentInstance = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // encryption must exist before loadCustomerInfo, which decrypts with it. setupMenu comes
        // after, since it reads the list and logo that loadCustomerInfo fills.
        encryption = new Encryption();
        loadCustomerInfo();
        setupMenu();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Only the title is passed on, so menuItemClick has to recognise each title that
                // getPageTitle produces.
                menuItemClick(item.getTitle().toString(), getSupportFragmentManager());
                return true;
            }
        });

        // The first allowed page opens; Home when the user has it.
        if (savedInstanceState == null && navigationView.getMenu().size() > 0) {
            // The savedInstanceState check keeps a recreated activity from replacing the fragment
            // that the FragmentManager has already restored. getItem(0) is whatever item the menu
            // lists first.
            menuItemClick(navigationView.getMenu().getItem(0).getTitle().toString(), getSupportFragmentManager());
        }
    }

    /**
     * Reads the stored customer and keeps the decrypted values. The server address and the Basic
     * credentials fall back to the defaults used by Common.updateService when nothing is stored.
     */
    void loadCustomerInfo() {
        // One try covers every step, so a failure partway leaves the fields after it with their
        // earlier values.
        try {
            // If no customer is stored and this gives null, the next line throws, and the catch
            // below leaves all fields unchanged.
            customerInfo = DBHelper.GetDBCostumerModel();
            featureFlag = customerInfo.getFeatureFlag();
            decryptedAppID = customerInfo.getAppId() != null ? encryption.decrypt(customerInfo.getAppId()) : "";
            decryptedMobileNo = customerInfo.getUserMobileNumber() != null
                    ? encryption.decrypt(customerInfo.getUserMobileNumber()) : Constants.DEFAULT_MOBILE_NO;

            // A null URL, or one that trims to nothing such as "  ", keeps the default address.
            decryptedServerUrl = Constants.DEFAULT_SERVER_URL;
            if (customerInfo.getServerURL() != null && !customerInfo.getServerURL().trim().equals(""))
                decryptedServerUrl = encryption.decrypt(customerInfo.getServerURL());

            // With no stored password, a fixed default pair is encoded. Otherwise the mobile
            // number already chosen above is joined to the decrypted password. NO_WRAP keeps the
            // Base64 text free of line breaks, which a header value needs. The checked exception
            // from getBytes is caught below.
            if (customerInfo.getPassword() == null)
                base64EncodedCredentials = "Basic " + Base64.encodeToString("0000000000:YOUR_DEFAULT_PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP);
            else
                base64EncodedCredentials = "Basic " + Base64.encodeToString((decryptedMobileNo + ":"
                        + encryption.decrypt(customerInfo.getPassword())).getBytes("UTF-8"), Base64.NO_WRAP);

            // A fresh list is made instead of clearing the old one. For example, "1, 3,,5" splits
            // into "1", " 3", "" and "5", which gives ["1", "3", "5"].
            dynamicMenuList = new ArrayList<>();
            if (customerInfo.getDynamicMenuString() != null) {
                for (String page : customerInfo.getDynamicMenuString().split(",")) {
                    if (!page.trim().isEmpty())
                        dynamicMenuList.add(page.trim());
                }
            }

            bitmap = new FileOperation(this).getImageBitmap(FileNames.STORE_UTILITY_LOGO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One drawer item per allowed page, in the order of the list; unknown codes are skipped. The
     * header shows the logo, the user and the utility, and opens the user details.
     */
    void setupMenu() {
        Menu menu = navigationView.getMenu();
        // Clearing first means a second call does not add the items twice.
        menu.clear();
        for (String page : dynamicMenuList) {
            try {
                // A code that is not a number throws NumberFormatException and is skipped. A null
                // from valueOf is also skipped. The item id and the order argument are both the
                // page's value, and a menu keeps its items sorted by that order argument. A code
                // that appears twice adds two items.
                Enumerators.AppPages appPage = Enumerators.AppPages.valueOf(Integer.parseInt(page));
                if (appPage != null)
                    menu.add(Menu.NONE, appPage.getValue(), appPage.getValue(), getPageTitle(appPage));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        View header = navigationView.getHeaderView(0);
        ImageView logoImage = header.findViewById(R.id.navHeaderLogo);
        TextView userNameText = header.findViewById(R.id.navHeaderUserName);
        TextView utilityNameText = header.findViewById(R.id.navHeaderUtilityName);
        // Without a logo the header keeps the image set in its layout.
        if (bitmap != null)
            logoImage.setImageBitmap(bitmap);
        // Both texts share one try, so a failed user-name decrypt also leaves the utility name
        // unset.
        try {
            userNameText.setText(encryption.decrypt(customerInfo.getUserName()));
            utilityNameText.setText(encryption.decrypt(customerInfo.getUtilityName()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user details page has no drawer item, so the header calls openFragment
                // directly instead of going through menuItemClick.
                openFragment(getString(R.string.title_user_details), UserDetailsFragment.newInstance(), getSupportFragmentManager());
            }
        });
    }

    /**
     * Any page without its own case gets the settings title, so menuItemClick opens Settings for
     * it.
     */
    String getPageTitle(Enumerators.AppPages appPage) {
        switch (appPage) {
            case Home:
                return getString(R.string.title_section15);
            case ConnectDevice:
                return getString(R.string.title_connect_device);
            case Offline:
                return getString(R.string.title_offline_recharge);
            case Online:
                return getString(R.string.title_section11);
            case ReissueVend:
                return getString(R.string.title_reissue_vend);
            case QucikMeterReading:
                return getString(R.string.title_quick_meter_reading);
            case RechargeHistort:
                return getString(R.string.title_recharge_history);
            default:
                return getString(R.string.title_settings);
        }
    }

    /**
     * Opens the page whose drawer title is given. A title of no page does nothing.
     */
    public void menuItemClick(String title, FragmentManager fm) {
        // Stays null for a title that matches no page, and then nothing opens.
        Fragment fragment = null;
        if (title.equals(getString(R.string.title_section15))) {
            fragment = HomescreenFragment.newInstance();
        } else if (title.equals(getString(R.string.title_connect_device))) {
            fragment = PairConnectFragment.newInstance();
        } else if (title.equals(getString(R.string.title_offline_recharge))) {
            fragment = RechargeFragment.newInstance();
        } else if (title.equals(getString(R.string.title_section11))) {
            fragment = RechargeMeterFragment.newInstance();
        } else if (title.equals(getString(R.string.title_reissue_vend))) {
            fragment = ReissueVendFragment.newInstance();
        } else if (title.equals(getString(R.string.title_quick_meter_reading))) {
            fragment = ABCFragment.newInstance();
        } else if (title.equals(getString(R.string.title_recharge_history))) {
            // The history page is a plain ListFragment, filled with Common's history list as it
            // stands at the moment of the click.
            ListFragment historyFragment = new ListFragment();
            historyFragment.setListAdapter(new HistoryAdapter(new Common(this).getHistoryTokensModel(), this));
            fragment = historyFragment;
        } else if (title.equals(getString(R.string.title_settings))) {
            fragment = SettingsFragment.newInstance();
        }
        if (fragment != null)
            openFragment(title, fragment, fm);
    }

    void openFragment(String title, Fragment fragment, FragmentManager fm) {
        setTitle(title);
        // replace removes whatever fragment is in the container. Nothing is added to the back
        // stack, so Back leaves the activity instead of returning to the previous page.
        // commitAllowingStateLoss does not throw when state is already saved, for example when
        // called from a dialog or a result callback, but the change can then be lost on restore.
        fm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The server no longer knows this registration: like the registration page of
     * AppLaunchActivity, the local session is deleted and the app closes with a message, so the
     * next start goes to the SUMO login.
     */
    public void callUserRegistrationOnDeregister() {
        SharedPreferences.Editor editor = getSharedPreferences("PREFS_NAME", MODE_PRIVATE).edit();
        // Written before the session is deleted, so the next start reads FIRST_RUN as false.
        editor.putBoolean("FIRST_RUN", false);
        editor.apply();
        // openLogin is false here, so Ok closes the app with finishAffinity instead of opening the
        // login.
        Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_app_close), false);
    }

    /**
     * The payment pages are started on this activity by the PaymentOptionsFragment shown inside
     * the Online page; as PaymentOptionsActivity does, their result goes on to that fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded for every gateway except PayU.
        if (PaymentOptionsFragment.SelectedPaymtGateway != PaymentGatewayType.PayU) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.paymentOptionsContainer);
            // The instanceof check is also false when no fragment is in paymentOptionsContainer.
            if (fragment instanceof PaymentOptionsFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
