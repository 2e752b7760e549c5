/*
 * Lets the user pick an app language from a string-array resource, applies it to the app's
 * resources and remembers the choice in private shared preferences before moving on to
 * StartUpActivitySumo. Each language becomes a radio button whose view id equals its array index,
 * so the checked id doubles as the saved value and as the argument to
 * Enums.AppSupportedLanguages.valueOf. A saved index checks its button again when the screen is
 * shown later. With an empty array, or with one entry and the "auto_redirect" extra set, the
 * screen stores index 0 and forwards without waiting for input.
 */
package com.telrarex.liberty.online.activity;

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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.common.Enums;

import java.util.Locale;

import timber.log.Timber;

public class ChooseLanguageActivity extends AppCompatActivity {
    private SharedPreferences prefs = null;
    private RadioGroup radioGroupLanguage;
    /**
     * Index of the checked radio button; it keeps the field default 0 when no saved or first
     * button gets checked.
     */
    private int selectedLanguageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        // Preferences are keyed by the package name and written only on the paths that leave this
        // screen.
        prefs = getSharedPreferences(ChooseLanguageActivity.this.getPackageName(), MODE_PRIVATE);

        radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        Button btnProceed = findViewById(R.id.btnProceed);

        String[] languages = getResources().getStringArray(R.array.app_supported_languages);
        boolean isAutoRedirect = false;
        Intent intent = getIntent();
        if (intent != null) {
            isAutoRedirect = intent.getBooleanExtra("auto_redirect", false);
        }

        if (languages.length > 0) {
            for (int i = 0; i < languages.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                // Using the array index as the view id makes button id, array position and stored
                // preference value the same number.
                radioButton.setId(i);
                radioButton.setText(languages[i]);
                radioButton.setTextSize(16);
                // Left padding of 30 pixels separates the radio circle from its label.
                radioButton.setPadding(30, 0, 0, 0);
                radioGroupLanguage.addView(radioButton);
            }

            if (prefs != null && prefs.getBoolean("is_language_selected", false)) {
                int selectedId = prefs.getInt("selected_language", 0);

                // Guards against a saved index beyond the current list, e.g. index 3 stored while
                // only 2 languages exist; then nothing is checked and selectedLanguageId stays 0.
                if (radioGroupLanguage.getChildCount() > selectedId) {
                    if (radioGroupLanguage.getChildAt(selectedId) != null) {
                        RadioButton radioButton = (RadioButton) radioGroupLanguage.getChildAt(selectedId);
                        radioButton.setChecked(true);
                        selectedLanguageId = selectedId;
                    }
                }
            } else {
                if (radioGroupLanguage.getChildCount() > 0) {
                    if (radioGroupLanguage.getChildAt(0) != null) {
                        RadioButton radioButton = (RadioButton) radioGroupLanguage.getChildAt(0);
                        radioButton.setChecked(true);
                        selectedLanguageId = 0;
                    }
                }
            }

            radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                    View radioButton = radioGroupLanguage.findViewById(selectedId);
                    // The view's id is the array index set above, so this copies the index
                    // straight into the selection.
                    selectedLanguageId = radioButton.getId();
                }
            });

            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.v("Selected language selection : %s"
                            , Enums.AppSupportedLanguages.valueOf(selectedLanguageId).toString());
                    // The language code comes from the enum entry for the selected index and
                    // becomes the new resource locale.
                    setLocale(Enums.AppSupportedLanguages.valueOf(selectedLanguageId).getLanguageCode());
                }
            });

            // With a single language there is nothing to choose, so an auto redirect stores that
            // only entry (index 0) and skips the screen.
            if (languages.length == 1 && isAutoRedirect) {
                Timber.v("Auto redirect - Skipping language selection. Marking English as default");
                prefs.edit().putBoolean("is_language_selected", true).apply();
                prefs.edit().putInt("selected_language", selectedLanguageId).apply();
                startActivity(new Intent(this, StartUpActivitySumo.class));
                this.finish();
            }
        } else {
            Timber.v("Skipping language selection. Marking English as default");
            prefs.edit().putBoolean("is_language_selected", true).apply();
            prefs.edit().putInt("selected_language", selectedLanguageId).apply();
            startActivity(new Intent(this, StartUpActivitySumo.class));
            this.finish();
        }
    }


    /**
     * Overwrites the locale in the shared resource configuration, then saves the choice and opens
     * StartUpActivitySumo; finish() removes this screen from the back stack.
     */
    private void setLocale(String language) {
        Resources res = getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, displayMetrics);

        //Save selected language settings
        prefs.edit().putBoolean("is_language_selected", true).apply();
        prefs.edit().putInt("selected_language", selectedLanguageId).apply();

        startActivity(new Intent(this, StartUpActivitySumo.class));
        this.finish();
    }
}
