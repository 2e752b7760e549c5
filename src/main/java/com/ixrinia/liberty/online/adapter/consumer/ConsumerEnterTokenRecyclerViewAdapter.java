/*
 * Shows pending and rejected token records in a RecyclerView, one row per TokenInfoTable, and lets
 * the user send one token or delete one with an undo option. The constructor reads the logged-in
 * user's default consumer session once, and its supply type drives the details dialog and the row
 * colours. A send tap disables that button for two seconds. If the shared send flag allows it, the
 * tap also shows a progress message, clears the flag and passes the token to the listener one
 * second later. Deleting asks for confirmation, marks the record for deletion through
 * AppController, removes it from the list and offers undo in a snackbar, and the listener gets the
 * remaining count after either step.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerEnterTokenRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerEnterTokenRecyclerViewAdapter.TokenItemViewHolder> {

    /**
     * Adapter position of the most recent send tap. It is static, so every instance of this
     * adapter shares it and it can be read without an instance.
     */
    public static int tokenPosition;
    private final List<TokenInfoTable> tokenInfoTableList;
    private final Context context;
    private OnSendButtonClickListener mListener;
    /**
     * Gate for send taps. The first accepted tap clears it, and later taps in any row do nothing
     * until setFlag(true) sets it again.
     */
    private boolean is_connect_button_enable = true;
    private final ConsumerAppDTO mConsumerAppDto;
    private final ConsumerEnterTokenFragment consumerEnterTokenFragment;
    private final ApiEnums.SupplyType supplyType;
    /**
     * Index and record of the last confirmed delete, kept so undoDelete can put the record back at
     * the same index. Only one delete is remembered, so a second delete overwrites the first.
     */
    private int mRecentlyDeletedItemPosition;
    private TokenInfoTable mRecentlyDeletedItem;

    public ConsumerEnterTokenRecyclerViewAdapter(Context context, List<TokenInfoTable> tokenInfoTableList, ConsumerEnterTokenFragment consumerEnterTokenFragment) {
        this.context = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.consumerEnterTokenFragment = consumerEnterTokenFragment;
        // The session is read once here and is not read again if the default session changes
        // later.
        mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        // A null or empty supply type falls back to Electricity. Any other value must be an exact
        // enum constant name, because valueOf throws otherwise.
        if (Shared.isNullOrEmpty(mConsumerAppDto.supplyType)) {
            supplyType = ApiEnums.SupplyType.Electricity;
        } else {
            supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
        }
    }

    @NonNull
    @Override
    public TokenItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_enter_vend, parent, false);
        return new TokenItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final TokenItemViewHolder holder, int position) {

        try {
            if (tokenInfoTableList == null) {
                return;
            }
            // Uses the holder's current adapter position instead of the position argument, so the
            // record matches the list after earlier rows were removed.
            final TokenInfoTable tokenInfo = tokenInfoTableList.get(holder.getAdapterPosition());
            holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));
            // A stored amount is shown as it is. With no amount, a row with a positive transaction
            // number shows its currency and "0", and any other row is blank; for example, an empty
            // amount with transaction number 12 shows the currency symbol and 0.
            if (!Shared.isNullOrEmpty(tokenInfo.getAmount())) {
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText(tokenInfo.getAmount());
            } else {
                if (tokenInfo.getTransactionNumber() > 0) {
                    holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                    holder.amountText.setText("0");
                } else {
                    holder.currencyText.setText("");
                    holder.amountText.setText("");
                }
            }

            // An issue date takes priority and the layout's original label is restored, because a
            // recycled row may still show the received-on label. Without an issue date, the
            // received date string stored in the database is parsed and shown under the
            // received-on label.
            if (tokenInfo.getTokenIssueDate() != null) {
                holder.timestampLabel.setText(holder.defaultTimestampLabel);
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate()));
            } else {
                holder.timestampLabel.setText(context.getString(R.string.label_received_on));
                Date date = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(date));
            }

            // checks if token is rejected
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                    || (tokenInfo.getStatus() != null && tokenInfo.getStatus().contains("Rejected"))
                    || tokenInfo.getApiRejectCode() != 0) {
                // Any one of three signals marks a rejection: the rejected status code, status
                // text containing "Rejected", or a non-zero API reject code. The message shown is
                // built from the reject code and the status text.
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
            }
            // checks if token is partially accepted
            else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                // Joins the localized label and the status text, so label L and status S give "L.
                // S".
                holder.statusText.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
            }
            else {
                // Unsent tokens hide the status area, but the unsent text is still set so a
                // recycled row does not keep an older message.
                holder.statusLayout.setVisibility(View.GONE);
                holder.statusText.setText(context.getString(R.string.unsent));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
            }
            // The send button appears only for tokens that allow a single send.
            toggleSendButtonVisibility(holder, tokenInfo.getAllowSingleSend());
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled at once and enabled again two seconds later, whether
                    // or not the send goes ahead, which stops double taps in that window.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Consumer Enter Token Send click");
                    tokenPosition = holder.getAdapterPosition();
                    // A no-argument Handler binds to the calling thread's looper, here the UI
                    // thread, so both delayed tasks run on it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Timber.v("Re-enabling send button");
                                holder.sendButton.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                    try {
                        // The flag is cleared right away while the listener call waits one second,
                        // so a second tap during that second, in any row, is ignored.
                        if (mListener != null && is_connect_button_enable) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onSendButtonClick(tokenInfo);
                                }
                            }, 1000);
                            Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                            is_connect_button_enable = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position when the icon is tapped, not when the row was bound, so
                    // the correct row is deleted after other rows have moved.
                    deleteItem(holder.getAdapterPosition());
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the session's date format, the supply type and the default and
                    // meter-balance currencies so the dialog can format the token.
                    Shared.displayTokenDetails(context, tokenInfo, mConsumerAppDto.supplierDateTimeFormat, supplyType, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance));
                }
            });


        } catch (Exception e) {
            // Any binding error is logged and the method returns, so the supply-type styling below
            // is skipped for that row.
            e.printStackTrace();
            return;
        }
        try {
            // Styling reads the session's raw supply type, not the fallback field. If that value
            // is not an enum name, valueOf throws and the row keeps the layout's default colours
            // and drawables.
            switch (ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)) {
                case Electricity:

                    holder.timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_e));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel));
                    break;
                case Gas:
                    holder.timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_g));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel_gas));

                    break;
            }
        } catch (Exception e) {
            // supply type styling is optional
        }
    }

    @Override
    public int getItemCount() {
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The only way to allow send taps again after a tap has cleared the gate.
     */
    public void setFlag(boolean val) {
        is_connect_button_enable = val;
    }

    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks to the owner: a send request for one token, and the number of items left in the
     * list after a delete or an undo.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tokenInfo);

        void onItemDelete(long pendingTokenCount);

        void onItemUndoDelete(long pendingTokenCount);

    }

    /**
     * The deletion runs inside the Runnable passed to the dialog, so the list and the database
     * stay unchanged until that Runnable runs.
     */
    private void deleteItem(final int position) {
        try {
            // prompt user before deleting token
            Shared.showAlertDialog(context, context.getString(R.string.clearPendingToken), context.getString(R.string.yes), context.getString(R.string.no), true, false, new Runnable() {
                @Override
                public void run() {
                    // The record is flagged and saved before it leaves the list, and its index is
                    // stored for undo. notifyItemRemoved comes after the list change so the
                    // RecyclerView sees the new size; for example, with three items the listener
                    // then receives 2.
                    mRecentlyDeletedItem = tokenInfoTableList.get(position);
                    mRecentlyDeletedItem.setMarkedToBeDeleted(true);
                    AppController.UpdateTokenInfo(mRecentlyDeletedItem);
                    mRecentlyDeletedItemPosition = position;
                    tokenInfoTableList.remove(position);
                    notifyItemRemoved(position);
                    showUndoSnackBar();
                    if (mListener != null) {
                        mListener.onItemDelete(tokenInfoTableList.size());
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void undoDelete() {
        // Clears the deletion flag in the database and puts the record back at its old index. If
        // no delete has happened yet, a toast is shown instead.
        if (mRecentlyDeletedItem != null) {
            mRecentlyDeletedItem.setMarkedToBeDeleted(false);
            AppController.UpdateTokenInfo(mRecentlyDeletedItem);
            tokenInfoTableList.add(mRecentlyDeletedItemPosition,
                    mRecentlyDeletedItem);
            notifyItemInserted(mRecentlyDeletedItemPosition);
            if (mListener != null) {
                mListener.onItemUndoDelete(tokenInfoTableList.size());
            }
        } else {
            Shared.showToastMsg(context, "Unable to undo delete");
        }
    }

    private void showUndoSnackBar() {
        // The snackbar is anchored to a view in the fragment's activity. With no fragment or
        // activity, no undo is offered, but the delete still stands.
        if (consumerEnterTokenFragment != null && consumerEnterTokenFragment.getActivity() != null) {
            Snackbar snackbar = Snackbar.make(consumerEnterTokenFragment.getActivity().findViewById(R.id.rl_enter_token),
                    R.string.snack_bar_item_deleted, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snack_bar_undo_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    undoDelete();
                }
            });
            snackbar.show();
        }
    }

    private void toggleSendButtonVisibility(TokenItemViewHolder holder, boolean visible) {
        if (visible) {
            holder.sendButton.setVisibility(View.VISIBLE);
        } else {
            holder.sendButton.setVisibility(View.GONE);
        }
    }

    static class TokenItemViewHolder extends RecyclerView.ViewHolder {

        final TextView transactionNoText;
        final TextView currencyText;
        final TextView amountText;
        final TextView timestampLabel;
        /**
         * The label text from the layout, read when the holder is created so onBindViewHolder can
         * restore it after the row has shown the received-on label.
         */
        final CharSequence defaultTimestampLabel;
        final TextView timestampText;
        final Button sendButton;
        final ImageView deleteIcon;
        final ImageView rechargeStatusIcon;
        final LinearLayout statusLayout;
        final RelativeLayout itemLayout;
        final TextView statusText;

        TokenItemViewHolder(@NonNull View itemView) {
            super(itemView);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);
            timestampLabel = itemView.findViewById(R.id.label_timestamp);
            defaultTimestampLabel = timestampLabel.getText();
            timestampText = itemView.findViewById(R.id.text_timestamp);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            statusLayout = itemView.findViewById(R.id.ll_status);
            itemLayout = itemView.findViewById(R.id.vend_item_layout);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
