/*
 * Binds a list of token-history rows to a RecyclerView, where each row is either a pending payment
 * transaction or an issued token. The constructor reads the logged-in consumer's supply type and
 * preloads button drawables. onBindViewHolder then chooses the status text, icon, colours and
 * visible buttons for each row from the record's status codes. Button and icon taps are forwarded
 * to the OnButtonClickListener given to setListener; before one is set, most taps do nothing. A
 * single adapter-wide flag lets sendToken schedule one send for the whole list until the caller
 * calls setFlag(true).
 */
package com.ixrinia.liberty.online.adapter.consumer;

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
import com.ixrinia.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerTokenHistoryAdapter extends RecyclerView.Adapter<ConsumerTokenHistoryAdapter.TokenHistoryViewHolder> {

    /**
     * Shared by every row. sendToken clears it after scheduling a send, and only setFlag turns it
     * back on, so later send taps on any row are ignored until then.
     */
    private boolean is_connect_button_enable = true;
    private final Context context;
    /**
     * Kept as the same list object the caller passed in, not a copy. A null list gives an empty
     * adapter.
     */
    private final List<ConsumerTokenHistoryDTO> mConsumerTokenHistoryDTOList;
    /**
     * Target pattern for every date shown on a row; the pending-payment path also parses its
     * converted string back with this pattern.
     */
    private final String mSupplierDateTimeFormat;

    private final ApiEnums.SupplyType supplyType;
    /**
     * vendCurrency labels pending-payment amounts. defaultCurrency and meterCurrency are only
     * forwarded to the token details dialog.
     */
    private final String vendCurrency;
    private final String defaultCurrency;
    private final String meterCurrency;

    /**
     * These drawables stay null if loading throws in the constructor. setBackground(null) then
     * just removes the button background.
     */
    private Drawable electricityButtonDrawable;
    private Drawable gasButtonDrawable;
    private OnButtonClickListener mListener;

    private Drawable eTransparent;
    private Drawable gTransparent;
    private Drawable delete;

    public ConsumerTokenHistoryAdapter(Context context, List<ConsumerTokenHistoryDTO> consumerTokenHistoryDTOList,
                                       String supplierDateTimeFormat, String vendCurrency,
                                       String defaultCurrency, String meterCurrency) {
        this.context = context;
        mConsumerTokenHistoryDTOList = consumerTokenHistoryDTOList;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.vendCurrency = vendCurrency;
        this.defaultCurrency = defaultCurrency;
        this.meterCurrency = meterCurrency;
        // An empty or null session supply type falls back to Electricity. Any other value goes
        // through Enum.valueOf, which throws if it matches no SupplyType constant, so supplyType
        // is never left null.
        if (Shared.isNullOrEmpty(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType)) {
            supplyType = ApiEnums.SupplyType.Electricity;
        } else {
            supplyType = ApiEnums.SupplyType.valueOf(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType);
        }
        // Drawable loading is guarded so a missing resource only logs and leaves the matching
        // field null, instead of failing adapter creation.
        try {
            electricityButtonDrawable = context.getDrawable(R.drawable.style_rounded_button_e);
            gasButtonDrawable = context.getDrawable(R.drawable.style_rounded_button_g);
            eTransparent = context.getDrawable(R.drawable.style_no_fill_button_e);
            gTransparent = context.getDrawable(R.drawable.style_no_fill_button_g);
            delete = context.getDrawable(R.drawable.rubbish_bin);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Asks for confirmation before deleting. Only the positive button's Runnable forwards the
     * merchant transaction id to onItemDelete, and the negative action is null.
     */
    private void deleteItem(String transactionId) {
        try {
            Shared.showAlertDialog(context,
                    context.getString(R.string.clearPaymentHistory),
                    context.getString(R.string.yes), context.getString(R.string.no),
                    true, false, new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onItemDelete(transactionId);
                            }
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cancel row and binds the flag captured at bind time. onCancelButtonClick receives
     * true for TXN_Vend_Request_Already_In_Process and false for
     * ERR_Another_Request_Already_In_Progress.
     */
    private void displayOptionForCancelTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable paymentTransaction, final boolean isRequestAlreadyInProcess) {
        holder.cancelLayout.setVisibility(View.VISIBLE);
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mListener != null) {
                        mListener.onCancelButtonClick(paymentTransaction, isRequestAlreadyInProcess);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the send button as a "check status" button, so a tap on it asks the listener to
     * refresh this payment instead of sending a token.
     */
    private void displayOptionForGetNewVend(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable paymentTransaction, String statusText) {
        holder.sendButton.setVisibility(View.VISIBLE);
        holder.textStatus.setText(statusText);
        holder.sendButton.setText(context.getString(R.string.btn_check_status));
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mListener != null) {
                        mListener.onRefreshButtonClick(paymentTransaction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Calls the check-status helper first, which also sets the status text, then adds the cancel
     * option, so both buttons appear together.
     */
    private void displayOptionForGetNewVendAndCancelTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable paymentTransaction, final boolean isRequestAlreadyInProcess, String statusText) {
        displayOptionForGetNewVend(holder, paymentTransaction, statusText);
        displayOptionForCancelTransaction(holder, paymentTransaction, isRequestAlreadyInProcess);
    }

    /**
     * Leaves the send button's visibility alone; the pending-payment caller has already hidden it
     * before reaching here.
     */
    private void displayOptionForLocallyDeleteTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable paymentTransaction, String statusText) {
        holder.textStatus.setText(statusText);
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageDrawable(delete);

        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(paymentTransaction.getMerchantTransId());
            }
        });
    }

    /**
     * Schedules onSendButtonClick 1000 ms later on a Handler bound to the calling thread's looper,
     * which is the UI thread for a click. The progress message is shown first, and the flag is
     * cleared at once. A second tap during or after the delay is therefore dropped until
     * setFlag(true).
     */
    private void sendToken(final TokenInfoTable tokenInfo) {
        try {
            if (mListener != null && is_connect_button_enable) {
                (new Handler())
                        .postDelayed(new Runnable() {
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

    @Override
    public int getItemCount() {
        // A null list reports zero rows, which matches the null guard in onBindViewHolder.
        return (mConsumerTokenHistoryDTOList == null) ? 0 : mConsumerTokenHistoryDTOList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position becomes its own view type, so RecyclerView only reuses a pooled holder for
        // the same position.
        return position;
    }

    /**
     * The only way to re-enable sendToken after a send has been scheduled.
     */
    public void  setFlag(boolean isTrue){
        is_connect_button_enable = isTrue;
    }

    public void setListener(OnButtonClickListener listener) {
        mListener = listener;
    }
    /**
     * The whole bind is wrapped in one try. An exception partway through leaves the row with
     * whatever had been set before it.
     */
    @Override
    public void onBindViewHolder(@NonNull final TokenHistoryViewHolder holder, int position) {
        try {
            if (mConsumerTokenHistoryDTOList != null) {
                ConsumerTokenHistoryDTO consumerTokenHistoryDTO = mConsumerTokenHistoryDTOList.get(position);
                // Pending-payment rows show the last-updated line and start with the status icon
                // hidden. Token rows hide the last-updated line instead.
                if (consumerTokenHistoryDTO.isPendingPaymentRecord) {
                    holder.lastUpdateLayout.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    final PaymentTransactionTable paymentTransaction = consumerTokenHistoryDTO.paymentTransactionTable;
                    if (paymentTransaction != null) {
                        // set transaction id and amount
                        holder.labelTransactionNo.setText(context.getString(R.string.label_transaction_id));
                        // String.format with %s prints the text "null" if the merchant id is null.
                        holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%s", paymentTransaction.getMerchantTransId()));
                        holder.textCurrency.setText(vendCurrency);
                        // toPlainString keeps the amount free of scientific notation, so large
                        // values show as full digits.
                        holder.textAmount.setText(BigDecimal.valueOf(paymentTransaction.getVendAmount()).toPlainString());

                        // Set Request date
                        try {
                            // The request date is stored in UTC as yyyyMMddHHmmssSSS. It is
                            // converted to a local-time string in the supplier pattern, then
                            // parsed back to a Date for the superscript formatter. Any failure in
                            // the chain shows "not available".
                            String convertedDatetime = DateUtil.utcStringToLocalTimezoneString(paymentTransaction.getRequestDate(), "yyyyMMddHHmmssSSS", mSupplierDateTimeFormat);
                            Date requestValue = DateUtil.stringToDate(convertedDatetime, mSupplierDateTimeFormat);
                            holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(requestValue));
                        } catch (Exception e) {
                            holder.textTimestamp.setText(context.getString(R.string.label_not_available));
                        }


                        //set last update date
                        if (!Shared.isNullOrEmpty(paymentTransaction.getLastUpdatedDate())) {
                            // Last-updated dates are read with the pattern "dd MMM yyyy hh:mm:ss
                            // a" and rewritten in the supplier pattern.
                            String convertedUpdatedTime = DateUtil.formatDateStringIntoSpecificFormat(paymentTransaction.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a", mSupplierDateTimeFormat);
                            holder.textLastUpdatedOn.setText(convertedUpdatedTime);
                        }

                        // The status is compared with four MobileAppVendJobState values first.
                        // Only if none of them match is it treated as a ReturnCodes value.
                        if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {
                            holder.textStatus.setText(context.getString(R.string.payment_request_initiated));
                            holder.sendButton.setText(context.getString(R.string.btn_check_status));
                            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (mListener != null) {
                                            mListener.onRefreshButtonClick(paymentTransaction);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.VendRequestInitiated.getValue()) {
                            holder.textStatus.setText(context.getString(R.string.vend_request_initiated));
                            holder.sendButton.setText(context.getString(R.string.btn_check_status));
                            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (mListener != null) {
                                            mListener.onRefreshButtonClick(paymentTransaction);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()) {
                            holder.textStatus.setText(context.getString(R.string.trans_cancelled_by_user));
                            // Cancelled and failed payments cannot be retried, so the send button
                            // is hidden and the bin icon offers deletion instead.
                            holder.sendButton.setVisibility(View.GONE);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.statusIcon.setImageDrawable(delete);
                            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItem(paymentTransaction.getMerchantTransId());
                                }
                            });
                        } else if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue()) {
                            holder.textStatus.setText(context.getString(R.string.vend_payment_failure));
                            holder.sendButton.setVisibility(View.GONE);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.statusIcon.setImageDrawable(delete);
                            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItem(paymentTransaction.getMerchantTransId());
                                }
                            });
                        } else {
                            // Hidden before the switch so that only the cases whose helper calls
                            // displayOptionForGetNewVend show the button again.
                            holder.sendButton.setVisibility(View.GONE);
                            try {
                                // Any exception from this lookup or the switch lands in the catch
                                // below, which falls back to a delete option with the raw status
                                // description.
                                ApiEnums.ReturnCodes returnCodes = ApiEnums.ReturnCodes.valueOf(paymentTransaction.getStatus());
                                String statusForDisplay = Shared.getDescriptionByXStatusCode(context, returnCodes.getValue());
                                // Success and the default case offer only deletion. The enquiry,
                                // refund and expired codes offer a status check. The two "already
                                // in process" codes also offer cancellation.
                                switch (returnCodes) {
                                    case Success:
                                        displayOptionForLocallyDeleteTransaction(holder, paymentTransaction, context.getString(R.string.vend_payment_success));
                                        break;
                                    case Payment_Enquiry_Required:
                                    case Payment_Enquiry_In_Progress:
                                    case Payment_Enquiry_Retry_In_Progress:
                                        // The three enquiry codes share one fixed message instead
                                        // of the per-code description.
                                        displayOptionForGetNewVend(holder, paymentTransaction, context.getString(R.string.payment_enquiry_process));
                                        break;
                                    case TXN_Vend_Request_Already_In_Process:
                                        displayOptionForGetNewVendAndCancelTransaction(holder, paymentTransaction, true, statusForDisplay);
                                        break;
                                    case Payment_Refund_In_Progress:
                                    case ERR_Operation_Not_Allowed:

                                    case TXN_Vend_Request_Expired:
                                    case TXN_Vend_Incomplete_Transaction_Found:
                                    case TXN_Vend_Incomplete_Request_In_Process:
                                    case TXN_Vend_No_Incomplete_Transaction_Found:
                                    case TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started:
                                        displayOptionForGetNewVend(holder, paymentTransaction, statusForDisplay);
                                        break;
                                    case ERR_Another_Request_Already_In_Progress:
                                        displayOptionForGetNewVendAndCancelTransaction(holder, paymentTransaction, false, statusForDisplay);
                                        break;
                                    // Unlisted codes append the settlement note to their
                                    // description. For example, a description "X" becomes "X "
                                    // plus the note text.
                                    default:
                                        String message = statusForDisplay + " " + context.getString(R.string.payment_settlement_note);
                                        displayOptionForLocallyDeleteTransaction(holder, paymentTransaction, message);
                                        break;
                                }
                            } catch (Exception e) {
                                String statusForDisplay = Shared.getDescriptionByXStatusCode(context, paymentTransaction.getStatus());
                                // If no description exists for the raw status, "not available" is
                                // shown, so the row never has an empty status.
                                displayOptionForLocallyDeleteTransaction(holder, paymentTransaction, Shared.isNullOrEmpty(statusForDisplay) ? context.getString(R.string.label_not_available) : statusForDisplay);
                            }
                        }
                        // Colours follow the supply type. The cancel button is styled even when
                        // its row is hidden, so it is ready if a helper shows it.
                        if (supplyType != null)
                            switch (supplyType) {
                                case Electricity:
                                    holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                                    holder.sendButton.setBackground(electricityButtonDrawable);
                                    holder.cancelButton.setTextColor(Color.parseColor("#4B8EAB"));
                                    holder.cancelButton.setBackground(eTransparent);
                                    break;
                                case Gas:
                                    holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                                    holder.sendButton.setBackground(gasButtonDrawable);
                                    holder.cancelButton.setTextColor(Color.parseColor("#DEAE2A"));
                                    holder.cancelButton.setBackground(gTransparent);
                                    break;
                            }
                    }
                } else {
                    holder.lastUpdateLayout.setVisibility(View.GONE);
                    // Token rows have no last-updated line and are driven entirely by
                    // TokenInfoTable fields.
                    final TokenInfoTable token = consumerTokenHistoryDTO.tokenInfoTable;
                    if (token != null) {
                        // Locale.ENGLISH keeps the transaction number in ASCII digits on every
                        // device locale.
                        holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", token.getTransactionNumber()));
                        // When the amount is empty, a positive transaction number still shows the
                        // currency with "0". For example, transaction 42 shows the currency and
                        // "0", while transaction 0 leaves both fields blank.
                        if (!Shared.isNullOrEmpty(token.getAmount())) {
                            holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                            holder.textAmount.setText(token.getAmount());
                        } else {
                            if (token.getTransactionNumber() > 0) {
                                holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                                holder.textAmount.setText("0");
                            } else {
                                holder.textCurrency.setText("");
                                holder.textAmount.setText("");
                            }
                        }
                        // The issue date is preferred. Without it, the label switches to "received
                        // on" and the stored receive-time string is parsed instead.
                        if (token.getTokenIssueDate() != null) {
                            holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(token.getTokenIssueDate()));
                        } else {
                            holder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                            Date tokenReceiveDate = Utils.getDBDateFromString(token.getTokenReceiveDateTime());
                            holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(tokenReceiveDate));
                        }
                        // Statuses are checked in order: Accepted, then Partially_Accepted, then
                        // any rejection signal, and everything else counts as unsent. An accepted
                        // token hides the send row.
                        if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                            holder.sendLayout.setVisibility(View.GONE);
                            holder.textStatus.setText(context.getString(R.string.success));
                            holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                            holder.sendLayout.setVisibility(View.GONE);
                        } else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                            // Partial acceptance appends the token's own status text after the
                            // localized label, separated by ". ".
                            holder.textStatus.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), token.getStatus()));
                            holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                            holder.sendLayout.setVisibility(View.VISIBLE);
                        } else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                                || (!Shared.isNullOrEmpty(token.getStatus()) && token.getStatus().contains("Rejected"))
                                || token.getApiRejectCode() != 0) {
                            // The displayed reason is built from both the reject code and the
                            // status text.
                            holder.textStatus.setText(Shared.getTokenRejectionReasonForDisplay(context, token.getApiRejectCode(), token.getStatus()));
                            // A rejection caused by a duplicate token is shown with the accepted
                            // icon and no resend option. The text check lower-cases first, so
                            // "Duplicate" also matches.
                            if ((!Shared.isNullOrEmpty(token.getStatus()) && token.getStatus().toLowerCase().contains("duplicate"))
                                    || Shared.isTokenRejectedDueToDuplicateToken(token.getApiRejectCode())) {
                                holder.sendLayout.setVisibility(View.GONE);
                                holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                            } else {
                                holder.sendLayout.setVisibility(View.VISIBLE);
                                holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
                            }
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.textStatus.setText(context.getString(R.string.unsent));
                            holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                            holder.sendLayout.setVisibility(View.VISIBLE);
                        }

                        // Each tap disables this row's button for 2000 ms as a local debounce.
                        // This is separate from the adapter-wide flag that sendToken checks.
                        holder.sendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.sendButton.setEnabled(false);
                                Timber.v("Consumer Token History Send click");
                                (new Handler()).postDelayed(new Runnable() {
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
                                // The tap reaches sendToken even while the flag is off. sendToken
                                // then does nothing, and the button still re-enables after 2000
                                // ms.
                                sendToken(token);
                            }
                        });
                        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the supply type and both currencies so the dialog can
                                // show the token in the consumer's context.
                                Shared.displayTokenDetails(context, token, mSupplierDateTimeFormat, supplyType, defaultCurrency, meterCurrency);
                            }
                        });

                        // Runs after the status branch, so a token string starting with "xx" in
                        // any letter case hides the send button whatever its status.
                        if (token.getTokenString().toLowerCase().startsWith("xx")) {
                            holder.sendButton.setVisibility(View.GONE);
                        }

                        // No null check is needed here because the constructor always assigns
                        // supplyType.
                        switch (supplyType) {
                            case Electricity:
                                holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                                holder.sendButton.setBackground(electricityButtonDrawable);
                                break;
                            case Gas:
                                holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                                holder.sendButton.setBackground(gasButtonDrawable);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TokenHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_token_history, parent, false);
        return new TokenHistoryViewHolder(view);
    }

    /**
     * Callbacks for every row action. The adapter checks for a null listener before each call, so
     * leaving it unset turns the actions into no-ops.
     */
    public interface OnButtonClickListener {
        void onSendButtonClick(TokenInfoTable token);

        void onRefreshButtonClick(PaymentTransactionTable paymentTransaction);

        /**
         * The boolean reports which return code offered the cancel: true for a vend already in
         * process, false for another request in progress.
         */
        void onCancelButtonClick(PaymentTransactionTable paymentTransaction, boolean isRequestAlreadyInProcess);

        /**
         * Receives the merchant transaction id, and only after the user confirms the dialog.
         */
        void onItemDelete(String paymentTransId);
    }

    /**
     * Holds the row's views so onBindViewHolder can reach them without repeated lookups. Every
     * field is final and set once.
     */
    static class TokenHistoryViewHolder extends RecyclerView.ViewHolder {

        final TextView labelTimestamp;
        final TextView textTimestamp;
        final TextView textTransactionNo;
        final TextView textCurrency;
        final TextView textAmount;
        final ImageView statusIcon;
        final LinearLayout sendLayout;
        final LinearLayout cancelLayout;
        final Button cancelButton;
        final Button sendButton;
        final RelativeLayout detailsLayout;
        final TextView textStatus;
        final TextView labelTransactionNo;
        final LinearLayout lastUpdateLayout;
        final TextView textLastUpdatedOn;

        /**
         * Every view id must exist in list_item_token_history. If one is missing, its field is
         * null and the later bind call on it is caught by onBindViewHolder's try.
         */
        TokenHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            textCurrency = itemView.findViewById(R.id.text_currency);
            textAmount = itemView.findViewById(R.id.text_amount);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            sendLayout = itemView.findViewById(R.id.ll_send);
            cancelLayout = itemView.findViewById(R.id.ll_cancel);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            detailsLayout = itemView.findViewById(R.id.rl_history_details);
            textStatus = itemView.findViewById(R.id.text_status);
            labelTransactionNo = itemView.findViewById(R.id.label_transaction_no);
            lastUpdateLayout = itemView.findViewById(R.id.ll_last_update);
            textLastUpdatedOn = itemView.findViewById(R.id.text_last_updated_on);
        }
    }
}
