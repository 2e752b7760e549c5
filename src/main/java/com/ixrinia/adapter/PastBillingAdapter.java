/*
 * Shows past bills in a RecyclerView, one row per BillResponseData with its month, bill number,
 * consumption and amount. The list is kept by reference and its size drives getItemCount. Rows are
 * inflated once in onCreateViewHolder and filled in onBindViewHolder. A private helper can open a
 * bill-view web page for a consumer number through an ACTION_VIEW intent.
 */
package com.ixrinia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.R;
import com.ixrinia.webAPI.model.BillResponseData;

import java.util.ArrayList;

public class PastBillingAdapter extends RecyclerView.Adapter<PastBillingAdapter.BiilingViewHolder> {

    private Context context;

    private ArrayList<BillResponseData> billArrayList;

    public PastBillingAdapter(Context context, ArrayList<BillResponseData> billArrayList) {
        this.context = context;
        this.billArrayList = billArrayList;
    }

    /**
     * Appends the consumer number to the query string as-is, without encoding, and starts an
     * ACTION_VIEW intent from the stored context so that a browser handles the page.
     */
    private void openURL(String consumerNo) {

        String url = "https://bills.example/WSMobileApp/ViewBill.asmx/GetViewBill?strCANumber=" + consumerNo;
        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        context.startActivity(myIntent);
    }
    @Override
    public int getItemCount() {
        // The caller's list is not copied, so later changes to it appear here once the adapter is
        // notified.
        return billArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BiilingViewHolder holder, int position) {

        BillResponseData data = billArrayList.get(position);
        holder.billDate.setText(data.billmonthyear);
        holder.billNumber.setText(String.valueOf(data.billnumber));
        // A consumption of 0 leaves the field blank instead of showing "0"; a consumption of 145
        // displays as "145".
        holder.billConsumption.setText(data.consumption == 0 ? "" : ("" + data.consumption));
        // The text is the rupee sign in parentheses followed directly by the amount's string form,
        // so an amount of 250 reads "(₹)250".
        holder.billAmount.setText("(\u20B9)" + data.amount);

    }

    @NonNull
    @Override
    public BiilingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_billing, parent, false);
        return new BiilingViewHolder(itemView);
    }

    /**
     * Caches the four text views so that each rebind of a recycled row skips findViewById.
     */
    public static class BiilingViewHolder extends RecyclerView.ViewHolder {
        final TextView billDate;
        final TextView billNumber;
        final TextView billConsumption;
        final TextView billAmount;

        public BiilingViewHolder(View itemView) {
            super(itemView);
            billDate = itemView.findViewById(R.id.bill_date);
            billNumber = itemView.findViewById(R.id.bill_number);
            ImageView alertIcon = itemView.findViewById(R.id.alert_icon);
            billConsumption = itemView.findViewById(R.id.bill_uses);
            billAmount = itemView.findViewById(R.id.amount);
        }
    }
}
