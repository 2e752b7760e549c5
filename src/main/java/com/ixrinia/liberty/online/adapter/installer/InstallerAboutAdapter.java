/*
 * Lists supplier contact cards for an installer: supplier name, helpline and support email, each
 * with a tap target that forwards to a ClickListener. Each row also has a download area that
 * builds an FAQ request for installer users of that supplier and passes it along with the
 * supplier's supported supply. A missing helpline or email leaves its text blank and removes that
 * handler, so a recycled row never acts on the previous supplier's details.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class InstallerAboutAdapter extends RecyclerView.Adapter<InstallerAboutAdapter.AboutViewHolder> {
    private final List<InstallerAppDTO> installerAppDTOList;
    private InstallerAboutAdapter.ClickListener mListener;

    public InstallerAboutAdapter(List<InstallerAppDTO> installerAppDTOList) {
        this.installerAppDTOList = installerAppDTOList;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return installerAppDTOList != null ? installerAppDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final @NonNull AboutViewHolder holder, int position) {
        if (installerAppDTOList != null) {
            // Final so the click handlers read this position's supplier when tapped later. The
            // download handler is set on every bind whatever the data, so it always replaces the
            // handler from an earlier bind.
            final InstallerAppDTO installer = installerAppDTOList.get(position);
            //on downLoad click
            holder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        FAQRequestVO faqRequestVO = new FAQRequestVO();
                        // The request always names the user type as installer and is scoped by the
                        // supplier short code. The listener decides what is done with it.
                        faqRequestVO.userType = "Installer";
                        faqRequestVO.utilityShortCode = installer.supplierShortCode;
                        mListener.onDownload(faqRequestVO, installer.supportedSupply);
                    }
                }
            });
            // set values
            if (!Shared.isNullOrEmpty(installer.supplierName)) {
                holder.tvSupplierName.setText(installer.supplierName);
            } else {
                // Cleared explicitly because a recycled view may still hold the previous
                // supplier's name.
                holder.tvSupplierName.setText("");
            }
            if (!Shared.isNullOrEmpty(installer.supplierHelpLineNo)) {
                holder.tvSupplierHelpline.setText(installer.supplierHelpLineNo);
                //on help line click
                holder.llHelpline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCall(installer.supplierHelpLineNo);
                        }
                    }
                });
            } else {
                holder.tvSupplierHelpline.setText("");
                // Removing the listener matters as much as clearing the text, or tapping a blank
                // helpline would call the previous supplier's number.
                holder.llHelpline.setOnClickListener(null);
            }
            if (!Shared.isNullOrEmpty(installer.supplierSupportEmail)) {
                holder.tvSupplierEmail.setText(installer.supplierSupportEmail);
                //on email click
                holder.llEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onEmail(installer.supplierSupportEmail);
                        }
                    }
                });
            } else {
                holder.tvSupplierEmail.setText("");
                // Cleared for the same reason as the helpline, so a recycled row has no stale
                // email handler.
                holder.llEmail.setOnClickListener(null);
            }
        }
    }

    @NonNull
    @Override
    public AboutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_about_layout, parent, false);
        return new AboutViewHolder(view);
    }

    public void setListener(InstallerAboutAdapter.ClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the hosting screen. Each method receives values already taken from the bound
     * supplier, and none receives a position.
     */
    public interface ClickListener {
        void onDownload(FAQRequestVO faqRequestVO, ApiEnums.SupportedSupply supportedSupply);

        void onCall(String supplierHelpLineNo);

        void onEmail(String supplierSupportEmail);
    }

    static class AboutViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSupplierName, tvSupplierHelpline, tvSupplierEmail;
        private final LinearLayout llHelpline, llEmail, llDownload;

        AboutViewHolder(@NonNull View itemView) {
            super(itemView);

            tvSupplierName = itemView.findViewById(R.id.text_view_supplier_name);
            tvSupplierHelpline = itemView.findViewById(R.id.tv_helpline);
            tvSupplierEmail = itemView.findViewById(R.id.tv_email);
            llHelpline = itemView.findViewById(R.id.ll_helpline);
            llEmail = itemView.findViewById(R.id.ll_email);
            llDownload = itemView.findViewById(R.id.ll_download);
        }
    }
}
