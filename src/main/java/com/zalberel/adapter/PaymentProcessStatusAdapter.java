/*
 * Shows the steps of a payment as status messages, each with its time, its text and an icon or
 * spinner chosen from the message code. setDataList replaces the list, scans it for a vend
 * generation result to set the shared checkVendValue, and then refreshes every row; setIconStatus
 * reads that flag and also updates it while binding. Because of the scan, a GeneratingVend row
 * shows the vend outcome even when it binds before the row that carries it. The list starts null,
 * and no rows appear until setDataList gives a non-empty list.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.SignalRPaymentMessage;

import java.util.ArrayList;

public class PaymentProcessStatusAdapter extends RecyclerView.Adapter<PaymentProcessStatusAdapter.PaymentProcessStatusViewHolder> {

    private final Context context;
    /**
     * Null until setDataList is called; a null or empty list gives zero rows.
     */
    private ArrayList<SignalRPaymentMessage> rPaymentMessages;

    /**
     * Vend generation outcome seen so far: 0 none, 1 failed, 2 succeeded. It is shared by all rows
     * and set when setDataList receives, or a row is bound for, VendGenerationFailed or
     * VendGenerationSucessfully.
     */
    private int checkVendValue = 0;

    public PaymentProcessStatusAdapter(Context context) {
        this.context = context;
    }

    private void setIconStatus(ProgressBar progressBar, ImageView statusIcon, String code) {
        // Both views are hidden first because holders are recycled; a null code or a code matching
        // no branch leaves the row with neither an icon nor a spinner.
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        // Comparisons put the constant first, so a null code is simply unmatched and does not
        // throw.
        if (TelrarexEnums.PaymentProcessStatus.PaymentInitiated.getStringValue().equals(code) ||
                TelrarexEnums.PaymentProcessStatus.PaymentReceived.getStringValue().equals(code)) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1));
            statusIcon.setVisibility(View.VISIBLE);
        } else if (TelrarexEnums.PaymentProcessStatus.PaymentFailed.getStringValue().equals(code)) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_1));
            statusIcon.setVisibility(View.VISIBLE);
        } else if (TelrarexEnums.PaymentProcessStatus.GeneratingVend.getStringValue().equals(code)) {
            // A GeneratingVend row spins until a vend result has been seen. After that it
            // shows that result's icon.
            if (checkVendValue == 1) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_1));
                statusIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (checkVendValue == 2) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1));
                statusIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (TelrarexEnums.PaymentProcessStatus.VendGenerationFailed.getStringValue().equals(code)) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_1));
            statusIcon.setVisibility(View.VISIBLE);
            // Binding a vend result row also records the outcome, so GeneratingVend rows bound
            // later show it even without a new setDataList call.
            checkVendValue = 1;
        } else if (TelrarexEnums.PaymentProcessStatus.VendGenerationSucessfully.getStringValue().equals(code)) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1));
            statusIcon.setVisibility(View.VISIBLE);
            checkVendValue = 2;
        } else if (TelrarexEnums.PaymentProcessStatus.YourRefundRequestIsGenerated.getStringValue().equals(code) ||
                TelrarexEnums.PaymentProcessStatus.PaymentProcessCompleted.getStringValue().equals(code)) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1));
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (rPaymentMessages != null && rPaymentMessages.size() > 0) {
            return rPaymentMessages.size();
        }
        return 0;
    }

    public void setDataList(ArrayList<SignalRPaymentMessage> rPaymentMessages) {
        this.rPaymentMessages = rPaymentMessages;
        // checkVendValue is only raised here, never cleared, so a later list with no vend result
        // keeps the earlier outcome; when both results appear, the last one in list order wins.
        if (rPaymentMessages != null) {
            for (SignalRPaymentMessage message : rPaymentMessages) {
                if (message == null) {
                    continue;
                }
                if (TelrarexEnums.PaymentProcessStatus.VendGenerationFailed.getStringValue().equals(message.code)) {
                    checkVendValue = 1;
                } else if (TelrarexEnums.PaymentProcessStatus.VendGenerationSucessfully.getStringValue().equals(message.code)) {
                    checkVendValue = 2;
                }
            }
        }
        // Refreshes all rows, including GeneratingVend rows whose icon depends on the flag just
        // set.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentProcessStatusViewHolder holder, int position) {
        if (rPaymentMessages != null && rPaymentMessages.size() > 0) {
            SignalRPaymentMessage signalRPaymentMessage = rPaymentMessages.get(position);
            // A null entry is skipped without touching the holder's views.
            if (signalRPaymentMessage != null) {
                // convertDate takes the output pattern before the input pattern; msgDateTime is
                // parsed with the SignalR input pattern.
                holder.dateText.setText(TelrarexUtils.convertDate(signalRPaymentMessage.msgDateTime, context, AppConstants.outputDateFormat, AppConstants.SignalRInputDateFormat));
                holder.messageText.setText(signalRPaymentMessage.message);
                setIconStatus(holder.progressBar, holder.statusIcon, signalRPaymentMessage.code);
            }
        }
    }

    @NonNull
    @Override
    public PaymentProcessStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_process_status, parent, false);
        return new PaymentProcessStatusViewHolder(view);
    }

    public static class PaymentProcessStatusViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView messageText;
        final ImageView statusIcon;
        final ProgressBar progressBar;

        public PaymentProcessStatusViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.pp_date_text);
            messageText = itemView.findViewById(R.id.pp_message_text);
            statusIcon = itemView.findViewById(R.id.pp_status_icon);
            progressBar = itemView.findViewById(R.id.pp_progress_bar);
        }
    }
}
