/*
 * Shows TokenInfoTable records for the default consumer session of the logged-in user, one row
 * each, with transaction number, amount, a date, a status line, a send button and a delete icon.
 * The constructor reads that session and derives the supply type; onBindViewHolder fills and
 * themes each row and wires its taps. A send tap reaches the OnSendButtonClickListener after a
 * short delay. A delete tap asks for confirmation, marks the record through AppController, removes
 * it from the list and offers an undo through a Snackbar that reverses both steps. The list is
 * held by reference and changed in place.
 */
package com.telrarex.liberty.online.adapter.consumer;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerEnterTokenRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerEnterTokenRecyclerViewAdapter.TokenItemViewHolder> {

    private final Context context;
    private final List<TokenInfoTable> tokenInfoTableList;
    /**
     * Static, so it holds the adapter position of the latest send tap across all instances of this
     * adapter; it is written on each send tap and not read in this class.
     */
    public static int tokenPosition;
    private final ApiEnums.SupplyType supplyType;
    private final ConsumerAppDTO mConsumerAppDto;
    private final ConsumerEnterTokenFragment consumerEnterTokenFragment;

    // For UNDO delete start
    private TokenInfoTable mRecentlyDeletedItem;
    private int mRecentlyDeletedItemPosition;
    /**
     * Host callbacks: a send request for one record, and the remaining item count after each
     * delete or undo.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tableInfo);
        void onItemDelete(long totalItemCount);
        void onItemUndoDelete(long totalItemCount);
    }
    private OnSendButtonClickListener mListener;
    // For UNDO delete end

    public ConsumerEnterTokenRecyclerViewAdapter(Context context,
                                                 List<TokenInfoTable> tokenInfoTableList,
                                                 ConsumerEnterTokenFragment consumerEnterTokenFragment) {
        this.context = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.consumerEnterTokenFragment = consumerEnterTokenFragment;
        mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        // An empty supply type in the session falls back to Electricity; any other value must name
        // an ApiEnums.SupplyType constant, or valueOf throws and the adapter is not built.
        supplyType = Shared.isNullOrEmpty(mConsumerAppDto.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    static class TokenItemViewHolder extends RecyclerView.ViewHolder {

        final TextView textTransactionNo;
        final TextView textCurrency;
        final TextView textAmount;
        final TextView labelTimestamp;
        final TextView textTimestamp;
        final ImageView deleteIcon;
        final Button sendButton;
        final ImageView rechargeStatusIcon;
        final LinearLayout statusLayout;
        final TextView statusText;
        final RelativeLayout vendItemLayout;
        /**
         * Read from the layout before binding, so a reused holder that last showed the received
         * label can get the default label back.
         */
        final CharSequence defaultTimestampLabel;

        TokenItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            textCurrency = itemView.findViewById(R.id.text_currency);
            textAmount = itemView.findViewById(R.id.text_amount);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            defaultTimestampLabel = labelTimestamp.getText();
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            statusLayout = itemView.findViewById(R.id.ll_status);
            vendItemLayout = itemView.findViewById(R.id.vend_item_layout);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final TokenItemViewHolder holder, final int position) {

        try {
            if (tokenInfoTableList == null) return;

            // Uses the holder's current adapter position rather than the position argument; if the
            // holder has no position, get throws and the outer catch returns before any theming.
            final TokenInfoTable tokenInfo = tokenInfoTableList.get(holder.getAdapterPosition());
            holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));
            // The amount is shown when present; otherwise a positive transaction number still gets
            // the currency and "0", e.g. transaction 42 with no amount shows the currency and 0.
            // With neither, both fields are cleared.
            if(!Shared.isNullOrEmpty(tokenInfo.getAmount())) {
                holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.textAmount.setText(tokenInfo.getAmount());
            } else if(tokenInfo.getTransactionNumber() > 0) {
                holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.textAmount.setText(String.format("%s", "0"));
            } else {
                holder.textCurrency.setText("");
                holder.textAmount.setText("");
            }

            // A record with an issue date shows it under the layout's own label; otherwise the row
            // is labelled as received and shows the receive time, which is stored as a string and
            // parsed back to a Date first.
            if (tokenInfo.getTokenIssueDate() != null) {
                holder.labelTimestamp.setText(holder.defaultTimestampLabel);
                holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate()));
            } else {
                holder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                Date date = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(date));
            }

            // Any of three signals marks a row rejected: the Rejected transaction status value, a
            // status string containing "Rejected", or a non-zero API reject code. Rejection is
            // checked first, so it wins over partial acceptance.
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() ||
                    (tokenInfo.getStatus() != null && tokenInfo.getStatus().contains("Rejected")) || tokenInfo.getApiRejectCode() != 0) {
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(this.context, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
            } else if(tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setText(String.format("%s. %s", this.context.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
            } else {
                // Other rows hide the status area; its text is still reset so the holder does not
                // keep a previous row's message.
                holder.statusLayout.setVisibility(View.GONE);
                holder.statusText.setText(context.getString(R.string.unsent));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
            }

            // Visibility follows the record's single-send flag on every bind.
            toggleSendButtonVisibility(holder,tokenInfo.getAllowSingleSend());

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled at once and re-enabled 2000 ms later, so quick
                    // repeated taps cannot each start a send; the re-enable is posted even when no
                    // listener is set.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Consumer Enter Token Send click");
                    tokenPosition = holder.getAdapterPosition();

                    // A Handler built with no arguments posts to the current thread's Looper, here
                    // the main thread that delivers the click.
                    final Handler handler = new Handler();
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
                        if (mListener != null) {
                            // The listener runs 1000 ms after the tap while the progress message
                            // is shown right away, so the message appears before the send callback
                            // starts.
                            final Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // tokenInfo is the record captured when this row was bound.
                                    mListener.onSendButtonClick(tokenInfo);
                                }
                            }, 1000);

                            Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The position is read at tap time, so earlier removals that shifted this row are
            // taken into account.
            holder.deleteIcon.setOnClickListener(view -> deleteItem(holder.getAdapterPosition()));

           // Tapping the row body opens this record's details with the session's date format, the
           // derived supply type and the session's default and meter-balance currencies.
           holder.vendItemLayout.setOnClickListener(v -> Shared.displayTokenDetails(context, tokenInfo, mConsumerAppDto.supplierDateTimeFormat, supplyType, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance)));

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Theming has its own try; a failure here is dropped silently after the row data is
        // already bound.
        try {

            // Parses the session's raw supply type again instead of using the supplyType field. If
            // parsing throws, or the type is neither case, the holder keeps the colours and
            // drawables it already had.
            switch (ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)) {
                case Gas:
                    holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_g));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel_gas));
                    break;
                case Electricity:
                    holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_e));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel));
                    break;
            }

        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public TokenItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_enter_vend, parent, false);
        return new TokenItemViewHolder(view);
    }

    // Start: For delete one by one token info
    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * position is the adapter position at tap time; it indexes the list only after the user
     * confirms in the dialog.
     */
    private void deleteItem(final int position) {
        try {
            Shared.showAlertDialog(context, context.getString(R.string.clearPendingToken), context.getString(R.string.yes), context.getString(R.string.no), true, false, new Runnable() {
                @Override
                public void run() {
                    // The record is marked and passed to AppController.UpdateTokenInfo before it
                    // leaves the list, and its index is saved so undoDelete can put it back in the
                    // same place.
                    mRecentlyDeletedItem = tokenInfoTableList.get(position);
                    mRecentlyDeletedItem.setMarkedToBeDeleted(true);
                    AppController.UpdateTokenInfo(mRecentlyDeletedItem);
                    mRecentlyDeletedItemPosition = position;
                    tokenInfoTableList.remove(position);
                    notifyItemRemoved(position);
                    showUndoSnackBar();
                    if (mListener != null) {
                        // Reports the count after removal, e.g. deleting one of three rows reports
                        // 2.
                        mListener.onItemDelete(tokenInfoTableList.size());
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null fragment or one not attached to an activity, no Snackbar is shown and this
     * delete offers no undo.
     */
    private void showUndoSnackBar() {
        if(consumerEnterTokenFragment != null && consumerEnterTokenFragment.getActivity() != null) {
            // The Snackbar is anchored to the rl_enter_token view of the fragment's activity.
            View view = consumerEnterTokenFragment.getActivity().findViewById(R.id.rl_enter_token);
            Snackbar snackbar = Snackbar.make(view, R.string.snack_bar_item_deleted, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snack_bar_undo_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoDelete();
                }
            });
            snackbar.show();
        }
    }

    private void toggleSendButtonVisibility(TokenItemViewHolder tokenViewHolder, boolean showSendButton) {
        if (showSendButton) {
            tokenViewHolder.sendButton.setVisibility(View.VISIBLE);
        } else {
            tokenViewHolder.sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the delete mark through AppController.UpdateTokenInfo, reinserts the item at its
     * saved index and reports the new count; with no remembered item it shows a toast instead.
     */
    private void undoDelete() {
        if (mRecentlyDeletedItem != null) {
            mRecentlyDeletedItem.setMarkedToBeDeleted(false);
            AppController.UpdateTokenInfo(mRecentlyDeletedItem);
            tokenInfoTableList.add((int) mRecentlyDeletedItemPosition, mRecentlyDeletedItem);
            notifyItemInserted(mRecentlyDeletedItemPosition);
            if (mListener != null) {
                mListener.onItemUndoDelete(tokenInfoTableList.size());
            }
        } else {
                Shared.showToastMsg(context, "Unable to undo delete" );
        }
    }
}
