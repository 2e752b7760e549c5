/*
 * Holds one fragment per supply-type tab and passes each fragment its supply type, optional meter
 * number and background-scan flag in an argument bundle. The fragments, titles, supply types and
 * selected and unselected icons are kept in parallel lists, and every getter reads them by the
 * same page position. Adding pages in order through addFragment keeps those positions matched.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ConsumerSupplyTypePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<Integer> mTabSelectedIcons = new ArrayList<>();
    private final List<Integer> mTabNonSelectedIcons = new ArrayList<>();
    private final List<ApiEnums.SupplyType> mTabSupplyType = new ArrayList<>();

    public ConsumerSupplyTypePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be called before the pager reads the adapter. The fragment's existing arguments are
     * replaced by this bundle.
     */
    public void addFragment(Fragment fragment, ApiEnums.SupplyType supplyType, String meterNo, boolean backgroundScan) {
        // Pass supply type and meter no. to fragment
        Bundle supplyTypeBundle = new Bundle();
        // The supply type goes in as its integer value, not its name.
        supplyTypeBundle.putInt("supply_type", supplyType.getValue());

        // The "meter_no" key is left out for a null or empty meter number, so the fragment's
        // reading code must handle a missing key.
        if (meterNo != null && !meterNo.isEmpty())
            supplyTypeBundle.putString("meter_no", meterNo);

        supplyTypeBundle.putBoolean("background_scan", backgroundScan);
        fragment.setArguments(supplyTypeBundle);
        mFragmentList.add(fragment);
        // The tab title is the enum's toString, e.g. "Electricity".
        mFragmentTitleList.add(supplyType.toString());
        mTabSupplyType.add(supplyType);

        // The icon lists grow only for these three types, while the other lists grow for every
        // call. Icon lookups by page position match pages only while each added type is one of
        // these three.
        switch (supplyType) {
            case Electricity:
                mTabSelectedIcons.add(R.drawable.ux_electricity_white);
                mTabNonSelectedIcons.add(R.drawable.ux_electricity_grey);
                break;
            case Gas:
                mTabSelectedIcons.add(R.drawable.ux_gas_white);
                mTabNonSelectedIcons.add(R.drawable.ux_gas_grey);
                break;
            case Heat:
                mTabSelectedIcons.add(R.drawable.ic_heat);
                // Heat uses the same drawable whether or not its tab is selected.
                mTabNonSelectedIcons.add(R.drawable.ic_heat);
                break;
        }
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * Returns a drawable resource id for the tab at this page position.
     */
    public int getSelectedIcon(int position) {
        return mTabSelectedIcons.get(position);
    }

    public int getNonSelectedIcon(int position) {
        return mTabNonSelectedIcons.get(position);
    }

    public ApiEnums.SupplyType getSelectedSupplyType(int position) {
        return mTabSupplyType.get(position);
    }
}
