// Stand-in for evrencoskun TableView's TableView (not served by any registry): a plain working
// table view. It lays out the corner view and column headers in its first row and each row's
// header and cells after it, all made and bound by its adapter, scrolls both ways, sorts its rows
// by their row headers and tells its listener which item was tapped.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.ISortableModel;
import com.evrencoskun.tableview.sort.SortState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableView extends FrameLayout {

    private final TableLayout mTable;
    private AbstractTableAdapter<?, ?, ?> mAdapter;
    private ITableViewListener mListener;
    private SortState mRowHeaderSortState = SortState.UNSORTED;
    // Adapter row shown at each place of the table, in display order.
    private final List<Integer> mRowOrder = new ArrayList<>();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The headers scroll away with the cells in this stub, because everything sits in one
        // TableLayout. The library keeps the column header row and the row header column fixed and
        // scrolls the cells beneath them.
        ScrollView vertical = new ScrollView(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        mTable = new TableLayout(context);
        horizontal.addView(mTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vertical.addView(horizontal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        mAdapter = adapter;
        adapter.setTableView(this);
        refresh();
    }

    public void setTableViewListener(ITableViewListener listener) {
        mListener = listener;
    }

    public SortState getRowHeaderSortingStatus() {
        return mRowHeaderSortState;
    }

    /** Orders the rows by their row headers' content; UNSORTED restores the adapter's order. */
    public void sortRowHeader(SortState sortState) {
        mRowHeaderSortState = sortState;
        build(mAdapter);
    }

    /** Builds the table again from the adapter's items, in the adapter's order. */
    public void refresh() {
        mRowHeaderSortState = SortState.UNSORTED;
        build(mAdapter);
    }

    private <CH, RH, C> void build(AbstractTableAdapter<CH, RH, C> adapter) {
        mTable.removeAllViews();
        if (adapter == null) {
            return;
        }
        List<RH> rowHeaders = adapter.getRowHeaderItems();
        List<List<C>> cells = adapter.getCellItems();
        mRowOrder.clear();
        for (int i = 0; i < rowHeaders.size(); i++) {
            mRowOrder.add(i);
        }
        if (mRowHeaderSortState != SortState.UNSORTED) {
            Collections.sort(mRowOrder, (a, b) -> compareContent(rowHeaders.get(a), rowHeaders.get(b)));
            if (mRowHeaderSortState == SortState.DESCENDING) {
                Collections.reverse(mRowOrder);
            }
        }

        TableRow headerRow = new TableRow(getContext());
        headerRow.addView(adapter.onCreateCornerView(headerRow));
        List<CH> columnHeaders = adapter.getColumnHeaderItems();
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = adapter.onCreateColumnHeaderViewHolder(headerRow, adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            final int c = column;
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onColumnHeaderClicked(holder, c);
                }
            });
            headerRow.addView(holder.itemView);
        }
        mTable.addView(headerRow);

        for (int row : mRowOrder) {
            TableRow tableRow = new TableRow(getContext());
            AbstractViewHolder rowHolder = adapter.onCreateRowHeaderViewHolder(tableRow, adapter.getRowHeaderItemViewType(row));
            adapter.onBindRowHeaderViewHolder(rowHolder, rowHeaders.get(row), row);
            rowHolder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onRowHeaderClicked(rowHolder, row);
                }
            });
            tableRow.addView(rowHolder.itemView);
            List<C> rowCells = row < cells.size() ? cells.get(row) : Collections.emptyList();
            for (int column = 0; column < rowCells.size(); column++) {
                // Each cell is made with view type 0 in this stub. The library passes the
                // adapter's getCellItemViewType for the cell's column.
                AbstractViewHolder cellHolder = adapter.onCreateCellViewHolder(tableRow, 0);
                adapter.onBindCellViewHolder(cellHolder, rowCells.get(column), column, row);
                final int c = column;
                cellHolder.itemView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onCellClicked(cellHolder, c, row);
                    }
                });
                tableRow.addView(cellHolder.itemView);
            }
            mTable.addView(tableRow);
        }
    }

    /** Compares two row headers by their content: alike Comparable values directly, others as text. */
    @SuppressWarnings("unchecked")
    private static int compareContent(Object first, Object second) {
        Object a = first instanceof ISortableModel ? ((ISortableModel) first).getContent() : first;
        Object b = second instanceof ISortableModel ? ((ISortableModel) second).getContent() : second;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
