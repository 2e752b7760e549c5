/*
 * Hosts the usage screen: a radio-button tab bar above a child container, tabFrameLayout. The
 * container starts with the daily usage tab and swaps to consumption pattern or load profile as
 * the user selects a tab. The selected tab's label is colored white and the others appTextColor,
 * and the first tab's label depends on the stored customer details.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalberel.R;

public class FragmentConsumptionDetails extends TelrarexBaseFragment {
    RadioGroup tabRadioGroup;

    /**
     * Uses the child fragment manager so the tabs live inside this fragment's container. Every
     * switch, including the first, is put on the child back stack.
     */
    private void loadFragment(Fragment fragment) {
        // Replace the existing Fragment with the new Fragment
        FragmentManager opFragmentManager = getChildFragmentManager();
        FragmentTransaction opFragmentTransaction = opFragmentManager.beginTransaction();
        opFragmentTransaction.replace(R.id.tabFrameLayout, fragment);
        opFragmentTransaction.addToBackStack(null);
        opFragmentTransaction.commit();
    }

    public static FragmentConsumptionDetails newInstance() {
        FragmentConsumptionDetails fragment = new FragmentConsumptionDetails();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consumption_details, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(view,getString(R.string.title_my_usage));
        tabRadioGroup = (RadioGroup) view.findViewById(R.id.tab_layout_view);

        // The daily usage tab is loaded before any selection, so its label is colored white to
        // match.
        loadFragment(DailyUsageDataFragment.newInstance());

        TextView dailyCharge = view.findViewById(R.id.daily_charge);
        dailyCharge.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        dailyCharge.setText(getContext().getString(R.string.title_usage_data));

        // The first tab reads usage data when iscreditmeter is 1 or isnetmeter is "yes", and
        // charge calculation otherwise. With no details it keeps the usage data label set above.
        if(getCustomerDetails() != null) {
            if(getCustomerDetails().iscreditmeter ==  1 || getCustomerDetails().isnetmeter.equalsIgnoreCase("yes"))
                dailyCharge.setText(getContext().getString(R.string.title_usage_data));
            else
                dailyCharge.setText(getContext().getString(R.string.title_charge_calculation));
        }

        TextView consumption_pattern = view.findViewById(R.id.consumption_pattern);

        TextView load_profile = (TextView)view.findViewById(R.id.load_profile);
        // i is the checked view's id. Each selection builds a new fragment instance, so returning
        // to the daily usage tab requests its 7-day window again in that fragment's onViewCreated.
        // An id that matches none of the three leaves fragment null, and nothing is loaded.
        tabRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {

            TelrarexBaseFragment fragment = null;

            if (i == R.id.daily_charge) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                consumption_pattern.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                fragment = DailyUsageDataFragment.newInstance();
            } else if (i == R.id.consumption_pattern) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                consumption_pattern.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                fragment = ConsumePatternFragment.newInstance();
            } else if (i == R.id.load_profile) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                consumption_pattern.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                fragment = LoadProfileFragment.newInstance();
            }

            if (fragment != null){
                loadFragment(fragment);
            }

        });

    }
}
