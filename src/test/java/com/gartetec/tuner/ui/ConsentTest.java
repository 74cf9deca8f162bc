/*
 * Checks the privacy notice screen: accepting stores the consent flag in private preferences and
 * finishes the activity, and the settings link adds a GoProFragment under the tag go_pro.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.gartetec.tuner.R;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void privacyNoticeAcceptRecordsConsentAndCloses() {
        ConfirmConsentActivity activity = Robolectric.setupActivity(ConfirmConsentActivity.class);
        assertEquals("Version 3.9.0", ((TextView) activity.findViewById(R.id.appVersionText)).getText().toString());

        activity.findViewById(R.id.acceptButton).performClick();

        // The false default makes this fail if the accept handler wrote nothing.
        assertTrue(activity.getSharedPreferences("gdpr_ads_consent", Context.MODE_PRIVATE)
                .getBoolean("consent_granted", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyNoticeSettingsLinkOpensGoPro() {
        ConfirmConsentActivity activity = Robolectric.setupActivity(ConfirmConsentActivity.class);

        activity.findViewById(R.id.settingsLink).performClick();
        // The link's fragment transaction may still be queued; running pending transactions makes
        // the fragment findable by tag.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("go_pro") instanceof ui.GoProFragment);
    }
}
