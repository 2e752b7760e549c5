package com.ixrinia.liberty.online.handler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import net.rimoto.intlphoneinput.IntlPhoneInput;

/**
 * The app's phone number input: the library's input with access to its number field, a default
 * country and the number as a parsed phone number.
 */
public class SumoIntlPhoneInput extends IntlPhoneInput {

    /** The field the number is typed in. */
    public EditText mPhoneEdit;
    private final EditText mCountryCodeEdit;

    public SumoIntlPhoneInput(Context context) {
        this(context, null);
    }

    public SumoIntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's input holds the calling code field first and the number field last.
        mCountryCodeEdit = (EditText) getChildAt(0);
        mPhoneEdit = (EditText) getChildAt(getChildCount() - 1);
    }

    /**
     * Sets the calling code of the given region (ISO code such as "IN") while no number is
     * typed.
     */
    public void setEmptyDefault(String regionCode) {
        if (mPhoneEdit.getText().length() == 0) {
            int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
            if (callingCode != 0) {
                mCountryCodeEdit.setText("+" + callingCode);
            }
        }
    }

    /**
     * The typed number, parsed; null while it is not a valid number.
     */
    public Phonenumber.PhoneNumber getPhoneNumber() {
        String number = getNumber();
        if (number == null) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, null);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
