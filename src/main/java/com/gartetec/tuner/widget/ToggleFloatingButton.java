/*
 * Floating action button that reports clicks to an OnToggleListener and shows one of three icons.
 * It shows the inactive icon at construction, the active icon when setActive(true) selects it, and
 * the regular icon when setActive(false) clears the selection. The view's selected state holds the
 * toggle state, and subclasses supply the resource ids.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ToggleFloatingButton extends FloatingActionButton {


    public interface OnToggleListener {
        void onToggle(View view);
    }


    private final int inactiveIconRes;
    private final int activeIconRes;
    private final int iconRes;

    private final int backgroundRes;

    private OnToggleListener listener;



    public ToggleFloatingButton(Context context, AttributeSet attrs, int backgroundRes, int inactiveId, int activeId,
                                int regularId) {
        super(context, attrs);

        this.backgroundRes = backgroundRes;
        inactiveIconRes = inactiveId;
        activeIconRes = activeId;
        iconRes = regularId;

        // Clicks only notify the listener; the selected state changes only through setActive.
        setOnClickListener(this::onClicked);

        setImageResource(inactiveIconRes);
    }

    private void onClicked(View view) {
        if (listener != null)
            listener.onToggle(this);
    }

    /**
     * Acts only on a change, so repeated calls do not restart the icon animation. If the new
     * drawable is Animatable, it is started after the swap.
     */
    public void setActive(boolean active) {
        if (isSelected() != active) {
            setSelected(active);

            setImageResource(active ? activeIconRes : iconRes);

            Drawable d = getDrawable();
            if (d instanceof Animatable)
                ((Animatable)d).start();
        }
    }

    /**
     * Lets the button be pressed, for an owner that has something to play.
     */
    public void activate() {
        setEnabled(true);
    }

    /**
     * A disabled button ignores clicks, so the listener is not notified.
     */
    public void deactivate() {
        setEnabled(false);
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }
}
