/*
 * Verifies a one-time password for the user held in the static appUserDTO, with the registration
 * response as a second static input. On creation it starts the Play services SMS user-consent
 * listener and registers a receiver for it, so an incoming SMS opens a consent dialog whose result
 * is parsed for digits and written into the OTP field. One of two layouts is chosen from
 * Utils.isPackageZalbeRel, and most handlers branch on the same test to reach either the segmented
 * OtpTextView or the plain SumoEditText. Verify and resend forward to the AppController call that
 * matches the user type. A two-minute countdown keeps the resend link disabled and shows the time
 * left.
 */
package com.telrarex.liberty.online.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.telrarex.TelrarexDashboardActivity;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.RegisterMobileUserResponse;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class OTPActivitySumo extends BaseActivitySumo {

    /**
     * Request code that ties the consent dialog's result back to onActivityResult.
     */
    private static final int SMS_CONSENT_REQUEST = 2;

    /**
     * When set before this screen opens, the header shows the resend-response text instead of the
     * layout's default message.
     */
    public static boolean isResendOTPCalled = false;
    /**
     * Must be set before launch; if it or registerMobileUserResponse is null, onCreate forwards to
     * consumer login instead of building the form.
     */
    public static AppUserDTO appUserDTO;
    public static RegisterMobileUserResponse registerMobileUserResponse;

    private SumoEditText text_otp;
    private OtpTextView otpTextView;
    private TextView link_resend;
    private TextView tv_resend_note;
    /**
     * Display counters for the countdown, kept apart from the timer's own milliseconds; they start
     * at 1 minute and 60 so the first tick shows 01:59.
     */
    private int leftMinutes = 1;
    private int leftSeconds = 60;
    private CountDownTimer timer;
    private String timeLeft;
    /**
     * Filled from the "is_expired" extra; when true the resend link is enabled at once instead of
     * counting down.
     */
    private boolean isOTPExpired = false;

    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Extras and status are required to be non-null, so a malformed broadcast throws
                // here.
                Status status = (Status) Objects.requireNonNull(extras).get(SmsRetriever.EXTRA_STATUS);

                if (Objects.requireNonNull(status).getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get the consent intent
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    if (consentIntent != null) {
                        try {
                            // Start activity to show consent dialog to user
                            startActivityForResult(Objects.requireNonNull(consentIntent), SMS_CONSENT_REQUEST);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            }
        }
    };

    /**
     * Goes back to where verification began: with BaseSessionActivity.isAddMore it opens the
     * dashboard for the current user type, otherwise consumer login. The flag is cleared so the
     * next verification does not inherit it.
     */
    private void cancelVerification() {
        Intent i;
        if (BaseSessionActivity.isAddMore) {
            switch (BaseSessionActivity.getAppUserType()) {
                case Installer:
                    i = new Intent(this, InstallerDashboardActivity.class);
                    break;
                case RegisteredConsumer:
                    if (Utils.isPackageZalbeRel(this)) {
                        i = new Intent(this, TelrarexDashboardActivity.class);
                    } else {
                        i = new Intent(OTPActivitySumo.this, OnlineConsumerDashboardActivity.class);
                    }
                    break;
                case OfflineConsumer:
                    i = new Intent(this, OfflineConsumerDashboardActivity.class);
                    break;
                default:
                    if (Utils.isPackageZalbeRel(this)) {
                        i = new Intent(this, TelrarexDashboardActivity.class);
                    } else {
                        i = new Intent(OTPActivitySumo.this, OnlineConsumerDashboardActivity.class);
                    }
                    break;
            }
        } else {
            i = new Intent(this, LoginConsumerActivitySumo.class);
        }
        BaseSessionActivity.isAddMore = false;
        startActivity(i);
        finish();
    }

    private void enableResendOtpLink() {
        // The counters are reset here because the same timer object is restarted on resend;
        // without this the next countdown would continue from the values left at the end of the
        // last one.
        leftMinutes = 1;
        leftSeconds = 60;

        if (Utils.isPackageZalbeRel(this)) {
            link_resend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.appPrimaryColor));
            link_resend.setText("Resend OTP");
            tv_resend_note.setText(getString(R.string.no_otp_resend_otp_note));
        } else {
            link_resend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            tv_resend_note.setText(getString(R.string.resend_note));
        }
        link_resend.setEnabled(true);
    }

    /**
     * Returns only the first run of digits, e.g. "Code 4821 valid for 2 min" gives "4821", or ""
     * when there are none.
     */
    private String extractNumbersFromText(String str) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    private void initializeTimer() {
        // Counts down 120 seconds with a tick every second; onFinish re-enables the resend link.
        timer = new CountDownTimer(120*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minute rollover: after 01:00 the counters become 0 and 60, so the next tick
                // shows 00:59.
                if (leftSeconds == 0) {
                    --leftMinutes;
                    leftSeconds = 60;
                }

                // Pads single-digit seconds: at leftSeconds 10 the pre-decrement gives 9 and
                // "01:09", while at 11 it gives "01:10".
                if (leftSeconds < 11) {
                    timeLeft = String.format("0%s:0%s", leftMinutes, --leftSeconds);
                } else {
                    timeLeft = String.format("0%s:%s", leftMinutes, --leftSeconds);
                }

                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    tv_resend_note.setText(
                            String.format("%s %s %s", getString(R.string.resend_otp_note)
                                            , timeLeft
                                            , "minute(s)."));
                } else {
                    tv_resend_note.setText(
                            String.format("%s %s %s", getString(R.string.resend_note_enable)
                                            , timeLeft
                                            , "minute(s)."));
                }
            }

            @Override
            public void onFinish() {
                enableResendOtpLink();
            }
        };
    }

    /**
     * Yields "" for a null or empty message or when extraction throws, so callers only need an
     * emptiness check.
     */
    private String parseOneTimeCode(String message) {
        try {
            if (!Shared.isNullOrEmpty(message)) {
                return extractNumbersFromText(message);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return "";
    }

    private void setListeners() {
        TextView text_message = (TextView) findViewById(R.id.text_message);
        Button btn_verify;

        if (Utils.isPackageZalbeRel(this)) {
            otpTextView = findViewById(R.id.otp_view);
            TextView textView = findViewById(R.id.otp_mobile);
            // Masks every character that has at least three more after it, e.g. "9876543210"
            // becomes "XXXXXXX210".
            textView.setText("Enter OTP sent to \n" + appUserDTO.phoneNo.replaceAll(".(?=.{3,4})", "X"));
        } else {
            text_otp = (SumoEditText) findViewById(R.id.text_otp);
        }

        btn_verify = (Button) findViewById(R.id.btn_verify);

        link_resend = (TextView) findViewById(R.id.link_resend);
        TextView link_cancel = (TextView) findViewById(R.id.link_cancel);
        tv_resend_note = (TextView) findViewById(R.id.text_resend_note);

        // Verify starts disabled and is enabled only once the entered code reaches the otpLength
        // resource value.
        btn_verify.setEnabled(false);

        if (isResendOTPCalled)
            text_message.setText(getString(R.string.resend_otp_response));

        if (Utils.isPackageZalbeRel(this)) {
            otpTextView.setOtpListener(new OTPListener() {
                @Override
                public void onInteractionListener() {
                    // Fires on each edit of the segmented view; the button and its background
                    // follow whether the code is exactly otpLength long.
                    if (otpTextView.getOTP().length() == getResources().getInteger(R.integer.otpLength)) {
                        btn_verify.setEnabled(true);
                        btn_verify.setBackground(ContextCompat.getDrawable(OTPActivitySumo.this, R.drawable.btn_bg_round));
                    } else {
                        btn_verify.setEnabled(false);
                        btn_verify.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_overlay));
                    }
                }

                @Override
                public void onOTPComplete(String otp) {

                }
            });
        } else {
            text_otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    try {
                        // Same Done/Enter handling as a login field, except it triggers the verify
                        // button's click.
                        if ((actionId == EditorInfo.IME_ACTION_DONE) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            // Acting only on key-down or a null event keeps one key press from
                            // verifying twice.
                            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                                btn_verify.performClick();
                            }
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return false;
                }
            });

            text_otp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (text_otp.length() == getResources().getInteger(R.integer.otpLength)) {
                        btn_verify.setEnabled(true);
                        btn_verify.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    } else {
                        btn_verify.setEnabled(false);
                        btn_verify.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_overlay));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        btn_verify.setFocusable(true);
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = "";

                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    // Clears any earlier error state on the segmented view before the new code is
                    // checked.
                    otpTextView.resetState();
                    otpTextView.requestFocusOTP();

                    otp = Objects.requireNonNull(otpTextView.getOTP()).toString();
                    if (otp.isEmpty() || otp.length() != getResources().getInteger(R.integer.otpLength)) {
                        otpTextView.showError();
                        return;
                    }

                    // The listener is no longer needed once a full code is submitted; a later
                    // unregister in onDestroy is absorbed by the catch in unregisterSmsListener.
                    unregisterSmsListener();

                    appUserDTO.otp = otp;

                    // Only the installer, registered-consumer and secondary-consumer types are
                    // sent for verification; any other type leaves the click without effect.
                    if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                        AppController.VerifyOTPInstaller(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                        AppController.VerifyOTPConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                        AppController.VerifyOTPSecondaryConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    }
                } else {
                    text_otp.setError(null);
                    otp = Objects.requireNonNull(text_otp.getText()).toString();
                    if (otp.isEmpty() || otp.length() != getResources().getInteger(R.integer.otpLength)) {
                        text_otp.setError(getString(R.string.error_invalid_otp));
                        return;
                    }

                    unregisterSmsListener();

                    appUserDTO.otp = otp;

                    if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                        AppController.VerifyOTPInstaller(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                        AppController.VerifyOTPConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                        AppController.VerifyOTPSecondaryConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                    }
                }
            }
        });

        link_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the countdown, which also disables the link until the timer finishes.
                startCountDownTimer();

                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    otpTextView.resetState();
                    otpTextView.requestFocusOTP();
                } else {
                    text_otp.setError(null);
                }

                // The resend call is chosen by user type in the same way as verification.
                if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                    AppController.ResendInstallerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                    AppController.ResendConsumerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    AppController.ResendSecondaryConsumerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                }
            }
        });

        link_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelVerification();

            }
        });

        // An already-expired code skips the countdown and offers resend straight away.
        if (isOTPExpired) {
            enableResendOtpLink();
        } else {
            startCountDownTimer();
        }
    }

    private void startCountDownTimer() {
        // The timer is built once and reused, which is why enableResendOtpLink resets the display
        // counters.
        if (timer == null) {
            initializeTimer();
        }
        link_resend.setEnabled(false);
        timer.start();
    }

    private void startListeningOTP() {
        // Get an instance of SmsRetrieverClient and start listening for an SMS
        // the user consents to share.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // A null sender lets the consent request match an SMS from any sender.
        client.startSmsUserConsent(null);
    }

    private void unregisterSmsListener() {
        try {
            if (smsVerificationReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException if the receiver is already
                // gone, e.g. after verify followed by onDestroy; the catch turns that into a
                // printed stack trace.
                unregisterReceiver(smsVerificationReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Get SMS message content and extract the one-time code from it
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                String otp = parseOneTimeCode(message);
                // Only the plain-field layout is autofilled. In the ZalbeRel layout text_otp stays
                // null, so a retrieved code is not entered.
                if (!Shared.isNullOrEmpty(otp) && text_otp != null) {
                    text_otp.setText(otp);
                }
            } else {
                // Consent canceled
                unregisterSmsListener();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout choice decides which OTP view exists; the other view's field stays null for
        // the rest of the activity's life.
        setContentView(Utils.isPackageZalbeRel(this) ? R.layout.activity_telrarex_otp : R.layout.activity_otp);

        // Consent listening and receiver registration run before the null check below, so they
        // also happen when the screen forwards straight to login.
        startListeningOTP();

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Only broadcasters holding SmsRetriever.SEND_PERMISSION can reach the receiver.
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

        if (appUserDTO == null || registerMobileUserResponse == null) {
            // Without the static inputs there is nothing to verify; setListeners is skipped, so no
            // timer is ever created.
            Shared.callNextActivity(this, LoginConsumerActivitySumo.class, true);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isOTPExpired = extras.getBoolean("is_expired");
            }
            setListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown so its ticks do not update views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        unregisterSmsListener();
    }
}
