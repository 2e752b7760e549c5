/*
 * Builds a usage screen with three tabs, where a RadioGroup picks which child fragment fills the
 * tab frame. The chosen tab's label turns white and the other two go back to the app text color.
 * When the view is built, the daily-charge child is loaded and its label is highlighted, so the
 * screen opens on that tab. Each later tab change builds a new child and swaps it in through
 * loadFragment. Children go through the child fragment manager, so they belong to this fragment,
 * not the activity.
 */
package com.ixrinia.fragments;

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

import com.ixrinia.R;

public class FragmentConsumptionDetails extends TelrarexBaseFragment {

    RadioGroup tabLayoutView;

    /**
     * Replaces whatever is in tabFrameLayout with the given fragment, always under the same tag.
     * Nothing is added to the back stack, so Back leaves the screen instead of stepping through
     * earlier tabs. A null fragment is ignored and the current child stays.
     */
    private void loadFragment(final Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.tabFrameLayout, fragment, "Fragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    public FragmentConsumptionDetails() {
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_consumption_details, container, false);

        setActionBarTitle(view, getString(R.string.title_my_usage));

        tabLayoutView = view.findViewById(R.id.tab_layout_view);

        // The first tab is loaded and highlighted directly because the listener below is
        // registered afterwards and only reacts to later check changes.
        loadFragment(DailyEnergyChargeCalculationDetailsFragment.newInstance());

        final TextView daily_charge = view.findViewById(R.id.daily_charge);
        daily_charge.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        final TextView consumption_pattern = view.findViewById(R.id.consumption_pattern);
        final TextView load_profile = view.findViewById(R.id.load_profile);
        // Each branch sets all three label colors, so exactly one label is white. Each branch also
        // creates a new child instance, so going back to an earlier tab rebuilds it rather than
        // restoring it.
        tabLayoutView.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            Fragment fragment = null;
            switch (checkedId) {
                case R.id.daily_charge:
                    daily_charge.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    consumption_pattern.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                    fragment = DailyEnergyChargeCalculationDetailsFragment.newInstance();
                    break;
                case R.id.consumption_pattern:
                    daily_charge.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    consumption_pattern.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.appTextColor));
                    fragment = ConsumePatternFragment.newInstance();
                    break;
                case R.id.load_profile:
                    daily_charge.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    consumption_pattern.setTextColor(ContextCompat.getColor(getContext(), R.color.appTextColor));
                    load_profile.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    fragment = LoadProfileFragment.newInstance();
                    break;
            }
            // A checked id that matches no case leaves fragment null, which loadFragment skips, so
            // the displayed child does not change.
            loadFragment(fragment);
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
