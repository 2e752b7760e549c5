package com.telrarex.tableview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.telrarex.R;
import com.telrarex.tableview.holder.CellViewHolder;
import com.telrarex.tableview.holder.ColumnHeaderViewHolder;
import com.telrarex.tableview.holder.RowHeaderViewHolder;
import com.telrarex.tableview.model.Cell;
import com.telrarex.tableview.model.ColumnHeader;
import com.telrarex.tableview.model.RowHeader;

/**
 * <h3>TableViewAdapter</h3>
 * <p>
 * Creates and binds the cell, header and corner views of the TableView.
 *
 */

public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = TableViewAdapter.class.getSimpleName();

    /**
     * Always 0, so every column header is created by the one onCreateColumnHeaderViewHolder
     * branch.
     */
    @Override
    public int getColumnHeaderItemViewType(int columnPosition) {
        // The unique ID for this type of column header item
        // If you have different items for Cell View by X (Column) position,
        // then you should fill this method to be able create different
        // type of CellViewHolder on "onCreateCellViewHolder"
        return 0;
    }

    /**
     * Always 0, so only one row header holder type exists.
     */
    @Override
    public int getRowHeaderItemViewType(int rowPosition) {
        // The unique ID for this type of row header item
        // If you have different items for Row Header View by Y (Row) position,
        // then you should fill this method to be able create different
        // type of RowHeaderViewHolder on "onCreateRowHeaderViewHolder"
        return 0;
    }

    /**
     * The cast holds because onCreateCellViewHolder only ever returns CellViewHolder.
     */
    @Override
    public void onBindCellViewHolder(@NonNull AbstractViewHolder holder, @Nullable Cell cellItemModel, int columnPosition, int rowPosition) {
        ((CellViewHolder) holder).setCell(cellItemModel);
    }

    @Override
    public void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable ColumnHeader columnHeaderItemModel, int columnPosition) {
        ((ColumnHeaderViewHolder) holder).setColumnHeader(columnHeaderItemModel);
    }

    /**
     * The cast relies on onCreateRowHeaderViewHolder always returning RowHeaderViewHolder.
     */
    @Override
    public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder,@Nullable RowHeader rowHeaderItemModel,int rowPosition) {
        ((RowHeaderViewHolder)holder).row_header_textview.setText(String.valueOf(rowHeaderItemModel.getData()));
    }

    @Override
    @NonNull
    public AbstractViewHolder onCreateCellViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.e(LOG_TAG," onCreateCellViewHolder has been called");
        // Get cell xml layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_cell_layout, parent, false);
        return new CellViewHolder(layout);
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout,parent,false);
        // The column header holder is also given the table view this adapter is attached to.
        return new ColumnHeaderViewHolder(layout,getTableView());
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    @NonNull
    @Override
    public View onCreateCornerView(@NonNull ViewGroup parent) {
        View corner = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_corner_layout, parent, false);
        // Any state other than ASCENDING, including the initial unsorted state, switches to
        // ascending. So the first click sorts ascending, and later clicks alternate between
        // ascending and descending.
        corner.setOnClickListener(view -> {
            // Toggle the sort order of the row headers
            if (getTableView().getRowHeaderSortingStatus() != SortState.ASCENDING) {
                Log.d(LOG_TAG, "Order Ascending");
                getTableView().sortRowHeader(SortState.ASCENDING);
            }else{
                Log.d(LOG_TAG, "Order Descending");
                getTableView().sortRowHeader(SortState.DESCENDING);
            }

        });
        return corner;
    }
}
