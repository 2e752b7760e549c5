/*
 * Shows installation job records as rows, each with service point, meter, supply type, last update
 * time and workflow status. The constructor reads the logged-in user's default installer session
 * once. Each bind then uses that session for the service point caption and the supplier date
 * format. Check-status taps go out through OnButtonClickListener. Deletion is handled here: a
 * confirmation dialog, a delete through AppController, then removal from the held list and a
 * removal notification. The list passed in is held by reference, so deletions here also change the
 * caller's list.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;

import java.util.List;

public class InstallerInstallationHistoryRecyclerViewAdapter extends RecyclerView.Adapter<InstallerInstallationHistoryRecyclerViewAdapter.InstallationHistoryViewHolder> {

    /**
     * Same list object the caller passed in; only deleteItem changes it, removing by position.
     */
    private final List<InstallationHistoryTable> mInstallationHistoryList;
    private final Context mContext;
    /**
     * Optional; while null, check-status taps do nothing.
     */
    private OnButtonClickListener mListener;
    /**
     * Session settings captured in the constructor; a later session change is not seen by this
     * adapter.
     */
    private final InstallerAppDTO mInstallerAppDTO;

    public InstallerInstallationHistoryRecyclerViewAdapter(Context mContext, List<InstallationHistoryTable> historyList) {
        this.mContext = mContext;
        this.mInstallationHistoryList = historyList;
        mInstallerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    public void setListener(OnButtonClickListener listener){
        this.mListener = listener;
    }

    /**
     * Implemented by the host to refresh one job's status; it receives the job id of the tapped
     * row.
     */
    public interface OnButtonClickListener{
        void onRefreshClick(long Id);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return (mInstallationHistoryList == null) ? 0 : mInstallationHistoryList.size();
    }

    /**
     * Enum lookups, parsing the stored job status and decryption all sit in one try. A bad record
     * then leaves a row without active buttons instead of breaking the whole list.
     */
    public void onBindViewHolder(@NonNull final InstallationHistoryViewHolder holder, int position) {
        final InstallationHistoryTable installation;
        try {
            if (mInstallationHistoryList == null) return;
            // Reads the holder's current adapter position, not the position argument; if that is
            // not a valid index, get throws and the catch below handles the row.
            installation = mInstallationHistoryList.get(holder.getAdapterPosition());
            // The caption depends on supply type; when it is empty the label keeps the text it
            // already has.
            final String servicePointCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(installation.getSupplyType()));
            if (!Shared.isNullOrEmpty(servicePointCaption)) {
                holder.labelServicePointNo.setText(servicePointCaption);
            }
            holder.servicePointNoText.setText(new Encryption().decrypt(installation.getServicePointNo()));
            holder.meterNoText.setText(installation.getMeterNo());
            holder.supplyTypeText.setText(ApiEnums.SupplyType.valueOf(installation.getSupplyType()).toString());
            // Turns the stored last-update time into a relative time string, using the supplier
            // date format from the session.
            holder.requestDateText.setText(DateUtil.getRelativeTimeSpanString(installation.getLastUpdateDate(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDTO.supplierDateTimeFormat));
            // Job status is stored as text holding a number, e.g. "3" is parsed to 3L before the
            // enum lookup; non-numeric text throws NumberFormatException into the catch.
            ApiEnums.JobWorkflowStatus jobWorkflowStatus = ApiEnums.JobWorkflowStatus.valueOf(Long.parseLong(installation.getJobStatus()));
            holder.statusText.setText(jobWorkflowStatus.toString());
            // Resets the colour first because holders are reused; a row last bound as Success or
            // Erroneous would otherwise pass its colour on to the next record.
            holder.statusText.setTextColor(holder.defaultStatusColors);
            if (!Shared.isNullOrEmpty(installation.getStatusDescription())) {
                holder.statusDescriptionText.setVisibility(View.VISIBLE);
                holder.statusDescriptionText.setText(installation.getStatusDescription());
            } else {
                holder.statusDescriptionText.setVisibility(View.GONE);
            }
            holder.checkStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this row's record, so a tap reports the job bound at
                    // that moment.
                    if (mListener != null)
                        mListener.onRefreshClick(installation.getJobId());
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read again at tap time, since earlier removals may have shifted
                    // this row after it was bound.
                    deleteItem(installation.getJobId(), holder.getAdapterPosition());
                }
            });

            // Pending, InProcess and Submitted show the check-status button; Success,
            // ManualFinished and Cancelled hide it; Success and Erroneous also recolour the status
            // text.
            switch (jobWorkflowStatus){
                case Pending: {
                    holder.checkStatusButton.setVisibility(View.VISIBLE);
                    break;
                }
                case InProcess: {
                    holder.checkStatusButton.setVisibility(View.VISIBLE);
                    break;
                }
                case Submitted: {
                    holder.checkStatusButton.setVisibility(View.VISIBLE);
                    break;
                }
                case Success: {
                    holder.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.successColor));
                    holder.checkStatusButton.setVisibility(View.GONE);
                    break;
                }
                case ManualFinished: {
                    holder.checkStatusButton.setVisibility(View.GONE);
                    break;
                }
                case Erroneous: {
                    holder.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.errorColor));
                    holder.statusDescriptionText.setText(installation.getStatusDescription());
                    break;
                }
                case Cancelled: {
                    holder.checkStatusButton.setVisibility(View.GONE);
                    break;
                }
            }
        } catch (Exception e) {
            // Listeners are cleared so a reused holder cannot act on the record from its previous
            // bind. Returning also skips the colour step below, which needs the record.
            e.printStackTrace();
            holder.checkStatusButton.setOnClickListener(null);
            holder.deleteIcon.setOnClickListener(null);
            return;
        }
        try {
            // Button colour follows supply type; any failure is ignored and the button keeps its
            // previous background.
            holder.checkStatusButton.setBackgroundColor(BaseSessionActivity.GetSupplyTypeColor(ApiEnums.SupplyType.valueOf(installation.getSupplyType())));
        } catch (Exception e) {}
    }

    @NonNull
    @Override
    public InstallationHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installation_layout, parent, false);
        return new InstallationHistoryViewHolder(view);
    }

    static class InstallationHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView servicePointNoText;
        final TextView meterNoText;
        final TextView supplyTypeText;
        final TextView statusText;
        final TextView statusDescriptionText;
        final TextView requestDateText;
        final Button checkStatusButton;
        final ImageView deleteIcon;
        /**
         * Captured from the freshly inflated layout before any bind changes it, so
         * onBindViewHolder can restore the original status colour.
         */
        final ColorStateList defaultStatusColors;

        InstallationHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            servicePointNoText = itemView.findViewById(R.id.text_service_point_no);
            meterNoText = itemView.findViewById(R.id.text_meter_no);
            supplyTypeText = itemView.findViewById(R.id.text_supply_type);
            statusText = itemView.findViewById(R.id.text_status);
            defaultStatusColors = statusText.getTextColors();
            statusDescriptionText = itemView.findViewById(R.id.text_status_description);
            requestDateText = itemView.findViewById(R.id.text_request_date);
            checkStatusButton = itemView.findViewById(R.id.btn_check_status);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Hands a dialog the delete step as a Runnable. If the storage delete reports success, the
     * record is removed from the list at the given position and the adapter is notified. Otherwise
     * the list is left unchanged and a message dialog is shown.
     */
    private void deleteItem(final long jobId, final int position) {
        Shared.showAlertDialog(mContext,
                mContext.getString(R.string.clearInstallationRecord),
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no),
                true, false,
                new Runnable() {
                    @Override
                    public void run() {
                        // Storage is changed before the list, so the visible list does not lose a
                        // row whose storage delete failed.
                        boolean isSuccess = AppController.DeleteInstallationJobRecord(jobId);
                        if (isSuccess) {
                            mInstallationHistoryList.remove(position);
                            notifyItemRemoved(position);
                        } else {
                            Shared.showAlertDialog(mContext, mContext.getString(R.string.recordNotCleared));
                        }

                    }
                },
                null
        );
    }

}
