/*
 * Lists supply-control token records in a RecyclerView. Each row shows a transaction number, an
 * optional issue time and a status derived from the record's transaction status and reject code.
 * onBindViewHolder builds each row, and it allows a send area only on the row at position 0.
 * Pressing send disables the button for two seconds and calls sendToken. sendToken shows a
 * progress message right away and delivers the record to the listener set with setListener one
 * second later. Tapping elsewhere on the row opens the record's details. The list passed to the
 * constructor is kept as the same reference, so callers must notify the adapter after changing it.
 */
package com.ixrinia.liberty.online.adapter.installer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SupplyControlTokenRecyclerViewAdapter extends RecyclerView.Adapter<SupplyControlTokenRecyclerViewAdapter.VendHistoryViewHolder> {
    private final Context mContext;
    private final List<SupplyControlTokenInfoTable> tokenInfoTableList;
    /**
     * Passed on only to the details view; the list's own timestamps are formatted by DateUtil
     * without it.
     */
    private final String mSupplierDateTimeFormat;
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Null until setListener runs. With no listener, pressing send just toggles the button's
     * enabled state.
     */
    private OnSendButtonClickListener mListener;

    public SupplyControlTokenRecyclerViewAdapter(Context mContext, List<SupplyControlTokenInfoTable> tokenInfoTableList, String dateFormat, ApiEnums.SupplyType mSupplyType) {
        super();
        this.mContext = mContext;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = dateFormat;
        this.mSupplyType = mSupplyType;
    }

    /**
     * Posts the listener call 1000 ms ahead on the current thread's looper, then shows the
     * progress message, which therefore appears before the listener runs. Nothing is shown or
     * posted without a listener, and exceptions are printed and swallowed.
     */
    private void sendToken(SupplyControlTokenInfoTable tokenInfoTable) {
        try {
            if (mListener != null)  {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(tokenInfoTable);
                    }
                },1000);
                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == tokenInfoTableList ? 0 : tokenInfoTableList.size());
    }

    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, final int position) {
        if (null != (tokenInfoTableList)) {
            final SupplyControlTokenInfoTable tokenInfo = tokenInfoTableList.get(position);
            // The English locale keeps Western digits in the transaction number on any device
            // locale.
            holder.textTransactionNo.setText(String.format(Locale.ENGLISH,"%d", tokenInfo.getTransactionId()));
            // If date formatting throws, the error is logged and the timestamp views keep their
            // state from the holder's previous bind.
            try {
                if (tokenInfo.getIssueDate() != null) {
                    holder.labelTimestamp.setVisibility(View.VISIBLE);
                    holder.textTimestamp.setVisibility(View.VISIBLE);
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getIssueDate()));
                } else {
                    holder.labelTimestamp.setVisibility(View.GONE);
                    holder.textTimestamp.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            // Branch order matters: Accepted and Partially_Accepted are checked before the reject
            // code, so their display wins even when a reject code is set.
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                holder.sendLayout.setVisibility(View.GONE);
                holder.statusText.setText(mContext.getString(R.string.success));
                holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.partially_accepted));
                holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || tokenInfo.getTokenRejectCode() != 0) {
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, tokenInfo.getTokenRejectCode(), ""));
                // A duplicate-token rejection is displayed as success with the send area hidden,
                // overwriting the reason text just set.
                if (Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getTokenRejectCode())) {
                    holder.sendLayout.setVisibility(View.GONE);
                    holder.statusText.setText(mContext.getString(R.string.success));
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    holder.sendLayout.setVisibility(View.GONE);
                } else {
                    holder.sendLayout.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
                }
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue()) {
                holder.statusText.setText("");
                holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            }
            // Rows after the first never offer sending, regardless of status.
            if (position > 0) {
                holder.sendLayout.setVisibility(View.GONE);
            }

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once against double taps. It is re-enabled after 2000 ms, which
                    // is later than the 1000 ms listener delay in sendToken.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Supply Control Token Send click");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Timber.v( "Re-enabling send button");
                                holder.sendButton.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                    sendToken(tokenInfo);
                }
            });
            holder.historyDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Details use the supply type stored on the record, not the adapter's
                    // mSupplyType.
                    Shared.displaySupplyControlTokenDetails(mContext, tokenInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()));
                }
            });
            // Colours depend on the adapter-wide supply type; any type other than these two leaves
            // the layout's defaults.
            switch (mSupplyType) {
                case Electricity:
                    holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                    break;
                case Gas:
                    holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                    break;
            }
        }
    }

    @Override
    public @NonNull VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_supply_contol, parent, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * Caches child views per inflated row so repeated binds avoid findViewById.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final TextView textTimestamp;
        final TextView textTransactionNo;
        final ImageView statusIcon;
        final RelativeLayout historyDetails;
        final LinearLayout sendLayout;
        final Button sendButton;
        final TextView statusText;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            historyDetails = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }

    /**
     * Called with the tapped row's record roughly one second after the send press.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(SupplyControlTokenInfoTable obj);
    }

    /**
     * Can be set after binding, because the field is checked only when send is pressed.
     */
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }
}
