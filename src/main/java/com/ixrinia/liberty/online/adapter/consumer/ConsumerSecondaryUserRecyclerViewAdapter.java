/*
 * Shows secondary users, one row each, with phone number and name decrypted for display, and the
 * status shown by name. A remove link sends the row's record to the listener, and the link is
 * hidden for users whose status is Cancelled.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable}.
 */
public class ConsumerSecondaryUserRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerSecondaryUserRecyclerViewAdapter.SecondaryUserViewHolder> {

    private final List<SecondaryConsumerInfoTable> secondaryConsumerList;
    /**
     * Left null until setListener is called, and remove taps do nothing while it is null.
     */
    private OnDeleteSecondaryUserClickListener mListener;

    public ConsumerSecondaryUserRecyclerViewAdapter(List<SecondaryConsumerInfoTable> secondaryConsumerInfoTables) {
        secondaryConsumerList = secondaryConsumerInfoTables;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return secondaryConsumerList != null ? secondaryConsumerList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final SecondaryUserViewHolder holder, int position) {

        if (secondaryConsumerList != null) {
            final SecondaryConsumerInfoTable secondaryConsumer = secondaryConsumerList.get(position);

            // DBHelper stores the phone number and name encrypted.
            Encryption encryption = new Encryption();
            holder.phoneNoText.setText(encryption.decrypt(secondaryConsumer.getPhoneNo()));
            // A null name is shown as empty text.
            if (secondaryConsumer.getName() != null)
                holder.nameText.setText(encryption.decrypt(secondaryConsumer.getName()));
            else
                holder.nameText.setText("");
            // valueOf needs the stored status to equal a ConsumerSlaveStatus constant name
            // exactly. There is no try here, so any other string makes binding throw.
            holder.statusText.setText(ApiEnums.ConsumerSlaveStatus.valueOf(secondaryConsumer.getSecondaryUserStatus()).toString());

            // The record is captured per bind, so a recycled holder removes the user it shows now.
            holder.removeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mListener != null) {
                            // An exception thrown by the listener is printed and does not reach
                            // the view.
                            mListener.onDeleteClick(secondaryConsumer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Visibility is set in both branches because holders are recycled, so a hidden link
            // from a Cancelled row would otherwise carry over.
            if (ApiEnums.ConsumerSlaveStatus.valueOf(secondaryConsumer.getSecondaryUserStatus()) == ApiEnums.ConsumerSlaveStatus.Cancelled)
                holder.removeLink.setVisibility(View.GONE);
            else
                holder.removeLink.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public SecondaryUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_secondary_user_layout, parent, false);
        return new SecondaryUserViewHolder(view);
    }

    public void setListener(OnDeleteSecondaryUserClickListener listener) {
        mListener = listener;
    }

    public interface OnDeleteSecondaryUserClickListener {
        void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumerInfoTable);
    }

    static class SecondaryUserViewHolder extends RecyclerView.ViewHolder {

        final TextView phoneNoText;
        final TextView nameText;
        final TextView statusText;
        final TextView removeLink;

        SecondaryUserViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneNoText = itemView.findViewById(R.id.text_view_phone_no);
            nameText = itemView.findViewById(R.id.text_view_name);
            statusText = itemView.findViewById(R.id.text_user_status);
            removeLink = itemView.findViewById(R.id.link_remove_secondary_user);
        }
    }
}
