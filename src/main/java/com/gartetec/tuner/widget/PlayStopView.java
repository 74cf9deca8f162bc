package com.gartetec.tuner.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetec.tuner.R;

/**
 * Fixed drawables: the background colour, then the play icon shown at first, the stop icon
 * shown while active and the play icon again once inactive.
 */
public class PlayStopView extends ToggleFloatingButton {
    public PlayStopView(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.playstop_button_background_color,
                R.drawable.playstop_play,
                R.drawable.playstop_stop,
                R.drawable.playstop_play);
    }
}
