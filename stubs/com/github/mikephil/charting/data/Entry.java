// Stand-in for MPAndroidChart's Entry (not served by any registry): one point of a data set, an x
// and a y value.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** Moves the point along x; BarData.groupBars places each bar of a group this way. */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
