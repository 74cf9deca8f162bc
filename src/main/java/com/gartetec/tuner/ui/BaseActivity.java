package com.gartetec.tuner.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's secondary screens. Subclasses hosting a content fragment are told when its
 * content is prepared, its title changes and the home button is enabled or disabled.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected void onPrepareContent() {
    }

    protected void onTitleChanged(String title) {
    }

    protected void onHomeEnabledChanged(boolean enabled) {
    }
}
