/*
 * Lists stored installer consumers with a service point caption, decrypted service point number,
 * supply type and meter number. Each row has a details button that hands the whole consumer record
 * to a listener. Every bind first blanks the text fields and drops the click handler, then fills
 * them from the consumer. If any step throws, the catch leaves the row partly blank rather than
 * showing another consumer's data.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a list of InstallerConsumerInfoTable data.
 */
public class InstallerConsumerRecyclerViewAdapter extends RecyclerView.Adapter<InstallerConsumerRecyclerViewAdapter.ConsumerViewHolder> {
    /**
     * Installer session that supplies the service point caption for each supply type.
     */
    private final InstallerAppDTO mInstallerAppDTO;
    private final List<InstallerConsumerInfoTable> consumerList;
    private OnDetailsButtonClickListener mListener;

    public InstallerConsumerRecyclerViewAdapter(InstallerAppDTO installerAppDTO, List<InstallerConsumerInfoTable> consumerList) {
        this.mInstallerAppDTO = installerAppDTO;
        this.consumerList = consumerList;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return consumerList == null ? 0 : consumerList.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull ConsumerViewHolder holder, int position) {
        try {
            // Resetting first means a recycled holder keeps none of its previous consumer's text
            // or handler if this bind stops early.
            holder.textServicePointNo.setText("");
            holder.textSupplyType.setText("");
            holder.textMeterNo.setText("");
            holder.buttonDetails.setOnClickListener(null);
            if (consumerList != null) {
                final InstallerConsumerInfoTable consumer = consumerList.get(position);
                // set service point no caption
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumer.getSupplyType());
                // The caption lookup needs the stored supply type converted to the enum first. If
                // that conversion throws, the bind ends with the fields still blank.
                String servicePointNoCaption = mInstallerAppDTO.getServicePointCaption(supplyType);
                // The caption label is not among the fields reset above, and with no caption for
                // this supply type it is left as it is.
                if (!Shared.isNullOrEmpty(servicePointNoCaption)) {
                    holder.labelServicePointNo.setText(servicePointNoCaption);
                }
                // show service point no and supply type
                if (!(consumer.getServicePointNumber() == null || consumer.getServicePointNumber().isEmpty())) {
                    // The supply type is shown only together with a non-empty service point
                    // number, so a consumer without a number shows neither.
                    holder.textServicePointNo.setText(new Encryption().decrypt(consumer.getServicePointNumber()));
                    holder.textSupplyType.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
                }

                // show meter number
                holder.textMeterNo.setText(consumer.getMeterNo());

                // set on click listener
                holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The captured consumer object is passed rather than a position, so
                            // the listener gets this row's record even if rows shift.
                            mListener.onDetailsClick(consumer);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ConsumerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installer_reissue_vend_consumer_item_layout, parent, false);
        return new ConsumerViewHolder(view);
    }

    public void setListener(OnDetailsButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnDetailsButtonClickListener {
        void onDetailsClick(InstallerConsumerInfoTable infoTable);
    }

    static class ConsumerViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView textServicePointNo;
        final TextView textSupplyType;
        final TextView textMeterNo;
        final Button buttonDetails;

        private ConsumerViewHolder(View itemView) {
            super(itemView);

            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            textSupplyType = itemView.findViewById(R.id.text_supply_type);
            textMeterNo = itemView.findViewById(R.id.text_view_meter_no);
            buttonDetails = itemView.findViewById(R.id.btn_details);
        }
    }
}
