/*
 * Measures with the width and height specs swapped, then swaps the measured size, so the text is
 * laid out as if horizontal but the view takes the rotated box. onDraw turns the canvas to match.
 */
package com.zalberel.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn turned a quarter left, reading bottom to top, as a chart's y-axis label.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, text that measures 120 wide and 20 high gets measured against the swapped
        // specs, then stored as 20 wide and 120 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        canvas.save();
        // Moving the origin to the bottom-left and rotating by -90 degrees makes x run upward, so
        // the text reads from bottom to top.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        // Padding is applied after the rotation, so it offsets the text along the rotated axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // Only the text layout is drawn, since super.onDraw is not called. This is why the paint's
        // colour and state are set first.
        getLayout().draw(canvas);
        // Undoes the translations and rotation so later drawing on this canvas is not turned.
        canvas.restore();
    }
}
