/*
 * Immutable table cell model holding an id and any data value. It serves that value both as
 * sortable content and as a filter keyword for the table library's sort and filter interfaces.
 */
package com.telrarex.tableview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.filter.IFilterableModel;
import com.evrencoskun.tableview.sort.ISortableModel;

public class Cell implements ISortableModel, IFilterableModel {
    @NonNull
    private final String mId;
    @Nullable
    private final Object mData;

    @NonNull
    private final String mFilterKeyword;

    public Cell(@NonNull String p_Id, @Nullable Object p_Data) {
        mId = p_Id;
        mData = p_Data;
        // Computed once at construction: null data gives the keyword "null", and later changes
        // inside a mutable data object do not update it.
        mFilterKeyword = String.valueOf(p_Data);
    }

    @Nullable
    @Override
    public Object getContent() {
        return mData;
    }

    @Nullable
    public Object getData() {
        return mData;
    }

    @Override
    @NonNull
    public String getFilterableKeyword() {
        return mFilterKeyword;
    }

    @Override
    @NonNull
    public String getId() {
        return mId;
    }

}
