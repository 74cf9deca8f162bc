/*
 * Shows the settings screen: the theme is applied, the layout's toolbar becomes the action bar
 * with an up arrow, and SettingsFragment is added only on a first creation.
 */
package com.gartetec.tuner.settings;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.gartetec.tuner.R;
import com.gartetec.tuner.ui.BaseActivity;

import ui.LayoutUtils;

/**
 * Hosts the settings screen, SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views inflated afterwards pick it
        // up.
        LayoutUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
