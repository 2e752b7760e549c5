/*
 * Top-level "manage connections" screen, driven by the logged-in user's supply types. With exactly
 * one type, it hides the tabs and puts a single ConsumerManageConnectionListFragment for that type
 * in place of itself, in R.id.online_container. Otherwise it adds one list page per Electricity,
 * Gas or Heat entry to a pager adapter backed by the child fragment manager. It then links the
 * pager to the tab bar and lets setupTabIcons keep the icons and bar colour in step with the
 * selected tab.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSupplyTypePagerAdapter;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

public class ConsumerManageConnectionsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    private ConsumerSupplyTypePagerAdapter adapter;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    public static ConsumerManageConnectionsFragment newInstance() {
        ConsumerManageConnectionsFragment fragment = new ConsumerManageConnectionsFragment();

        return fragment;
    }

    /**
     * Must run after setupWithViewPager has created the tabs.
     */
    private void setupTabIcons() {

        int tabCount = tabLayout.getTabCount();


        for (int i = 0; i < tabCount; i++) {
            // Tab 0 is treated as selected because the pager starts on page 0, so it gets the
            // selected icon and sets the bar colour.
            if (i == 0) {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getSelectedIcon(i));

                // Gas uses the gas colour and Electricity the electricity colour; any other type
                // leaves the bar colour unchanged.
                switch (adapter.getSelectedSupplyType(i)) {
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));

                        break;
                }
            } else {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getNonSelectedIcon(i));
            }


        }

        // On each selection, the new tab gets its selected icon and the bar is recoloured; the tab
        // being left goes back to its non-selected icon.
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

    public ConsumerManageConnectionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_manage_connections, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }
        tabLayout = view.findViewById(R.id.supply_type_tab);
        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager());
        // Dereferences the session user directly, so a logged-in user is required here.
        List<ApiEnums.SupplyType> supplyTypeList = BaseSessionActivity.getLoggedInUserInfo().getConsumerSupplyTypeList();

        // Only a list of size one takes this branch; a null, empty or longer list goes to the tab
        // path, where null or empty yields an empty pager.
        if (supplyTypeList != null && supplyTypeList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            // Uses the activity's fragment manager, so the list fragment takes this fragment's
            // place in the container.
            FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putInt("supply_type", supplyTypeList.get(0).getValue());
            Fragment consumerListFragment = ConsumerManageConnectionListFragment.newInstance();
            consumerListFragment.setArguments(args);
            transaction.replace(R.id.online_container, consumerListFragment);
            transaction.commit();
        } else {

            if (supplyTypeList != null) {
                // Pages follow the list's order; a type with no case here gets no page.
                for (ApiEnums.SupplyType supplyType : supplyTypeList) {
                    switch (supplyType) {
                        case Electricity:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Electricity, "", false);
                            break;
                        case Gas:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Gas, "", false);
                            break;
                        case Heat:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Heat, "", false);
                            break;
                    }
                }
            }
            ViewPager viewPager = view.findViewById(R.id.supply_type_pager);
            viewPager.setAdapter(adapter);
            // Creates one tab per adapter page, which is why setupTabIcons is called only
            // afterwards.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        }
        return view;
    }


}
