// Stand-in for MPAndroidChart's BarEntry (not served by any registry): one bar, drawn from zero up
// to its y value at its x position.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
