// Stand-in for thoughtbot expandablerecyclerview's ChildViewHolder (served only for the old support
// library): the view of one child row of an expanded group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
