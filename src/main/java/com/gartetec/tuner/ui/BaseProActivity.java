package com.gartetec.tuner.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.pro.ProUnlockManager;
import app.services.AppServices;

import ui.GoProFragment;

/**
 * Base of the main screen: the pro-status and ads hooks that TunerActivity fills in.
 */
public abstract class BaseProActivity extends AppCompatActivity {

    /**
     * The second piece of the purchase key that BaseTunerApplication joins. It is not in this
     * source, so the piece is empty.
     */
    public static String getEncodedValue() {
        return "";
    }

    /**
     * LiveData delivers the pro status and the purchase messages from onStart on, so the
     * callbacks run after the subclass's onCreate has built what they use; an activity that
     * finished in onCreate gets none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProUnlockManager player = AppServices.getPlayer();
        player.getUnlockStatus().observe(this, this::onUnlockStatus);
        player.getMessages().observe(this, message -> showMessage((String) message.getContent()));
    }

    /**
     * A null status is one the store has not told yet: the ads are set up as for a user whose
     * status is not known.
     */
    private void onUnlockStatus(ProUnlockManager.UnlockStatus status) {
        if (status == null) {
            refreshAds();
        } else {
            onProStatusChanged(status == ProUnlockManager.UnlockStatus.STATUS_UNLOCKED);
        }
    }

    /**
     * Support for a free user is going pro.
     */
    public void launchSupport() {
        if (!AppServices.getPlayer().isUnlocked() && canShowDialog()) {
            GoProFragment.newInstance("support").show(getSupportFragmentManager(), "go_pro");
        }
    }

    public abstract boolean canShowDialog();

    protected abstract void onProStatusChanged(boolean proUser);

    public abstract void refreshAds();

    public abstract boolean isProVersionSupported(long proVersionCode);

    public abstract boolean isProVersionOutdated(long proVersionCode);

    public abstract void showMessage(String message);
}
