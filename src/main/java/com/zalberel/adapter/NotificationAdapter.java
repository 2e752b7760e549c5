/*
 * Shows notifications as rows of title, time and message in the order of the list passed in, and
 * hands a tapped row's record to the OnNotificationClick listener. The listener may be null, in
 * which case taps do nothing.
 */
package com.zalberel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.webAPI.interfaces.OnNotificationClick;
import com.zalberel.webAPI.model.GetNotificationRes;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.EventViewHolder> {
    private final ArrayList<GetNotificationRes> eventArrayList;
    private final OnNotificationClick listener;

    /**
     * The list is kept by reference; edits to it appear only after the adapter is notified.
     */
    public NotificationAdapter(ArrayList<GetNotificationRes> receivedList, OnNotificationClick listener) {
        eventArrayList = receivedList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        GetNotificationRes data = eventArrayList.get(position);
        holder.eventTitle.setText(data.title);
        // notificationtime is shown as received, with no date conversion.
        holder.eventTime.setText(data.notificationtime);
        holder.eventDescription.setText(data.message);
        // Set on every bind, this replaces the holder's own listener registered in its
        // constructor, and it captures this bind's record so a recycled row reports the item it
        // now shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_event, parent, false);
        return new EventViewHolder(view);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView eventTitle;
        final TextView eventDescription;
        final TextView eventTime;

        public EventViewHolder(View view) {
            super(view);
            eventTitle = itemView.findViewById(R.id.event_title);
            eventDescription = itemView.findViewById(R.id.event_description);
            eventTime = itemView.findViewById(R.id.event_time);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
