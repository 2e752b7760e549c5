// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry): turns axis values and
// the values of entries into label text. Subclasses override the form they need.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class ValueFormatter implements IAxisValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Label of an entry's value; by default the same as getFormattedValue(value). */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
