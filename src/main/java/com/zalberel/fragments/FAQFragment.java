/*
 * Inflates a shared list layout, then sends an FAQ request for tenant 1 once the view exists. When
 * the reply arrives, it either fills the recycler view with an FAQAdapter or shows the empty
 * layout. The callback field writes to views that onViewCreated sets, so the request is sent only
 * after those fields are assigned.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.FAQAdapter;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.FAQRequest;
import com.zalberel.webAPI.model.FAQRequestData;
import com.zalberel.webAPI.model.FAQResponse;

/**
 * Lists the frequently asked questions of tenant 1, each opening to its answer.
 */
public class FAQFragment extends Fragment {
    private RecyclerView recyclerView;
    private View emptyLayout;

    public FAQFragment() {
    }

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    /**
     * A null reply, null data, null list or empty list all count as no data and show the empty
     * layout. It returns null because the callback's result type is Void.
     */
    private final TelrarexAnonymousCallback<Void, FAQResponse> fetchFAQListCallBack = response -> {
        if (response != null && response.data != null && response.data.faqDetails != null && !response.data.faqDetails.isEmpty()) {
            // A new adapter is built on every reply, which replaces the old one along with its
            // items.
            recyclerView.setAdapter(new FAQAdapter(getContext(), response.data.faqDetails));
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        return null;
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain list_recycler_view and empty_layout, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        // A fresh request is built each time the view is created, so coming back from the back
        // stack fetches the list again.
        FAQRequestData data = new FAQRequestData();
        data.tenantId = 1;
        FAQRequest request = new FAQRequest();
        request.data = data;
        AppController.getFreqAskedQuestions(getActivity(), request, fetchFAQListCallBack);
    }
}
