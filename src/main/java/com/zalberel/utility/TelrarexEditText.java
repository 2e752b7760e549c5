/*
 * An AppCompatEditText with a clear icon at its end edge that empties the field. Any text change
 * shows the icon, and losing focus hides it. A touch listener tests whether a touch falls within
 * the icon's width from the end edge, honouring right-to-left layouts. A press there redraws the
 * icon, and a release clears the text, hides the icon and consumes the event; all other touches go
 * to normal editing. Each constructor calls init, so every instance gets these listeners.
 */
package com.zalberel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.zalberel.R;

import java.util.Objects;

public class TelrarexEditText extends AppCompatEditText {
    /**
     * Drawable used as the end compound drawable. It is reloaded on each press and release inside
     * the icon area.
     */
    private Drawable mClearButtonImage;

    public TelrarexEditText(Context context) {
        super(context);
        init();
    }

    public TelrarexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelrarexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the icon even when the change empties the field.
                showClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // This replaces any focus listener set earlier, and a listener set later by a caller
        // replaces this one.
        setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideClearButton();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the relative drawables is the end drawable. While it is hidden,
                // touches pass through untouched.
                if (getCompoundDrawablesRelative()[2] == null) {
                    return false;
                }

                boolean tappedX = false;

                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // In RTL the end edge is on the left, so the hit area runs from x 0 to the
                    // icon width plus the start padding.
                    float clearButtonEnd = mClearButtonImage.getIntrinsicWidth() + getPaddingStart();
                    if (event.getX() < clearButtonEnd) {
                        tappedX = true;
                    }
                } else {
                    // In LTR the hit area starts the icon width plus the end padding in from the
                    // right edge. For example, width 500, end padding 20 and icon 48 give a
                    // threshold of 432.
                    float clearButtonStart = getWidth() - getPaddingEnd() - mClearButtonImage.getIntrinsicWidth();
                    if (event.getX() > clearButtonStart) {
                        tappedX = true;
                    }
                }

                if (tappedX) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                        showClearButton();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                        // Clearing fires onTextChanged, which shows the icon again, so the hide
                        // call must come after it.
                        Objects.requireNonNull(getText()).clear();
                        hideClearButton();
                        // Consuming the release stops it from reaching the text field's own touch
                        // handling.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void hideClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    public void showClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mClearButtonImage, null);
    }


}
