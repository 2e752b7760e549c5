/*
 * Lists meter alerts held in local storage instead of fetching them from the server. It reuses the
 * event layout and EventAdapter, and hides the range radio group since no date range applies here.
 * onViewCreated binds the list and the empty placeholder. refreshRecyclerView then reads all
 * stored notifications and either fills the list or shows the placeholder. The list is loaded only
 * when the view is created.
 */
package com.ixrinia.liberty.online.telrarex;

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

import com.zalberel.adapter.EventAdapter;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.Event;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.ArrayList;
import java.util.List;

public class MeterAlertFragment extends TelrarexBaseFragment {
    private RecyclerView notificationRecyclerView;
    private LinearLayout emptyLayout;

    public static MeterAlertFragment newInstance() {
        return new MeterAlertFragment();
    }

    /**
     * Converts each stored notification into an Event. The notification id becomes the event code
     * as an int, and the timestamp is shown in TelrarexUtils' dd-MMM format. With no rows, the empty
     * layout is shown.
     */
    private void refreshRecyclerView() {
        // This AppController comes from the app's own controller package, not the web API one that
        // EventFragment uses. Each row it returns is mapped to exactly one event.
        List<NotificationTable> notificationTables = AppController.GetNotifications();
        ArrayList<Event> events = new ArrayList<>();
        for (NotificationTable table : notificationTables) {
            Event event = new Event();
            event.description = table.getMessage();
            event.eventcode = table.getNotificationId().intValue();
            event.eventdatetime = TelrarexUtils.getFormat_dd_MMM(table.getTimestamp());
            event.meterno = table.getMeterNumber();
            events.add(event);
        }

        // One event is built per row, so the row count decides between list and placeholder; for
        // example, 3 stored rows show 3 items and 0 rows show the empty layout.
        if (notificationTables.size() > 0) {
            notificationRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            EventAdapter adapter = new EventAdapter(events);
            notificationRecyclerView.setAdapter(adapter);
        } else {
            notificationRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public MeterAlertFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(view, "Event");
        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.event_recycler_view);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        // The radio group is part of the shared layout. Hiding it removes the 7/30-day choice,
        // which has no listener in this fragment.
        view.findViewById(R.id.radio_group).setVisibility(View.GONE);

        refreshRecyclerView();
    }
}
