// Stand-in for evrencoskun TableView's ISortableModel (not served by any registry): a table item
// that can be sorted by its content.
package com.evrencoskun.tableview.sort;

public interface ISortableModel {

    String getId();

    /** The value rows are sorted by; Comparable values of one class compare directly, others as text. */
    Object getContent();
}
