// Stand-in for the intlphoneinput library's IntlPhoneInput (not served by any registry): a plain
// working phone number input. It holds a country calling code (starting at +91, editable) and a
// number, says whether the two make a valid international number, gives it in E.164 form
// ("+919876543210") and tells its listener when the keyboard's done key is pressed.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

public class IntlPhoneInput extends LinearLayout {

    /** Told when the done key is pressed on the number, with whether the number is valid. */
    public interface IntlPhoneInputListener {
        void done(View view, boolean isValid);
    }

    private final EditText mCountryCode;
    private final EditText mNumber;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mCountryCode = new EditText(context);
        mCountryCode.setInputType(InputType.TYPE_CLASS_PHONE);
        mCountryCode.setText("+91");
        mNumber = new EditText(context);
        mNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        mNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(mCountryCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mNumber, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnKeyboardDone(IntlPhoneInputListener listener) {
        mNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                listener.done(this, isValid());
                return true;
            }
            return false;
        });
    }

    private String countryCode() {
        return mCountryCode.getText().toString().replaceAll("[^0-9]", "");
    }

    /** The number without separators and without a leading trunk 0. */
    private String nationalNumber() {
        return mNumber.getText().toString().replaceAll("[\\s\\-().]", "").replaceFirst("^0+", "");
    }

    /**
     * A calling code of 1 to 3 digits not starting with 0, and a number of digits only: ten digits
     * starting with 6 to 9 for +91, else at least 4 digits and at most 15 digits in all.
     */
    public boolean isValid() {
        String code = countryCode();
        String number = nationalNumber();
        if (!code.matches("[1-9][0-9]{0,2}") || !number.matches("[0-9]+")) {
            return false;
        }
        if (code.equals("91")) {
            return number.matches("[6-9][0-9]{9}");
        }
        return number.length() >= 4 && code.length() + number.length() <= 15;
    }

    /** The number in E.164 form, or null while it is not valid. */
    public String getNumber() {
        return isValid() ? "+" + countryCode() + nationalNumber() : null;
    }
}
