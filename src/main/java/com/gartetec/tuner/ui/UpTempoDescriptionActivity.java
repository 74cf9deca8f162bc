/*
 * Hands the superclass the up-tempo title and description string resources and an app package
 * name.
 */
package com.gartetec.tuner.ui;

import com.gartetec.tuner.R;

public class UpTempoDescriptionActivity extends AppDescriptionActivity {
    public UpTempoDescriptionActivity() {
        super(R.string.up_tempo, R.string.up_tempo_description, "com.gartetec.tempo");
    }
}
