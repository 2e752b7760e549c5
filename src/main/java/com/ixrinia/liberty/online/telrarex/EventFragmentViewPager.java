/*
 * Builds a two-page pager inside this fragment's view, with a tab strip bound to it so that
 * tapping a tab or swiping switches the page. The pages and their titles go to the adapter as two
 * separate lists that are matched by position.
 */
package com.ixrinia.liberty.online.telrarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.zalberel.adapter.FragmentAdapter;
import com.zalberel.fragments.TelrarexBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs: the meter's events from the server and the alerts stored on this device.
 */
public class EventFragmentViewPager extends TelrarexBaseFragment {

    /**
     * Fragments are re-created by the framework through this public no-argument constructor, so it
     * must stay.
     */
    public EventFragmentViewPager() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the views with ids pager and page_tab_layout, because
        // onViewCreated looks both of them up.
        return inflater.inflate(R.layout.fragment_telrarex_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Index i of this list pairs with index i of tabTitleList, so a new page needs an entry in
        // both lists at the same position.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(EventFragment.newInstance());
        fragmentList.add(MeterAlertFragment.newInstance());
        List<String> tabTitleList = new ArrayList<>();
        tabTitleList.add(getString(R.string.txt_meter_events));
        tabTitleList.add(getString(R.string.txt_meter_alerts));
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        FragmentAdapter mAdapter = new FragmentAdapter(getChildFragmentManager(), tabTitleList, fragmentList);
        ViewPager vpPager = view.findViewById(R.id.pager);
        vpPager.setAdapter(mAdapter);
        TabLayout tabLayout = view.findViewById(R.id.page_tab_layout);
        // This runs after setAdapter so the tabs are built from the pages the adapter already
        // holds.
        tabLayout.setupWithViewPager(vpPager);
    }
}
