package com.zalberel.tableview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;

/**
 * Touch listener of the daily charge table. Taps on cells and headers change nothing; the rows
 * are sorted from the corner view (see TableViewAdapter).
 */
public class TableViewListener implements ITableViewListener {
    public TableViewListener(@NonNull TableView tableView) {
    }

    @Override
    public void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
    }

    @Override
    public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
    }

    @Override
    public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
    }
}
