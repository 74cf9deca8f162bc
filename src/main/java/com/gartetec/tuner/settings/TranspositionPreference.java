/*
 * Holds an instrument transposition as a Pitch, stored as its string form in the preference's
 * storage. A click asks the preference manager to show a dialog, which the settings fragment
 * serves with its own note picker.
 */
package com.gartetec.tuner.settings;

import music.audio.Pitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.gartetec.tuner.R;

/**
 * A preference to select the instrument transposition.
 */
public class TranspositionPreference extends Preference {

	/**
	 * Used when nothing is stored yet, and by the dialog's reset button.
	 */
	static final Pitch DEFAULT_VALUE = Pitch.parse("C4");

	private Pitch value;

	public TranspositionPreference(final Context context) {
		this(context, null);
	}

	public TranspositionPreference(final Context context,
	                               final AttributeSet attrs) {
		this(context, attrs, R.attr.preferenceStyle);
	}

	public TranspositionPreference(final Context context,
	                               final AttributeSet attrs, final int defStyleAttr) {
		this(context, attrs, defStyleAttr, defStyleAttr);
	}

	public TranspositionPreference(final Context context,
	                               final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public Pitch getValue() {
		return value;
	}

	void setValue(final String value) {
		// Parses first, then persists the raw string, so the field and the storage hold the same
		// note.
		this.value = Pitch.parse(value);
		persistString(value);
	}

	@Override
	protected void onClick() {
		getPreferenceManager().showDialog(this);
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(final boolean restoreValue,
	                                 final Object defaultValue) {
		// Restoring reads the stored string, falling back to C4. Otherwise the XML default string
		// from onGetDefaultValue is applied and saved.
		if (restoreValue) {
			setValue(getPersistedString(DEFAULT_VALUE.toString()));
		} else {
			setValue((String) defaultValue);
		}
	}
}
