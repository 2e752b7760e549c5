/*
 * Renders a consumer's token history in a RecyclerView, where each row shows either a pending
 * payment transaction or a received token, chosen by the item's isPendingPaymentRecord flag.
 * onBindViewHolder fills a row's texts, status icon and buttons from that record and wires its
 * clicks to private helpers. Those helpers forward to an OnButtonClickListener given through
 * setListener; until one is set, the clicks do nothing. The supply type read from the logged-in
 * session at construction picks the timestamp colour and button backgrounds for every row. The
 * drawables are loaded once in the constructor and shared by all rows.
 */
package com.telrarex.liberty.online.adapter.consumer;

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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerTokenHistoryAdapter extends RecyclerView.Adapter<ConsumerTokenHistoryAdapter.TokenHistoryViewHolder>
{
    private final List<ConsumerTokenHistoryDTO> mConsumerTokenHistoryDTOList;
    private final String mSupplierDateTimeFormat;
    /**
     * Null until setListener is called; every click path checks it before calling out, so taps
     * before that are ignored.
     */
    private OnButtonClickListener mListener;
    /**
     * These backgrounds are picked per supply type at the end of binding, and setBackground with a
     * null drawable removes the button's background.
     */
    private Drawable electricityButtonBackground;
    private Drawable gasButtonBackground;
    private Drawable electricityNoFillBackground;
    /**
     * Shown on pending rows whose only remaining action is removing the record from the local
     * history.
     */
    private Drawable deleteIcon;
    private Drawable gasNoFillBackground;
    /**
     * vendCurrency labels pending payment amounts, while defaultCurrency and meterCurrency are
     * only passed on to the token details dialog.
     */
    private final String vendCurrency;
    private final String defaultCurrency;
    private final String meterCurrency;
    private final Context context;
    /**
     * Fixed when the adapter is built, so a later change to the session's supply type does not
     * restyle rows until a new adapter is created.
     */
    private final ApiEnums.SupplyType supplyType;
    
    public ConsumerTokenHistoryAdapter(Context context, List<ConsumerTokenHistoryDTO> consumerTokenHistoryDTOList, String supplierDateTimeFormat, String vendCurrency, String defaultCurrency, String meterCurrency)
    {
        this.context = context;
        mConsumerTokenHistoryDTOList = consumerTokenHistoryDTOList;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.vendCurrency = vendCurrency;
        this.defaultCurrency = defaultCurrency;
        this.meterCurrency = meterCurrency;
        // A null or empty session value falls back to Electricity; otherwise the string must match
        // a constant name exactly, because Enum.valueOf does no case folding and throws on
        // anything else.
        this.supplyType = Shared.isNullOrEmpty(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType);
        
        //In case of exception, drawables not yet loaded stay null
        try
        {
            electricityButtonBackground = context.getDrawable(R.drawable.style_rounded_button_e);
            gasButtonBackground = context.getDrawable(R.drawable.style_rounded_button_g);
            electricityNoFillBackground = context.getDrawable(R.drawable.style_no_fill_button_e);
            gasNoFillBackground = context.getDrawable(R.drawable.style_no_fill_button_g);
            deleteIcon = context.getDrawable(R.drawable.rubbish_bin);
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }
    
    /**
     * Asks the user to confirm clearing the entry and gives the dialog a runnable that passes the
     * merchant transaction id to onItemDelete, so nothing is removed here and the listener does
     * the deletion.
     */
    private void deleteItem(final long merchantTransId)
    {
        try
        {
            Shared.showAlertDialog(context, context.getString(R.string.clearPaymentHistory),
                    context.getString(R.string.yes), context.getString(R.string.no),
                    true, false, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked when the dialog action runs, not when the dialog opened,
                            // because the listener may be replaced in between.
                            if(mListener != null)
                                mListener.onItemDelete(merchantTransId);
                        }
                    }, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Makes the cancel row visible and routes its button to onCancelButtonClick. The row is shown
     * even when canCancel is false; the flag is only handed on so the listener can decide what to
     * do.
     */
    private void displayOptionForCancelTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable transaction, final boolean canCancel)
    {
        holder.llCancel.setVisibility(View.VISIBLE);
        holder.btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    if(mListener != null)
                    {
                        mListener.onCancelButtonClick(transaction, canCancel);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Turns the send button into a "check status" button that asks the listener to refresh this
     * transaction, and shows the given message as the row status.
     */
    private void displayOptionForGetNewVend(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable transaction, String message)
    {
        holder.btnTokenSend.setVisibility(View.VISIBLE);
        
        holder.textStatus.setText(message);
        holder.btnTokenSend.setText(context.getString(R.string.btn_check_status));
        holder.btnTokenSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    if(mListener != null)
                    {
                        mListener.onRefreshButtonClick(transaction);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Used for states where the user may either recheck the transaction or try to cancel it; the
     * status text comes from the first call.
     */
    private void displayOptionForGetNewVendAndCancelTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable transaction, final boolean canCancel, String message)
    {
        displayOptionForGetNewVend(holder, transaction, message);
        displayOptionForCancelTransaction(holder, transaction, canCancel);
    }
    
    /**
     * Shows the message together with the delete icon, whose tap goes through the confirmation
     * dialog in deleteItem.
     */
    private void displayOptionForLocallyDeleteTransaction(@NonNull TokenHistoryViewHolder holder, final PaymentTransactionTable transaction, String message)
    {
        holder.textStatus.setText(message);
        holder.ivRechargeStatus.setVisibility(View.VISIBLE);
        holder.ivRechargeStatus.setImageDrawable(deleteIcon);
        holder.ivRechargeStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteItem(transaction.getMerchantTransId());
            }
        });
    }
    
    /**
     * Shows the channel-setup progress message at once, then calls onSendButtonClick one second
     * later through a Handler. Nothing is shown or posted when no listener is set.
     */
    private void sendToken(final TokenInfoTable token)
    {
        try
        {
            if (mListener != null)
            {
                // The no-argument Handler uses the calling thread's Looper, so this must run on a
                // thread that has one, such as the UI thread that delivers the click.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mListener.onSendButtonClick(token);
                    }
                }, 1000);
                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public int getItemCount()
    {
        return (mConsumerTokenHistoryDTOList == null ? 0 : mConsumerTokenHistoryDTOList.size());
    }
    
    
    /**
     * Returning the position gives every row its own view type, and RecyclerView only reuses a
     * holder for the same type, so visibility changes made for one row are not carried into a
     * holder shown at another position.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    
    @Override
    public void onBindViewHolder(@NonNull TokenHistoryViewHolder holder, int position)
    {
        try
        {
            if (mConsumerTokenHistoryDTOList == null)
                return;
            ConsumerTokenHistoryDTO consumerTokenHistoryDTO = mConsumerTokenHistoryDTOList.get(position);
            // Pending payment rows show the last-update line and hide the status icon; token rows
            // hide the last-update line instead.
            if (consumerTokenHistoryDTO.isPendingPaymentRecord)
            {
                holder.llLastUpdate.setVisibility(View.VISIBLE);
                holder.ivRechargeStatus.setVisibility(View.GONE);
                // A pending record without its transaction keeps the rest of the row as inflated,
                // apart from the two visibility changes above.
                if(consumerTokenHistoryDTO.paymentTransactionTable == null)
                    return;
                final PaymentTransactionTable transaction = consumerTokenHistoryDTO.paymentTransactionTable;
                holder.labelTransactionNo.setText(context.getString(R.string.label_transaction_id));
                // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale is.
                holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", transaction.getMerchantTransId()));
                holder.textCurrency.setText(vendCurrency);
                holder.textAmount.setText(BigDecimal.valueOf(transaction.getVendAmount()).toPlainString());
                Date receiptDate;
                try
                {
                    // The stored request date is a UTC string in yyyyMMddHHmmssSSS form. It is
                    // shifted to the local time zone in the supplier's format and parsed back into
                    // a Date, which is then rendered with a superscript day suffix.
                    receiptDate = DateUtil.stringToDate(DateUtil.utcStringToLocalTimezoneString(transaction.getRequestDate(), "yyyyMMddHHmmssSSS", mSupplierDateTimeFormat), mSupplierDateTimeFormat);
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(receiptDate));
                }
                catch (Exception e)
                {
                    // Any failure along that conversion chain shows "not available" instead of
                    // leaving the timestamp blank.
                    holder.textTimestamp.setText(context.getString(R.string.label_not_available));
                }
                
                // The last-updated text is only set when the transaction has one; otherwise the
                // view keeps its layout default.
                if(!Shared.isNullOrEmpty(transaction.getLastUpdatedDate()))
                {
                    holder.textLastUpdatedOn.setText(DateUtil.formatDateStringIntoSpecificFormat(transaction.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a", mSupplierDateTimeFormat));
                }
                
                // The first four checks compare the status with app-side vend job states; any
                // other value is treated as a server return code below.
                if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue())
                {
                    holder.textStatus.setText(context.getString(R.string.payment_request_initiated));
                    holder.btnTokenSend.setText(context.getString(R.string.btn_check_status));
                    holder.btnTokenSend.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                if (mListener != null)
                                {
                                    mListener.onRefreshButtonClick(transaction);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.VendRequestInitiated.getValue())
                {
                    holder.textStatus.setText(context.getString(R.string.vend_request_initiated));
                    holder.btnTokenSend.setText(context.getString(R.string.btn_check_status));
                    holder.btnTokenSend.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                if (mListener != null)
                                {
                                    mListener.onRefreshButtonClick(transaction);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue())
                {
                    // A transaction cancelled by the user can no longer be checked or cancelled,
                    // so only local deletion is offered.
                    holder.textStatus.setText(context.getString(R.string.trans_cancelled_by_user));
                    holder.btnTokenSend.setVisibility(View.GONE);
                    holder.ivRechargeStatus.setVisibility(View.VISIBLE);
                    holder.ivRechargeStatus.setImageDrawable(deleteIcon);
                    holder.ivRechargeStatus.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            deleteItem(transaction.getMerchantTransId());
                        }
                    });
                }
                else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue())
                {
                    // A failed payment is handled like a user cancellation: the send button is
                    // hidden and only deletion is offered.
                    holder.textStatus.setText(context.getString(R.string.vend_payment_failure));
                    holder.btnTokenSend.setVisibility(View.GONE);
                    holder.ivRechargeStatus.setVisibility(View.VISIBLE);
                    holder.ivRechargeStatus.setImageDrawable(deleteIcon);
                    holder.ivRechargeStatus.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            deleteItem(transaction.getMerchantTransId());
                        }
                    });
                }
                else
                {
                    // The send button is hidden first; the helpers called from the switch make it
                    // visible again for states that allow a status check.
                    holder.btnTokenSend.setVisibility(View.GONE);
                    try
                    {
                        String message;
                        // ReturnCodes.valueOf with an int maps the raw status to a return code; if
                        // that throws, the catch below still shows a description and a delete
                        // option.
                        ApiEnums.ReturnCodes returnCode = ApiEnums.ReturnCodes.valueOf(transaction.getStatus());
                        String defaultMessageForTransaction = Shared.getDescriptionByXStatusCode(context, returnCode.getValue());
                        
                        // Codes meaning the server may still act on the request only offer a
                        // status check. Codes meaning a request is already running also offer
                        // cancel, and finished or unknown codes offer local deletion.
                        switch (returnCode)
                        {
                            case TXN_Vend_No_Incomplete_Transaction_Found:
                            case TXN_Vend_Incomplete_Transaction_Found:
                            case TXN_Vend_Incomplete_Request_In_Process:
                            case TXN_Vend_Request_Expired:
                            case TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started:
                            case Payment_Refund_In_Progress:
                            case ERR_Operation_Not_Allowed:
                            {
                                displayOptionForGetNewVend(holder, transaction, defaultMessageForTransaction);
                            }
                            break;
    
                            // The server reports this request as already in process, so cancel is
                            // offered with canCancel true.
                            case TXN_Vend_Request_Already_In_Process:
                            {
                                displayOptionForGetNewVendAndCancelTransaction(holder, transaction, true, defaultMessageForTransaction);
                            }
                            break;
    
                            // The enquiry states share one fixed message instead of the per-code
                            // description.
                            case Payment_Enquiry_Required:
                            case Payment_Enquiry_In_Progress:
                            case Payment_Enquiry_Retry_In_Progress:
                            {
                                displayOptionForGetNewVend(holder, transaction, context.getString(R.string.payment_enquiry_process));
                            }
                            break;
                            
                            // Another request is in progress: the cancel row is still shown, but
                            // the listener is told with canCancel false that this transaction
                            // cannot be cancelled.
                            case ERR_Another_Request_Already_In_Progress:
                            {
                                displayOptionForGetNewVendAndCancelTransaction(holder, transaction, false, defaultMessageForTransaction);
                            }
                            break;
    
                            case Success:
                            {
                                message = context.getString(R.string.vend_payment_success);
                                displayOptionForLocallyDeleteTransaction(holder, transaction, message);
                            }
                            break;

                            // Unlisted codes show their description followed by the settlement
                            // note, with only local deletion offered.
                            default:
                            {
                                message = defaultMessageForTransaction + " " + context.getString(R.string.payment_settlement_note);
                                displayOptionForLocallyDeleteTransaction(holder, transaction, message);
                            }
                            break;
                        }
                    }
                    catch(Exception e)
                    {
                        // Looks up a description by the raw status; when none exists, "not
                        // available" is shown so the status line is never blank.
                        String message = Shared.getDescriptionByXStatusCode(context, transaction.getStatus());
                        message = Shared.isNullOrEmpty(message) ? context.getString(R.string.label_not_available) : message;
                        displayOptionForLocallyDeleteTransaction(holder, transaction, message);
                    }
                }
    
                if(supplyType == null)
                    return;
    
                // Pending rows style the timestamp, the send button and the outlined cancel button
                // to match the supply type.
                switch (supplyType)
                {
                    case Electricity:
                        holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.btnTokenSend.setBackground(electricityButtonBackground);
                        holder.btnCancel.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.btnCancel.setBackground(electricityNoFillBackground);
                        return;
    
                    case Gas:
                        holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.btnTokenSend.setBackground(gasButtonBackground);
                        holder.btnCancel.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.btnCancel.setBackground(gasNoFillBackground);
                        return;
                    
                    // Supply types other than Electricity and Gas keep the layout's default
                    // colours and backgrounds.
                    default:
                        return;
                }
            }
            else
            {
                holder.llLastUpdate.setVisibility(View.GONE);
                if(consumerTokenHistoryDTO.tokenInfoTable == null)
                    return;
                final TokenInfoTable token = consumerTokenHistoryDTO.tokenInfoTable;
                
                
                holder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", token.getTransactionNumber()));
                // A non-empty amount is shown as stored. An empty amount shows "0" only for a real
                // transaction number; for example, number 5 gives currency plus "0", while number
                // 0 leaves both fields blank.
                if (!Shared.isNullOrEmpty(token.getAmount()))
                {
                    // The stored currency description goes through a helper that swaps the symbol
                    // for another representation before display.
                    holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                    holder.textAmount.setText(token.getAmount());
                }
                else
                {
                    if (token.getTransactionNumber() > 0)
                    {
                        holder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                        holder.textAmount.setText("0");
                    }
                    else
                    {
                        holder.textCurrency.setText("");
                        holder.textAmount.setText("");
                    }
                }
                
                // The issue date is preferred. Without it the label switches to "received on" and
                // the receive date string is parsed from its database form.
                if (token.getTokenIssueDate() != null)
                {
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(token.getTokenIssueDate()));
                }
                else
                {
                    holder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                    Date receiptDate = Utils.getDBDateFromString(token.getTokenReceiveDateTime());
                    holder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(receiptDate));
                }
                
                // Order matters: Accepted and Partially_Accepted are checked before the rejection
                // tests, so a token in one of those states shows it even if it also carries a
                // reject code.
                if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue())
                {
                    holder.llSend.setVisibility(View.GONE);
                    holder.textStatus.setText(context.getString(R.string.success));
                    holder.ivRechargeStatus.setImageResource(R.drawable.ic_ux_accepted);
                    holder.llSend.setVisibility(View.GONE);
                }
                else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                {
                    // The token's own status text is appended after the partially-accepted
                    // message.
                    holder.textStatus.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), token.getStatus()));
                    holder.ivRechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                    holder.llSend.setVisibility(View.VISIBLE);
                }
                else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || (token.getStatus() != null && token.getStatus().contains("Rejected")) || token.getApiRejectCode() != 0)
                {
                    // A token counts as rejected by its transaction status, by a status text
                    // containing "Rejected" (case-sensitive), or by any non-zero API reject code.
                    // The text shown is built from the reject code and status.
                    holder.textStatus.setText(Shared.getTokenRejectionReasonForDisplay(context, token.getApiRejectCode(), token.getStatus()));
                    
                    //Do not show send button if duplicate error
                    if ((!Shared.isNullOrEmpty(token.getStatus()) && token.getStatus().toLowerCase().contains("duplicate")) || Shared.isTokenRejectedDueToDuplicateToken(token.getApiRejectCode()))
                    {
                        // Resending a token rejected as a duplicate cannot succeed, so its send
                        // row is hidden; the text match here ignores case.
                        holder.llSend.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.llSend.setVisibility(View.VISIBLE);
                    }
                    
                    holder.ivRechargeStatus.setVisibility(View.VISIBLE);
                    holder.ivRechargeStatus.setImageResource(R.drawable.ic_ux_error);
                }
                else
                {
                    // Any other state is treated as not yet sent and offers the send action.
                    holder.textStatus.setText(context.getString(R.string.unsent));
                    holder.ivRechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                    holder.llSend.setVisibility(View.VISIBLE);
                }
    
                // The button is disabled for two seconds, while sendToken waits one second before
                // calling the listener. A tap therefore reaches the listener about one second
                // later, with the button still disabled for one more second, which blocks repeated
                // taps.
                holder.btnTokenSend.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        holder.btnTokenSend.setEnabled(false);
                        Timber.v("Consumer Token History Send click");
    
    
                        Handler handler = new Handler();
                        // Re-enabling is guarded because the holder may have been rebound or
                        // detached by the time the delay ends.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Timber.v("Re-enabling send button");
                                    holder.btnTokenSend.setEnabled(true);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                
                        sendToken(token);
                    }
                });
    
                // Tapping the row body opens the token details dialog with the adapter's date
                // format, supply type and currencies.
                holder.rlHistoryDetails.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Shared.displayTokenDetails(context, token, mSupplierDateTimeFormat, supplyType, defaultCurrency, meterCurrency);
                    }
                });
    
                //Hide the send button for tokens starting with "xx"
                if (token.getTokenString().toLowerCase().startsWith("xx"))
                {
                    // Only the button is hidden, not llSend, and this runs after the status checks
                    // so it overrides any VISIBLE set above; the lowercase check also matches
                    // "XX".
                    holder.btnTokenSend.setVisibility(View.GONE);
                }
                
                // Token rows style only the timestamp and send button, since the cancel row is
                // used only by pending payment rows.
                switch (supplyType)
                {
                    case Electricity:
                        holder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.btnTokenSend.setBackground(electricityButtonBackground);
                        return;
        
                    case Gas:
                        holder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.btnTokenSend.setBackground(gasButtonBackground);
    
                        return;
    
                    default:
                        return;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while binding is printed and leaves the row as far as it got.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TokenHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every view type inflates the same layout; the per-position types only keep holders from
        // being shared between rows.
        @LayoutRes int layoutId = R.layout.list_item_token_history;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        TokenHistoryViewHolder viewHolder = new TokenHistoryViewHolder(view);
        
        return viewHolder;
    }
    
    /**
     * Call this before the rows are shown, or their taps are dropped by the null checks.
     */
    public void setListener(OnButtonClickListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Implemented by the host screen to carry out the actions a row offers; the adapter itself
     * only changes views and never modifies the list.
     */
    public interface OnButtonClickListener
    {
        /**
         * Called one second after a send tap, after the progress message is already showing.
         */
        void onSendButtonClick(TokenInfoTable token);
        /**
         * Called from every "check status" button on pending payment rows.
         */
        void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable);
        /**
         * canCancel is true for a request already in process and false when another request blocks
         * it.
         */
        void onCancelButtonClick(PaymentTransactionTable paymentTransactionTable, boolean canCancel);
        /**
         * Called only after the user confirms the delete dialog.
         */
        void onItemDelete(long merchantTransId);
    }
    
    static class TokenHistoryViewHolder extends RecyclerView.ViewHolder
    {
        final TextView textTransactionNo;
        final TextView textCurrency;
        final TextView textAmount;
        final TextView textStatus;
        final TextView textTimestamp;
        final ImageView ivRechargeStatus;
        final RelativeLayout rlHistoryDetails;
        final LinearLayout llSend;
        final TextView labelTimestamp;
        final TextView labelTransactionNo;
        final Button btnTokenSend;
        final LinearLayout llCancel;
        final Button btnCancel;
        final LinearLayout llLastUpdate;
        final TextView textLastUpdatedOn;
        /**
         * All views are looked up once here, so onBindViewHolder only updates values and
         * visibility.
         */
        TokenHistoryViewHolder(@NonNull View itemView)
        {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            textCurrency = itemView.findViewById(R.id.text_currency);
            textAmount = itemView.findViewById(R.id.text_amount);
            ivRechargeStatus = itemView.findViewById(R.id.iv_recharge_status);
            llSend = itemView.findViewById(R.id.ll_send);
            llCancel = itemView.findViewById(R.id.ll_cancel);
            btnCancel = itemView.findViewById(R.id.btn_cancel);
            btnTokenSend = itemView.findViewById(R.id.btn_token_send);
            rlHistoryDetails = itemView.findViewById(R.id.rl_history_details);
            textStatus = itemView.findViewById(R.id.text_status);
            labelTransactionNo = itemView.findViewById(R.id.label_transaction_no);
            llLastUpdate = itemView.findViewById(R.id.ll_last_update);
            textLastUpdatedOn = itemView.findViewById(R.id.text_last_updated_on);
        }
    }
}
