/*
 * Lists past bills as rows of bill month and amount; tapping a row's details icon hands that bill
 * record to Components.displayBillPointInformation with the icon's context.
 */
package com.zalberel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.utility.Components;
import com.zalberel.webAPI.model.BillResponseData;

import java.util.ArrayList;

public class PastBillingAdapter extends RecyclerView.Adapter<PastBillingAdapter.BiilingViewHolder> {
    private final ArrayList<BillResponseData> billArrayList;

    public PastBillingAdapter(ArrayList<BillResponseData> arrayList) {
        billArrayList = arrayList;
    }

    @NonNull
    @Override
    public BiilingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_billing, parent, false);
        return new BiilingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BiilingViewHolder holder, int position) {
        BillResponseData data = billArrayList.get(position);
        holder.headerDate.setText(data.billmonthyear);
        // The rupee sign and a space go before the amount's string form, so an amount of 450 shows
        // as "₹ 450".
        holder.headerAmount.setText("\u20b9 " + data.amount);

        // Uses the clicked view's context, so the adapter needs no Context field; the lambda
        // captures this bind's record.
        holder.detailsView.setOnClickListener(v -> {
            Components.displayBillPointInformation(v.getContext(), data);
        });
    }

    @Override
    public int getItemCount() {
        return billArrayList.size();
    }

    public static class BiilingViewHolder extends RecyclerView.ViewHolder {
        final ImageView detailsView;
        final TextView headerDate;
        final TextView headerAmount;

        BiilingViewHolder(@NonNull View itemView) {
            super(itemView);
            detailsView = itemView.findViewById(R.id.details_view);
            headerDate = itemView.findViewById(R.id.tv_header_date);
            headerAmount = itemView.findViewById(R.id.tv_header_amount);
        }
    }
}
