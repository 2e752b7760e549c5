/*
 * Lists meter reading history records, one row per record in the caller's list, binding
 * identifiers, reading type, remark, date and six unit readings. Unit readings that are null or
 * empty show as NA through emptyValueCheck. The photos field is a comma-separated string; it is
 * split once per bind, its count is shown, and tapping the count opens ImageSliderActivity with
 * the entries when there is at least one.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.activtiy.ImageSliderActivity;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.webAPI.model.HistoryResponseData;

import java.util.ArrayList;

public class MeterHistoryAdapter extends RecyclerView.Adapter<MeterHistoryAdapter.ViewHolder> {
    private final ArrayList<HistoryResponseData> historyResponseData;
    private Context context;

    public MeterHistoryAdapter(Context context, ArrayList<HistoryResponseData> historyResponseData) {
        this.historyResponseData = historyResponseData;
        this.context = context;
    }

    /**
     * Returns the literal "NA" for null or empty input and the value otherwise; a string of spaces
     * is not empty, so it passes through as blank text.
     */
    private String emptyValueCheck(String value) {
        if (value == null || value.isEmpty()) {
           return "NA";
        }
        return value;
    }

    /**
     * A null or empty photo list gives an empty array, so the count reads 0 and tapping does nothing. For
     * example, "a.jpg,b.jpg" gives 2 entries, and "" gives none.
     */
    private String[] splitCommaSeparatedString(String list) {
        if (list == null || list.isEmpty())
            return new String[]{};
        // String.split drops trailing empty strings, so "a.jpg," gives 1 entry, while ",a.jpg"
        // gives 2 with an empty first entry.
        return list.split(",");
    }

    @Override
    public int getItemCount() {
        return historyResponseData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryResponseData data = historyResponseData.get(position);
        holder.consumerNumber.setText(data.consumernumber);
        holder.meterNumber.setText(data.meterno);
        holder.readingType.setText(TelrarexEnums.ReadingType.fromValue(Integer.valueOf(data.isnewmeter).intValue()).getStringValue());
        holder.installationDate.setText(data.meterreplacementdate);
        holder.remark.setText(data.readingremark);
        String[] imageArray = splitCommaSeparatedString(data.photos);
        // For example, two photos show "2 (view)" and no photos show "0 (view)".
        holder.images.setText(imageArray.length + " (view)");
        holder.powerFactor.setText(emptyValueCheck(data.pf));
        holder.exportKwh.setText(emptyValueCheck(data.kwh_e));
        holder.exportKvah.setText(emptyValueCheck(data.kvah_e));
        holder.kwh.setText(emptyValueCheck(data.kwh_i));
        holder.kvah.setText(emptyValueCheck(data.kvah_i));
        holder.kw.setText(emptyValueCheck(data.kw_i));
        // The listener captures this bind's imageArray and is replaced on every bind, so a
        // recycled row opens the photos of its current record; with zero entries the tap does
        // nothing.
        holder.images.setOnClickListener(v -> {
            if (imageArray.length > 0) {
                Intent intent = new Intent(context, ImageSliderActivity.class);
                // The entries are passed as a String array extra under the key image_slider_key.
                intent.putExtra("image_slider_key", imageArray);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meter_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's twelve text views once, so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView consumerNumber;
        final TextView readingType;
        final TextView remark;
        final TextView meterNumber;
        final TextView installationDate;
        final TextView images;
        final TextView powerFactor;
        final TextView exportKwh;
        final TextView exportKvah;
        final TextView kwh;
        final TextView kvah;
        final TextView kw;

        public ViewHolder(View view) {
            super(view);
            consumerNumber = itemView.findViewById(R.id.consumer_no_hty);
            readingType = itemView.findViewById(R.id.reading_type_hty);
            remark = itemView.findViewById(R.id.remark_hty);
            meterNumber = itemView.findViewById(R.id.meter_no_hty);
            installationDate = itemView.findViewById(R.id.installation_data_hty);
            images = itemView.findViewById(R.id.images_hty);
            powerFactor = itemView.findViewById(R.id.pf_unit_value);
            exportKwh = itemView.findViewById(R.id.export_kWh_unit_value);
            exportKvah = itemView.findViewById(R.id.export_kVAh_unit_value);
            kwh = itemView.findViewById(R.id.kwh_unit_value);
            kvah = itemView.findViewById(R.id.kVAh_unit_value);
            kw = itemView.findViewById(R.id.kw_unit_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
