/*
 * Edit text with an end-side clear icon. Each text change shows the icon, losing focus hides it,
 * and releasing a touch over the icon's area empties the text and hides it. All three constructors
 * call init, which loads the drawable used by the show, hide and touch code. Touches are only
 * hit-tested while the end compound drawable is present, so a hidden icon takes no taps.
 */
package com.telrarex.liberty.online.common;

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

import com.telrarex.liberty.online.R;

import java.util.Objects;

public class SumoEditText extends AppCompatEditText {

    /**
     * Reloaded on touch down and up over the icon; its intrinsic width sets the hit area.
     */
    private Drawable mClearButtonImage;

    public SumoEditText(Context context) {
        super(context);
        init();
    }

    public SumoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SumoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Loaded before the listeners are added, so the first text change has an icon to show.
        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
        addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Also runs when the change leaves the text empty, so the icon stays visible then.
                showClearButton();
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideClearButton();
                }
            }
        });

        this.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                boolean isClearButtonClicked = false;

                // Index 2 of the relative drawables is the end slot, where showClearButton places
                // the icon.
                if (getCompoundDrawablesRelative()[2] != null) {

                    if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        // In RTL the icon sits at the left. For example, a 48 px icon with 16 px
                        // left padding makes x < 64 a hit.
                        float clearButtonStart = mClearButtonImage.getIntrinsicWidth() + getPaddingLeft();
                        isClearButtonClicked = event.getX() < clearButtonStart;
                    } else {
                        // Example: width 400, end padding 16 and a 48 px icon give 336, so touches
                        // with x above 336 hit.
                        float clearButtonEnd = getWidth() - getPaddingEnd() - mClearButtonImage.getIntrinsicWidth();
                        isClearButtonClicked = event.getX() > clearButtonEnd;
                    }

                    if (isClearButtonClicked) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            showClearButton();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            // Clearing fires onTextChanged, which shows the icon again, so hiding
                            // has to come after it.
                            Objects.requireNonNull(getText()).clear();
                            hideClearButton();
                            // Returning true keeps this release from the view's own touch
                            // handling; every other event falls through to it.
                            return true;

                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    public void hideClearButton() {
        // Removes all four relative drawables, not only the clear icon.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    public void showClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mClearButtonImage, null);
    }
}
