/*
 * Shows the customer's connection history as a list. onViewCreated binds the RecyclerView with a
 * vertical LinearLayoutManager and the empty-state layout, then calls getConnectionHistory, which
 * posts the consumer number to AppController.getConnectionHistory. The callback attaches a
 * ConnectionHistoryAdapter for a non-empty result and shows the empty layout otherwise. The title
 * string and the onButtonPressed text reach mListener only while it is non-null.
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
import com.zalberel.adapter.ConnectionHistoryAdapter;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.HistoryRequest;
import com.zalberel.webAPI.model.HistoryRequestData;
import com.zalberel.webAPI.model.HistoryResponse;
import com.zalberel.webAPI.model.HistoryResponseData;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConnectionHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConnectionHistoryFragment extends TelrarexBaseFragment {

    /**
     * Typed as TelrarexRechargeFragment's listener, not the interface nested below. Calls through it
     * are skipped while it is null, and onDetach clears it.
     */
    private TelrarexRechargeFragment.OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    public ConnectionHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the request from the customer's consumer number, with tenantId fixed at 1;
     * getCustomerDetails() must be non-null here.
     */
    private void getConnectionHistory() {
        HistoryRequest getHistory = new HistoryRequest();
        HistoryRequestData historyRequestData = new HistoryRequestData();
        historyRequestData.kNumber = getCustomerDetails().consumerno;
        historyRequestData.tenantId = 1;
        getHistory.data = historyRequestData;
        AppController.getConnectionHistory(getActivity(), getHistory, getConnectionHistory);
    }

    /**
     * Shares its name with the method above but is a separate member: the response handler.
     * Non-empty data gets an adapter and hides the empty layout, while null or empty data shows
     * that layout and hides the list. With no connectivity only the no-internet dialog shows.
     * Exceptions are printed and swallowed, and null is returned for the Void result.
     */
    private final TelrarexAnonymousCallback<Void, HistoryResponse> getConnectionHistory = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.size() > 0) {
                    ConnectionHistoryAdapter connectionHistoryAdapter = new ConnectionHistoryAdapter(response.data);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(connectionHistoryAdapter);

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

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConnectionHistoryFragment.
     */
    public static ConnectionHistoryFragment newInstance() {
        return new ConnectionHistoryFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    /**
     * Forwards the text to the listener and does nothing while mListener is null.
     */
    public void onButtonPressed(String text) {
        if (mListener != null) {
            mListener.onFragmentInteraction(text);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference after detach stops later onButtonPressed calls from reaching the
        // old listener.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListener != null) {
            // Sends the connection-history title string to the listener, if one is set, before any
            // view is bound.
            mListener.onFragmentInteraction(getString(R.string.txt_connection_history));
        }
        recyclerView = view.findViewById(R.id.list_recycler_view);
        // The layout manager is set here, so the callback only has to attach the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        // Runs last, after recyclerView and emptyLayout are assigned, because the callback uses
        // both.
        getConnectionHistory();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
