package com.zalberel.tableview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.zalberel.R;
import com.zalberel.tableview.holder.CellViewHolder;
import com.zalberel.tableview.holder.ColumnHeaderViewHolder;
import com.zalberel.tableview.holder.RowHeaderViewHolder;
import com.zalberel.tableview.model.Cell;
import com.zalberel.tableview.model.ColumnHeader;
import com.zalberel.tableview.model.RowHeader;

/**
 * Feeds TableViewModel output to the table. Each column is one record and each row is one field,
 * with one holder class for each of the three model types.
 */
public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = TableViewAdapter.class.getSimpleName();

    /**
     * Every cell uses one layout and one holder class, so onBindCellViewHolder can cast without
     * checking the view type.
     */
    @Override
    @NonNull
    public AbstractViewHolder onCreateCellViewHolder(@NonNull ViewGroup parent, int viewType) {

        Log.e(LOG_TAG, " onCreateCellViewHolder has been called");
        // Get cell xml layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .table_view_cell_layout, parent, false);

        // Create a Cell ViewHolder
        return new CellViewHolder(layout);
    }


    @Override
    @NonNull
    public AbstractViewHolder onCreateColumnHeaderViewHolder(@NonNull ViewGroup parent, int
            viewType) {

        // Get Column Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .table_view_column_header_layout, parent, false);

        // Create a ColumnHeader ViewHolder
        return new ColumnHeaderViewHolder(layout, getTableView());
    }


    /**
     * The corner view is the sort toggle for the row headers.
     */
    @Override
    @NonNull
    public View onCreateCornerView(@NonNull ViewGroup parent) {
        // Get Corner xml layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .table_view_corner_layout, parent, false);
        layout.setOnClickListener(v -> {

            // Any state other than ASCENDING, including unsorted, sorts ascending first. The next
            // click switches to descending, and later clicks alternate.
            if (getTableView().getRowHeaderSortingStatus()!= SortState.ASCENDING){
                Log.d(LOG_TAG, "Order Ascending");
                getTableView().sortRowHeader(SortState.ASCENDING);
            }else {

                Log.d(LOG_TAG, "Order Descending");
                getTableView().sortRowHeader(SortState.DESCENDING);
            }

        });
        return layout;
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        // The unique ID for this type of column header item
        // If you have different items for Cell View by X (Column) position,
        // then you can add more ID's and control it manually
        return 0;
    }


    @Override
    public int getRowHeaderItemViewType(int position) {
        // The unique ID for this type of row header item
        // If you have different items for Row Header View by Y (Row) position,
        // then you can add more ID's and control it manually
        return 0;
    }

    @Override
    @NonNull
    public AbstractViewHolder onCreateRowHeaderViewHolder(@NonNull ViewGroup parent, int
            viewType) {


        // attachToRoot is false because RecyclerView adds the holder's view to the parent itself.
        // Attaching it here would add it twice.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .table_view_row_header_layout, parent, false);

        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(@NonNull AbstractViewHolder holder, @Nullable Cell cellItemModel, int
            columnPosition, int rowPosition) {
        // This cast holds because onCreateCellViewHolder always returns a CellViewHolder. If cells
        // get another holder type, this cast must change too or it throws ClassCastException.
        CellViewHolder cellViewHolder = (CellViewHolder) holder;
        cellViewHolder.setCell(cellItemModel);
    }

    @Override
    public void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable ColumnHeader
            columnHeaderItemModel, int columnPosition) {
        // The same rule applies here: column header holders come only from
        // onCreateColumnHeaderViewHolder.
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.setColumnHeader(columnHeaderItemModel);
    }


    @Override
    public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable RowHeader
            rowHeaderItemModel, int rowPosition) {
        // The same rule applies here: row header holders come only from
        // onCreateRowHeaderViewHolder.
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeaderItemModel.getData()));
    }

}
