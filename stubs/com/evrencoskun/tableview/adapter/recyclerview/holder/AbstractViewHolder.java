// Stand-in for evrencoskun TableView's AbstractViewHolder (not served by any registry): the holder
// of one cell, row header or column header view of a table.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
