/*
 * Lets the user pick the app language from the app_supported_languages string array, shown as one
 * radio button per entry whose view id is its array index. The chosen index is mapped through
 * Enums.AppSupportedLanguages to a language code and applied to the resources' configuration. It
 * is then stored with an is_language_selected flag in package-named preferences,
 * StartUpActivitySumo is started and this screen finishes. When the array is empty, or holds one
 * entry and the caller asked for auto_redirect, the choice is stored and the redirect happens
 * without user input.
 */
package com.ixrinia.liberty.online.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;

import java.util.Locale;

import timber.log.Timber;

public class ChooseLanguageActivity extends AppCompatActivity {

    private RadioGroup radioGroupLanguage;
    /**
     * Index of the checked radio button, which is also its view id; it stays 0 when nothing is
     * restored.
     */
    private int selectedLanguageId;
    private SharedPreferences prefs = null;

    private void setLocale(String lang) {
        Resources res = getResources();
        //Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale is replaced on the shared Configuration and pushed back with
        // updateConfiguration, so later resource lookups use the new language.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);

        // These are stored only after the locale is applied; the flag tells this screen that a
        // choice exists, and the index restores it next time.
        this.prefs.edit().putBoolean("is_language_selected", true).apply();
        this.prefs.edit().putInt("selected_language", selectedLanguageId).apply();

        Intent refresh = new Intent(this, StartUpActivitySumo.class);
        startActivity(refresh);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        prefs = this.getSharedPreferences(
                this.getPackageName(), Context.MODE_PRIVATE);

        radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        Button buttonProceed = findViewById(R.id.btnProceed);
        String[] supportedLanguages = getResources().getStringArray(R.array.app_supported_languages);
        Intent callingIntent = getIntent();
        boolean autoRedirect = (callingIntent != null) ? callingIntent.getBooleanExtra("auto_redirect", false) : false;

        if ((supportedLanguages.length) > 0) {
            for (int i = 0; i < supportedLanguages.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                // Using the index as the id lets getChildAt(index) and findViewById(id) reach the
                // same button.
                radioButton.setId(i);
                radioButton.setText(supportedLanguages[i]);
                radioButton.setTextSize(16);
                radioButton.setPadding(30, 0, 0, 0);
                radioGroupLanguage.addView(radioButton);
            }

            //populate previous choice
            if ((this.prefs != null) && this.prefs.getBoolean("is_language_selected", false)) {
                //user has earlier made a choice which is persisted. show that as default choice
                int previousChoice = this.prefs.getInt("selected_language", 0);
                // A stored index outside the current list, such as 2 when only two languages
                // remain, checks nothing and leaves selectedLanguageId at 0.
                if ((radioGroupLanguage.getChildCount() > previousChoice) && radioGroupLanguage.getChildAt(previousChoice) != null) {
                    ((RadioButton) radioGroupLanguage.getChildAt(previousChoice)).setChecked(true);
                    selectedLanguageId = previousChoice;
                }
            } else {
                //show the first language as default choice
                if ((radioGroupLanguage.getChildCount() > 0) && radioGroupLanguage.getChildAt(0) != null) {
                    ((RadioButton) radioGroupLanguage.getChildAt(0)).setChecked(true);
                    selectedLanguageId = 0;
                }
            }

            // This is registered after the default is checked, so that setChecked does not go
            // through it, and the index is assigned by hand above.
            radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View selectedRadioButton = ChooseLanguageActivity.this.radioGroupLanguage.findViewById(i);
                    selectedLanguageId = selectedRadioButton.getId();
                }
            });

            buttonProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.v("Selected language selection : %s", Enums.AppSupportedLanguages.valueOf(selectedLanguageId).toString());
                    setLocale(Enums.AppSupportedLanguages.valueOf(selectedLanguageId).getLanguageCode()) ;
                }
            });

            // A single language with auto_redirect skips the screen; the stored index is then 0,
            // since 0 is the only index that can be restored.
            if ((supportedLanguages.length == 1) && autoRedirect) {
                Timber.v("Auto redirect - Skipping language selection. Marking English as default");
                this.prefs.edit().putBoolean("is_language_selected", true).apply();
                this.prefs.edit().putInt("selected_language", selectedLanguageId).apply();

                Intent refresh = new Intent(this, StartUpActivitySumo.class);
                startActivity(refresh);
                finish();
            }
        } else {
            // With no languages listed, selectedLanguageId is still its default 0, which is stored
            // as the choice.
            Timber.v("Skipping language selection. Marking English as default");
            this.prefs.edit().putBoolean("is_language_selected", true).apply();
            this.prefs.edit().putInt("selected_language", selectedLanguageId).apply();

            Intent refresh = new Intent(this, StartUpActivitySumo.class);
            startActivity(refresh);
            finish();
        }
    }
}
