/*
 * Makes an edit field show a clear icon in its end compound-drawable slot. The icon is attached on
 * each text change and removed when focus is lost or the icon is tapped. A touch listener tests
 * the touch x-coordinate against an icon-wide band at the end edge, which lies on the left in
 * right-to-left layouts, and a release inside that band empties the text.
 */
package com.ixrinia.liberty.online.common;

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

import com.ixrinia.liberty.online.R;

import java.util.Objects;

public class SumoEditText extends AppCompatEditText {
    /**
     * Icon that showClearButton puts in the end slot; its intrinsic width also sets the width of
     * the touch band.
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

    /**
     * Every constructor calls this after the superclass setup, so all three creation paths get the
     * same listeners.
     */
    private void init() {
        // Load clear button drawable
        mClearButtonImage = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.ic_cancel,
                null);

        // Add text changed listener
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Re-attaches the icon on every change, whatever the new text is.
                showClearButton();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Add focus listener
        setOnFocusChangeListener((view, hasFocus) -> {
            // Gaining focus does not show the icon; it comes back with the next text change.
            if (!hasFocus) {
                hideClearButton();
            }
        });

        // Add touch listener
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the relative compound drawables is the end slot, the one
                // showClearButton fills.
                Drawable imgClearIcon = getCompoundDrawablesRelative()[2];

                // Nothing to do if the clear button is not shown
                if (imgClearIcon == null) {
                    // Returning false lets the edit text handle the touch as usual.
                    return false;
                }

                int startBoundary;
                int endBoundary;
                boolean isClearIconClicked;

                    // In RTL the end slot sits at the left, so the hit area runs from the left
                    // padding across one icon width.
                    if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        startBoundary = getPaddingLeft();
                        endBoundary = startBoundary
                                + mClearButtonImage.getIntrinsicWidth();
                        // Example: left padding 16 and icon width 48 give a band ending at x 64,
                        // so a touch at x 40 hits the icon.
                        isClearIconClicked = event.getX() < endBoundary;
                    } else {
                        endBoundary = getWidth()
                                - getPaddingEnd();
                        startBoundary = endBoundary
                                - mClearButtonImage.getIntrinsicWidth();
                        // Example: width 400, end padding 16 and icon width 48 give endBoundary
                        // 384 and startBoundary 336; any x above 336 counts, including the padding
                        // right of 384.
                        isClearIconClicked = event.getX() > startBoundary;
                   }

                if (isClearIconClicked) {
                    // If we click down event on clear icon then show clear button
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                        showClearButton();
                    }

                    // Check if action is up, and then remove text form SumoEditText
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                        // requireNonNull throws NullPointerException if getText returns null.
                        Objects.requireNonNull(getText()).clear();
                        hideClearButton();
                        // Only the release on the icon is consumed; the press falls through to
                        // return false, so the field still handles it.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void hideClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, null, null);
    }
    public void showClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, mClearButtonImage, null);
    }
}
