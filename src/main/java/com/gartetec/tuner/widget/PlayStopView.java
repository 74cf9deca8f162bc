package com.gartetec.tuner.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetec.tuner.R;

/**
 * Fixed drawables: normal and pressed backgrounds, then the play and stop icons.
 */
public class PlayStopView extends ToggleFloatingButton {
    public PlayStopView(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.playstop_button_background_color,
                R.drawable.playstop_button_press_background_color,
                R.drawable.playstop_play,
                R.drawable.playstop_stop);
    }
}
