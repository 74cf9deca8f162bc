package app.consent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Notice screen for users who do not need the consent flow; subclasses supply the settings screen
 * and version text.
 */
public abstract class PrivacyActivityBase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ConsentLayouts.layoutNoConsent);
        TextView view = (TextView) findViewById(ConsentIds.messageText);
        // Mask 0 turns off automatic link detection in the message text.
        view.setAutoLinkMask(0);
        final PrivacyActivityBase activity = this;
        findViewById(ConsentIds.privacyPolicyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ConsentActivityBase.openInBrowser(activity, activity.getString(ConsentStrings.privacyPolicyUrl));
            }
        });
        ((TextView) findViewById(ConsentIds.appVersionText)).setText(String.format(getString(ConsentStrings.appVersionFormat), getAppVersion()));
        findViewById(ConsentIds.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                // Records consent locally and closes without calling the consent SDK, unlike
                // ConsentActivityBase.
                AdsConsentManager.recordConsentGranted(activity);
                activity.finish();
            }
        });
        ((TextView) findViewById(ConsentIds.settingsLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                activity.openPrivacySettings();
            }
        });
    }

    protected abstract void openPrivacySettings();

    protected abstract String getAppVersion();
}
