package storage;

import java.util.List;
import java.util.UUID;

import tuner2.Temperament;
import tuner2.Tuning;

/**
 * The stored temperaments and tunings. Each call runs in the background and hands its result to
 * the callback on the main thread. Only editable (user-made) entries are changed or deleted.
 */
public interface TuningRepository {

	interface Callback<T> {
		void onResult(T result);
	}

	/**
	 * A stored temperament. Built-in ones are not editable.
	 */
	interface StoredTemperament {
		Temperament getTemperament();

		boolean isEditable();

		long getLastUsed();
	}

	/**
	 * A stored tuning. Built-in ones are not editable.
	 */
	interface StoredTuning {
		Tuning getTuning();

		boolean isEditable();

		long getLastUsed();
	}

	void listTemperaments(Callback<List<StoredTemperament>> result);

	void storeTemperament(Temperament temperament, Callback<Temperament> result);

	void touchTemperament(Temperament temperament, long now);

	void copyTemperament(StoredTemperament temperament, String name, Callback<Temperament> result);

	void deleteTemperament(StoredTemperament temperament, Callback<Void> result);

	void fetchTemperament(UUID id, Callback<Temperament> result);

	void listTunings(Callback<List<StoredTuning>> result);

	void storeTuning(Tuning tuning, Callback<Tuning> result);

	void touchTuning(Tuning tuning, long now);

	void copyTuning(Tuning tuning, String name, Callback<Tuning> result);

	void deleteTuning(Tuning tuning, Callback<Tuning> result);

	void fetchTuning(UUID id, Callback<Tuning> result);
}
