/*
 * Runs the OTP verification screen. It requires a user and a registration response handed over in
 * static fields, picks one of two layouts by package, and enables the verify button only when the
 * entered code has the configured length. On verify, the code is stored on appUserDTO and sent to
 * a verify call chosen by user type; LTCT meter logins go through the telrarex API and are
 * answered in callback. A two-minute countdown gates the resend link, and resend again dispatches
 * by user type. In parallel, the SMS User Consent API is started and a receiver waits for the
 * message; after consent the code is pulled from the SMS text and filled into whichever input view
 * is in use.
 */
package com.ixrinia.liberty.online.activity;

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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.LTCTVerifyOTPRequest;
import com.zalberel.webAPI.model.LTCTVerifyOTPRequestData;
import com.zalberel.webAPI.model.LTCTVerifyOTPResponse;
import com.zalberel.webAPI.model.LoginRequest;
import com.zalberel.webAPI.model.LoginRequestData;
import com.zalberel.webAPI.model.LoginResponse;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.telrarex.TelrarexDashboardActivity;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class OTPActivitySumo extends BaseActivitySumo {
    /**
     * Request code for the consent activity started from the receiver; onActivityResult acts only
     * on this value.
     */
    private static final int SMS_CONSENT_REQUEST = 2;
    private CountDownTimer timer;
    /**
     * These counters drive the mm:ss text instead of millisUntilFinished. Starting at 1 and 60,
     * the first tick shows 01:59. Both are reset wherever the timer restarts or the link is
     * enabled.
     */
    private int leftMinutes = 1, leftSeconds = 60;
    /**
     * Read from the "is_expired" extra; when true the resend link is enabled at once and no
     * countdown is started.
     */
    private boolean isOTPExpired = false;
    private TextView link_resend, tv_resend_note;
    private String timeLeft;
    /**
     * Static flag that only switches the header text to the resend message in setListeners.
     */
    public static boolean isResendOTPCalled = false;
    /**
     * Both static objects must be non-null before this screen starts, or onCreate sends the user
     * back to the login screen.
     */
    public static AppUserDTO appUserDTO;
    public static RegisterMobileUserResponse registerMobileUserResponse;

    /**
     * text_otp is the single-field input and otpTextView is the per-digit box view; each handler
     * picks one by the same package check used in setListeners.
     */
    private SumoEditText text_otp;
    private OtpTextView otpTextView;


    /**
     * The network check runs only after a response has arrived. A consumerid of 0 is treated as
     * failure. An empty data list throws, and the catch logs it and shows an error message.
     */
    private final TelrarexAnonymousCallback<Void, LTCTVerifyOTPResponse> callback = result -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(OTPActivitySumo.this)) {
                if (result.data.get(0).consumerid != 0) {
                    // Only the first entry of data is used; UPDATE_FCM_TOKEN is set and the record
                    // is saved under LTCT_CONSUMER_INFO before moving to the dashboard.
                    TelrarexSharedPreferenceHelper.getInstance(OTPActivitySumo.this).addBooleanValue("UPDATE_FCM_TOKEN", true);
                    TelrarexSharedPreferenceHelper.getInstance(OTPActivitySumo.this).addLTCTUser("LTCT_CONSUMER_INFO", result.data.get(0));
                    Shared.callNextActivity(OTPActivitySumo.this, TelrarexDashboardActivity.class, true);
                } else {
                    Toast.makeText(OTPActivitySumo.this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                }
            } else {
                Components.showSimpleAlertDialog(OTPActivitySumo.this, getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(OTPActivitySumo.this, getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package decides the layout. ZalbeRel uses otpTextView, the other layout uses
        // text_otp, and only one of the two is ever assigned.
        if (Utils.isPackageZalbeRel(this))
            setContentView(R.layout.activity_telrarex_otp);
        else
            setContentView(R.layout.activity_otp);
        // Consent is requested before the receiver is registered; the broadcast arrives later,
        // when a matching SMS is received.
        startListeningOTP();
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Exported so Play services can deliver the broadcast, while SEND_PERMISSION limits it to
        // senders holding that permission. Registration happens even when the checks below
        // redirect, and onDestroy unregisters it.
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        // Every handler below reads these static objects, so without them the screen cannot verify
        // or resend and returns to login.
        if (appUserDTO == null) {
            Shared.callNextActivity(OTPActivitySumo.this, LoginConsumerActivitySumo.class, true);
            return;
        }

        if (registerMobileUserResponse == null) {
            Shared.callNextActivity(OTPActivitySumo.this, LoginConsumerActivitySumo.class, true);
            return;
        }

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves isOTPExpired false, so the countdown starts.
            isOTPExpired = extras.getBoolean("is_expired");
        }

        setListeners();
    }

    private void setListeners() {

        TextView text_message = this.findViewById(R.id.text_message);
        if (Utils.isPackageZalbeRel(this)) {
            otpTextView = findViewById(R.id.otp_view);
            TextView otp_mobile = this.findViewById(R.id.otp_mobile);
            // Each character followed by at least three more becomes X, so all but the last three
            // are masked: 9876543210 is shown as XXXXXXX210.
            otp_mobile.setText("Enter OTP sent to \n" + appUserDTO.phoneNo.replaceAll(".(?=.{3,4})", "X"));
        } else
            text_otp = this.findViewById(R.id.text_otp);

        Button btn_verify = this.findViewById(R.id.btn_verify);
        link_resend = this.findViewById(R.id.link_resend);
        TextView link_cancel = this.findViewById(R.id.link_cancel);
        tv_resend_note = this.findViewById(R.id.text_resend_note);

        // The button starts disabled; the listeners below enable it once the length equals
        // otpLength.
        btn_verify.setEnabled(false);

        if (isResendOTPCalled) {
            text_message.setText(getString(R.string.resend_otp_response));
        }

        // Keep the verify button disabled until the OTP has the expected length.
        if (Utils.isPackageZalbeRel(this)) {
            otpTextView.setOtpListener(new OTPListener() {
                @Override
                public void onInteractionListener() {
                    // Runs on each interaction with the box view; with an otpLength of 6, five
                    // digits keep the button grey and the sixth enables it with the rounded
                    // background.
                    if (otpTextView.getOTP().length() == getResources().getInteger(R.integer.otpLength)) {
                        btn_verify.setEnabled(true);
                        btn_verify.setBackground(ContextCompat.getDrawable(OTPActivitySumo.this,R.drawable.btn_bg_round));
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
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    try {
                        if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                                // performClick runs the verify listener, which repeats the length
                                // check itself.
                                btn_verify.performClick();
                            }
                            handled = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return handled;
                }
            });
            text_otp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // text_otp.length() counts the current characters, so pasting a full code
                    // enables the button just as typing it does.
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
                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    // Clears any earlier error state on the box view before the code is read and
                    // checked.
                    otpTextView.resetState();
                    otpTextView.requestFocusOTP();
                    String otp = otpTextView.getOTP();
                    Objects.requireNonNull(otp);
                    if (!otp.isEmpty() && otp.length() == getResources().getInteger(R.integer.otpLength)) {
                        // Once a complete code is submitted the SMS receiver is no longer needed.
                        // The later unregister in onDestroy then throws, and unregisterSmsListener
                        // catches that.
                        unregisterSmsListener();
                        appUserDTO.otp = otp;
                        // In this branch each user type goes to its own verify call.
                        // LTCTMeterLogin goes through the telrarex API and is answered in callback.
                        if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPInstaller(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPSecondaryConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        } else if (appUserDTO.appUserType == Enums.AppUserType.LTCTMeterLogin) {
                            // Builds the LTCT request from the phone number, the code just stored,
                            // the meter serial and kNumber, with the same tenantId of 1 as
                            // resend_otp.
                            LTCTVerifyOTPRequestData data = new LTCTVerifyOTPRequestData();
                            data.media = appUserDTO.phoneNo;
                            data.verificationCode = appUserDTO.otp;
                            data.tenantId = 1;
                            data.meterSerial = appUserDTO.meterNo;
                            data.kNumber = appUserDTO.kNumber;

                            LTCTVerifyOTPRequest request = new LTCTVerifyOTPRequest();
                            request.data = data;
                            AppController.telrarexLTCTVerifyOTP(OTPActivitySumo.this, request, callback);
                        }
                    } else {
                        // Any length other than otpLength, including empty, shows the error state
                        // and leaves the receiver registered.
                        otpTextView.showError();
                    }
                } else {
                    text_otp.setError(null);
                    String otp = Objects.requireNonNull(text_otp.getText()).toString();
                    // Same length rule as the ZalbeRel branch. This branch dispatches only
                    // Installer, RegisteredConsumer and SecondaryConsumer, so other user types
                    // submit nothing.
                    if (!otp.isEmpty() && otp.length() == getResources().getInteger(R.integer.otpLength)) {
                        unregisterSmsListener();
                        appUserDTO.otp = otp;
                        if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPInstaller(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                            com.ixrinia.liberty.online.controller.AppController.VerifyOTPSecondaryConsumer(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                        }
                    } else {
                        text_otp.setError(getString(R.string.error_invalid_otp));
                    }
                }
            }
        });

        link_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts from 02:00 before the request is sent, whatever the
                // outcome of the resend.
                startCountDownTimer();
                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    otpTextView.resetState();
                    otpTextView.requestFocusOTP();
                } else {
                    text_otp.setError(null);
                }
                if (appUserDTO.appUserType == Enums.AppUserType.Installer) {
                    com.ixrinia.liberty.online.controller.AppController.ResendInstallerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                    com.ixrinia.liberty.online.controller.AppController.ResendConsumerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    com.ixrinia.liberty.online.controller.AppController.ResendSecondaryConsumerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    com.ixrinia.liberty.online.controller.AppController.ResendSecondaryConsumerOTP(OTPActivitySumo.this, appUserDTO, registerMobileUserResponse);
                } else if (appUserDTO.appUserType == Enums.AppUserType.LTCTMeterLogin) {
                    // LTCT meter logins get a new code by repeating the telrarex login request.
                    resend_otp();
                }
            }
        });

        link_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelVerification();
            }
        });
        // Either the link is enabled straight away for an expired code, or the countdown runs and
        // onFinish enables it.
        if (isOTPExpired) {
            enableResendOtpLink();
        } else {
            startCountDownTimer();
        }
    }

    /**
     * Rebuilds the login request from the meter serial, kNumber and phone number held in
     * appUserDTO; its answer is handled by telrarexLogin.
     */
    private void resend_otp() {
        LoginRequestData data = new LoginRequestData();
        LoginRequest request = new LoginRequest();
        data.tenantId = 1;
        data.meterSerial = appUserDTO.meterNo;
        data.kNumber = appUserDTO.kNumber;
        data.mobileNo = appUserDTO.phoneNo;
        request.data = data;
        AppController.telrarexLogin(this, request, telrarexLogin);
    }

    /**
     * Acts only when the network is unavailable, by showing the no-internet dialog. The response
     * is not inspected, so on success the user stays on this screen to enter the new code.
     */
    private final TelrarexAnonymousCallback<Void, LoginResponse> telrarexLogin = result -> {
        try {
            if (!TelrarexUtils.isNetworkAvailable(OTPActivitySumo.this)) {
                Components.showSimpleAlertDialog(OTPActivitySumo.this, getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * The timer is created once and reused. Calling cancel before start stops any running
     * countdown, so a second resend starts again from 02:00 instead of running two countdowns at
     * once.
     */
    private void startCountDownTimer() {
        if (timer == null) {
            initializeTimer();
        }
        timer.cancel();
        leftMinutes = 1;
        leftSeconds = 60;
        timer.start();
    }

    /**
     * Resets the counters so a later restart begins from 02:00, then colors and enables the link
     * and sets the resend note for the package.
     */
    private void enableResendOtpLink() {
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

    private void initializeTimer() {
        // Two minutes in one-second ticks, matching the counters' start of 1 minute and 60
        // seconds.
        timer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Show the remaining wait before a resend is allowed as mm:ss
                if (leftSeconds == 0) {
                    leftMinutes--;
                    leftSeconds = 60;
                }
                // Pads single-digit seconds: at leftSeconds 11 the text is 01:10, and at 10 it is
                // decremented to 9 and shown as 01:09. After 01:00, leftSeconds is 0, so the
                // minute drops and seconds return to 60, giving 00:59.
                if (leftSeconds < 11) {
                    timeLeft = String.format("0%s:0%s", leftMinutes, --leftSeconds);
                } else {
                    timeLeft = String.format("0%s:%s", leftMinutes, --leftSeconds);
                }
                if (Utils.isPackageZalbeRel(OTPActivitySumo.this)) {
                    tv_resend_note.setText(String.format("%s %s %s", getString(R.string.resend_otp_note), timeLeft, "minute(s)."));
                } else {
                    tv_resend_note.setText(String.format("%s %s %s", getString(R.string.resend_note_enable), timeLeft, "minute(s)."));
                }

            }

            public void onFinish() {
                enableResendOtpLink();
            }
        };

    }

    /**
     * With isAddMore set, the user returns to the dashboard for the current user type; otherwise
     * to the login screen.
     */
    private void cancelVerification() {
        Intent intent;
        if (BaseSessionActivity.isAddMore) {
            switch (BaseSessionActivity.getAppUserType()) {
                case OfflineConsumer:
                    intent = new Intent(this, OfflineConsumerDashboardActivity.class);
                    break;
                case Installer:
                    intent = new Intent(this, InstallerDashboardActivity.class);
                    break;
                default:
                    if (Utils.isPackageZalbeRel(this))
                        intent = new Intent(this, TelrarexDashboardActivity.class);
                    else
                        intent = new Intent(this, OnlineConsumerDashboardActivity.class);
            }
        } else {
            intent = new Intent(this, LoginConsumerActivitySumo.class);
        }
        // Cleared before leaving, so the next visit to this screen starts without the add-more
        // state.
        BaseSessionActivity.isAddMore = false;
        startActivity(intent);
        finish();
    }

    private void startListeningOTP() {
        // Ask the SMS retriever to deliver the next OTP message via the user consent flow.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // A null sender lets the consent prompt accept a matching message from any sender.
        client.startSmsUserConsent(null);
    }

    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Objects.requireNonNull(extras);
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                Objects.requireNonNull(smsRetrieverStatus);
                // Only SUCCESS is handled; other status codes, such as a timeout, leave the user
                // to type the code.
                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get intent. Start the user consent activity.
                        Intent messageIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        if (messageIntent != null) {
                            try {
                                // The result comes back to onActivityResult under
                                // SMS_CONSENT_REQUEST.
                                startActivityForResult(messageIntent, SMS_CONSENT_REQUEST);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Returns an empty string when the message is null or empty or when extraction throws; the
     * caller treats empty as no code found.
     */
    private String parseOneTimeCode(String otpMessage) {
        String otp = "";
        try {
            if (!Shared.isNullOrEmpty(otpMessage)) {
                otp = extractNumbersFromText(otpMessage);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return otp;
    }

    /**
     * Returns the first run of exactly otpLength digits. "OTP 482913 valid 10 min" gives
     * "482913", and "Ref 12, OTP 482913" also gives "482913".
     */
    private String extractNumbersFromText(String message) {
        // The pattern is built from otpLength on every call, so the same resource sets both the
        // match length and the button checks.
        Pattern pattern = Pattern.compile("(?<!\\d)\\d{" + getResources().getInteger(R.integer.otpLength) + "}(?!\\d)");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SMS_CONSENT_REQUEST:
                // RESULT_OK means the user allowed this app to read that single message.
                if (resultCode == RESULT_OK) {
                    // Get SMS message content
                    String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // An empty result leaves the input untouched and the receiver registered.
                    String one_time_code = parseOneTimeCode(message);
                    if (!Shared.isNullOrEmpty(one_time_code)) {
                        // In the ZalbeRel package with a null otpTextView, text_otp is also null,
                        // so the code is not filled in.
                        if ((Utils.isPackageZalbeRel(this) && otpTextView != null))
                            otpTextView.setOTP(one_time_code);
                        else if (text_otp != null)
                            text_otp.setText(one_time_code);
                    }
                } else {
                    // Consent denied. User can type OTC manually.
                    unregisterSmsListener();
                }
                break;
        }
    }

    /**
     * Called on submit, on denied consent and in onDestroy. unregisterReceiver throws for a
     * receiver that is no longer registered, and the catch absorbs that on repeated calls.
     */
    private void unregisterSmsListener() {
        try {
            if (smsVerificationReceiver != null) {
                unregisterReceiver(smsVerificationReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer update the views of a destroyed
        // activity.
        if (timer != null)
            timer.cancel();
        unregisterSmsListener();
    }
}
