/*
 * Chooses how to present connection lists from the logged-in user's supply types. With exactly one
 * type, it hides the tabs and puts a single ConsumerManageConnectionListFragment, given that type,
 * into the activity's online_container. Otherwise it adds one list page for each Electricity, Gas
 * or Heat entry to a pager adapter backed by the child fragment manager, binds a ViewPager to the
 * TabLayout, and then setupTabIcons swaps selected and unselected icons and tints the tab bar for
 * Electricity and Gas. A null type list leads to an empty pager.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerSupplyTypePagerAdapter;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

public class ConsumerManageConnectionsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Rebuilt on each onCreateView; the tab listener reads it later for icons and supply types.
     */
    private ConsumerSupplyTypePagerAdapter adapter;
    private TabLayout tabLayout;

    public ConsumerManageConnectionsFragment() {
        // Required empty public constructor
    }

    public static ConsumerManageConnectionsFragment newInstance() {
        ConsumerManageConnectionsFragment fragment = new ConsumerManageConnectionsFragment();
        return fragment;
    }

    /**
     * Treats position 0 as initially selected and gives every other tab its unselected icon, so it
     * must run after setupWithViewPager has created the tabs.
     */
    private void setupTabIcons() {
        int tabsCount = tabLayout.getTabCount();

        for (int i = 0; i < tabsCount; i++){
            if(i == 0){
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getSelectedIcon(i));
                ApiEnums.SupplyType supplyType = adapter.getSelectedSupplyType(i);
                // Only Electricity and Gas set a background; other types leave the tab bar's color
                // unchanged.
                switch(supplyType){
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            }
            else
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getNonSelectedIcon(i));
        }

        // Each tab change swaps in the selected icon and retints the bar for the new tab, while
        // the old tab gets its unselected icon back.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(adapter.getSelectedIcon(tab.getPosition()));
                switch(adapter.getSelectedSupplyType(tab.getPosition())){
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(adapter.getNonSelectedIcon(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consumer_manage_connections,
                container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.supply_type_tab);
        // Uses the child fragment manager so the pages are nested in this fragment.
        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager() );

        // A null user would throw here, since the result is used without a check.
        List<ApiEnums.SupplyType> supplyTypeList = BaseSessionActivity.getLoggedInUserInfo().getConsumerSupplyTypeList();
        // With exactly one type, that single list is shown directly; zero, several or a null list
        // all take the pager path.
        if(supplyTypeList != null && supplyTypeList.size() == 1){
            // A single supply type shows its list directly, without tabs
            tabLayout.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

            Fragment fragment;
            Bundle args = new Bundle();
            // Stores the type's int value under "supply_type", the key
            // ConsumerManageConnectionListFragment reads in onCreateView.
            args.putInt("supply_type", supplyTypeList.get(0).getValue());
            fragment = ConsumerManageConnectionListFragment.newInstance();
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.online_container, fragment);
            fragmentTransaction.commit();

        }else{

            // Types outside Electricity, Gas and Heat add no page, so the tab count can be smaller
            // than the list size.
            if(supplyTypeList != null){
                for (ApiEnums.SupplyType supplyType : supplyTypeList){
                    switch (supplyType){
                        case Electricity:
                            // Each page is added with an empty title and a false flag.
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Electricity, "", false);
                            break;
                        case Gas:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Gas, "", false);
                            break;
                        case Heat:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Heat, "", false);
                           break;
                    }
                }
            }
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.supply_type_pager);
            viewPager.setAdapter(adapter);
            // Creates the tabs from the adapter's pages, which setupTabIcons then decorates.
            tabLayout.setupWithViewPager(viewPager);

            setupTabIcons();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no title callback reaches a detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
