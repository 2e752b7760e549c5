/*
 * Shows a consumer's dashboard for each supply type on the logged-in user's account. The supply
 * types come from BaseSessionActivity.getLoggedInUserInfo(). When there is exactly one, the
 * matching dashboard fragment replaces the activity's online_container and the tab strip is
 * hidden. Otherwise one page per type goes into a pager adapter bound to a TabLayout, and
 * setupTabIcons styles the tabs after they exist. The optional "meter_no" and "background_scan"
 * arguments pass through to the electricity page, and "meter_no" also passes to the gas page. The
 * host activity must be an OnFragmentInteractionListener, which gets the screen title.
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
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

/*
* A simple {@link Fragment} subclass.
* Activities that contain this fragment must implement the
* {@link OnFragmentInteractionListener} interface
* to handle interaction events.
* Use the {@link ConsumerDashboardFragment#newInstance} factory method to
* create an instance of this fragment.
*/
public class ConsumerDashboardFragment extends Fragment {
    /**
     * Holds the host activity while attached. It is set in onAttach and cleared in onDetach, so
     * title callbacks are skipped while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Supplies the pages, icons and supply types for each tab position. It is built in
     * onCreateView, and setupTabIcons and its listener read from it.
     */
    private ConsumerSupplyTypePagerAdapter adapter;

    private TabLayout tabLayout;

    public ConsumerDashboardFragment() {
        // Required empty public constructor
    }

    /*
     * Sets the selected icon and supply type background colour on the first tab,
     * the non-selected icon on the others, and swaps them as tabs are selected.
     * */

    private void setupTabIcons() {
        // The tabs come from setupWithViewPager, so this must run after the pager has its adapter.
        // Otherwise the count is zero and no icons are set.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // Tab 0 is the one selected when the pager is first shown, so only it gets the
            // selected icon and a colour. For example, with [Electricity, Gas], tab 0 gets the
            // selected icon and ux_e, and tab 1 gets its non-selected icon.
            if (i == 0) {
                (Objects.requireNonNull(tabLayout.getTabAt(i))).setIcon(adapter.getSelectedIcon(i));
                // Supply types other than Electricity and Gas fall through, which leaves the
                // strip's background colour as it was.
                switch (adapter.getSelectedSupplyType(i)) {
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            } else
                (Objects.requireNonNull(tabLayout.getTabAt(i))).setIcon(adapter.getNonSelectedIcon(i));
        }
        // Keeps the icons and colour in step with later selections. The selected tab swaps to its
        // selected icon and sets the strip colour, and the tab being left goes back to its
        // non-selected icon.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(adapter.getSelectedIcon(tab.getPosition()));
                switch (adapter.getSelectedSupplyType(tab.getPosition())) {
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

    /*
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerDashboardFragment.
     */

    public static ConsumerDashboardFragment newInstance() {
        return new ConsumerDashboardFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast on attach if the host can't receive title updates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host only while it is attached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consumer_dashboard, container, false);

        // Sets the host's title for this screen before the content is built.
        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        tabLayout = v.findViewById(R.id.supply_type_tab);

        // Pages are managed by this fragment's child fragment manager.
        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager());
        // A null list or an empty one goes to the tabbed branch, which then shows a visible tab
        // strip with no pages.
        List<ApiEnums.SupplyType> consumerSupplyTypeList = BaseSessionActivity.getLoggedInUserInfo().getConsumerSupplyTypeList();
        if (consumerSupplyTypeList != null && consumerSupplyTypeList.size() == 1) {
            // A single supply type is shown directly, without tabs
            tabLayout.setVisibility(View.GONE);
            Fragment fragment = null;
            Bundle bundle;
            String meter_no = "";

            // The single page goes through the activity's fragment manager, not this fragment's
            // child manager. It replaces whatever fills online_container instead of being shown
            // inside this fragment's view.
            FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            switch (consumerSupplyTypeList.get(0)) {
                case Electricity:
                    bundle = new Bundle();
                    boolean background_scan = false;
                    // background_scan becomes true only when arguments exist and hold a true
                    // "background_scan". It is false otherwise.
                    if (getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan"))
                        background_scan = true;
                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        meter_no = getArguments().getString("meter_no");
                    }

                    // The page receives its supply type as the enum's integer value, not the enum
                    // itself.
                    bundle.putInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    // "meter_no" is added only when Shared.isNullOrEmpty says it has content.
                    // Otherwise the key is left out of the page's bundle.
                    if (!Shared.isNullOrEmpty(meter_no)) {
                        bundle.putString("meter_no", meter_no);
                    }
                    bundle.putBoolean("background_scan", background_scan);

                    fragment = new ConsumerDashboardElectricityFragment();
                    fragment.setArguments(bundle);
                    break;
                case Gas:
                    bundle = new Bundle();
                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        meter_no = getArguments().getString("meter_no");
                    }

                    bundle.putInt("supply_type", ApiEnums.SupplyType.Gas.getValue());
                    if (!Shared.isNullOrEmpty(meter_no)) {
                        bundle.putString("meter_no", meter_no);
                    }
                    fragment = new ConsumerDashboardGasFragment();
                    fragment.setArguments(bundle);
                    break;
                // The heat page is created with no arguments, so it gets neither a supply type nor
                // a meter number.
                case Heat:
                    fragment = new ConsumerDashboardHeatFragment();
                    break;
            }
            transaction.replace(R.id.online_container, fragment);
            transaction.commit();
        } else {
            // Each supply type adds one page, in list order, and that order sets the tab positions
            // the icon lookups use.
            tabLayout.setVisibility(View.VISIBLE);
            if (consumerSupplyTypeList != null) {
                for (ApiEnums.SupplyType supplyType : consumerSupplyTypeList) {
                    switch (supplyType) {
                        case Electricity:
                            boolean background_scan = false;
                            if (getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan"))
                                background_scan = true;

                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String meter_no = getArguments().getString("meter_no");
                                // In tabs, the meter number is passed through as given. An empty
                                // string stands for none, unlike the single-type path, which
                                // leaves the key out.
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, meter_no, background_scan);
                            } else {
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, "", background_scan);
                            }

                            break;
                        case Gas:
                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String meter_no = getArguments().getString("meter_no");
                                // Gas pages always get false for the background scan flag,
                                // whatever the arguments say.
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, meter_no, false);
                            } else {
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, "", false);
                            }
                            break;
                        case Heat:
                            adapter.addFragment(new ConsumerDashboardHeatFragment(), ApiEnums.SupplyType.Heat, "", false);
                            break;
                    }
                }
            }
            // The pager is filled only after every page has been added to the adapter.
            ViewPager viewPager = v.findViewById(R.id.supply_type_pager);
            viewPager.setAdapter(adapter);

            // This creates one tab per adapter page, and setupTabIcons relies on those tabs
            // existing.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means later title callbacks do nothing instead of reaching a host
        // that is no longer attached.
        mListener = null;
    }

    /*
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the title string the host shows for this screen.
         */
        void onFragmentInteraction(String title);
    }
}
