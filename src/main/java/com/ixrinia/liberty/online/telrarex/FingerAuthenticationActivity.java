/*
 * Locks the app behind the system biometric prompt, with the screen-lock PIN, pattern or password
 * as a fallback. onCreate builds a BiometricPrompt that reports on the main thread and starts
 * authentication at once. A failed attempt only shows a toast while the prompt stays open. An
 * error, including the user dismissing the prompt, opens a dialog that can start the prompt again
 * or close the screen. Success either just closes this screen or opens the dashboard first,
 * depending on the DEVICE_LOCKED extra.
 */
package com.ixrinia.liberty.online.telrarex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseActivitySumo;

import java.util.concurrent.Executor;

public class FingerAuthenticationActivity extends BaseActivitySumo {

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    TextView unlockButton;
    TextView cancelButton;
    boolean deviceLocked;

    /**
     * Needs biometricPrompt to have been built in onCreate. Allowing device credentials lets the
     * user pass with the screen lock instead of a biometric.
     */
    public void StartAuth() {
        BiometricPrompt.PromptInfo.Builder promptInfo = buildPromptInfo();
        promptInfo.setDeviceCredentialAllowed(true);
        biometricPrompt.authenticate(promptInfo.build());
    }

    /**
     * The dialog cannot be dismissed by an outside touch or the back key, so the user must choose.
     * Unlock closes it and calls StartAuth again; Cancel finishes the activity without
     * authenticating.
     */
    public void dialogBox() {
        final Dialog dialog = new Dialog(FingerAuthenticationActivity.this);
        dialog.setContentView(R.layout.dialog_bg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width dialog whose height
        // fits its content.
        dialog.getWindow().setLayout(-1, -2);
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        unlockButton = dialog.findViewById(R.id.btn_unlock);
        unlockButton.setOnClickListener(v -> {
            dialog.dismiss();
            StartAuth();
        });

        cancelButton.setOnClickListener(view -> {
            finish();
        });

        dialog.show();
    }

    /**
     * Returns the builder rather than the built info, so StartAuth can add the credential option
     * before building.
     */
    BiometricPrompt.PromptInfo.Builder buildPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock Telrarex Smart Meter")
                .setSubtitle("Confirm your screen lock PIN, Pattern or Password");
    }

    /**
     * Only successful authentication or Cancel in the error dialog closes this screen.
     */
    @Override
    public void onBackPressed() {
        // don't let user go back without auth

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_authentication);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // DEVICE_LOCKED decides what success does. If true, this screen simply finishes and
        // returns to the caller. If false, the dashboard is opened and this screen finishes.
        deviceLocked = getIntent().getBooleanExtra("DEVICE_LOCKED", false);

        // The main executor makes the callbacks run on the UI thread, where they show the dialog,
        // show a toast or start an activity.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(FingerAuthenticationActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                dialogBox();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (deviceLocked) {
                    finish();

                } else {
                    startActivity(new Intent(FingerAuthenticationActivity.this, TelrarexDashboardActivity.class));
                    finish();
                }

            }
        });


        StartAuth();

    }


}
