/*
 * Lists connections by name, each with a connect-device button. A tap hands the whole
 * ConsumerAppDTO for that row to a listener registered through setListener. The list is held by
 * reference and read on every bind. Rows come from list_item_view_charges through
 * chargeViewHolder, which caches the name text and the button.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;

import timber.log.Timber;

public class ConsumerDailyChargeCalculationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final List<ConsumerAppDTO> consumerAppDTOList;
    private final int alternateColor;
    private final int maskColor;
    private final boolean displayShowCase;
    /**
     * Null until setListener. The button handler checks it when tapped, so earlier taps are
     * ignored.
     */
    private ClickListener mListener;

    public ConsumerDailyChargeCalculationAdapter(Context context, Activity activity, List<ConsumerAppDTO> consumerAppDTOList, boolean displayShowCase) {
        this.context = context;
        this.activity = activity;
        this.consumerAppDTOList = consumerAppDTOList;
        this.alternateColor = ContextCompat.getColor(context, R.color.ux_e_light);
        this.maskColor = Color.parseColor("#4B8EAB");
        this.displayShowCase = displayShowCase;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind is requested for it.
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception during the bind is logged through Timber instead of crashing the list, and
        // the row keeps whatever it last displayed.
        try {
            // onCreateViewHolder ignores viewType and only ever returns chargeViewHolder, so this
            // cast matches every holder the adapter creates.
            chargeViewHolder chargeViewHolder = (chargeViewHolder) holder;

            if (consumerAppDTOList != null) {
                final ConsumerAppDTO dto = consumerAppDTOList.get(position);

                // An empty or null name clears the text view.
                if (!Shared.isNullOrEmpty(dto.connectionName)) {
                    chargeViewHolder.tvConnectionName.setText(dto.connectionName);
                } else {
                    chargeViewHolder.tvConnectionName.setText("");
                }

                // The lambda captures the final dto of this bind. A recycled view gets a new
                // lambda on its next bind, so a tap always passes the item currently shown.
                chargeViewHolder.btnConnectDevice.setOnClickListener(v -> {
                    if (mListener != null)
                        mListener.onConnectDeviceButtonClick(dto);
                });
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView attaches the view itself, while parent supplies the
        // root's layout params.
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_view_charges, parent, false);
        return new chargeViewHolder(mItemView);
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    public interface ClickListener {
        void onConnectDeviceButtonClick(ConsumerAppDTO consumerAppDTO);
    }

    /**
     * Holder class
     */
    static class chargeViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvConnectionName;
        private final Button btnConnectDevice;

        /**
         * Views are resolved once here, so binds only write to them.
         */
        chargeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            btnConnectDevice = itemView.findViewById(R.id.btn_connect_device);
        }
    }
}
