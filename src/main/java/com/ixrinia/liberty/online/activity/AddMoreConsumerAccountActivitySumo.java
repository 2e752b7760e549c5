/*
 * Lets a signed-in user add another consumer account. The form takes a meter or service point
 * number, a supply type from a spinner and a phone number, checks them, fills a ConsumerLoginDTO
 * and hands it to AppController for either a primary or a secondary consumer login. onCreate wires
 * the views, preselects the supply type from the launching intent's "supply_type" extra and
 * prefills the phone from the logged-in user. The static BaseSessionActivity.isAddMore flag is set
 * to true just before a login call and to false on cancel.
 */
package com.ixrinia.liberty.online.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Objects;

public class AddMoreConsumerAccountActivitySumo extends BaseActivitySumo {

    private EditText mPhoneText;
    private SumoEditText mInputText;
    private CheckBox mSecondaryConsumerCheckBox;
    private Spinner mFuelSpinner;
    /**
     * These two buttons decide whether addAccount stores the one shared input as the DTO's meterNo
     * or its servicePointNo.
     */
    private RadioButton mRbMeterNo;
    private RadioButton mRbServicePoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_add_more_consumer_account);

        mInputText = (SumoEditText) findViewById(R.id.input_service_point_no);
        mFuelSpinner = (Spinner) findViewById(R.id.fuel_spinner);
        mPhoneText = (EditText) findViewById(R.id.input_phone);
        mSecondaryConsumerCheckBox = (CheckBox) findViewById(R.id.checkbox_secondary_consumer);

        RadioGroup rgInput = (RadioGroup) findViewById(R.id.rg_input);
        mRbMeterNo = (RadioButton) findViewById(R.id.rb_meter_no);
        mRbServicePoint = (RadioButton) findViewById(R.id.rb_service_point_no);

        ImageView ivSecondaryLoginHelp = (ImageView) findViewById(R.id.iv_help_secondary_consumer);
        TextView cancelTextView = (TextView) findViewById(R.id.link_cancel);
        Button addAccountButton = (Button) findViewById(R.id.btn_add_account_login);

        ivSecondaryLoginHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = AddMoreConsumerAccountActivitySumo.this;
                Shared.showAlertDialog(activity, activity.getString(R.string.tooltip_help_secondary_login));
            }
        });

        // Only the hint changes here; addAccount reads the checked button again when it submits.
        rgInput.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rb_meter_no) {
                    mInputText.setHint(getString(R.string.hint_meter_no));
                } else if (id == R.id.rb_service_point_no) {
                    mInputText.setHint(getString(R.string.hint_service_point_no));
                }
            }
        });

        // The order of fuel_array matters: an ArrayAdapter's item id is its position, and
        // addAccount turns that position into a SupplyType.
        ArrayAdapter<CharSequence> fuelAdapter = ArrayAdapter.createFromResource(this, com.ixrinia.liberty.online.R.array.fuel_array, com.ixrinia.liberty.online.R.layout.spinner_item);
        mFuelSpinner.setAdapter(fuelAdapter);

        // Any exception from mapping the extra to a SupplyType is caught and printed, and the
        // spinner keeps its default selection.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // When the extra is absent, the Electricity code is used, so the spinner is
                // matched against that enum's toString.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(extras.getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue()));
                mFuelSpinner.setSelection(fuelAdapter.getPosition(supplyType.toString()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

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

        // With no logged-in user info, the phone field stays empty for the user to fill.
        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (loggedInUserInfo != null)
            mPhoneText.setText(loggedInUserInfo.phoneNo);
    }

    /**
     * Both checks always run, so every bad field gets its error at once. Focus goes to the last
     * failing field in check order, which is the phone when both fail.
     */
    private void addAccount() {
        // Clears the earlier error on the number field before it is checked again.
        mInputText.setError(null);

        // requireNonNull throws a NullPointerException if the field returns null text, rather than
        // passing null on.
        String input = Objects.requireNonNull(mInputText.getText()).toString();
        long supplyType = mFuelSpinner.getSelectedItemId();

        String mobileNo = mPhoneText.getText().toString();
        View focusView = null;

        boolean cancel = false;

        // Check for a valid servicepoint.
        if (Utils.isServicePointNumberInValid(input)) {
            mInputText.setError(getString(com.ixrinia.liberty.online.R.string.error_invalid_input));
            focusView = mInputText;
            cancel = true;
        }

        // Check for a valid phone number.
        if (Utils.isPhoneInValid(mobileNo)) {
            mPhoneText.setError(getString(R.string.error_invalid_phone));
            focusView = mPhoneText;
            cancel = true;
        }

        // When cancel is true, focusView is never null, because every branch that sets cancel also
        // sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Hide keyboard..
            hideKeyboard();

            ConsumerLoginDTO dto = new ConsumerLoginDTO();

            // If neither button is checked, the DTO carries no number at all.
            if (mRbMeterNo.isChecked())
                dto.meterNo = input;
            else if (mRbServicePoint.isChecked())
                dto.servicePointNo = input;

            // The spinner position goes through a string to an int. For example, position 1
            // becomes "1", then 1, then SupplyType.valueOf(1), so the array index must match the
            // enum's integer values.
            dto.supplyType = ApiEnums.SupplyType.valueOf(Integer.parseInt(Long.toString(supplyType)));
            dto.mobileNo = mobileNo;

            // Starts the login at the first API URL, marked as using the default HES URL, with no
            // base URL override.
            dto.sumoMobileApiUrlListCounter = 0;
            dto.isResponseFromDefaultSumoHesUrl = true;
            dto.overwriteBaseUrl = false;
            dto.sumoHesUrl = Constants.getSumoHesUrl();

            // Set before the login call so the flag is already in place when that call runs.
            BaseSessionActivity.isAddMore = true;

            // A checked box sends a secondary-consumer login. Otherwise a normal consumer login is
            // sent, with null as its third argument.
            if(mSecondaryConsumerCheckBox.isChecked()) {
                AppController.LoginSecondaryConsumer(AddMoreConsumerAccountActivitySumo.this, dto);
            } else {
                AppController.LoginConsumer(AddMoreConsumerAccountActivitySumo.this, dto, null);
            }
        }
    }

    /**
     * Clears the add-more flag, opens the consumer dashboard and finishes this screen so back does
     * not return to it.
     */
    private void cancelAddAccount() {
        BaseSessionActivity.isAddMore = false;
        Intent intent = new Intent(AddMoreConsumerAccountActivitySumo.this, OnlineConsumerDashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
