/*
 * Fills the shared description screen with the metronome strings and its store package.
 */
package com.gartetec.tuner.ui;

import com.gartetec.tuner.R;

public class MetronomeDescriptionActivity extends AppDescriptionActivity {
    public MetronomeDescriptionActivity() {
        super(R.string.metronome, R.string.metronome_description, "com.example.metronome");
    }
}
