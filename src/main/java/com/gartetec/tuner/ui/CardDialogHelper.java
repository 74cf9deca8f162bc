/*
 * Installs an activity's content layout either straight as the whole screen or, when the isTablet
 * boolean resource is true, inside a card that sits on a tap-to-close backdrop. In both cases the
 * inflated content view is returned, so callers can look up their own views without knowing which
 * form was used.
 */
package com.gartetec.tuner.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.card.MaterialCardView;
import com.gartetec.tuner.R;

abstract class CardDialogHelper {

    static View inflateCardContent(Activity activity, int contentLayoutId) {
        if (!isTablet(activity)) {
            // With no parent the content becomes the window root, and setContentView supplies its
            // layout params.
            View content = activity.getLayoutInflater()
                    .inflate(contentLayoutId, null);
            activity.setContentView(content);
            return content;
        }

        // On tablets the content is shown in a card over a backdrop
        ViewGroup overlay = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.activity_dialog, null);
        MaterialCardView card = overlay.findViewById(R.id.card);

        // The card is passed as parent with attachToRoot false, so the content gets the card's
        // layout params before it is added.
        View content = activity.getLayoutInflater()
                .inflate(contentLayoutId, card, false);
        card.addView(content);

        activity.setContentView(overlay);

        // Runs after setContentView so the card already holds the layout params from the overlay
        // layout, which are then capped.
        sizeCardToScreen(activity, card);

        // Consuming insets at the card stops them from reaching its children, so the content gets
        // no system-bar padding inside the card.
        ViewCompat.setOnApplyWindowInsetsListener(card, (v, insets) -> WindowInsetsCompat.CONSUMED);

        // Tapping the backdrop closes; touches on the content are swallowed so they don't reach it
        overlay.setOnClickListener(v -> activity.finish());
        content.setOnTouchListener((v, event) -> true);

        return content;
    }

    // Keeps a 48dp margin between the card and the screen edges
    private static void sizeCardToScreen(Activity activity, View card) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // 48dp is subtracted once per axis, so it is shared by both edges. For example, at density
        // 2 that is 96 px, and a 1200 px wide screen caps the width at 1104 px.
        int marginPx = Math.round(48 * dm.density);
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        lp.width = Math.min(lp.width, dm.widthPixels - marginPx);
        lp.height = Math.min(lp.height, dm.heightPixels - marginPx);
        card.setLayoutParams(lp);
    }

    static boolean isTablet(Activity activity) {
        return activity.getResources().getBoolean(R.bool.isTablet);
    }
}
