/*
 * Binds a list of meter reading records to list rows. Each row shows the month, the ABC token
 * formatted by Utils.getDisplayToken, and a status line built from the record's reason. The
 * constructor reads a DG support flag once from the installer or consumer model, depending on the
 * logged-in user type. That flag decides whether the reading type label appears. Rows whose sync
 * status is NotSync show a sync button that passes the record to the listener registered through
 * setListener.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.List;

public class ConsumerMeterReadingRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerMeterReadingRecyclerViewAdapter.MeterReadingItemViewHolder> {
    public interface OnSyncButtonClickListener {
        void onSyncButtonClick(MeterReadingTable meterReadingTable);
    }

    /**
     * Held by reference, not copied; a null list is treated as empty by getItemCount and skipped
     * in onBindViewHolder.
     */
    private final List<MeterReadingTable> meterReadingTableList;

    private OnSyncButtonClickListener mListener;
    /**
     * Fixed at construction; only the value 1 shows the reading type label, and any other value
     * hides it for every row.
     */
    private final int DGSupport;

    public ConsumerMeterReadingRecyclerViewAdapter(List<MeterReadingTable> meterReadingTableList) {
        this.meterReadingTableList = meterReadingTableList;
        // Both models are looked up by the active app registration ID, so a logged-in user and an
        // active registration must exist before the adapter is created.
        DGSupport = BaseSessionActivity.getLoggedInUserInfo().appUserType == Enums.AppUserType.Installer ? AppController.GetDBInstallerModel(AppController.GetActiveAppRegistrationID()).getIsDGSupport() : AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID()).getIsDGSupport();
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so onBindViewHolder is never called with a position in that
        // case.
        return meterReadingTableList == null ? 0 : meterReadingTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerMeterReadingRecyclerViewAdapter.MeterReadingItemViewHolder holder, int position) {
        if (meterReadingTableList != null) {
            final MeterReadingTable meterReadingTable = meterReadingTableList.get(position);

            holder.tvReadingMonth.setText(meterReadingTable.getMonth());

            // A null or empty token writes an empty string, so a recycled row cannot keep another
            // record's token.
            if (meterReadingTable.getABCToken() != null && !meterReadingTable.getABCToken().isEmpty()) {
                holder.tvAbcToken.setText(Utils.getDisplayToken(meterReadingTable.getABCToken()));
            } else {
                holder.tvAbcToken.setText("");
            }

            // The comparison ignores case and matches the enum constant's name. getSyncStatus must
            // not return null, because nothing in this method catches the exception.
            if (meterReadingTable.getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                holder.tvStatus.setText(meterReadingTable.getReason());
                holder.tvStatus.setTextColor(Color.parseColor("#D10429"));
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_error_outline);

                // mListener is read when the button is clicked, not when the row is bound, so
                // setListener can be called after rows are shown. Exceptions thrown by the
                // listener are caught and printed rather than passed on to the click dispatch.
                holder.btnSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mListener != null) {
                                mListener.onSyncButtonClick(meterReadingTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } else {
                holder.tvStatus.setText(meterReadingTable.getReason());
                holder.tvStatus.setTextColor(Color.parseColor("#5E9A8D"));
                // INVISIBLE keeps the button's space in the layout, so synced and unsynced rows
                // keep the same alignment.
                holder.btnSync.setVisibility(View.INVISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);
            }

            // Because DGSupport never changes for this adapter, every row takes the same branch. A
            // hidden label therefore never needs to be made visible again on a recycled row. A
            // reading type t is shown as [t].
            if (DGSupport == 1) {
                holder.tvReadingType.setText(String.format("[%s]", meterReadingTable.getReadingType()));
            } else {
                holder.tvReadingType.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ConsumerMeterReadingRecyclerViewAdapter.MeterReadingItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_meter_reading_layout, viewGroup, false);
        return new ConsumerMeterReadingRecyclerViewAdapter.MeterReadingItemViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated row, so repeated binds reuse the references
     * instead of searching the view tree again.
     */
    static class MeterReadingItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvReadingMonth;
        final TextView tvAbcToken;
        final TextView tvStatus;
        final TextView tvReadingType;
        final Button btnSync;
        final ImageView ivSyncStatus;


        MeterReadingItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvReadingMonth = itemView.findViewById(R.id.text_reading_month);
            tvAbcToken = itemView.findViewById(R.id.text_abc_token);
            tvStatus = itemView.findViewById(R.id.text_status);
            tvReadingType = itemView.findViewById(R.id.text_reading_type);
            btnSync = itemView.findViewById(R.id.btn_sync);
            ivSyncStatus = itemView.findViewById(R.id.iv_sync_status);
        }
    }

    /**
     * Replaces any previous listener; passing null makes sync clicks do nothing.
     */
    public void setListener(OnSyncButtonClickListener listener) {
        this.mListener = listener;
    }
}
