/*
 * Shows recharge records as rows of a RecyclerView. getItemCount sizes the list,
 * onCreateViewHolder inflates a row whose child views RechargeHistoryViewHolder looks up once, and
 * onBindViewHolder fills them from the record at the position. Each row's status icon and text are
 * chosen from the numeric transaction status, the status text and the API reject code. Tapping a
 * row passes its record and the supplier date-time format to Shared.displayRechargeDetails. A null
 * list is treated as empty.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConsumerRechargeHistoryRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerRechargeHistoryRecyclerViewAdapter.RechargeHistoryViewHolder> {

    /**
     * Kept by reference, so changes made to this list elsewhere show only after the adapter is
     * notified.
     */
    private final List<RechargeInfoTable> rechargeInfoTableList;
    private final Context context;
    /**
     * Used only for the details shown on a row tap; the row timestamp is formatted without it.
     */
    private final String mSupplierDateTimeFormat;

    public ConsumerRechargeHistoryRecyclerViewAdapter(Context context,List<RechargeInfoTable> rechargeInfoTableList, String supplierDateTimeFormat) {
        this.context = context;
        this.rechargeInfoTableList = rechargeInfoTableList;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
    }

    @NonNull
    @Override
    public RechargeHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still applies the row root's layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recharge_history_layout, parent, false);

        return new RechargeHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeHistoryViewHolder holder, int position) {
        // Any exception while binding is printed. The row's fields are then cleared and its click
        // is removed.
        try {
            // getItemCount reports 0 for a null list, so this check only keeps a bind on a null
            // list from throwing.
            if (rechargeInfoTableList != null) {
                final RechargeInfoTable rechargeInfo = rechargeInfoTableList.get(position);

                // Locale.ENGLISH keeps the digits Western whatever the device locale, so 1234
                // always shows as "1234".
                holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", rechargeInfo.getTransactionID()));
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(rechargeInfo.getCurrencyDescription()));
                holder.amountText.setText(rechargeInfo.getAmount());
                // The token-sent time is formatted into the 12-hour "dd MMM yyyy hh:mm:ss a"
                // pattern and that text is parsed back into a Date for DateUtil to render. If any
                // of these steps throws, the catch below blanks the row.
                Date tokenSentDate = Utils.getDBDateFromString(Utils.formatDateTime(rechargeInfo.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenSentDate));

                // The accepted test runs first, so a row that also passes a rejection test still
                // shows as success. Accepted means the numeric status equals Accepted or the
                // status text equals the localized accept message, ignoring case.
                if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue() || context.getString(R.string.tokenAcceptMsg).equalsIgnoreCase(rechargeInfo.getStatus())) {
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    holder.statusText.setText(context.getString(R.string.success));
                } else if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || (rechargeInfo.getStatus() != null && rechargeInfo.getStatus().contains("Rejected")) || rechargeInfo.getApiRejectCode() != 0) {
                    // A row is rejected when its code is Rejected, its status text contains
                    // "Rejected" (case-sensitive), or its API reject code is non-zero. A row that
                    // matches neither test shows no icon and no status text.
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
                    // Shared picks the displayed reason from both the reject code and the raw
                    // status text.
                    holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, rechargeInfo.getApiRejectCode(), rechargeInfo.getStatus()));
                } else {
                    // Both views are cleared because rows are recycled, and a reused row would
                    // otherwise keep the previous record's icon and text.
                    holder.statusIcon.setImageDrawable(null);
                    holder.statusText.setText("");
                }

                //set whole item clickable for displaying details
                holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this bind's record, so each rebind of a recycled
                        // row replaces it with a listener for the new record.
                        Shared.displayRechargeDetails(context, rechargeInfo, mSupplierDateTimeFormat);
                    }
                });
            }
        } catch (Exception ex) {
            // Blanking every view keeps a recycled row from showing data left over from its
            // earlier record.
            ex.printStackTrace();
            holder.transactionNoText.setText("");
            holder.currencyText.setText("");
            holder.amountText.setText("");
            holder.timestampText.setText("");
            holder.statusIcon.setImageDrawable(null);
            holder.statusText.setText("");
            holder.detailsLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return rechargeInfoTableList == null ? 0 : rechargeInfoTableList.size();
    }

    /**
     * Looks up each child view once per inflated row, so later binds do not repeat findViewById.
     */
    static class RechargeHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView transactionNoText;
        final TextView currencyText;
        final TextView amountText;
        final TextView timestampText;
        final ImageView statusIcon;
        final RelativeLayout detailsLayout;
        final TextView statusText;

        RechargeHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            // The click target for the details is this layout, not the row's root view.
            detailsLayout = itemView.findViewById(R.id.rl_history_details);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
