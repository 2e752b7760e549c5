/*
 * Renders HeaderDatum entries as rows in an adapter-backed view, each row showing the key as a
 * title and the value followed by its unit.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberel.R;
import com.zalberel.webAPI.model.HeaderDatum;

import java.util.ArrayList;

public class ConsumptionHeaderData extends ArrayAdapter<HeaderDatum> {

    public ConsumptionHeaderData(@NonNull Context context, ArrayList<HeaderDatum> headerDatumArrayList) {
        // Passes 0 as the layout resource because getView inflates its own row layout.
        super(context, 0, headerDatumArrayList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses a recycled row when one is offered and inflates layout_consumtion_header_value
        // only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_consumtion_header_value, parent, false);
        }

        HeaderDatum headerDatum = getItem(position);

        TextView titleHeader = convertView.findViewById(R.id.title_header);
        TextView headerDataValue = convertView.findViewById(R.id.header_data_value);
        titleHeader.setText(headerDatum.key);
        // Joins the value and the unit with one space, so a value of 12 and a unit of "kWh" read
        // "12 kWh"; a null unit would show as "null".
        headerDataValue.setText(headerDatum.value + " " + headerDatum.unit);
        return convertView;
    }
}
