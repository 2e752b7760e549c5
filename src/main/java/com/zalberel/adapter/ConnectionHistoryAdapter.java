/*
 * Shows each HistoryResponseData entry as one item_connection_history row by copying six string
 * fields into text views. The holder finds those views once per row, so binding only sets text.
 * The list belongs to the caller, so changes to it appear only after the caller notifies this
 * adapter.
 */
package com.zalberel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.webAPI.model.HistoryResponseData;

import java.util.ArrayList;

/**
 * Lists the changes of a connection. The list is kept as passed, not copied.
 */
public class ConnectionHistoryAdapter extends RecyclerView.Adapter<ConnectionHistoryAdapter.ViewHolder> {
    /**
     * The caller shares this list. Adding or removing entries needs a notify call on this adapter
     * before RecyclerView shows the change.
     */
    private final ArrayList<HistoryResponseData> historyResponseData;

    public ConnectionHistoryAdapter(ArrayList<HistoryResponseData> historyResponseData) {
        this.historyResponseData = historyResponseData;
    }

    @Override
    public int getItemCount() {
        return historyResponseData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView supplies a position between 0 and size minus 1, as of the last notify.
        HistoryResponseData data = historyResponseData.get(position);
        // Values are shown exactly as received, with no date or number formatting. A null string
        // shows as empty text.
        holder.effectiveFrom.setText(data.effective_from);
        holder.connectionStatus.setText(data.connection_status);
        holder.category.setText(data.categorycode);
        holder.sanctionedLoad.setText(data.sanctionedload);
        holder.areaType.setText(data.area_type);
        holder.netMetering.setText(data.net_metering);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes the parent so the row's layout parameters resolve, but does not attach.
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connection_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the six views once per inflated row, and the row is reused as the list scrolls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView effectiveFrom;
        final TextView connectionStatus;
        final TextView category;
        final TextView sanctionedLoad;
        final TextView areaType;
        final TextView netMetering;

        public ViewHolder(View view) {
            super(view);
            // These ids must exist in item_connection_history. findViewById returns null for any
            // id the layout lacks.
            effectiveFrom = view.findViewById(R.id.effective_from_hty);
            connectionStatus = view.findViewById(R.id.connection_status_hty);
            category = view.findViewById(R.id.category_hty);
            sanctionedLoad = view.findViewById(R.id.sanctioned_load_hty);
            areaType = view.findViewById(R.id.area_type_hty);
            netMetering = view.findViewById(R.id.net_metering_hty);
        }
    }
}
