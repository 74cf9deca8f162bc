/*
 * Opens the settings activity and checks that each listed preference is visible. It then picks a
 * note naming convention from its popup list and checks the resulting note name. Last, it checks
 * that the privacy item opens the consent activity.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.SettingsActivity;
import music.theory.NoteNames;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Keys of the preferences that must all be shown on the settings screen.
	 */
	private static final String[] KEYS = {"pref_apptheme", "pref_note_naming_convention",
			"pref_accidental_notation", "pref_volume_meter_enabled", "pref_enable_string_hints",
			"pref_show_toggle_tuning", "pref_sensitivity", "pref_tuning_pitch",
			"pref_transposition_pitch", "pref_temperament", "prefGdprConsent"};

	@Test
	public void eachPreferenceShowsAndChosenNamingConventionRenamesNotes() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
				settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		for (String key : KEYS) {
			// The key doubles as the failure message, naming the preference that is hidden.
			assertTrue(key, fragment.findPreference(key).isVisible());
		}

		fragment.findPreference("pref_note_naming_convention").performClick();
		// The naming convention's choices appear as a ListView in a popup window.
		ListView choices = (ListView) shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView();
		// Picks the entry at position 2, the third one.
		choices.performItemClick(null, 2, 2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// The test itself applies the stored convention to the shared NoteNames instance, then
		// checks the name at index 2.
		NoteNames.getInstance().setNotation(NamingConventionDefaults.getNamingConvention(prefs));
		assertEquals("H", NoteNames.getInstance().getNames()[2]);

		Preference privacy = fragment.findPreference("prefGdprConsent");
		privacy.performClick();
		// The privacy item must start the consent activity.
		assertEquals(ConfirmConsentActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
