/*
 * Reads and stores the note naming convention as a string preference, and sets a locale-based
 * default only once. The default checks the language first (Japanese, Korean, Russian), then the
 * country against the first set, then the language against the second set, and falls back to 0.
 */
package com.gartetec.tuner.ui;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class NamingConventionDefaults {

	private static final Set germanSpeakingCountries = new HashSet(
			Arrays.asList("DE", "CZ", "SK", "PL", "HU", "RS", "DK", "NO", "FI", "EE", "AT"));

	private static final Set solfegeCountries = new HashSet(
			Arrays.asList("IT", "FR", "ES", "PT", "RO", "EL"));

	static int getNamingConvention(SharedPreferences preferences) {

		// Defaults to 0 when the key is absent; Integer.valueOf throws NumberFormatException if
		// the stored string is not a number.
		return Integer.valueOf(preferences.getString("pref_note_naming_convention",
				String.valueOf(0)));
	}

	/**
	 * Does nothing once the key exists, so an earlier choice is never overwritten. For example,
	 * it_IT gives 1, de_AT gives 2, and ja_DE gives 3 because the language is checked before the
	 * country.
	 */
	static void setDefaultNamingConvention(SharedPreferences preferences, Locale locale) {
		if (!preferences.contains("pref_note_naming_convention")) {

			final String language = locale.getLanguage().toUpperCase();
			final String country = locale.getCountry().toUpperCase();

			// For the most important languages / countries, default to the right naming convention.
			if (language.equalsIgnoreCase("JA")) {
				saveNamingConvention(preferences, 3);
			} else if (language.equalsIgnoreCase("KO")) {
				saveNamingConvention(preferences, 4);
			} else if (language.equalsIgnoreCase("RU")) {
				saveNamingConvention(preferences, 5);
			} else if (germanSpeakingCountries.contains(country)) {
				saveNamingConvention(preferences, 2);
			} else if (solfegeCountries.contains(language)) {
				saveNamingConvention(preferences, 1);
			} else {
				saveNamingConvention(preferences, 0);
			}
		}
	}

	static void saveNamingConvention(SharedPreferences preferences, int naming) {
		// apply() updates the in-memory preferences at once and writes to disk asynchronously.
		preferences.edit()
				.putString("pref_note_naming_convention", String.valueOf(naming))
				.apply();
	}
}
