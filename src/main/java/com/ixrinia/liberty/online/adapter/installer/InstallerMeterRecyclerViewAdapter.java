/*
 * Lists installer consumers with service point, supply type, meter number, meter status and fetch
 * time, and filters them by meter number or service point text. Rows are bound from consumerList,
 * the caller's own list. consumerListAll is a copy made in the constructor, and every filter pass
 * searches it. A pass builds a new list off the UI thread; publishResults then empties
 * consumerList and refills it, so the caller's list changes with each search. Details, refresh and
 * remove taps go out through OnButtonClickListener with the row's record.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

public class InstallerMeterRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterRecyclerViewAdapter.ConsumerViewHolder> implements Filterable {

    private final List<InstallerConsumerInfoTable> consumerList;
    /**
     * Unfiltered snapshot; consumers added to the caller's list after construction are not in it,
     * so the next filter pass drops them from the display.
     */
    private final List<InstallerConsumerInfoTable> consumerListAll;
    private OnButtonClickListener mListener;
    private final InstallerAppDTO mInstallerAppDTO;

    /**
     * The list must be non-null, since copying it for consumerListAll throws NullPointerException
     * otherwise.
     */
    public InstallerMeterRecyclerViewAdapter(List<InstallerConsumerInfoTable> consumerList) {
        this.consumerList = consumerList;
        this.consumerListAll = new ArrayList<>(consumerList);
        mInstallerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    public void setListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnButtonClickListener {
        void onDetailsClick(InstallerConsumerInfoTable installerConsumerInfo);
        void onRefreshClick(InstallerConsumerInfoTable installerConsumerInfo);
        void onRemoveClick(InstallerConsumerInfoTable installerConsumerInfo);
    }

    @Override
    public Filter getFilter() {
        // Returns the same Filter instance on each call, so every search goes through one filter.
        return connectionFilter;
    }

    @Override
    public int getItemCount() {
        return (consumerList == null) ? 0 : consumerList.size();
    }

    /**
     * Text fields are set in every branch, blank when data is missing, because holders are reused
     * and would otherwise show a previous consumer's values.
     */
    public void onBindViewHolder(@NonNull final ConsumerViewHolder holder, int position) {
        try {
            if (consumerList == null) return;
            final InstallerConsumerInfoTable consumer = consumerList.get(position);
            String servicePointCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()));
            if (!Shared.isNullOrEmpty(servicePointCaption)) {
                holder.labelServicePointNo.setText(servicePointCaption);
            }
            if (consumer.getServicePointNumber() != null && !consumer.getServicePointNumber().isEmpty()) {
                // Only a non-empty service point value is decrypted; null or empty shows blank
                // text.
                holder.servicePointNoText.setText(new Encryption().decrypt(consumer.getServicePointNumber()));
            } else {
                holder.servicePointNoText.setText("");
            }
            holder.supplyTypeText.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
            holder.meterNoText.setText(consumer.getMeterNo());
            // A known meter status shows the Details button and hides Refresh; without a status
            // only Refresh is offered.
            if (consumer.getMeterStatus() != null) {
                // Looks up display text by the enum class's simple name and the status constant's
                // name; a value not in DeviceStatus throws into the catch.
                String deviceStatus = Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(consumer.getMeterStatus()).name());
                holder.meterStatusText.setText(deviceStatus);
                holder.detailsButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
            } else {
                holder.meterStatusText.setText("");
                holder.detailsButton.setVisibility(View.GONE);
                holder.refreshButton.setVisibility(View.VISIBLE);
            }
            if (!Shared.isNullOrEmpty(consumer.getDetailsFetchedOn())) {
                // Uses the same display format and supplier date setting as the installation
                // history list.
                holder.timestampText.setText(DateUtil.getRelativeTimeSpanString(consumer.getDetailsFetchedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDTO.supplierDateTimeFormat));
            } else {
                holder.timestampText.setText("");
            }
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onDetailsClick(consumer);
                }
            });
            holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onRefreshClick(consumer);
                }
            });
            holder.deleteMeterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onRemoveClick(consumer);
                    }
                }
            });

            // Only Electricity and Gas set a button style; other supply types keep whatever
            // background the holder last had.
            switch (ApiEnums.SupplyType.valueOf(consumer.getSupplyType())) {
                case Electricity: {
                    holder.detailsButton.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_e));
                    holder.refreshButton.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_e));
                    break;
                }
                case Gas: {
                    holder.detailsButton.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_g));
                    holder.refreshButton.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_g));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears listeners so a reused holder cannot fire callbacks for the consumer from its
            // previous bind.
            holder.detailsButton.setOnClickListener(null);
            holder.refreshButton.setOnClickListener(null);
            holder.deleteMeterIcon.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public ConsumerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installer_meter_layout, parent, false);
        return new ConsumerViewHolder(view);
    }

    static class ConsumerViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView servicePointNoText;
        final TextView supplyTypeText;
        final TextView meterNoText;
        final TextView meterStatusText;
        final TextView timestampText;
        final Button detailsButton;
        final Button refreshButton;
        final ImageView deleteMeterIcon;

        private ConsumerViewHolder(View itemView) {
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            servicePointNoText = itemView.findViewById(R.id.text_service_point_no);
            supplyTypeText = itemView.findViewById(R.id.text_supply_type);
            meterNoText = itemView.findViewById(R.id.text_view_meter_no);
            meterStatusText = itemView.findViewById(R.id.text_view_meter_status);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            detailsButton = itemView.findViewById(R.id.btn_details);
            refreshButton = itemView.findViewById(R.id.btn_refresh);
            deleteMeterIcon = itemView.findViewById(R.id.iv_delete_meter);
        }
    }

    /**
     * Matching reads only the snapshot, and only publishResults writes the displayed list, so
     * repeated searches always start from the full set.
     */
    private final Filter connectionFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<InstallerConsumerInfoTable> filteredList = new ArrayList<>();
            // A null or empty query restores the full snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(consumerListAll);
            } else {
                // Lowercased, then trimmed: " AB1 " becomes "ab1", which matches meter "XAB12"
                // once that is lowercased too. A query of only spaces is non-empty but trims to
                // "". Since contains("") is true, every consumer with a meter number or service
                // point number then matches.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (InstallerConsumerInfoTable consumer : consumerListAll) {
                    // The meter number is checked first; the service point number is decrypted
                    // only when the meter number does not match.
                    if ((!Shared.isNullOrEmpty(consumer.getMeterNo()) && consumer.getMeterNo().toLowerCase().contains(filterPattern)) ||
                            (!Shared.isNullOrEmpty(consumer.getServicePointNumber()) && new Encryption().decrypt(consumer.getServicePointNumber()).toLowerCase().contains(filterPattern))) {
                        filteredList.add(consumer);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. The displayed list is refilled in place, so the adapter and
            // the caller keep sharing one list object.
            if (consumerList != null && filterResults != null) {
                consumerList.clear();
                consumerList.addAll((List) filterResults.values);
            }
            // Refreshes the whole list, since a search can change both the count and the
            // membership of rows.
            notifyDataSetChanged();
        }
    };
}
