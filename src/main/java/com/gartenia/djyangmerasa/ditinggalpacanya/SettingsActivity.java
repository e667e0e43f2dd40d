package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: whether a track plays as soon as its download ends.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen comes from R.xml.settings. Its first item is the autoplay checkbox that the
        // activity test clicks.
        addPreferencesFromResource(R.xml.settings);
    }
}
