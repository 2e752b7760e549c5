package com.ixrinia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * When expanded, it measures its full content height so every row is laid out at once instead of
 * scrolling inside the grid.
 */
public class ExpandableHeightGridView extends GridView {


    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);

    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);

    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isExpanded()) {

            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                    MeasureSpec.AT_MOST);

            // Integer.MAX_VALUE >> 7 is 16,777,215 px, larger than any realistic content.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Stores the measured height so the parent gives the grid its full height. This needs
            // layout params, which a parent sets before measuring.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * This does not request a new layout, so it should be set before the first measure or followed
     * by requestLayout.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
