// Stand-in for evrencoskun TableView's SortState (not served by any registry): how a column or the
// row headers are sorted.
package com.evrencoskun.tableview.sort;

public enum SortState {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
