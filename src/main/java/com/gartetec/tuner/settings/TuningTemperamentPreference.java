/*
 * Holds a Temperament, saved as its serialized string. A click asks the preference manager for a
 * dialog, which the settings fragment answers with its temperament list.
 */
package com.gartetec.tuner.settings;

import tuner2.Temperament;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.gartetec.tuner.R;

public class TuningTemperamentPreference extends Preference {

	/**
	 * Stays null until onSetInitialValue or setValue runs.
	 */
	private Temperament value;

	public TuningTemperamentPreference(final Context context) {
		this(context, null);
	}

	public TuningTemperamentPreference(final Context context,
	                                   final AttributeSet attrs) {
		this(context, attrs, R.attr.preferenceStyle);
	}

	public TuningTemperamentPreference(final Context context,
	                                   final AttributeSet attrs, final int defStyleAttr) {
		this(context, attrs, defStyleAttr, defStyleAttr);
	}

	public TuningTemperamentPreference(final Context context,
	                                   final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public Temperament getValue() {
		return value;
	}

	public void setValue(Temperament value) {
		// Field and storage are updated together, so getValue matches what was saved.
		this.value = value;
		persistString(value.serialize());
	}

	@Override
	protected void onClick() {
		getPreferenceManager().showDialog(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is parsed here, so defaultValue reaches onSetInitialValue as a
		// Temperament and is serialized again to serve as the fallback string.
		return Temperament.parse(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// With nothing stored, the XML default (parsed by onGetDefaultValue) is used.
		value = Temperament.parse(getPersistedString(defaultValue == null ? null : ((Temperament) defaultValue).serialize()));
	}
}
