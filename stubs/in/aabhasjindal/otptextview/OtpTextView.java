// Stand-in for the otptextview library's OtpTextView (not served by any registry): a plain working
// one-time-code input. It takes digits up to its length (android:maxLength in the layout, a number
// or an @integer, else 4), tells its listener of each change and passes the code on when all
// digits are in, and can show an error state until reset.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

public class OtpTextView extends FrameLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText mInput;
    private final int mLength;
    private final int mTextColor;
    private OTPListener mListener;

    public OtpTextView(Context context) {
        this(context, null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int lengthRes = attrs != null ? attrs.getAttributeResourceValue(ANDROID_NS, "maxLength", 0) : 0;
        mLength = lengthRes != 0 ? getResources().getInteger(lengthRes)
                : attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 4) : 4;
        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
        mInput.setGravity(Gravity.CENTER);
        mInput.setLetterSpacing(0.5f);
        mInput.setHint(new String(new char[mLength]).replace('\0', '-'));
        mTextColor = mInput.getCurrentTextColor();
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onInteractionListener();
                    if (s.length() == mLength) {
                        mListener.onOTPComplete(s.toString());
                    }
                }
            }
        });
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOtpListener(OTPListener listener) {
        mListener = listener;
    }

    /** The digits entered so far. */
    public String getOTP() {
        return mInput.getText().toString();
    }

    /** Fills in the digits, as typing them would. */
    public void setOTP(String otp) {
        mInput.setText(otp);
    }

    /** Shows the digits in red until resetState. */
    public void showError() {
        mInput.setTextColor(Color.RED);
    }

    public void resetState() {
        mInput.setTextColor(mTextColor);
    }

    public void requestFocusOTP() {
        mInput.requestFocus();
    }
}
