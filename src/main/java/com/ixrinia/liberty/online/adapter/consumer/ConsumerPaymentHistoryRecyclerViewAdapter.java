/*
 * Shows payment transactions as RecyclerView rows, each with an id, a currency-prefixed amount,
 * request and last-updated dates, a token and a status. The integer status decides the status text
 * and which control the row shows. The refresh button passes the row's transaction to the
 * listener's onRefreshButtonClick. The delete icon opens a confirmation dialog whose action
 * deletes the record through AppController, removes the row from the shared list and reports the
 * remaining count through onItemDelete. The adapter-wide supply type sets the status colour, the
 * refresh button background and the delete icon tint, using backgrounds loaded once in the
 * constructor and copied for each row.
 */
package com.ixrinia.liberty.online.adapter.consumer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class ConsumerPaymentHistoryRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerPaymentHistoryRecyclerViewAdapter.PaymentHistoryItemViewHolder> {

    /**
     * The caller's list is used directly, so rows removed in deleteItem also disappear from the
     * caller's list.
     */
    private final List<PaymentTransactionTable> paymentTransactionTableList;
    private final Context mContext;
    private final String currency;
    private final ApiEnums.SupplyType mSupplyType;
    private final String mSupplierDateTimeFormat;
    /**
     * Optional. While it is null, refresh taps and delete notifications do nothing, because each
     * click checks it when it happens.
     */
    private OnRefreshButtonClickListener mListener;
    private Drawable electricityButtonBackground;
    private Drawable gasButtonBackground;

    public ConsumerPaymentHistoryRecyclerViewAdapter(Context mContext, List<PaymentTransactionTable> items,
                                                     String currency, String mSupplierDateTimeFormat,
                                                     ApiEnums.SupplyType mSupplyType) {

        paymentTransactionTableList = items;
        this.mContext = mContext;
        this.currency = currency;
        this.mSupplierDateTimeFormat = mSupplierDateTimeFormat;
        this.mSupplyType = mSupplyType;
        // The backgrounds are loaded once and each row gets its own copy. If loading fails, the
        // field stays null and setBackground later receives null.
        try {
            electricityButtonBackground =
                    mContext.getDrawable(R.drawable.style_rounded_button_e);

            gasButtonBackground =
                    mContext.getDrawable(R.drawable.style_rounded_button_g);
        } catch (Exception e) {
        }
    }

    /**
     * Passes a Runnable to Shared.showAlertDialog. The Runnable deletes the record by merchant
     * transaction id, and only if AppController reports success does it shrink the list and notify
     * the adapter. Any exception raised while building the dialog is printed, and no deletion is
     * attempted.
     */
    private void deleteItem(final int position, final String merchantTransId) {
        try {
            Shared.showAlertDialog(mContext, mContext.getString(R.string.clearPaymentHistory),
                    mContext.getString(R.string.yes), mContext.getString(R.string.no),
                    true, false, new Runnable() {
                        @Override
                        public void run() {
                            if (AppController.DeletePaymentHistoryByMerchantTransId(merchantTransId)) {
                                // The list must shrink before notifyItemRemoved, so the
                                // RecyclerView sees an item count that matches the removal it is
                                // told about.
                                paymentTransactionTableList.remove(position);
                                notifyItemRemoved(position);
                                Shared.showAlertDialog(mContext,
                                        mContext.getString(R.string.payment_history_item_delete_success));
                                if (mListener != null) {
                                    // Reports the count after removal; deleting one of three rows
                                    // reports 2.
                                    mListener.onItemDelete(paymentTransactionTableList.size());
                                }
                            } else {
                                Shared.showAlertDialog(mContext,
                                        mContext.getString(R.string.payment_history_item_delete_failure));
                            }
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each caller its own mutated copy built from the shared drawable's ConstantState, so
     * state changes on one row's button do not show on the others. A null drawable, or one without
     * a constant state, is returned as the shared instance itself.
     */
    private Drawable newButtonBackground(Drawable shared) {
        if (shared == null || shared.getConstantState() == null) {
            return shared;
        }
        return shared.getConstantState().newDrawable(mContext.getResources()).mutate();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == paymentTransactionTableList) ? 0 : paymentTransactionTableList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so after a removal every row below it takes a new id.
        // Positions outside the list return NO_ID.
        if (paymentTransactionTableList != null &&
                paymentTransactionTableList.size() > position) {
            return position;
        }
        return RecyclerView.NO_ID;
    }

    public void setListener(OnRefreshButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentHistoryItemViewHolder holder, final int position) {

        if (paymentTransactionTableList != null) {

            final PaymentTransactionTable paymentTransaction = paymentTransactionTableList.get(position);

            // Locale.ENGLISH with "%s" only turns the id into a string; a null id is shown as
            // "null".
            holder.transactionIdTextView.setText(String.format(Locale.ENGLISH, "%s", paymentTransaction.getMerchantTransId()));
            // Both arguments are strings, so MessageFormat joins them without number formatting.
            // For example, currency "R" and amount 25.5 give "R25.5". toPlainString keeps exponent
            // notation out of large values.
            holder.transactionAmountTextView.setText(MessageFormat.format("{0}{1}", currency,
                    BigDecimal.valueOf(paymentTransaction.getVendAmount()).toPlainString()));
            // The stored request date is parsed with the pattern yyyyMMddHHmmssSSS, and DateUtil
            // renders it in the supplier format.
            holder.requestDateTextView.setText(DateUtil.utcStringToLocalTimezoneString(paymentTransaction.getRequestDate(),
                    "yyyyMMddHHmmssSSS",
                    mSupplierDateTimeFormat));

            // The last-updated date uses a different input pattern from the request date. An empty
            // value sets blank text so that a recycled row does not show the previous item's date.
            if (!Shared.isNullOrEmpty(paymentTransaction.getLastUpdatedDate())) {
                holder.updatedDateTextView.setText(DateUtil.formatDateStringIntoSpecificFormat(paymentTransaction.getLastUpdatedDate(),
                        "dd MMM yyyy hh:mm:ss a",
                        mSupplierDateTimeFormat));
            } else {
                holder.updatedDateTextView.setText("");
            }

            // The position is read with getAdapterPosition at tap time rather than taken from the
            // bind argument, so it still points at this row after earlier rows have been removed.
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteItem(holder.getAdapterPosition(), paymentTransaction.getMerchantTransId());
                }
            });

            // Cleared first because only the final else-branch fills the token; otherwise a
            // recycled row would keep the old token.
            holder.tokenTextView.setText("");

            // Four job-state values are checked first. Only a status matching none of them is
            // treated as a ReturnCodes value further down.
            if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {

                holder.statusTextView.setText(mContext.getString(R.string.payment_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteImageView.setVisibility(View.GONE);
                // Each refresh listener captures this row's transaction, so the listener receives
                // the record that was bound here even after rows move.
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                holder.statusTextView.setText(mContext.getString(R.string.vend_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteImageView.setVisibility(View.GONE);
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                holder.statusTextView.setText(mContext.getString(R.string.trans_cancelled_by_user));
                holder.refreshButton.setVisibility(View.GONE);
                holder.deleteImageView.setVisibility(View.VISIBLE);
            } else if (paymentTransaction.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue()) {
                holder.statusTextView.setText(mContext.getString(R.string.vend_payment_failure));
                holder.deleteImageView.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
            } else {
                // The remaining status is mapped to a return code. The token is filled before the
                // switch, whichever case is chosen.
                ApiEnums.ReturnCodes returnCode = ApiEnums.ReturnCodes.valueOf(paymentTransaction.getStatus());
                if (!Shared.isNullOrEmpty(paymentTransaction.getToken())) {
                    // These two placeholder values are shown exactly as stored. Any other
                    // non-empty token is passed through Utils.getDisplayToken before display.
                    if (paymentTransaction.getToken().equalsIgnoreCase("--NA--") ||
                            paymentTransaction.getToken().equalsIgnoreCase("XXXXX XXXXX XXXXX XXXXX")) {
                        holder.tokenTextView.setText(paymentTransaction.getToken());
                    } else {
                        holder.tokenTextView.setText(Utils.getDisplayToken(paymentTransaction.getToken()));
                    }
                }
                // Each case keeps one rule: rows still in progress show the refresh button and
                // hide delete, and rows in a final state do the reverse. A row whose refresh is
                // hidden may keep a listener from an earlier bind, but that listener cannot be
                // reached while the button is hidden.
                switch (returnCode) {
                    case Success:
                        holder.statusTextView.setText(mContext.getString(R.string.vend_payment_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Failed:
                        holder.statusTextView.setText(mContext.getString(R.string.vend_payment_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_In_Progress:
                        holder.statusTextView.setText(mContext.getString(R.string.vend_refund_in_process));
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case Payment_Refund_Success:
                        holder.statusTextView.setText(mContext.getString(R.string.vend_refund_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_Failed:
                        holder.statusTextView.setText(mContext.getString(R.string.vend_refund_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Enquiry_Required:
                    // Both enquiry codes share the same text and refresh behaviour.
                    case Payment_Enquiry_In_Progress:
                        holder.statusTextView.setText(mContext.getString(R.string.payment_enquiry_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Request_Already_In_Process:
                        holder.statusTextView.setText(mContext.getString(R.string.vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Request_Expired:
                        holder.statusTextView.setText(mContext.getString(R.string.vending_request_expired));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        break;
                    case TXN_Vend_Incomplete_Request_In_Process:
                        holder.statusTextView.setText(mContext.getString(R.string.transaction_incomplete_vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Incomplete_Transaction_Found:
                        holder.statusTextView.setText(mContext.getString(R.string.incomplete_vend_transaction_found));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    default:
                        // Codes without their own case show the enum constant's name and can be
                        // refreshed.
                        holder.statusTextView.setText(returnCode.toString());
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mListener != null) {
                                        mListener.onRefreshButtonClick(paymentTransaction);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }

            // The supply type is fixed for the adapter, so every row gets the same styling. A null
            // type, or one other than Electricity or Gas, leaves the colours the layout or an
            // earlier bind set.
            if (mSupplyType != null) {
                switch (mSupplyType) {
                    case Electricity:
                        holder.statusTextView.setTextColor(Color.parseColor("#4B8EAB"));
                        // Uses a per-row copy of the background loaded in the constructor; if that
                        // load failed, null is passed and the button has no background.
                        holder.refreshButton.setBackground(newButtonBackground(electricityButtonBackground));
                        // SRC_IN replaces the icon's colours with the resource colour while
                        // keeping the icon's transparency.
                        holder.deleteImageView.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                        break;
                    case Gas:
                        holder.statusTextView.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.refreshButton.setBackground(newButtonBackground(gasButtonBackground));
                        holder.deleteImageView.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public PaymentHistoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_payment_history_layout, parent, false);
        return new PaymentHistoryItemViewHolder(view);
    }

    /**
     * Implemented by the screen that hosts the list: it receives the transaction whose refresh was
     * tapped and the row count left after a successful delete.
     */
    public interface OnRefreshButtonClickListener {

        void onRefreshButtonClick(PaymentTransactionTable paymentTransaction);

        void onItemDelete(long itemCount);
    }

    /**
     * Looks up the row's eight views once per inflation; onBindViewHolder then sets their text,
     * visibility, colours and listeners on each bind.
     */
    static class PaymentHistoryItemViewHolder extends RecyclerView.ViewHolder {
        final TextView transactionIdTextView;
        final TextView transactionAmountTextView;
        final TextView tokenTextView;
        final TextView statusTextView;
        final TextView requestDateTextView;
        final TextView updatedDateTextView;
        final Button refreshButton;
        final ImageView deleteImageView;

        PaymentHistoryItemViewHolder(@NonNull View view) {
            super(view);
            transactionIdTextView = view.findViewById(R.id.text_transaction_id);
            transactionAmountTextView = view.findViewById(R.id.text_transaction_amount);
            tokenTextView = view.findViewById(R.id.text_token);
            statusTextView = view.findViewById(R.id.text_status);
            requestDateTextView = view.findViewById(R.id.text_request_date);
            updatedDateTextView = view.findViewById(R.id.text_updated_date);
            refreshButton = view.findViewById(R.id.btn_refresh);
            deleteImageView = view.findViewById(R.id.iv_delete);
        }
    }
}
