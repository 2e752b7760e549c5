// Stand-in for MPAndroidChart's ViewPortHandler (not served by any registry): the area of the view
// in which the chart draws its data, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /** The area inside the axes, in pixels. */
    public RectF getContentRect() {
        return mContentRect;
    }
}
