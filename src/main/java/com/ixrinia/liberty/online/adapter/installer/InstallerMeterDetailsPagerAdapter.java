/*
 * Holds an ordered list of fragments for a pager, plus a fixed icon for each tab position.
 * addFragment stores the given id in each fragment's arguments under "local_id" before appending
 * it. Its title argument is not used, and getPageTitle returns null for every tab.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrinia.liberty.online.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class InstallerMeterDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final int[] tabIcons = {
            R.drawable.ic_about,
            R.drawable.ic_recharge_history,
            R.drawable.ic_read_abc};

    public InstallerMeterDetailsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title, long consumerData) {
        Bundle bundle = new Bundle();
        bundle.putLong("local_id", consumerData);
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);
    }

    /**
     * Only positions 0 to 2 have icons; asking for a fourth fragment's icon throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIcon(int position) {
        return tabIcons[position];
    }
}
