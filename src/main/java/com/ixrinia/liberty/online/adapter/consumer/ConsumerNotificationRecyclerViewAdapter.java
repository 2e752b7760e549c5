/*
 * Binds stored notifications to RecyclerView rows, each showing a title, a message passed through
 * Encryption.decrypt, and a timestamp formatted with the supplier's date-time format. When a title
 * matches the InstallationFinished_Prepay or Vend reason type, ignoring case, the row shows a copy
 * icon that puts the decrypted message on the clipboard, and the title gets the meter number as a
 * prefix if there is one. Each view holder looks up its four views once per inflated row, so
 * binding only sets text, visibility and listeners.
 */
package com.ixrinia.liberty.online.adapter.consumer;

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

import com.ixrinia.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerNotificationRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder> {

    /**
     * Held by reference, not copied; a null list is treated as empty.
     */
    private final List<NotificationTable> notificationTableList;
    private final Fragment mFragment;
    private final String mSupplierDateTimeFormat;

    public ConsumerNotificationRecyclerViewAdapter(List<NotificationTable> items, Fragment mFragment,
                                                   String format) {
        notificationTableList = items;
        this.mFragment = mFragment;
        mSupplierDateTimeFormat = format;
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows, so the RecyclerView shows nothing instead of throwing.
        return (null == notificationTableList) ? 0 : notificationTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ConsumerNotificationViewHolder holder, final int position) {
        // A new instance is made on each bind, and the copy listener below reuses this same
        // instance when the icon is tapped.
        final Encryption encryption = new Encryption();

        // Any exception while binding is printed and the rest of the row is left unset. A null
        // title is one such case, because equalsIgnoreCase is called on it. A recycled row then
        // keeps text from its earlier item.
        try {
            if (notificationTableList != null) {
                final NotificationTable notification = notificationTableList.get(position);

                holder.messageTextView.setText(encryption.decrypt(notification.getMessage()));
                holder.timestampTextView.setText(Utils.formatDateTime(notification.getTimestamp(), mSupplierDateTimeFormat));

                // The title is compared with the enum constants' toString text, ignoring case, so
                // a title of "vend" matches Vend.
                if (notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString()) ||
                        notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.Vend.toString())) {

                    // Visibility is set in both branches because holders are recycled, and a row
                    // bound earlier may have had the icon hidden.
                    holder.copyImageView.setVisibility(View.VISIBLE);
                    try {
                        if (!Shared.isNullOrEmpty(notification.getMeterNumber())) {
                            // For example, meter number "123" and title "Vend" give "123 - Vend".
                            holder.titleTextView.setText(String.format("%s - %s", notification.getMeterNumber(),
                                    notification.getTitle()));
                        } else {
                            holder.titleTextView.setText(notification.getTitle());
                        }

                        holder.copyImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This runs when the icon is tapped, after binding has finished,
                                // so the catch around it does not apply. If the fragment has no
                                // activity, requireNonNull throws at that point.
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(mFragment.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // The message is decrypted again from the record rather than read
                                // back from the text view. The clip label is "vend".
                                ClipData clip = ClipData.newPlainText("vend", encryption.decrypt(notification.getMessage()));
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(mFragment.getContext(), "Copied");
                            }
                        });
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                } else {

                    // Other titles are shown unchanged. Any listener set on the icon during an
                    // earlier bind stays attached, but the icon is hidden.
                    holder.titleTextView.setText(notification.getTitle());
                    holder.copyImageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ConsumerNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification_layout, parent, false);
        return new ConsumerNotificationViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflation, so onBindViewHolder can reuse them without
     * calling findViewById again.
     */
    static class ConsumerNotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView messageTextView;
        final TextView timestampTextView;
        final ImageView copyImageView;

        private ConsumerNotificationViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.text_title);
            messageTextView = view.findViewById(R.id.text_message);
            timestampTextView = view.findViewById(R.id.text_timestamp);
            copyImageView = view.findViewById(R.id.iv_copy);
        }
    }

}
