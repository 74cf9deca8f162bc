/*
 * Moves a panel horizontally relative to an anchor view. setShown records whether the panel may
 * appear, and either snaps it to the hidden offset or resets and hides it. animateShown slides the
 * panel in or out over 300 ms with decelerating or accelerating easing. It does nothing while
 * shown is false.
 */
package com.gartetec.tuner.widget;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides the panel in and out past the anchor's edge. Once the panel has been placed
 * off-screen, positioned stays true.
 */
public class SlidePanel {

    private final View anchorView;
    private final View panel;
    /**
     * Compared with Gravity.LEFT; any other value slides the panel off to the right.
     */
    private final int edge;
    private boolean animatingIn = false;
    private boolean positioned = false;
    private boolean shown = false;

    private static final DecelerateInterpolator decelerator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerator = new AccelerateInterpolator();

    public SlidePanel(View anchorView, View panel, int edge) {
        this.anchorView = anchorView;
        this.panel = panel;
        this.edge = edge;

        panel.setVisibility(View.GONE);
    }

    // Translation that places the panel just outside the anchor on its edge
    private float getHiddenOffset() {
        if (edge == Gravity.LEFT) {
            // Measured from the current translation: at translation 0 with a 400 px anchor, LEFT
            // gives -400 and any other edge gives 400.
            return panel.getTranslationX() - anchorView.getWidth();
        } else {
            return panel.getTranslationX() + anchorView.getWidth();
        }
    }

    public void setShown(boolean visible) {
        shown = visible;
        // If the panel is not yet positioned, placement is left to the first animateShown call.
        if(visible && positioned) {
            panel.animate().cancel();
            panel.setTranslationX(getHiddenOffset());
            panel.setVisibility(View.VISIBLE);
            // Clearing animatingIn lets the next animateShown(true) start the slide-in.
            animatingIn = false;
        } else if(!visible) {
            panel.animate().cancel();
            // Resetting to 0 keeps the next hidden offset relative to the resting position.
            panel.setTranslationX(0);
            panel.setVisibility(View.GONE);
        }
    }

    public void animateShown(boolean visible)
    {
        if (shown) {
            // The first call after being shown places the panel off-screen before any animation.
            if (!positioned) {
                panel.setTranslationX(getHiddenOffset());
                panel.setVisibility(View.VISIBLE);
                positioned = true;
            }
            // animatingIn stops repeated calls in the same direction from restarting the
            // animation.
            if (visible && !animatingIn) {
                animatingIn = true;
                panel.animate()
                        .setInterpolator(decelerator)
                        .setDuration(300)
                        .translationX(0);
            } else if (!visible && animatingIn) {
                animatingIn = false;
                panel.animate()
                        .setInterpolator(accelerator)
                        .setDuration(300)
                        .translationX(getHiddenOffset());
            }
        }
    }
}
