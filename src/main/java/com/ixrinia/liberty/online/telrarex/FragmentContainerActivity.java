/*
 * Hosts one of many screens in a single container, chosen by the "fragment_navigation" extra,
 * under a toolbar used as the action bar. On first creation showFragment matches the ending of the
 * extra against a fixed set of keys, sets the title and pushes the matching fragment. The payment
 * key also picks a fragment from the "payment_type" extra and passes arguments in a Bundle. Every
 * fragment goes onto the back stack, so up and back pop screens until one remains and then finish.
 * Hosted fragments can retitle the bar through onFragmentInteraction, and openRechargeHistory
 * pushes a further screen.
 */
package com.ixrinia.liberty.online.telrarex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalberel.fragments.BillPayFragment;
import com.zalberel.fragments.DebtPayFragment;
import com.zalberel.fragments.FAQFragment;
import com.zalberel.fragments.HelpDeskFragment;
import com.zalberel.fragments.HistoryFragment;
import com.zalberel.fragments.NotificationFragment;
import com.zalberel.fragments.PaymentLocationFragment;
import com.zalberel.fragments.PaymentTabFragment;
import com.zalberel.fragments.SelectLanguageFragment;
import com.zalberel.fragments.TelrarexAboutFragment;
import com.zalberel.fragments.TelrarexRechargeFragment;
import com.zalberel.fragments.TouchIDFragment;
import com.zalberel.fragments.UserPreferenceFragment;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.fragments.ShareLogFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;

public class FragmentContainerActivity extends BaseSessionActivity implements SumoPaymentOptionsFragment.OnFragmentInteractionListener, ConsumerTokenHistoryFragment.OnFragmentInteractionListener, TouchIDFragment.OnFragmentInteractionListener, HelpDeskFragment.OnFragmentInteractionListener, PaymentTabFragment.OnFragmentInteractionListener, ConsumerEnterTokenFragment.OnFragmentInteractionListener {

    Toolbar toolbar;
    /**
     * Holds the navigation key from the intent. finishActivity checks it, so both branches of
     * onCreate set it; it stays empty until then.
     */
    String fragmentNavigation = "";


    /**
     * Handles the toolbar's up button. When the screen was opened for notifications, RESULT_OK is
     * set first, so the caller gets it whether this pops or finishes. With more than one
     * back-stack entry the top fragment is popped. With one entry, popping would leave the
     * container blank, so the activity finishes instead.
     */
    private void finishActivity() {
        if(fragmentNavigation.endsWith("com.telrarex.notification")){
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
        Log.d("test","test");
    }

    /**
     * Replaces whatever is in the container and records the transaction on the back stack. Even
     * the first fragment is recorded, which is why the back handling compares the count with 1,
     * not 0. A null fragment is ignored.
     */
    private void loadFragment(Fragment fragment){
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.online_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Keys are matched with endsWith, so any prefix before a key is accepted. Only the first
     * matching branch of the if/else chain runs, and a key that matches none loads nothing,
     * leaving the container empty.
     */
    private void showFragment(){
        Fragment fragment = null;
        Bundle bundle = null;
        fragmentNavigation = getIntent().getStringExtra("fragment_navigation");

        if (fragmentNavigation.endsWith("com.telrarex.help_desk")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_help_desk));
            fragment = new HelpDeskFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.payment_location")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_payment_location));
            fragment = new PaymentLocationFragment();
            loadFragment(fragment);

        } else if (fragmentNavigation.endsWith("com.telrarex.faqs")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_faqs));
            FAQFragment faqFragment = new FAQFragment();
            loadFragment(faqFragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.change_language")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_change_language));
            fragment = new SelectLanguageFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.preference")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_Preferences));
            fragment = new UserPreferenceFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.history")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_history));
            fragment = new HistoryFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.touch_id")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_touchid_setting));
            fragment = new TouchIDFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.about")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_about));
            fragment = new TelrarexAboutFragment();
            loadFragment(fragment);
        }
        else if (fragmentNavigation.endsWith("com.telrarex.event")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_alert));
            fragment = new EventFragmentViewPager();
            loadFragment(fragment);
        }else if (fragmentNavigation.endsWith("com.telrarex.notification")) {
            getSupportActionBar().setTitle(getString(R.string.menu_title_notification));
            fragment = new NotificationFragment();
            loadFragment(fragment);
        } else if (fragmentNavigation.endsWith("com.telrarex.payment")) {
            // The payment type is compared case-insensitively. Bill and debt also pass
            // isLoggedInUser as true; recharge and guest do not.
            String paymentType = getIntent().getStringExtra("payment_type");
            bundle = new Bundle();
            if (paymentType.equalsIgnoreCase("payment_type_bill")) {
                getSupportActionBar().setTitle(getString(R.string.txt_pay_bill));
                fragment = BillPayFragment.newInstance();
                bundle.putString("payment_type", "payment_type_bill");
                bundle.putBoolean("isLoggedInUser", true);

            } else if (paymentType.equalsIgnoreCase("payment_type_debt")) {
                getSupportActionBar().setTitle(getString(R.string.txt_pay_debt));
                fragment = DebtPayFragment.newInstance();
                bundle.putString("payment_type", "payment_type_debt");
                bundle.putBoolean("isLoggedInUser", true);
            } else if (paymentType.equalsIgnoreCase("payment_type_recharge")) {
                getSupportActionBar().setTitle(getString(R.string.btn_recharge));
                fragment = SumoRechargeFragment.newInstance();
                bundle.putString("payment_type", "payment_type_recharge");

            }
            else if (paymentType.equalsIgnoreCase("payment_type_all_guest")) {
                // Guest payments use the tabbed payment screen when customer details exist and
                // allow bill or debt payment. When the details allow neither, only the recharge
                // screen is offered. With no details, the tabbed screen is used. Of these paths,
                // only the recharge one sets a title here.
                if(PaymentTabFragment.newInstance().getCustomerDetails()!=null){
                    if(PaymentTabFragment.newInstance().getCustomerDetails().billpaymentallowed||PaymentTabFragment.newInstance().getCustomerDetails().debtpaymentallowed){
                        fragment = PaymentTabFragment.newInstance();
                        bundle.putString("payment_type", "payment_type_all_guest");
                    }else {
                        getSupportActionBar().setTitle(getString(R.string.btn_recharge));
                        fragment = TelrarexRechargeFragment.newInstance();
                        bundle.putString("payment_type", "payment_type_all_guest");
                    }

                }
                else {
                    fragment = PaymentTabFragment.newInstance();
                    bundle.putString("payment_type", "payment_type_all_guest");
                }

            }
            // The bundle built above becomes the chosen fragment's arguments before it is pushed.
            fragment.setArguments(bundle);
            loadFragment(fragment);

        }else if (fragmentNavigation.endsWith("com.telrarex.share_log")) {
            // The share-log screen uses the notification title string.
            getSupportActionBar().setTitle(getString(R.string.menu_title_notification));
            fragment = new ShareLogFragment();
            loadFragment(fragment);
        }
    }

    @Override
    public void onFragmentInteraction(String fragmentName) {
        getSupportActionBar().setTitle(fragmentName);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pushes token history over the current screen with the given arguments, so up or back returns
     * to the screen below.
     */
    public void openRechargeHistory(Bundle bundle) {
        getSupportActionBar().setTitle(getString(R.string.link_quick_history));
        Fragment fragment = ConsumerTokenHistoryFragment.newInstance();
        fragment.setArguments(bundle);
        loadFragment(fragment);
    }

    public void hideActionBar() {
        // toolbar is only assigned in onCreate, so it is null before that.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same rule as finishActivity but without the notification result: pop while more
     * than one entry remains, otherwise finish.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    public void showActionBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        toolbar = findViewById(R.id.telrarex_recharge_toolbar);
        // setSupportActionBar must come before every getSupportActionBar call, including those
        // inside showFragment.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a fresh start the screen is built from the intent. After recreation the fragment
        // manager restores the fragments itself, so showFragment is skipped to avoid a second copy
        // on the back stack. Only the navigation key and the saved title are restored here.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            fragmentNavigation = getIntent().getStringExtra("fragment_navigation");
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence("toolbar_title"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is set in code, so it is saved here for onCreate to put back after recreation.
        outState.putCharSequence("toolbar_title", getSupportActionBar().getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
