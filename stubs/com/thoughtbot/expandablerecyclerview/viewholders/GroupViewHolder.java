// Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder (served only for the old support
// library): the view of a group's header row; a tap on it expands or collapses the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    /** Called when the row is bound while its group is expanded. */
    public void expand() {
    }

    /** Called when the row is bound while its group is collapsed. */
    public void collapse() {
    }
}
