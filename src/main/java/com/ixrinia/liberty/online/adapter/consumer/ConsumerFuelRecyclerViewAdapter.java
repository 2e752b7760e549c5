/*
 * Shows each consumer account as a fuel card in a RecyclerView list, one ConsumerAppDTO per row,
 * and reports a tapped card to a listener. onCreateViewHolder inflates the row layout, and the
 * view holder looks up its views once. onBindViewHolder then fills those views from the DTO at the
 * bound position. The list is held by reference and may be null, in which case there are no rows.
 * The click listener given to setListener is read at tap time, so it may be set before or after
 * rows are bound.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;

public class ConsumerFuelRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerFuelRecyclerViewAdapter.ConsumerAppDTOViewHolder> {

    private final Context context;
    /**
     * May be null; getItemCount and onBindViewHolder both treat null as an empty list.
     */
    private final List<ConsumerAppDTO> consumerAppDTOList;

    public ConsumerFuelRecyclerViewAdapter(Context context,
                                           List<ConsumerAppDTO> consumerAppDTOList){
        this.context = context;
        this.consumerAppDTOList = consumerAppDTOList;


    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList == null ? 0 : consumerAppDTOList.size();
    }

    static class ConsumerAppDTOViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout cardViewFuel;
        final TextView labelServicePointNoDescription;
        /**
         * Read from the freshly inflated layout before any binding, so a reused row whose earlier
         * DTO had a custom description can be reset to the layout's own label.
         */
        final CharSequence defaultServicePointLabel;
        final TextView servicePointNo;
        final TextView meterNo;
        final TextView supplyType;
        final TextView supplierName;
        final TextView accountType;
        final ImageView defaultImage;

        ConsumerAppDTOViewHolder(@NonNull View itemView) {
            super(itemView);
            cardViewFuel = itemView.findViewById(R.id.card_view_fuel);
            labelServicePointNoDescription = itemView.findViewById(R.id.label_service_point_no_description);
            defaultServicePointLabel = labelServicePointNoDescription.getText();
            servicePointNo = itemView.findViewById(R.id.text_view_service_point_no);
            meterNo = itemView.findViewById(R.id.text_view_meter_no);
            supplyType = itemView.findViewById(R.id.text_view_supply_type);
            supplierName = itemView.findViewById(R.id.text_view_supplier_name);
            accountType = itemView.findViewById(R.id.text_account_type);
            defaultImage = itemView.findViewById(R.id.image_view_default);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ConsumerAppDTOViewHolder holder, final int position) {

        if (consumerAppDTOList != null) {

            final ConsumerAppDTO appDto = consumerAppDTOList.get(position);

            // A non-empty description replaces the label with that description plus a colon, e.g.
            // "Site" becomes "Site:". Otherwise the saved layout label is put back, because the
            // holder may still show text from an earlier row.
            if (Shared.isNullOrEmpty(appDto.servicePointDescription) == false)
                holder.labelServicePointNoDescription.setText(String.format("%s:", appDto.servicePointDescription));
            else
                holder.labelServicePointNoDescription.setText(holder.defaultServicePointLabel);

            holder.servicePointNo.setText(appDto.servicePointNumber);
            holder.meterNo.setText(appDto.meterNo);
            holder.supplyType.setText(appDto.supplyType);
            holder.supplierName.setText(appDto.supplierName);
            // Account type text is set only for registered and secondary consumers. Other user
            // types show no account type text.
            if (appDto.appUserType == Enums.AppUserType.RegisteredConsumer) {
                holder.accountType.setText(this.context.getString(R.string.label_primary_account));
            }else if (appDto.appUserType == Enums.AppUserType.SecondaryConsumer) {
                holder.accountType.setText(this.context.getString(R.string.label_secondary_account));
            } else {
                // Cleared explicitly because a reused holder keeps the text of whatever row it
                // showed before.
                holder.accountType.setText("");
            }
            // The anonymous listener captures this row's DTO, so a tap reports the registration id
            // of the account bound here; each rebind replaces the previous listener.
            holder.cardViewFuel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // mListener is read when the tap happens, not when the row is
                                // bound; with no listener the tap does nothing.
                                if (mListener != null) {
                                    mListener.onCardViewClick(appDto.appRegistrationId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // The default badge is shown for the default account and hidden for all others.
            if(consumerAppDTOList.get(position).isDefault) {
                holder.defaultImage.setVisibility(View.VISIBLE);
            } else {
                holder.defaultImage.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ConsumerAppDTOViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_consumer_fuel_layout, parent, false);
        return new ConsumerAppDTOViewHolder(view);
    }

    //region Item click
    /**
     * Interface used to communicate view click listener
     */
    public interface OnCardViewClickListener {

        /**
         * This method is called when Fuel card view is clicked
         */
        void onCardViewClick(long appRegId);
    }

    /**
     * Set through setListener and null until then.
     */
    private ConsumerFuelRecyclerViewAdapter.OnCardViewClickListener mListener;

    /*
     * set view click event listener on cardview of Fuel item of consumer
     * */
    public void setListener(OnCardViewClickListener listener) {
        mListener = listener;
    }
    //endregion
}
