/*
 * Shows the no-consent layout with a privacy policy link, the app version and a settings link. On
 * accept it records consent_granted and finishes without asking the consent SDK. Subclasses open
 * the settings screen and supply the version.
 */
package app.consent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartetec.tuner.R;

public abstract class PrivacyActivityBase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ConsentLayouts.layoutNoConsent);
        TextView view = findViewById(R.id.messageText);
        // A mask of 0 turns auto-linking off, so unlike on the consent screen, no email address in
        // the message becomes tappable.
        view.setAutoLinkMask(0);
        final PrivacyActivityBase activity = this;
        findViewById(R.id.privacyPolicyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ConsentActivityBase.openInBrowser(activity, activity.getString(R.string.privacy_policy_url));
            }
        });
        ((TextView) findViewById(R.id.appVersionText)).setText(String.format(getString(R.string.version_format), getAppVersion()));
        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Stores consent_granted with the current time before finishing, so a later
                // ConsentActivityBase.onResume finds isConsentGranted true.
                AdsConsentManager.recordConsentGranted(activity);
                activity.finish();
            }
        });
        findViewById(R.id.settingsLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.openPrivacySettings();
            }
        });
    }

    protected abstract void openPrivacySettings();

    protected abstract String getAppVersion();
}
