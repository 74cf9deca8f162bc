package com.gartetec.tuner.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TuningPitchPreference extends Preference {

	public TuningPitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getValue() {
		/*
		 * An integer value may have been persisted instead of a float.
		 */
		try {
			// 440 is the default on every read and write path of this preference.
			return getPersistedFloat(440.0f);
		} catch (ClassCastException ex) {
			
			int value = getPersistedInt(440);
			
			return value;
		}
	}

	@Override
	protected void onClick() {
		getPreferenceManager().showDialog(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getFloat(index, 440.0f);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersisted, Object defaultValue) {
		if (restorePersisted) {
			try {
				// Rewriting a stored float leaves it unchanged. A stored int throws here and is
				// converted below.
				persistFloat(getPersistedFloat(440.0f));
			} catch (ClassCastException ex) {
				float value = (float) getPersistedInt(440);
				
				/* Remove the int value from the shared preferences */
				getSharedPreferences().edit().remove(getKey()).apply();
				
				/* Persist the int value as float */
				persistFloat(value);
			}
		} else {
			// The cast holds because onGetDefaultValue always returns a boxed float.
			persistFloat((Float) defaultValue);
		}
	}
}
