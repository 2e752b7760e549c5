/*
 * Lists the customer's registered complaints. onViewCreated sets the action bar title and calls
 * fetchComplaint, which sends the customer's consumer number to AppController.getComplaint; the
 * response goes to fetchFAQListCallBack. That callback fills the RecyclerView through
 * ComplaintListAdapter and switches between the complaint card and a no-complaint message, using
 * the three view fields that onViewCreated looks up.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.ComplaintListAdapter;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ComplaintListRequest;
import com.zalberel.webAPI.model.ComplaintListResponse;
import com.zalberel.webAPI.model.GetComplaintRequest;
import com.zalberel.webAPI.model.RegisteredComplaint;

import java.util.ArrayList;

public class ComplaintListFragment extends TelrarexBaseFragment {

    private RecyclerView recyclerView;
    /**
     * Container shown only when at least one complaint comes back; noComplaint is its counterpart
     * for the empty case.
     */
    private CardView cardView;
    private TextView noComplaint;

    public ComplaintListFragment() {

    }

    /**
     * Precondition: getCustomerDetails() must be non-null, because its consumerno is read without
     * a check.
     */
    private void fetchComplaint() {
        GetComplaintRequest getComplaintRequest = new GetComplaintRequest();
        ComplaintListRequest complaintListRequest = new ComplaintListRequest();
        complaintListRequest.knumber = getCustomerDetails().consumerno;
        getComplaintRequest.data = complaintListRequest;
        AppController.getComplaint(getActivity(), getComplaintRequest, fetchFAQListCallBack);
    }

    /**
     * A non-empty list builds the adapter with the activity's fragment manager, shows the card and
     * hides the empty message; a null or empty list does the reverse. Without connectivity only
     * the no-internet dialog appears and the views keep their current state. Exceptions are
     * printed and swallowed, and null satisfies the Void result type.
     */
    private final TelrarexAnonymousCallback<Void, ComplaintListResponse> fetchFAQListCallBack = f -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (f.data != null && f.data.size() > 0) {
                    ComplaintListAdapter faqRecyclerAdapter = new ComplaintListAdapter(getActivity().getSupportFragmentManager(), getContext(), f.data);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(faqRecyclerAdapter);
                    cardView.setVisibility(View.VISIBLE);
                    noComplaint.setVisibility(View.GONE);

                } else {
                    cardView.setVisibility(View.GONE);
                    noComplaint.setVisibility(View.VISIBLE);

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
     * this fragment .
     *
     * @return A new instance of fragment ComplaintListFragment.
     */
    public static ComplaintListFragment newInstance() {
        return new ComplaintListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complaint, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires an AppCompatActivity host that has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.menu_title_track_status);
        // The request is sent before the view fields below are assigned; the callback reads those
        // fields when it runs.
        fetchComplaint();
        recyclerView = view.findViewById(R.id.complaint_recycle);
        cardView = view.findViewById(R.id.current_complaint);
        noComplaint = view.findViewById(R.id.no_complaint_data);

    }
}
