package com.gartetec.tuner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.gartetec.tuner.R;

import model.Tuning;

public class TuningSelectorActivity extends BaseActivity implements TuningSelectorFragment.Listener {

    private TuningSelectorFragment tuningFragment;

    /**
     * Only records the result; the activity stays open until onSelectorClosed, so a later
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
    public void onSelectorClosed() {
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
     * through onSelectorClosed.
     */
    @Override
    public void onBackPressed() {
        tuningFragment.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before any view is inflated.
        ThemeHelper.ThemeApplier.apply(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tuning_selector_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        b1(toolbar);

        final ActionBar actionBar = S0();
        if (actionBar != null) {
            actionBar.r(true);
        }

        // A new fragment is built only on first creation; a restored activity reuses the one in
        // tuning_selector_content.
        if (savedInstanceState == null) {
            tuningFragment = new TuningSelectorFragment();
            tuningFragment.l2(getIntent().getExtras());
            H0().n().b(R.id.tuning_selector_content, tuningFragment).h();
        } else {
            tuningFragment = (TuningSelectorFragment) H0().f0(R.id.tuning_selector_content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            tuningFragment.handleBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
