package com.zalberel.utility;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;

/**
 * The phone number field of the LT/CT login: the app's phone input under the portal's name.
 */
public class TelrarexIntlPhoneInput extends SumoIntlPhoneInput {

    public TelrarexIntlPhoneInput(Context context) {
        super(context);
    }

    public TelrarexIntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
