/*
 * Lists stored meter removal jobs with a service point caption and number, old meter number,
 * removal state and last-modified time, plus one button whose role follows the state.
 * Decommissioned and settlement-pending jobs get a details button that reports job and local ids.
 * Draft jobs get a process button that hands over the whole record, and any other state hides the
 * button. deleteItem removes a job from storage and from the list together, and button backgrounds
 * come from two drawables loaded in the constructor.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.List;

import timber.log.Timber;

/**
 * {@link RecyclerView.Adapter} that can display a list of InstallerMeterRemovalTable data.
 */
public class InstallerDecommissionedTokenRecyclerViewAdapter extends RecyclerView.Adapter<InstallerDecommissionedTokenRecyclerViewAdapter.DecommissionedTokenViewHolder> {
    private final List<InstallerMeterRemovalTable> mRemovalJobList;
    private final InstallerAppDTO mInstallerAppDTO;
    /**
     * Used to load drawables and strings, and returned by getContext.
     */
    private final Context mContext;
    private OnDetailsButtonClickListener mListener;
    /**
     * Rounded backgrounds for electricity and gas buttons. They stay null if loading throws.
     */
    private Drawable electricityDrawable, gasDrawable;

    public InstallerDecommissionedTokenRecyclerViewAdapter(Context context, List<InstallerMeterRemovalTable> removalJobList, InstallerAppDTO installerAppDTO) {
        this.mContext = context;
        this.mRemovalJobList = removalJobList;
        this.mInstallerAppDTO = installerAppDTO;
        try {
            electricityDrawable = mContext.getDrawable(R.drawable.style_rounded_button_e);
            gasDrawable = mContext.getDrawable(R.drawable.style_rounded_button_g);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes one job from the stored data and from the shown list, then animates the row out.
     */
    public void deleteItem(int position) {
        try {
            InstallerMeterRemovalTable removalTable = mRemovalJobList.get(position);
            // The stored job is removed first. If that call throws, the list and screen are left
            // unchanged.
            AppController.RemoveMeterRemovalJob(removalTable.getAppRegistrationId(), removalTable.getJobId());
            // Removing from the list before notifyItemRemoved keeps getItemCount in step with the
            // removal RecyclerView is told about.
            mRemovalJobList.remove(position);
            notifyItemRemoved(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        return mRemovalJobList == null ? 0 : mRemovalJobList.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull DecommissionedTokenViewHolder holder, int position) {
        final InstallerMeterRemovalTable removal;
        try {
            if (mRemovalJobList == null) {
                return;
            }
            removal = mRemovalJobList.get(position);

            // show service point no caption
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(removal.getSupplyType());
            // The caption lookup needs the stored supply type as an enum. If that conversion
            // throws, the catch below blanks the row.
            String servicePointNoCaption = mInstallerAppDTO.getServicePointCaption(supplyType);
            if (!Shared.isNullOrEmpty(servicePointNoCaption)) {
                holder.labelServicePointNo.setText(servicePointNoCaption);
            }
            // show service point no
            holder.textServicePointNo.setText(new Encryption().decrypt(removal.getServicePointNo()));

            // show old meter no
            holder.textOldMeterNo.setText(removal.getMeterNo());

            // show meter state
            ApiEnums.MeterRemovalState meterRemovalState = ApiEnums.MeterRemovalState.valueOf(removal.getMeterRemovalState());
            // The stored state is a numeric code. It is converted here for display and compared
            // with each state's getValue() when choosing the button.
            holder.textMeterState.setText(meterRemovalState.toString());
            // show last modified on
            String lastModifiedOn = DateUtil.formatDateStringIntoSpecificFormat(removal.getLastModifiedServerDate(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDTO.supplierDateTimeFormat);
            // The shown time is the server date string reformatted using the fixed pattern and the
            // supplier's date-time format.
            holder.textLastModified.setText(lastModifiedOn);

            // show details or process button according to meter removal state
            if (removal.getMeterRemovalState() == ApiEnums.MeterRemovalState.Decommissioned.getValue() || removal.getMeterRemovalState() == ApiEnums.MeterRemovalState.SettlementPending.getValue()) {
                // show details button
                holder.buttonDetails.setVisibility(View.VISIBLE);
                // Restores the layout's original label, because a recycled holder may last have
                // shown a draft row's process text.
                holder.buttonDetails.setText(holder.detailsText);
                // Decommissioned and settlement-pending jobs only offer details, identified by
                // both the server job id and the local row id.
                holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDetailButtonClick(removal.getJobId(), removal.getLocalId());
                        }
                    }
                });
            } else if (removal.getMeterRemovalState() == ApiEnums.MeterRemovalState.Draft.getValue()) {
                // show process button
                holder.buttonDetails.setVisibility(View.VISIBLE);
                // Draft rows show the process text in place of the layout's details text.
                holder.buttonDetails.setText(mContext.getString(R.string.btn_process));

                // Draft rows hand over the full record rather than ids.
                holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onProcessButtonClick(removal);
                        }
                    }
                });
            } else {
                // do not show any button
                holder.buttonDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure above blanks the text fields and hides the button, so a recycled row
            // shows nothing from its previous job.
            Timber.e(e);
            holder.textServicePointNo.setText("");
            holder.textOldMeterNo.setText("");
            holder.textMeterState.setText("");
            holder.textLastModified.setText("");
            holder.buttonDetails.setOnClickListener(null);
            holder.buttonDetails.setVisibility(View.GONE);
            // Java also requires this return: removal is assigned inside the try, and it counts as
            // definitely assigned for the switch below only because this catch cannot complete
            // normally.
            return;
        }

        try {
            // The background is set in a separate try, so a failure here leaves the bound text and
            // button in place. Supply types other than electricity and gas keep the current
            // background.
            switch (ApiEnums.SupplyType.valueOf(removal.getSupplyType())){
                case Electricity:
                    holder.buttonDetails.setBackground(electricityDrawable);
                    break;
                case Gas:
                    holder.buttonDetails.setBackground(gasDrawable);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    @NonNull
    @Override
    public DecommissionedTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_removal_job_summary_layout, parent, false);
        return new DecommissionedTokenViewHolder(view);
    }

    public void setListener(OnDetailsButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDetailsButtonClickListener {
        void onDetailButtonClick(long jobId, long localId);

        void onProcessButtonClick(InstallerMeterRemovalTable removalTable);
    }

    static class DecommissionedTokenViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView textServicePointNo;
        final TextView textOldMeterNo;
        final TextView textMeterState;
        final TextView textLastModified;
        final Button buttonDetails;
        /**
         * Captured once from the inflated layout, before any bind can replace the label with the
         * process text.
         */
        final CharSequence detailsText;

        DecommissionedTokenViewHolder(@NonNull View itemView) {
            super(itemView);

            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            textOldMeterNo = itemView.findViewById(R.id.text_old_meter_no);
            textMeterState = itemView.findViewById(R.id.text_meter_state);
            textLastModified = itemView.findViewById(R.id.text_last_modified);
            buttonDetails = itemView.findViewById(R.id.btn_details);
            detailsText = buttonDetails.getText();
        }
    }
}
