/*
 * Feeds a RecyclerView with a complaint's status history, one row per TrackComplaint in list
 * order. getItemViewType picks one of three layouts by position (first, last or middle), and
 * onCreateViewHolder inflates the matching layout. The holder caches the four views that
 * onBindViewHolder fills, and the row's dot is tinted from its status string through getColor. The
 * list is kept by reference, not copied, so changes to it appear only after the caller notifies
 * the adapter.
 */
package com.zalberel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.TrackComplaint;

import java.util.ArrayList;

public class TrackComplainAdapter extends RecyclerView.Adapter<TrackComplainAdapter.TrackViewHolder> {

    /**
     * Used only to resolve colour resources in getColor; layouts are inflated from the parent's
     * context instead.
     */
    private final Context context;
    /**
     * Backing list shared with the caller; its size and order define the rows and their layouts.
     */
    private final ArrayList<TrackComplaint> eventArrayList;

    /**
     * Stores the context and list as given, with no copy and no null check, so a null list fails
     * later in getItemCount.
     */
    public TrackComplainAdapter(Activity activity, Context context, ArrayList<TrackComplaint> eventList) {
        this.context = context;
        this.eventArrayList = eventList;
    }

    /**
     * Matches the status string exactly and case-sensitively, so values such as "received" or "In
     * Progress" fall back to appLightGray. A null status throws NullPointerException, because
     * switching on a null String does.
     */
    private int getColor(String status) {
        switch (status) {
            case "Received":
                return ContextCompat.getColor(context, R.color.received_color);
            case "Escalated":
                return ContextCompat.getColor(context, R.color.escalated_color);
            case "Assigned":
                return ContextCompat.getColor(context, R.color.assigned_color);
            case "Rejected":
                return ContextCompat.getColor(context, R.color.rejected_color);
            case "Hold":
                return ContextCompat.getColor(context, R.color.hold_color);
            case "In progress":
                return ContextCompat.getColor(context, R.color.in_progress_color);
            case "Resolved":
                return ContextCompat.getColor(context, R.color.resolved_color);
            case "Closed":
                return ContextCompat.getColor(context, R.color.closed_color);
            case "Dependency_on_discom":
                return ContextCompat.getColor(context, R.color.dependency_on_discom_color);
            default:
                return ContextCompat.getColor(context, R.color.appLightGray);
        }
    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list gets the first-row layout, not the last.
        // With three items, positions 0, 1 and 2 give types 1, 2 and 3. With two items they give 1
        // and 3, and no middle row appears.
        int size = eventArrayList.size();
        if (position == 0) {
            // Top View part
            return VIEW_TYPE_ONE;
        } else if (position == size - 1) {
            // Last View part
            return VIEW_TYPE_THREE;
        } else {
            // Second View part
            return VIEW_TYPE_TWO;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        TrackComplaint trackComplaint = eventArrayList.get(position);
        holder.statusText.setText(trackComplaint.status);
        holder.remarkText.setText(trackComplaint.assigneeRemark);
        // statusTime is parsed to a Date and then reformatted by TelrarexUtils before it is shown.
        holder.dateTimeText.setText(TelrarexUtils.getFormat_dd_MMM_T_a(TelrarexUtils.parseToDate(trackComplaint.statusTime)));
        // valueOf builds a single-colour list, so the dot keeps its status colour in every view
        // state.
        holder.dotView.setBackgroundTintList(ColorStateList.valueOf(getColor(trackComplaint.status)));
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each type from getItemViewType selects its own layout; the default branch is reached
        // only if a value outside 1 to 3 is passed in.
        switch (viewType) {
            case VIEW_TYPE_ONE:
                view = inflater.inflate(R.layout.item_first_track_layout, parent, false);
                break;
            case VIEW_TYPE_THREE:
                view = inflater.inflate(R.layout.item_track_last_layout, parent, false);
                break;
            case VIEW_TYPE_TWO:
                view = inflater.inflate(R.layout.item_track_sec_layout, parent, false);
                break;
            default:
                throw new IllegalArgumentException("Invalid view type");
        }

        return new TrackViewHolder(view);
    }

    /**
     * Layout selectors returned by getItemViewType; the values only need to be distinct from each
     * other.
     */
    private static final int VIEW_TYPE_ONE = 1;
    private static final int VIEW_TYPE_TWO = 2;
    private static final int VIEW_TYPE_THREE = 3;

    /**
     * Looks up the four child views once per inflated row. All three layouts must contain these
     * ids, or the fields are null and binding fails.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView statusText, remarkText, dateTimeText;
        final View dotView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.track_request_receive);
            remarkText = itemView.findViewById(R.id.track_details_msg);
            dateTimeText = itemView.findViewById(R.id.track_date_time);
            dotView = itemView.findViewById(R.id.dot_init);
        }
    }
}
