package com.gartetec.tuner.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.rate.StoreLauncher;

import com.gartetec.tuner.R;

import ui.LayoutUtils;

/**
 * The screen shown for one of the developer's other apps when it is not installed: its name, what
 * it is, and a button to its store page.
 */
abstract class AppDescriptionActivity extends BaseActivity {
    private final int nameRes;
    private final int descriptionRes;
    private final String storePackage;

    AppDescriptionActivity(int nameRes, int descriptionRes, String storePackage) {
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.storePackage = storePackage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_description);
        ((TextView) findViewById(R.id.app_name)).setText(nameRes);
        ((TextView) findViewById(R.id.app_description)).setText(descriptionRes);
        findViewById(R.id.store_button).setOnClickListener(
                v -> new StoreLauncher().openMarket(this, storePackage, null, null));
    }
}
