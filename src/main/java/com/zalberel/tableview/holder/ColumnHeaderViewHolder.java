/*
 * Finds the header text view once, and setColumnHeader writes a header's data into it as text.
 */
package com.zalberel.tableview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.zalberel.R;
import com.zalberel.tableview.model.ColumnHeader;

/**
 * Holds the text view for one column header.
 */
public class ColumnHeaderViewHolder extends AbstractViewHolder {
    @NonNull
    public final TextView column_header_textview;

    public ColumnHeaderViewHolder(@NonNull View itemView, @Nullable TableView tableView) {
        // findViewById runs once here, so setting a header on a reused holder only changes the
        // text.
        super(itemView);
        // The inflated layout must contain R.id.column_header_textview.
        column_header_textview = itemView.findViewById(R.id.column_header_textview);
    }

    public void setColumnHeader(@Nullable ColumnHeader columnHeader) {
        // A null header shows an empty string. String.valueOf turns any data object into its text,
        // and a null data object becomes the word "null".
        column_header_textview.setText(columnHeader == null ? "" : String.valueOf(columnHeader.getData()));
    }
}
