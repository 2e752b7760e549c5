/*
 * Builds the consumer dashboard for the logged-in user's supply types. If the user has exactly one
 * supply type, the tab strip is hidden and the matching electricity, gas or heat fragment is
 * placed straight into the activity's online_container. Otherwise each type becomes one ViewPager
 * page through ConsumerSupplyTypePagerAdapter. The tabs are then synced to the pager, and
 * setupTabIcons keeps the tab icons and strip colour in step with the selected page. The meter_no
 * and background_scan arguments are forwarded to the electricity page, and only meter_no is
 * forwarded to the gas page.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSupplyTypePagerAdapter;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

public class ConsumerDashboardFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period and every
     * use checks for null first.
     */
    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    /**
     * A new adapter is created in every onCreateView. setupTabIcons and its tab listener read it
     * by position, so they must run only after it has been filled and bound to the pager.
     */
    private ConsumerSupplyTypePagerAdapter adapter;

    /**
     * Gives each tab its icon by asking the adapter for the selected or non-selected variant at
     * that position. Tab 0 is treated as selected because a freshly bound ViewPager shows its
     * first page.
     */
    private void setupTabIcons() {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            if (i == 0) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(i);
                Objects.requireNonNull(selectedTab).setIcon(adapter.getSelectedIcon(i));
                // Only Electricity and Gas pick a strip colour. For a Heat page the background
                // keeps whatever colour it already had.
                switch (adapter.getSelectedSupplyType(i)) {
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            } else {
                //noinspection ConstantConditions
                tabLayout.getTabAt(i).setIcon(adapter.getNonSelectedIcon(i));
            }
        }

        // Swaps icons and recolours the strip as the selection moves. For example, going from tab
        // 0 to tab 1 gives tab 0 its non-selected icon and tab 1 its selected icon.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                selectedTab.setIcon(adapter.getSelectedIcon(selectedTab.getPosition()));
                switch (adapter.getSelectedSupplyType(selectedTab.getPosition())) {
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselectedTab) {
                unselectedTab.setIcon(adapter.getNonSelectedIcon(unselectedTab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public ConsumerDashboardFragment() {
    }


    public static ConsumerDashboardFragment newInstance() {
        return new ConsumerDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard, container, false);
        // Reports the screen title to the host as soon as the view is built.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }

        tabLayout = (TabLayout) view.findViewById(R.id.supply_type_tab);

        // The child fragment manager makes the pager's pages belong to this fragment rather than
        // to the activity.
        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager());
        List<ApiEnums.SupplyType> consumerSupplyTypes = BaseSessionActivity.getLoggedInUserInfo().getConsumerSupplyTypeList();
        // The single-type case skips the pager entirely. A null list, an empty list and a list of
        // two or more all take the else branch.
        if (null != consumerSupplyTypes && consumerSupplyTypes.size() == 1) {
            Fragment fragment = null;
            tabLayout.setVisibility(View.GONE);
            // Uses the activity's manager, so the chosen fragment replaces whatever occupies
            // online_container at the activity level.
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (consumerSupplyTypes.get(0)) {
                case Electricity:
                    Bundle bundle = new Bundle();
                    //region Handle background_scan flag
                    boolean backgroundScan = false;
                    // The flag is true only when arguments exist and hold background_scan as true.
                    // A missing key or missing arguments give false.
                    if (getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan")) {
                        backgroundScan = true;
                    }
                    //endregion

                    //region Get meter serial number
                    String meterNumber = "";
                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        meterNumber = getArguments().getString("meter_no");
                    }
                    //endregion

                    bundle.putInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    // meter_no is copied only when non-empty. For example, an incoming meter_no of
                    // "" leaves the key out of the new bundle.
                    if (!Shared.isNullOrEmpty(meterNumber)) {
                        bundle.putString("meter_no", meterNumber);
                    }
                    bundle.putBoolean("background_scan", backgroundScan);
                    fragment = new ConsumerDashboardElectricityFragment();
                    fragment.setArguments(bundle);
                    break;
                case Gas:
                    fragment = new ConsumerDashboardGasFragment();

                    Bundle bundle1 = new Bundle();
                    String gasSerialNumber = "";
                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        gasSerialNumber = getArguments().getString("meter_no");
                    }
                    bundle1.putInt("supply_type", ApiEnums.SupplyType.Gas.getValue());
                    if (!Shared.isNullOrEmpty(gasSerialNumber)) {
                        bundle1.putString("meter_no", gasSerialNumber);
                    }
                    fragment.setArguments(bundle1);
                    break;
                // The heat fragment is created without any arguments.
                case Heat:
                    fragment = new ConsumerDashboardHeatFragment();
                    break;
            }
            transaction.replace(R.id.online_container, fragment);
            transaction.commit();
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // With a null list the adapter stays empty, and the pager is still bound, with no
            // pages.
            if (consumerSupplyTypes != null) {
                // region Handle background_scan flag
                boolean backgroundScan = false;
                if (getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan")) {
                    backgroundScan = true;
                }
                //endregion

                for (ApiEnums.SupplyType supplyType : consumerSupplyTypes) {
                    switch (supplyType) {
                        case Electricity:
                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String meterNumber = getArguments().getString("meter_no");
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, meterNumber, backgroundScan);
                            } else {
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, "", backgroundScan);
                            }
                            break;
                        case Gas:
                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String gasSerialNumber = getArguments().getString("meter_no");
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, gasSerialNumber, false);
                            } else {
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, "", false);
                            }
                            break;
                        case Heat:
                            adapter.addFragment(new ConsumerDashboardHeatFragment(), ApiEnums.SupplyType.Heat, "", false);
                            break;
                    }
                }
            }
            ViewPager pager = (ViewPager) view.findViewById(R.id.supply_type_pager);
            pager.setAdapter(adapter);
            // setupWithViewPager creates the tabs from the adapter, so setupTabIcons has to come
            // after it to find any tabs.
            tabLayout.setupWithViewPager(pager);

            setupTabIcons();
        }

        return view;
    }

    /**
     * Forwards an action string to the host activity, and does nothing while detached.
     */
    public void onButtonPressed(String action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other context makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String action);
    }
}
