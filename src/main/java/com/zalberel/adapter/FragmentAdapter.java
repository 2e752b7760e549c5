/*
 * Serves a FragmentPagerAdapter from two parallel lists matched by index. The page count comes
 * from fragmentList alone, so titleList needs at least as many entries. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the others stop at
 * STARTED.
 */
package com.zalberel.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed screen: page i shows fragmentList[i] under titleList[i].
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<String> titleList;
    private final List<Fragment> fragmentList;

    public FragmentAdapter(@NonNull FragmentManager fragmentManager, List<String> titleList, List<Fragment> fragmentList) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only when the manager holds no fragment for this page. A fragment already added
        // is found again by its tag, so swapping an entry in the list after it has been shown
        // changes nothing on screen.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
