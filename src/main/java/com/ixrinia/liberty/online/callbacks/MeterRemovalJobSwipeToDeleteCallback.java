/*
 * Connects the installer's decommissioned token list to an ItemTouchHelper. Dragging is disabled,
 * and a finished left swipe passes the row's adapter position to the adapter's deleteItem.
 */
package com.ixrinia.liberty.online.callbacks;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.adapter.installer.InstallerDecommissionedTokenRecyclerViewAdapter;

/**
 * Swiping a meter removal job to the left deletes it through the adapter.
 */
public class MeterRemovalJobSwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final InstallerDecommissionedTokenRecyclerViewAdapter mAdapter;

    public MeterRemovalJobSwipeToDeleteCallback(InstallerDecommissionedTokenRecyclerViewAdapter adapter) {
        // Zero drag directions and LEFT as the only swipe direction, so a right swipe is not acted
        // on.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.deleteItem(viewHolder.getAdapterPosition());
    }
}
