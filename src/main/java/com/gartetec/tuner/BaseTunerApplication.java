/*
 * Base of the application chain. After the platform Application setup, onCreate starts the Trail
 * SDK with a fixed configuration and registers a PurchaseItem with AppServices. Both subclasses
 * call super.onCreate at the end of their own onCreate, so this setup runs after ACRA init and the
 * preference migrations.
 */
package com.gartetec.tuner;

import billing.PurchaseItem;

import app.services.AppServices;

import trail.TrailConfig;
import trail.TrailSdk;

import android.app.Application;

import com.gartetec.tuner.ui.BaseProActivity;

abstract class BaseTunerApplication extends Application {

    final String encodedConfig;

    BaseTunerApplication() {

        encodedConfig = "Q0ZZU1t5VVtUcHNocnB1WidoEGNjcmFjZ2Znamt6FGxjZnlzcVR/dndmfXhDUUxNc3hzeXUIAiEQJAF5DDk8I30dEjoHATswZz9zKnFtGXJCTjQyaXdPbEdCOVt/e3s5eldwe1lUYkVoT3";

    }

    /**
     * Supplies the third of the four pieces joined in onCreate.
     */
    private String encodedToken() {

        return "Xm94XhJ0GxcdBFdES19NDlV7Q0oQE24LCBgXBxAWPAwuIjkOIC8iBjUkPxQxFzskGxwcDyJrCEpMZFdJcTFDMX1aY1t9XTxiJ2trQyInWX1hdW9sbVxSQ0ZuV2NVTWZRcH5IdEF6QltQQX";

    }

    @Override
    public void onCreate() {

        // Runs before the SDK and purchase setup below, which both receive this application as
        // their context.
        super.onCreate();

        TrailSdk.getOrCreate(BaseTunerApplication.this, TrailConfig
                .builder()
                .credentials("YOUR_TRIAL_KEY", "YOUR_TRIAL_SECRET")
                .appId("YOUR_APP_ID")
                .appVersion("3.9.0")
                .build());

        // The second argument joins four pieces in a fixed order: a literal,
        // BaseProActivity.getEncodedValue(), encodedToken(), and a closing literal. Changing or
        // reordering any piece changes the whole string.
        AppServices.setPlayer(new PurchaseItem(BaseTunerApplication.this, "go_pro",
                "Q0ZZU1t5VVtUcHNocnB1WidoEGNjcmFjZ2Znamt6FGxjZnlzcVR/dndmfXhDUUxNc3hzeXUIAiEQJAF5DDk8I30dEjoHATswZz9zKnFtGXJCTjQyaXdPbEdCOVt/e3s5eldwe1lUYkVoT3"
                        + BaseProActivity.getEncodedValue() + encodedToken()
                        + "oNVHNic3tzfm5cDVkGMjQyNQIKcC4LKX86fip7HyY1NzVjYhg0Hj8+aGwyTjVlVF93Pj9APEVnWWk4ZyJKVlh4RkZRXVtKXV8="));

    }

}
