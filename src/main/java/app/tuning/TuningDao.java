/*
 * Queries and writes for the tuning and temperament tables, keyed by UUID. Lookups return
 * SQLDelight Query objects that the caller runs, e.g. with executeAsOneOrNull or executeAsList.
 */
package app.tuning;

import com.squareup.sqldelight.Query;

import java.util.UUID;

public interface TuningDao {

	Query getAllTuning();

	Query getTuning(UUID id);

	/**
	 * Takes no editable flag or last-used time, so those are set only by insert and by the
	 * separate last-used updates.
	 */
	void updateTuning(String name, String pitches, String transposition, boolean enabled, boolean acceptOffsets, UUID id);

	void deleteTuning(UUID id);

	/**
	 * The editable flag is fixed at insert time; the repository refuses to save or delete rows
	 * stored with false.
	 */
	void insertTuning(UUID id, String name, String pitches, String transposition, boolean enabled, boolean acceptOffsets, boolean isEditable);

	Query getAllTemperaments();

	Query getTemperament(UUID id);

	void insertTemperament(UUID id, String name, String offsets, boolean isEditable);

	void deleteTemperament(UUID id);

	void updateTemperament(String name, String offsets, UUID id);

	void updateTuningLastUsed(long lastUsed, UUID id);

	void updateTemperamentLastUsed(long lastUsed, UUID id);
}
