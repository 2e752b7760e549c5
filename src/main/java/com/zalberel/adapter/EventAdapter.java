/*
 * Shows each Event as one item_event row with its description, time and meter number. The holder
 * caches the three text views so binding only copies strings. The list belongs to the caller, so
 * changes to it appear only after the caller notifies this adapter.
 */
package com.zalberel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.webAPI.model.Event;

import java.util.ArrayList;

/**
 * Lists meter events. The list is kept as passed, not copied.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    /**
     * Its size is the row count, and changes need a notify call on this adapter to be shown.
     */
    private final ArrayList<Event> eventArrayList;

    public EventAdapter(ArrayList<Event> receivedList) {
        eventArrayList = receivedList;
    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event data = eventArrayList.get(position);
        holder.eventDescription.setText(data.description);
        // The time text is shown exactly as the server sent it, without reformatting.
        holder.eventTime.setText(data.eventdatetime);
        holder.eventMeterNo.setText(data.meterno);
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes the parent for layout parameters without attaching the view. RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        return new EventViewHolder(view);
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView eventDescription;
        final TextView eventTime;
        final TextView eventMeterNo;

        public EventViewHolder(View view) {
            super(view);
            eventDescription = view.findViewById(R.id.event_description);
            eventTime = view.findViewById(R.id.event_time);
            eventMeterNo = view.findViewById(R.id.event_meter_no);
        }
    }
}
