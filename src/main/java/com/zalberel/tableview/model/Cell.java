/*
 * Models an immutable table cell that holds an id and a value of any type. Its filter keyword is
 * the value's text form, fixed at construction, and getContent and getData return the same object.
 */
package com.zalberel.tableview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.filter.IFilterableModel;
import com.evrencoskun.tableview.sort.ISortableModel;

/**
 * <p>
 * A model class implementing
 * {@link ISortableModel} and {@link IFilterableModel} interface.
 * <p>
 * Cell data can be a number or text.
 */

public class Cell implements ISortableModel, IFilterableModel {

    @NonNull
    private final String mId;
    @NonNull
    private final String mFilterKeyword;
    @Nullable
    private final Object mData;

    public Cell(@NonNull final String id, @Nullable final Object data) {
        mId = id;
        mData = data;

        // String.valueOf turns a null value into the text "null", so such a cell matches a filter
        // for that word.
        mFilterKeyword = String.valueOf(data);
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

    @NonNull
    @Override
    public String getFilterableKeyword() {
        return mFilterKeyword;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }
}
