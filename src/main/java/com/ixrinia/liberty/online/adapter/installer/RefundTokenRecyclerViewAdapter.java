/*
 * Shows refund tokens as list rows, each with its transaction number, token, refund and credit
 * amounts with a currency symbol, issue date and payment mode. Rows for unprocessed tokens also
 * get a send button whose click is passed to an OnSendButtonClickListener registered through
 * setListener. The supply type given to the constructor picks the date colour and the button
 * drawable for every row.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Adapter Class for Refund Tokens
 */
public class RefundTokenRecyclerViewAdapter extends RecyclerView.Adapter<RefundTokenRecyclerViewAdapter.VendHistoryViewHolder> {

    private final Context mContext;
    private final List<RefundTokenInfoTable> tokenInfoTableList;
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Stays null until setListener is called. It must be set before an unprocessed token's button
     * is tapped, because the click handler calls it directly.
     */
    private OnSendButtonClickListener mListener;
    private final String defaultCurrency;

    public RefundTokenRecyclerViewAdapter(Context context, List<RefundTokenInfoTable> tokenInfoTableList, ApiEnums.SupplyType supplyType, String currencyCode) {
        this.mContext = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplyType = supplyType;
        // The currency code is converted to its display symbol once here, and the same symbol is
        // appended to every amount.
        this.defaultCurrency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencyCode);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VendHistoryViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            final RefundTokenInfoTable tokenInfo = tokenInfoTableList.get(position);
            // Each optional field is written only when its value is present.
            if (tokenInfo.getTransactionId() != null) {
                holder.transactionNoView.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionId()));
            }
            holder.tokenView.setText(Utils.getDisplayToken(tokenInfo.getToken()));
            if (tokenInfo.getRefundAmount() != null) {
                // The amount becomes a plain decimal string with no exponent form before Utils
                // formats it, and the currency symbol is appended after a space.
                holder.refundAmountView.setText(String.format("%s %s", Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfo.getRefundAmount()).toPlainString()), defaultCurrency));
            }
            if (tokenInfo.getCreditAccountBalance() != null) {
                holder.creditAmountView.setText(String.format("%s %s", Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfo.getCreditAccountBalance()).toPlainString()), defaultCurrency));
            }
            // Date formatting errors are logged and skipped so the rest of the row still binds.
            // With no issue date, both the label and the value are hidden.
            try {
                if (tokenInfo.getRefundIssueDate() != null) {
                    holder.timestampLabel.setVisibility(View.VISIBLE);
                    holder.timestampView.setVisibility(View.VISIBLE);
                    holder.timestampView.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getRefundIssueDate()));
                } else {
                    holder.timestampLabel.setVisibility(View.GONE);
                    holder.timestampView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            try {
                // valueOf throws for a null or unknown mode name. That exception is caught, so the
                // payment mode text is left as it was.
                Enum paymentMode = ApiEnums.TransactionPaymentMode.valueOf(tokenInfo.getPaymentMode());
                if (paymentMode != null) {
                    holder.paymentModeView.setText(Shared.getDescriptionByEnum(mContext, ApiEnums.TransactionPaymentMode.class.getSimpleName(), paymentMode.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Processed tokens hide the send button. Unprocessed ones show it and get a click
            // handler bound to this row's token.
            if (tokenInfo.getIsRefundProcessed()) {
                holder.processTokenButton.setVisibility(View.GONE);
            } else {
                holder.processTokenButton.setVisibility(View.VISIBLE);
                holder.processTokenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onSendButtonClick(tokenInfo);
                    }
                });
            }
            // Only Electricity and Gas set the date colour and button drawable, and any other
            // supply type leaves them unchanged.
            switch (mSupplyType) {
                case Electricity:
                    holder.timestampView.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.processTokenButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                    break;
                case Gas:
                    holder.timestampView.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.processTokenButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                    break;
            }
        }
    }

    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_refund_token, viewGroup, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * Registers the receiver of send-button clicks for every row.
     */
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * View Holder for creating the View to be displayed on RecyclerView
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView timestampLabel;
        final TextView timestampView;
        final TextView transactionNoView;
        final TextView tokenView;
        final TextView refundAmountView;
        final TextView creditAmountView;
        final TextView paymentModeView;
        final Button processTokenButton;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            timestampLabel = itemView.findViewById(R.id.label_timestamp);
            timestampView = itemView.findViewById(R.id.text_timestamp);
            transactionNoView = itemView.findViewById(R.id.text_transaction_no);
            tokenView = itemView.findViewById(R.id.text_token);
            refundAmountView = itemView.findViewById(R.id.text_refund_amount);
            creditAmountView = itemView.findViewById(R.id.text_credit_amount);
            paymentModeView = itemView.findViewById(R.id.text_payment_mode);
            processTokenButton = itemView.findViewById(R.id.btn_process_token);
        }
    }

    /**
     * Callback that receives the refund token whose send button was tapped.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(RefundTokenInfoTable refundTokenInfoTable);
    }
}
