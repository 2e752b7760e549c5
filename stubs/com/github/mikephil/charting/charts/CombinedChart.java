// Stand-in for MPAndroidChart's CombinedChart (not served by any registry): a chart view that
// draws bar data and line data together, in a set order, inside its axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR,
        LINE
    }

    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The kinds of data in the order they are drawn; later ones are painted over earlier ones. */
    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    /** Draws each bar's value label above the bar; otherwise inside its top. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Draws a grey full-height shadow behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /**
     * This stand-in draws no stacked bars, so highlighting the full bar and highlighting the single
     * value are the same and there is nothing to change.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected float getBarHalfWidth() {
        return mData != null && mData.getBarData() != null ? mData.getBarData().getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.BAR && mData.getBarData() != null) {
                for (BarDataSet set : mData.getBarData().getDataSets()) {
                    drawBarSet(canvas, set, mData.getBarData());
                }
            } else if (order == DrawOrder.LINE && mData.getLineData() != null) {
                for (LineDataSet set : mData.getLineData().getDataSets()) {
                    drawLineSet(canvas, set);
                }
            }
        }
    }

    private void drawBarSet(Canvas canvas, BarDataSet set, BarData data) {
        RectF content = getContentRect();
        YAxis axis = axisFor(set);
        float half = data.getBarWidth() / 2f;
        int count = (int) Math.ceil(set.getValues().size() * mPhaseX);
        boolean values = set.isDrawValuesEnabled() && valuesShown();
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getValues().get(i);
            float left = xToPx(e.getX() - half);
            float right = xToPx(e.getX() + half);
            float top = yToPx(Math.max(e.getY(), 0f), axis);
            float bottom = yToPx(Math.min(e.getY(), 0f), axis);
            if (mDrawBarShadow) {
                mPaint.reset();
                mPaint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(left, content.top, right, content.bottom, mPaint);
            }
            mPaint.reset();
            mPaint.setColor(set.getColor());
            canvas.drawRect(left, top, right, bottom, mPaint);
            if (values) {
                setValuePaint(set);
                float y = mDrawValueAboveBar ? top - px(4f) : top + px(set.getValueTextSize()) + px(2f);
                canvas.drawText(valueLabel(set, e), (left + right) / 2f, y, mPaint);
            }
        }
    }
}
