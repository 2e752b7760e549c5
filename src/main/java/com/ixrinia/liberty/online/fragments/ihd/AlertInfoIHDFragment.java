/*
 * Shows the active meter alert for the logged-in user's default consumer session. setupUi looks up
 * the active meter-event record by the session's meter number. It then switches between a "no
 * alerts" message and a dated alert, and refreshEventRecyclerView turns the record's
 * comma-separated event ids into rows. setupUi runs when the view is built and again on every
 * resume, so the display is reloaded each time the fragment comes back to the foreground.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.net.Uri;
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
import com.ixrinia.liberty.online.adapter.ihd.MeterEventRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;

import java.util.List;

public class AlertInfoIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private TextView textViewMessage;
    private TextView labelAlertDate;
    private TextView textAlertDate;
    private RecyclerView eventRecyclerView;
    /**
     * Latest record returned by AppController.GetActiveMeterEvents, or null when that lookup found
     * none; setupUi writes it and refreshEventRecyclerView reads it.
     */
    private MeterEventsTable meterEventsTable;

    public AlertInfoIHDFragment() {
    }

    public static AlertInfoIHDFragment newInstance() {
        return new AlertInfoIHDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_info_ihd, container, false);
        textViewMessage = view.findViewById(R.id.text_alert_info);
        labelAlertDate = view.findViewById(R.id.label_alert_date);
        textAlertDate = view.findViewById(R.id.text_alert_date);
        eventRecyclerView = view.findViewById(R.id.event_recycler_view);
        // The layout manager is set before setupUi runs, because setupUi may attach an adapter
        // straight away.
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupUi();
        return view;
    }

    /**
     * Builds a fresh adapter on each call. With no record or no event-id CSV it does nothing, so
     * whatever adapter is already set stays in place.
     */
    private void refreshEventRecyclerView() {
        if (meterEventsTable != null && meterEventsTable.getEventIdCsv() != null) {
            List<Enums.Event> eventList = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            MeterEventRecyclerViewAdapter adapter = new MeterEventRecyclerViewAdapter(eventList, getActivity(), AlertInfoIHDFragment.this);
            eventRecyclerView.setAdapter(adapter);
        }
    }

    private void setupUi() {
        // With no logged-in user or no default session, nothing is reloaded and the views keep
        // their current state.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO defaultConsumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (defaultConsumerSession != null) {
                meterEventsTable = AppController.GetActiveMeterEvents(defaultConsumerSession.meterNo);
                if (meterEventsTable != null) {
                    textViewMessage.setVisibility(View.GONE);
                    labelAlertDate.setVisibility(View.VISIBLE);
                    textAlertDate.setVisibility(View.VISIBLE);
                    // The event timestamp is handed to DateUtil with a fixed pattern and the
                    // supplier's own date-time format to produce the shown date.
                    textAlertDate.setText(DateUtil.getRelativeTimeSpanString(meterEventsTable.getTimestamp(), "dd MMM yyyy hh:mm:ss a", defaultConsumerSession.supplierDateTimeFormat));
                } else {
                    textViewMessage.setVisibility(View.VISIBLE);
                    textViewMessage.setText(R.string.no_alerts);
                    labelAlertDate.setVisibility(View.GONE);
                    textAlertDate.setVisibility(View.GONE);
                    // Clearing the adapter removes rows left from an earlier load;
                    // refreshEventRecyclerView below does nothing when the record is null, so
                    // those rows would otherwise stay visible.
                    eventRecyclerView.setAdapter(null);
                }
                // Runs in both branches, but it only fills the list when a record with an event-id
                // CSV was found.
                refreshEventRecyclerView();
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows changes to the stored events made while this fragment was off
        // screen.
        setupUi();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
