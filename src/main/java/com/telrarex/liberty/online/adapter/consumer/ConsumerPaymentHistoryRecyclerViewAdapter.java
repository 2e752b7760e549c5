/*
 * Lists payment transactions in a RecyclerView and lets the user refresh pending ones or delete
 * finished ones. onBindViewHolder maps each record's numeric status, first against four job states
 * and then through ApiEnums.ReturnCodes, to a status text and to which of the refresh button or
 * delete icon is visible. Both controls are then tinted by the supply type given at construction.
 * Refresh clicks and completed deletions are reported through the listener set with setListener.
 * deleteItem asks for confirmation and deletes the record through AppController, and only then
 * removes it from the shared list and notifies the adapter.
 */
package com.telrarex.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class ConsumerPaymentHistoryRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerPaymentHistoryRecyclerViewAdapter.PaymentHistoryItemViewHolder> {
    /**
     * Kept by reference and changed in place by deleteItem, so the caller's list loses deleted
     * entries too.
     */
    private final List<PaymentTransactionTable> paymentTransactionTableList;

    private final Context mContext;
    /**
     * Loaded once in the constructor and shared by every row; if loading throws, these stay null.
     */
    private Drawable electricityBackground;
    private Drawable gasBackground;
    private final String currency;
    private final String mSupplierDateTimeFormat;
    /**
     * Chooses the row colors; a null value or a type other than Electricity and Gas keeps the
     * layout's own styling.
     */
    private final ApiEnums.SupplyType mSupplyType;

    /**
     * Null until setListener is called; while null, refresh clicks do nothing and deletions are
     * not reported.
     */
    private OnRefreshButtonClickListener mListener;

    /**
     * onRefreshButtonClick receives the tapped row's record; onItemDelete receives the number of
     * rows left after a successful delete.
     */
    public interface OnRefreshButtonClickListener {
        void onRefreshButtonClick(PaymentTransactionTable transactionItem);
        void onItemDelete(long totalRecords);
    }

    public ConsumerPaymentHistoryRecyclerViewAdapter(Context context, List<PaymentTransactionTable> paymentTransactionTableList, String currencySymbol, String supplierDateTimeFormat, ApiEnums.SupplyType supplyType) {
        this.paymentTransactionTableList = paymentTransactionTableList;
        this.mContext = context;
        this.currency = currencySymbol;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.mSupplyType = supplyType;

        try {
            electricityBackground = this.mContext.getDrawable(R.drawable.style_rounded_button_e);
            gasBackground = this.mContext.getDrawable(R.drawable.style_rounded_button_g);
        } catch (Exception exception) {

        }
    }

    /**
     * Uses the merchant transaction ID as the row ID, and RecyclerView.NO_ID when the list is null
     * or the position is past its end.
     */
    @Override
    public long getItemId(int position) {
        if (paymentTransactionTableList == null || paymentTransactionTableList.size() <= position) {
            return RecyclerView.NO_ID; //exceptional case
        }
        return paymentTransactionTableList.get(position).getMerchantTransId();
    }

    /**
     * The delete runs only after the user confirms in the dialog, and the entry leaves the list
     * only when the database delete returns true. On failure the list and screen stay unchanged
     * and a failure message is shown. For example, with 3 rows, confirming a delete at position 1
     * removes that entry, animates its removal and calls onItemDelete(2).
     */
    private void deleteItem(int position, long merchantTransId) {
        try {
            Shared.showAlertDialog(mContext, mContext.getString(R.string.clearPaymentHistory), mContext.getString(R.string.yes), mContext.getString(R.string.no),
                    true, false, new Runnable() {
                        @Override
                        public void run() {
                            //Do the operation to remove item from database
                            if (AppController.DeletePaymentHistoryByMerchantTransId(merchantTransId)) {
                                // Removing from the list before notifyItemRemoved keeps
                                // getItemCount in step with the change RecyclerView is told about.
                                paymentTransactionTableList.remove(position);
                                notifyItemRemoved(position);
                                Shared.showAlertDialog(mContext, mContext.getString(R.string.payment_history_item_delete_success));
                                if (mListener != null) {
                                    mListener.onItemDelete(paymentTransactionTableList.size());
                                }
                            }
                            else {
                                Shared.showAlertDialog(mContext, mContext.getString(R.string.payment_history_item_delete_failure));
                            }
                        }
                    }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, matching the null check in onBindViewHolder.
        return paymentTransactionTableList == null ? 0 : paymentTransactionTableList.size();
    }

    /**
     * Holds one row's views; the refresh button and delete icon have their visibility and click
     * behaviour reset on each bind according to status.
     */
    static class PaymentHistoryItemViewHolder extends RecyclerView.ViewHolder {
        final TextView transactionIdText;
        final TextView amountText;
        final TextView tokenText;
        final TextView statusText;
        final TextView requestDateText;
        final TextView updatedDateText;
        final Button refreshButton;
        final ImageView deleteIcon;

        PaymentHistoryItemViewHolder(@NonNull View itemView) {
            super(itemView);

            transactionIdText = itemView.findViewById(R.id.text_transaction_id);
            amountText = itemView.findViewById(R.id.text_transaction_amount);
            tokenText = itemView.findViewById(R.id.text_token);
            statusText = itemView.findViewById(R.id.text_status);
            requestDateText = itemView.findViewById(R.id.text_request_date);
            updatedDateText = itemView.findViewById(R.id.text_updated_date);

            refreshButton = itemView.findViewById(R.id.btn_refresh);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHistoryItemViewHolder holder, int position) {
        if(paymentTransactionTableList != null) {
            final PaymentTransactionTable transaction = paymentTransactionTableList.get(position);

            // Locale.ENGLISH keeps the transaction ID in Western digits whatever the device
            // locale.
            holder.transactionIdText.setText(String.format(Locale.ENGLISH, "%d", transaction.getMerchantTransId()));
            // The amount is passed to MessageFormat as a String, so MessageFormat adds no locale
            // number grouping. toPlainString keeps large values out of exponent form. The currency
            // symbol is simply prefixed, with no space.
            holder.amountText.setText(MessageFormat.format("{0}{1}", currency, BigDecimal.valueOf(transaction.getVendAmount()).toPlainString()));
            // The request date is stored as UTC text in "yyyyMMddHHmmssSSS" and shown in the
            // device time zone using the supplier format.
            holder.requestDateText.setText(DateUtil.utcStringToLocalTimezoneString(transaction.getRequestDate(), "yyyyMMddHHmmssSSS", mSupplierDateTimeFormat));

            // The last-updated date is stored in the 12-hour "dd MMM yyyy hh:mm:ss a" pattern and
            // reformatted to the supplier format; a null or empty value shows blank.
            if(!Shared.isNullOrEmpty(transaction.getLastUpdatedDate())) {
                holder.updatedDateText.setText(DateUtil.formatDateStringIntoSpecificFormat(transaction.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a", mSupplierDateTimeFormat));
            } else {
                holder.updatedDateText.setText("");
            }
            // Cleared on every bind so a recycled row does not keep an earlier token; only the
            // ReturnCodes path below sets it again.
            holder.tokenText.setText("");

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Reads the holder's adapter position at click time rather than the bound
                    // position, since earlier removals shift positions while this listener stays
                    // attached.
                    deleteItem(holder.getAdapterPosition(), transaction.getMerchantTransId());
                }
            });

            //set text and refresh button based on the status of transaction
            if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {
                // Pending states show refresh and hide delete, and settled states do the reverse.
                // These four job-state checks run before the status is looked up in ReturnCodes.
                holder.statusText.setText(mContext.getString(R.string.payment_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);

                holder.refreshButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(transaction);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                );
            } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.VendRequestInitiated.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.vend_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.refreshButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(transaction);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                );
            } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()) {
                // A cancelled payment offers only delete, with no refresh.
                holder.statusText.setText(mContext.getString(R.string.trans_cancelled_by_user));
                holder.refreshButton.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue()) {
                // Shows the same failure text as the Payment_Failed return code below.
                holder.statusText.setText(mContext.getString(R.string.vend_payment_failure));
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
            } else {
                // Any status that is none of the four job states above is looked up as a
                // ReturnCodes value.
                ApiEnums.ReturnCodes statusCode = ApiEnums.ReturnCodes.valueOf(transaction.getStatus());

                if(!Shared.isNullOrEmpty(transaction.getToken())) {
                    // A token equal to "--NA--" or "XXXXX XXXXX XXXXX XXXXX", ignoring case, is
                    // shown unchanged; any other non-empty token is passed through
                    // Utils.getDisplayToken.
                    holder.tokenText.setText(!transaction.getToken().equalsIgnoreCase("--NA--") && !transaction.getToken().equalsIgnoreCase("XXXXX XXXXX XXXXX XXXXX") ? Utils.getDisplayToken(transaction.getToken()) : transaction.getToken());
                }

                // Return codes still in progress attach a refresh handler that hands the record to
                // the listener. Settled codes show only the delete icon.
                switch (statusCode) {
                    case TXN_Vend_Incomplete_Transaction_Found:
                        holder.statusText.setText(mContext.getString(R.string.incomplete_vend_transaction_found));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);

                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );

                        break;
                    case TXN_Vend_Incomplete_Request_In_Process:
                        holder.statusText.setText(mContext.getString(R.string.transaction_incomplete_vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);

                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        break;
                    case Success:
                        holder.statusText.setText(mContext.getString(R.string.vend_payment_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Failed:
                        holder.statusText.setText(mContext.getString(R.string.vend_payment_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case TXN_Vend_Request_Already_In_Process:
                        holder.statusText.setText(mContext.getString(R.string.vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        break;
                    case TXN_Vend_Request_Expired:
                        holder.statusText.setText(mContext.getString(R.string.vending_request_expired));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_Success:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_Failed:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_In_Progress:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_in_process));
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        break;
                    // Both enquiry codes share one text and behave alike.
                    case Payment_Enquiry_Required:
                    case Payment_Enquiry_In_Progress:
                        holder.statusText.setText(mContext.getString(R.string.payment_enquiry_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        break;
                    default:
                        // Codes without a dedicated text show the enum constant's own string and
                        // still offer refresh.
                        holder.statusText.setText(statusCode.toString());
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (mListener != null) {
                                                mListener.onRefreshButtonClick(transaction);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                        break;
                }
            }

            //Styling based on electricity/Gas supply
            if(mSupplyType != null) {
                switch (mSupplyType) {
                    case Electricity:
                        // The status text gets a fixed hex color. SRC_IN tints only the opaque
                        // pixels of the delete icon, so its shape keeps its outline.
                        holder.statusText.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.refreshButton.setBackground(electricityBackground);
                        holder.deleteIcon.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                        break;
                    case Gas:
                        holder.statusText.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.refreshButton.setBackground(gasBackground);
                        holder.deleteIcon.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                        break;
                    // Other supply types leave the colors from the layout untouched.
                    default:
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public PaymentHistoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_payment_history_layout, parent, false);
        return new PaymentHistoryItemViewHolder(view);
    }

    /**
     * Click handlers read mListener when clicked, so rows bound before this call still report to
     * the new listener.
     */
    public void setListener(OnRefreshButtonClickListener listener) {
        mListener = listener;
    }
}
