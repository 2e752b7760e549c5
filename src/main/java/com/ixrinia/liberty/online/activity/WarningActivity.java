/*
 * Shows the warning layout and, when the launching intent carries a "MESSAGE" extra, puts that
 * text into the message view.
 */
package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;

public class WarningActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        TextView txt=findViewById(R.id.txt_message);
        // With no extras, or a message that Shared.isNullOrEmpty flags, the layout's own text
        // stays in place.
        Bundle b=getIntent().getExtras();
        if(b!=null){
            String msg=b.getString("MESSAGE");
            if(!Shared.isNullOrEmpty(msg))
                txt.setText(msg);
        }
    }
}
