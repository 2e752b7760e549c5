/*
 * Shows installation jobs as rows with a service point caption, service point number and supply
 * type, plus a details button that reports the tapped row's position to a listener. The
 * constructor reads the logged-in user's default installer session and app menu once, so the
 * caption source and whether the button appears stay fixed for the adapter's life. The button is
 * colored by supply type using two colors parsed up front. It is hidden when the user's menu lacks
 * meter installation on the mobile app.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a list of installation job information.
 */
public class InstallationJobRecyclerViewAdapter extends RecyclerView.Adapter<InstallationJobRecyclerViewAdapter.InstallationJobViewHolder> {
    /**
     * Held by reference, and the count and each bind read it directly, so changes the owner makes
     * appear only after a notify call.
     */
    private final List<InstallationJob> installationJobList;
    private final InstallerAppDTO installerAppDTO;
    /**
     * Read once in the constructor, so a later change to the user's menu needs a new adapter
     * before it takes effect.
     */
    private final boolean isInstallationAllowed;
    private OnDetailsButtonClickListener mListener;
    /**
     * Button background colors for electricity and gas jobs. They stay 0 if parsing throws.
     */
    private int eColor, gColor;

    public InstallationJobRecyclerViewAdapter(List<InstallationJob> installationJobList) {
        this.installationJobList = installationJobList;
        this.installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        isInstallationAllowed = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.MeterInstallationOnMobileApp);
        try {
            eColor = Color.parseColor("#4B8EAB");
            gColor = Color.parseColor("#DEAE2A");
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return installationJobList == null ? 0 : installationJobList.size();
    }

    @Override
    public void onBindViewHolder(final @NonNull InstallationJobViewHolder holder, int position) {
        try {
            if (installationJobList != null) {
                final InstallationJob installationJob = installationJobList.get(position);

                // The caption is replaced only when the installer session has one for this job's
                // supply type; otherwise the layout's text stays.
                if (installationJob.SupplyType != null && !Shared.isNullOrEmpty(installerAppDTO.getServicePointCaption(installationJob.SupplyType))) {
                    holder.textServicePointNoCaption.setText(installerAppDTO.getServicePointCaption(installationJob.SupplyType));
                }

                // show service point no
                holder.textServicePointNumber.setText(installationJob.ServicePointNo);

                // show supply type
                if (installationJob.SupplyType != null) {
                    holder.textSupplyType.setText(installationJob.SupplyType.toString());
                }

                if (isInstallationAllowed) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still receives the clicks.
                    holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mListener != null) {
                                    // getAdapterPosition gives the row's position at tap time, not
                                    // the position it was bound at, so it stays correct after
                                    // earlier rows move. It can be RecyclerView.NO_POSITION while
                                    // the row is being removed.
                                    mListener.onDetailButtonClick(holder.getAdapterPosition());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (installationJob.SupplyType != null) {
                        // Only electricity and gas have a color here, and any other supply type
                        // keeps the button's current background.
                        switch (installationJob.SupplyType) {
                            case Electricity:
                                holder.buttonDetails.setBackgroundColor(eColor);
                                break;
                            case Gas:
                                holder.buttonDetails.setBackgroundColor(gColor);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // GONE also takes away the button's space in the row layout.
                    holder.buttonDetails.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public InstallationJobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installation_job_summary_layout, parent, false);
        return new InstallationJobViewHolder(view);
    }

    public void setListener(OnDetailsButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDetailsButtonClickListener {
        void onDetailButtonClick(int position);
    }

    static class InstallationJobViewHolder extends RecyclerView.ViewHolder {
        private final TextView textServicePointNoCaption;
        private final TextView textServicePointNumber;
        private final Button buttonDetails;
        final TextView textSupplyType;

        InstallationJobViewHolder(@NonNull View itemView) {
            super(itemView);

            textServicePointNoCaption = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNumber = itemView.findViewById(R.id.text_service_point_no);
            textSupplyType = itemView.findViewById(R.id.text_supply_type);
            buttonDetails = itemView.findViewById(R.id.btn_details);
        }
    }
}
