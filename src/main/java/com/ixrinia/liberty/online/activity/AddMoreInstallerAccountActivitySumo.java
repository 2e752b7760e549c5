/*
 * Lets a signed-in user add another installer account by collecting a user id, phone and password.
 * It validates each field and rejects a user id that AppController reports as existing; that
 * lookup uses the Encryption form of the id. It then builds an InstallerLoginDTO and starts an
 * installer login. BaseSessionActivity.isAddMore is set to true before the login and to false when
 * cancelling back to the installer dashboard.
 */
package com.ixrinia.liberty.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.Objects;

public class AddMoreInstallerAccountActivitySumo extends BaseActivitySumo {

    private SumoEditText mUserIdText;
    private EditText mPhoneText;
    private EditText mPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_add_more_installer_account);

        mUserIdText = (SumoEditText) findViewById(R.id.input_user_id);
        mPasswordText = (EditText) findViewById(R.id.text_input_password_toggle);
        mPhoneText = (EditText) findViewById(R.id.input_phone);

        TextView cancelTextView = (TextView) findViewById(R.id.link_cancel);
        Button addAccountButton = (Button) findViewById(R.id.btn_add_account_login);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAddAccount();
            }
        });

        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAccount();
            }
        });

        // Prefills the phone from the logged-in user; with no user info the field stays empty.
        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (loggedInUserInfo != null) {
            mPhoneText.setText(loggedInUserInfo.phoneNo);
        }
    }

    /**
     * Checks run in the order user id, phone, password. Every failing field shows its error, and
     * focus lands on the last one that failed.
     */
    private void addAccount() {
        // Used only to turn the user id into the form that the duplicate lookup expects.
        Encryption en = new Encryption();

        //Reset errors.
        mUserIdText.setError(null);
        mPhoneText.setError(null);
        mPasswordText.setError(null);

        String userId = Objects.requireNonNull(mUserIdText.getText()).toString();
        String mobileNo = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // Check for a valid user.Id
        if (Utils.isUserIdInValid(userId)) {
            mUserIdText.setError(getString(R.string.error_invalid_user_id));
            focusView = mUserIdText;
            cancel = true;
        }else {
            // The duplicate lookup only runs once the id passes the format check, and it receives
            // the encrypted id rather than the typed one.
            if(AppController.IsUserIdExists(en.encrypt(userId))){
                mUserIdText.setError(getString(R.string.error_duplicate_user_id));
                focusView = mUserIdText;
                cancel = true;
            }
        }

        // Check for a valid phone number.
        if (Utils.isPhoneInValid(mobileNo)) {
            mPhoneText.setError(getString(R.string.error_invalid_phone));
            focusView = mPhoneText;
            cancel = true;
        }

        // Check for a valid password.
        if (Utils.isPasswordInValid(password)) {
            mPasswordText.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordText;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, since each failing check sets both.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Hide keyboard..
            hideKeyboard();

            InstallerLoginDTO dto = new InstallerLoginDTO();
            // The DTO holds the id, phone and password exactly as typed; only the duplicate lookup
            // above used the encrypted id.
            dto.userId = userId;
            dto.mobileNo = mobileNo;
            dto.password = password;
            // Starts from the first API URL and the default HES URL with no base URL override, the
            // same as the consumer flow.
            dto.sumoMobileApiUrlListCounter = 0;
            dto.isResponseFromDefaultSumoHesUrl = true;
            dto.overwriteBaseUrl = false;
            dto.sumoHesUrl = Constants.getSumoHesUrl();

            BaseSessionActivity.isAddMore = true;

            AppController.LoginInstaller(AddMoreInstallerAccountActivitySumo.this, dto);
        }
    }

    /**
     * Clears the add-more flag, returns to the installer dashboard and finishes this screen.
     */
    private void cancelAddAccount() {
        BaseSessionActivity.isAddMore = false;
        Intent intent = new Intent(AddMoreInstallerAccountActivitySumo.this, InstallerDashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
