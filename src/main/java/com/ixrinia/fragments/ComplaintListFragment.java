/*
 * Shows the current consumer's complaints as a list, or a no-complaints message when there are
 * none. onCreateView sets the action bar title, sends one request keyed by the consumer number and
 * looks up the three views. The reply arrives in the callback field, which fills the RecyclerView
 * with a fresh adapter and switches which of the card and the message is visible. The fragment
 * keeps no state besides those view references.
 */
package com.ixrinia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.R;
import com.ixrinia.adapter.ComplaintListAdapter;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.ComplaintListRequest;
import com.ixrinia.webAPI.model.ComplaintListResponse;
import com.ixrinia.webAPI.model.GetComplaintRequest;

public class ComplaintListFragment extends TelrarexBaseFragment {

    private RecyclerView recyclerView;
    private CardView cardView;
    private TextView noComplaint;

    /**
     * Runs when the complaint request answers. Connectivity is checked when the reply arrives:
     * with no network it only shows an alert and leaves the views as they were. A null or empty
     * data list hides the card and shows the empty message instead. Any exception, including one
     * from a null response, is printed and swallowed, and null is returned because the callback's
     * result type is Void.
     */
    private final IAnonymousCallback<Void, ComplaintListResponse> fetchFAQListCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.size() > 0) {
                    // A new adapter and layout manager are installed on every reply, so a repeated
                    // fetch replaces the list rather than adding to it.
                    ComplaintListAdapter mAdapter = new ComplaintListAdapter(getActivity(), getContext(), response.data);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(mAdapter);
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

    public ComplaintListFragment() {
        // Required empty public constructor
    }

    public static ComplaintListFragment newInstance() {
        return new ComplaintListFragment();
    }


    /**
     * Wraps the consumer number from the inherited customerDetails in the nested request shape the
     * complaint endpoint takes; the answer is delivered to the callback field above.
     */
    private void fetchComplaint() {
        GetComplaintRequest fetchNoticeRequest = new GetComplaintRequest();
        ComplaintListRequest data=new ComplaintListRequest();
        data.knumber=customerDetails.consumerno;
        fetchNoticeRequest.data=data;
        AppController.getComplaint(getActivity(), fetchNoticeRequest, fetchFAQListCallBack);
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
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_complaint, container, false);

        // The cast requires the host activity to be an AppCompatActivity that has a support action
        // bar; otherwise this line throws.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setTitle(R.string.menu_title_track_status);

        // The request goes out before the views below are looked up, and the callback writes into
        // those view fields when the reply arrives.
        fetchComplaint();

        recyclerView = fragmentView.findViewById(R.id.complaint_recycle);
        cardView = fragmentView.findViewById(R.id.current_complaint);
        noComplaint = fragmentView.findViewById(R.id.no_complaint_data);

        return fragmentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
