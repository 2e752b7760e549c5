// Stand-in for evrencoskun TableView's IFilterableModel (not served by any registry): a table item
// with the text a filter matches against.
package com.evrencoskun.tableview.filter;

public interface IFilterableModel {

    String getFilterableKeyword();
}
