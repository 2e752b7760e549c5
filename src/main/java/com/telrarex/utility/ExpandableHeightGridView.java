/*
 * A GridView that, once setExpanded(true) is called, measures itself tall enough for all its rows
 * instead of the height its parent offers. It stores that height in its layout params. When not
 * expanded it measures exactly like a GridView.
 */
package com.telrarex.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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

    @Override
    public void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec
    ) {
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry. Used with AT_MOST,
            // it lets GridView grow to the full height of its content.
            int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params keeps later layout passes at the
            // full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does not request a layout, so the change applies on the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
