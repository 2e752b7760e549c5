/*
 * A GridView that, once setExpanded(true) is called, measures itself tall enough for all rows and
 * writes that height into its layout params. Its whole content then shows without inner scrolling.
 * With the flag off, which is the default, it measures like a normal GridView.
 */
package com.zalberel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, measure with the largest possible height so all rows are shown
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry, and AT_MOST lets
            // the grid take only what its rows need.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // This needs layout params to be set already, as they are once the view is attached to
            // a parent.
            getLayoutParams().height = getMeasuredHeight();

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
