/*
 * Installer login form that checks user id, phone number and password, then hands the credentials
 * to AppController.LoginInstaller. The password field's Done or Enter action and the login button
 * both lead to the same check.
 */
package com.telrarex.liberty.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.InstallerLoginDTO;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.handler.SumoIntlPhoneInput;
import com.telrarex.liberty.online.utils.Utils;

import java.util.Objects;

import timber.log.Timber;

public class LoginInstallerActivitySumo extends BaseActivitySumo {

    private SumoEditText mUserIdText;
    private EditText mPasswordText;
    private SumoIntlPhoneInput phoneInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_installer);

        // Views are cast to their project types and used without a null check, so the layout must
        // contain all three ids.
        mUserIdText = (SumoEditText) findViewById(R.id.input_user_id);
        mPasswordText = (EditText) findViewById(R.id.text_input_password_toggle);
        phoneInputView = (SumoIntlPhoneInput) findViewById(R.id.input_phone);

        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                try {
                    // Accepts either the keyboard's Done action or a hardware Enter key; any
                    // exception inside is printed and the event is left unhandled.
                    if ((actionId == EditorInfo.IME_ACTION_DONE) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        // Acting only on key-down or a null event keeps a key press from logging
                        // in twice, once for down and once for up; returning true consumes the
                        // action either way.
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                            loginAction();
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }
        });

        (findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginAction();
            }
        });

        try {
            // The phone picker defaults to the "IN" region; a failure here is only logged, so the
            // form still opens.
            phoneInputView.setEmptyDefault("IN");
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    private void loginAction() {
        hideKeyboard();

        boolean cancel = false;
        View focusView = null;

        // Errors left over from an earlier attempt are cleared before the checks run again.
        mUserIdText.setError(null);
        mPasswordText.setError(null);

        String userId = Objects.requireNonNull(mUserIdText.getText()).toString();
        String password = mPasswordText.getText().toString();

        // Check for errors
        if (Utils.isUserIdInValid(userId)) {
            mUserIdText.setError(getString(R.string.error_invalid_user_id));
            focusView = mUserIdText;
            cancel = true;
        }

        if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
            // The phone widget shows no inline error, so its failure appears as a toast instead.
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
            // There was an error. Don't attempt login and
            // focus the last form field with an error.
            focusView.requestFocus();
        } else {
            InstallerLoginDTO installerLoginDTO = new InstallerLoginDTO();
            installerLoginDTO.userId = userId;
            installerLoginDTO.mobileNo = phoneInputView.getNumber();
            installerLoginDTO.password = password;

            // A fresh attempt starts with the URL-list counter at 0, the default-URL flag on, no
            // base-URL override and the fixed endpoint below.
            installerLoginDTO.sumoMobileApiUrlListCounter = 0;
            installerLoginDTO.isResponseFromDefaultSumoHesUrl = true;
            installerLoginDTO.overwriteBaseUrl = false;
            installerLoginDTO.sumoHesUrl = "https://s1.service.example/mobileapi";
            AppController.LoginInstaller(this, installerLoginDTO);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it switches to consumer login and finishes
     * this screen so Back does not return here.
     */
    public void callConsumerLogin(View view) {
        Intent intent = new Intent(this, LoginConsumerActivitySumo.class);
        startActivity(intent);
        finish();
    }
}
