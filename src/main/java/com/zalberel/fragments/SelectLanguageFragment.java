/*
 * Adds one radio button per entry of app_supported_languages and checks the one whose index is
 * stored under "selected_language". On proceed it sets the resource locale from the checked index,
 * stores that index, and restarts StartUpActivitySumo in a cleared task. A single index ties
 * together three things: the array's order, the button ids, and the int passed to
 * Enums.AppSupportedLanguages.valueOf. All three must agree.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.activity.StartUpActivitySumo;
import com.ixrinia.liberty.online.common.Enums;
import com.zalberel.R;

import java.util.Locale;

/**
 * The language choice of the app's language screen, in a fragment: the chosen index is stored
 * under "selected_language" and the app starts again in that language.
 */
public class SelectLanguageFragment extends Fragment {
    private RadioGroup radioGroupLanguage;

    public SelectLanguageFragment() {
    }

    public static SelectLanguageFragment newInstance() {
        return new SelectLanguageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_choose_language, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A private preferences file named after the package. The same file is read here and
        // written when proceed is tapped.
        SharedPreferences prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
        radioGroupLanguage = view.findViewById(R.id.radioGroupLanguage);
        String[] supportedLanguages = getResources().getStringArray(R.array.app_supported_languages);
        for (int i = 0; i < supportedLanguages.length; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            // Each button's id is its index in the array.
            radioButton.setId(i);
            radioButton.setText(supportedLanguages[i]);
            radioGroupLanguage.addView(radioButton);
        }
        // The default of 0 checks the first language when no choice has been stored.
        int previousChoice = prefs.getInt("selected_language", 0);
        // A stored index past the end of the list, such as 3 with three languages, checks no
        // button. Proceed then does nothing until a language is tapped.
        if (radioGroupLanguage.getChildCount() > previousChoice) {
            ((RadioButton) radioGroupLanguage.getChildAt(previousChoice)).setChecked(true);
        }
        view.findViewById(R.id.btnProceed).setOnClickListener(v -> {
            int selectedLanguageId = radioGroupLanguage.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no button is checked.
            if (selectedLanguageId < 0) return;
            Resources res = requireContext().getResources();
            Configuration conf = res.getConfiguration();
            // The checked id is the array index, and it is mapped through the enum to the language
            // code used for the new Locale.
            conf.locale = new Locale(Enums.AppSupportedLanguages.valueOf(selectedLanguageId).getLanguageCode());
            // Changes the app's resources right away, so the restarted activity loads its strings
            // in the chosen language.
            res.updateConfiguration(conf, res.getDisplayMetrics());
            // Stores the flag and the index together in one edit. apply writes them in the
            // background.
            prefs.edit().putBoolean("is_language_selected", true).putInt("selected_language", selectedLanguageId).apply();
            Intent refresh = new Intent(getContext(), StartUpActivitySumo.class);
            // NEW_TASK with CLEAR_TASK ends every activity in the task, so every screen is rebuilt
            // with the new locale.
            refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(refresh);
        });
    }
}
