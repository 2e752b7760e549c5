/*
 * Binds a list of vend amount ranges to RecyclerView rows, one row per range, showing its minimum,
 * maximum and resolution. Each number is printed from its double value through
 * BigDecimal.toPlainString, so large or small values never appear in scientific notation. The
 * first row's minimum can be replaced by the caller's own text.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;
import com.ixrinia.liberty.online.common.Shared;

import java.math.BigDecimal;
import java.util.List;

import timber.log.Timber;

public class VendAmountRangeAdapter extends RecyclerView.Adapter<VendAmountRangeAdapter.VendAmountRangeViewHolder>
{
    /**
     * May be null, in which case getItemCount reports zero rows and onBindViewHolder is never
     * called.
     */
    private final List<AppVendAmountRangeDTO> mAppVendAmountRangeDTOList;
    /**
     * Free text shown as the first row's minimum whenever it is non-empty, in place of that
     * range's numeric minValue.
     */
    private final String mMinValue;
    
    public VendAmountRangeAdapter(List<AppVendAmountRangeDTO> appVendAmountRangeDTOList, String minValue)
    {
        mAppVendAmountRangeDTOList = appVendAmountRangeDTOList;
        mMinValue = minValue;
    }
    @Override
    public int getItemCount()
    {
        return (mAppVendAmountRangeDTOList == null ? 0 : mAppVendAmountRangeDTOList.size());
    }

    
    @Override
    public void onBindViewHolder(@NonNull VendAmountRangeViewHolder holder, int position)
    {
        try
        {
            AppVendAmountRangeDTO appVendAmountRangeDTO = mAppVendAmountRangeDTOList.get(position);
            // BigDecimal.valueOf goes through Double.toString and toPlainString then drops the
            // exponent, so a maxValue of 1.0E7 is shown as "10000000" rather than "1.0E7"; the
            // same applies to all three fields.
            holder.tvMin.setText(position == 0 && !Shared.isNullOrEmpty(mMinValue) ? mMinValue : BigDecimal.valueOf(appVendAmountRangeDTO.minValue.doubleValue()).toPlainString());
            holder.tvMax.setText(BigDecimal.valueOf(appVendAmountRangeDTO.maxValue.doubleValue()).toPlainString());
            holder.tvRes.setText(BigDecimal.valueOf(appVendAmountRangeDTO.resolution.doubleValue()).toPlainString());
        }
        catch (Exception e)
        {
            // A failure while reading the DTO is only logged, so the row keeps whatever text was
            // set before the failing field.
            Timber.e(e);
        }
    }

    @NonNull
    @Override
    public VendAmountRangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches the returned view itself.
        @LayoutRes int layoutId = R.layout.list_item_range_layout;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        VendAmountRangeViewHolder viewHolder = new VendAmountRangeViewHolder(view);
        
        return viewHolder;
    }
    
    static class VendAmountRangeViewHolder extends RecyclerView.ViewHolder
    {
        final TextView tvMin;
        final TextView tvMax;
        final TextView tvRes;
        
        VendAmountRangeViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // Views are looked up once per holder here, so binding a recycled row only sets text.
            tvMin = itemView.findViewById(R.id.tv_min);
            tvMax = itemView.findViewById(R.id.tv_max);
            tvRes = itemView.findViewById(R.id.tv_res);
        }
    }
}
