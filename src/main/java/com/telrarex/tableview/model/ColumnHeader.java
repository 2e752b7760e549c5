/*
 * A Cell whose data must be a string, inheriting id, content and keyword.
 */
package com.telrarex.tableview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ColumnHeader extends Cell{
    public ColumnHeader(@NonNull String p_id, @Nullable String p_data) {
        super(p_id, p_data);
    }
}
