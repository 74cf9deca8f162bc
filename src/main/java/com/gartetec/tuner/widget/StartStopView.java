/*
 * A floating action button that shows a stop icon when active and a play icon otherwise, and
 * forwards clicks to an optional listener. A click does not change its own state; the owner calls
 * setActive to swap the icon.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gartetec.tuner.R;

public class StartStopView extends FloatingActionButton {

    private final int activeIconRes = R.drawable.ic_stop_white_24dp;
    private final int inactiveIconRes = R.drawable.ic_play_white_24dp;
    private OnStartStopListener listener;

    public StartStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this::onButtonClick);
        setActive(false);
    }

    private void onButtonClick(View v) {
        // Clicks made before setListener is called are dropped.
        if (listener != null) {
            listener.onActivated();
        }
    }

    public void setActive(boolean active) {
        setImageResource(active ? activeIconRes : inactiveIconRes);
    }

    public void setListener(OnStartStopListener listener) {
        this.listener = listener;
    }

    public interface OnStartStopListener {

        void onActivated();

    }
}
