/*
 * Shows a list of meter reset token records, one row each, with transaction number, issue time and
 * a status worked out from the transaction status and the reject code. A send area under the row
 * may be shown only on the first row, and only for some statuses. Tapping send disables the button
 * for two seconds. If a listener was set through setListener, the tapped record is passed to it
 * one second later and a progress message is shown at once. Tapping the row opens the record's
 * details, and the supply type given to the constructor picks the row colors.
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
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("SameParameterValue")
public class InstallerMeterResetTokenRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterResetTokenRecyclerViewAdapter.CommissioningResetTokenViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows and onBindViewHolder binds nothing.
     */
    private final List<MeterResetTokenInfoTable> tokenInfoTableList;
    private final Context mContext;
    private final String mSupplierDateTimeFormat;
    /**
     * Sets the colors for every row, while the details view uses each record's own stored supply
     * type.
     */
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Null until setListener is called; while null, sendToken shows no progress and calls nothing.
     */
    private OnSendButtonClickListener mListener;


    public InstallerMeterResetTokenRecyclerViewAdapter(Context context, List<MeterResetTokenInfoTable> tokenInfoTableList, String dateTimeFormat, ApiEnums.SupplyType supplyType) {
        this.mContext = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = dateTimeFormat;
        this.mSupplyType = supplyType;

    }

    @SuppressWarnings("unused")
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();

    }

    @Override
    public void onBindViewHolder(@NonNull final CommissioningResetTokenViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            final MeterResetTokenInfoTable tokenInfo = tokenInfoTableList.get(position);

            // Locale.ENGLISH keeps the digits in ASCII whatever the device locale.
            holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionId()));


            //format date-time
            try {
                // The label and the value are both set to shown or hidden on every bind, because a
                // recycled holder may still carry the last row's state.
                if (tokenInfo.getIssueDate() != null) {
                    //get placed on as token receive date-time
                    CharSequence text = DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getIssueDate());
                    holder.timestampText.setText(text);
                    holder.labelTimestamp.setVisibility(View.VISIBLE);
                    holder.timestampText.setVisibility(View.VISIBLE);
                } else {
                    holder.labelTimestamp.setVisibility(View.GONE);
                    holder.timestampText.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // A failure while formatting the date is only logged, and the rest of the row
                // still binds.
                Timber.e(e);
            }


            //show transaction status
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                holder.sendLayout.setVisibility(View.GONE);
                holder.statusText.setText(mContext.getString(R.string.success));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.partially_accepted));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || tokenInfo.getTokenRejectCode() != 0) {
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, tokenInfo.getTokenRejectCode(), ""));

                //display resend option with reject status for successful transactions
                if (Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getTokenRejectCode())) {
                    //hide resend button in case of duplicates and show as accepted
                    holder.sendLayout.setVisibility(View.GONE);
                    holder.statusText.setText(mContext.getString(R.string.success));
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    holder.sendLayout.setVisibility(View.GONE);
                } else {
                    holder.sendLayout.setVisibility(View.VISIBLE);
                    // The icon is made visible here only; the other branches just set its image.
                    holder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
                }

            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue()) {
                // Pending clears the status text so a recycled row's old text does not stay on
                // screen.
                holder.statusText.setText("");
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            }

            //--- disable older token sends
            if (position > 0) {
                holder.sendLayout.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that it captures this position's record.
            holder.tokenSendButton.setOnClickListener((v) -> {
                //disable btn
                holder.tokenSendButton.setEnabled(false);
                Timber.v("Meter Reset Token Send click");
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Timber.v("Re-enabling send button");
                            holder.tokenSendButton.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
                sendToken(tokenInfo);
            });

            holder.historyDetailsLayout.setOnClickListener((v) -> {
                // The stored supply type string must match a SupplyType constant name exactly, or
                // valueOf throws when the row is tapped.
                Shared.displayMeterResetTokenDetails(mContext, tokenInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()));
            });

            //set colors based on supply type
            switch (mSupplyType) {
                case Electricity:
                    holder.timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.tokenSendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                    break;
                case Gas:
                    holder.timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.tokenSendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                    break;
            }
        }
    }

    @NonNull
    @Override
    public CommissioningResetTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meterreset, parent, false);
        return new CommissioningResetTokenViewHolder(view);
    }

    /**
     * The listener call is posted 1000 ms ahead on the calling thread's looper, and the progress
     * message is shown right away, before that call runs.
     */
    private void sendToken(MeterResetTokenInfoTable data) {
        //-- send vend to channel handler
        try {
            //send tokens to consumer meter
            if (mListener != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(data);
                    }
                }, 1000);
                //show progress message
                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Put in with setListener to receive the record whose send button was tapped.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(MeterResetTokenInfoTable data);
    }

    /**
     * Looks up each row's views once when it is inflated, so binding does not search the view tree
     * again.
     */
    static class CommissioningResetTokenViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final TextView timestampText;
        final TextView transactionNoText;
        final ImageView rechargeStatusIcon;
        final TextView statusText;
        final RelativeLayout historyDetailsLayout;
        final LinearLayout sendLayout;
        final Button tokenSendButton;

        CommissioningResetTokenViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            historyDetailsLayout = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            tokenSendButton = itemView.findViewById(R.id.btn_token_send);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
