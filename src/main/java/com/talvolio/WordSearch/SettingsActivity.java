package com.talvolio.WordSearch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.taltevel.wordsearch.R;

/**
 * The settings the board reads from the default preferences: theme, grayscale, reverse and
 * letterSize.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
