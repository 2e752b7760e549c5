/*
 * Wraps one row-header item view and keeps its text view as a public final field that callers set
 * directly.
 */
package com.telrarex.tableview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.telrarex.R;

public class RowHeaderViewHolder extends AbstractViewHolder {
    @NonNull
    public final TextView row_header_textview;

    public RowHeaderViewHolder(@NonNull View p_View) {
        super(p_View);
        // Resolved once when the holder is created from its item view.
        row_header_textview =  p_View.findViewById(R.id.row_header_textview);
    }

}
