/*
 * Hosts the settings screen from the preferences XML and opens custom pickers for the
 * transposition, tuning pitch and temperament preferences in place of the default preference
 * dialogs. The transposition and temperament pickers are given this fragment as their listener, so
 * their results come back through onTranspositionSelected and onTemperamentChosen. Those methods
 * run the preference's change listener and store the value only if it accepts. The list also pads
 * itself for system bars and display cutouts.
 */
package com.gartetec.tuner.settings;

import app.pro.ProUnlockManager;

import tuner2.Temperament;
import music.audio.Pitch;
import app.services.AppServices;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.tuner.R;

import tuning.TuningPitchDialogFragment;

public class SettingsFragment extends PreferenceFragmentCompat implements TranspositionDialogFragment.TranspositionListener, TemperamentListFragment.TemperamentSelectedListener {
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.preferences);

		// Once the pro unlock status reads STATUS_UNLOCKED, the prefGdprConsent entry is hidden.
		if (AppServices.getPlayer().getUnlockStatus().getValue() == ProUnlockManager.UnlockStatus.STATUS_UNLOCKED) {
			findPreference("prefGdprConsent").setVisible(false);
		}
	}

	@Override
	public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RecyclerView list = super.onCreateRecyclerView(inflater, container, savedInstanceState);

		ViewCompat.setOnApplyWindowInsetsListener(list, (v, windowInsets) -> {

			Insets inset = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars()
					| WindowInsetsCompat.Type.displayCutout());

			// Top padding stays 0, while the sides and bottom follow the bar and cutout insets.
			// The insets are returned unchanged, so they are not consumed here.
			v.setPadding(inset.left, 0, inset.right, inset.bottom);

			return windowInsets;
		});

		return list;
	}

	@Override
	public void onTranspositionSelected(Pitch transposition, int requestCode) {
		// If the key is missing from the XML or names another type, the selection is dropped
		// without any effect.
		Preference preference =  getPreferenceScreen().findPreference("pref_transposition_pitch");
		
		if (preference instanceof TranspositionPreference) {
			TranspositionPreference pref = (TranspositionPreference) preference;

			if (pref.callChangeListener(transposition)) {
				// The preference stores the string form and parses it back into a Pitch.
				pref.setValue(transposition.toString());
			}
		}
	}
	
	@Override
	public void onTemperamentChosen(Temperament temperament) {
		Preference preference =  getPreferenceScreen().findPreference("pref_temperament");
		
		if (preference instanceof TuningTemperamentPreference) {
			TuningTemperamentPreference pref = (TuningTemperamentPreference) preference;

			if (pref.callChangeListener(temperament)) {
				pref.setValue(temperament);
			}
		}
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		final String tag = "android.support.v7.preference.PreferenceFragment.DIALOG";

		FragmentManager manager = getFragmentManager();

		// Without a fragment manager there is nowhere to show a dialog, so the click does nothing.
		if (manager == null) {
			return;
		}

		if (preference instanceof TranspositionPreference) {
			TranspositionDialogFragment.createBuilderWithToggle(((TranspositionPreference) preference).getValue())
					.newFragment(this)
					.show(manager, tag);
		} else if (preference instanceof TuningPitchPreference) {
			TuningPitchDialogFragment.newInstance(((TuningPitchPreference) preference).getValue())
					.show(manager, tag);
		} else if (preference instanceof TuningTemperamentPreference) {
			TemperamentListFragment.newInstance(this, ((TuningTemperamentPreference) preference).getValue())
					.show(manager, tag);
		} else {
			// Any other preference type gets the library's standard dialog.
			super.onDisplayPreferenceDialog(preference);
		}
	}
}
