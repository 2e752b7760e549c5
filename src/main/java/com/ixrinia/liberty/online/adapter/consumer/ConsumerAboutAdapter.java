/*
 * Shows one card per ConsumerAppDTO with the supplier's name, helpline and support email, plus a
 * download row, and passes taps to one ClickListener. onCreateViewHolder inflates a row and
 * AboutViewHolder caches its views once. onBindViewHolder then fills those views and attaches
 * fresh click handlers on every bind. Each handler reads mListener only when tapped, so
 * setListener may be called before or after the list is shown. A Gas supply type swaps the three
 * action icons for their gas drawables.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class ConsumerAboutAdapter extends RecyclerView.Adapter<ConsumerAboutAdapter.AboutViewHolder> {

    private final Context context;
    private final List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * Null until setListener is called. Every click handler checks it at tap time, so taps before
     * a listener is set do nothing.
     */
    private ClickListener mListener;

    public ConsumerAboutAdapter(Context context, List<ConsumerAppDTO> consumerAppDTOList) {
        this.context = context;
        this.consumerAppDTOList = consumerAppDTOList;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks to bind a position in that
        // case.
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerAboutAdapter.AboutViewHolder holder, int position) {
        if (consumerAppDTOList != null) {
            ConsumerAppDTO appDto = consumerAppDTOList.get(position);
            // Name, helpline and email are each written when that field is non-empty, else cleared.
            if (!Shared.isNullOrEmpty(appDto.supplierName))
                holder.tvSupplierName.setText(appDto.supplierName);
            else
                holder.tvSupplierName.setText("");
            // Views are recycled, so the else branch clears the text and removes the tap handler.
            // Without it, a row with no helpline would show the previous row's number and dial it
            // when tapped.
            if (!Shared.isNullOrEmpty(appDto.supplierHelpLineNo)) {
                holder.tvSupplierHelpline.setText(appDto.supplierHelpLineNo);
                // The handler captures this bind's appDto. A later bind of the same recycled view
                // replaces the handler, so a tap always reports the item now shown.
                holder.llHelpline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCall(appDto.supplierHelpLineNo);
                        }
                    }
                });
            } else {
                holder.tvSupplierHelpline.setText("");
                holder.llHelpline.setOnClickListener(null);
            }
            if (!Shared.isNullOrEmpty(appDto.supplierSupportEmail)) {
                holder.tvSupplierEmail.setText(appDto.supplierSupportEmail);
                holder.llEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onEmail(appDto.supplierSupportEmail);
                        }
                    }
                });
            } else {
                holder.tvSupplierEmail.setText("");
                holder.llEmail.setOnClickListener(null);
            }


            // Set on every bind whatever the fields hold. The FAQRequestVO is built only at tap
            // time and only when a listener exists. userType is fixed to "Consumer", and the short
            // code and supply type come from the item; supplyTypeList is passed alongside rather
            // than inside the request.
            holder.lLDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        FAQRequestVO fAQRequestVO = new FAQRequestVO();
                        fAQRequestVO.userType = "Consumer";
                        fAQRequestVO.utilityShortCode = appDto.supplierShortCode;
                        fAQRequestVO.supplyType = appDto.supplyType;
                        mListener.onDownload(fAQRequestVO, appDto.supplyTypeList);
                    }
                }
            });

            // SupplyType.valueOf throws IllegalArgumentException for a name that is not an enum
            // constant. The catch prints it so the row still binds. Only Gas changes the icons;
            // other types set no drawable here.
            if (!Shared.isNullOrEmpty(appDto.supplyType)) {
                try {
                    if (ApiEnums.SupplyType.valueOf(appDto.supplyType) == ApiEnums.SupplyType.Gas) {
                        holder.ivCall.setImageDrawable(context.getDrawable(R.drawable.ic_call_g));
                        holder.ivEmail.setImageDrawable(context.getDrawable(R.drawable.ic_email_g));
                        holder.ivDownload.setImageDrawable(context.getDrawable(R.drawable.ic_download_g));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    public ConsumerAboutAdapter.AboutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. parent is still passed
        // so the layout params of the XML root are applied.
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_about_layout, parent, false);
        return new ConsumerAboutAdapter.AboutViewHolder(mItemView);
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    public interface ClickListener {
        void onCall(String helplineNo);

        void onEmail(String email);

        void onDownload(FAQRequestVO fAQRequestVO, List<String> supplyTypeList);
    }

    /**
     * Holder class
     */
    static class AboutViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSupplierName;
        private final TextView tvSupplierHelpline;
        private final TextView tvSupplierEmail;
        private final LinearLayout llHelpline;
        private final LinearLayout llEmail;
        private final LinearLayout lLDownload;
        private final ImageView ivCall;
        private final ImageView ivEmail;
        private final ImageView ivDownload;

        /**
         * Each view is looked up once per holder, so binding does no findViewById searches.
         */
        AboutViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSupplierName = itemView.findViewById(R.id.text_view_supplier_name);
            tvSupplierHelpline = itemView.findViewById(R.id.tv_helpline);
            tvSupplierEmail = itemView.findViewById(R.id.tv_email);
            ivCall = itemView.findViewById(R.id.iv_call);
            ivEmail = itemView.findViewById(R.id.iv_email);
            ivDownload = itemView.findViewById(R.id.iv_download);
            llHelpline = itemView.findViewById(R.id.ll_helpline);
            llEmail = itemView.findViewById(R.id.ll_email);
            lLDownload = itemView.findViewById(R.id.ll_download);
        }
    }
}
