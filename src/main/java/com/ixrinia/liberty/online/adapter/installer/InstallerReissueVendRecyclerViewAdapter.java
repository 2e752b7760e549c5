/*
 * Binds one row per stored token with its transaction number, amount and currency, an issue or
 * receive date, a status icon and text, and a send option. The status branches in onBindViewHolder
 * decide whether the send layout shows, either directly or through toggleSendButtonVisibility,
 * which also consults communicationType and the token's allowSingleSend flag. A send tap disables
 * the button for 2000 ms and calls sendToken, which shows a progress message and hands the token
 * to the listener 1000 ms later. Tapping the details area opens the token details with both
 * currencies.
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
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("SameParameterValue")
public class InstallerReissueVendRecyclerViewAdapter extends RecyclerView.Adapter<InstallerReissueVendRecyclerViewAdapter.VendHistoryViewHolder> {

    /**
     * Rows map one-to-one to positions in this list. The adapter keeps the reference and reads it
     * on each bind, so changes to the list show only after the usual RecyclerView notify calls.
     */
    private final List<TokenInfoTable> tokenInfoTableList;
    private final Context mContext;
    private final String mSupplierDateTimeFormat;
    /**
     * Used only to pick the date colour and button background. Values other than Electricity and
     * Gas change neither.
     */
    private final ApiEnums.SupplyType mSupplyType;
    private final String defaultCurrency;
    private final String meterCurrency;
    /**
     * Bluetooth forces the send option visible in toggleSendButtonVisibility.
     */
    private final Enums.CommunicationType communicationType;
    /**
     * Optional. When it is null a send tap only disables the button for two seconds and nothing is
     * sent.
     */
    private OnSendButtonClickListener mListener;


    /**
     * Both currency arguments are only passed on to the token details view.
     */
    public InstallerReissueVendRecyclerViewAdapter(Context context, List<TokenInfoTable> tokenInfoTableList, String dateTimeFormat, ApiEnums.SupplyType supplyType, String currency, String meterCurrency, Enums.CommunicationType communicationType) {
        this.mContext = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = dateTimeFormat;
        this.mSupplyType = supplyType;
        this.defaultCurrency = currency;
        this.meterCurrency = meterCurrency;
        this.communicationType = communicationType;

    }

    /**
     * The field is read when a tap happens, so a listener set after rows are bound still receives
     * sends.
     */
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            final TokenInfoTable tokenInfo = tokenInfoTableList.get(position);

            // Locale.ENGLISH keeps the digits in Western form whatever the device locale is.
            holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));

            //display amount
            if (!Shared.isNullOrEmpty(tokenInfo.getAmount())) {
                // The currency description is converted to a symbol, and the amount string is
                // shown as stored. For example, an empty amount with transaction number 12 shows
                // the symbol and "0", while transaction number 0 leaves both fields blank.
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText(tokenInfo.getAmount());
            } else if (tokenInfo.getTransactionNumber() > 0) {
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText("0");
            } else {
                // Both fields are cleared because a recycled holder still shows the previous row's
                // text.
                holder.currencyText.setText("");
                holder.amountText.setText("");
            }

            //format date-time
            try {
                if (tokenInfo.getTokenIssueDate() != null) {
                    //get placed on as token receive date-time
                    CharSequence text = DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate());
                    // The label is restored to the layout's original text, captured in the holder,
                    // because the else branch replaces it and holders are reused.
                    holder.labelTimestamp.setText(holder.defaultTimestampLabel);
                    holder.timestampText.setText(text);
                } else {
                    // With no issue date, the label switches to "received on" and the stored
                    // receive string is parsed instead. A parse or format exception is logged
                    // and clears the date.
                    holder.labelTimestamp.setText(mContext.getString(R.string.label_received_on));
                    // The stored receive string is parsed into a Date before it is formatted.
                    Date receiveDate = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                    CharSequence receivedOn = DateUtil.getCustomDateWithSuperScriptString(receiveDate);
                    holder.timestampText.setText(receivedOn);
                }

            } catch (Exception e) {
                // If the failure comes from the else branch, the label still reads "received on"
                // while the date is blank.
                Timber.e(e);
                holder.timestampText.setText("");
            }


            //show transaction status
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                // Accepted rows never offer a resend.
                holder.sendLayout.setVisibility(View.GONE);
                holder.statusText.setText(mContext.getString(R.string.success));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                // The server status text is appended after the localized label, for example
                // "Partially accepted. <status>".
                holder.statusText.setText(String.format("%s. %s", mContext.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                // A partially accepted row shows the pending icon, and its send option follows
                // toggleSendButtonVisibility.
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                toggleSendButtonVisibility(holder, tokenInfo.getAllowSingleSend());
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || tokenInfo.getStatus() != null && tokenInfo.getStatus().contains("Rejected") || tokenInfo.getApiRejectCode() != 0) {
                // The display text comes from the reject code, with the server status string
                // passed along.
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));

                //display resend option with reject status for successful transactions
                if (!Shared.isNullOrEmpty(tokenInfo.getStatus()) && tokenInfo.getStatus().toLowerCase().contains("duplicate") || Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getApiRejectCode())) {
                    //hide resend button in case of duplicates
                    holder.sendLayout.setVisibility(View.GONE);
                } else {
                    // Non-duplicate rejections can be resent under the same rule as pending rows.
                    // Duplicates keep the rejection text and error icon but get no send option.
                    toggleSendButtonVisibility(holder, tokenInfo.getAllowSingleSend());
                }
                // Made visible explicitly because the same icon view is reused across rows.
                holder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() || !Shared.isNullOrEmpty(tokenInfo.getStatus()) && tokenInfo.getStatus().contains("Pending")) {
                // Pending is matched by status code or by status text containing "Pending", and it
                // is shown as unsent.
                holder.statusText.setText(mContext.getString(R.string.unsent));
                holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                toggleSendButtonVisibility(holder, tokenInfo.getAllowSingleSend());
            }

            // The button is disabled for 2000 ms, longer than the 1000 ms listener delay, to
            // absorb repeated taps. Every row can send here, because there is no position rule.
            holder.tokenSendButton.setOnClickListener((v) -> {
                //disable btn
                holder.tokenSendButton.setEnabled(false);
                // The no-argument Handler binds to the current thread's looper, which is the main
                // thread inside a click callback.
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
                // Called right after the button is disabled, so the 1000 ms listener delay falls
                // inside the 2000 ms disabled window.
                sendToken(tokenInfo);
            });

            // Both currencies go only to this details view.
            holder.historyDetailsLayout.setOnClickListener((v) -> {
                // The details view uses the token's stored supply type. valueOf throws on an
                // unknown name.
                Shared.displayTokenDetails(mContext, tokenInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()), defaultCurrency, meterCurrency);
            });

            //set visibility for auxiliary token
            if (tokenInfo.getTokenString().toLowerCase().startsWith("xx")) {
                // The token string is lowercased first, so "XX…" also matches. Only the button is
                // hidden; sendLayout keeps the visibility chosen above. getTokenString must not
                // return null here.
                holder.tokenSendButton.setVisibility(View.GONE);
            } else {
                holder.tokenSendButton.setVisibility(View.VISIBLE);
            }

            //set colors based on supply type
            switch (mSupplyType) {
                // Colours are set on every bind so that recycled rows take this adapter's supply
                // colours.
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
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reissue_vend, parent, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * Called by the partial, rejected non-duplicate and pending branches. Accepted and duplicate
     * rows set the layout to GONE directly.
     */
    private void toggleSendButtonVisibility(@NonNull VendHistoryViewHolder holder, boolean visible) {
        // Over Bluetooth the send option is always shown, whatever the token's allowSingleSend
        // flag says.
        if (communicationType == Enums.CommunicationType.Bluetooth || visible) {
            holder.sendLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The progress message appears at once, and the listener runs 1000 ms later on the main
     * looper. Nothing happens when no listener is set, and exceptions are printed and swallowed.
     */
    private void sendToken(TokenInfoTable data) {
        //-- send vend to channel handler
        try {
            //send tokens to consumer meter
            if (mListener != null) {
                // The handler is created on the calling thread, the main thread for taps, so the
                // delayed listener call runs there too.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives the same TokenInfoTable instance captured when the
                        // row was bound.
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
     * Implemented by the screen that performs the actual send. It receives the row's token after
     * the 1000 ms delay.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tokenInfoTable);
    }

    /**
     * Holds one row's views so that binding does not repeat the findViewById lookups.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final CharSequence defaultTimestampLabel;
        final TextView timestampText;
        final TextView transactionNoText;
        final TextView currencyText;
        final TextView amountText;
        final ImageView rechargeStatusIcon;
        final TextView statusText;
        final RelativeLayout historyDetailsLayout;
        final LinearLayout sendLayout;
        final Button tokenSendButton;

        /**
         * The list_item_reissue_vend layout must contain every id looked up here.
         */
        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            // Captured at inflation, before any bind changes the label, so the issue-date branch
            // can restore the layout's own text.
            defaultTimestampLabel = labelTimestamp.getText();
            timestampText = itemView.findViewById(R.id.text_timestamp);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            historyDetailsLayout = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            tokenSendButton = itemView.findViewById(R.id.btn_token_send);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
