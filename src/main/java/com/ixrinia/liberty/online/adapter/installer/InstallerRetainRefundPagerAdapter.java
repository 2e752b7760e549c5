package com.ixrinia.liberty.online.adapter.installer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Retain and refund token pages of one installer consumer, in the order they are added.
 */
public class InstallerRetainRefundPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public InstallerRetainRefundPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Appends a page; the title is shown on its tab. Any arguments the fragment already had are
     * replaced by a bundle holding "local_id".
     */
    public void addFragment(Fragment fragment, String title, long localId) {
        Bundle bundle = new Bundle();
        bundle.putLong("local_id", localId);
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }
}
