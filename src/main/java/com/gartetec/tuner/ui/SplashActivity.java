/*
 * Startup screen that hands off to the tuner activity through proceedAfterConsent, which the
 * consent base class also overrides into. Users who are already unlocked, or recently marked as
 * pro, go straight on. For other users the unlock status and status messages are observed, and a
 * later unlock also moves on. The launched flag means the hand-off starts the next activity at
 * most once, whichever path reaches it first.
 */
package com.gartetec.tuner.ui;

import app.pro.ProUnlockManager;
import app.pro.StatusMessage;

import ui.GoProFragment;
import ui.LayoutUtils;

import app.consent.AdsConsentManager;
import app.consent.ConsentActivityBase;

import app.services.AppServices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gartetec.tuner.AcraApplication;
import com.gartetec.tuner.R;

import java.util.Locale;

public class SplashActivity extends ConsentActivityBase {

    private ProUnlockManager purchaseManager;

    /**
     * proceedAfterConsent can be reached from onCreate, from the unlock observer and from the base
     * class, so this flag stops a second launch.
     */
    private boolean launched = false;

    private void handlePurchaseStatus(ProUnlockManager.UnlockStatus status) {
        if (status == null) {
            return;
        }
        // Only an unlock moves on; every other status leaves the splash in place.
        switch (status) {
            case STATUS_UNLOCKED: {
                proceedAfterConsent();
                break;
            }
            default:
                break;
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void showMessage(StatusMessage message) {
        if (message == null) {
            return;
        }
        String text = (String) message.getContent();
        if (text == null) {
            return;
        }
        // The toast is posted to the current thread's looper, so it is shown after the LiveData
        // dispatch returns, not inside it.
        new Handler().post(() -> showToast(text));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager handles activity results first, and only results it does not claim
        // reach the base class.
        if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutUtils.setupEdgeToEdge(getWindow());
        super.onCreate(savedInstanceState);
        ViewGroup contentView = findViewById(android.R.id.content);
        // Runs only when super.onCreate has already set a layout, whose inner root view gets the
        // insets.
        if (contentView.getChildCount() > 0) {
            View root = ((ViewGroup) contentView.getChildAt(0)).getChildAt(0);
            // Padding is captured once, so repeated inset passes do not build on each other. For
            // example, top padding 16 with a 24 px status bar stays 40 on every pass instead of
            // growing.
            int initialLeft = root.getPaddingLeft();
            int initialTop = root.getPaddingTop();
            int initialRight = root.getPaddingRight();
            int initialBottom = root.getPaddingBottom();

            // Adds the window insets on top of the layout's own padding
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
                Insets insets =
                        windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(initialLeft + insets.left,
                        initialTop + insets.top,
                        initialRight + insets.right,
                        initialBottom + insets.bottom);
                // Insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });
        }
        // Set before the early returns, because onResume and onActivityResult use it on every
        // path.
        purchaseManager = AppServices.getPlayer();
        if (AdsConsentManager.isRecentlyProUser(this)) {
            proceedAfterConsent();
            return;
        }
        if (purchaseManager.isUnlocked()) {
            proceedAfterConsent();
            return;
        }
        purchaseManager.getUnlockStatus().observe(this, this::handlePurchaseStatus);
        purchaseManager.getMessages().observe(this, this::showMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        purchaseManager.refresh();
    }

    @Override
    protected AdsConsentManager getAdsConsentManager() {
        return AdsConsentManager.getInstance(
                this, TunerActivity.isLicenseCheckDisabled(),
                (code, message) -> {
                    // The Locale.US formatting keeps the reported text the same whatever the
                    // device language, and the error is reported silently instead of being shown
                    // to the user.
                    String text =
                            String.format(Locale.US, "CMP error: %d %s", code, message);
                    AcraApplication.reportSilentException(
                            new IllegalStateException(text));
                }
        );
    }

    @Override
    protected String getVersionText() {
        return getString(R.string.version_name);
    }

    @Override
    protected void proceedAfterConsent() {
        if (!launched) {
            startActivity(new Intent(this, TunerActivity.class));
            // Finishing removes the splash from the back stack, so back from the tuner activity
            // does not return here.
            finish();
            launched = true;
        }
    }

    @Override
    protected void openConsentSettings() {
        GoProFragment.newInstance("splash")
                .show(getSupportFragmentManager(), "go_pro");
    }
}
