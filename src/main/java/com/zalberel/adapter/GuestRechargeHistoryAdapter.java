/*
 * Shows guest recharge history as expandable cards, one per record in the list the caller passes
 * in. onBindViewHolder fills the header and detail fields, maps the numeric status to an icon and
 * a label through the two private helpers, and decides whether the recharge code row and its copy
 * button appear. Each bind resets the card to collapsed; tapping the title row or the arrow
 * toggles the detail group with a short animated transition. The list is held by reference, so the
 * adapter shows changes to it only after it is notified.
 */
package com.zalberel.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.zalberel.R;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.GuestRechargeHistoryResponseData;

import java.util.ArrayList;

public class GuestRechargeHistoryAdapter extends RecyclerView.Adapter<GuestRechargeHistoryAdapter.GuestRechargeHistoryAdapterViewHolder> {
    private final Context context;
    /**
     * Assigned by reference, not copied, so the caller's later edits to this list change what
     * getItemCount and onBindViewHolder read.
     */
    private final ArrayList<GuestRechargeHistoryResponseData> arrayList;

    /**
     * The context supplies the status drawables, date conversion, the clipboard service and the
     * copy toast.
     */
    public GuestRechargeHistoryAdapter(Context context, ArrayList<GuestRechargeHistoryResponseData> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Maps the recharge status to its icon; unknown statuses show as pending.
     */
    private Drawable getStatusImage(GuestRechargeHistoryResponseData responseData) {
        if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Successful.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_success);
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Failed.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_failed);
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Pending.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_payment_init);
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Refund_Initiated.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.refund_success);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_payment_init);
        }
    }

    /**
     * Maps the recharge status to its label; unknown statuses show as pending.
     */
    private String getStatusText(GuestRechargeHistoryResponseData responseData) {
        if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Successful.getValue()) {
            return "Payment successful";
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Failed.getValue()) {
            return "Failed";
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Pending.getValue()) {
            return "Pending";
        } else if (responseData.statusInApp == TelrarexEnums.RechargeStatus.Refund_Initiated.getValue()) {
            return "Refund initiated";
        } else {
            return "Pending";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GuestRechargeHistoryAdapterViewHolder holder, int position) {
        GuestRechargeHistoryResponseData data = arrayList.get(position);
        holder.meterNumber.setText(data.meterNo);
        // convertDate takes the output pattern before the input pattern; here mdmTransTime is
        // parsed with the guest history input pattern and shown in the app's output pattern.
        holder.dateTime.setText(TelrarexUtils.convertDate(data.mdmTransTime, context, AppConstants.outputDateFormat, AppConstants.GRHistoryInputDateFormat));
        // The amount is shown as its plain string form, with no currency symbol or grouping added.
        holder.paymentAmount.setText(String.valueOf(data.amount));
        holder.translationId.setText(data.mdmTransID);
        // The header shows the server's status string as it arrives, while iconStatusText below
        // shows the label derived from statusInApp, so the two texts can differ for one record.
        holder.statusText.setText(data.status);
        // getStatusImage is called twice rather than sharing one result, so each of the two
        // ImageViews gets its own Drawable instance from ContextCompat.
        holder.innerStatusImage.setImageDrawable(getStatusImage(data));
        holder.iconStatusText.setText(getStatusText(data));
        holder.statusImage.setImageDrawable(getStatusImage(data));

        // Codes shorter than 5 characters count as no code, so the code row and its copy button
        // are hidden. A null tokenDetails also counts as no code.
        // Both branches set visibility explicitly because holders are recycled.
        if (data.tokenDetails == null || data.tokenDetails.length() < 5) {
            holder.tokenDetailsText.setVisibility(View.GONE);
            holder.titleRechargeCode.setVisibility(View.GONE);
            holder.rechargeCodeCopy.setVisibility(View.GONE);
        } else {
            holder.tokenDetailsText.setVisibility(View.VISIBLE);
            holder.titleRechargeCode.setVisibility(View.VISIBLE);
            holder.rechargeCodeCopy.setVisibility(View.VISIBLE);
            // The shown code and the copied code both go through formatCode, so the clipboard
            // receives exactly the text the user sees.
            holder.tokenDetailsText.setText(TelrarexUtils.formatCode(data.tokenDetails));
            // The clipboard is looked up at bind time and captured by the listener; the listener
            // is replaced on every bind, so a recycled holder copies the code of the record it now
            // shows.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            holder.rechargeCodeCopy.setOnClickListener(v -> {
                ClipData clip = ClipData.newPlainText("Recharge code", TelrarexUtils.formatCode(data.tokenDetails));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Recharge code copied", Toast.LENGTH_SHORT).show();
            });
        }

        // Every bind starts the card collapsed with the down arrow and the header status icon
        // visible, so a recycled holder never carries another row's expanded state; expansion is
        // not kept when a row scrolls away and back.
        holder.cardGroup.setVisibility(View.GONE);
        holder.arrowImage.setImageResource(R.drawable.ic_arraw_down);
        holder.statusImage.setVisibility(View.VISIBLE);

        // One transition object per bind is shared by both toggle listeners below; its 50 ms
        // duration keeps expanding and collapsing almost instant.
        final AutoTransition transition = new AutoTransition();
        transition.setDuration(50);

        // The current visibility of cardGroup decides the direction of the toggle. While expanded,
        // the header status icon is made INVISIBLE rather than GONE, so it keeps its space and the
        // header layout does not shift.
        holder.topTitleLayout.setOnClickListener(v -> {
            if(holder.cardGroup.getVisibility() == View.VISIBLE){
                TransitionManager.beginDelayedTransition(holder.layoutView, transition);
                holder.cardGroup.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.ic_arraw_down);
                holder.statusImage.setVisibility(View.VISIBLE);
            } else{
                TransitionManager.beginDelayedTransition(holder.layoutView, transition);
                holder.cardGroup.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.ic_arraw_up);
                holder.statusImage.setVisibility(View.INVISIBLE);
            }
        });

        // Same toggle as the title row, so a change to one listener needs the same change in the
        // other.
        holder.arrowImage.setOnClickListener(v -> {
            if(holder.cardGroup.getVisibility() == View.VISIBLE){
                TransitionManager.beginDelayedTransition(holder.layoutView, transition);
                holder.cardGroup.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.ic_arraw_down);
                holder.statusImage.setVisibility(View.VISIBLE);
            } else{
                TransitionManager.beginDelayedTransition(holder.layoutView, transition);
                holder.cardGroup.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.ic_arraw_up);
                holder.statusImage.setVisibility(View.INVISIBLE);
            }
        });

        // Runs after the token branch and overrides it: Bill and Debt payments hide the recharge
        // code row and copy button even when tokenDetails has 5 or more characters.
        if (data.paymentType == TelrarexEnums.PaymentType.Bill.getValue() ||
                data.paymentType == TelrarexEnums.PaymentType.Debt.getValue()) {
            holder.rechargeCodeCopy.setVisibility(View.GONE);
            holder.titleRechargeCode.setVisibility(View.GONE);
            holder.tokenDetailsText.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public GuestRechargeHistoryAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guest_recharge_history, parent, false);
        return new GuestRechargeHistoryAdapterViewHolder(view);
    }

    /**
     * Looks up every row view once per holder, so binding makes no findViewById calls.
     */
    public static class GuestRechargeHistoryAdapterViewHolder extends RecyclerView.ViewHolder{

        final LinearLayout topTitleLayout;
        final ImageView arrowImage;
        final CardView layoutView;
        final LinearLayout balanceInfoView;
        final Group cardGroup;
        TextView meterNumber;
        TextView dateTime;
        TextView paymentAmount;
        final ImageView statusImage;
        TextView translationId;
        TextView statusText;
        TextView tokenDetailsText;
        TextView titleRechargeCode;
        final ImageView rechargeCodeCopy;
        final ImageView innerStatusImage;
        TextView iconStatusText;



        public GuestRechargeHistoryAdapterViewHolder(View view) {
            super(view);
            topTitleLayout  = itemView.findViewById(R.id.top_title_text);
            arrowImage      = itemView.findViewById(R.id.arrow);
            layoutView      = itemView.findViewById(R.id.layout_view);
            balanceInfoView = itemView.findViewById(R.id.balance_info_view);
            cardGroup       = itemView.findViewById(R.id.card_group);
            meterNumber = itemView.findViewById(R.id.meter_number);
            dateTime = itemView.findViewById(R.id.date_time);
            paymentAmount = itemView.findViewById(R.id.payment_amount);
            statusImage = itemView.findViewById(R.id.status_img);
            translationId = itemView.findViewById(R.id.translation_id);
            statusText = itemView.findViewById(R.id.status);
            tokenDetailsText = itemView.findViewById(R.id.token_details);
            titleRechargeCode = itemView.findViewById(R.id.title_recharge_code);
            rechargeCodeCopy = itemView.findViewById(R.id.recharge_code_copy);
            innerStatusImage = itemView.findViewById(R.id.inner_status_img);
            iconStatusText = itemView.findViewById(R.id.icon_status_txt);
        }
    }
}
