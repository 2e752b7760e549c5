/*
 * Shows the current customer's meter history as a list. Once onViewCreated has assigned the list
 * and the empty-state layout, the getMeterHistory() method sends a HistoryRequest to
 * AppController, carrying the consumer number and tenant id 1. The request is answered through the
 * getMeterHistory field, a separate member that shares the method's name. That callback either
 * fills the list with a MeterHistoryAdapter or shows the empty layout, and it shows an alert
 * instead when there is no network.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.MeterHistoryAdapter;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.HistoryRequest;
import com.zalberel.webAPI.model.HistoryRequestData;
import com.zalberel.webAPI.model.HistoryResponse;

public class MeterHistoryFragment extends TelrarexBaseFragment {

    /**
     * Receives the screen title. onDetach clears it, and every call site checks it for null first.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in onViewCreated. The callback toggles this and recyclerView so that exactly one of
     * the two is visible.
     */
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;


    public MeterHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Runs when the history request completes. The request starts in onViewCreated, once the views
     * used here are assigned.
     */
    private final TelrarexAnonymousCallback<Void, HistoryResponse> getMeterHistory = response -> {
        try {
            // Network availability is checked when the response arrives rather than before the
            // request. When offline, the list keeps its current state and only a dialog is shown.
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                // A null list and a list of size 0 both lead to the empty layout.
                if (response.data != null && response.data.size() > 0) {
                    MeterHistoryAdapter meterHistoryAdapter = new MeterHistoryAdapter(getContext(), response.data);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(meterHistoryAdapter);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    private void getMeterHistory() {
        HistoryRequest historyRequest = new HistoryRequest();
        HistoryRequestData historyRequestData = new HistoryRequestData();
        // getCustomerDetails() is dereferenced without a check, so it must return a non-null
        // record here.
        historyRequestData.kNumber = getCustomerDetails().consumerno;
        historyRequestData.tenantId = 1;
        historyRequest.data = historyRequestData;
        AppController.getMeterHistory(getActivity(), historyRequest, getMeterHistory);
    }

    public static MeterHistoryFragment newInstance() {
        return new MeterHistoryFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed and onViewCreated make no listener calls.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is reported before the views are looked up and the request is sent.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.txt_meter_history));
        }

        recyclerView = view.findViewById(R.id.list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyLayout = view.findViewById(R.id.empty_layout);
        getMeterHistory();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

}
