/*
 * Binds a list of consumer connection entries to list rows. Each row shows the service point
 * description and number, and tapping it reports the entry's registration ID. Entries of type
 * RegisteredConsumer or SecondaryConsumer also get a connection name that can be tapped, a delete
 * action and an alternate background on even positions. A non-null supply type of Gas or
 * Electricity tints the name text and the details icon. Every callback goes through the single
 * ClickListener registered by setListener, which is read at click time. Any exception while
 * binding a row is logged through Timber instead of being passed on.
 */
package com.telrarex.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

public class ConsumerManageConnectionRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerManageConnectionRecyclerViewAdapter.ConnectionViewHolder> {

    /**
     * The header callback receives only the registration ID. The delete callback also receives the
     * user type, so the receiver can handle registered and secondary consumers differently.
     */
    public interface ClickListener {
        void onConnectionHeaderClick(long appRegistrationId);

        void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType appUserType);
    }

    private ClickListener mListener;

    private final List<ConsumerAppDTO> consumerAppDTOList;

    /**
     * A color integer, not a resource ID; it is passed straight to setBackgroundColor.
     */
    private final int mAlternateColor;
    private final Context mContext;
    /**
     * May be null, in which case neither the name color nor the details icon tint is changed.
     */
    private final ApiEnums.SupplyType mSupplyType;

    public ConsumerManageConnectionRecyclerViewAdapter(int alternateColor, List<ConsumerAppDTO> consumerAppDTOList,
                                                       Context mContext, ApiEnums.SupplyType supplyType) {
        this.consumerAppDTOList = consumerAppDTOList;
        this.mAlternateColor = alternateColor;
        this.mContext = mContext;
        this.mSupplyType = supplyType;
    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, final int position) {
        try {
            if (consumerAppDTOList != null) {
                final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);
                // The delete listener is cleared before the user type check. A recycled holder
                // that last showed a consumer row would otherwise keep a delete action on a row of
                // another user type.
                holder.ivDeleteConnection.setOnClickListener(null);
                /*set background color for Line Items */
                if ((consumerAppDTO).appUserType == Enums.AppUserType.RegisteredConsumer || (consumerAppDTO).appUserType == Enums.AppUserType.SecondaryConsumer) {
                    // Only even positions are painted. For example, positions 0 and 2 get
                    // mAlternateColor because 0 % 2 and 2 % 2 are both 0.
                    if (position % 2 == 0) {
                        holder.rlContainer.setBackgroundColor(mAlternateColor);
                    }

                    // The name text and its click are reset first, so a recycled row whose entry
                    // has a null or empty name shows nothing and does not respond to taps.
                    holder.tvConnectionName.setText(null);
                    holder.tvConnectionName.setOnClickListener(null);
                    if (consumerAppDTO.connectionName != null && !consumerAppDTO.connectionName.isEmpty()) {
                        holder.tvConnectionName.setText(consumerAppDTO.connectionName);

                        holder.tvConnectionName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                                }
                            }
                        });
                    }
                    holder.ivDeleteConnection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onDeleteConnectionClick(consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType);
                            }
                        }
                    });
                }

                // Both service point fields are cleared before they are filled, so empty values
                // leave blank text instead of values from a recycled row.
                holder.tvServicePointDescription.setText(null);
                holder.tvServicePointNo.setText(null);
                if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                    // The description is inserted as the single argument of the
                    // pl_service_point_desc string resource, not shown on its own.
                    holder.tvServicePointDescription.setText(mContext.getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                }

                if (consumerAppDTO.servicePointNumber != null && !consumerAppDTO.servicePointNumber.isEmpty()) {
                    holder.tvServicePointNo.setText(consumerAppDTO.servicePointNumber);
                }

                // Tapping anywhere in the row gives the same header callback as tapping the name,
                // for every user type.
                holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                        }
                    }
                });

                // Only Gas and Electricity are handled. Any other supply type falls through the
                // switch and leaves the current colors unchanged.
                if (mSupplyType != null) {
                    switch (mSupplyType) {
                        case Gas:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#DEAE2A"));
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                            break;
                        case Electricity:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#4B8EAB"));
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Catches anything thrown while binding, so the failure is logged and the row may be
            // left partly bound.
            Timber.e(e);
        }
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_manage_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlContainer;
        private final TextView tvConnectionName;
        private final TextView tvServicePointDescription;
        private final TextView tvServicePointNo;
        private final ImageView ivDeleteConnection;
        private final ImageView ivDetails;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            tvServicePointDescription = itemView.findViewById(R.id.label_service_point_no);
            tvServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            ivDeleteConnection = itemView.findViewById(R.id.iv_delete);
            ivDetails = itemView.findViewById(R.id.iv_details);
        }
    }

    /**
     * Replaces any previous listener; a null listener makes every click do nothing.
     */
    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }
}
