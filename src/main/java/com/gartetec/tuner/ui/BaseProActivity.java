package com.gartetec.tuner.ui;

import androidx.appcompat.app.AppCompatActivity;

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

    protected abstract void onProStatusChanged(boolean proUser);

    public abstract void refreshAds();

    public abstract boolean isProVersionSupported(long proVersionCode);

    public abstract boolean isProVersionOutdated(long proVersionCode);

    public abstract void showMessage(String message);
}
