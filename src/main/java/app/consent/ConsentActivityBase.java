/*
 * Shows the consent screen and moves on through proceedAfterConsent once consent is recorded or
 * ads may be requested. Subclasses supply the AdsConsentManager, the settings screen, the version
 * text and the next step. onCreate either skips ahead for a recently pro user or builds the views
 * and listeners. onResume then fetches the manager, starts the consent info update and skips the
 * screen when consent was granted earlier.
 */
package app.consent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartetec.tuner.R;

import ui.ActivitySetup;

public abstract class ConsentActivityBase extends AppCompatActivity {
    private AdsConsentManager adsConsent;

    protected abstract void proceedAfterConsent();

    protected abstract void openConsentSettings();

    protected abstract String getVersionText();

    protected abstract AdsConsentManager getAdsConsentManager();

    /**
     * With no browser installed, ActivityNotFoundException is swallowed and the tap does nothing.
     * The extra carries this app's package name to the browser.
     */
    public static void openInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("com.android.browser.application_id", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so none of the views below exist; onResume still runs and
        // loads the consent form.
        if (AdsConsentManager.isRecentlyProUser(this)) {
            proceedAfterConsent();
            return;
        }
        setContentView(ConsentLayouts.layoutConsent);
        new ActivitySetup(this).apply();
        TextView view = findViewById(R.id.messageText);
        // Links email addresses, so the contact address formatted into the message becomes
        // tappable.
        view.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        view.setText(String.format(getString(R.string.consent_message_format), getString(R.string.contact_email)));
        final ConsentActivityBase activity = this;
        // Learn more and the privacy policy link both open the same privacy policy URL.
        findViewById(R.id.learnMoreLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openInBrowser(activity, activity.getString(R.string.privacy_policy_url));
            }
        });
        findViewById(R.id.privacyPolicyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openInBrowser(activity, activity.getString(R.string.privacy_policy_url));
            }
        });
        ((TextView) findViewById(R.id.versionText)).setText(String.format(getString(R.string.version_format), getVersionText()));
        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // adsConsent is set in onResume, which always runs before the screen can take a
                // tap. When retries run out, onError records consent and proceeds just like
                // onConsented, while onUnavailable leaves the user on this screen.
                activity.adsConsent.requestConsentThen(activity, 1000L, new Runnable() {
                    @Override
                    public final void run() {
                        AdsConsentManager.recordConsentGranted(activity);
                        activity.proceedAfterConsent();
                    }
                }, new Runnable() {
                    @Override
                    public final void run() {
                    }
                }, new Runnable() {
                    @Override
                    public final void run() {
                        AdsConsentManager.recordConsentGranted(activity);
                        activity.proceedAfterConsent();
                    }
                });
            }
        });
        findViewById(R.id.settingsLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.openConsentSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.adsConsent = getAdsConsentManager();
        this.adsConsent.loadConsentForm(this);
        // A resumed screen skips ahead only if consent was recorded earlier, and then only if
        // runIfConsented finds that ads may be requested.
        if (this.adsConsent.isConsentGranted()) {
            this.adsConsent.runIfConsented(this, new Runnable() {
                @Override
                public final void run() {
                    ConsentActivityBase.this.proceedAfterConsent();
                }
            });
        }
    }
}
