// Stand-in for the stateprogressbar library's StateProgressBar (not served by any registry): a
// plain working step indicator. It draws its states as numbered circles joined by a line, filled
// up to the current state (moving there with an animation when enabled) or all filled once all
// states are completed, with each state's description below its circle.
package com.kofigyan.stateprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1),
        TWO(2),
        THREE(3),
        /**
         * The states stop at FOUR here, while the library's StateNumber goes on to FIVE, so this
         * stub cannot show a fifth state.
         */
        FOUR(4);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int FOREGROUND = Color.rgb(63, 81, 181);
    private static final int BACKGROUND = Color.rgb(220, 220, 220);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private String[] mDescriptions = new String[0];
    private Typeface mDescriptionTypeface;
    private Typeface mNumberTypeface;
    private boolean mAnimateToCurrentState;
    private int mMaxState = 4;
    private int mCurrentState = 1;
    private boolean mAllCompleted;
    // How far the filled line reaches, in states (1 = first circle).
    private float mFilledTo = 1f;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setStateDescriptionData(String[] descriptions) {
        mDescriptions = descriptions;
        requestLayout();
        invalidate();
    }

    /** Uses the font at this path in the app's assets for the descriptions. */
    public void setStateDescriptionTypeface(String pathToFont) {
        mDescriptionTypeface = Typeface.createFromAsset(getContext().getAssets(), pathToFont);
        invalidate();
    }

    /** Uses the font at this path in the app's assets for the state numbers. */
    public void setStateNumberTypeface(String pathToFont) {
        mNumberTypeface = Typeface.createFromAsset(getContext().getAssets(), pathToFont);
        invalidate();
    }

    public void enableAnimationToCurrentState(boolean animate) {
        mAnimateToCurrentState = animate;
    }

    public void setMaxStateNumber(StateNumber maximumState) {
        mMaxState = maximumState.getValue();
        mCurrentState = Math.min(mCurrentState, mMaxState);
        mFilledTo = Math.min(mFilledTo, mMaxState);
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber currentState) {
        mCurrentState = Math.min(currentState.getValue(), mMaxState);
        if (mAnimateToCurrentState && mCurrentState != mFilledTo) {
            ValueAnimator animator = ValueAnimator.ofFloat(mFilledTo, mCurrentState);
            animator.setDuration(300);
            animator.addUpdateListener(animation -> {
                mFilledTo = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            mFilledTo = mCurrentState;
            invalidate();
        }
    }

    public void setAllStatesCompleted(boolean completed) {
        mAllCompleted = completed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mDensity * (mDescriptions.length > 0 ? 64 : 40)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 14f * mDensity;
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mMaxState;
        float cy = getPaddingTop() + 6f * mDensity + radius;
        float filledTo = mAllCompleted ? mMaxState : mFilledTo;

        // The line from the first to the last circle, filled as far as the progress goes.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f * mDensity);
        mPaint.setColor(BACKGROUND);
        canvas.drawLine(centreX(1, cellWidth), cy, centreX(mMaxState, cellWidth), cy, mPaint);
        mPaint.setColor(FOREGROUND);
        canvas.drawLine(centreX(1, cellWidth), cy, centreX(1, cellWidth) + (filledTo - 1f) * cellWidth, cy, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int state = 1; state <= mMaxState; state++) {
            boolean reached = mAllCompleted || state <= mCurrentState;
            float cx = centreX(state, cellWidth);
            mPaint.setColor(reached ? FOREGROUND : BACKGROUND);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(reached ? Color.WHITE : Color.DKGRAY);
            mPaint.setTypeface(mNumberTypeface);
            mPaint.setTextSize(14f * mDensity);
            canvas.drawText(mAllCompleted ? "\u2713" : String.valueOf(state), cx, cy + 5f * mDensity, mPaint);
            if (state - 1 < mDescriptions.length) {
                mPaint.setColor(reached ? FOREGROUND : Color.DKGRAY);
                mPaint.setTypeface(mDescriptionTypeface);
                mPaint.setTextSize(12f * mDensity);
                canvas.drawText(mDescriptions[state - 1], cx, cy + radius + 16f * mDensity, mPaint);
            }
        }
    }

    private float centreX(int state, float cellWidth) {
        return getPaddingLeft() + (state - 0.5f) * cellWidth;
    }
}
