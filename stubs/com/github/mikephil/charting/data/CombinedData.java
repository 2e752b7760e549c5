// Stand-in for MPAndroidChart's CombinedData (not served by any registry): line data and bar data
// drawn in one chart over one range.
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        collectDataSets();
    }

    public void setData(BarData data) {
        mBarData = data;
        collectDataSets();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    private void collectDataSets() {
        mDataSets.clear();
        if (mLineData != null) {
            mDataSets.addAll(mLineData.getDataSets());
        }
        if (mBarData != null) {
            mDataSets.addAll(mBarData.getDataSets());
        }
        notifyDataChanged();
    }
}
