package com.ixrinia.liberty.online.adapter.ihd;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;

import java.text.MessageFormat;

/**
 * Last-bill history of the IHD usage screen: one row per billing period, with its billing date,
 * consumption (already holding its unit) and cost (shown after the currency). The arrays are
 * indexed by period; a missing array or entry shows "--". Every second row takes the alternate
 * colour.
 */
public class UsageHistoryAdapter extends RecyclerView.Adapter<UsageHistoryAdapter.UsageHistoryViewHolder> {

    private final String[] consumptionInfo;
    private final String[] costInfo;
    private final String currency;
    private final String[] billingDates;
    private final int alternateRowColor;

    public UsageHistoryAdapter(String[] consumptionInfo, String[] costInfo, String currency, String[] billingDates, int alternateRowColor) {
        this.consumptionInfo = consumptionInfo;
        this.costInfo = costInfo;
        this.currency = currency;
        this.billingDates = billingDates;
        this.alternateRowColor = alternateRowColor;
    }

    private static String valueAt(String[] values, int position) {
        if (values == null || position >= values.length || values[position] == null) {
            return "--";
        }
        return values[position];
    }

    @NonNull
    @Override
    public UsageHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_usage_history, parent, false);
        return new UsageHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsageHistoryViewHolder holder, int position) {
        holder.tvBillingDate.setText(valueAt(billingDates, position));
        holder.tvConsumption.setText(valueAt(consumptionInfo, position));
        String cost = valueAt(costInfo, position);
        // "--" marks a cost the meter did not provide and is shown without the currency.
        holder.tvCost.setText(cost.equals("--") ? cost : MessageFormat.format("{0} {1}", currency, cost));
        holder.itemView.setBackgroundColor(position % 2 == 1 ? alternateRowColor : Color.TRANSPARENT);
    }

    /**
     * As many rows as the longest of the three arrays; none when all are null.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (consumptionInfo != null) count = Math.max(count, consumptionInfo.length);
        if (costInfo != null) count = Math.max(count, costInfo.length);
        if (billingDates != null) count = Math.max(count, billingDates.length);
        return count;
    }

    static class UsageHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvBillingDate;
        private final TextView tvConsumption;
        private final TextView tvCost;

        UsageHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBillingDate = itemView.findViewById(R.id.tv_billing_date);
            tvConsumption = itemView.findViewById(R.id.tv_billing_consumption);
            tvCost = itemView.findViewById(R.id.tv_billing_cost);
        }
    }
}
