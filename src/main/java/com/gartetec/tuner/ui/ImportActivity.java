/*
 * Runs the import screen, but only once the pro unlock is present. In that case a
 * DataImportController is built with the import container, a file-picker launcher and the saved
 * state. The activity then forwards the picker result, state saving and teardown to it. Without
 * the unlock, only the upgrade dialog is shown, and controller stays null, which every callback
 * checks before use.
 */
package com.gartetec.tuner.ui;

import ui.GoProFragment;
import ui.LayoutUtils;

import app.services.AppServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartetec.tuner.R;

public class ImportActivity extends AppCompatActivity {

    /**
     * Registered in a field initializer, before the activity is created, as
     * registerForActivityResult requires. Each result is routed to onResult.
     */
    private final ActivityResultLauncher launcher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), this::onResult);

    /**
     * Null when the feature is locked, so onResult, onDestroy and onSaveInstanceState each guard
     * it.
     */
    private DataImportController controller;

    private void onResult(ActivityResult result) {
        if (controller != null) {
            controller.onFilePicked(result.getResultCode(), result.getData());
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ImportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutUtils.applyTheme(this);
        LayoutUtils.setupEdgeToEdge(getWindow());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Importing is a pro feature; without it only the upgrade dialog is shown
        if (!AppServices.getPlayer().isUnlocked()) {
            GoProFragment.newInstance("import_direct")
                    .show(getSupportFragmentManager(), "go_pro");
            return;
        }

        // The saved bundle is handed over so the controller can restore what its saveState wrote
        // into it.
        controller = new DataImportController(this,
                (ViewGroup) findViewById(R.id.import_container), launcher, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (controller != null) {
            controller.saveState(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
