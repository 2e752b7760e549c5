// Stand-in for MPAndroidChart's BarData (not served by any registry): the bar data sets of a chart,
// their bar width and their grouping side by side.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    /** Width of each bar in x units. */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Places the i-th bars of all data sets side by side as group i, starting at fromX. Each group
     * is half a group space, then per set half a bar space, the bar and half a bar space, then half a
     * group space wide; the bars of a set keep their order in the data.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int maxEntryCount = 0;
        for (BarDataSet set : mDataSets) {
            maxEntryCount = Math.max(maxEntryCount, set.getValues().size());
        }
        for (int i = 0; i < maxEntryCount; i++) {
            fromX += groupSpace / 2f;
            for (BarDataSet set : mDataSets) {
                fromX += barSpace / 2f + mBarWidth / 2f;
                if (i < set.getValues().size()) {
                    set.getValues().get(i).setX(fromX);
                }
                fromX += mBarWidth / 2f + barSpace / 2f;
            }
            fromX += groupSpace / 2f;
        }
        notifyDataChanged();
    }
}
