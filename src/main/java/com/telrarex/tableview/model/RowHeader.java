/*
 * A Cell whose constructor accepts only string data, inheriting all its behaviour.
 */
package com.telrarex.tableview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RowHeader extends Cell{
    public RowHeader(@NonNull String p_id, @Nullable String p_data) {
        super(p_id,p_data);
    }
}
