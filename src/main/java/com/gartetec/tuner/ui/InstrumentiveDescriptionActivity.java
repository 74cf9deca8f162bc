/*
 * Fills the shared description screen with one app's name and description strings and the store
 * package that its button opens, and adds a static launcher.
 */
package com.gartetec.tuner.ui;

import android.content.Context;
import android.content.Intent;

import com.gartetec.tuner.R;

public class InstrumentiveDescriptionActivity extends AppDescriptionActivity {
    public InstrumentiveDescriptionActivity() {
        super(R.string.instrumentive, R.string.instrumentive_description,
                "com.gartetec.instrumentive");
    }

    /**
     * Starts with no extras, since the constructor's fixed values supply everything the screen
     * shows.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InstrumentiveDescriptionActivity.class));
    }
}
