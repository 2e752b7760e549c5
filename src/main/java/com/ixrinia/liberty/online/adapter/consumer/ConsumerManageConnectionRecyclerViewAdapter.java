/*
 * Lists the user's consumer connections, one row per ConsumerAppDTO, with service point details
 * and click handlers that report the connection's registration id to a ClickListener set by the
 * owner. Rows for registered or secondary consumers get alternating backgrounds, a clickable name
 * and a delete action. For other user types only the delete handler is cleared. The supply type
 * passed to the constructor sets the accent colours for every row.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

public class ConsumerManageConnectionRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerManageConnectionRecyclerViewAdapter.ConnectionViewHolder> {

    private final List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * Background colour for even-position rows of registered or secondary consumers.
     */
    private final int mAlternateColor;
    private final Context mContext;
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * May be null, and every click handler checks for that, so taps before setListener do nothing.
     */
    private ClickListener mListener;

    public ConsumerManageConnectionRecyclerViewAdapter(int alternateColor, List<ConsumerAppDTO> consumerAppDTOS, Context context, ApiEnums.SupplyType supplyType) {
        this.consumerAppDTOList = consumerAppDTOS;
        this.mAlternateColor = alternateColor;
        this.mContext = context;
        mSupplyType = supplyType;
    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_manage_connection, parent, false);
        return new ConnectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        try {
            if (consumerAppDTOList != null) {
                final ConsumerAppDTO consumerAppDto = consumerAppDTOList.get(position);
                // Only registered and secondary consumers get striping, the name handler and a
                // delete action. For other types the delete handler is removed so a recycled row
                // keeps no handler from a previous binding.
                if (consumerAppDto.appUserType == Enums.AppUserType.RegisteredConsumer || consumerAppDto.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    // Even positions get the alternate colour and odd positions are transparent,
                    // so rows 0 and 2 are shaded and row 1 is not.
                    if (position % 2 == 0) {
                        holder.rlContainer.setBackgroundColor(mAlternateColor);
                    } else {
                        holder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // The name is set only when non-empty; otherwise the view is cleared and its
                    // click handler removed.
                    if (consumerAppDto.connectionName != null && !consumerAppDto.connectionName.isEmpty()) {
                        holder.tvConnectionName.setText(consumerAppDto.connectionName);
                        holder.tvConnectionName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null) {
                                    mListener.onConnectionHeaderClick(consumerAppDto.appRegistrationId);
                                }
                            }
                        });
                    } else {
                        holder.tvConnectionName.setText("");
                        holder.tvConnectionName.setOnClickListener(null);
                    }

                    holder.ivDeleteConnection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                // The user type is passed along with the registration id.
                                mListener.onDeleteConnectionClick(consumerAppDto.appRegistrationId, consumerAppDto.appUserType);
                            }
                        }
                    });
                } else {
                    holder.ivDeleteConnection.setOnClickListener(null);
                }

                // The description is wrapped in a formatted string resource. Empty fields are
                // cleared so recycled rows do not show another connection's text.
                if(!Shared.isNullOrEmpty(consumerAppDto.servicePointDescription)){
                    holder.tvServicePointDescription.setText(this.mContext.getString(R.string.pl_service_point_desc, consumerAppDto.servicePointDescription));
                } else {
                    holder.tvServicePointDescription.setText("");
                }
                if (consumerAppDto.servicePointNumber != null && !consumerAppDto.servicePointNumber.isEmpty()) {
                    holder.tvServicePointNo.setText(consumerAppDto.servicePointNumber);
                } else {
                    holder.tvServicePointNo.setText("");
                }
                
                // Tapping anywhere on the row reports the same header click as the name, for every
                // user type.
                holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onConnectionHeaderClick(consumerAppDto.appRegistrationId);
                        }
                    }
                });


                // New fade-in and fade-out animations are loaded on every bind and attached to the
                // two detail icons.
                Animation animFadeInVisibility = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                holder.ivDetails.setAnimation(animFadeInVisibility);

                Animation animFadeOutVisibility = AnimationUtils.loadAnimation(mContext,R.anim.fadeout);
                holder.ivDetails1.setAnimation(animFadeOutVisibility);

                // A null supply type skips accent colouring and leaves the layout defaults.
                // Electricity tints the name and the first details icon, and Gas tints the name
                // and both icons.
                if (mSupplyType != null) {
                    switch (mSupplyType) {
                        case Electricity:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#4B8EAB"));
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                            break;
                        case Gas:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#DEAE2A"));
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                            holder.ivDetails1.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }


            }
        } catch (Exception e) {
            // Binding errors are logged, so the list keeps working even if this row is only partly
            // filled.
            Timber.e(e);
        }
    }

    public interface ClickListener {
        void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType appUserType);

        void onConnectionHeaderClick(long appRegistrationId);
    }

    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlContainer;
        private final TextView tvConnectionName;
        private final TextView tvServicePointDescription;
        private final TextView tvServicePointNo;
        private final ImageView ivDeleteConnection, ivDetails,ivDetails1;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            tvServicePointDescription = itemView.findViewById(R.id.label_service_point_no);
            tvServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            ivDeleteConnection = itemView.findViewById(R.id.iv_delete);
            ivDetails = itemView.findViewById(R.id.iv_details);
            ivDetails1 = itemView.findViewById(R.id.iv_details_1);
        }
    }
}
