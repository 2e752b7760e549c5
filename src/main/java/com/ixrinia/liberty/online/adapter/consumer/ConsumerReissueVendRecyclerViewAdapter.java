/*
 * Renders a list of stored token records as history rows with a send button that re-sends a token
 * to a listener. Each row shows the transaction number, currency, amount and a timestamp, which is
 * the issue date when there is one and otherwise the receive date under a different label. A
 * status text, an icon and the send area's visibility are picked from the record's transaction
 * status, status text and API reject code, with rejection checked first. A send tap disables the
 * button for two seconds, shows a progress message at once and calls the listener one second
 * later. The supply type read from the logged-in session at construction sets the timestamp colour
 * and button style.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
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

/**
 * {@link RecyclerView.Adapter} that can display a {@link TokenInfoTable}.
 */
public class ConsumerReissueVendRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerReissueVendRecyclerViewAdapter.VendHistoryViewHolder> {

    /**
     * The caller's list is kept by reference, so rows reflect its contents at the time the adapter
     * binds or counts them.
     */
    private final List<TokenInfoTable> tokenInfoTableList;
    private final Context context;
    private final ApiEnums.SupplyType supplyType;
    private final String mSupplierDateTimeFormat;
    private final String supplierDefaultCurrencyMode;
    private final String meterCurrency;
    private OnSendButtonClickListener mListener;

    public ConsumerReissueVendRecyclerViewAdapter(Context context, List<TokenInfoTable> tokenInfoTableList,
                                                  String mSupplierDateTimeFormat, String supplierDefaultCurrencyMode, String meterCurrency) {
        this.context = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = mSupplierDateTimeFormat;
        this.supplierDefaultCurrencyMode = supplierDefaultCurrencyMode;
        this.meterCurrency = meterCurrency;

        // Read once from the logged-in user's default consumer session: a null or empty value
        // gives Electricity, any other value must equal an enum constant name exactly for valueOf
        // to succeed. A later session change does not reach an adapter already built.
        supplyType = Shared.isNullOrEmpty(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (tokenInfoTableList == null)
            return 0;
        else
            return tokenInfoTableList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so one bad record cannot crash the
        // list. A null token string hides the send button, as the "xx" check further down does.
        try {
            if (tokenInfoTableList != null) {
                final TokenInfoTable tokenInfo = tokenInfoTableList.get(position);

                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));
                holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.textAmount.setText(tokenInfo.getAmount());

                if (tokenInfo.getTokenIssueDate() != null) {
                    // Holders are recycled, so the layout's original label is put back here,
                    // undoing a "received on" label left by an earlier row without an issue date.
                    holder.labelTimestamp.setText(holder.defaultTimestampLabel);
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate()));
                } else {
                    holder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                    // The receive time is stored as a string and parsed here before the same
                    // superscript date formatting is applied.
                    Date date = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(date));
                }

                // Check whether rejected
                if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() ||
                        (tokenInfo.getStatus() != null && tokenInfo.getStatus().contains("Rejected")) ||
                        tokenInfo.getApiRejectCode() != 0) {

                    // A record counts as rejected if any of three tests holds: the transaction
                    // status is Rejected, the status text contains "Rejected" (case-sensitive), or
                    // the API reject code is nonzero. This branch runs before Accepted, so a
                    // record that has both Accepted status and a reject code shows as rejected.
                    holder.textStatus.setText(Shared.getTokenRejectionReasonForDisplay(context, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));

                    // Do not display resend button for duplicate token
                    if ((!Shared.isNullOrEmpty(tokenInfo.getStatus()) && tokenInfo.getStatus().toLowerCase().contains("duplicate")) ||
                            Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getApiRejectCode())) {
                        // The "duplicate" test lower-cases the status first, so "Duplicate" and
                        // "DUPLICATE" also hide the send area.
                        holder.sendLayout.setVisibility(View.GONE);
                    } else {
                        holder.sendLayout.setVisibility(View.VISIBLE);
                    }

                    // Only this branch sets the icon visible; the other branches change only its
                    // image.
                    holder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
                } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                    // Hide Send button that is visible in case of recharge
                    holder.sendLayout.setVisibility(View.GONE);

                    holder.textStatus.setText(context.getString(R.string.success));
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    // Hide Send button that is visible in case of recharge
                    holder.sendLayout.setVisibility(View.GONE);
                } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                    // Display Send button
                    holder.textStatus.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                    // Shows the localized label followed by the record's own status text, e.g.
                    // "Partially accepted. <status>".
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                    holder.sendLayout.setVisibility(View.VISIBLE);
                } else {
                    // Any transaction status other than Rejected, Accepted or Partially_Accepted
                    // falls here and is shown as unsent.
                    holder.textStatus.setText(context.getString(R.string.unsent));

                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                    // Display send button for unsent tokens
                    holder.sendLayout.setVisibility(View.VISIBLE);
                }

                // Set again on every bind so that a recycled holder opens the details of the
                // record it shows now, not of an earlier one.
                holder.historyDetailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Shared.displayTokenDetails(context, tokenInfo, mSupplierDateTimeFormat, supplyType, supplierDefaultCurrencyMode, meterCurrency);
                    }
                });

                // Hide send button for old tokens received in hex code
                if (tokenInfo.getTokenString() == null || tokenInfo.getTokenString().toLowerCase().startsWith("xx"))
                    holder.sendButton.setVisibility(View.GONE);
                else
                    holder.sendButton.setVisibility(View.VISIBLE);

                // The send area and the button are hidden separately: a visible send area can
                // still hold a hidden button when the token string starts with "xx" in any letter
                // case.
                holder.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disable send button immediately after click
                        holder.sendButton.setEnabled(false);

                        // Re-enable send button after 2 seconds
                        Timber.v("Consumer Token History Send click");
                        // The Handler belongs to the thread running the click, the main thread
                        // here, so the button is re-enabled on the UI thread 2000 ms after the
                        // tap.
                        new Handler().postDelayed(new Runnable() {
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

                        // sendToken calls the listener only after 1000 ms, so the listener runs
                        // while the button is still disabled.
                        sendToken(tokenInfo);
                    }
                });

                // Only Electricity and Gas restyle the row; other supply types keep the colour and
                // background the layout gives them.
                switch (supplyType) {
                    case Electricity:
                        holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_e));
                        break;
                    case Gas:
                        holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_g));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_reissue_vend, parent, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * With no listener set the tap does nothing beyond the button delay: no progress message and
     * no callback. With one set, the progress message shows at once and the listener gets the same
     * record about one second later.
     */
    private void sendToken(final TokenInfoTable tokenInfoTable) {

        try {
            if (mListener != null) {
                // Notify the listener after a 1 second delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(tokenInfoTable);
                    }
                }, 1000);

                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Taps made before a listener is set reach no one.
     */
    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tokenInfoTable);
    }

    /**
     * Holds the row's views, looked up once at inflation so that binding does no findViewById
     * calls.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {

        final TextView labelTimestamp;
        final TextView textTimestamp;
        final TextView textTransactionNo;
        final TextView textCurrency;
        final TextView textAmount;
        final TextView textStatus;
        final ImageView rechargeStatusIcon;
        final LinearLayout sendLayout;
        final Button sendButton;
        final RelativeLayout historyDetailsLayout;
        final CharSequence defaultTimestampLabel;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            // Captured straight after inflation, before any bind changes the label, so it always
            // holds the layout's own text.
            defaultTimestampLabel = labelTimestamp.getText();
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            textCurrency = itemView.findViewById(R.id.text_currency);
            textAmount = itemView.findViewById(R.id.text_amount);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            historyDetailsLayout = itemView.findViewById(R.id.rl_history_details);
            textStatus = itemView.findViewById(R.id.text_status);
        }
    }
}
