/*
 * An EditText that shows an ic_cancel icon as its end compound drawable whenever the text changes
 * and hides it when focus leaves. A touch released over the icon clears the text. The icon's hit
 * area is worked out from its intrinsic width and the padding, on the left edge for right-to-left
 * layouts. hideClearButton removes all four compound drawables, so drawables set elsewhere do not
 * survive.
 */
package com.telrarex.utility;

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

import com.telrarex.R;

import java.util.Objects;

public class TelrarexEditText extends AppCompatEditText {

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
        // Initialize the Drawable with the specific image resource
        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No action needed here
            }

            // Runs on every edit, including deletions that leave the text empty and text set in
            // code, so the icon shows even without focus.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Show clear button when text changes
                showClearButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // No action needed here
            }
        });

        // A focus listener that callers set later replaces this one, and the icon then no longer
        // hides on focus loss.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Hide clear button when the view loses focus
                    hideClearButton();
                }
            }
        });

        // A touch listener that callers set later replaces this one and disables tap-to-clear.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 of the relative drawables is the end slot. The hit test runs only while
                // the icon is shown.
                if (getCompoundDrawablesRelative()[2] != null) {
                    boolean clearButtonClicked;
                    int layoutDirection = getLayoutDirection();

                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        // In right-to-left layouts the icon sits on the left, so the hit area
                        // starts at x = 0.
                        clearButtonClicked = motionEvent.getX() < (mClearButtonImage.getIntrinsicWidth() + getPaddingStart());
                    } else {
                        // Example: width 400, end padding 16 and icon width 48 give a hit area for
                        // x greater than 336.
                        clearButtonClicked = motionEvent.getX() > (getWidth() - getPaddingEnd() - mClearButtonImage.getIntrinsicWidth());
                    }

                    if (clearButtonClicked) {
                        // On press the icon is reloaded and shown. The event is not consumed, so
                        // the EditText still handles the press.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            showClearButton();
                        }

                        // Clearing the text fires onTextChanged, which shows the icon again, so
                        // hideClearButton must come after clear(). Returning true consumes the
                        // release so the field does not process it further.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            Objects.requireNonNull(getText()).clear();
                            hideClearButton();
                            return true;
                        }
                    }
                }
                // Touches outside the icon, or while it is hidden, go on to normal EditText
                // handling.
                return false;
            }
        });
    }

    // Method to hide the clear button
    public void hideClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    // Method to show the clear button
    public void showClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mClearButtonImage, null);
    }
}
