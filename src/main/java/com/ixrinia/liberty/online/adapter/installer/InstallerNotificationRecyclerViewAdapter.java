/*
 * Shows stored notifications as rows with the title, the decrypted message and a timestamp
 * formatted in the supplier's format. When the title matches the InstallationFinished_Prepay or
 * Vend reason name, ignoring case, a copy icon is shown. Tapping it puts the decrypted message on
 * the clipboard and shows a toast. The fragment gives the activity and context when the icon is
 * tapped, not when the row is bound.
 */
package com.ixrinia.liberty.online.adapter.installer;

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

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerNotificationRecyclerViewAdapter extends RecyclerView.Adapter<InstallerNotificationRecyclerViewAdapter.InstallerNotificationViewHolder> {

    private final List<NotificationTable> notificationTableList;
    /**
     * Read only inside the copy click handler, so it must still be attached to an activity when
     * the icon is tapped.
     */
    private final Fragment mFragment;
    private final String mSupplierDateTimeFormat;

    public InstallerNotificationRecyclerViewAdapter(List<NotificationTable> notificationTableList, Fragment fragment, String dateTimeFormat) {
        this.notificationTableList = notificationTableList;
        this.mFragment = fragment;
        this.mSupplierDateTimeFormat = dateTimeFormat;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return notificationTableList == null ? 0 : notificationTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InstallerNotificationViewHolder holder, int position) {
        // Any exception while binding, such as a null title in the comparison below, is printed,
        // and the row keeps whatever was set before it.
        try {
            if (notificationTableList != null) {
                final NotificationTable notification = notificationTableList.get(position);

                holder.titleText.setText(notification.getTitle());
                // Messages are stored encrypted and decrypted on every bind, then again when
                // copied.
                holder.messageText.setText(new Encryption().decrypt(notification.getMessage()));
                holder.timestampText.setText(Utils.formatDateTime(notification.getTimestamp(), mSupplierDateTimeFormat));

                // The title is compared with the enum constants' toString values, ignoring case.
                if (notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString()) || notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.Vend.toString())) {
                    holder.copyIcon.setVisibility(View.VISIBLE);

                    try {
                        holder.copyIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // requireNonNull throws if the fragment has no activity at the
                                // moment of the tap.
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(mFragment.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // The copied text is the same decrypted message shown in the row,
                                // with the clip labelled "vend".
                                ClipData clip = ClipData.newPlainText("vend", new Encryption().decrypt(notification.getMessage()));
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(mFragment.getContext(), "Copied");

                            }
                        });
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                } else {
                    // Hidden on every non-matching bind because a recycled holder may have shown
                    // the icon for an earlier row.
                    holder.copyIcon.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public InstallerNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification_layout, parent, false);
        return new InstallerNotificationViewHolder(view);
    }


    /**
     * Finds the title, message, timestamp and copy icon views once for each inflated row.
     */
    static class InstallerNotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView titleText;
        final TextView timestampText;
        final ImageView copyIcon;


        private InstallerNotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text_title);
            messageText = itemView.findViewById(R.id.text_message);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            copyIcon = itemView.findViewById(R.id.iv_copy);
        }
    }

}
