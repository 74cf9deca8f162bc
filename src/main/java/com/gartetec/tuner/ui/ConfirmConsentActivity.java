/*
 * Extends the privacy consent screen so that opening the privacy settings offers the pro upgrade,
 * and closes the screen once the unlock status reports unlocked. It pads the inner content view by
 * the system bar and cutout insets. It also passes activity results to the purchase helper first
 * and reports its version from a string resource.
 */
package com.gartetec.tuner.ui;

import app.pro.ProUnlockManager;

import ui.GoProFragment;

import app.services.AppServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.gartetec.tuner.R;

public class ConfirmConsentActivity extends app.consent.PrivacyActivityBase
{
    private ProUnlockManager purchaseHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper gets the first chance at each result; only results it does not
        // handle reach the base class.
        if (!purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void openPrivacySettings() {
        // The "consent" argument tells the fragment where it was opened from; "go_pro" is the
        // fragment manager tag.
        GoProFragment.newInstance("consent").show(getSupportFragmentManager(), "go_pro");
    }

    @Override
    protected String getAppVersion() {
        return getString(R.string.version_name);
    }

    private void onUnlockStatusChanged(ProUnlockManager.UnlockStatus status) {
        // Null and every status other than unlocked leave the screen open.
        if(status != null) {
            switch (status) {
                case STATUS_UNLOCKED:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ui.LayoutUtils.setupEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Walks two levels into the content frame, so it depends on super.onCreate having set a
        // layout whose first child is a group with at least one child.
        View current = ((ViewGroup)content.getChildAt(0)).getChildAt(0);

        // The original padding is captured once, so each insets pass adds to it instead of
        // stacking on padding an earlier pass applied.
        int paddingStart = current.getPaddingLeft();
        int paddingTop = current.getPaddingTop();
        int paddingEnd = current.getPaddingRight();
        int paddingBottom = current.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(current, (v, insets) -> {
            Insets systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(
                    paddingStart + systemInsets.left,
                    paddingTop + systemInsets.top,
                    paddingEnd + systemInsets.right,
                    paddingBottom + systemInsets.bottom
            );
            // Returning the insets unconsumed lets other views in the hierarchy still receive
            // them.
            return insets;
        });

        purchaseHelper = AppServices.getPlayer();
        // Each reported status is routed to onUnlockStatusChanged; the cast is needed because the
        // observed value arrives untyped.
        purchaseHelper.getUnlockStatus().observe(this,
                status -> onUnlockStatusChanged((ProUnlockManager.UnlockStatus) status));
    }
}
