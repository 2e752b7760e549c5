/*
 * Installer login screen that reads a user id, a phone number and a password and checks each
 * through Utils. When all pass, it builds an InstallerLoginDTO and hands it to
 * AppController.LoginInstaller. The login button and the Done or Enter action of the password
 * field both run the same validation path, and callConsumerLogin swaps to the consumer login
 * screen.
 */
package com.ixrinia.liberty.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

import timber.log.Timber;

public class LoginInstallerActivitySumo extends BaseActivitySumo {
    private SumoEditText mUserIdText;
    private EditText mPasswordText;
    private SumoIntlPhoneInput phoneInputView;

    private void loginAction() {
        hideKeyboard();
        mUserIdText.setError(null);
        mPasswordText.setError(null);
        Editable userIdInput = mUserIdText.getText();
        // requireNonNull throws if the custom field returns no Editable, instead of passing null
        // on.
        String userId = Objects.requireNonNull(userIdInput).toString();
        String password = mPasswordText.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // All three checks run even after one fails, so every field shows its error; focusView
        // ends on the last failure, so with a bad user id and a bad password the password field
        // gets focus.
        if (Utils.isUserIdInValid(userId)) {
            mUserIdText.setError(getString(R.string.error_invalid_user_id));
            focusView = mUserIdText;
            cancel = true;
        }
        if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
            // The phone field gets a toast rather than an inline error.
            Shared.showToastMsg(this, getString(R.string.error_invalid_phone));
            focusView = phoneInputView;
            cancel = true;
        }
        if (Utils.isPasswordInValid(password)) {
            mPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordText;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // checked field with an error.
            focusView.requestFocus();
        } else {
            InstallerLoginDTO input = new InstallerLoginDTO();
            input.userId = userId;
            input.mobileNo = phoneInputView.getNumber();
            input.password = password;
            // The request starts at counter 0 on the default URL from Constants, flagged as coming
            // from the default URL and without overwriting the base URL.
            input.sumoMobileApiUrlListCounter = 0;
            input.isResponseFromDefaultSumoHesUrl = true;
            input.overwriteBaseUrl = false;
            input.sumoHesUrl = Constants.getSumoHesUrl();
            AppController.LoginInstaller(LoginInstallerActivitySumo.this, input);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; finishing stops back navigation from
     * returning to this screen.
     */
    public void callConsumerLogin(View view)
    {
        Intent myIntent = new Intent(LoginInstallerActivitySumo.this, LoginConsumerActivitySumo.class);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_installer);
        mUserIdText = findViewById(R.id.input_user_id);
        mPasswordText = findViewById(R.id.text_input_password_toggle);
        phoneInputView = findViewById(R.id.input_phone);
        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                try {
                    if (id == EditorInfo.IME_ACTION_DONE
                            || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // With a key event, only ACTION_DOWN logs in, so the matching key-up does
                        // not submit twice; returning true consumes the action either way.
                        if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            loginAction();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        Button mLoginButton = findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAction();
            }
        });

        try {
            // Sets "IN" as the phone field's empty default; failures are only logged, so the
            // screen still opens.
            phoneInputView.setEmptyDefault("IN");
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
