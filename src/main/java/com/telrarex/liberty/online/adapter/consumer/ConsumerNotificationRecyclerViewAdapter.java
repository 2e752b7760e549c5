/*
 * Binds stored notifications to list rows, showing the message, a timestamp formatted with the
 * supplier's date-time format, and a title. Titles that match InstallationFinished_Prepay or Vend,
 * ignoring case, show a copy icon and get the meter number as a prefix when one exists. Tapping
 * that icon puts the message on the clipboard as plain text and shows a toast. The fragment passed
 * in supplies the activity and context used for the clipboard and the toast when the icon is
 * clicked.
 */
package com.telrarex.liberty.online.adapter.consumer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerNotificationRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder> {

    private final List<NotificationTable> notificationTableList;
    /**
     * Read only when the copy icon is clicked, so the fragment must still be attached to an
     * activity at that moment.
     */
    private final Fragment mFragment;
    /**
     * Passed unchanged to Utils.formatDateTime for each row's timestamp.
     */
    private final String mSupplierDateTimeFormat;

    public ConsumerNotificationRecyclerViewAdapter(List<NotificationTable> notificationTableList, Fragment fragment,
                                                   String supplierDateTimeFormat) {
        this.notificationTableList = notificationTableList;
        this.mFragment = fragment;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        return notificationTableList == null ? 0 : notificationTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder holder, int position) {
        try {
            if (notificationTableList != null) {
                final NotificationTable notificationTable = notificationTableList.get(position);

                holder.tvMessage.setText(notificationTable.getMessage());
                holder.tvTimestamp.setText(Utils.formatDateTime(notificationTable.getTimestamp(), mSupplierDateTimeFormat));

                // Compares against the enum constant names, ignoring case. A null title throws
                // here, and the outer catch then prints the exception, so the title and copy icon
                // for that row are not set.
                if (notificationTable.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString())
                        || notificationTable.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.Vend.toString())) {
                    holder.ivCopy.setVisibility(View.VISIBLE);
                    try {
                        // With a meter number m and a title t, the title reads "m - t". With a
                        // null or empty meter number, the title is shown on its own.
                        if (!Shared.isNullOrEmpty(notificationTable.getMeterNumber())) {
                            holder.tvTitle.setText(
                                    String.format("%s - %s", notificationTable.getMeterNumber(), notificationTable.getTitle()));
                        } else {
                            holder.tvTitle.setText(notificationTable.getTitle());
                        }

                        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // requireNonNull throws inside the click handler if the fragment
                                // has no activity when the icon is tapped, and nothing here
                                // catches it.
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(mFragment.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // Every copy uses the clip label "vend", whichever of the two
                                // titles matched; only the message text is copied.
                                ClipData clip = ClipData.newPlainText("vend", notificationTable.getMessage());
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);

                                Shared.showToastMsg(mFragment.getContext(), "Copied");
                            }
                        });
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } else {
                    holder.tvTitle.setText(notificationTable.getTitle());
                    // GONE removes the icon from the layout, so rows that cannot be copied take no
                    // space for it.
                    holder.ivCopy.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_notification_layout, viewGroup, false);
        return new ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder(view);
    }

    /**
     * Looks up the four child views once per inflated row, so later binds reuse them.
     */
    static class ConsumerNotificationViewHolder extends RecyclerView.ViewHolder {

        final TextView tvTitle;
        final TextView tvMessage;
        final TextView tvTimestamp;
        final ImageView ivCopy;

        private ConsumerNotificationViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.text_title);
            tvMessage = itemView.findViewById(R.id.text_message);
            tvTimestamp = itemView.findViewById(R.id.text_timestamp);
            ivCopy = itemView.findViewById(R.id.iv_copy);
        }
    }
}
