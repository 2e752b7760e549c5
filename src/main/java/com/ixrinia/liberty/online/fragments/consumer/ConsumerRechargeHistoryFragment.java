/*
 * Lists the recharge records returned by AppController.GetRechargeHistory, formatted with the
 * default session's date format. onCreateView sets up the list and the no-record text, then calls
 * showRechargeHistory, which chooses between them and builds the adapter.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerRechargeHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.util.List;

/**
 * Tokens sent to the meter of the active registration, newest first. The host sets the title,
 * since this list is also shown as a tab of the history screen.
 */
public class ConsumerRechargeHistoryFragment extends Fragment {

    /**
     * Both view fields are set in onCreateView before showRechargeHistory runs, because it uses
     * them.
     */
    private RecyclerView rechargeHistoryRecyclerView;
    private TextView tvNoRecord;

    public ConsumerRechargeHistoryFragment() {
        // Required empty public constructor
    }

    public static ConsumerRechargeHistoryFragment newInstance() {
        return new ConsumerRechargeHistoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_recharge_history, container, false);
        rechargeHistoryRecyclerView = view.findViewById(R.id.recharge_history_recycler_view);
        rechargeHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoRecord = view.findViewById(R.id.tv_no_record);
        showRechargeHistory();
        return view;
    }

    /**
     * An empty history shows the no-record text in place of the list.
     */
    private void showRechargeHistory() {
        List<RechargeInfoTable> rechargeHistory = AppController.GetRechargeHistory();
        // A null result is treated the same as an empty one.
        if (rechargeHistory == null || rechargeHistory.isEmpty()) {
            tvNoRecord.setVisibility(View.VISIBLE);
            rechargeHistoryRecyclerView.setVisibility(View.GONE);
            return;
        }
        // Stays null when there is no logged-in user or default session, and in that case the
        // adapter receives null as the format.
        String supplierDateTimeFormat = null;
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
            if (consumerAppDTO != null) {
                supplierDateTimeFormat = consumerAppDTO.supplierDateTimeFormat;
            }
        }
        tvNoRecord.setVisibility(View.GONE);
        rechargeHistoryRecyclerView.setVisibility(View.VISIBLE);
        // The adapter receives the records as returned, so the rows keep the order AppController
        // supplies.
        rechargeHistoryRecyclerView.setAdapter(new ConsumerRechargeHistoryRecyclerViewAdapter(getContext(), rechargeHistory, supplierDateTimeFormat));
    }

    /**
     * Implemented by the offline dashboard, which hosts this list.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
