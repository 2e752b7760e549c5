/*
 * Shows a warning screen. The string extra MESSAGE replaces the text of txt_message only when it
 * is present and not null or empty; otherwise the text from the layout stays.
 */
package com.telrarex.liberty.online.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.common.Shared;

public class WarningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        TextView txt_warning = findViewById(R.id.txt_message);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String warningMsg = extras.getString("MESSAGE");
            if(!Shared.isNullOrEmpty(warningMsg)){
                txt_warning.setText(warningMsg);
            }
        }
    }
}
