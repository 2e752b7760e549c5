/*
 * Binds one table cell's value into a text view that is looked up once when the holder is built,
 * so the holder can be rebound with setCell for each position.
 */
package com.telrarex.tableview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.telrarex.R;
import com.telrarex.tableview.model.Cell;

public class CellViewHolder extends AbstractViewHolder {

    @NonNull
    private final TextView cell_textview;

    public CellViewHolder(@NonNull View p_View) {
        super(p_View);
        // Looked up a single time here so that each rebind skips the view search.
        cell_textview = p_View.findViewById(R.id.cell_data);
    }

    /**
     * A null cell shows empty text; otherwise String.valueOf renders the data, so a cell whose
     * data is null shows the text "null".
     */
    public void setCell(@Nullable Cell p_Cell) {
        // Bind cell data
        cell_textview.setText(p_Cell == null ? "" : String.valueOf(p_Cell.getData()));
    }
}
