/*
 * Shows the about screen: a toolbar with an up arrow, the version name inserted into a formatted
 * string, and five rows. Their clicks open the website, help page or licence page in a browser,
 * share the app, or show an info dialog with the app description.
 */
package com.gartetec.tuner.ui;

import com.gartetec.tuner.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dialogs.InfoDialog;
import app.rate.AppShareHelper;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and edge-to-edge setup run before super.onCreate so they apply before the window's
        // views are created.
        ui.LayoutUtils.applyTheme(this);
        ui.LayoutUtils.setupEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // This needs the setSupportActionBar call above; before it there is no support action bar
        // to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView versionTextView = (TextView) findViewById(R.id.version_name);
        // The version name from the share helper fills the placeholder in the about_version_name
        // format string.
        versionTextView.setText(String.format(getString(R.string.about_version_name),
                AppShareHelper.getVersionName(this)));

        findViewById(R.id.about_visit_site).setOnClickListener(this::openWebsite);
        findViewById(R.id.about_help).setOnClickListener(this::openHelpPage);
        findViewById(R.id.about_open_source_licenses).setOnClickListener(this::openLicensePage);
        findViewById(R.id.about_share).setOnClickListener(this::shareApp);
        findViewById(R.id.about_aboutdialog).setOnClickListener(this::showAboutDialog);
    }

    void openUrl(String url) {
        // All three link handlers go through this helper, so how a link opens is decided in one
        // place.
        app.consent.ConsentActivityBase.openInBrowser(this, url);
    }

    private void openWebsite(View v) {
        openUrl("https://www.vendor.example");
    }

    private void openHelpPage(View v) {
            openUrl(this.getString(R.string.about_help_url));
    }

    private void openLicensePage(View v) {
        openUrl(this.getString(R.string.licence_url));
    }

    private void shareApp(View v) {
        AppShareHelper.shareApp(this);
    }

    private void showAboutDialog(View v) {
        new InfoDialog.DialogBuilder(this)
                .setTitle(R.string.menu_item_about)
                .setMessage(R.string.awesome_tuner_description)
                .build()
                .show();
    }
}
