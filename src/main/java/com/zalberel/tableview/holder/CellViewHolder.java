/*
 * Holds the text view of one table cell, looked up once by id, and shows a cell's data as text
 * through String.valueOf.
 */
package com.zalberel.tableview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.zalberel.R;
import com.zalberel.tableview.model.Cell;

public class CellViewHolder extends AbstractViewHolder {
    @NonNull
    private final TextView cell_textview;

    public CellViewHolder(@NonNull View itemView) {
        super(itemView);
        // The text view is found once when the holder is built, so binding does not search again.
        cell_textview = itemView.findViewById(R.id.cell_data);
    }

    public void setCell(@Nullable Cell cell) {
        cell_textview.setText(String.valueOf(cell.getData()));
    }
}
