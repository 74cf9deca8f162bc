/*
 * Implements the tuning repository on the shared SQLite database through a SQLDelight store. Each
 * public call queues its work on the injected AsyncExecutor and, apart from the two touch methods,
 * passes the result to the caller's callback. The queued work reads rows, converts them to Tuning
 * and Temperament values, and refuses to change or delete rows stored as non-editable. Lists come
 * back sorted with editable entries first, then by name in case-insensitive natural order.
 */
package app.tuning;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.squareup.sqldelight.android.AndroidSqliteDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import music.audio.Pitch;
import music.theory.PitchParser;
import storage.TuningRepository;
import storage.TuningStore;
import tuner2.Temperament;
import tuner2.Tuning;

public class TuningRepositoryImpl implements TuningRepository {
	private final Context context;
	private final AsyncExecutor executor;
	/**
	 * Both are set by initStore; database is the helper shared through DatabaseHolder.
	 */
	private SupportSQLiteOpenHelper database;
	private TuningStore store;
	/**
	 * Stateless converters created once and reused for every call.
	 */
	private final TuningListLoader tuningListLoader;
	private final TuningSaver tuningSaver;
	private final LastUsedUpdater lastUsedUpdater;
	private final TuningRemover tuningRemover;
	private final TuningLookup tuningLookup;

	/**
	 * Stores the application context, which outlives any single screen, and opens the store right
	 * away.
	 */
	public TuningRepositoryImpl(Context context, AsyncExecutor executor) {
		this.context = context.getApplicationContext();
		this.executor = executor;
		this.tuningListLoader = new TuningListLoader();
		this.tuningSaver = new TuningSaver();
		this.lastUsedUpdater = new LastUsedUpdater();
		this.tuningRemover = new TuningRemover();
		this.tuningLookup = new TuningLookup();
		initStore();
	}

	/**
	 * Deletes only a stored, editable temperament; missing or built-in ones are left alone. It
	 * always returns null, so the callback cannot tell whether anything was deleted.
	 */
	private Void removeTemperament(StoredTemperament existingTemperament) {
		TuningStore tunings = getStore();
		Temperament temperament = existingTemperament.getTemperament();
		UUID id = temperament.getId();
		// Checks the editable flag from the database row, not the one on the passed object.
		StoredTemperament entry = findStoredTemperament(tunings, id);
		if (entry != null) {
			boolean isEditable = entry.isEditable();
			if (isEditable) {
				tunings.getTuningDao().deleteTemperament(id);
			}
		}
		return null;
	}

	/**
	 * Copies the tuning under the new name and inserts the copy as an editable row, then returns
	 * it.
	 */
	private Tuning createTuningFrom(Tuning baseTuning, String name) {
		Tuning tuning = baseTuning.copyWithName(name);
		TuningStore tunings = getStore();
		return insertTuning(tunings, tuning);
	}

	/**
	 * Inserts the renamed copy as editable and returns it; the source entry is only read, never
	 * written.
	 */
	private Temperament createTemperamentFrom(StoredTemperament entry, String name) {
		Temperament baseTemperament = entry.getTemperament();
		Temperament temperament = baseTemperament.copyWithName(name);
		TuningStore tunings = getStore();
		tunings.getTuningDao().insertTemperament(temperament.getId(), temperament.getName(), temperament.serializeOffsets(), true);
		return temperament;
	}

	/**
	 * Inserts an unknown temperament as editable and updates an editable one. A stored built-in
	 * returns null, so the caller learns that the save was refused.
	 */
	private Temperament saveTemperament(Temperament temperament) {
		TuningStore tunings = getStore();
		StoredTemperament entry = findStoredTemperament(tunings, temperament.getId());
		if (entry == null) {
			tunings.getTuningDao().insertTemperament(temperament.getId(), temperament.getName(), temperament.serializeOffsets(), true);
		} else {
			boolean isEditable = entry.isEditable();
			if (isEditable) {
				tunings.getTuningDao().updateTemperament(temperament.getName(), temperament.serializeOffsets(), temperament.getId());
			} else {
				return null;
			}
		}
		return temperament;
	}

	/**
	 * Returns null when no row has this id.
	 */
	private Temperament findTemperament(UUID id) {
		StoredTemperament entry = findStoredTemperament(getStore(), id);
		if (entry != null) {
			return entry.getTemperament();
		}
		return null;
	}

	/**
	 * Returns null as the executor result; touchTemperament passes no callback, so nothing is
	 * reported.
	 */
	private Object updateTemperamentLastUsed(long lastUsed, Temperament temperament) {
		TuningStore tunings = getStore();
		tunings.getTuningDao().updateTemperamentLastUsed(lastUsed, temperament.getId());
		return null;
	}

	/**
	 * Sorted by TemperamentComparator: editable first, then by name.
	 */
	private List loadTemperamentList() {
		TuningStore tunings = getStore();
		List<TemperamentRecord> records = tunings.getTuningDao().getAllTemperaments().executeAsList();
		List<StoredTemperamentImpl> results = new ArrayList<>();
		for (TemperamentRecord record : records) {
			results.add(toTemperament(record));
		}
		Collections.sort(results, new TuningRepositoryImpl.TemperamentComparator());
		return results;
	}

	private Tuning findTuning(TuningStore tunings, UUID id) {
		StoredTuning entry = findStoredTuning(tunings, id);
		if (entry != null) {
			return entry.getTuning();
		}
		return null;
	}

	/**
	 * Returns the tuning when its row was editable and got deleted. It returns null when the row
	 * is missing or built-in, so the caller can tell the cases apart.
	 */
	private Tuning removeIfEditable(TuningStore tunings, Tuning tuning) {
		StoredTuning entry = findStoredTuning(tunings, tuning.getId());
		if (entry == null) {
			return null;
		}
		boolean editable = entry.isEditable();
		if (editable) {
			tunings.getTuningDao().deleteTuning(tuning.getId());
			return tuning;
		} else {
			return null;
		}
	}

	/**
	 * Follows the same rules as saveTemperament: insert when new, update when editable, null for
	 * built-in rows.
	 */
	private Tuning saveTuning(TuningStore tunings, Tuning tuning) {
		StoredTuning entry = findStoredTuning(tunings, tuning.getId());
		if (entry == null) {
			return insertTuning(tunings, tuning);
		} else {
			boolean isEditable = entry.isEditable();
			if (isEditable) {
				return replaceTuning(tunings, tuning);
			} else {
				return null;
			}
		}
	}

	private void updateTuningLastUsed(TuningStore tunings, Tuning tuning, long lastUsed) {
		tunings.getTuningDao().updateTuningLastUsed(lastUsed, tuning.getId());
	}

	/**
	 * Overwrites content only; the row keeps its editable flag and last-used time.
	 */
	private Tuning replaceTuning(TuningStore tunings, Tuning tuning) {
		tunings.getTuningDao().updateTuning(tuning.getName(), PitchParser.formatSpecs(tuning.getNotes()), tuning.getTransposition().toString(), tuning.isEnabled(), tuning.isOffsetsEnabled(), tuning.getId());
		return tuning;
	}

	/**
	 * Every tuning inserted here is marked editable, whether it is saved new or copied.
	 */
	private Tuning insertTuning(TuningStore tunings, Tuning tuning) {
		tunings.getTuningDao().insertTuning(tuning.getId(), tuning.getName(), PitchParser.formatSpecs(tuning.getNotes()), tuning.getTransposition().toString(), tuning.isEnabled(), tuning.isOffsetsEnabled(), true);
		return tuning;
	}

	private List loadTuningList(TuningStore tunings) {
		List<TuningRecord> records = tunings.getTuningDao().getAllTuning().executeAsList();
		List<StoredTuningImpl> results = new ArrayList<>();
		for (TuningRecord record : records) {
			results.add(toTuning(record));
		}
		Collections.sort(results, new TuningComparator());
		return results;
	}

	private StoredTemperamentImpl toTemperament(TemperamentRecord record) {
		return new StoredTemperamentImpl(new Temperament(record.getId(), record.getName(), Temperament.parseOffsetsString(record.getOffsets())), record.isEditable(), record.getLastUsed());
	}

	private StoredTuningImpl toTuning(TuningRecord record) {
		// An empty transposition text falls back to Pitch.MIDDLE_C instead of being parsed.
		Pitch pitch = record.getTransposition().isEmpty() ? Pitch.MIDDLE_C : Pitch.parse(record.getTransposition());
		return new StoredTuningImpl(new Tuning(record.getId(), record.getName(), PitchParser.parseSpecs(record.getNotes()), pitch, record.isEnabled(), record.isOffsetsEnabled()), record.isEditable(), record.getLastUsed());
	}

	private StoredTemperament findStoredTemperament(TuningStore tunings, UUID id) {
		// executeAsOneOrNull yields null for no match; the cast is needed because the query is
		// untyped here.
		TemperamentRecord record = (TemperamentRecord) tunings.getTuningDao().getTemperament(id).executeAsOneOrNull();
		if (record != null) {
			return toTemperament(record);
		} else {
			return null;
		}
	}

	private StoredTuning findStoredTuning(TuningStore tunings, UUID id) {
		TuningRecord record = (TuningRecord) tunings.getTuningDao().getTuning(id).executeAsOneOrNull();
		if (record != null) {
			return toTuning(record);
		} else {
			return null;
		}
	}

	/**
	 * Builds the store once over the shared helper, with UuidConverter adapters for the id
	 * columns; later calls return early.
	 */
	private void initStore() {
		if (store != null) {
			return;
		} else {
			database = DatabaseHolder.getDatabase(context);
			store = TuningStore.FACTORY.create(new AndroidSqliteDriver(database),
					new TuningRecord.TuningRecordConverter(new TuningDatabaseCallback.UuidConverter()),
					new TemperamentRecord.TemperamentRecordConverter(new TuningDatabaseCallback.UuidConverter()));
		}
	}

	/**
	 * Package-visible accessor used by every helper; it rebuilds the store if the store is null.
	 */
	TuningStore getStore() {
		if (store == null) {
			initStore();
		}
		return store;
	}

	@Override
	public void deleteTemperament(StoredTemperament temperament, Callback result) {
		// The result is always null; see removeTemperament.
		executor.executeConverted(input -> removeTemperament((StoredTemperament) input), temperament, wrapCallback(result));
	}

	@Override
	public void storeTuning(Tuning tuning, Callback result) {
		// The callback receives the saved tuning, or null if the tuning's row is built-in.
		executor.executeConverted(tuningSaver, tuning, wrapCallback(result));
	}

	@Override
	public void listTemperaments(Callback result) {
		executor.execute(this::loadTemperamentList, wrapCallback(result));
	}

	@Override
	public void copyTuning(Tuning tuning, String name, Callback result) {
		// The callback receives the inserted copy.
		executor.execute(() -> createTuningFrom(tuning, name), wrapCallback(result));
	}

	@Override
	public void touchTuning(Tuning tuning, long now) {
		// The executor gets a null callback, so the last-used time is written and no result is
		// posted.
		executor.executeConverted(lastUsedUpdater, new TuningUsage(tuning, now), null);
	}

	@Override
	public void storeTemperament(Temperament temperament, Callback result) {
		executor.executeConverted(input -> saveTemperament((Temperament) input), temperament, wrapCallback(result));
	}

	@Override
	public void listTunings(Callback result) {
		// The loader ignores its input, so null is passed.
		executor.executeConverted(tuningListLoader, null, wrapCallback(result));
	}

	@Override
	public void touchTemperament(Temperament temperament, long now) {
		// Like touchTuning, this posts no result.
		executor.execute(() -> updateTemperamentLastUsed(now, temperament), null);
	}

	@Override
	public void fetchTuning(UUID tuningId, Callback result) {
		// The callback receives the tuning, or null if the id is unknown.
		executor.executeConverted(tuningLookup, tuningId, wrapCallback(result));
	}

	@Override
	public void fetchTemperament(UUID uuid, Callback result) {
		executor.executeConverted(input -> findTemperament((UUID) input), uuid, wrapCallback(result));
	}

	@Override
	public void copyTemperament(StoredTemperament baseTemperament, String name, Callback result) {
		executor.execute(() -> createTemperamentFrom(baseTemperament, name), wrapCallback(result));
	}

	@Override
	public void deleteTuning(Tuning tuning, Callback result) {
		executor.executeConverted(tuningRemover, tuning, wrapCallback(result));
	}

	/**
	 * Adapts the repository Callback to the executor callback type. requireNonNull runs while the
	 * public method builds its arguments, so a null callback throws on the calling thread before
	 * anything is queued.
	 */
	private static AsyncExecutor.ResultCallback wrapCallback(Callback func) {
		Objects.requireNonNull(func);
		return (Object result) -> func.onResult(result);
	}

	/**
	 * These Converter classes wrap private helpers so they can be passed to executeConverted; each
	 * fetches the store on the worker thread.
	 */
	private class TuningListLoader implements AsyncExecutor.Converter {
		@Override
		public Object convert(Object input) {
			return loadTunings((Void) input);
		}

		public List loadTunings(Void param) {
			TuningStore tunings = getStore();
			return loadTuningList(tunings);
		}
	}

	private class TuningSaver implements AsyncExecutor.Converter {
		@Override
		public Object convert(Object input) {
			return save((Tuning) input);
		}

		public Tuning save(Tuning tuning) {
			TuningStore tunings = getStore();
			return saveTuning(tunings, tuning);
		}
	}

	private class LastUsedUpdater implements AsyncExecutor.Converter {
		@Override
		public Object convert(Object input) {
			return touch((TuningUsage) input);
		}

		public Void touch(TuningUsage usage) {
			TuningStore tunings = getStore();
			updateTuningLastUsed(tunings, usage.tuning, usage.lastUsed);
			return null;
		}
	}

	/**
	 * Carries the tuning and timestamp together because a Converter takes a single input.
	 */
	private static class TuningUsage {
		final Tuning tuning;
		final long lastUsed;

		private TuningUsage(Tuning tuning, long lastUsed) {
			this.tuning = tuning;
			this.lastUsed = lastUsed;
		}
	}

	private class TuningRemover implements AsyncExecutor.Converter {
		@Override
		public Object convert(Object input) {
			return remove((Tuning) input);
		}

		public Tuning remove(Tuning tuning) {
			TuningStore tunings = getStore();
			return removeIfEditable(tunings, tuning);
		}
	}

	private class TuningLookup implements AsyncExecutor.Converter {
		@Override
		public Object convert(Object input) {
			return find((UUID) input);
		}

		public Tuning find(UUID tuningId) {
			TuningStore tunings = getStore();
			return findTuning(tunings, tuningId);
		}
	}

	/**
	 * Editable tunings sort before built-ins, e.g. a user "Zither" before a built-in "Banjo".
	 * Within each group, names compare through NameComparator.
	 */
	private static class TuningComparator implements Comparator {
		final NameComparator nameComparator = new NameComparator();

		public int compareTunings(StoredTuning left, StoredTuning right) {
			if (left.isEditable() && !right.isEditable()) {
				return -1;
			} else if (right.isEditable() && !left.isEditable()) {
				return 1;
			}
			return nameComparator.compareNames(left.getTuning().getName(), right.getTuning().getName());
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTunings((StoredTuning) lhs, (StoredTuning) rhs);
		}
	}

	private static class NameComparator implements Comparator {
		final NumericAwareComparator naturalComparator = new NumericAwareComparator();

		/**
		 * Upper-cases both names so that case is ignored, then compares them naturally. "tuning 2"
		 * sorts before "Tuning 10" because the digit runs "2" and "10" differ in length.
		 */
		public int compareNames(String a, String b) {
			return naturalComparator.compareNatural(a.toUpperCase(), b.toUpperCase());
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareNames((String) lhs, (String) rhs);
		}
	}

	/**
	 * Applies the same ordering rule as TuningComparator, to temperaments.
	 */
	private static class TemperamentComparator implements Comparator {
		final NameComparator nameComparator = new NameComparator();

		public int compareTemperaments(StoredTemperament left, StoredTemperament right) {
			if (left.isEditable() && !right.isEditable()) {
				return -1;
			} else if (right.isEditable() && !left.isEditable()) {
				return 1;
			}
			return nameComparator.compareNames(left.getTemperament().getName(), right.getTemperament().getName());
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTemperaments((StoredTemperament) lhs, (StoredTemperament) rhs);
		}
	}
}
