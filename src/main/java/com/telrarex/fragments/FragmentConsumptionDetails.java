/*
 * Hosts the "My Usage" screen, which has a radio group of three tabs above a child frame. The
 * frame's content is swapped through the child fragment manager. The daily charge tab is loaded
 * and highlighted first. Each check turns the selected tab label white, turns the other labels
 * appTextColor, and replaces the frame with a new fragment. The consumption pattern tab and the
 * load profile tab both load ConsumePatternFragment.
 */
package com.telrarex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telrarex.R;

public class FragmentConsumptionDetails extends TelrarexBaseFragment {

    /*
    Tab Layout View
    */
    RadioGroup tabRadioGroup;

    public FragmentConsumptionDetails() {
        // Required empty public constructor
    }

    /**
     * A null fragment is ignored, so an unmatched id leaves the current child in place. replace
     * keeps one child in tabFrameLayout. Nothing is added to the back stack, so the back key does
     * not step back through the tabs.
     */
    private void loadFragment(Fragment fragment) {
        if (fragment != null) {
            // replace fragment
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.tabFrameLayout, fragment, "Fragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    public static FragmentConsumptionDetails newInstance() {
        return new FragmentConsumptionDetails();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumption_details, container, false);
        setActionBarTitle(view, "My Usage");
        tabRadioGroup = view.findViewById(R.id.tab_layout_view);

        // A new daily charge child is loaded every time the view is created, so rebuilding the
        // view reloads its data.
        loadFragment(new DailyEnergyChargeCalculationDetailsFragment().newInstance());

        final TextView dailyCharge = view.findViewById(R.id.daily_charge);
        // Only the daily label starts white, to match the child loaded above. The other labels
        // keep their layout colour until a tab is checked.
        dailyCharge.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        final TextView consumptionPattern = view.findViewById(R.id.consumption_pattern);
        final TextView loadProfile = view.findViewById(R.id.load_profile);

        tabRadioGroup.setOnCheckedChangeListener( (group, checkedId)  -> {
            // Stays null if checkedId matches none of the three tabs, so loadFragment then does
            // nothing.
            Fragment fragment = null;
            // check the current checked radiobutton
            if(checkedId == R.id.daily_charge) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                consumptionPattern.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                loadProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                fragment = new DailyEnergyChargeCalculationDetailsFragment().newInstance();
            } else if (checkedId == R.id.consumption_pattern) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                consumptionPattern.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                loadProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                fragment = new ConsumePatternFragment().newInstance();
            } else if(checkedId == R.id.load_profile) {
                dailyCharge.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                consumptionPattern.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                loadProfile.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                // The load profile tab loads the same ConsumePatternFragment class as the
                // consumption pattern tab.
                fragment = new ConsumePatternFragment().newInstance();
            }

            loadFragment(fragment);
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
