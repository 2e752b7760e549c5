/*
 * Supplies the table view library with the views for cells, column headers, row headers and the
 * corner, and fills them from the model objects. Each create method inflates one layout and wraps
 * it in its own holder type. The matching bind method casts the holder back to that same type, so
 * a create method and its bind method must change together. Clicking the corner sorts the rows by
 * their row headers, alternating between ascending and descending.
 */
package com.ixrinia.tableview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.ixrinia.R;
import com.ixrinia.tableview.holder.CellViewHolder;
import com.ixrinia.tableview.holder.ColumnHeaderViewHolder;
import com.ixrinia.tableview.holder.RowHeaderViewHolder;
import com.ixrinia.tableview.model.Cell;
import com.ixrinia.tableview.model.ColumnHeader;
import com.ixrinia.tableview.model.RowHeader;

public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = TableViewAdapter.class.getSimpleName();

    @NonNull
    @Override
    public AbstractViewHolder onCreateCellViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Logged at error level each time a new cell holder is created; binding a reused holder
        // does not pass through here.
        Log.e(LOG_TAG, " onCreateCellViewHolder has been called");
        // Get cell xml layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.table_view_cell_layout, parent, false);

        // Create a Cell ViewHolder
        return new CellViewHolder(layout);
    }

    /**
     * Unlike the cell and row header holders, the column header holder also receives the table
     * view itself.
     */
    @NonNull
    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(@NonNull ViewGroup parent,
                                                             int viewType) {
        // Get Column Header xml Layout
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_column_header_layout, parent, false);

        // Create a ColumnHeader ViewHolder
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @NonNull
    @Override
    public View onCreateCornerView(@NonNull ViewGroup parent) {
        // Get Corner xml layout
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_corner_layout, parent, false);
        // Any state other than ASCENDING, including never sorted, sorts ascending, so the first
        // click gives ascending and later clicks alternate between the two orders.
        layout.setOnClickListener(v -> {
            if (getTableView().getRowHeaderSortingStatus() != SortState.ASCENDING) {
                Log.d("TableViewAdapter", "Order Ascending");
                getTableView().sortRowHeader(SortState.ASCENDING);
            } else {
                Log.d("TableViewAdapter", "Order Descending");
                getTableView().sortRowHeader(SortState.DESCENDING);
            }
        });
        return layout;
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Get Row Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.table_view_row_header_layout, parent, false);

        // Create a Row Header ViewHolder
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(@NonNull AbstractViewHolder holder, @Nullable Cell cellItemModel,
                                     int columnPosition, int rowPosition) {
        // This cast holds only because onCreateCellViewHolder always returns a CellViewHolder.
        CellViewHolder cellViewHolder = (CellViewHolder) holder;

        cellViewHolder.setCell(cellItemModel);
    }

    @Override
    public void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable ColumnHeader columnHeaderItemModel,
                                             int columnPosition) {
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.setColumnHeader(columnHeaderItemModel);
    }

    @Override
    public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable RowHeader rowHeaderItemModel,
                                          int rowPosition) {
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        // Writes directly into the holder's public text view; String.valueOf turns a null data
        // value into the text "null".
        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeaderItemModel.getData()));
    }

    @Override
    public int getColumnHeaderItemViewType(int columnPosition) {
        // Returning 0 for every position gives all column headers one view type, so they all share
        // the single layout inflated above.
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int rowPosition) {
        // As with column headers, one view type covers all row headers.
        return 0;
    }
}
