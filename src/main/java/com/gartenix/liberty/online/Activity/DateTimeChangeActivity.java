package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;

/**
 * Shown by Common.showTimeChangeErrorPage while the device time is not set automatically. The
 * button opens the date and time settings; the page closes once automatic time is on again.
 * It is no BaseActivity, since that would open this page again.
 */
public class DateTimeChangeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time_change);
        Button dateTimeSettingsButton = findViewById(R.id.dateTimeSettingsButton);
        dateTimeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Common.isTimeAutomatic(this)) {
            finish();
        }
    }
}
