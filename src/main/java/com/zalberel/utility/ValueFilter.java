/*
 * DigitsKeyListener built unsigned with a decimal point; filter first applies the parent's
 * filtering, then rejects any edit that would leave more than digits characters after the point, 2
 * unless setDigits changes it.
 */
package com.zalberel.utility;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import androidx.annotation.NonNull;

public class ValueFilter extends DigitsKeyListener {

    private int digits = 2;

    public ValueFilter() {
        super(false, true);
    }

    @NonNull
    @Override
    public CharSequence filter(@NonNull CharSequence source, int start, int end, @NonNull Spanned dest, int dstart, int dend) {
        // A non-null result is the parent's replacement text, used for the checks below.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);

        if (result != null) {
            source = result;
            start = 0;
            end = result.length();
        }

        int len = end - start;

        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // In "12.3" with "4" typed at the end, 4 - 3 - 0 + 1 = 2 passes, giving "12.34";
                // one more digit gives 3 and is rejected.
                return (dlen - (i + 1) - (dend - dstart) + len <= digits)
                        ? new SpannableStringBuilder(source, start, end)
                        : "";
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                if ((dlen - dend) + (end - (i + 1)) > digits)
                    return "";
                else
                    break;
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }

    public void setDigits(int d) {
        digits = d;
    }
}
