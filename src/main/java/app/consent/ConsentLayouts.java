/*
 * Holds the two layout ids that ConsentActivityBase and PrivacyActivityBase pass to
 * setContentView.
 */
package app.consent;

import com.gartetec.tuner.R;

public abstract class ConsentLayouts {
    public static final int layoutConsent;
    public static final int layoutNoConsent;

    static {
        layoutNoConsent = R.layout.activity_no_consent;
        layoutConsent = R.layout.activity_consent;
    }
}
