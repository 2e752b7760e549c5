// Stand-in for MPAndroidChart's BarLineChartBase (not served by any registry): a plain working
// chart view. It draws its data inside an x axis and a left and right y axis with their labels,
// grid lines and limit lines, a legend of the labelled data sets, and "No chart data available."
// without data. Taps select the nearest point, drags move along the data and pinches zoom.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View implements LineDataProvider {

    private static final String NO_DATA_TEXT = "No chart data available.";

    protected T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The description is kept here but never drawn. While it is enabled, the library draws its
     * text in the chart's bottom right corner, with "Description Label" as the default.
     */
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener mSelectionListener;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private int mMaxVisibleCount = 100;

    // Zoom per axis and the share of the full range hidden left of (below) the visible part.
    private float mZoomX = 1f;
    private float mZoomY = 1f;
    private float mMinZoomX = 1f;
    private float mMinZoomY = 1f;
    private float mOffsetX;
    private float mOffsetY;
    private float mXInterval = 1f;
    // Share of each data set drawn while animateX runs.
    protected float mPhaseX = 1f;

    private Entry mHighlighted;
    private DataSet<?> mHighlightedSet;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        // This stub has no double-tap zoom and no fling deceleration. By default the library zooms
        // in on a double tap and keeps a drag gliding after a fling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectNearest(e.getX());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled) {
                    return false;
                }
                RectF content = mViewPortHandler.getContentRect();
                if (content.width() > 0f && content.height() > 0f) {
                    mOffsetX += distanceX / content.width() / mZoomX;
                    mOffsetY -= distanceY / content.height() / mZoomY;
                    clampOffsets();
                    invalidate();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fx = detector.getScaleFactor();
                float fy = fx;
                // Without pinch zoom, the library zooms only one axis for the whole gesture. It is
                // the axis along which the fingers started farther apart, or the only axis whose
                // scaling is enabled.
                if (!mPinchZoom) {
                    fx = detector.getPreviousSpanX() > 0f ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                    fy = detector.getPreviousSpanY() > 0f ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                }
                // The offsets stay as they are, so a zoom keeps the lowest visible x and y values
                // at the left and bottom edges. The library zooms about the point between the
                // fingers.
                if (mScaleXEnabled) {
                    mZoomX = Math.max(mMinZoomX, mZoomX * fx);
                }
                if (mScaleYEnabled) {
                    mZoomY = Math.max(mMinZoomY, mZoomY * fy);
                }
                clampOffsets();
                invalidate();
                return true;
            }
        });
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        mHighlightedSet = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Removes the data; the chart then shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlighted = null;
        mHighlightedSet = null;
        invalidate();
    }

    /** Takes the axis ranges again from the data, after the data was changed. */
    public void notifyDataSetChanged() {
        if (mData == null || !mData.hasEntries()) {
            return;
        }
        float half = getBarHalfWidth();
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half, 0f);
        calculateYAxis(mAxisLeft);
        calculateYAxis(mAxisRight);
    }

    private void calculateYAxis(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
            }
            // Bars stand on zero, so zero is inside the range.
            if (set instanceof BarDataSet && !set.getValues().isEmpty()) {
                // The library's y axis spans only the entries' smallest and largest values plus
                // its top and bottom space. A bar chart there starts at zero only when the axis
                // minimum is set to zero.
                min = Math.min(min, 0f);
                max = Math.max(max, 0f);
            }
        }
        if (min > max) {
            min = mData.getYMin();
            max = mData.getYMax();
        }
        axis.calculate(min, max, 0.1f);
    }

    /** Half the width of a bar, kept free at both ends of the x range. */
    protected float getBarHalfWidth() {
        return 0f;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** With pinch zoom both axes zoom alike; without, each axis follows the fingers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Value labels are drawn only while fewer entries than this (times the x zoom) are in the chart. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** The least zoom of each axis; the chart zooms in to it at once, showing the start of the data. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mMinZoomX = Math.max(1f, scaleX);
        mMinZoomY = Math.max(1f, scaleY);
        mZoomX = Math.max(mZoomX, mMinZoomX);
        mZoomY = Math.max(mZoomY, mMinZoomY);
        clampOffsets();
        invalidate();
    }

    /** Draws the data from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            mPhaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The width of the x range in view. */
    public float getVisibleXRange() {
        return (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) / mZoomX;
    }

    private void clampOffsets() {
        mOffsetX = Math.max(0f, Math.min(1f - 1f / mZoomX, mOffsetX));
        mOffsetY = Math.max(0f, Math.min(1f - 1f / mZoomY, mOffsetY));
    }

    private float lowestVisibleX() {
        return mXAxis.getAxisMinimum() + mOffsetX * (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
    }

    /** The area inside the axes, as last laid out. */
    protected RectF getContentRect() {
        return mViewPortHandler.getContentRect();
    }

    protected float xToPx(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - lowestVisibleX()) / getVisibleXRange() * content.width();
    }

    protected float yToPx(float y, YAxis axis) {
        RectF content = mViewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float lowest = axis.getAxisMinimum() + mOffsetY * range;
        return content.bottom - (y - lowest) / (range / mZoomY) * content.height();
    }

    protected YAxis axisFor(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    protected float px(float dp) {
        return dp * mDensity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (mZoomX > 1f || mZoomY > 1f) {
            // Keeps a surrounding scroll view from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mScaleXEnabled || mScaleYEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void selectNearest(float touchX) {
        if (mData == null || !mData.hasEntries()) {
            return;
        }
        Entry nearest = null;
        DataSet<?> nearestSet = null;
        // Only the horizontal distance counts here, and a tap more than 40dp from every entry
        // selects nothing. The library's default highlight reach is 500dp.
        float best = px(40f);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                float distance = Math.abs(xToPx(e.getX()) - touchX);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                    nearestSet = set;
                }
            }
        }
        if (nearest == null || nearest == mHighlighted) {
            mHighlighted = null;
            mHighlightedSet = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlighted = nearest;
            mHighlightedSet = nearestSet;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(nearest,
                        new Highlight(nearest.getX(), nearest.getY(), mData.getDataSets().indexOf(nearestSet)));
            }
        }
        invalidate();
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mData.hasEntries()) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(px(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float xMin = lowestVisibleX();
        mXInterval = computeAxisValues(mXAxis, xMin, xMin + getVisibleXRange());
        computeYAxisValues(mAxisLeft);
        computeYAxisValues(mAxisRight);
        computeContentRect();
        RectF content = mViewPortHandler.getContentRect();

        if (mDrawGridBackground) {
            mPaint.reset();
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawGridLines(canvas);
        drawLimitLines(canvas, true);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawHighlight(canvas);
        canvas.restore();
        drawLimitLines(canvas, false);
        drawAxes(canvas);
        drawLegend(canvas, true);
    }

    private void computeYAxisValues(YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float lowest = axis.getAxisMinimum() + mOffsetY * range;
        computeAxisValues(axis, lowest, lowest + range / mZoomY);
    }

    /** Puts the label values of the axis between min and max into its entries; returns their step. */
    private static float computeAxisValues(AxisBase axis, float min, float max) {
        float range = max - min;
        if (range <= 0f) {
            axis.mEntries = new float[]{};
            return 1f;
        }
        double interval = range / axis.getLabelCount();
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        interval = Math.ceil(interval / magnitude) * magnitude;
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        double first = Math.ceil(min / interval) * interval;
        if (axis.isCenterAxisLabelsEnabled()) {
            first -= interval;
        }
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= max + interval * 1e-4; v += interval) {
            values.add((float) v);
        }
        axis.mEntries = new float[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Adding zero turns -0 into 0, so no label reads "-0".
            axis.mEntries[i] = values.get(i) + 0f;
        }
        return (float) interval;
    }

    private static String axisLabel(AxisBase axis, float value, float interval) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        int digits = interval < 1f ? (int) Math.ceil(-Math.log10(interval)) : 0;
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    private float yInterval(YAxis axis) {
        return axis.mEntries.length > 1 ? axis.mEntries[1] - axis.mEntries[0] : 1f;
    }

    private float maxLabelWidth(AxisBase axis, float interval) {
        mPaint.reset();
        mPaint.setTextSize(px(axis.getTextSize()));
        float width = 0f;
        for (float v : axis.mEntries) {
            width = Math.max(width, mPaint.measureText(axisLabel(axis, v, interval)));
        }
        return width;
    }

    private float xLabelHeight() {
        float textHeight = px(mXAxis.getTextSize());
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        return (float) (maxLabelWidth(mXAxis, mXInterval) * Math.abs(Math.sin(angle)) + textHeight * Math.abs(Math.cos(angle)));
    }

    private void computeContentRect() {
        float pad = px(5f);
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad + px(mAxisLeft.getTextSize()) / 2f;
        float bottom = getHeight() - getPaddingBottom() - pad - drawLegend(null, false);
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += maxLabelWidth(mAxisLeft, yInterval(mAxisLeft)) + pad;
        }
        if (mAxisRight.isEnabled() && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right -= maxLabelWidth(mAxisRight, yInterval(mAxisRight)) + pad;
        }
        if (mXAxis.isEnabled()) {
            // Every position except BOTTOM puts the labels above the content area here. The
            // library draws BOTH_SIDED labels on both edges and draws the INSIDE positions within
            // the content area.
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= xLabelHeight() + pad;
            } else {
                top += xLabelHeight() + pad;
            }
        }
        mViewPortHandler.getContentRect().set(left, top, Math.max(left + 1f, right), Math.max(top + 1f, bottom));
    }

    private void setLinePaint(int color, float widthDp, float[] dashDp, float phaseDp) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(px(widthDp));
        if (dashDp != null) {
            mPaint.setPathEffect(new DashPathEffect(new float[]{px(dashDp[0]), px(dashDp[1])}, px(phaseDp)));
        }
    }

    private void drawGridLines(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            // Grid lines here are always a fixed light grey and 1dp wide. The library uses each
            // axis's own grid colour and width, which default to grey and 1dp.
            setLinePaint(Color.rgb(220, 220, 220), 1f, mXAxis.getGridDashIntervals(), mXAxis.getGridDashPhase());
            for (float v : mXAxis.mEntries) {
                float x = xToPx(v);
                if (x >= content.left && x <= content.right) {
                    canvas.drawLine(x, content.top, x, content.bottom, mPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                setLinePaint(Color.rgb(220, 220, 220), 1f, axis.getGridDashIntervals(), axis.getGridDashPhase());
                for (float v : axis.mEntries) {
                    float y = yToPx(v, axis);
                    if (y >= content.top && y <= content.bottom) {
                        canvas.drawLine(content.left, y, content.right, y, mPaint);
                    }
                }
            }
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        RectF content = mViewPortHandler.getContentRect();
        // Only the limit lines of the two y axes are drawn here. The library also draws the x
        // axis's limit lines, as vertical lines.
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                float y = yToPx(line.getLimit(), axis);
                if (y < content.top || y > content.bottom) {
                    continue;
                }
                setLinePaint(line.getLineColor(), line.getLineWidth(), line.getDashIntervals(), line.getDashPhase());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
                if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                    mPaint.reset();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(line.getLineColor());
                    mPaint.setTextSize(px(axis.getTextSize()));
                    LimitLine.LimitLabelPosition position = line.getLabelPosition();
                    boolean right = position == LimitLine.LimitLabelPosition.RIGHT_TOP
                            || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                    boolean above = position == LimitLine.LimitLabelPosition.RIGHT_TOP
                            || position == LimitLine.LimitLabelPosition.LEFT_TOP;
                    mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(line.getLabel(), right ? content.right - px(4f) : content.left + px(4f),
                            above ? y - px(3f) : y + px(axis.getTextSize()) + px(3f), mPaint);
                }
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float pad = px(5f);
        if (mXAxis.isEnabled()) {
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float axisY = bottom ? content.bottom : content.top;
            setLinePaint(Color.GRAY, 1f, null, 0f);
            canvas.drawLine(content.left, axisY, content.right, axisY, mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(px(mXAxis.getTextSize()));
            float angle = mXAxis.getLabelRotationAngle();
            mPaint.setTextAlign(angle < 0f ? Paint.Align.RIGHT : angle > 0f ? Paint.Align.LEFT : Paint.Align.CENTER);
            // Turned labels hang from their end just outside the axis; level ones sit below (above) it.
            float textY = bottom ? axisY + pad + px(mXAxis.getTextSize()) * (angle == 0f ? 1f : 0.5f) : axisY - pad;
            for (float v : mXAxis.mEntries) {
                float x = xToPx(mXAxis.isCenterAxisLabelsEnabled() ? v + mXInterval / 2f : v);
                if (x < content.left - 1f || x > content.right + 1f) {
                    continue;
                }
                canvas.save();
                canvas.rotate(angle, x, textY);
                canvas.drawText(axisLabel(mXAxis, v, mXInterval), x, textY, mPaint);
                canvas.restore();
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == mAxisLeft;
            boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            float axisX = left ? content.left : content.right;
            setLinePaint(Color.GRAY, 1f, null, 0f);
            canvas.drawLine(axisX, content.top, axisX, content.bottom, mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(px(axis.getTextSize()));
            mPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = left == outside ? axisX - pad : axisX + pad;
            float interval = yInterval(axis);
            for (float v : axis.mEntries) {
                float y = yToPx(v, axis);
                if (y >= content.top - 1f && y <= content.bottom + 1f) {
                    canvas.drawText(axisLabel(axis, v, interval), textX, y + px(axis.getTextSize()) / 3f, mPaint);
                }
            }
        }
    }

    /** Lays out (and with draw set, draws) the legend below the chart; returns its height. */
    private float drawLegend(Canvas canvas, boolean draw) {
        float textSize = px(10f);
        float form = px(8f);
        float gap = px(6f);
        float lineHeight = textSize + gap;
        float x = getPaddingLeft() + gap;
        int rows = 0;
        float top = getHeight() - getPaddingBottom() - gap;
        List<DataSet<?>> labelled = new ArrayList<>();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().trim().isEmpty()) {
                labelled.add(set);
            }
        }
        if (labelled.isEmpty()) {
            return 0f;
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        float[] xs = new float[labelled.size()];
        int[] rowOf = new int[labelled.size()];
        for (int i = 0; i < labelled.size(); i++) {
            String label = labelled.get(i).getLabel().replace('\n', ' ').trim();
            float width = form + gap / 2f + mPaint.measureText(label) + gap;
            if (x + width > getWidth() - getPaddingRight() && x > getPaddingLeft() + gap) {
                rows++;
                x = getPaddingLeft() + gap;
            }
            xs[i] = x;
            rowOf[i] = rows;
            x += width;
        }
        float height = (rows + 1) * lineHeight;
        if (draw) {
            for (int i = 0; i < labelled.size(); i++) {
                float baseline = top - height + (rowOf[i] + 1) * lineHeight - gap;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(labelled.get(i).getColor());
                canvas.drawRect(xs[i], baseline - form, xs[i] + form, baseline, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(labelled.get(i).getLabel().replace('\n', ' ').trim(), xs[i] + form + gap / 2f, baseline, mPaint);
            }
        }
        return height;
    }

    /** Whether value labels are drawn, by the number of entries and the zoom. */
    protected boolean valuesShown() {
        int count = 0;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            count += set.getValues().size();
        }
        return count < mMaxVisibleCount * mZoomX;
    }

    protected String valueLabel(DataSet<?> set, Entry e) {
        ValueFormatter formatter = set.getValueFormatter();
        if (formatter != null) {
            return formatter.getFormattedValue(e.getY(), e, mData.getDataSets().indexOf(set), mViewPortHandler);
        }
        return String.format(Locale.US, "%.1f", e.getY());
    }

    protected void setValuePaint(DataSet<?> set) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(px(set.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws a line data set: fill, line, circles and value labels, as far as the animation has come. */
    protected void drawLineSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        int count = (int) Math.ceil(entries.size() * mPhaseX);
        if (count == 0) {
            return;
        }
        YAxis axis = axisFor(set);
        Path path = new Path();
        path.moveTo(xToPx(entries.get(0).getX()), yToPx(entries.get(0).getY(), axis));
        float intensity = set.getCubicIntensity();
        for (int j = 1; j < count; j++) {
            Entry prev = entries.get(j - 1);
            Entry cur = entries.get(j);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                Entry prevPrev = entries.get(Math.max(j - 2, 0));
                Entry next = entries.get(Math.min(j + 1, count - 1));
                path.cubicTo(
                        xToPx(prev.getX() + (cur.getX() - prevPrev.getX()) * intensity),
                        yToPx(prev.getY() + (cur.getY() - prevPrev.getY()) * intensity, axis),
                        xToPx(cur.getX() - (next.getX() - prev.getX()) * intensity),
                        yToPx(cur.getY() - (next.getY() - prev.getY()) * intensity, axis),
                        xToPx(cur.getX()), yToPx(cur.getY(), axis));
            } else {
                path.lineTo(xToPx(cur.getX()), yToPx(cur.getY(), axis));
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillValue = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this)
                    : Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), 0f));
            float fillY = yToPx(fillValue, axis);
            Path fill = new Path(path);
            fill.lineTo(xToPx(entries.get(count - 1).getX()), fillY);
            fill.lineTo(xToPx(entries.get(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                RectF content = mViewPortHandler.getContentRect();
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        setLinePaint(set.getColor(), set.getLineWidth(), null, 0f);
        canvas.drawPath(path, mPaint);
        boolean values = set.isDrawValuesEnabled() && valuesShown();
        for (int j = 0; j < count; j++) {
            float x = xToPx(entries.get(j).getX());
            float y = yToPx(entries.get(j).getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(set.getCircleColor());
                // Circles are drawn solid here. By default the library cuts a white hole into each
                // one.
                canvas.drawCircle(x, y, px(set.getCircleRadius()), mPaint);
            }
            if (values) {
                setValuePaint(set);
                canvas.drawText(valueLabel(set, entries.get(j)), x, y - px(set.getCircleRadius()) - px(4f), mPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlighted == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        boolean lineSet = mHighlightedSet instanceof LineDataSet;
        int color = lineSet ? ((LineDataSet) mHighlightedSet).getHighLightColor() : Color.rgb(255, 187, 115);
        setLinePaint(color, 1f, null, 0f);
        float x = xToPx(mHighlighted.getX());
        // A highlighted bar also gets a vertical line here. The library instead paints over the
        // tapped bar in the set's highlight colour, partly see-through.
        canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        if (lineSet && ((LineDataSet) mHighlightedSet).isHorizontalHighlightIndicatorEnabled()) {
            float y = yToPx(mHighlighted.getY(), axisFor(mHighlightedSet));
            canvas.drawLine(content.left, y, content.right, y, mPaint);
        }
    }
}
