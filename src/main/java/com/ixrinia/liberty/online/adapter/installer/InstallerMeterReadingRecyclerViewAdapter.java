/*
 * Shows a consumer's meter readings, each with month, display-formatted ABC token, sync reason
 * and, when the consumer has DG support, the reading type. The constructor looks up the consumer
 * once by local id under the active app registration, only to read its DG flag. Readings that are
 * not synced get a visible sync button. Tapping it passes that reading to
 * OnSyncButtonClickListener.
 */
package com.ixrinia.liberty.online.adapter.installer;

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
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.List;

public class InstallerMeterReadingRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterReadingRecyclerViewAdapter.InstallerMeterReadingHolder> {

    private final List<InstallerMeterReadingTable> mReadingList;
    private OnSyncButtonClickListener mListener;
    /**
     * Copied from the consumer record; it stays 0 when the consumer is not found, which hides the
     * reading type on every row.
     */
    private int DGSupport;

    public InstallerMeterReadingRecyclerViewAdapter(List<InstallerMeterReadingTable> readings, long consumerId){
        this.mReadingList = readings;
        InstallerConsumerInfoTable consumer = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), consumerId);
        if(consumer != null){
            this.DGSupport = consumer.getIsDGSupport();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return (mReadingList == null) ? 0 : mReadingList.size();
    }

    /**
     * The status text shows the stored reason in both branches; only colour, icon and button
     * change with sync state.
     */
    public void onBindViewHolder(@NonNull final InstallerMeterReadingHolder holder, int position) {
        if (mReadingList == null) return;
        final InstallerMeterReadingTable reading = mReadingList.get(position);
        holder.monthText.setText(reading.getMonth());
        holder.abcTokenText.setText(Utils.getDisplayToken(reading.getABCToken()));
        // Compares without case against the string form of Enums.SyncStatus.NotSync, so stored
        // text that differs only in case still counts as unsynced; a null sync status throws
        // NullPointerException.
        if(reading.getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())){
            holder.statusText.setText(reading.getReason());
            holder.statusText.setTextColor(Color.parseColor("#D10429"));
            holder.syncButton.setVisibility(View.VISIBLE);
            holder.syncStatusIcon.setImageResource(R.drawable.ic_error_outline);
            holder.syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions from the host's handler are printed and swallowed, so a failing
                    // sync attempt does not end the tap with a crash.
                    try {
                        if (mListener != null)
                            mListener.onSyncButtonClick(reading);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else {
            holder.statusText.setText(reading.getReason());
            holder.statusText.setTextColor(Color.parseColor("#5E9A8D"));
            // INVISIBLE rather than GONE keeps the button's space, so synced and unsynced rows
            // share the same layout.
            holder.syncButton.setVisibility(View.INVISIBLE);
            holder.syncStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
        }

        // The reading type is wrapped in brackets, e.g. "Main" shows as "[Main]".
        if(DGSupport == 1) {
            holder.readingTypeText.setText(String.format("[%s]", reading.getReadingType()));
        } else {
            // DGSupport is one value for the whole adapter, so no row ever needs to turn this view
            // back to visible.
            holder.readingTypeText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public InstallerMeterReadingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_reading_layout, parent, false);
        return new InstallerMeterReadingHolder(view);
    }

    static class InstallerMeterReadingHolder extends RecyclerView.ViewHolder {

        final TextView monthText;
        final TextView abcTokenText;
        final TextView statusText;
        final TextView readingTypeText;
        final Button syncButton;
        final ImageView syncStatusIcon;

        InstallerMeterReadingHolder(@NonNull View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.text_reading_month);
            abcTokenText = itemView.findViewById(R.id.text_abc_token);
            statusText = itemView.findViewById(R.id.text_status);
            readingTypeText = itemView.findViewById(R.id.text_reading_type);
            syncButton = itemView.findViewById(R.id.btn_sync);
            syncStatusIcon = itemView.findViewById(R.id.iv_sync_status);
        }
    }

    public void setListener(OnSyncButtonClickListener mListener){
        this.mListener = mListener;
    }

    public interface OnSyncButtonClickListener{
        void onSyncButtonClick(InstallerMeterReadingTable reading);
    }
}
