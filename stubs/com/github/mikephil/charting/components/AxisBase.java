// Stand-in for MPAndroidChart's AxisBase (not served by any registry): an axis's range, label
// positions, label formatter and grid lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    /** The values at which labels stand; the chart computes them each time it draws. */
    public float[] mEntries = new float[]{};

    private IAxisValueFormatter mValueFormatter;
    private boolean mDrawGridLines = true;
    private float[] mGridDashIntervals;
    private float mGridDashPhase;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mCenterAxisLabels;
    private boolean mCustomAxisMin;
    private boolean mCustomAxisMax;
    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label formatter; null labels with the plain number. */
    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Draws the grid lines dashed; a zero line length leaves them solid. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashIntervals = lineLength > 0f ? new float[]{lineLength, spaceLength} : null;
        mGridDashPhase = phase;
    }

    /** Dash and gap length in dp of the grid lines, or null for solid lines. */
    public float[] getGridDashIntervals() {
        return mGridDashIntervals;
    }

    public float getGridDashPhase() {
        return mGridDashPhase;
    }

    /** The smallest step between two labels; setting it turns it on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /** How many labels the axis aims at, 2 to 25. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Draws each label half a step after its value, between two grid lines. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the range from the data's range where no minimum or maximum was set; space is added
     * beyond the data by that fraction of its range.
     */
    public void calculate(float dataMin, float dataMax, float space) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = Math.max(1f, Math.abs(dataMax));
        }
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin - range * space;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax + range * space;
        }
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
    }
}
