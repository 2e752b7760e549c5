/*
 * A column header cell whose value is limited to a String; otherwise it behaves like Cell.
 */
package com.zalberel.tableview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ColumnHeader extends Cell {

    public ColumnHeader(@NonNull final String id, @Nullable final String data) {
        super(id, data);
    }
}
