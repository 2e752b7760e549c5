/*
 * Lists gas usage history entries in a RecyclerView, one card per UsageHistoryDetails. Each row
 * shows the entry's date, its consumption value and a currency string given once for the whole
 * list, on a card tinted with one colour resolved in the constructor. Any exception while binding
 * a row is printed and leaves that row partly filled.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.UsageHistoryDetails;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConsumerGasUsageRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerGasUsageRecyclerViewAdapter.ConnectionViewHolder> {

    private final List<UsageHistoryDetails> list;
    private final int backgroundColor;
    private final String currency;

    public ConsumerGasUsageRecyclerViewAdapter(Context context, List<UsageHistoryDetails> list, String currency) {
        this.list = list;
        // Resolved once here instead of on every bind, then applied to every card.
        backgroundColor = context.getResources().getColor(R.color.ux_g_light);
        this.currency = currency;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        try {
            UsageHistoryDetails usage = list.get(position);
            // Three separate formats give a two-digit day, the full month name and a four-digit
            // year, joined by single spaces, e.g. "05 <month name> <year>".
            String day = new SimpleDateFormat("dd").format(usage.getHistoryDateTime());
            String month = new SimpleDateFormat("MMMM").format(usage.getHistoryDateTime());
            String year = new SimpleDateFormat("yyyy").format(usage.getHistoryDateTime());
            holder.tvHistoryMonthDate.setText(String.format("%s %s %s", day, month, year));
            // The consumption value is shown as String.valueOf gives it, with no rounding or unit.
            holder.tvHistoryMonthConsumption.setText(String.valueOf(usage.getMonthConsumptionValue()));
            // Every row shows the same currency string from the constructor; it is not taken from
            // the entry.
            holder.tvCurrencyHistoryMonthBalance.setText(currency);
            holder.usageCard.setCardBackgroundColor(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gas_usage, parent, false);
        return new ConnectionViewHolder(view);
    }

    class ConnectionViewHolder extends RecyclerView.ViewHolder {

        private final CardView usageCard;
        private final TextView tvHistoryMonthDate;
        private final TextView tvHistoryMonthConsumption;
        private final TextView tvCurrencyHistoryMonthBalance;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            usageCard = itemView.findViewById(R.id.history_card_usage);
            tvHistoryMonthDate = itemView.findViewById(R.id.tvHistoryMonthDate);
            tvHistoryMonthConsumption = itemView.findViewById(R.id.tvHistoryMonthValue);
            tvCurrencyHistoryMonthBalance = itemView.findViewById(R.id.tvCurrencyHistoryMonthBalance);
        }
    }
}
