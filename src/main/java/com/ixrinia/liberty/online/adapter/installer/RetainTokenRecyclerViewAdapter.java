/*
 * Shows retained-token records as RecyclerView rows. Each row carries a transaction number, an
 * amount in the adapter's currency, an optional issue time and a status read from the record's
 * transaction status and reject code. onBindViewHolder fills each row and decides whether its send
 * area is shown, and only the row at position 0 can ever show it. A send click disables the button
 * for two seconds and passes the record to sendToken. sendToken shows a progress message and, one
 * second later, hands the record to the listener registered through setListener. Tapping the row
 * body opens a details view instead. The constructor stores the list reference as given, so the
 * caller must notify the adapter after changing that list.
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class RetainTokenRecyclerViewAdapter extends RecyclerView.Adapter<RetainTokenRecyclerViewAdapter.VendHistoryViewHolder> {
    private final Context mContext;
    private final List<RetainTokenInfoTable> tokenInfoTableList;
    /**
     * Used only by the details view; the row's own timestamp is formatted by DateUtil without it.
     */
    private final String mSupplierDateTimeFormat;
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Stays null until setListener is called. While it is null, a send click only disables and
     * re-enables the button.
     */
    private OnSendButtonClickListener mListener;
    /**
     * Currency code used for every row; it is converted to its display symbol on each bind.
     */
    private final String defaultCurrency;

    public RetainTokenRecyclerViewAdapter(Context mContext, List<RetainTokenInfoTable> tokenInfoTableList, String dateFormat, ApiEnums.SupplyType mSupplyType, String currency) {
        super();
        this.mContext = mContext;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = dateFormat;
        this.mSupplyType = mSupplyType;
        this.defaultCurrency = currency;
    }

    /**
     * Schedules the listener call 1000 ms later on the calling thread's looper and shows the
     * progress message at once, so the message is up before the listener runs. Without a listener
     * neither happens, and any exception is printed and swallowed.
     */
    private void sendToken(RetainTokenInfoTable tokenInfoTable) {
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
        // A null list is reported as empty rather than failing.
        return (null == tokenInfoTableList ? 0 : tokenInfoTableList.size());
    }

    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, final int position) {
        if (null != (tokenInfoTableList)) {
            final RetainTokenInfoTable tokenInfo = tokenInfoTableList.get(position);
            // Locale.ENGLISH keeps the transaction number in Western digits whatever the device
            // locale is.
            holder.textTransactionNo.setText(String.format(Locale.ENGLISH,"%d", tokenInfo.getTransactionId()));
            holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(defaultCurrency));
            // toPlainString avoids exponent notation for large amounts. For example, a double of
            // 1.0E7 becomes "10000000" before it is formatted for display.
            holder.textAmount.setText(Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfo.getRetainAmount().doubleValue()).toPlainString()));
            // A formatting failure is only logged, so the timestamp views keep whatever this
            // recycled holder last showed.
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
            // The checks run in order, so an Accepted or Partially_Accepted status wins over a
            // non-zero reject code.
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
                // A duplicate-token rejection is shown as success with the send area hidden,
                // replacing the rejection reason set just above.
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
            // Only the first row may offer sending; every later row hides the send area whatever
            // its status.
            if (position > 0) {
                holder.sendLayout.setVisibility(View.GONE);
            }

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling first blocks repeated taps. The 2000 ms re-enable comes after the
                    // 1000 ms delayed listener call in sendToken has already fired.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Installer Retain Token Send click");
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
            // Opens details using the record's own supply type rather than the adapter's
            // mSupplyType.
            holder.historyDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Shared.displayRetainRefundTokenDetails(mContext, tokenInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()));
                }
            });
            // Tints the timestamp and send button by the adapter's supply type. Supply types other
            // than these two keep the layout's default look.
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
    public @NonNull
    VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_retain_token, parent, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final TextView textTimestamp;
        final TextView textTransactionNo;
        final TextView textCurrency;
        final TextView textAmount;
        final ImageView statusIcon;
        final RelativeLayout historyDetails;
        final LinearLayout sendLayout;
        final Button sendButton;
        final TextView statusText;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp  = itemView.findViewById(R.id.label_timestamp);
            textTimestamp  = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo  = itemView.findViewById(R.id.text_transaction_no);
            textCurrency  = itemView.findViewById(R.id.text_currency);
            textAmount  = itemView.findViewById(R.id.text_amount);
            statusIcon  = itemView.findViewById(R.id.iv_recharge_status);
            historyDetails  = itemView.findViewById(R.id.rl_history_details);
            sendLayout  = itemView.findViewById(R.id.ll_send);
            sendButton  = itemView.findViewById(R.id.btn_token_send);
            statusText  = itemView.findViewById(R.id.text_status);
        }
    }

    /**
     * Receives the record whose send button was tapped, about one second after the tap.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(RetainTokenInfoTable obj);
    }

    /**
     * May be called after rows are bound, because sendToken checks the field when a click happens.
     */
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }
}
