package com.gartetec.tuner.ui;

import android.app.Activity;

import app.consent.AdsConsentManager;

/**
 * Stand-in for the banner-ads service of the main screen (no ads SDK can be had here). It shows no
 * banner: every call is accepted and does nothing.
 */
public class AdBannerController {

    public AdBannerController(Activity activity) {
    }

    /** A pro user gets no banner. */
    public void replaceBanner() {
    }

    /** Asks the consent manager before ads are loaded. */
    public void requestConsent(AdsConsentManager consentManager) {
    }

    public void resumeBanner() {
    }

    public void pauseBanner() {
    }

    /** While the drawer is open. */
    public void pauseAds() {
    }

    public void resumeAds() {
    }

    /** Modes that show the ad panel. */
    public void enableAds() {
    }

    public void disableAds() {
    }
}
