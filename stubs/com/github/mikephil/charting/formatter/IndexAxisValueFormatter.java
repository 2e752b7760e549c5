// Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served by any registry): labels the
// axis value i with the i-th of a list of texts.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {

    private String[] mValues = new String[0];

    public void setValues(String[] values) {
        mValues = values != null ? values : new String[0];
    }

    /** The text at the rounded value, or an empty label outside the list. */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length) {
            return "";
        }
        return mValues[index];
    }
}
