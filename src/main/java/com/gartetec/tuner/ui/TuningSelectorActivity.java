/*
 * Hosts a tuning list fragment and hands the user's choice back to the activity that started it.
 * The fragment reports a choice through onTuningSelected, which stores the serialized tuning and
 * its enabled flag as the activity result. It asks to close through closeTuningSelector. Back and
 * the toolbar up button are both passed to the fragment, so the fragment decides when the screen
 * ends.
 */
package com.gartetec.tuner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.gartetec.tuner.R;

import tuner2.Tuning;

import ui.LayoutUtils;

public class TuningSelectorActivity extends BaseActivity implements TuningListFragment.TuningListHost {

    /**
     * Set in onCreate, either freshly created or looked up after recreation; onBackPressed and the
     * up button use it without a null check.
     */
    private TuningListFragment tuningFragment;

    /**
     * Only records the result; the activity stays open until closeTuningSelector, so a later
     * selection overwrites this one.
     */
    @Override
    public void onTuningSelected(Tuning tuning, boolean enabled) {
        Intent data = new Intent();
        data.putExtra("selected", Tuning.serialize(tuning));
        data.putExtra("enabled", enabled);
        setResult(RESULT_OK, data);
    }

    @Override
    public void closeTuningSelector() {
        finish();
    }

    @Override
    protected void onPrepareContent() {
        // Do nothing.
    }

    @Override
    protected void onTitleChanged(String title) {
        // Do nothing.
    }

    @Override
    protected void onHomeEnabledChanged(boolean enabled) {
        // Do nothing.
    }

    /**
     * Back is handed to the fragment, and super is never called, so the activity finishes only
     * through closeTuningSelector.
     */
    @Override
    public void onBackPressed() {
        tuningFragment.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        LayoutUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tuning_selector_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A new fragment gets the launching intent's extras as its arguments. After recreation the
        // fragment manager has already restored it, and adding another would put a second fragment
        // in the container.
        if (savedInstanceState == null) {
            tuningFragment = new TuningListFragment();
            tuningFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.tuning_selector_content, tuningFragment).commit();
        } else {
            tuningFragment = (TuningListFragment) getSupportFragmentManager().findFragmentById(R.id.tuning_selector_content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            tuningFragment.handleBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
