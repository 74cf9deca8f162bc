/*
 * Mirrors tuning settings from the default SharedPreferences into LiveData holders and keeps
 * Note's global tuning in step with the reference pitch and temperament. The constructor reads
 * each value once, seeds the holders and calls Note.setTuning. It then registers a listener, so
 * later writes, including those made by this class's own setters, flow back through
 * onPreferenceChanged into the holders. Most setters only write to preferences, so observers see
 * the change when the listener fires, not right away. Target notes, the toggle flag and the
 * volume-meter flag have no holder and are read from preferences on each call.
 */
package app.services;

import tuner2.Temperament;
import tuner2.Tuning;

import music.audio.Note;
import music.audio.Pitch;
import music.theory.ListOps;

import tuner.NoteMode;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class TuningPreferences {

	private final Context context;
	private final MutableLiveData<Float> referencePitch = new MutableLiveData<>();
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; without
	 * this reference the listener could be collected and updates would stop.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener listener;
	private MutableLiveData<Temperament> temperament = new MutableLiveData<>();

	private final MutableLiveData<Boolean> tuningPitchAlwaysShow = new MutableLiveData<>();
	private final MutableLiveData<Boolean> transpositionAlwaysShow = new MutableLiveData<>();
	private final MutableLiveData<Boolean> temperamentAlwaysShow = new MutableLiveData<>();
	private final MutableLiveData<List<Integer>> recentPitches = new MutableLiveData<>();
	private final MutableLiveData<Pitch> transpositionPitch = new MutableLiveData<>();
	private final MutableLiveData<Boolean> stringHintsEnabled = new MutableLiveData<>();
	private final MutableLiveData<NoteMode> chordType = new MutableLiveData<>();

	/**
	 * Cached copy of "pref_tuning_view"; the listener has no branch for this key, so only the
	 * constructor and setTuningView change it.
	 */
	private int tuningView = 0;

	/**
	 * Reads the stored NoteMode ordinal. A value that is not an int, or an ordinal out of range,
	 * falls back to the first mode; for example, a stored 7 with three modes gives modes[0].
	 */
	private static NoteMode readChordType(SharedPreferences preferences) {
		NoteMode[] modes = NoteMode.values();
		int choice = 0;
		try {
			choice = preferences.getInt("chordType", 0);
		} catch (ClassCastException ignored) {
			// Value stored was not an int
		}
		if(choice < 0 || choice >= modes.length) {
			return modes[0];
		}
		return modes[choice];
	}

	/**
	 * If the key holds an int, getFloat throws ClassCastException. The int is then read, written
	 * back as a float so that later reads succeed, and returned; a stored 442 becomes 442.0f.
	 */
	private static float readReferencePitch(SharedPreferences preferences) {
		// The value may have been stored as an int
		float referencePitch;
		try {
			referencePitch = preferences.getFloat("pref_tuning_pitch", 440);
		} catch (ClassCastException ignored) {
			int oldReferencePitch = preferences.getInt("pref_tuning_pitch", 440);
			preferences.edit().putFloat("pref_tuning_pitch", oldReferencePitch).apply();
			referencePitch = oldReferencePitch;
		}
		return referencePitch;
	}

	/**
	 * preferences is the instance captured in the constructor, and sharedPreferences is the one
	 * the framework passes in; each branch reads from one of them.
	 */
	private void onPreferenceChanged(SharedPreferences preferences, SharedPreferences sharedPreferences, String key) {
		if("pref_tuning_pitch".equals(key)) {
			float pitch = readReferencePitch(sharedPreferences);
			// postValue defers the holder's update, so getReferencePitchValue may still return the
			// old pitch just after this; Note's tuner is built from the freshly read value
			// instead.
			referencePitch.postValue(pitch);
			Note.setTuning(temperament.getValue().createTuner(pitch));

			// Store the list of recent pitches
			int pitchInt = Math.round(pitch * 10);
			List<Integer> recent = ListOps.filter(recentPitches.getValue(), p -> p != pitchInt);
			recent.add(pitchInt);
			while (recent.size() > 10) {
				recent.remove(0);
			}
			// Stored as a comma-joined string such as "4400,4405"; this write reaches the listener
			// under a key that matches no branch.
			preferences.edit().putString("pref_tuning_pitch_recents", String.join(",", ListOps.transform(recent, String::valueOf))).apply();
			recentPitches.setValue(recent);
		} else if("pref_temperament".equals(key)) {
			// The tuner is rebuilt only when a reference pitch is present in its holder.
			final String serializedTemperament = preferences.getString("pref_temperament", null);
			final Temperament parsed = Temperament.parse(serializedTemperament);
			temperament.setValue(parsed);
			final Float pitch = referencePitch.getValue();
			if(pitch != null) {
				Note.setTuning(parsed.createTuner(pitch));
			}
		} else if("pref_transposition_pitch".equals(key)) {
			// Falls back to "C4" when the key is absent.
			final String stored = preferences.getString("pref_transposition_pitch", "C4");
			final Pitch transposition = Pitch.parse(stored);
			transpositionPitch.postValue(transposition);
		} else if("pref_tuning_pitch_always_show".equals(key)) {
			boolean newValue = sharedPreferences.getBoolean("pref_tuning_pitch_always_show", false);
			tuningPitchAlwaysShow.postValue(newValue);
		} else if("pref_transposition_always_show".equals(key)) {
			boolean newValue = sharedPreferences.getBoolean("pref_transposition_always_show", false);
			transpositionAlwaysShow.postValue(newValue);
		} else if("pref_temperament_always_show".equals(key)) {
			boolean newValue = sharedPreferences.getBoolean("pref_temperament_always_show", false);
			temperamentAlwaysShow.postValue(newValue);
		} else if("pref_enable_string_hints".equals(key)) {
			// String hints default to true, while the "always show" flags default to false.
			boolean newValue = sharedPreferences.getBoolean("pref_enable_string_hints", true);
			stringHintsEnabled.postValue(newValue);
		} else if("chordType".equals(key)) {
			chordType.postValue(readChordType(sharedPreferences));
		}
	}

	/**
	 * Writes only to preferences; getTranspositionPitch changes once the listener handles the key.
	 */
	public void setTranspositionPitch(Pitch pitch) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("pref_transposition_pitch", pitch.toString()).apply();
	}

	public void setTuningView(int tuningView) {
		// The field is set directly because the listener does not handle this key.
		this.tuningView = tuningView;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("pref_tuning_view", tuningView).apply();
	}

	/**
	 * The listener then refreshes the pitch holder, Note's tuner and the recent-pitch list.
	 */
	public void setReferencePitch(float pitch) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putFloat("pref_tuning_pitch", pitch).apply();
	}

	public void setTemperament(Temperament temperament) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("pref_temperament", temperament.serialize()).apply();
	}

	/**
	 * Read from preferences on each call, defaulting to false; the next method does the same with
	 * a default of true.
	 */
	public boolean isShowToggleTuning() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("pref_show_toggle_tuning", false);
	}

	public boolean isVolumeMeterEnabled() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("pref_volume_meter_enabled", true);
	}

	public LiveData<Temperament> getTemperament() {
		return temperament;
	}

	public LiveData<Float> getReferencePitch() {
		return referencePitch;
	}

	public void clearTargetNotes() {
		// Only the enabled flag is cleared; the stored notes stay, so getTargetNotes still returns
		// them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("targetNotesEnabled", false).apply();
	}

	public void setTargetNotes(Tuning targetNotes, boolean targetNotesEnabled) {
		// Both values go into one editor and are applied together.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("targetNotesEnabled", targetNotesEnabled).putString("targetNotes", Tuning.serialize(targetNotes)).apply();
	}

	public LiveData<Boolean> getTemperamentAlwaysShow() {
		return temperamentAlwaysShow;
	}

	public LiveData<Boolean> getTranspositionAlwaysShow() {
		return transpositionAlwaysShow;
	}

	public LiveData<Boolean> getTuningPitchAlwaysShow() {
		return tuningPitchAlwaysShow;
	}

	public LiveData<NoteMode> getChordType() {
		return chordType;
	}

	public LiveData<Boolean> getStringHintsEnabled() {
		return stringHintsEnabled;
	}

	/**
	 * Falls back to middle C when the holder has no value.
	 */
	public Pitch getCurrentTranspositionPitch() {
		Pitch p = transpositionPitch.getValue();
		if(p != null) {
			return p;
		}
		return Pitch.MIDDLE_C;
	}

	public Tuning getTargetNotes() {
		return Tuning.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("targetNotes", null));
	}

	public LiveData<List<Double>> getRecentPitches() {
		// Each call returns a new mapped LiveData that turns tenths back into hertz, so 4405
		// becomes 440.5.
		return Transformations.map(recentPitches, list -> ListOps.transform(list, p -> p / 10.0));
	}

	public Temperament getCurrentTemperament() {
		final Temperament current = temperament.getValue();
		if(current != null) {
			return current;
		}
		return Temperament.equalTempered;
	}

	/**
	 * Defaults to 440 when the holder is empty, which matches the default in readReferencePitch.
	 */
	public float getReferencePitchValue() {
		final Float pitch = referencePitch.getValue();
		if(pitch != null) {
			return pitch;
		}
		return 440;
	}

	public int getTuningView() {
		return tuningView;
	}

	public boolean isTargetNotesEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("targetNotesEnabled", false);
	}

	public LiveData<Pitch> getTranspositionPitch() {
		return transpositionPitch;
	}

	public void setTemperamentAlwaysShow(boolean newValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_temperament_always_show", newValue).apply();
	}

	public void setTranspositionAlwaysShow(boolean newValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_transposition_always_show", newValue).apply();
	}

	public void setTuningPitchAlwaysShow(boolean newValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_tuning_pitch_always_show", newValue).apply();
	}

	public void setChordType(NoteMode chordType) {
		// Stored as the enum ordinal, so reordering NoteMode would change what a stored number
		// means; readChordType maps it back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("chordType", chordType.ordinal()).apply();
	}

	TuningPreferences(Context context) {
		this.context = context;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The pitch is read first because the temperament's tuner below needs it.
		float pitch = readReferencePitch(preferences);
		referencePitch.setValue(pitch);

		final String serializedTemperament = preferences.getString("pref_temperament", null);
		final Temperament temp = Temperament.parse(serializedTemperament);
		temperament.setValue(temp);
		// Sets Note's global tuning before any listener exists, so it is correct from construction
		// on.
		Note.setTuning(temp.createTuner(pitch));

		tuningPitchAlwaysShow.setValue(preferences.getBoolean("pref_tuning_pitch_always_show", false));
		transpositionAlwaysShow.setValue(preferences.getBoolean("pref_transposition_always_show", false));
		temperamentAlwaysShow.setValue(preferences.getBoolean("pref_temperament_always_show", false));

		final String transpositionStored = preferences.getString("pref_transposition_pitch", "C4");
		transpositionPitch.setValue(Pitch.parse(transpositionStored));

		// Read the list of recent pitches
		String[] stringPitches = preferences.getString("pref_tuning_pitch_recents", "").split(",");
		List<Integer> recent = new ArrayList<>(stringPitches.length);
		for(String pitchString : stringPitches) {
			if(pitchString == null) continue;
			try {
				recent.add(Integer.parseInt(pitchString));
			} catch (NumberFormatException ignored) {
				// Skip entries that are not numbers
			}
		}
		if(recent.isEmpty()) {
			// Make sure there is at least one item here
			recent.add(Math.round(getReferencePitchValue() * 10));
		}
		recentPitches.setValue(recent);

		stringHintsEnabled.setValue(preferences.getBoolean("pref_enable_string_hints", true));
		// Unlike the other holders, this one uses postValue, so its value appears only after the
		// main looper runs the posted update.
		chordType.postValue(readChordType(preferences));
		// The current field value, 0, is the default when nothing is stored.
		tuningView = preferences.getInt("pref_tuning_view", tuningView);

		listener = (shared, k) -> onPreferenceChanged(preferences, shared, k);
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

}
