/*
 * Builds the usage tab for the default gas connection from its stored billing snapshots. onCreate
 * takes the default consumer session once. onCreateView then loads that registration's billing
 * history through AppController, turns it into monthly rows with getMonthlyUsage, and shows either
 * the list or the no-usage text. getMonthlyUsage is static and package-private, so it works
 * without a fragment instance.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerGasUsageRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.UsageHistoryDetails;
import com.ixrinia.liberty.online.controller.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Usage tab of the gas home screen: the monthly consumption of the default gas connection,
 * worked out from the billing snapshots stored from its meter, newest first.
 */
public class ConsumerGasUsageTabFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Captured in onCreate. It stays null when there is no logged-in user or default session, and
     * then no history is loaded.
     */
    private ConsumerAppDTO mConsumerAppDTO;

    public ConsumerGasUsageTabFragment() {
        // Required empty public constructor
    }

    public static ConsumerGasUsageTabFragment newInstance() {
        return new ConsumerGasUsageTabFragment();
    }

    /**
     * Each billing snapshot holds the meter's cumulative volume at that billing date, so a
     * month's consumption is the difference to the snapshot before it. The oldest snapshot has
     * none before it and gives no row.
     */
    static List<UsageHistoryDetails> getMonthlyUsage(List<HistoricalSnapshot> snapshots) {
        // A null input returns an empty list, not null, so callers can test isEmpty directly.
        List<UsageHistoryDetails> usageList = new ArrayList<>();
        if (snapshots == null) {
            return usageList;
        }
        List<HistoricalSnapshot> sorted = new ArrayList<>();
        for (HistoricalSnapshot snapshot : snapshots) {
            // Null snapshots and snapshots without a billing date are dropped, because the sort
            // compares dates.
            if (snapshot != null && snapshot.billingDateTime != null) {
                sorted.add(snapshot);
            }
        }
        // Sorts newest first. Example: Jan 100, Feb 130 and Mar 170 sort to Mar, Feb, Jan and give
        // the rows Mar 40 and Feb 30.
        Collections.sort(sorted, (first, second) -> second.billingDateTime.compareTo(first.billingDateTime));
        // With zero or one snapshot the bound is -1 or 0, so the loop never runs and the list
        // stays empty.
        for (int i = 0; i < sorted.size() - 1; i++) {
            HistoricalSnapshot current = sorted.get(i);
            HistoricalSnapshot previous = sorted.get(i + 1);
            // Each row takes the date of the newer snapshot in its pair. If the newer volume is
            // smaller, the amount is negative.
            usageList.add(new UsageHistoryDetails(current.billingDateTime, current.cumulativeVolume - previous.cumulativeVolume));
        }
        return usageList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            // Read once at creation, so a later change of the default session only shows after the
            // fragment is recreated.
            mConsumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_gas_usage_tab, container, false);
        RecyclerView usageRecyclerView = view.findViewById(R.id.gas_usage_recycler_view);
        usageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView tvNoUsage = view.findViewById(R.id.tv_no_usage);

        List<UsageHistoryDetails> usageList = new ArrayList<>();
        if (mConsumerAppDTO != null) {
            // An exception while loading or converting the history is logged and leaves the list
            // empty, so the no-usage text shows.
            try {
                usageList = getMonthlyUsage(AppController.GetGasMeterBillingHistory(mConsumerAppDTO.appRegistrationId));
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        if (usageList.isEmpty()) {
            tvNoUsage.setVisibility(View.VISIBLE);
            usageRecyclerView.setVisibility(View.GONE);
        } else {
            tvNoUsage.setVisibility(View.GONE);
            usageRecyclerView.setVisibility(View.VISIBLE);
            // mConsumerAppDTO cannot be null here, because rows only come from the branch that
            // checked it. The adapter receives the meter-balance currency for the rows.
            usageRecyclerView.setAdapter(new ConsumerGasUsageRecyclerViewAdapter(getContext(), usageList,
                    mConsumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance)));
        }
        return view;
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
