/*
 * Builds a two-tab pager with a meter history tab and a connection history tab, each backed by its
 * own fragment, and binds the tab strip to the pager.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalberel.R;
import com.zalberel.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} subclass.
 * Use the {@link HistoryFragment#newInstance()} factory method to
 * create an instance of this fragment.
 */
public class HistoryFragment extends TelrarexBaseFragment {

    public HistoryFragment() {
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_telrarex_payment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The fragment list and the title list are parallel, pairing entries by index, so adding a
        // tab means adding to both at the same position.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(MeterHistoryFragment.newInstance());
        fragmentList.add(ConnectionHistoryFragment.newInstance());
        List<String> tabTitleList = new ArrayList<>();
        tabTitleList.add(getString(R.string.txt_meter_history));
        tabTitleList.add(getString(R.string.txt_connection_history));
        // The child fragment manager is used because the page fragments live inside this fragment
        // rather than directly in the activity.
        FragmentAdapter mAdapter = new FragmentAdapter(getChildFragmentManager(), tabTitleList, fragmentList);
        ViewPager vpPager = view.findViewById(R.id.pager);
        vpPager.setAdapter(mAdapter);
        TabLayout tabLayout = view.findViewById(R.id.page_tab_layout);
        // Links tabs and pager both ways: selecting a tab switches the page and swiping updates
        // the selected tab, with labels supplied by the adapter.
        tabLayout.setupWithViewPager(vpPager);
    }
}
